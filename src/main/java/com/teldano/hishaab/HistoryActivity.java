/*
 * Shows the user's history as a list grouped under day headers, newest day first. Rows come from
 * the local SQLite store. When the store holds nothing, or the user swipes to refresh with a
 * connection, a Volley POST fetches history for the agent; the response goes to
 * DataSyncHelper.setHistory and the list is reread from SQLite. groupDataIntoHashMap buckets rows
 * by calendar day, and setAdapter or showUpdateData flattens the buckets into header and row items
 * for HistoryAdapter. Lifecycle callbacks mark this screen as active in the "updates" preferences
 * and push seen-history updates.
 */
package com.teldano.hishaab;

import AdapterClass.HistoryAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.HistoryModel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class HistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MySQLiteHelper mySQLiteHelper;
    /**
     * Raw rows for the current user, reloaded from SQLite after every fetch or update.
     */
    private List<HistoryModel> historyList;
    /**
     * Flattened adapter data: each DateItem header is followed by the GeneralItem rows of that
     * day.
     */
    private List<ListItem> consolidatedList;
    private HistoryAdapter adapter;
    /**
     * Holds the most recently created HistoryActivity, assigned in onCreate and returned by
     * getInstance.
     */
    public static HistoryActivity instance;
    private DataSyncHelper dataSyncHelper;
    /**
     * Created by the first fetchHistory call and reused for later refreshes; onDestroy stops it.
     */
    private RequestQueue requestQueue;

    private SharedPreferences sp_info,sp_update;
    private SharedPreferences.Editor ed_update;
    private String agent_id,user_id,user_name,user_type,user_name_bn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;

        sp_info = getSharedPreferences("userInfo",MODE_PRIVATE);
        sp_update = getSharedPreferences("updates",MODE_PRIVATE);
        ed_update = sp_update.edit();

        // Missing entries fall back to "0", and user_type falls back to "user". Only agent_id is
        // sent to the server, while user_type and user_id filter the SQLite query.
        agent_id = sp_info.getString("agent_id","0");
        user_id = sp_info.getString("user_id","0");
        user_name = sp_info.getString("user_name","0");
        user_name_bn = sp_info.getString("user_name_bn","0");
        user_type = sp_info.getString("user_type","user");

        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerview);
        swipeRefreshLayout = findViewById(R.id.refresh);

        toolbar.setTitle(R.string.history);
        setSupportActionBar(toolbar);

        historyList = new ArrayList<>();
        consolidatedList = new ArrayList<>();


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // The presence check queries with the "admin" role for this user_id, while the displayed
        // rows use the stored user_type. With no cached rows, the spinner shows and the server is
        // queried.
        if (mySQLiteHelper.fetchHistory("admin",user_id).size()>0){

            historyList = mySQLiteHelper.fetchHistory(user_type,user_id);
            setAdapter();
        }else {
            progressBar.setVisibility(View.VISIBLE);
            fetchHistory();
        }

        swipeRefreshLayout.setOnRefreshListener(
                () -> {

                    // A refresh only clears and refetches when a network is up. Offline, the old
                    // list stays and the refresh indicator is stopped at once, since nothing else
                    // would stop it.
                    if (isNetworkConnected())
                    {
                        historyList.clear();
                        fetchHistory();
                        dataSyncHelper.submitOfflineSeenHistory();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

    }



    @Override
    protected void onPause() {
        super.onPause();

        // The saved language is reapplied on both pause and resume.
        loadLocale();

        // "activity" reads "no" while the screen is hidden and "history" after onResume, recording
        // which screen is in front.
        ed_update.putString("activity","no");
        ed_update.apply();

        dataSyncHelper.updateHistory();
        dataSyncHelper.submitOfflineSeenHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadLocale();

        ed_update.putString("activity","history");
        ed_update.apply();

        dataSyncHelper.updateHistory();
        dataSyncHelper.submitOfflineSeenHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers so queued requests are not processed after the
        // activity is gone. The null check covers the case where no fetch ever ran.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public static HistoryActivity getInstance(){

        return instance;
    }

    private void fetchHistory() {
        String URL = URLs.FETCH_HISTORY;
        // On success, the spinner and refresh indicator stop, and the list is rebuilt from SQLite
        // rather than from the response text directly.
        StringRequest request = new StringRequest(Request.Method.POST,URL, response -> {

            progressBar.setVisibility(View.GONE);
            historyList.clear();
            dataSyncHelper.setHistory(response);
            historyList = mySQLiteHelper.fetchHistory(user_type,user_id);
            setAdapter();
            swipeRefreshLayout.setRefreshing(false);

        }, error -> {

            try {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // A failed request is reported as no connection when the device is offline and as
                // a general error otherwise.
                if (!isNetworkConnected())
                {
                    Toast.makeText(HistoryActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(HistoryActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> param = new HashMap<>();
                param.put("agent_id",agent_id);
                return param;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Disabling the cache makes each refresh reach the server instead of replaying a stored
        // response.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * For example, rows from 2 Mar (a, b) and 1 Mar (c) become [header 2 Mar, a, b, header 1 Mar,
     * c]. A new adapter is created and attached on each call.
     */
    private void setAdapter() {

        consolidatedList.clear();
        TreeMap<Date,List<HistoryModel>> mapBasedOnDate = groupDataIntoHashMap(historyList);
        for (Date d : mapBasedOnDate.keySet()){
            DateItem dateItem = new DateItem();
            dateItem.setDate(d);
            consolidatedList.add(dateItem);

            for (HistoryModel model : Objects.requireNonNull(mapBasedOnDate.get(d))){

                GeneralItem generalItem = new GeneralItem();
                generalItem.setHistoryModel(model);
                consolidatedList.add(generalItem);
            }
        }

        adapter = new HistoryAdapter(consolidatedList, HistoryActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Keys are parsed from day-only text, so times are dropped and all rows of one day share a
     * midnight Date key. For example, entries at 10:00 and 18:30 on the same day land in one list.
     * Collections.reverseOrder sorts the days newest first, and within a day rows keep their order
     * from listModel. A row whose date text fails to parse as dd-MM-yyyy is skipped.
     */
    private TreeMap<Date ,List<HistoryModel>> groupDataIntoHashMap(List<HistoryModel> listModel){
        TreeMap<Date,List<HistoryModel>> map = new TreeMap<>(Collections.reverseOrder());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date;
        for (HistoryModel model : listModel){
            try {
                date = dateFormatter.parse(MainHelper.dateTimeToDateFormatter(this,model.getHistory_created_at()));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }


            if (map.containsKey(date)){
                Objects.requireNonNull(map.get(date)).add(model);
            }else {
                List<HistoryModel> list = new ArrayList<>();
                list.add(model);
                map.put(date,list);
            }
        }

        return map;
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Changes the process default locale and this activity's resources, then stores the code under
     * "lang" in "settings" so loadLocale can restore it.
     */
    public void setLocale(String lang) {

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config,resources.getDisplayMetrics());

        // save data to shared preference
        SharedPreferences sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang",lang);
        editor.apply();
    }

    public void loadLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // Falls back to "bn" when no language has been stored.
        setLocale(sharedPreferences.getString("lang","bn"));
    }


    /**
     * Builds the same header-and-row list as setAdapter but hands it to the existing adapter.
     * setAdapter must therefore have run first, or adapter is still null.
     */
    public void showUpdateData(){

        historyList.clear();
        consolidatedList.clear();

        historyList = mySQLiteHelper.fetchHistory(user_type,user_id);

        TreeMap<Date,List<HistoryModel>> mapBasedOnDate = groupDataIntoHashMap(historyList);
        for (Date d : mapBasedOnDate.keySet()){
            DateItem dateItem = new DateItem();
            dateItem.setDate(d);
            consolidatedList.add(dateItem);

            for (HistoryModel model : Objects.requireNonNull(mapBasedOnDate.get(d))){

                GeneralItem generalItem = new GeneralItem();
                generalItem.setHistoryModel(model);
                consolidatedList.add(generalItem);
            }
        }

        adapter.setData(consolidatedList);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
