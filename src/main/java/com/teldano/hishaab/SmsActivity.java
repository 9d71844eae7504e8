/*
 * Shows and edits the agent's SMS settings: the on/off switch and the sender name, along with the
 * per-SMS rate and the history list below them. Start-up values come from the "userInfo"
 * preferences. Each change is posted to the server, and only after a reply containing "success" is
 * it written to the local database and to the activity's fields. The history is fetched once,
 * grouped by day and shown as date headers followed by their records. All requests go through one
 * Volley queue per activity, which is stopped when the activity is destroyed.
 */
package com.teldano.hishaab;

import AdapterClass.RechargeHistoryAdapter;

import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.RechargeHistoryModel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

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

public class SmsActivity extends AppCompatActivity {

    /**
     * agent_sms ("1" on, "0" off) and agent_sms_sender always hold the last value the server
     * accepted, so failed updates can be reverted to them.
     */
    private String agent_id, agent_name_bn, agent_sms, agent_sms_sender, sms_rate;
    private RecyclerView recyclerView;
    private LinearLayout progressBar;
    private MySQLiteHelper mySQLiteHelper;
    private List<RechargeHistoryModel> rhList;
    private List<ListItem> consolidatedList;
    private RechargeHistoryAdapter adapter;
    private TextView smsRate;
    private TextInputLayout sms_sender;
    private TextView save;
    private SwitchCompat sw_sms;
    /**
     * True only when a switch change may start a server update. It is false while a request is
     * pending and while the switch is being reset.
     */
    private boolean smsSwUpdating;
    private RequestQueue volleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        mySQLiteHelper = new MySQLiteHelper(this);

        SharedPreferences sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        agent_id = sp_info.getString("agent_id", "0");
        agent_name_bn = sp_info.getString("agent_name_bn", "0");
        agent_sms = sp_info.getString("agent_sms", "0");
        agent_sms_sender = sp_info.getString("agent_sms_sender", "");
        sms_rate = sp_info.getString("sms_rate", "0.5");

        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        sms_sender = findViewById(R.id.sms_sender);
        smsRate = findViewById(R.id.sms_rate);
        save = findViewById(R.id.save);
        sw_sms = findViewById(R.id.send_sms);

        toolbar.setTitle(R.string.sms);
        setSupportActionBar(toolbar);

        // With no saved sender, the Bengali agent name is shown as the suggested sender.
        if (agent_sms_sender.isEmpty())
            Objects.requireNonNull(sms_sender.getEditText()).setText(agent_name_bn);
        else
            Objects.requireNonNull(sms_sender.getEditText()).setText(agent_sms_sender);

