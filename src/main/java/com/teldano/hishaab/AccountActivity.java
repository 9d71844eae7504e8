/*
 * Shows the signed-in user's profile from the local SQLite store and lets them change their
 * password through a POST to the server. onCreate reads the saved credentials from the "userInfo"
 * preferences, uses the mobile number and password to look up the user row, and fills the text
 * views. It then wires the password button to a dialog that checks its fields locally before
 * sending a Volley request. A "success" reply writes the new password to both SQLite and
 * preferences, so the next lookup by mobile and password still matches. The request queue is
 * created on the first submit and stopped in onDestroy.
 */
package com.teldano.hishaab;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AccountActivity extends AppCompatActivity {

    private StringRequest request;
    /**
     * Stays null until the first submit creates it; after that it is reused, and onDestroy stops
     * it.
     */
    private RequestQueue queue;
    private TextView user_name, user_mobile, user_type, user_balance;
    private LinearLayout progressBar;

    /**
     * Copied from "userInfo" preferences, with "0" used for any missing key; user_id and agent_id
     * go into the request, and mobile and password drive the local lookup.
     */
    private String mobile, user_id, agent_id, password;
    /**
     * Kept as a field so the success callback can store the new password.
     */
    private SharedPreferences.Editor ed_info;
    private AlertDialog.Builder alert;
    /**
     * Held as a field so the response callback dismisses the dialog that was shown last; each
     * button click replaces it.
     */
    private AlertDialog alertDialog;
    private MySQLiteHelper mySQLiteHelper;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        mySQLiteHelper = new MySQLiteHelper(this);
        SharedPreferences shared_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences shared_settings = getSharedPreferences("settings", MODE_PRIVATE);
        ed_info = shared_info.edit();
        user_id = shared_info.getString("user_id", "0");
        agent_id = shared_info.getString("agent_id", "0");
        mobile = shared_info.getString("user_mobile", "0");
        password = shared_info.getString("user_password", "0");
        // Chooses the Bengali or the plain name column; it falls back to "bn" when no language is
        // saved.
        String lang = shared_settings.getString("lang", "bn");

        user_name = findViewById(R.id.user_name);
        user_mobile = findViewById(R.id.mobile);
        user_type = findViewById(R.id.user_type);
        user_balance = findViewById(R.id.user_balance);
        progressBar = findViewById(R.id.progressBar);
        LinearLayout profile_update = findViewById(R.id.profile_update);
        LinearLayout password_change = findViewById(R.id.password_change);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account);
        setSupportActionBar(toolbar);

        // Every matching row is written to the same views, so if several rows match, the last one
        // wins; if none match, the views keep their layout text.
        Cursor res = mySQLiteHelper.fetchUserInfo(mobile, password);
        while (res.moveToNext()) {
            if (lang.equals("bn")) {
                user_name.setText(res.getString(res.getColumnIndex("user_name_bn")));
            }
            else {
                user_name.setText(res.getString(res.getColumnIndex("user_name")));
            }
            user_mobile.setText(res.getString(res.getColumnIndex("user_mobile")));
            // Any value other than exactly "admin" shows the plain user label.
            if (res.getString(res.getColumnIndex("user_type")).equals("admin")) {
                user_type.setText(R.string.admin);
            }
            else {
                user_type.setText(R.string.user);
            }
            // The raw balance string goes through MainHelper.formatter with the "special" mode and
            // 2, and the taka suffix is appended.
            user_balance.setText((MainHelper.formatter("special", 2, res.getString(res.getColumnIndex("user_balance"))) + " " +  getString(R.string.tk)));
        }
        res.close();
        progressDialog = new ProgressDialog(AccountActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The dialog can't be cancelled, so pressing back won't hide it while a request is
        // pending; both callbacks dismiss it.
        progressDialog.setCancelable(false);

        password_change.setOnClickListener(v -> {
            alert = new AlertDialog.Builder(AccountActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_account, null);
            TextInputLayout password_layout = view.findViewById(R.id.password);
            TextInputLayout new_password_layout = view.findViewById(R.id.new_password);
            TextInputLayout confirm_password_layout = view.findViewById(R.id.confirm_new_password);
            TextView submit = view.findViewById(R.id.submit);
            TextView cancel = view.findViewById(R.id.cancel);

            alert.setView(view);
            alertDialog = alert.create();
            // Outside touches don't close it; only the cancel button or a "success" reply does.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(R.string.change_password);
            alertDialog.show();

            cancel.setOnClickListener(v1 -> alertDialog.dismiss());

            // button click
            submit.setOnClickListener(v12 -> {
                // The input is trimmed, so outer spaces are dropped before the checks: " abcdef "
                // is checked as "abcdef", and only inner spaces such as in "abc def" hit the
                // white-space rule.
                String old_pass = Objects.requireNonNull(password_layout.getEditText()).getText().toString().trim();
                String new_pass = Objects.requireNonNull(new_password_layout.getEditText()).getText().toString().trim();
                String confirm_pass = Objects.requireNonNull(confirm_password_layout.getEditText()).getText().toString().trim();

                // The checks run in order and stop at the first failure, which gets focus; empty
                // fields get focus without a toast, and the old password is only checked for being
                // non-empty here because the server judges whether it is correct.
                if (old_pass.isEmpty()) {
                    password_layout.getEditText().requestFocus();
                } else if (new_pass.isEmpty()){
                    new_password_layout.getEditText().requestFocus();
                }
                else if (new_pass.length() < 6) {
                    new_password_layout.getEditText().requestFocus();
                    Toast.makeText(AccountActivity.this, R.string.password_contain_at_least_six_character, Toast.LENGTH_SHORT).show();
                }
                else if (new_pass.contains(" ")){
                    new_password_layout.getEditText().requestFocus();
                    Toast.makeText(AccountActivity.this, R.string.white_space_not_allowed, Toast.LENGTH_SHORT).show();

                }
                else if (!new_pass.equals(confirm_pass)){
                    confirm_password_layout.getEditText().requestFocus();
                    Toast.makeText(AccountActivity.this, R.string.password_not_match, Toast.LENGTH_SHORT).show();

                } else {
                    progressDialog.show();

                    // The reply body is compared as a whole string: "success", "incorrect", or
                    // anything else, which counts as failure.
                    request = new StringRequest(Request.Method.POST, URLs.CHANGE_PASSWORD, response -> {
                        progressDialog.dismiss();
                        if (response.equals("success")) {
                            alertDialog.dismiss();
                            // Updating SQLite and preferences together keeps onCreate's
                            // mobile-plus-password lookup working after the change; on "incorrect"
                            // or failure the dialog stays open so the user can retry.
                            mySQLiteHelper.updateUserProfile(user_id, new_pass);
                            ed_info.putString("user_password", new_pass);
                            ed_info.apply();
                            Toast.makeText(AccountActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                        } else if (response.equals("incorrect")){
                            Toast.makeText(AccountActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AccountActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                        try {
                            progressDialog.dismiss();
                            // The connectivity check decides whether the user sees a server error
                            // or a no-connection message.
                            if (isNetworkConnected()) {
                                Toast.makeText(AccountActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AccountActivity.this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams(){
                            Map<String, String> params = new HashMap<>();
                            params.put("user_id",user_id);
                            params.put("agent_id",agent_id);
                            params.put("password",old_pass);
                            params.put("new_password",new_pass);
                            return params;
                        }
                    };
                    if (queue == null) {
                        queue = Volley.newRequestQueue(AccountActivity.this);
                    }
                    // Caching is turned off, so each submit reaches the network instead of
                    // replaying a stored reply.
                    request.setShouldCache(false);
                    queue.add(request);

                }


            });

        });
    }
    @Override
    protected void onDestroy() {
        // The queue is null if the user never submitted, so the null check avoids stopping a queue
        // that was never created.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The drawer on the main activity is closed before the normal back handling finishes this
        // screen.
        MainActivity.getInstance().closeDrawer();
        super.onBackPressed();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns false when there is no active network; the network is fetched twice, once
        // for the null check and once for the state.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the framework handles the change, the main activity's loadLocale is called.
        MainActivity.instance.loadLocale();
    }
}
