/*
 * Shows the current user's expense transactions in a list, reading them from the local SQLite
 * store and downloading them from the server first when the store has none. fetchExpensesList
 * posts the agent id. setModel then rebuilds the local expense rows from the "expenses" array and
 * shows the list, and setModel2 stores the "expensesItem" line items. The floating button opens
 * the NewExpenses fragment in an overlay container, and back closes that overlay before leaving
 * the screen. On every pause and resume the screen records itself in the "updates" preferences and
 * runs the sync helper's four update steps, while the static instance lets other code call
 * showUpdatedData.
 */
package com.teldano.hishaab;

import AdapterClass.ExpensesAdapter;

import Fragment.NewExpenses;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ExpensesItemModel;
import ModelClass.TransactionModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this object, so an
     * older instance being destroyed never clears a newer one.
     */
    public static ExpensesActivity instance;
    private ExpensesAdapter adapter;
    private List<TransactionModel> expensesList;
    private RecyclerView expenses_recyclerview;
    private LinearLayout progressBar;
    /**
     * Read from the "userInfo" preferences with "Data not found" as the fallback; agent_id is the
     * request parameter, while user_id and user_type filter every local query.
     */
    private String agent_id, user_id, user_type, user_name, user_name_bn;
    private FrameLayout frameLayout;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private DataSyncHelper dataSyncHelper;
    private List<ExpensesItemModel> itemList;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Timestamp string from the "updates" preferences under key "expenses"; setModel passes it to
     * deleteByTimeFromTransaction before inserting downloaded rows.
     */
    private String expenses_at;
    /**
     * Created lazily by fetchExpensesList and stopped in onDestroy, so pending requests are
     * dropped when the screen goes away.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        instance = this;
        SharedPreferences sp_userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();
        expenses_at = sp_update.getString("expenses", "Data not found");
        agent_id = sp_userInfo.getString("agent_id", "Data not found");
        user_id = sp_userInfo.getString("user_id", "Data not found");
        user_type = sp_userInfo.getString("user_type", "Data not found");
        user_name = sp_userInfo.getString("user_name", "Data not found");
        user_name_bn = sp_userInfo.getString("user_name_bn", "Data not found");

        FloatingActionButton add_expenses = findViewById(R.id.add_expenses);
        expenses_recyclerview = findViewById(R.id.expenses_recyclerview);
        progressBar = findViewById(R.id.progress_expenses);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.expenses);
        setSupportActionBar(toolbar);
        frameLayout = findViewById(R.id.frameContainer);
        expenses_recyclerview.setHasFixedSize(true);
        expenses_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        expenses_recyclerview.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        expensesList = new ArrayList<>();
        itemList = new ArrayList<>();


        // The emptiness test queries with the fixed type "admin", while the list actually shown is
        // queried with the user's own user_type; a non-empty result skips the network entirely.
        if (mySQLiteHelper.fetchTransactionList(user_id,"admin", "Expenses", "0").size() > 0) {
            expensesList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "Expenses", "0");
            adapter = new ExpensesAdapter(expensesList, this);
            expenses_recyclerview.setAdapter(adapter);
        } else {
            // Network path: the adapter is not created here but later by showData, after the
            // download has been stored.
            fetchExpensesList();
        }
        add_expenses.setOnClickListener(v -> {
            // The container is made visible before the fragment is committed; onBackPressed hides
            // it again when it removes the fragment.
            frameLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameContainer, new NewExpenses())
                    .commit();
        });
    }
    /**
     * Called only at the end of setModel, after expensesList has been reloaded from the database;
     * it hides the progress view and installs a new adapter.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        adapter = new ExpensesAdapter(expensesList, this);
        expenses_recyclerview.setAdapter(adapter);
    }
    /**
     * Requires adapter to exist already, which holds after onCreate's local branch or after
     * showData has run following a download.
     */
    public void showUpdatedData() {
        // Empties the current list object before the field is pointed at a fresh query result,
        // which setData then hands to the adapter.
        expensesList.clear();
        expensesList = mySQLiteHelper.fetchTransactionList(user_id, user_type, "Expenses", "0");
        adapter.setData((expensesList));
    }

    public static ExpensesActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The overlay fragment, if any, lives in frameContainer; only a NewExpenses fragment there
        // is closed, any other case leaves the activity.
        Fragment loadFragment = getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        if (loadFragment instanceof NewExpenses) {
            getSupportFragmentManager().beginTransaction().remove(loadFragment).commit();
            frameLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both pause and resume mark "expenses" as the current activity and run the same four sync
        // calls, so syncing happens when leaving and when returning.
        ed_update.putString("activity", "expenses");
        ed_update.apply();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.updateTransactions();
        dataSyncHelper.updateExpenses();
        dataSyncHelper.submitExpenses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ed_update.putString("activity", "expenses");
        ed_update.apply();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.updateTransactions();
        dataSyncHelper.updateExpenses();
        dataSyncHelper.submitExpenses();
    }

    private void fetchExpensesList() {
        progressBar.setVisibility(View.VISIBLE);
        // POSTs to FETCH_EXPENSES; the response must be a JSON object holding "expenses" and
        // "expensesItem" as JSON array strings.
        StringRequest request = new StringRequest(Request.Method.POST, URLs.FETCH_EXPENSES, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // setModel runs first, so if "expensesItem" is missing the transactions are
                // already stored and shown before the exception reaches the toast below.
                setModel(jsonObject.getString("expenses"));
                setModel2(jsonObject.getString("expensesItem"));
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Failure path: the progress view is hidden and the message depends on whether any
            // network is active.
            try {
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected()) {
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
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
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Disables Volley's response cache so each fetch goes to the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Appends to itemList without clearing it, then stores every entry with the flag 0; a parse
     * error on any element skips the store loop, so nothing from that response is written.
     */
    private void setModel2(String text) {
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ExpensesItemModel expensesItemModel = new ExpensesItemModel(
                        jsonObject.getString("exp_id"),
                        jsonObject.getString("exp_trans_id"),
                        jsonObject.getString("exp_item"),
                        jsonObject.getString("exp_amount"),
                        jsonObject.getString("exp_created_at")
                );
                itemList.add(expensesItemModel);
            }
            for (int i = 0; i <itemList.size() ; i++) {
                mySQLiteHelper.addExpensesList(itemList.get(i),0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one TransactionModel per element of the "expenses" array; trans_id and trans_for_id
     * are each passed twice, filling two constructor slots with the same value. A JSON error on
     * any element aborts before the delete, leaving the local table untouched.
     */
    private void setModel(String text) {
        expensesList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(text);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TransactionModel transactionModel = new TransactionModel(
                        jsonObject.getString("trans_id"),
                        jsonObject.getString("trans_id"),
                        jsonObject.getString("trans_type"),
                        jsonObject.getString("trans_date_time"),
                        jsonObject.getString("trans_code"),
                        jsonObject.getString("trans_by_id"),
                        jsonObject.getString("trans_by_name"),
                        jsonObject.getString("trans_by_name_bn"),
                        jsonObject.getString("trans_by_balance"),
                        jsonObject.getString("trans_payment_type"),
                        jsonObject.getString("trans_bank_account_id"),
                        jsonObject.getString("trans_bank_account_name"),
                        jsonObject.getString("trans_bank_balance"),
                        jsonObject.getString("trans_others_balance"),
                        jsonObject.getString("trans_others_specify"),
                        jsonObject.getString("trans_for_id"),
                        jsonObject.getString("trans_for_id"),
                        jsonObject.getString("trans_for_code"),
                        jsonObject.getString("trans_for_name"),
                        jsonObject.getString("trans_for_address"),
                        jsonObject.getString("trans_for_mobile"),
                        jsonObject.getString("trans_for_balance_old"),
                        jsonObject.getString("trans_for_balance_new"),
                        jsonObject.getString("trans_sub_total"),
                        jsonObject.getString("trans_vat"),
                        jsonObject.getString("trans_discount"),
                        jsonObject.getString("trans_transport"),
                        jsonObject.getString("trans_labour"),
                        jsonObject.getString("trans_interest"),
                        jsonObject.getString("trans_total"),
                        jsonObject.getString("trans_paid_amount"),
                        jsonObject.getString("trans_note"),
                        jsonObject.getString("trans_sms"),
                        jsonObject.getString("trans_created_at"),
                        jsonObject.getString("trans_unique")
                );
                expensesList.add(transactionModel);
            }
            // Removes the Expenses rows selected by the stored expenses timestamp before the
            // downloaded rows are inserted.
            mySQLiteHelper.deleteByTimeFromTransaction(expenses_at, "Expenses");
            for (int i = 0; i < expensesList.size(); i++) {
                mySQLiteHelper.addTransactionList(expensesList.get(i));
            }
            expensesList.clear();
            // The list shown comes back from the database filtered by user_id, user_type,
            // "Expenses" and "0", matching onCreate's local path, rather than being the raw server
            // list.
            expensesList = mySQLiteHelper.fetchTransactionList(user_id,user_type,"Expenses","0");
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * getActiveNetworkInfo returns null when there is no default network; the result only chooses
     * which error toast to show.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale through MainActivity after a configuration change.
        MainActivity.instance.loadLocale();
    }
}
