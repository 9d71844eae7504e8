/*
 * Shows the signed-in user's cash payment transactions, grouped under date headers with the newest
 * day first, and pages through them with a transaction-id cursor. onCreate shows the first local
 * page, or shows a full-screen spinner and asks DataSyncHelper for the first remote batch when the
 * table is empty. Reaching the bottom while dragging calls fetchData, which reads the next local
 * page after transId or asks for a remote batch from that cursor. The static instance lets other
 * code call processData, showLoadMoreData or showUpdatedData on the live activity. Each of these
 * rebuilds consolidatedList from the whole of list.
 */
package com.teldano.hishaab;

import AdapterClass.PaymentAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.TransactionModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class CashPayment extends AppCompatActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private PaymentAdapter adapter;

    private LinearLayout progressBar;
    private ProgressBar progressBarLoadMore;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;

    /**
     * Points at the live activity from onCreate until onDestroy; it is cleared only if it still
     * refers to this object, so a newer activity's reference survives the older one's destruction.
     */
    public static CashPayment instance;

    /**
     * Editor for the "updates" preferences, where the lifecycle callbacks record under "activity"
     * whether this screen is in front.
     */
    private SharedPreferences.Editor ed_update;
    private String user_id, user_type;

    /**
     * list holds every row shown so far in load order, loadMoreList only the newest page, and
     * transIdList rows from the "TransId" query, which are used only to move the cursor.
     */
    private List<TransactionModel> list, loadMoreList, transIdList;
    private List<ListItem> consolidatedList;
    /**
     * Paging cursor: the trans id of the last row read, passed to fetchTransactionList to read
     * past it. "0" means nothing has been read yet, and processData uses that value to choose
     * between a first load and an appended page.
     */
    private String transId;

    private int currentItems, totalItems, scrolledOutItems;
    private boolean isScrolling = false;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLocale();

        setContentView(R.layout.activity_cash_payment);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        ed_update = getSharedPreferences("updates", MODE_PRIVATE).edit();
        // Both ids default to "0" when nothing has been stored, and they are passed unchanged to
        // every user-scoped query.
        user_id = sharedPreferences.getString("user_id", "0");
        user_type = sharedPreferences.getString("user_type", "0");


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cash_payment);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);

        list = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();
        transId = "0";

        manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));


        // The empty user, "All" query only tests whether the local table holds any row of any
        // type. If it holds rows of other types only, the cash payment list can come back empty
        // and no remote fetch is started here.
        if (mySQLiteHelper.fetchTransactionList("", "", "All", "0").size() > 0) {
            list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashPayment", "0");
            if (list.size() > 0)
                transId = list.get(list.size() - 1).getTrans_id();
            setAdapter();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal("0");
        }


        FloatingActionButton fab_new = findViewById(R.id.add_new);
        fab_new.setOnClickListener(v -> {
            // Each of the four options starts NewPayment with a different "type" extra and then
            // closes the dialog. alertDialog is assigned below, before the dialog is shown, so it
            // is set by the time any option can be tapped.
            alert = new AlertDialog.Builder(this);
            alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            // One intent serves all four options, and putExtra replaces the "type" value, so only
            // the last option tapped is sent.
            Intent intent = new Intent(CashPayment.this, NewPayment.class);

            @SuppressLint("InflateParams")
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);

            LinearLayout customer = dialogView.findViewById(R.id.customer);
            LinearLayout supplier = dialogView.findViewById(R.id.supplier);
            LinearLayout lender = dialogView.findViewById(R.id.lender);
            LinearLayout employee = dialogView.findViewById(R.id.employee);

            customer.setOnClickListener(v2 -> {
                intent.putExtra("type", "CP_Payment");
                startActivity(intent);
                alertDialog.dismiss();
            });
            supplier.setOnClickListener(v2 -> {
                intent.putExtra("type", "SP_Payment");
                startActivity(intent);
                alertDialog.dismiss();
            });
            lender.setOnClickListener(v2 -> {
                intent.putExtra("type", "LP_Payment");
                startActivity(intent);
                alertDialog.dismiss();
            });
            employee.setOnClickListener(v2 -> {
                intent.putExtra("type", "EP_Payment");
                startActivity(intent);
                alertDialog.dismiss();
            });

            alert.setView(dialogView);
            alertDialog = alert.create();
            // Touches outside do not close the dialog; it closes only through Cancel or through
            // choosing a type.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getString(R.string.select_type));
            alertDialog.show();

        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constant has the same value as RecyclerView's dragging state, so
                // the flag is set only when the user drags, and flings alone never set it.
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

                // The test is true when the last item is visible. For example, with 8 visible
                // children, first visible position 12 and 20 items, 8 + 12 = 20. Resetting the
                // flag first means one drag triggers at most one fetch.
                if (isScrolling & (currentItems + scrolledOutItems == totalItems)) {
                    isScrolling = false;
                    fetchData();
                }
            }
        });
    }

    /**
     * Reads the next page after transId from SQLite. If the page is empty, it asks for remote rows
     * after the same cursor and leaves the small spinner showing for showLoadMoreData to hide.
     * Otherwise it appends the page and moves the cursor to the page's last id.
     */
    private void fetchData() {
        progressBarLoadMore.setVisibility(View.VISIBLE);
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashPayment", transId);
        if (loadMoreList.size() == 0) {
            dataSyncHelper.fetchTransExpPshSal(transId);
        } else {
            showLoadMoreData();
            if (loadMoreList.size() > 0)
                transId = loadMoreList.get(loadMoreList.size() - 1).getTrans_id();
        }
    }

    public void processData() {
        // A cursor of "0" means the first page was never read, so the list and adapter are built
        // from scratch; any other cursor appends the next page to the existing adapter.
        if (transId.equals("0")) {
            list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashPayment", "0");
            // When no cash payment row lies past the cursor, the last id of the "TransId" rows
            // still moves the cursor forward. The next fetch then starts past the rows already
            // seen instead of asking for the same range again.
            transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
            if (list.size() > 0) {
                transId = list.get(list.size() - 1).getTrans_id();
            } else if (transIdList.size() > 0) {
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
            }
            setAdapter();
        } else {
            loadMoreList.clear();
            loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashPayment", transId);
            transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);
            if (loadMoreList.size() > 0) {
                transId = loadMoreList.get(loadMoreList.size() - 1).getTrans_id();
            } else if (transIdList.size() > 0) {
                transId = transIdList.get(transIdList.size() - 1).getTrans_id();
                // With fewer than 10 rows on screen, another page is requested at once, so a short
                // first screen keeps filling without the user scrolling.
                if (list.size() < 10) {
                    fetchData();
                    // fetchData has already shown any page it found locally.
                    loadMoreList = new ArrayList<>();
                }
            }
            // Reached on every call in this branch; with an empty page it only hides the small
            // spinner and redraws the rows already held.
            showLoadMoreData();
        }
        // Hides the full-screen spinner that onCreate showed before the first remote fetch, on
        // both branches.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Appends a field-by-field copy of each page row to list, then rebuilds the grouped list from
     * all of list. Any field added to TransactionModel must be copied here as well, or it is lost
     * from the rows on screen.
     */
    public void showLoadMoreData() {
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
        // setUpdatedAdapter only appends, so without this clear every header and row would appear
        // twice.
        consolidatedList.clear();
        setUpdatedAdapter();
    }

    private void setUpdatedAdapter() {
        // Groups the rows the same way setAdapter does, but passes them to the adapter that
        // already exists. Any exception from setData, including one from a null adapter, is
        // printed, and the screen keeps its previous rows.
        TreeMap<Date, List<TransactionModel>> hashMap = groupDataIntoHashMap(list);

        Set<Date> dateSet = hashMap.keySet();
        // The keys come out newest date first. Each date header is followed by that day's rows in
        // their order in list.
        for (Date newDate : dateSet) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(newDate);
            consolidatedList.add(dateItem);


            for (TransactionModel model : Objects.requireNonNull(hashMap.get(newDate))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setTransactionModel(model);
                consolidatedList.add(generalItem);
            }
        }


        try {
            adapter.setData(consolidatedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as not in front, then asks the sync helper to submit payments. onResume
        // does the same with the "cashPayment" marker.
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.submitPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ed_update.putString("activity", "cashPayment");
        ed_update.apply();
        dataSyncHelper.submitPayment();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Builds consolidatedList and a new PaymentAdapter for the first display. It appends without
     * clearing, so the list must be empty on entry, as it is on both first-load paths.
     */
    private void setAdapter() {
        TreeMap<Date, List<TransactionModel>> hashMap = groupDataIntoHashMap(list);

        Set<Date> dateSet = hashMap.keySet();
        for (Date newDate : dateSet) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(newDate);
            consolidatedList.add(dateItem);


            for (TransactionModel model : Objects.requireNonNull(hashMap.get(newDate))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setTransactionModel(model);
                consolidatedList.add(generalItem);
            }
        }
        adapter = new PaymentAdapter(consolidatedList, CashPayment.this);
        recyclerView.setAdapter(adapter);

    }

    public void showUpdatedData() {
        // Clearing both lists drops every page loaded beyond the first. If the reloaded list is
        // empty, the cursor keeps its old value.
        list.clear();
        consolidatedList.clear();
        list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashPayment", "0");
        if (list.size() > 0)
            transId = list.get(list.size() - 1).getTrans_id();
        setUpdatedAdapter();
    }

    // Group all the data by date
    @SuppressLint("SimpleDateFormat")
    private TreeMap<Date, List<TransactionModel>> groupDataIntoHashMap(List<TransactionModel> transactionModelList) {

        // The reverse comparator sorts the date keys in descending order, so later days come
        // first.
        TreeMap<Date, List<TransactionModel>> hashMap = new TreeMap<>(Collections.reverseOrder());
        // Parsing only day, month and year gives midnight of that day, so rows of one calendar day
        // share one key.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        for (TransactionModel model : transactionModelList) {

            // If parsing fails, the row is skipped: a null key would throw in the TreeMap.
            Date newDate = null;
            try {
                newDate = dateFormat.parse(MainHelper.dateTimeToDateFormatter(this, model.getTrans_date_time()));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            // Rows are added in input order, so the order within a day follows list.
            if (hashMap.containsKey(newDate)) {
                Objects.requireNonNull(hashMap.get(newDate)).add(model);
            } else {
                List<TransactionModel> items = new ArrayList<>();
                items.add(model);
                hashMap.put(newDate, items);
            }
        }

        return hashMap;

    }

    /**
     * Sets the JVM default locale and this activity's resource configuration, then stores the
     * language code under "lang" in the "settings" preferences.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // Defaults to "bn" when no language has been stored, and the value is written back through
        // setLocale.
        String lang = prefs.getString("lang", "bn");
        setLocale(lang);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language by calling loadLocale on MainActivity.instance, not on
        // this activity.
        MainActivity.instance.loadLocale();
    }
}
