/*
 * Lists the signed-in user's CashReceive transactions from the local SQLite store, grouped under
 * one header per day with the newest day first, and pages in more records when the list is
 * scrolled to its end. The field transId is the paging cursor that every loading path shares: each
 * page is read after it, and the cursor then moves to the trans_id of the last record read. When
 * the store has no further page, DataSyncHelper is asked to fetch from that cursor. processData
 * re-reads the store from the cursor and appends what it finds, while showUpdatedData restarts
 * from the first page. A floating button opens a chooser that starts NewPayment with one of four
 * payment types.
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

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
import java.util.TreeMap;

public class CashReceive extends AppCompatActivity {
    /**
     * Points at the live activity so code without a reference to it can reach processData and
     * showUpdatedData; onDestroy clears it.
     */
    public static CashReceive instance;
    private LinearLayout progressBar;
    /**
     * transId is the paging cursor: "0" means nothing has been loaded yet, otherwise it holds the
     * trans_id of the last record loaded. user_id and user_type come from the userInfo preferences
     * and default to "0".
     */
    private String transId, user_id, user_type;
    private RecyclerView recyclerView;
    /**
     * Set when the user starts dragging the list and cleared once a page load is triggered, so one
     * drag fires at most one load.
     */
    private boolean isScrolling = false;
    private int currentItems, totalItems, scrolledOutItems;
    private LinearLayoutManager manager;
    /**
     * list holds every record shown so far, loadMoreList holds the page just read, and transIdList
     * holds the records returned by the TransId query, which is used to move the cursor.
     */
    private List<TransactionModel> list, loadMoreList, transIdList;
    /**
     * Rows handed to the adapter: for each day, a DateItem header followed by that day's
     * GeneralItem rows.
     */
    private List<ListItem> consolidatedList;
    private PaymentAdapter adapter;
    private ProgressBar progressBarLoadMore;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Editor on the updates preferences, where onResume and onPause record whether this screen is
     * in front.
     */
    private SharedPreferences.Editor ed_update;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout and the toolbar title use the saved
        // language.
        loadLocale();
        setContentView(R.layout.activity_cash_receive);

        mySQLiteHelper = new MySQLiteHelper(CashReceive.this);
        dataSyncHelper = new DataSyncHelper(CashReceive.this);

        instance = CashReceive.this;
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        ed_update = getSharedPreferences("updates", MODE_PRIVATE).edit();

        user_id = sharedPreferences.getString("user_id", "0");
        user_type = sharedPreferences.getString("user_type", "0");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cash_receive);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);

        list = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        transIdList = new ArrayList<>();

        transId = "0";

        manager = new LinearLayoutManager(CashReceive.this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(CashReceive.this, DividerItemDecoration.VERTICAL));

        // The All query with empty user fields and cursor "0" only checks whether the store holds
        // any transactions at all. If it does, the first page is shown straight from the store;
        // otherwise the full-screen spinner stays up while DataSyncHelper fetches from the start.
        if(mySQLiteHelper.fetchTransactionList("", "", "All", "0").size()>0) {

            list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashReceive", "0");

            if (list.size() > 0) {
                // Moves the cursor to the last record so the next page starts after it; if the
                // page is empty, the cursor stays "0".
                transId = list.get(list.size() - 1).getTrans_id();
            }

            setAdapter();
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            dataSyncHelper.fetchTransExpPshSal("0");
        }

        FloatingActionButton add_new_payment  = findViewById(R.id.add_new);
        // Each tap builds a new dialog. The four rows share one Intent: each sets its type extra,
        // starts NewPayment and dismisses the dialog.
        add_new_payment.setOnClickListener(view -> {

            alert = new AlertDialog.Builder(CashReceive.this);

            alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {  });

            Intent intent = new Intent(CashReceive.this, NewPayment.class);

            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_payment, null);

            final LinearLayout customer, supplier, lender, employee;
            customer = dialogView.findViewById(R.id.customer);
            supplier = dialogView.findViewById(R.id.supplier);
            lender = dialogView.findViewById(R.id.lender);
            employee = dialogView.findViewById(R.id.employee);

            customer.setOnClickListener(view1 -> {
                intent.putExtra("type", "CR_Payment");
                startActivity(intent);
                // alertDialog is read when the row is tapped, and by then it has already been
                // assigned below.
                alertDialog.dismiss();

            });

            supplier.setOnClickListener(view12 -> {
                intent.putExtra("type", "SR_Payment");
                startActivity(intent);
                alertDialog.dismiss();

            });

            lender.setOnClickListener(view13 -> {
                intent.putExtra("type", "LR_Payment");
                startActivity(intent);
                alertDialog.dismiss();

            });

            employee.setOnClickListener(view14 -> {
                intent.putExtra("type", "ER_Payment");
                startActivity(intent);
                alertDialog.dismiss();

            });

            alert.setView(dialogView);

            alertDialog = alert.create();
            // Outside taps do not close the dialog, so it ends only through Cancel or a chosen
            // type.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(getString(R.string.select_type));
            alertDialog.show();

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView touch-scroll constant has the same value, 1, as RecyclerView's
                // dragging state, so this marks a drag started by the user.
                if(newState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                // Example: 8 rows visible starting at position 12 of 20 gives 8 + 12 = 20, so the
                // last row is on screen and the next page is requested.
                scrolledOutItems = manager.findFirstVisibleItemPosition();

                // Reached the end of the list: load the next page
                if(isScrolling & (currentItems+scrolledOutItems==totalItems)) {
                    // Reset first so further scroll events in the same gesture do not start a
                    // second load.
                    isScrolling = false;
                    fetchData();
                }
            }
        });
    }

    /**
     * Reads the next page after transId from the store. If there is one, it is appended and the
     * cursor moves to its last record. Otherwise DataSyncHelper is asked to fetch from the cursor,
     * and the bottom spinner stays visible until showLoadMoreData runs.
     */
    private void fetchData() {

        progressBarLoadMore.setVisibility(View.VISIBLE);
        // Clears the previous page object before the field is replaced; the records already shown
        // were copied into list, so they remain on screen.
        loadMoreList.clear();

        loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashReceive", transId);

        if(loadMoreList.size()==0) {

            dataSyncHelper.fetchTransExpPshSal(transId);

        }
        else {

            showLoadMoreData();

            if(loadMoreList.size() > 0) {
                transId = loadMoreList.get(loadMoreList.size()-1).getTrans_id();
            }
        }
    }

    /**
     * Re-reads the store from the cursor and finally hides the full-screen spinner. With cursor
     * "0" it builds the first page and a new adapter; otherwise it appends the next page. When no
     * CashReceive record follows the cursor, the cursor still moves to the last record of the
     * TransId query, so paging can step past records of other kinds.
     */
    public void processData() {

        if(transId.equals("0")) {

            list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashReceive", "0");

            // Queried with cursor "0", because transId is still "0" in this branch.
            transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);

            if(list.size()>0) {
                transId = list.get(list.size()-1).getTrans_id();
            }

            else if(transIdList.size()>0) {
                // No CashReceive record was found, so the cursor moves past the other records and
                // the next read starts after them.
                transId = transIdList.get(transIdList.size()-1).getTrans_id();
            }

            setAdapter();
        }

        else {
            loadMoreList.clear();

            loadMoreList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashReceive", transId);
            transIdList = mySQLiteHelper.fetchTransactionList("", "", "TransId", transId);

            if(loadMoreList.size()>0) {
                transId = loadMoreList.get(loadMoreList.size()-1).getTrans_id();
            }

            else if(transIdList.size()>0) {
                transId = transIdList.get(transIdList.size()-1).getTrans_id();

                // Example: the cursor has stepped past other records and only 7 rows are shown.
                // Since 7 < 10, fetchData reads again at once, either appending a page or asking
                // for a sync from the new cursor.
                if(list.size()<10) {
                    fetchData();
                    // fetchData has already shown any page it found locally.
                    loadMoreList = new ArrayList<>();
                }
            }

            // Appends whatever loadMoreList still holds (nothing after the branch above), rebuilds
            // the grouped rows and hides the bottom spinner.
            showLoadMoreData();
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Appends each record of loadMoreList to list as a field-by-field copy, hides the bottom
     * spinner and rebuilds the grouped rows from the whole of list. A field added to
     * TransactionModel must also be copied here, or it will be missing from every page loaded
     * after the first.
     */
    public void showLoadMoreData() {

        for(int i=0; i<loadMoreList.size(); i++) {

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

        // Cleared here because setUpdatedAdapter appends to consolidatedList rather than replacing
        // it.
        consolidatedList.clear();

        setUpdatedAdapter();
    }

    /**
     * Regroups all of list by day, appends the headers and rows to consolidatedList, then hands
     * that list to the existing adapter; callers clear consolidatedList first.
     */
    private void setUpdatedAdapter() {
        TreeMap<Date, List<TransactionModel>> groupedHashMap = groupDataIntoHashMap(list);

        for (Date date : groupedHashMap.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);

            for (TransactionModel transactionModel : Objects.requireNonNull(groupedHashMap.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setTransactionModel(transactionModel);
                consolidatedList.add(generalItem);
            }
        }

        try {
            adapter.setData(consolidatedList);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records that this screen is no longer in front; apply writes in the background.
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.submitPayment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the one in front under the activity key.
        ed_update.putString("activity", "cashReceive");
        ed_update.apply();
        dataSyncHelper.submitPayment();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points at this activity, so a newer instance that has
        // already replaced it keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the grouped rows from list and attaches a new PaymentAdapter. It appends without
     * clearing, so any rows already in consolidatedList stay in front of the new ones.
     */
    private void setAdapter() {

        TreeMap<Date, List<TransactionModel>> groupedHashMap = groupDataIntoHashMap(list);

        for (Date date : groupedHashMap.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);

            for (TransactionModel transactionModel : Objects.requireNonNull(groupedHashMap.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setTransactionModel(transactionModel);
                consolidatedList.add(generalItem);
            }
        }

        adapter = new PaymentAdapter(consolidatedList, CashReceive.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restarts paging: reloads the first page from cursor "0", moves the cursor to its last record
     * and redraws through the existing adapter. If the first page is empty, the cursor keeps its
     * old value.
     */
    public void showUpdatedData() {

        list.clear();
        consolidatedList.clear();

        list = mySQLiteHelper.fetchTransactionList(user_id, user_type, "CashReceive", "0");

        if (list.size() > 0) {
            transId = list.get(list.size() - 1).getTrans_id();
        }

        setUpdatedAdapter();
    }

    /**
     * Groups records by calendar day. Each record's date-time goes through
     * MainHelper.dateTimeToDateFormatter and is then parsed with dd-MM-yyyy, so all records of one
     * day share one Date key, and a record whose text does not parse is skipped. The
     * reverse-ordered TreeMap puts the newest day first, and each day's list keeps the order of
     * the input.
     */
    private TreeMap<Date, List<TransactionModel>> groupDataIntoHashMap(List<TransactionModel> listDataTransaction) {

        TreeMap<Date, List<TransactionModel>> groupedHashMap = new TreeMap<Date,List<TransactionModel>>(Collections.reverseOrder());

        Date dateItem = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        for (TransactionModel transactionModel : listDataTransaction) {

            try {
                dateItem = simpleDateFormat.parse(MainHelper.dateTimeToDateFormatter(CashReceive.this, transactionModel.getTrans_date_time()));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            if (groupedHashMap.containsKey(dateItem)) {
                // The key is already in the map; add the pojo object
                // against the existing key.
                Objects.requireNonNull(groupedHashMap.get(dateItem)).add(transactionModel);
            } else {
                // The key is not in the map yet; create a new key-value pair
                List<TransactionModel> list = new ArrayList<>();
                list.add(transactionModel);
                groupedHashMap.put(dateItem, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Updates this activity's resource configuration so strings loaded afterwards use the new
     * language, and stores the choice under settings for later launches.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale(){
        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Bengali ("bn") is used until a language has been saved.
        String language = preferences.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the saved language through MainActivity's static instance rather than this
        // activity's own loadLocale, so that instance must be set when the configuration changes.
        MainActivity.instance.loadLocale();
    }
}
