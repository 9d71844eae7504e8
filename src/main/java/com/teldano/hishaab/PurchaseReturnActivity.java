/*
 * Shows the signed-in user's purchase-return transactions from the local SQLite store in a list
 * that loads more rows on scroll, and opens the screen for entering a new return. A string cursor,
 * transId, holds the id of the last row handled. showData sets it after the first page, fetchData
 * and showLoadMoreData move it as the user reaches the end, and a swipe resets it to "0" before
 * asking DataSyncHelper for server data. The public processData rebuilds the list when transId is
 * "0" and appends a page otherwise. Before a new return opens, products are fetched from the
 * server if none are stored locally.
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

public class PurchaseReturnActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the most recently created instance and never cleared in this class.
     */
    public static PurchaseReturnActivity instance;

    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;

    /**
     * Each of these falls back to the literal "Data not found" when the userInfo preference is
     * missing, and that text would then be sent or queried as if it were real.
     */
    private String user_name, user_name_bn, agent_id, user_id;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private LinearLayoutManager manager;
    private TransactionAdapter adapter;
    private List<TransactionModel> list, loadMoreList, transIdList;
    private LinearLayout progressBar;
    private ProgressDialog progressDialog;

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Paging cursor holding the id of the last transaction read. The value "0" means start from
     * the top, and processData uses it to choose between a full rebuild and an append.
     */
    private String transId;
    private ProgressBar progressBarLoadMore;

    /**
     * Set only when a touch drag starts and cleared as soon as a load is triggered, so each drag
     * to the bottom starts at most one fetchData call.
     */
    private boolean isScrolling = false;
    private int currentItems, totalItems, scrolledOutItems;

    private RequestQueue queue;
    private StringRequest request;

    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_return);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        instance = this;

        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);

        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();


        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");
        agent_id = sp.getString("agent_id", "Data not found");
        user_id = sp.getString("user_id", "Data not found");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        FloatingActionButton addNew = (FloatingActionButton) findViewById(R.id.add_new);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        progressBarLoadMore = (ProgressBar) findViewById(R.id.progressBarLoadMore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.purchase_return_list);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();
        transId = "0";

        // The "All" query with empty user and "0" only checks whether any transaction is stored
        // locally. If any is, only this user's PurchaseReturn rows are shown, even if that leaves
        // the list empty. Otherwise a server fetch is started from transId "0" and the full-screen
        // progress bar stays up.
        if (mySQLiteHelper.fetchTransactionList("", "", "All", "0").size() > 0) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "PurchaseReturn", "0");
            showData();
            if (list.size() > 0) {
                transId = list.get(list.size() - 1).getTrans_id();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal(transId);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        addNew.setOnClickListener(v -> {
            // An empty "ssppr" product list means no products are stored, so they are fetched
            // online first. Offline, the user is told to add a product instead.
            if (mySQLiteHelper.fetchProductList("ssppr").size() == 0) {
                if (isNetworkConnected()) {
                    fetchProductList();
                } else {
                    Toast.makeText(this, R.string.add_product_first, Toast.LENGTH_SHORT).show();
                }
            } else {
                goToNewSales();
            }

        });

        // Pending local changes are submitted before the server fetch. transId is reset to "0" so
        // that a later processData call rebuilds the list from the top rather than appending.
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
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL has the same value, 1, as RecyclerView's
                // dragging state, so this detects a finger drag. Flings and settling alone never
                // set the flag.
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

                // Load the next page once the end of the list is reached
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    isScrolling = false;
                    progressBarLoadMore.setVisibility(View.VISIBLE);
                    fetchData();
                }
            }
        });
    }

    /**
     * Launches the entry screen, then resets stored quantities and PurchaseReturn rates. It skips
     * the reset only when a pending draft already exists and its recorded type is PurchaseReturn.
     * startActivity returns before the new screen is created, so the reset below runs first on
     * this thread.
     */
    private void goToNewSales() {
        Intent intent = new Intent(this, NewPurchaseReturnActivity.class);
        startActivity(intent);
        if (sp_update.getBoolean("isSspprPending", false)) {
            if (!sp_update.getString("sspprType", "PurchaseReturn").equals("PurchaseReturn")) {
                mySQLiteHelper.setQuantityZero();
                mySQLiteHelper.addProductRate("PurchaseReturn", 0.0);
            }
        } else {
            mySQLiteHelper.setQuantityZero();
            mySQLiteHelper.addProductRate("PurchaseReturn", 0.0);
        }

        // Records the type after the check above, so the next call compares against
        // PurchaseReturn.
        ed_update.putString("sspprType", "PurchaseReturn");
        ed_update.apply();
    }

    /**
     * POSTs agent_id, stores the returned "product" and "tbc" strings, then opens the entry
     * screen. If the JSON is malformed, the dialog is dismissed, an error is shown and nothing opens.
     */
    private void fetchProductList() {
        progressDialog.show();

        String url;
        url = URLs.FETCH_PRODUCT;

        request = new StringRequest(Request.Method.POST, url, response -> {

            progressDialog.dismiss();

            try {
                JSONObject object = new JSONObject(response);
                dataSyncHelper.setProduct(object.getString("product"));
                dataSyncHelper.setTBC(object.getString("tbc"));

                goToNewSales();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {

            // Dismissal and the toast are wrapped so that a failure while showing them on a
            // closing screen is only printed.
            try {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @NonNull
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };
        // The queue is built once and reused.
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        // Caching is off so each tap gets a fresh product list rather than a stored response.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Called at the end of a scroll. If no local PurchaseReturn rows exist past transId, it asks
     * the sync helper to fetch from the server starting at transId. Otherwise showLoadMoreData
     * re-queries the same page and appends it.
     */
    private void fetchData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "PurchaseReturn", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);

        // Same query as above, still with the unchanged transId.
        if (loadMoreList.size() == 0) {
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            showLoadMoreData();
            if (transIdList.size() > 0 && Long.parseLong(transIdList.get(transIdList.size() - 1).getTrans_id()) < Long.parseLong(transId)) {
                // Advances past the last transaction of any type when it lies past the last row
                // shown, so rows of other types are not scanned again.
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
            }
        }
    }

    /**
     * Ends the swipe spinner on both paths, whether the list was rebuilt or a page was appended.
     */
    public void processData() {
        if (transId.equals("0")) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "PurchaseReturn", "0");
            showData();
        } else {
            showLoadMoreData();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends the next page after transId to list and moves transId to that page's last id. If the
     * page is empty, transId jumps to the last transaction of any type so later queries skip it.
     */
    private void showLoadMoreData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "PurchaseReturn", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (loadMoreList.size() > 0) {
            transId = loadMoreList.get(loadMoreList.size() - 1).getTrans_id();
        } else {
            if (transIdList.size() > 0) {
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
                // With fewer than 10 rows shown, it pulls again through fetchData, which may
                // append a page itself through this method. loadMoreList is then replaced by an
                // empty list so the loop below adds nothing twice.
                if (list.size() < 10) {
                    fetchData();
                    loadMoreList = new ArrayList<>();
                }
            }
        }

        // Copies every field into a new TransactionModel, so list holds its own objects rather
        // than those returned by the helper.
        for (int i = 0; i < loadMoreList.size(); i++) {
            TransactionModel transactionModel = new TransactionModel();
            transactionModel.setId_trans(loadMoreList.get(i).getId_trans());
            transactionModel.setTrans_id(loadMoreList.get(i).getTrans_id());
            transactionModel.setTrans_type(loadMoreList.get(i).getTrans_type());
            transactionModel.setTrans_date_time(loadMoreList.get(i).getTrans_date_time());
            transactionModel.setTrans_code(loadMoreList.get(i).getTrans_code());
            transactionModel.setTrans_by_id(loadMoreList.get(i).getTrans_by_id());
            transactionModel.setTrans_by_name(loadMoreList.get(i).getTrans_by_name());
            transactionModel.setTrans_by_name_bn(loadMoreList.get(i).getTrans_by_name_bn());
            transactionModel.setTrans_by_balance(loadMoreList.get(i).getTrans_by_balance());
            transactionModel.setTrans_payment_type(loadMoreList.get(i).getTrans_payment_type());
            transactionModel.setTrans_bank_account_id(loadMoreList.get(i).getTrans_bank_account_id());
            transactionModel.setTrans_bank_account_name(loadMoreList.get(i).getTrans_bank_account_name());
            transactionModel.setTrans_bank_balance(loadMoreList.get(i).getTrans_bank_balance());
            transactionModel.setTrans_others_balance(loadMoreList.get(i).getTrans_others_balance());
            transactionModel.setTrans_others_specify(loadMoreList.get(i).getTrans_others_specify());
            transactionModel.setTrans_id_for(loadMoreList.get(i).getTrans_id_for());
            transactionModel.setTrans_for_id(loadMoreList.get(i).getTrans_for_id());
            transactionModel.setTrans_for_code(loadMoreList.get(i).getTrans_for_code());
            transactionModel.setTrans_for_name(loadMoreList.get(i).getTrans_for_name());
            transactionModel.setTrans_for_address(loadMoreList.get(i).getTrans_for_address());
            transactionModel.setTrans_for_mobile(loadMoreList.get(i).getTrans_for_mobile());
            transactionModel.setTrans_for_balance_old(loadMoreList.get(i).getTrans_for_balance_old());
            transactionModel.setTrans_for_balance_new(loadMoreList.get(i).getTrans_for_balance_new());
            transactionModel.setTrans_sub_total(loadMoreList.get(i).getTrans_sub_total());
            transactionModel.setTrans_discount(loadMoreList.get(i).getTrans_discount());
            transactionModel.setTrans_interest(loadMoreList.get(i).getTrans_interest());
            transactionModel.setTrans_total(loadMoreList.get(i).getTrans_total());
            transactionModel.setTrans_paid_amount(loadMoreList.get(i).getTrans_paid_amount());
            transactionModel.setTrans_note(loadMoreList.get(i).getTrans_note());
            transactionModel.setTrans_sms(loadMoreList.get(i).getTrans_sms());
            transactionModel.setTrans_created_at(loadMoreList.get(i).getTrans_created_at());
            transactionModel.setTrans_unique(loadMoreList.get(i).getTrans_unique());
            list.add(transactionModel);
        }

        progressBarLoadMore.setVisibility(View.GONE);
        // adapter is created in showData. Any exception from setData is printed and swallowed,
        // leaving the view unchanged.
        try {
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current activity in the updates preferences, and onPause sets
        // it back to "no". Both then submit pending updates through the sync helper.
        ed_update.putString("activity", "purchaseReturn");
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
     * Hides the full-screen progress bar and places the cursor at the last row shown. With no
     * rows, it falls back to the last transaction of any type after the current transId. A new
     * adapter is then bound directly to list, so later appends to list change the data it holds.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);

        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);

        if (list.size() > 0) {
            transId = list.get(list.size() - 1).getTrans_id();
        } else {
            if (transIdList.size() > 0) {
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
            }
        }


        adapter = new TransactionAdapter(list, this);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Reloads only the first page and moves transId back to its end.
     */
    public void showUpdatedData() {
        // Clears the list object the adapter currently holds before a fresh first page replaces
        // it. An empty result sets transId to "0", so the next processData call does a full
        // rebuild.
        list.clear();
        list = mySQLiteHelper.fetchTransactionList(user_id, "", "PurchaseReturn", "0");
        transId = list.size() > 0 ? list.get(list.size() - 1).getTrans_id() : "0";
        if (adapter != null)
            adapter.setData(list);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. A link that is still
        // connecting counts as online.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requires MainActivity.instance to have been set before any configuration change reaches
        // this screen.
        MainActivity.instance.loadLocale();
    }
}