        // The rate is multiplied by 100 to show it in paisa. With the default "0.5", the value
        // passed to the formatter is "50.0", followed by the paisa label.
        String sms_rate_show = MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(sms_rate) * 100.0)) + " " + getString(R.string.paisa);

        smsRate.setText(sms_rate_show);

        rhList = new ArrayList<>();
        consolidatedList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The list is anchored at its bottom, so the last grouped records are in view first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(SmsActivity.this, DividerItemDecoration.VERTICAL));

        fetchRhList();

        smsSwUpdating = true;
        // This runs before the switch listener is attached, so setting the start-up state sends no
        // request.
        sw_sms.setChecked(agent_sms.equals("1"));

        sms_sender.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both sides are trimmed, so adding only spaces does not show save. When no sender
                // was saved, the stored value is "" and any visible name shows save.
                String old_sms_sender = sms_sender.getEditText().getText().toString().trim();

                if (old_sms_sender.equals(agent_sms_sender.trim())) {
                    save.setVisibility(View.GONE);
                } else {
                    save.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        save.setOnClickListener(view -> {
            updateSmsSender();
        });

        // smsSwUpdating blocks new requests while one is running and while the switch is reset
        sw_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (smsSwUpdating) {
                    updateAgentSms();
                    // updateAgentSms only queues the request. Its callbacks run later on the main
                    // thread, after this line has cleared the flag, and they set it back to true.
                    smsSwUpdating = false;
                }
            }
        });
    }

    /**
     * Posts the switch's current state for this agent. The request's success test is a substring
     * check for "success" in the reply.
     */
    private void updateAgentSms() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.UPDATE_AGENT_SMS,
                response -> {
                    progressDialog.dismiss();
                    if (response.contains("success")) {
                        mySQLiteHelper.updateAgentSms(!sw_sms.isChecked() ? "0" : "1");
                        agent_sms = sw_sms.isChecked() ? "1" : "0";
                        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other reply puts the switch back to the last accepted state. The
                        // flag is still false here, so this reset does not start a new request.
                        sw_sms.setChecked(agent_sms.equals("1"));
                        Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
                    }

                    smsSwUpdating = true;

                }, error -> {
            progressDialog.dismiss();

            if (isNetworkConnected())
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
            }

            // On a network or server error, the switch is reverted the same way before requests
            // are allowed again.
            sw_sms.setChecked(agent_sms.equals("1"));

            smsSwUpdating = true;
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                // Read when Volley builds the request body, which is the switch state the user
                // just set.
                params.put("agent_sms", sw_sms.isChecked() ? "1" : "0");
                return params;
            }
        };
        RequestQueue requestQueue = getVolleyQueue();
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the trimmed text from the sender field. Only a successful reply updates the database
     * and agent_sms_sender and hides save. On failure save stays visible, so the user can retry.
     */
    private void updateSmsSender() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.UPDATE_AGENT_SMS_SENDER,
                response -> {
                    progressDialog.dismiss();
                    if (response.contains("success")) {
                        mySQLiteHelper.updateAgentSmsSender(Objects.requireNonNull(sms_sender.getEditText()).getText().toString().trim());
                        agent_sms_sender = sms_sender.getEditText().getText().toString().trim();
                        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                        save.setVisibility(View.GONE);
                        sms_sender.clearFocus();
                    } else
                        Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();

                }, error -> {
            progressDialog.dismiss();

            if (isNetworkConnected())
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                params.put("agent_sms_sender", Objects.requireNonNull(sms_sender.getEditText()).getText().toString().trim());
                return params;
            }
        };
        RequestQueue requestQueue = getVolleyQueue();
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the agent's history once. Each array element becomes one RechargeHistoryModel, in the
     * order the server sends them.
     */
    private void fetchRhList() {

        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLs.RECHARGE_HISTORY,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        // If any element lacks one of these keys, getString throws. Parsing stops,
                        // the error toast is shown, and setAdapter is not called, so no list is
                        // shown even for records added before the failure.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            RechargeHistoryModel rechargeHistoryModel = new RechargeHistoryModel(
                                    object.getString("at_user_name"),
                                    object.getString("at_user_name_bn"),
                                    object.getString("at_type"),
                                    object.getString("at_trx_id"),
                                    object.getString("at_amount"),
                                    object.getString("at_balance"),
                                    object.getString("at_msg_to"),
                                    object.getString("at_msg_to_address"),
                                    object.getString("at_msg_body"),
                                    object.getString("at_created_at")
                            );

                            rhList.add(rechargeHistoryModel);
                        }

                        setAdapter();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            try {
                progressBar.setVisibility(View.GONE);

                if (isNetworkConnected())
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }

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
        RequestQueue requestQueue = getVolleyQueue();
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Flattens the grouped map into one list for the adapter. Each day adds a DateItem and then a
     * GeneralItem for each of its records; for example, three records over two days give five
     * rows.
     */
    private void setAdapter() {
        TreeMap<Date, List<RechargeHistoryModel>> hm = groupDataIntoHashMap(rhList);

        // TreeMap keys come out in ascending date order, so the days appear oldest first.
        for (Date date : hm.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);

            for (RechargeHistoryModel rechargeHistoryModel : Objects.requireNonNull(hm.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setRechargeHistoryModel(rechargeHistoryModel);
                consolidatedList.add(generalItem);
            }
        }

        adapter = new RechargeHistoryAdapter(consolidatedList, SmsActivity.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Groups records by calendar day. created_at is converted by
     * MainHelper.dateTimeToDateFormatter, then parsed with "dd-MM-yyyy". Records on the same day
     * share one key and keep their list order.
     */
    private TreeMap<Date, List<RechargeHistoryModel>> groupDataIntoHashMap(List<RechargeHistoryModel> rList) {

        TreeMap<Date, List<RechargeHistoryModel>> groupedHashMap = new TreeMap<>();

        @SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date dateTime;
        for (RechargeHistoryModel rechargeHistoryModel : rList) {

            try {
                dateTime = dateFormat.parse(MainHelper.dateTimeToDateFormatter(this, rechargeHistoryModel.getCreated_at()));
            } catch (ParseException e) {
                dateTime = null;
                e.printStackTrace();
            }

            if (groupedHashMap.containsKey(dateTime)) {
                Objects.requireNonNull(groupedHashMap.get(dateTime)).add(rechargeHistoryModel);
            } else {

                List<RechargeHistoryModel> list = new ArrayList<>();
                list.add(rechargeHistoryModel);
                groupedHashMap.put(dateTime, list);

            }

        }
        return groupedHashMap;
    }

    /**
     * Creates the queue on first use and reuses it for every request of this activity. The queue
     * is bound to the application context so it does not hold this activity's context.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null)
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        return volleyQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that no further requests are processed for this screen
        // once it is destroyed.
        if (volleyQueue != null)
            volleyQueue.stop();
        super.onDestroy();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
