/*
 * Shows the transaction ledger for one account passed in the launching Intent as id_csl, csl_id
 * and csl_name. Records are read from the local SQLite store, grouped under one header per day
 * with the oldest day first, and the list is stacked from the bottom. When csl_id is not "0" and
 * fewer than 100 records are stored, fetchCslTrans posts csl_id to the server, passes the returned
 * transactions and psh JSON to DataSyncHelper, then re-reads the store and redraws. Its new_item
 * flag chooses between building the adapter for the first time and updating the one already shown.
 */
package com.teldano.hishaab;

import AdapterClass.CslLedgerAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.TransactionModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CslLedgerActivity extends AppCompatActivity {
    /**
     * Set to the live activity and cleared in onDestroy, so code without a reference to it can
     * call showUpdatedData.
     */
    public static CslLedgerActivity instance;
    /**
     * Identify the account whose ledger is shown; a csl_id of "0" limits the screen to the stored
     * records.
     */
    private String id_csl, csl_id, csl_name;
    /**
     * progressBar covers the empty screen during the first fetch, and progressBarBottom shows
     * while stored rows are being refreshed.
     */
    private LinearLayout progressBar, progressBarBottom;
    private RecyclerView recyclerView;
    private List<TransactionModel> transList;
    private List<ListItem> consolidatedList;
    private CslLedgerAdapter adapter;
    private DataSyncHelper dataSyncHelper;
    private SharedPreferences.Editor ed_update;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Created on the first fetch and stopped in onDestroy, so queued requests are no longer
     * processed once the screen is gone.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        setContentView(R.layout.activity_csl_ledger);
        instance = this;
        mySQLiteHelper = new MySQLiteHelper(CslLedgerActivity.this);
        dataSyncHelper = new DataSyncHelper(CslLedgerActivity.this);
        // getExtras() must return non-null, so the activity has to be started with extras; missing
        // keys fall back to the defaults shown.
        id_csl = getIntent().getExtras().getString("id_csl", "0");
        csl_id = getIntent().getExtras().getString("csl_id", "0");
        csl_name = getIntent().getExtras().getString("csl_name", "no name");
        ed_update = getSharedPreferences("updates", MODE_PRIVATE).edit();
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBarBottom = findViewById(R.id.progressBarBottom);
        toolbar.setTitle(csl_name);
        setSupportActionBar(toolbar);
        transList = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(CslLedgerActivity.this);
        // Stacking from the end shows the bottom of the list, which holds the latest day because
        // days are sorted in ascending order.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(CslLedgerActivity.this, DividerItemDecoration.VERTICAL));

        transList = mySQLiteHelper.fetchCslTransactionList(id_csl, csl_id);

        // Example: 40 stored records is under 100, so they are shown at once and a refresh runs
        // behind the bottom spinner. With 0 records the full spinner shows while waiting for the
        // server, and with 100 or more the network is skipped.
        if(!csl_id.equals("0")) {
            if(transList.size()==0) {
                progressBar.setVisibility(View.VISIBLE);
                fetchCslTrans("0");
            }
            else if(transList.size() < 100) {
                progressBarBottom.setVisibility(View.VISIBLE);
                setAdapter();
                fetchCslTrans("1");
            }
            else {
                setAdapter();
            }
        }
        else {
            setAdapter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ed_update.putString("activity", "no");
        ed_update.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ed_update.putString("activity", "cslLedger");
        ed_update.apply();
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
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

        adapter = new CslLedgerAdapter(consolidatedList, CslLedgerActivity.this);
        recyclerView.setAdapter(adapter);
    }

    private TreeMap<Date, List<TransactionModel>> groupDataIntoHashMap(List<TransactionModel> listDataTransaction) {

        // Natural order puts the oldest day first, and stackFromEnd then brings the latest day
        // into view at the bottom. Records whose date does not parse are skipped.
        TreeMap<Date, List<TransactionModel>> groupedHashMap = new TreeMap<>();

        Date dateItem = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        for (TransactionModel transactionModel : listDataTransaction) {

            try {
                dateItem = simpleDateFormat.parse(MainHelper.dateTimeToDateFormatter(CslLedgerActivity.this, transactionModel.getTrans_date_time()));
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
     * new_item "0" means no adapter exists yet, so both the success path and the error path call
     * setAdapter; any other value updates the adapter already attached.
     */
    private void fetchCslTrans(String new_item) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.FETCH_CSL_TRANS, response -> {

            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);

            try {

                // If the body is not valid JSON or lacks either key, the exception is printed and
                // the list is still re-read from the store.
                JSONObject jsonObject = new JSONObject(response);

                dataSyncHelper.setTransactions(jsonObject.getString("transactions"));
                dataSyncHelper.setPsh(jsonObject.getString("psh"));
            }

            catch (JSONException e) {
                e.printStackTrace();
            }

            transList.clear();
            // The list is re-read from the store rather than built from the response.
            transList = mySQLiteHelper.fetchCslTransactionList(id_csl, csl_id);

            if(new_item.equals("0")) {
                setAdapter();
            }
            else {
                setUpdatedAdapter();
            }


        },
                error -> {

                    progressBar.setVisibility(View.GONE);
                    progressBarBottom.setVisibility(View.GONE);

                    // The list is already shown when cached items existed
                    if(new_item.equals("0")) {
                        // With new_item "0" nothing was stored, so this attaches an adapter over
                        // an empty list that later updates can use.
                        setAdapter();
                    }
                    else {
                        setUpdatedAdapter();
                    }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("csl_id", csl_id);
                params.put("trans_id", "0");

                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(CslLedgerActivity.this);
        }
        // Skips Volley's response cache so each call reaches the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Re-reads the stored ledger and redraws it; adapter must already exist, which holds once
     * setAdapter has run.
     */
    public void showUpdatedData() {
        transList.clear();
        transList = mySQLiteHelper.fetchCslTransactionList(id_csl, csl_id);
        setUpdatedAdapter();
    }

    /**
     * Rebuilds consolidatedList from transList and passes it to the existing adapter. A fresh
     * LinearLayoutManager with stackFromEnd replaces the old one, so the list goes back to its
     * bottom after each update instead of keeping the previous scroll position.
     */
    private void setUpdatedAdapter() {
        consolidatedList.clear();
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

        LinearLayoutManager manager = new LinearLayoutManager(CslLedgerActivity.this);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        adapter.setData(consolidatedList);
    }

    /**
     * Updates this activity's resource configuration so strings loaded afterwards use the new
     * language, and stores the choice under settings.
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
        // Re-applies the saved language to this activity's own resources.
        loadLocale();
    }
}
