/*
 * Shows the sales return transactions of the user whose id is stored in the "userInfo"
 * preferences, read from the local SQLite store into a paged list, and opens the form for a new
 * sales return. A string cursor, transId, holds the id of the last transaction reached. Scrolling
 * to the end appends the next local page after it, and when no local rows remain the request goes
 * to DataSyncHelper instead. processData and showUpdatedData are public and, with the static
 * instance field, let other code refresh the list. onResume and onPause record in the "updates"
 * preferences whether this screen is showing.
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

public class SalesReturnActivity extends AppCompatActivity {

    /**
     * Set to the most recently created instance in onCreate, so other classes can reach
     * processData and showUpdatedData.
     */
    public static SalesReturnActivity instance;

    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * Rows bound to the adapter; pages are appended to it in showLoadMoreData.
     */
    private List<TransactionModel> list;
    /**
     * Holds only the latest page fetched after transId, and is replaced on each fetch.
     */
    private List<TransactionModel> loadMoreList;
    /**
     * Result of the "TransId" query, used to move the cursor past transactions that are not sales
     * returns.
     */
    private List<TransactionModel> transIdList;
    private TransactionAdapter adapter;
    private RecyclerView recyclerview;
    private LinearLayout progressBar;
    private ProgressBar progressBarLoadMore;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog progressDialog;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private String user_name;
    private String user_name_bn;
    private String user_id;
    private String agent_id;
    /**
     * Paging cursor: "0" means start from the beginning, otherwise the id of the last transaction
     * already reached.
     */
    private String transId;
    /**
     * Set on a user drag and cleared once a load is triggered, so one drag starts at most one
     * load.
     */
    private boolean isScrolling = false;
    private int currentItems, totalItems, scrolledOutItems;
    private LinearLayoutManager manager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_return);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;
        SharedPreferences sp_user_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();
        user_name = sp_user_info.getString("user_name", "Data not found");
        user_name_bn = sp_user_info.getString("user_name_bn", "Data not found");
        agent_id = sp_user_info.getString("agent_id", "Data not found");
        user_id = sp_user_info.getString("user_id", "Data not found");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton newSssppr = findViewById(R.id.add_new);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sales_return_list);

        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1));

        list = new ArrayList<>();
        loadMoreList= new ArrayList<>();
        transIdList = new ArrayList<>();
        transId = "0";

        // Any locally stored transaction, of any type, means a sync has happened, so the list is
        // built locally; an empty store shows the full-screen spinner and asks DataSyncHelper for
        // data from cursor "0".
        if (mySQLiteHelper.fetchTransactionList("", "", "All", "0").size() > 0) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "SalesReturn", "0");
            showData();
            if (list.size() > 0) {
                transId = list.get(list.size()-1).getTrans_id();
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal(transId);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Products are fetched from the server only when none of type "ssppr" are stored locally;
        // offline with none stored, the form is not opened.
        newSssppr.setOnClickListener(v -> {
            if (mySQLiteHelper.fetchProductList("ssppr").size() == 0) {
                if (isNetworkConnected()) {
                    fetchProductList();
                } else {
                    Toast.makeText(this, R.string.add_product_first, Toast.LENGTH_SHORT).show();
                }
            } else {
                goToNewSssppr();
            }
        });

        // Online, pending submissions are sent and the cursor is reset to "0" so processData
        // rebuilds from the start. Offline, the spinner is stopped here because no sync is
        // started.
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

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrolledOutItems = manager.findFirstVisibleItemPosition();

                // True when the last item is on screen. For example, with 10 items, 4 visible and
                // the first visible at position 6, 4 + 6 = 10 triggers fetchData.
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    isScrolling = false;
                    progressBarLoadMore.setVisibility(View.VISIBLE);
                    fetchData();
                }
            }
        });
    }

    /**
     * Although startActivity comes first, the resets below still run before this method returns.
     * Quantities and rates are reset for a sales return unless a pending entry already has type
     * "SalesReturn"; a missing type counts as "SalesReturn". Pending with that type keeps them as
     * they are.
     */
    private void goToNewSssppr() {
        Intent i = new Intent(SalesReturnActivity.this, NewSalesReturnActivity.class);
        startActivity(i);
        if (sp_update.getBoolean("isSspprPending", false)) {
            if (!sp_update.getString("sspprType", "SalesReturn").equals("SalesReturn")) {
                mySQLiteHelper.setQuantityZero();
                mySQLiteHelper.addProductRate("SalesReturn", 0.0);
            }
        } else {
            mySQLiteHelper.setQuantityZero();
            mySQLiteHelper.addProductRate("SalesReturn", 0.0);
        }
        // Records that the form now holds a sales return, for the pending check on the next call.
        ed_update.putString("sspprType", "SalesReturn");
        ed_update.apply();
    }

    /**
     * Posts the agent id and, on a valid reply, stores its "product" and "tbc" strings through
     * DataSyncHelper before opening the form. The blocking dialog is dismissed on both success and
     * error.
     */
    private void fetchProductList() {
        progressDialog.show();

        String url = URLs.FETCH_PRODUCT;

        request = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            // A malformed response logs and shows an error message. The dialog is already
            // dismissed and the form is not opened.
            try {
                JSONObject jsonObject = new JSONObject(response);
                String product = jsonObject.getString("product");
                String tbc = jsonObject.getString("tbc");
                dataSyncHelper.setProduct(product);
                dataSyncHelper.setTBC(tbc);
                goToNewSssppr();

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            try {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("agent_id", agent_id);
                return map;
            }
        };
        // The queue is created on first use and reused for later requests.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Disables Volley's response cache, so each click fetches the product list again.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Loads the next page after transId. If there is no local row, it asks DataSyncHelper for data
     * from that cursor instead. Otherwise showLoadMoreData appends the page and moves the cursor.
     */
    private void fetchData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "SalesReturn", transId);
        // The cursor advances to the last id of this "TransId" query when it lies past the last
        // sales return shown, so the next page starts past every transaction already scanned.
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (loadMoreList.size() == 0) {
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            showLoadMoreData();
            // Both ids must be numeric strings, since Long.parseLong throws otherwise. For
            // example, with the cursor at "120" and the last TransId row at "95", the cursor
            // becomes "95".
            if (transIdList.size() > 0 && Long.parseLong(transIdList.get(transIdList.size()-1).getTrans_id()) < Long.parseLong(transId)) {
                transId = transIdList.get(transIdList.size()-1).getTrans_id();
            }
        }
    }

    /**
     * When transId is "0", as after a swipe refresh or before anything was shown, the list and
     * adapter are rebuilt from the first page. Otherwise the next page is appended. The refresh
     * spinner is stopped in both cases.
     */
    public void processData() {
        if (transId.equals("0")) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "SalesReturn", "0");
            showData();
        } else {
            showLoadMoreData();
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    private void showLoadMoreData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "SalesReturn", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        // With rows, the cursor moves to the last of them. With none, it skips to the last TransId
        // row. While fewer than ten rows are shown, fetchData is called again, which appends
        // through its own call here or asks the server. loadMoreList is then emptied so those rows
        // are not appended a second time by the loop below.
        if (loadMoreList.size() > 0) {
            transId = loadMoreList.get(loadMoreList.size()-1).getTrans_id();
        } else if (transIdList.size() > 0) {
            transId = transIdList.get(transIdList.size()-1).getTrans_id();
            if (list.size() < 10) {
                fetchData();
                loadMoreList = new ArrayList<>();
            }
        }

        // Each row is appended as a new TransactionModel with every field copied, so list holds
        // its own objects rather than those in loadMoreList.
        for (int i=0; i<loadMoreList.size(); i++) {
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

        // adapter exists only after showData has run; any exception here is printed and not
        // rethrown.
        try {
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as visible under the "activity" key before sending pending
        // submissions; onPause sets it back to "no".
        ed_update.putString("activity", "salesReturn");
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
     * Hides the full-screen spinner and sets the cursor to the last shown row. If no sales return
     * exists, it uses the last TransId row after the current cursor. A new adapter is bound each
     * time.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);

        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (list.size() > 0) {
            transId = list.get(list.size()-1).getTrans_id();
        } else if (transIdList.size() > 0) {
            transId = transIdList.get(transIdList.size()-1).getTrans_id();
        }

        adapter = new TransactionAdapter(list, SalesReturnActivity.this);
        recyclerview.setAdapter(adapter);

    }

    /**
     * Reloads only from cursor "0", dropping appended pages, and moves transId back to its end.
     */
    public void showUpdatedData() {
        this.list.clear();
        this.list = mySQLiteHelper.fetchTransactionList(user_id, "", "SalesReturn", "0");
        // An empty list resets the cursor to "0", so the next load starts from the beginning.
        transId = list.size() > 0 ? list.get(list.size() - 1).getTrans_id() : "0";
        // adapter is null until showData has run, for example while the first sync is still
        // pending.
        if (adapter != null)
            adapter.setData(list);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and is connected or connecting.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the locale through MainActivity, which requires MainActivity.instance to have
        // been set.
        MainActivity.instance.loadLocale();
    }

}
