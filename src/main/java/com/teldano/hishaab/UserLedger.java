/*
 * Shows one user's ledger for one bank as a list of transactions grouped by day, read from the
 * local SQLite helper, and loads more rows each time the user pulls to refresh. onCreate applies
 * the saved language, fetches the first batch with "0" as the third argument to
 * fetchBankUserLedger, and keeps the first row's trans_id in transId. Each later refresh passes
 * transId, appends the new batch to transList and keeps that batch's first trans_id for the next
 * call. Every rebuild groups all of transList by day in a TreeMap and flattens it into
 * consolidatedList, a list shared with the adapter.
 */
package com.teldano.hishaab;

import AdapterClass.UserLedgerAdapter;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.TransactionModel;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

public class UserLedger extends AppCompatActivity {

    /**
     * user_id and bank_id come from the intent extras and default to "0"; transId is the value
     * passed to the next fetch; lang is set by loadLocale.
     */
    private String user_id, transId, bank_id, lang;
    private RecyclerView recyclerView;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * transList holds every row loaded so far; loadMoreList holds only the latest refresh batch.
     */
    private List<TransactionModel> transList, loadMoreList;
    /**
     * The same list object goes to the adapter in setAdapter and again to setData, so it is
     * cleared and refilled rather than replaced.
     */
    private List<ListItem> consolidatedList;
    private UserLedgerAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays true until a refresh returns no rows; after that a pull only stops the spinner and
     * queries nothing.
     */
    private boolean isSwiped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates in the chosen language, and before
        // the toolbar title check, which reads lang and would throw NullPointerException while it
        // is null.
        loadLocale();
        setContentView(R.layout.activity_user_ledger);

        mySQLiteHelper = new MySQLiteHelper(this);

        user_id = getIntent().getExtras().getString("user_id", "0");
        String user_name = getIntent().getExtras().getString("user_name", "0");
        String user_name_bn = getIntent().getExtras().getString("user_name_bn", "0");
        bank_id = getIntent().getExtras().getString("bank_id", "0");

        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefreshLayout = findViewById(R.id.refresh);

        if (lang.equals("bn")) {
            toolbar.setTitle(user_name_bn);
        } else {
            toolbar.setTitle(user_name);
        }
        setSupportActionBar(toolbar);

        transList = new ArrayList<>();
        loadMoreList = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        transId = "0";

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The list fills from the bottom and opens at its end, where the latest day sits because
        // the TreeMap orders days ascending.
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // If the first batch is empty, transId stays "0" and the next refresh repeats this same
        // call.
        transList = mySQLiteHelper.fetchBankUserLedger(user_id, bank_id, "0");

        if (transList.size() > 0) {
            transId = transList.get(0).getTrans_id();
        }
        // Called once, while consolidatedList is still empty; it creates the only adapter, which
        // setUpdatedAdapter later feeds.
        setAdapter();

        isSwiped = true;
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isSwiped) {
                fetchData();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void fetchData() {
        // Empties the previous batch before the field points at the new result; rows already
        // copied into transList keep their own objects.
        loadMoreList.clear();
        loadMoreList = mySQLiteHelper.fetchBankUserLedger(user_id, bank_id, transId);

        if (loadMoreList.size() > 0) {
            showLoadMoreData();
            if (loadMoreList.size() > 0) {
                transId = loadMoreList.get(0).getTrans_id();
            }
        } else {
            // An empty batch ends paging for the life of the activity, because nothing sets
            // isSwiped back to true.
            isSwiped = false;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Copies every field of each batch row into a new TransactionModel appended to transList, then
     * rebuilds the whole flattened list; the TreeMap re-sorts days, so appending at the end still
     * places older days correctly.
     */
    public void showLoadMoreData() {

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
            model.setTrans_created_at(loadMoreList.get(i).getTrans_created_at());
            model.setTrans_unique(loadMoreList.get(i).getTrans_unique());

            transList.add(model);
        }
        // Without this clear, setUpdatedAdapter would append every header and row again after the
        // old ones and duplicate the list.
        consolidatedList.clear();
        setUpdatedAdapter();
    }

    /**
     * Rebuilds from all of transList, not only the batch; for example, rows a and c on a later day
     * and b on an earlier day give [header(earlier), b, header(later), a, c]. An exception from
     * setData is printed, not rethrown.
     */
    private void setUpdatedAdapter() {
        TreeMap<Date, List<TransactionModel>> groupedHashMap = groupDataIntoHashMap(transList);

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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setAdapter() {
        TreeMap<Date, List<TransactionModel>> groupedHashMap = groupDataIntoHashMap(transList);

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

        adapter = new UserLedgerAdapter(consolidatedList, this, bank_id);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keys are the Date parsed from the day part of each row's trans_date_time, so all times
     * within one day share one key and the days come out in ascending order.
     */
    private TreeMap<Date, List<TransactionModel>> groupDataIntoHashMap(List<TransactionModel> listOfTransactions) {
        TreeMap<Date, List<TransactionModel>> groupedHashMap = new TreeMap<>();

        // Has no explicit locale, so it uses the default that setLocale installs.
        SimpleDateFormat input = new SimpleDateFormat("dd-MM-yyyy");
        for (TransactionModel transaction : listOfTransactions) {
            // A transaction whose date fails to parse is skipped, since a naturally ordered TreeMap
            // throws NullPointerException for a null key.
            Date hashMapKey;
            try {
                hashMapKey = input.parse(MainHelper.dateTimeToDateFormatter(this, transaction.getTrans_date_time()));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The date is already in the map; add the transaction to
                // the list associated with it
                Objects.requireNonNull(groupedHashMap.get(hashMapKey)).add(transaction);
            } else {
                // The date is not in the map yet; create a new key-value pair
                List<TransactionModel> list = new ArrayList<>();
                list.add(transaction);
                groupedHashMap.put(hashMapKey, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Sets both the JVM default locale and this activity's resource configuration to lang, then
     * saves lang under "lang" in the private "settings" preferences with apply.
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

    // load language saved in shared preferences
    public void loadLocale() {

        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // Falls back to "bn" when no language has been saved, which also selects user_name_bn for
        // the toolbar.
        lang = prefs.getString("lang", "bn");
        setLocale(lang);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls loadLocale on MainActivity's static instance rather than on this activity; if that
        // instance is null this throws NullPointerException.
        MainActivity.instance.loadLocale();
    }
}
