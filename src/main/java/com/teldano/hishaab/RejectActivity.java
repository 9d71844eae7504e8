/*
 * Lists the signed-in user's reject transactions from the local SQLite store in a paged
 * RecyclerView, and asks DataSyncHelper to sync from the server when nothing is cached. Paging
 * uses the string cursor transId, which starts at "0". showData and showLoadMoreData set it to the
 * trans_id of the last row they load, and fetchData queries the database with it, falling back to
 * a sync when the page comes back empty. The add button makes sure "ssppr" products exist locally,
 * downloading them if needed, before it opens NewReject. The resume and pause callbacks record
 * whether this screen is active in the "updates" preferences and call updateSubmit.
 */
package com.teldano.hishaab;

import AdapterClass.RejectAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectActivity extends AppCompatActivity {
    /**
     * Static reference assigned in onCreate, so other classes can reach the live activity and call
     * its public methods such as processData and showUpdatedData.
     */
    public static RejectActivity instance = null;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout progressBar;
    private ProgressBar progressBarLoadMore;
    private RecyclerView recyclerview;
    private LinearLayoutManager manager;
    /**
     * Backing rows for the adapter; pages are appended to it by showLoadMoreData.
     */
    private List<TransactionModel> list;
    /**
     * Holds the page just read for the current cursor and is replaced on each query.
     */
    private List<TransactionModel> loadMoreList;
    /**
     * Result of the "TransId" query, used to move the cursor when no reject rows come back for it.
     */
    private List<TransactionModel> transIdList;
    private RejectAdapter adapter;
    /**
     * Paging cursor: "0" means the first page has not been shown yet; after a load it holds the
     * trans_id of the last row used.
     */
    private String transId;
    private String user_name;
    private String user_name_bn;
    private String agent_id;
    private String user_id;
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    private StringRequest request;
    private boolean isScrolling = false;
    /**
     * Filled in onScrolled from the layout manager to detect when the last row is on screen.
     */
    private int currentItems, scrolledOutItems, totalItems;
    /**
     * "updates" preferences hold the "activity" flag and the "sspprType" of a pending entry.
     */
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject);
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();

        // A missing key yields "Data not found", which would then be passed to the database
        // queries as the user id.
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");
        agent_id = sp.getString("agent_id", "Data not found");
        user_id = sp.getString("user_id", "Data not found");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton addNew = findViewById(R.id.add_new);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reject_list);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();
        transId = "0";
        // The unfiltered "All" query only tests whether any transactions are cached; if so, the
        // first page of this user's rejects is read with cursor "0", otherwise the spinner shows
        // and a sync starts from cursor "0".
        List<TransactionModel> transactionModels = mySQLiteHelper.fetchTransactionList("","",
                "All","0");
        if(transactionModels.size()>0){
            list = mySQLiteHelper.fetchTransactionList(user_id, "",
                    "Reject", "0");
            showData();
        }else{
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal(transId);
        }

        // The dialog is only shown by fetchProductList, so it can be built after the first data
        // load has started.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        addNew.setOnClickListener(view -> {
            // With no cached "ssppr" products, the screen opens only after fetchProductList
            // succeeds; offline the user just gets a toast.
            if (mySQLiteHelper.fetchProductList("ssppr").size() == 0) {
                if (isNetworkConnected()) {
                    fetchProductList();
                } else {
                    Toast.makeText(RejectActivity.this, R.string.add_product_first,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                goToNewReject();
            }
        });

        // Pull to refresh calls updateSubmit and then syncs from cursor "0"; offline, the spinner
        // is stopped here at once, and otherwise processData stops it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(isNetworkConnected()){
                dataSyncHelper.updateSubmit();
                dataSyncHelper.fetchTransExpPshSal("0");
            }else{
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag sets the flag, so layout passes before any drag cannot trigger
                // a page load.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 8 rows visible, first visible position 12 and 20 items in total give 8
                // + 12 = 20, so the last row is on screen.
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrolledOutItems = manager.findFirstVisibleItemPosition();

                // Reached the end of the list while dragging: load the next page
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    progressBarLoadMore.setVisibility(View.VISIBLE);
                    fetchData();
                }
            }
        });

    }

    /**
     * startActivity only queues the launch, so the resets below finish before NewReject is
     * created.
     */
    private void goToNewReject(){
        startActivity(new Intent(RejectActivity.this, NewReject.class));
        // Quantities and the reject rate are kept only when a pending entry is of type "Reject"
        // (or has no type, since the default is "Reject"); a pending "Sale" entry, or no pending
        // entry, resets them to zero.
        if(sp_update.getBoolean("isSspprPending", false)){
            if(!sp_update.getString("sspprType", "Reject").equals("Reject")) {
                mySQLiteHelper.setQuantityZero();
                mySQLiteHelper.addProductRate("Reject", 0.0);
            }
        }else {
            mySQLiteHelper.setQuantityZero();
            mySQLiteHelper.addProductRate("Reject", 0.0);
        }
        // The type is saved after the check, so the next call compares against "Reject".
        ed_update.putString("sspprType", "Reject");
        ed_update.apply();
    }

    /**
     * On success, the product and "tbc" payloads are stored and the new-reject screen opens. A
     * JSON error shows the error message, so the dialog closes and nothing opens.
     */
    private void fetchProductList() {
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.FETCH_PRODUCT,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        dataSyncHelper.setProduct(jsonObject.getString("product"));
                        dataSyncHelper.setTBC(jsonObject.getString("tbc"));
                        goToNewReject();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(RejectActivity.this,
                                R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            try {
                progressDialog.dismiss();
                Toast.makeText(RejectActivity.this,
                        R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("agent_id", agent_id);
                return paramV;
            }
        };
        // The queue is created on the first call and reused after that.
        if (queue == null)
            queue = Volley.newRequestQueue(RejectActivity.this);
        // Caching is off, so every tap with no products asks the server again.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Reads the page for the current cursor; when it is empty, a sync for that cursor is requested
     * instead, and otherwise the page is appended.
     */
    private void fetchData(){
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "",
                "Reject", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "",
                "TransId", transId);
        if(loadMoreList.size() == 0){
            dataSyncHelper.fetchTransExpPshSal(transId);
        }else{
            showLoadMoreData();
            // Ids are compared as numbers, so "95" is below "120"; the cursor only ever moves to a
            // smaller id here, and a non-numeric id throws NumberFormatException.
            if(transIdList.size()>0 && Long.parseLong(transIdList.get(transIdList.size()-1).getTrans_id()) < Long.parseLong(transId))
                transId = transIdList.get(transIdList.size()-1).getTrans_id();
        }
    }
    /**
     * A cursor still at "0" means no list has been built yet, so a new adapter is created;
     * otherwise the rows are appended. The refresh spinner is stopped in both cases.
     */
    public void processData(){
        if(transId.equals("0"))
            showData();
        else
            showLoadMoreData();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Re-queries the page for the cursor and advances it to the last reject row, or, if there is
     * none, to the last "TransId" row.
     */
    private void showLoadMoreData(){
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "",
                "Reject", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "",
                "TransId", transId);
        if(loadMoreList.size()>0){
            transId = loadMoreList.get(loadMoreList.size()-1).getTrans_id();
        }else if(transIdList.size()>0){
            transId = transIdList.get(transIdList.size()-1).getTrans_id();
            // Example: no rejects at this cursor, "TransId" rows ending at "80", and only 4 rows
            // shown: the cursor becomes "80" and fetchData loads the next page, so a screen that
            // is not full keeps loading; loadMoreList is then cleared so nothing is appended
            // twice.
            if(list.size()<10){
                fetchData();
                loadMoreList.clear();
            }
        }
        // Each row is copied field by field into a new TransactionModel before it is appended.
        for(int i=0; i<loadMoreList.size(); i++){
            TransactionModel transactionList = new TransactionModel();
            transactionList.setId_trans(loadMoreList.get(i).getId_trans());
            transactionList.setTrans_id(loadMoreList.get(i).getTrans_id());
            transactionList.setTrans_type(loadMoreList.get(i).getTrans_type());
            transactionList.setTrans_date_time(loadMoreList.get(i).getTrans_date_time());
            transactionList.setTrans_code(loadMoreList.get(i).getTrans_code());
            transactionList.setTrans_by_id(loadMoreList.get(i).getTrans_by_id());
            transactionList.setTrans_by_name(loadMoreList.get(i).getTrans_by_name());
            transactionList.setTrans_by_name_bn(loadMoreList.get(i).getTrans_by_name_bn());
            transactionList.setTrans_by_balance(loadMoreList.get(i).getTrans_by_balance());
            transactionList.setTrans_payment_type(loadMoreList.get(i).getTrans_payment_type());
            transactionList.setTrans_bank_account_id(loadMoreList.get(i).getTrans_bank_account_id());
            transactionList.setTrans_bank_account_name(loadMoreList.get(i).getTrans_bank_account_name());
            transactionList.setTrans_bank_balance(loadMoreList.get(i).getTrans_bank_balance());
            transactionList.setTrans_others_balance(loadMoreList.get(i).getTrans_others_balance());
            transactionList.setTrans_others_specify(loadMoreList.get(i).getTrans_others_specify());
            transactionList.setTrans_id_for(loadMoreList.get(i).getTrans_id_for());
            transactionList.setTrans_for_id(loadMoreList.get(i).getTrans_for_id());
            transactionList.setTrans_for_code(loadMoreList.get(i).getTrans_for_code());
            transactionList.setTrans_for_name(loadMoreList.get(i).getTrans_for_name());
            transactionList.setTrans_for_address(loadMoreList.get(i).getTrans_for_address());
            transactionList.setTrans_for_mobile(loadMoreList.get(i).getTrans_for_mobile());
            transactionList.setTrans_for_balance_old(loadMoreList.get(i).getTrans_for_balance_old());
            transactionList.setTrans_for_balance_new(loadMoreList.get(i).getTrans_for_balance_new());
            transactionList.setTrans_sub_total(loadMoreList.get(i).getTrans_sub_total());
            transactionList.setTrans_discount(loadMoreList.get(i).getTrans_discount());
            transactionList.setTrans_interest(loadMoreList.get(i).getTrans_interest());
            transactionList.setTrans_total(loadMoreList.get(i).getTrans_total());
            transactionList.setTrans_paid_amount(loadMoreList.get(i).getTrans_paid_amount());
            transactionList.setTrans_note(loadMoreList.get(i).getTrans_note());
            transactionList.setTrans_sms(loadMoreList.get(i).getTrans_sms());
            transactionList.setTrans_created_at(loadMoreList.get(i).getTrans_created_at());
            transactionList.setTrans_unique(loadMoreList.get(i).getTrans_unique());
            list.add(transactionList);
        }
        progressBarLoadMore.setVisibility(View.GONE);
        // adapter is created only in showData; if that has not run yet, the NullPointerException
        // is caught and the rows stay in list until an adapter is built.
        try {
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as active in the "updates" preferences; onPause writes "no" to the
        // same key.
        ed_update.putString("activity", "reject");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if fetchProductList has run.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    /**
     * Hides the first-load spinner, moves the cursor to the last row of list or, if list is empty,
     * to the last "TransId" row, and binds a new adapter over list.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        transIdList = mySQLiteHelper.fetchTransactionList("", "",
                "TransId", transId);
        if(list.size()>0)
            transId = list.get(list.size()-1).getTrans_id();
        else if(transIdList.size()>0)
            transId = transIdList.get(transIdList.size()-1).getTrans_id();

        adapter = new RejectAdapter(list, RejectActivity.this);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Reloads the first page for cursor "0" into a new list and hands it to the adapter if one
     * exists; transId is left as it is.
     */
    public void showUpdatedData(){
        list.clear();
        list = mySQLiteHelper.fetchTransactionList(user_id, "",
                "Reject", "0");
        if (adapter != null)
            adapter.setData(list);
    }

    /**
     * Changes the default locale and this activity's resource configuration, then saves the code
     * under "lang" in the "settings" preferences.
     */
    public void setLocale(String LocaleCode) {
        Locale locale = new Locale(LocaleCode);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("lang", LocaleCode);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // When no language has been saved, "bn" is applied.
        String langPref = preferences.getString("lang", "bn");
        setLocale(langPref);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true while a connection is still being set up, not only once it is connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the saved language through MainActivity, so MainActivity.instance must be set
        // before a configuration change reaches this screen.
        MainActivity.instance.loadLocale();
    }
}
