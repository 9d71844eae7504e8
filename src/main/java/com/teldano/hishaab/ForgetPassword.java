/*
 * Recovers access for a registered mobile number in three server steps and then signs in. Send
 * posts the number to CHECK_NUMBER and on "success" swaps the number field for a code field.
 * Confirm posts the number and code to CHECK_OTP and, on success, displays the password from the
 * response and shows the login action. Login tries mySQLiteHelper.offlineLogin with that number
 * and password and otherwise calls onlineLogin, which saves the credentials, wipes and refills the
 * local database with users, agent and update rows, then opens MainActivity. The mobile and
 * password fields carry state between steps, and all requests share one static Volley queue.
 */
package com.teldano.hishaab;

import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.UserModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {
    public static ForgetPassword instance;
    private TextInputLayout til_mobile, til_otp;
    private AppCompatButton sendOtp, confirmOtp;
    private LinearLayout layout;
    private TextView setPassword, message, login;
    /**
     * Editor on the "userInfo" preferences; both login paths write user_mobile and user_password
     * through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * mobile is set by the send click and password by check_otp's success branch; the login click
     * reads both, and the login view is made visible only in that success branch.
     */
    private String mobile, password;
    private ProgressDialog progressDialog;
    private List<UserModel> userList;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Static and built on the application context, so one queue is shared by every instance of
     * this screen.
     */
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);
        editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
        til_mobile = findViewById(R.id.mobile);
        til_otp = findViewById(R.id.otp);
        sendOtp = findViewById(R.id.send_otp);
        confirmOtp = findViewById(R.id.confirm_otp);
        layout = findViewById(R.id.layout);
        setPassword = findViewById(R.id.password);
        login = findViewById(R.id.login);
        message = findViewById(R.id.message);
        userList = new ArrayList<>();

        sendOtp.setOnClickListener(v -> {
            // requireNonNull throws if the TextInputLayout holds no EditText; the trimmed value is
            // kept in the field for the later requests.
            mobile = Objects.requireNonNull(til_mobile.getEditText()).getText().toString().trim();
            // Whitespace-only input trims to empty, so "  " is treated as missing: the field gets
            // focus and the soft keyboard is requested.
            if (mobile.isEmpty()) {
                til_mobile.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(til_mobile.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                message.setText(R.string.enter_mobile_number);
            } else {
                // Clears any earlier message before the request starts.
                message.setText("");
                check_number();
            }
        });

        confirmOtp.setOnClickListener(v -> {
            // Read here only for the empty check; check_otp's getParams reads the field again when
            // the request is built.
            String otp = Objects.requireNonNull(til_otp.getEditText()).getText().toString().trim();
            if (otp.isEmpty()) {
                til_otp.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(til_otp.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                message.setText(R.string.please_enter_verification_code);
            } else {
                check_otp();
            }
        });


        login.setOnClickListener(v -> {
            // Uses the mobile and password gathered by the earlier steps; a failed local check
            // falls through to the server.
            if (mySQLiteHelper.offlineLogin(mobile, password)) {
                editor.putString("user_mobile", mobile);
                editor.putString("user_password", password);
                editor.apply();
                Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                onlineLogin(mobile, password);
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancellable, so the user cannot dismiss it while a request runs; every response and
        // error handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
    }

    private void onlineLogin(String mobile, String password) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.USER_LOGIN, response -> {
            progressDialog.dismiss();
            // Records whether clearDatabase has run, so a JSON error after the wipe clears again
            // rather than leaving a half-filled database; an error before the wipe leaves the
            // existing data alone.
            boolean cleared = false;
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("message").equals("success")) {
                    // Credentials are saved before the rest of the response is parsed, so they
                    // stay saved even if later parsing fails.
                    editor.putString("user_mobile", mobile);
                    editor.putString("user_password", password);
                    editor.apply();
                    // createUserList handles its own JSON errors, so userList may be partial or
                    // empty when the insert loop runs.
                    createUserList(object.getString("user"));
                    mySQLiteHelper.clearDatabase();
                    cleared = true;
                    for (int i = 0; i < userList.size(); i++) {
                        mySQLiteHelper.addUserList(userList.get(i));
                    }
                    JSONArray array = new JSONArray(object.getString("agent"));
                    // Only the first agent element is used; an empty array throws here and goes to
                    // the catch, which clears the database.
                    JSONObject agentObject = array.getJSONObject(0);
                    mySQLiteHelper.addAgent(
                            agentObject.getString("agent_id"),
                            agentObject.getString("agent_name"),
                            agentObject.getString("agent_name_bn"),
                            agentObject.getString("agent_district"),
                            agentObject.getString("agent_district_bn"),
                            agentObject.getString("agent_upazila"),
                            agentObject.getString("agent_upazila_bn"),
                            agentObject.getString("agent_address"),
                            agentObject.getString("agent_address_bn"),
                            agentObject.getString("agent_category"),
                            agentObject.getString("agent_mobile1"),
                            agentObject.getString("agent_mobile2"),
                            agentObject.getString("agent_sms"),
                            agentObject.getString("agent_sms_sender"),
                            agentObject.getString("agent_sms_updated_by"),
                            agentObject.getString("agent_status"),
                            agentObject.getString("agent_validity"),
                            agentObject.getString("agent_balance"),
                            agentObject.getString("agent_others_balance"),
                            agentObject.getString("agent_vat"),
                            agentObject.getString("agent_vat_percent"),
                            agentObject.getString("agent_vat_updated_by"),
                            agentObject.getString("agent_created_at"),
                            agentObject.getString("agent_updated_at")
                    );
                    // Only the first element of "update" is stored, as a row of fourteen fields.
                    JSONArray updateArray = new JSONArray(object.getString("update"));
                    JSONObject updateObject = updateArray.getJSONObject(0);
                    mySQLiteHelper.addUpdate(
                            updateObject.getString("update_id"),
                            updateObject.getString("agent"),
                            updateObject.getString("user"),
                            updateObject.getString("csl"),
                            updateObject.getString("bank"),
                            updateObject.getString("product"),
                            updateObject.getString("tbc"),
                            updateObject.getString("psh"),
                            updateObject.getString("history"),
                            updateObject.getString("transactions"),
                            updateObject.getString("expenses"),
                            updateObject.getString("fundTransfer"),
                            updateObject.getString("employee"),
                            updateObject.getString("salary")
                    );
                    Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    // Any message other than "success" only shows the login error; the database
                    // and saved credentials are not touched.
                    Toast.makeText(this, R.string.error_login, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (cleared) mySQLiteHelper.clearDatabase();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            try {
                progressDialog.dismiss();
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
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };
        // Uses the shared static queue rather than a per-call one.
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Rebuilds userList from a JSON array string; on a parse error the entries parsed before the
     * bad element remain in the list.
     */
    private void createUserList(String param) {
        userList.clear();
        try {
            JSONArray array = new JSONArray(param);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                UserModel userModel = new UserModel(
                        jsonObject.getString("user_id"),
                        jsonObject.getString("user_name"),
                        jsonObject.getString("user_name_bn"),
                        jsonObject.getString("user_mobile"),
                        jsonObject.getString("user_password"),
                        jsonObject.getString("user_type"),
                        jsonObject.getString("user_agent_id"),
                        jsonObject.getString("user_balance"),
                        jsonObject.getString("user_status"),
                        jsonObject.getString("user_permissions"),
                        jsonObject.getString("user_printer"),
                        jsonObject.getString("user_entry_by"),
                        jsonObject.getString("user_entry_by_bn"),
                        jsonObject.getString("user_created_at"),
                        jsonObject.getString("user_updated_at")
                );
                userList.add(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void check_number() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.CHECK_NUMBER, response -> {
            // CHECK_NUMBER answers with a plain string, not JSON; the switch uses arrow cases, so
            // there is no fall-through between them.
            switch (response) {
                // Only this case advances the flow, hiding the number field and send button and
                // showing the code field and confirm button.
                case "success" -> {
                    sendOtp.setVisibility(View.GONE);
                    confirmOtp.setVisibility(View.VISIBLE);
                    message.setText(R.string.verification_code_sent);
                    til_mobile.setVisibility(View.GONE);
                    til_otp.setVisibility(View.VISIBLE);
                }
                case "failure" -> message.setText(R.string.error_message);
                case "not_registered" -> message.setText(R.string.this_number_is_not_registered);
                case "inactivated" -> message.setText(R.string.this_user_is_inactivated);
                // Any unlisted reply is shown as its raw text followed by the try_after string.
                default -> message.setText(response + " " + getString(R.string.try_after));
            }
            // Placed after the switch so the dialog closes whichever branch ran.
            progressDialog.dismiss();
        }, error -> {
            try {
                progressDialog.dismiss();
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
                params.put("mobile", mobile);
                return params;
            }
        };
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Unlike check_number, this reply is a JSON object whose "message" selects the branch.
     */
    private void check_otp() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.CHECK_OTP, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("message").equals("success")) {
                    layout.setVisibility(View.VISIBLE);
                    login.setVisibility(View.VISIBLE);
                    til_otp.setVisibility(View.GONE);
                    confirmOtp.setVisibility(View.GONE);
                    // The password from the response is kept for the login click and also shown on
                    // screen.
                    password = object.getString("password");
                    setPassword.setText(password);
                    message.setText("");
                } else if (object.getString("message").equals("failure")) {
                    message.setText(R.string.incorrect_verification_code);
                } else {
                    // Any other message is shown with the try_after string, and every input and
                    // button is hidden, leaving no control on screen to continue the flow.
                    message.setText(object.getString("message") + " " + getString(R.string.try_after));
                    til_mobile.setVisibility(View.GONE);
                    til_otp.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    login.setVisibility(View.GONE);
                    confirmOtp.setVisibility(View.GONE);
                    sendOtp.setVisibility(View.GONE);

                }
            } catch (JSONException e) {
                // Malformed JSON shows the generic error; the dialog is still dismissed below.
                e.printStackTrace();
                message.setText(R.string.error_message);
            }
            progressDialog.dismiss();
        }, error -> {
            try {
                progressDialog.dismiss();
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
                params.put("mobile", mobile);
                // Reads the code again at send time, trimmed the same way as in the confirm click.
                params.put("otp", Objects.requireNonNull(til_otp.getEditText()).getText().toString().trim());
                return params;
            }
        };
        RequestQueue queue = getQueue();
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Set by the first back press and reset by a delayed task, giving a window for the second
     * press.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_twice_to_back, Toast.LENGTH_SHORT).show();
        // The reset runs 2000 ms later on the current thread's looper; a second press before then
        // leaves the screen, e.g. presses at 0 s and 1.5 s exit, at 0 s and 2.5 s only show the
        // toast again.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    /**
     * Creates the static queue on first use and returns the same queue afterwards.
     */
    private RequestQueue getQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale through MainActivity after a configuration change.
        MainActivity.instance.loadLocale();
    }
}
