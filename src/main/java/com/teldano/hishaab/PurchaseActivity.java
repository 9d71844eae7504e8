/*
 * Shows the signed-in user's purchase transactions in a paged, pull-to-refresh list backed by the
 * local SQLite store, and asks DataSyncHelper to pull more from the server when the local rows run
 * out. onCreate reads user fields from the "userInfo" preferences, builds the list from the
 * database or starts a sync, and wires the add button, refresh gesture and scroll listener. A
 * string cursor, transId, holds the trans_id of the last row consumed; showData, showLoadMoreData
 * and fetchData advance it, and "0" means start from the top. processData and showUpdatedData are
 * public, and the static instance field gives other classes a handle to call them. The "updates"
 * preferences record whether this screen is active and which kind of entry is pending.
 */
package com.teldano.hishaab;

import AdapterClass.TransactionAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity {
    private String user_id, user_name, user_name_bn, agent_id;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private LinearLayout progressBar;
    private ProgressBar progressBarLoadMore;
    private LinearLayoutManager manager;
    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static PurchaseActivity instance;
    /**
     * Rows currently shown and handed to the adapter; new pages are appended to it.
     */
    private List<TransactionModel> list;
    /**
     * Next page of purchase rows read from the database after the cursor.
     */
    private List<TransactionModel> loadMoreList;
    /**
     * Transactions of any type after the cursor, used to move the cursor past non-purchase rows.
     */
    private List<TransactionModel> transIdList;
    private TransactionAdapter adapter;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;
    private StringRequest request;
    private RequestQueue queue;
    /**
     * Paging cursor: trans_id of the last row consumed, or "0" to start from the first page.
     */
    private String transId;
    private int currentItems, totalItems, scrolledOutItems;
    /**
     * Set only on a touch drag, so layout passes and programmatic scrolls never trigger a page
     * load.
     */
    private boolean isScrolling = false;
    private ProgressDialog progressDialog;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        mySQLiteHelper = new MySQLiteHelper(PurchaseActivity.this);
        dataSyncHelper = new DataSyncHelper(PurchaseActivity.this);

        instance = this;

        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();

        // Missing keys fall back to "Data not found", and that text is then used as the user id in
        // the queries below.
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");
        agent_id = sp.getString("agent_id", "Data not found");
        user_id = sp.getString("user_id", "Data not found");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton addPurchase = findViewById(R.id.add_purchase);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.purchase_list);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        list = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();

        transId = "0";

        // An empty user id with type "All" checks whether any transaction is cached; if so the
        // list is built locally, otherwise the spinner shows and a server fetch starts from cursor
        // "0".
        if (mySQLiteHelper.fetchTransactionList("", "", "All", "0").size() > 0) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "Purchase", "0");
            showData();
            if (list.size() > 0) {
                transId = list.get(list.size() - 1).getTrans_id();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal(transId);
        }

        // Built once here and used only by fetchProductList to block input during the request.
        progressDialog = new ProgressDialog(PurchaseActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        addPurchase.setOnClickListener(v -> {
            // With no "ssppr" products cached, they are fetched from the server before the
            // purchase screen opens; offline, the user is told to add products first.
            if (mySQLiteHelper.fetchProductList("ssppr").size() == 0) {
                if (isNetworkConnected()) {
                    fetchProductList();
                } else {
                    Toast.makeText(this, R.string.add_product_first, Toast.LENGTH_SHORT).show();
                }
            } else{
                goToNewPurchase();
            }
        });

        // Refresh submits pending updates and resets the cursor to "0", so processData rebuilds
        // the whole list instead of appending. Offline, no sync starts, so the spinner is stopped
        // here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()) {
                dataSyncHelper.updateSubmit();
                transId = "0";
                dataSyncHelper.fetchTransExpPshSal("0");
            } else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL has the value 1, the same as
                // RecyclerView.SCROLL_STATE_DRAGGING.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrolledOutItems = manager.findFirstVisibleItemPosition();
                // Load the next page once the last item comes into view
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    // Cleared before fetching so one drag loads one page. Example: 8 children
                    // visible, first visible position 42, 50 items in total; 8 + 42 = 50 triggers
                    // the load.
                    isScrolling = false;
                    progressBarLoadMore.setVisibility(View.VISIBLE);
                    fetchData();
                }
            }
        });
    }

    /**
     * Opens the purchase entry screen and prepares the cached products. A pending entry of another
     * type, or no pending entry, zeroes quantities and resets purchase rates to 0.0; a pending
     * purchase keeps its quantities. The type is then recorded as "Purchase".
     */
    private void goToNewPurchase(){
        startActivity(new Intent(PurchaseActivity.this, NewPurchaseActivity.class));
        if (sp_update.getBoolean("isSspprPending", false)){
            if (!sp_update.getString("sspprType", "Purchase").equals("Purchase")){
                mySQLiteHelper.setQuantityZero();
                mySQLiteHelper.addProductRate("Purchase", 0.0);
            }
        } else {
            mySQLiteHelper.setQuantityZero();
            mySQLiteHelper.addProductRate("Purchase", 0.0);
        }
        ed_update.putString("sspprType", "Purchase");
        ed_update.apply();
    }

    /**
     * POSTs agent_id to the product endpoint with caching off, so each tap reaches the server; the
     * queue is created lazily and reused for later requests.
     */
    private void fetchProductList() {
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.FETCH_PRODUCT, response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Products and tbc data are stored before the purchase screen opens. If the JSON
                // is malformed, the dialog is already gone, an error is shown and no screen opens.
                dataSyncHelper.setProduct(jsonObject.getString("product"));
                dataSyncHelper.setTBC(jsonObject.getString("tbc"));
                goToNewPurchase();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PurchaseActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // A failed request dismisses the dialog and shows the generic error; any exception
            // from doing so is only logged.
            try {
                progressDialog.dismiss();
                Toast.makeText(PurchaseActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };
        if (queue == null)
            queue = Volley.newRequestQueue(PurchaseActivity.this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Appends the next cached page after the cursor; when none is cached, asks the server for rows
     * after the cursor.
     */
    private void fetchData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "Purchase", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (loadMoreList.size() == 0) {
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            showLoadMoreData();
            // By this point showLoadMoreData has already moved the cursor. Example: it moved
            // transId to 150 and the last transaction of any type is 140; 140 < 150, so the cursor
            // becomes 140. Both ids are parsed as long values.
            if (transIdList.size() > 0 && Long.parseLong(transIdList.get(transIdList.size()-1).getTrans_id()) < Long.parseLong(transId)){
                // When the last transaction of any type after the previous cursor lies past the
                // last purchase shown, the cursor moves on to it, so non-purchase rows are not
                // scanned again.
                transId = transIdList.get(transIdList.size()-1).getTrans_id();
            }
        }
    }

    /**
     * Cursor "0" means an initial sync or a refresh, so the list and a new adapter are rebuilt
     * from the first page; otherwise the newly synced rows are appended. Either way the refresh
     * spinner stops.
     */
    public void processData() {
        if (transId.equals("0")) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "Purchase", "0");
            showData();
        } else {
            showLoadMoreData();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Moves the cursor to the last purchase read. If there is none but other transactions follow,
     * the cursor skips past them, and while fewer than 10 rows are shown fetchData runs again.
     */
    private void showLoadMoreData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "Purchase", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);

        if (loadMoreList.size() > 0){
            transId = loadMoreList.get(loadMoreList.size()-1).getTrans_id();
        } else if (transIdList.size() > 0){
            transId = transIdList.get(transIdList.size()-1).getTrans_id();
            if (list.size() < 10){
                fetchData();
                // The nested fetchData has already appended its rows, so this list is emptied to
                // keep the loop below from adding anything twice.
                loadMoreList = new ArrayList<>();
            }
        }

        // Each row is copied field by field into a new model before being appended, so list holds
        // its own objects.
        for (int i = 0; i < loadMoreList.size(); i++) {
            TransactionModel model = new TransactionModel();
            model.setId_trans(loadMoreList.get(i).getId_trans());
            model.setTrans_id(loadMoreList.get(i).getTrans_id());
            model.setTrans_type(loadMoreList.get(i).getTrans_type());
            model.setTrans_date_time(loadMoreList.get(i).getTrans_date_time());
            model.setTrans_code(loadMoreList.get(i).getTrans_code());
            model.setTrans_by_id(loadMoreList.get(i).getTrans_by_id());
            model.setTrans_by_name(loadMoreList.get(i).getTrans_by_name());
            model.setTrans_by_name_bn(loadMoreList.get(i).getTrans_by_name_bn());
            model.setTrans_by_balance(loadMoreList.get(i).getTrans_by_balance());
            model.setTrans_payment_type(loadMoreList.get(i).getTrans_payment_type());
            model.setTrans_bank_account_id(loadMoreList.get(i).getTrans_bank_account_id());
            model.setTrans_bank_account_name(loadMoreList.get(i).getTrans_bank_account_name());
            model.setTrans_bank_balance(loadMoreList.get(i).getTrans_bank_balance());
            model.setTrans_others_balance(loadMoreList.get(i).getTrans_others_balance());
            model.setTrans_others_specify(loadMoreList.get(i).getTrans_others_specify());
            model.setTrans_id_for(loadMoreList.get(i).getTrans_id_for());
            model.setTrans_for_id(loadMoreList.get(i).getTrans_for_id());
            model.setTrans_for_code(loadMoreList.get(i).getTrans_for_code());
            model.setTrans_for_name(loadMoreList.get(i).getTrans_for_name());
            model.setTrans_for_address(loadMoreList.get(i).getTrans_for_address());
            model.setTrans_for_mobile(loadMoreList.get(i).getTrans_for_mobile());
            model.setTrans_for_balance_old(loadMoreList.get(i).getTrans_for_balance_old());
            model.setTrans_for_balance_new(loadMoreList.get(i).getTrans_for_balance_new());
            model.setTrans_sub_total(loadMoreList.get(i).getTrans_sub_total());
            model.setTrans_discount(loadMoreList.get(i).getTrans_discount());
            model.setTrans_interest(loadMoreList.get(i).getTrans_interest());
            model.setTrans_total(loadMoreList.get(i).getTrans_total());
            model.setTrans_paid_amount(loadMoreList.get(i).getTrans_paid_amount());
            model.setTrans_note(loadMoreList.get(i).getTrans_note());
            model.setTrans_sms(loadMoreList.get(i).getTrans_sms());
            model.setTrans_created_at(loadMoreList.get(i).getTrans_created_at());
            model.setTrans_unique(loadMoreList.get(i).getTrans_unique());
            list.add(model);
        }
        progressBarLoadMore.setVisibility(View.GONE);
        // Before showData has created an adapter, this call throws; the exception is only logged,
        // and the appended rows appear once a later showData or setData runs.
        try {
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "activity" key reads "purchase" while this screen is in the foreground and "no" once
        // it pauses; pending updates are submitted on both transitions.
        ed_update.putString("activity", "purchase");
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

    /**
     * Hides the spinner and sets the cursor to the last purchase shown, or, with no purchases, to
     * the last transaction of any type after the current cursor, then attaches a new adapter.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (list.size() > 0){
            transId = list.get(list.size()-1).getTrans_id();
        } else if (transIdList.size() > 0){
            transId = transIdList.get(transIdList.size()-1).getTrans_id();
        }
        adapter = new TransactionAdapter(list, PurchaseActivity.this);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Reloads the first page from cursor "0" and sets the cursor to its last row, or back to "0"
     * when it is empty. The adapter is updated only if showData has already created it.
     */
    public void showUpdatedData() {
        list.clear();
        list = mySQLiteHelper.fetchTransactionList(user_id, "", "Purchase", "0");
        transId = list.size() > 0 ? list.get(list.size() - 1).getTrans_id() : "0";
        if (adapter != null)
            adapter.setData(list);
    }

    /**
     * A null active network counts as offline; a network that is still connecting counts as
     * online.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen locale through MainActivity's static instance, so that field must
        // be set before a configuration change reaches this screen.
        MainActivity.instance.loadLocale();
    }
}
