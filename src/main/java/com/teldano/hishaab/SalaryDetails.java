/*
 * Shows one salary payment passed in through intent extras, along with its line items read from
 * the local SQLite helper, and lets the entry's author delete it on the same day. Deletion has two
 * routes. A record whose server id is "0" is removed only from the local tables. Any other record
 * is first deleted on the server with a Volley POST, and its local rows go only after the reply is
 * "success". Both routes then end in offlineDelete, which adds the paid amount back to the cash,
 * bank or others balance and ledger, reopens the payment screen and closes this one.
 */
package com.teldano.hishaab;

import AdapterClass.SalaryItemAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.SalaryItemModel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SalaryDetails extends AppCompatActivity {
    private SharedPreferences sp_info, sp_settings, sp_update;
    private SharedPreferences.Editor ed_update;
    private String user_id, agent_id, bank_id, bank_account, lang, month;
    /**
     * Every value comes from an intent extra and defaults to "0" when absent. salary, bonus and
     * total_payment are strings, and the balance methods parse total_payment with
     * Double.parseDouble, which throws on a non-numeric value.
     */
    private String idTrans, transId, by, by_bn, by_id, bonus, date_time, salary, payment_type, specify, note, total_payment;
    private List<SalaryItemModel> list;
    private RecyclerView recyclerView;
    private SalaryItemAdapter adapter;
    private MySQLiteHelper mySQLiteHelper;
    private TextView Month, By, DateTime, Salary, Bonus, BankAccount, Specify, PaymentType, Note;
    private LinearLayout bankLayout, othersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        setContentView(R.layout.activity_salary_details);

        mySQLiteHelper = new MySQLiteHelper(this);
        sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        lang = sp_settings.getString("lang", "bn");

        // "0" stands in for a missing user or agent id; with user_id "0", the delete button shows
        // only if by_id is also "0".
        user_id = sp_info.getString("user_id", "0");
        agent_id = sp_info.getString("agent_id", "0");
        ed_update = sp_update.edit();

        idTrans = getIntent().getExtras().getString("idTrans", "0");
        transId = getIntent().getExtras().getString("transId", "0");
        month = getIntent().getExtras().getString("month", "0");
        by = getIntent().getExtras().getString("by", "0");
        by_bn = getIntent().getExtras().getString("by_bn", "0");
        by_id = getIntent().getExtras().getString("by_id", "0");
        date_time = getIntent().getExtras().getString("date_time", "0");
        salary = getIntent().getExtras().getString("salary", "0");
        bonus = getIntent().getExtras().getString("bonus", "0");
        payment_type = getIntent().getExtras().getString("payment_type", "0");
        bank_id = getIntent().getExtras().getString("bank_id", "0");
        bank_account = getIntent().getExtras().getString("bank_account", "0");
        specify = getIntent().getExtras().getString("specify", "0");
        note = getIntent().getExtras().getString("note", "0");
        total_payment = getIntent().getExtras().getString("total_payment", "0");

        Month = findViewById(R.id.month);
        By = findViewById(R.id.entry_by);
        DateTime = findViewById(R.id.date_time);
        Salary = findViewById(R.id.salary);
        Bonus = findViewById(R.id.bonus);
        PaymentType = findViewById(R.id.payment_type);
        BankAccount = findViewById(R.id.bank_account);
        Specify = findViewById(R.id.specify);
        bankLayout = findViewById(R.id.bank_account_layout);
        othersLayout = findViewById(R.id.description_layout);
        Note = findViewById(R.id.note);

        ImageView Delete = findViewById(R.id.delete);
        recyclerView = findViewById(R.id.recyclerview);

        // toolbar settings start
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.salary);
        setSupportActionBar(toolbar);
        // toolbar settings end

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list = new ArrayList<>();
        // Replaces the empty list created just above with the items matched by the local id and
        // the server id of this transaction.
        list = mySQLiteHelper.fetchSalaryItemList("trans", idTrans, transId, "", "");
        // The adapter is attached only when items exist, so an empty result leaves the
        // RecyclerView without an adapter.
        if (list.size() > 0) {
            showData();
        }

        Month.setText(MainHelper.MonthFormatter(month));
        // With the language set to "bn", the Bengali form of the author's name is shown; every
        // other language gets the plain form.
        if (lang.equals("bn")) {
            By.setText(by_bn);
        } else {
            By.setText(by);
        }
        DateTime.setText(MainHelper.dateTimeFormatter(date_time));
        Salary.setText(MainHelper.formatter("special", 2, salary));
        Bonus.setText(MainHelper.formatter("special", 2, bonus));
        // Only the bank and others cases reveal their extra row. A payment type outside these
        // three values leaves the type label at its layout default.
        switch (payment_type) {
            case "cash":
                PaymentType.setText(R.string.cash);
                break;
            case "bank":
                PaymentType.setText(R.string.bank);
                bankLayout.setVisibility(View.VISIBLE);
                BankAccount.setText(bank_account);
                break;
            case "others":
                PaymentType.setText(R.string.others);
                othersLayout.setVisibility(View.VISIBLE);
                Specify.setText(specify);
                break;
        }

        // An empty note hides the row; the default "0" is not empty, so a missing extra shows "0".
        if (note.isEmpty()) {
            Note.setVisibility(View.GONE);
        } else {
            Note.setText(note);
        }

        // only the entry's own author may delete it, and only on the day it was made
        if (user_id.equals(by_id) & MainHelper.get_now(this, "date").equals(MainHelper.dateTimeToDateFormatter(this, date_time))) {
            Delete.setVisibility(View.VISIBLE);
        } else {
            Delete.setVisibility(View.GONE);
        }

        Delete.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SalaryDetails.this);
            alertDialog.setTitle(R.string.confirm_shift_delete);

            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });

            // The dialog cannot be dismissed by touching outside it, so deletion happens only
            // through this button or Cancel.
            alertDialog.setPositiveButton(R.string.delete, (dialog, which) -> {
                // A server id of "0" means the record exists only locally, so its rows are matched
                // by the local id columns and no network call is made.
                if (transId.equals("0")) {
                    mySQLiteHelper.deleteOfflineData("tbl_transaction", "id_trans", idTrans);
                    mySQLiteHelper.deleteOfflineData("tbl_salary", "salary_id_trans", idTrans);
                    offlineDelete();
                    Toast.makeText(this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                } else {
                    onlineDelete();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        });
    }

    /**
     * The progress dialog is not cancelable, which blocks the screen until Volley calls either
     * callback.
     */
    private void onlineDelete() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A new queue is created for this one request and stopped in both callbacks once the reply
        // arrives.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, URLs.DELETE_SALARY, response -> {
            progressDialog.dismiss();
            queue.stop();
            // Only the exact body "success" counts. Any other reply shows a failure toast and
            // keeps the local rows and balances unchanged.
            if (response.equals("success")) {
                Toast.makeText(this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                // Unlike the offline route, local rows are matched by the server id columns here.
                mySQLiteHelper.deleteOfflineData("tbl_transaction", "trans_id", transId);
                mySQLiteHelper.deleteOfflineData("tbl_salary", "salary_trans_id", transId);
                offlineDelete();
            } else {
                Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            queue.stop();
            // The network check only picks which error message to show; the request is not
            // retried.
            if (isNetworkConnected()) {
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", user_id);
                param.put("agent_id", agent_id);
                param.put("bank_id", bank_id);
                param.put("trans_id", transId);
                param.put("payment_type", payment_type);
                param.put("trans_paid_amount", total_payment);
                // Joins the entry's timestamp and the user id with "+" into a single string sent
                // as "unique".
                param.put("unique", date_time + "+" + user_id);
                return param;
            }
        };
        // With caching disabled, the response is always taken from this POST rather than from a
        // cached copy.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Restores only the account that matches payment_type and records a "Salary" ledger entry for
     * it. A type outside the three cases skips the balance step but still reopens the payment
     * screen.
     */
    private void offlineDelete() {
        switch (payment_type) {
            case "cash":
                mySQLiteHelper.updateUserBalance(user_id, userBalance());
                mySQLiteHelper.updateUserLedger(idTrans, transId, total_payment, "Salary", user_id);
                break;
            case "bank":
                mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
                mySQLiteHelper.updateBankLedger(idTrans, total_payment, "Salary", bank_id);
                break;
            case "others":
                mySQLiteHelper.updateOthersBalance(othersBalance());
                mySQLiteHelper.updateOthersLedger(idTrans, total_payment, "Salary");
                break;
        }

        // Type "payment" is not "list", so SalaryActivity opens on the payment form; finish then
        // takes this screen off the back stack.
        Intent intent = new Intent(this, SalaryActivity.class);
        intent.putExtra("type", "payment");
        startActivity(intent);
        finish();
        // Resets the pending-salary message flag before the main activity redraws its update
        // message.
        ed_update.putBoolean("isSubmitSalaryMessage", false);
        ed_update.apply();
        // Any exception from the main activity call is printed and swallowed, so the deletion flow
        // still completes.
        try {
            MainActivity.instance.setUpdateMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the deleted payment back to the stored balance. For example, a stored "500" plus a
     * total_payment of "200" gives 700.0, which String.valueOf turns into "700.0".
     */
    private String userBalance() {
        String last_balance = mySQLiteHelper.fetchUserBalance(user_id);
        double current = Double.parseDouble(last_balance) + Double.parseDouble(total_payment);
        String balance = String.valueOf(current);
        // Any type other than cash returns the stored balance unchanged, but the sum is still
        // computed first, so both strings must parse.
        switch (payment_type) {
            case "cash":
                return balance;
            default:
                return last_balance;
        }
    }

    /**
     * Works like userBalance for the given bank id and takes effect only for the bank type.
     */
    private String bankBalance() {
        String last_balance = mySQLiteHelper.fetchBankBalance(bank_id);
        double current = Double.parseDouble(last_balance) + Double.parseDouble(total_payment);
        String balance = String.valueOf(current);
        switch (payment_type) {
            case "bank":
                return balance;
            default:
                return last_balance;
        }
    }

    /**
     * Works like userBalance against the single others balance and takes effect only for the
     * others type.
     */
    private String othersBalance() {
        String last_balance = mySQLiteHelper.fetchOthersBalance();
        double current = Double.parseDouble(last_balance) + Double.parseDouble(total_payment);
        String balance = String.valueOf(current);
        switch (payment_type) {
            case "others":
                return balance;
            default:
                return last_balance;
        }
    }

    private void showData() {
        adapter = new SalaryItemAdapter(list, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reports true while a network is connected or still connecting; with no active network it
     * returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Runs before setContentView in onCreate, reading the language with the same "bn" default that
     * onCreate uses for the author-name choice.
     */
    public void loadLocale() {
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String lang = sp_settings.getString("lang", "bn");
        setLocale(lang);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the language through the main activity's static instance instead of this
        // screen's own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
