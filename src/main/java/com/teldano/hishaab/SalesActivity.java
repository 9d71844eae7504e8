/*
 * Shows the signed-in user's sales as a paged list read from the local SQLite store, and asks
 * DataSyncHelper to pull more rows from the server when the store runs out. A string cursor,
 * transId, holds the trans_id of the last row reached, and "0" means start from the top; showData,
 * showLoadMoreData, fetchData and processData read and move it. Scrolling to the end, swiping to
 * refresh and resuming all go through that cursor. The add button makes sure products exist
 * locally before it opens NewSalesActivity. The chosen language is stored in preferences and
 * applied again on create and on configuration change.
 */
package com.teldano.hishaab;

import AdapterClass.TransactionAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from the userInfo preferences. A missing key leaves the literal "Data
     * not found", which user_id then passes to every Sales query and agent_id sends to the product
     * request.
     */
    private String user_name, user_name_bn, agent_id, user_id;

    /**
     * Editor and reader for the updates preferences, which hold the current screen name and the
     * isSspprPending and sspprType values that goToNewSales checks.
     */
    private SharedPreferences.Editor ed_update;
    private SharedPreferences sp_update;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private LinearLayoutManager manager;

    private ProgressBar progressBarLoadMore;

    /**
     * list backs the adapter, loadMoreList holds this user's next page of sales after the cursor,
     * and transIdList holds the result of the unfiltered TransId query after the cursor, which is
     * used to move past non-sales rows.
     */
    private List<TransactionModel> list, loadMoreList, transIdList;
    private TransactionAdapter adapter;
    /**
     * Paging cursor: the trans_id of the last row reached, or "0" to start from the top.
     * processData uses "0" to choose a full reload over an append.
     */
    private String transId;
    private MySQLiteHelper mySQLiteHelper;

    /**
     * isScrolling is set by a user drag and cleared once a page load starts, so one drag starts at
     * most one load.
     */
    private boolean isScrolling = false;
    private int currentItems, scrolledOutItems, totalItems;

    private LinearLayout progressBar;

    private StringRequest request;
    private RequestQueue queue;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;

    private DataSyncHelper dataSyncHelper;
    /**
     * Points at the live screen so processData and showUpdatedData, both public, can be reached
     * through getInstance; onDestroy clears it.
     */
    public static SalesActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout inflates with the saved language.
        loadLocale();

        setContentView(R.layout.activity_sales);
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

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton floatingActionButton = findViewById(R.id.add_sales);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sales_list);
        setSupportActionBar(toolbar);

        //initialize the recyclerview
        recyclerview.setHasFixedSize(true);

        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(SalesActivity.this, DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();

        transId = "0";
        // If the "All" query from cursor "0" returns nothing, nothing can be shown yet, so the
        // spinner appears and the server fetch starts at cursor "0". Otherwise this user's sales
        // are read from the local store.
        if (!(mySQLiteHelper.fetchTransactionList("", "", "All", "0").size() > 0)) {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "Sales", "0");
            showData();
            if (list.size() > 0) {
                transId = list.get(list.size() - 1).getTrans_id();
            }
        }

        // Built here, before the add button can be tapped, because fetchProductList shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        floatingActionButton.setOnClickListener(view -> {
            // With no local "ssppr" products a sale cannot be entered, so they are downloaded
            // first when online; fetchProductList opens the sale once they are stored.
            if (mySQLiteHelper.fetchProductList("ssppr").size() == 0) {
                if (isNetworkConnected()) {
                    fetchProductList();
                } else {
                    Toast.makeText(SalesActivity.this, R.string.add_product_first, Toast.LENGTH_SHORT).show();
                }
            } else {
                goToNewSales();
            }
        });

        // Pending local changes are submitted first. The cursor then returns to "0" so processData
        // rebuilds the list from the top, and processData also stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()) {
                dataSyncHelper.updateSubmit();
                transId = "0";
                dataSyncHelper.fetchTransExpPshSal("0");
            } else {
                Toast.makeText(SalesActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The ListView constant has the same value as RecyclerView's dragging state, so
                // this marks a drag by the user rather than a settling fling.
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

                // The last item is on screen when the first visible position plus the visible
                // count reaches the total. For example, first visible 14 with 6 visible out of 20
                // items gives 14 + 6 = 20, so the next page loads.
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    isScrolling = false;
                    //reached the end of the list, load the next page
                    progressBarLoadMore.setVisibility(View.VISIBLE);
                    fetchData();
                }
            }
        });
    }

    /**
     * Launches the sale screen, then clears quantities and resets the Sales rate unless a pending
     * draft is already of type Sales, which is left as it is. sspprType is then set to Sales for
     * the next visit.
     */
    private void goToNewSales() {
        startActivity(new Intent(SalesActivity.this, NewSalesActivity.class));
        if (sp_update.getBoolean("isSspprPending", false)) {
            if (!sp_update.getString("sspprType", "Sales").equals("Sales")) {
                mySQLiteHelper.setQuantityZero();
                mySQLiteHelper.addProductRate("Sales", 0.0);
            }
        } else {
            mySQLiteHelper.setQuantityZero();
            mySQLiteHelper.addProductRate("Sales", 0.0);
        }

        ed_update.putString("sspprType", "Sales");
        ed_update.apply();
    }

    //fetch from server
    private void fetchProductList() {
        // POSTs agent_id and stores the returned product and tbc data before opening a new sale.
        // On malformed JSON the dialog is already gone and an error message is shown.
        progressDialog.show();
        // The dialog is dismissed before parsing, so both the success path and the error path
        // leave it closed.
        request = new StringRequest(Request.Method.POST, URLs.FETCH_PRODUCT,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        dataSyncHelper.setProduct(object.getString("product"));
                        dataSyncHelper.setTBC(object.getString("tbc"));
                        goToNewSales();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SalesActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                },

                error -> {
                    try {
                        progressDialog.dismiss();
                        Toast.makeText(SalesActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };

        // The queue is created on first use and reused for later taps.
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        // Caching is off so each tap asks the server instead of reusing an earlier response.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Loads the page after the cursor. If the store has no more sales for this user, the server is
     * asked for rows after transId and the footer spinner stays visible, since only
     * showLoadMoreData hides it. Otherwise showLoadMoreData appends the local rows.
     */
    private void fetchData() {
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "Sales", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (loadMoreList.size() == 0) {
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            showLoadMoreData();
            // Trans ids must be numeric strings, or parseLong throws. showLoadMoreData has already
            // moved the cursor, and this check only lets it move to a smaller id.
            if (transIdList.size() > 0 && Long.parseLong(transIdList.get(transIdList.size() - 1).getTrans_id()) < Long.parseLong(transId)) {
                // The cursor follows the "TransId" list, which has no user or type filter, so it
                // can move on past rows of other types, but never back before the last row shown.
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
            }
        }
    }

    /**
     * A cursor of "0" comes from the first load or a refresh and rebuilds both the list and the
     * adapter. Any other value appends the page after the cursor. The swipe spinner stops in both
     * cases.
     */
    public void processData() {
        if (transId.equals("0")) {
            list = mySQLiteHelper.fetchTransactionList(user_id, "", "Sales", "0");
            showData();
        } else {
            showLoadMoreData();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    //load the next page from the local database
    private void showLoadMoreData() {
        // Reads the page after the cursor again instead of reusing fetchData's result, so it also
        // works when processData calls it after a server sync.
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, "", "Sales", transId);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        // The cursor moves to the last sales row appended. If there are none but later rows of
        // other kinds exist, it jumps past them, and while fewer than 10 rows are listed fetchData
        // looks further. That nested call already appends whatever it finds, so loadMoreList is
        // emptied to keep the loop below from adding those rows twice.
        if (loadMoreList.size() > 0) {
            transId = loadMoreList.get(loadMoreList.size() - 1).getTrans_id();
        } else if (transIdList.size() > 0) {
            transId = transIdList.get(transIdList.size() - 1).getTrans_id();
            if (list.size() < 10) {
                fetchData();
                loadMoreList = new ArrayList<>();
            }
        }

        // Each row is copied field by field into a new TransactionModel before it joins the list.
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
        // If showData has not yet built the adapter, this call throws and the exception is only
        // logged; the rows stay in list.
        try {
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The updates preferences record which screen is in front: "sales" while visible and "no"
        // after onPause. Pending changes are submitted, and once an adapter exists the list
        // reloads from the top, so rows added to the store in the meantime appear.
        ed_update.putString("activity", "sales");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
        if (adapter != null) {
            showUpdatedData();
        }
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
        super.onDestroy();
        // Cleared only if it still refers to this screen, so a newer SalesActivity created before
        // this one is destroyed keeps its reference.
        if (instance == this)
            instance = null;
    }

    //show the data
    private void showData() {
        // Hides the first-load spinner and builds a fresh adapter over list. The cursor takes the
        // last sales row. When the user has no sales, it takes the last row from the TransId query
        // after the current cursor, so paging can start past other rows.
        progressBar.setVisibility(View.GONE);
        transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
        if (list.size() > 0) {
            transId = list.get(list.size() - 1).getTrans_id();
        } else if (transIdList.size() > 0) {
            transId = transIdList.get(transIdList.size() - 1).getTrans_id();
        }
        adapter = new TransactionAdapter(list, this);
        recyclerview.setAdapter(adapter);
    }

    public void showUpdatedData() {
        list.clear();
        list = mySQLiteHelper.fetchTransactionList(user_id, "", "Sales", "0");
        // An empty result sets the cursor back to "0", which makes the next processData a full
        // reload.
        transId = list.size() > 0 ? list.get(list.size() - 1).getTrans_id() : "0";
        if (adapter != null)
            adapter.setData(list);
    }

    public static SalesActivity getInstance() {
        return instance;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so that is checked
        // before the connection state is read.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved language again, since a configuration change can bring back the system
        // locale.
        loadLocale();
    }

    /**
     * Sets the JVM default locale and the resources' configuration, then saves the code in the
     * settings preferences so loadLocale restores it later.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Bengali ("bn") is used when no language has been saved.
        String lang = preferences.getString("lang", "bn");
        setLocale(lang);
    }
}
