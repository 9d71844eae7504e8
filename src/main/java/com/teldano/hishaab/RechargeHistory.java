/*
 * Lists the agent's recharge history grouped by day. fetchRhList posts agent_id to
 * URLs.RECHARGE_HISTORY, turns each object of the returned array into a RechargeHistoryModel in
 * rhList, and then calls setAdapter. groupDataIntoHashMap keys the records by calendar day in a
 * TreeMap. setAdapter flattens that map into consolidatedList, with a DateItem header followed by
 * that day's GeneralItem rows, and gives the list to RechargeHistoryAdapter. The progress view is
 * shown while the request runs, and the request queue is stopped in onDestroy.
 */
package com.teldano.hishaab;

import AdapterClass.RechargeHistoryAdapter;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.URLs;

import ModelClass.RechargeHistoryModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistory extends AppCompatActivity {

    private String agent_id;
    /**
     * Both lists start empty in onCreate and are only ever appended to; fetchRhList runs once,
     * from onCreate.
     */
    private List<RechargeHistoryModel> rhList;
    private List<ListItem> consolidatedList;
    private RecyclerView recyclerView;
    private RechargeHistoryAdapter adapter;
    private LinearLayout progressBar;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        //Session
        SharedPreferences sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        agent_id = sp_info.getString("agent_id", "0");
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        toolbar.setTitle(R.string.recharge_history);
        setSupportActionBar(toolbar);
        rhList = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(RechargeHistory.this);
        // stackFromEnd anchors the list to the bottom, so the latest days, which come last in the
        // date-sorted list, are the ones in view when it opens.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(verticalDecoration);
        fetchRhList();
    }

    /**
     * A response that is not a JSON array, or an element missing any of the ten at_ fields, stops
     * parsing and shows a toast. Objects parsed before the failure stay in rhList, but no adapter
     * is set.
     */
    private void fetchRhList() {
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.RECHARGE_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject rhObject = array.getJSONObject(i);

                        RechargeHistoryModel rhModel = new RechargeHistoryModel(
                                rhObject.getString("at_user_name"),
                                rhObject.getString("at_user_name_bn"),
                                rhObject.getString("at_type"),
                                rhObject.getString("at_trx_id"),
                                rhObject.getString("at_amount"),
                                rhObject.getString("at_balance"),
                                rhObject.getString("at_msg_to"),
                                rhObject.getString("at_msg_to_address"),
                                rhObject.getString("at_msg_body"),
                                rhObject.getString("at_created_at")
                        );
                        rhList.add(rhModel);
                    }
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RechargeHistory.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
            try {
                // The error path tells a lost connection apart from a server failure by checking
                // the network at the time of the error.
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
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

        //Execute Request
        requestQueue = Volley.newRequestQueue(RechargeHistory.this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * TreeMap keys iterate in ascending date order, so headers run from oldest to newest day.
     * Within a day, records keep the order the server sent them.
     */
    private void setAdapter() {
        TreeMap<Date, List<RechargeHistoryModel>> groupedHashMap = groupDataIntoHashMap(rhList);

        for (Date date : groupedHashMap.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);

            for (RechargeHistoryModel model : Objects.requireNonNull(groupedHashMap.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setRechargeHistoryModel(model);
                consolidatedList.add(generalItem);
            }
        }
        adapter = new RechargeHistoryAdapter(consolidatedList, RechargeHistory.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each created_at value is reduced by MainHelper.dateTimeToDateFormatter to a day string and
     * parsed with the dd-MM-yyyy pattern. All records of one day therefore share an equal Date
     * key, midnight in the default time zone. A record whose string fails to parse is skipped
     * rather than grouped.
     */
    private TreeMap<Date, List<RechargeHistoryModel>> groupDataIntoHashMap(List<RechargeHistoryModel> listOfPojosOfJsonObject) {

        TreeMap<Date, List<RechargeHistoryModel>> groupedHashMap = new TreeMap<>();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        for (RechargeHistoryModel pojoOfJsonArray : listOfPojosOfJsonObject) {

            Date hashMapKey = null;

            try {
                hashMapKey = dateFormatter.parse(MainHelper.dateTimeToDateFormatter(this,pojoOfJsonArray.getCreated_at()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (hashMapKey == null) {
                continue;
            }

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the map; add the pojo object
                // against the existing key.
                Objects.requireNonNull(groupedHashMap.get(hashMapKey)).add(pojoOfJsonArray);
            } else {
                // The key is not there in the map; create a new key-value pair
                List<RechargeHistoryModel> list = new ArrayList<>();
                list.add(pojoOfJsonArray);
                groupedHashMap.put(hashMapKey, list);
            }
        }
        return groupedHashMap;
    }

    //Check for internet connection
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike RechargeActivity's check, a network that is still connecting counts as available
        // here.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so pending requests are not processed after
        // the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the saved language is reapplied through the static
        // MainActivity.instance.
        MainActivity.instance.loadLocale();
    }
}
