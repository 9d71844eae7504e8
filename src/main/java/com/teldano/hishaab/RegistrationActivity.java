/*
 * Registers a new user: it validates store name, user name, mobile and password in a fixed order
 * and POSTs them to the registration endpoint. On a "success" reply it saves mobile and password
 * in the "userInfo" preferences, rebuilds the local SQLite data from the returned user, agent and
 * update arrays, and shows a dialog that leads to MainActivity. A second panel (layout2) compares
 * an entered verification code with the random otp and resubmits on a match, and otpCount returns
 * the user to the form after repeated wrong codes. The saved language from the "settings"
 * preferences is applied before the layout is inflated, and back presses are reported to
 * LoginActivity.instance, needing a second press within two seconds once verified is false.
 */
package com.teldano.hishaab;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.UserModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and never cleared, so it points at the most recently created instance.
     */
    public static RegistrationActivity instance;

    private TextInputLayout storeName,userName, mobile, password,confirmPassword,verification_code;

    private TextView termsConditions,registration,message,confirmMobile;

    /**
     * Stays true for two seconds after a first back press while unverified.
     */
    boolean doubleBackToExitPressedOnce = false;

    private CheckBox checkBox;

    private LinearLayout layout1,layout2;

    private ProgressBar progressBar;

    private List<UserModel> userList;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private MySQLiteHelper mySQLiteHelper;

    private MainHelper mainHelper;

    private RequestQueue requestQueue;

    /**
     * otp holds the code that the verification panel compares against. It is regenerated on every
     * successful form validation.
     */
    private String otp,lang;

    /**
     * otpCount starts at 1 and rises with each wrong code. After two wrong codes it exceeds 2, and
     * the next tap on confirmMobile resets the panel.
     */
    private int otpCount;

    /**
     * Starts true in onCreate. Only checkMobileNumber sets it false, which switches back handling
     * to the double-press rule.
     */
    private boolean verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that inflated views pick up strings
        // in the saved language, which defaults to "bn".
        loadLocale();
        setContentView(R.layout.activity_registration);

        mySQLiteHelper = new MySQLiteHelper(this);
        mainHelper = new MainHelper(this);

        instance = this;

        verified = true;

        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        lang = sharedPreferences.getString("lang","bn");

        termsConditions = findViewById(R.id.terms_and_conditions);
        checkBox = findViewById(R.id.checkbox_terms_and_conditions);
        storeName = findViewById(R.id.store_name);
        userName = findViewById(R.id.user_name);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.c_password);
        registration = findViewById(R.id.registration);
        message = findViewById(R.id.message);
        confirmMobile = findViewById(R.id.confirm_mobile);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        progressBar = findViewById(R.id.progressBar);
        verification_code = findViewById(R.id.verification_code);

        userList = new ArrayList<>();

        termsConditions.setOnClickListener(v -> openTermsDialog());

        registration.setOnClickListener(v -> {

            // Checks run top to bottom and the first failure only focuses its field or toasts.
            // Every check uses trimmed text, so a password typed as " abc123 " is validated and
            // sent as "abc123".
            if (Objects.requireNonNull(storeName.getEditText()).getText().toString().trim().isEmpty())
            {
                storeName.requestFocus();
            }
            else if (Objects.requireNonNull(userName.getEditText()).getText().toString().trim().isEmpty())
            {
                userName.requestFocus();
            }
            else if (Objects.requireNonNull(mobile.getEditText()).getText().toString().trim().isEmpty())
            {
                mobile.requestFocus();
            }
            else if (Objects.requireNonNull(mobile.getEditText()).getText().toString().trim().length() < 11)
            {
                Toast.makeText(this, R.string.enter_11_digit_mobile_number, Toast.LENGTH_SHORT).show();
                mobile.requestFocus();
            }
            else if (Objects.requireNonNull(password.getEditText()).getText().toString().trim().isEmpty())
            {
                password.requestFocus();
            }
            else if (Objects.requireNonNull(password.getEditText()).getText().toString().trim().contains(" "))
            {
                Toast.makeText(this,R.string.white_space_not_allowed,Toast.LENGTH_SHORT).show();
                password.requestFocus();
            }
            else if (Objects.requireNonNull(password.getEditText()).getText().toString().trim().length() < 6)
            {
                Toast.makeText(this, R.string.password_contain_at_least_six_character, Toast.LENGTH_SHORT).show();
                password.requestFocus();
            }
            else if (Objects.requireNonNull(confirmPassword.getEditText()).getText().toString().trim().isEmpty())
            {
                confirmPassword.requestFocus();
            }
            else if (!Objects.requireNonNull(password.getEditText()).getText().toString().trim().equals(Objects.requireNonNull(confirmPassword.getEditText()).getText().toString().trim()))
            {
                Toast.makeText(RegistrationActivity.this, R.string.password_not_match, Toast.LENGTH_SHORT).show();
                confirmPassword.requestFocus();
            }
            else if (!checkBox.isChecked())
            {
                openTermsDialog();
            }
            else
            {
                // The attempt count is reset, and the button is swapped for the spinner so it
                // cannot be tapped again until hideProgressBar brings it back.
                otpCount = 1;
                progressBar.setVisibility(View.VISIBLE);
                registration.setVisibility(View.GONE);

                // nextInt(1000000) gives 0 to 999999, and String.valueOf adds no zero padding. For
                // example, 4821 becomes "4821", and the entered code must match that text exactly.
                otp = String.valueOf(new SecureRandom().nextInt(1000000));
                Objects.requireNonNull(mobile.getEditText()).getText().toString().trim();

                submitData();
            }
        });

        otpCount = 1;

        confirmMobile.setOnClickListener(v -> {

            // With otpCount above 2, the panel returns to the form and clears the code field.
            // otpCount is not reset here, and the checks below then see the empty field.
            if (otpCount>2)
            {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                registration.setVisibility(View.VISIBLE);
                Objects.requireNonNull(verification_code.getEditText()).setText("");
            }

            if (Objects.requireNonNull(verification_code.getEditText()).getText().toString().trim().isEmpty())
            {
                message.setText(R.string.please_enter_verification_code);
            }
            else if (Objects.requireNonNull(verification_code.getEditText()).getText().toString().trim().equals(otp))
            {
                message.setText("");
                submitData();
            }
            else
            {
                message.setText(R.string.incorrect_verification_code);
                otpCount++;
            }
        });
    }

    /**
     * Switches from the form to the code panel and marks the user unverified, which makes back
     * presses need a double press.
     */
    public  void checkMobileNumber(){
        verified = false;
        progressBar.setVisibility(View.GONE);
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.VISIBLE);
        registration.setVisibility(View.GONE);
        message.setText(R.string.verification_code_sent);
    }

    /**
     * Restores the registration button and hides the spinner. Both request callbacks call it
     * first.
     */
    public void hideProgressBar(){
        registration.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void submitData() {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.REGISTRATION, response -> {
            hideProgressBar();
            try {
                // The reply is a JSON object whose "message" selects the branch: "success",
                // "exists" or anything else.
                JSONObject object = new JSONObject(response);

                if (object.getString("message").equals("success"))
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    LayoutInflater inflater = getLayoutInflater();
                    View alertLayout = inflater.inflate(R.layout.dialog_registration_success,null);
                    TextView ok = alertLayout.findViewById(R.id.ok);

                    ok.setOnClickListener(v -> {
                        startActivity(new Intent(RegistrationActivity.this,MainActivity.class));
                        finish();
                    });

                    builder.setView(alertLayout);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                    // This reassigns the shared sharedPreferences field to "userInfo". setLocale
                    // and loadLocale point it back at "settings", so its target depends on the
                    // last call.
                    sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    editor = sharedPreferences.edit();
                    editor.putString("user_mobile", Objects.requireNonNull(mobile.getEditText()).getText().toString().trim());
                    editor.putString("user_password", Objects.requireNonNull(password.getEditText()).getText().toString().trim());
                    editor.apply();

                    // createUserList only logs parse errors, so userList may be partial or empty,
                    // and the loop below stores whatever parsed.
                    createUserList(object.getString("user"));

                    // The local database is wiped before the new users, agent and update rows are
                    // written. If the agent or update parsing below throws, the database keeps
                    // only the users, and the error toast shows over the already-open success
                    // dialog.
                    mySQLiteHelper.clearDatabase();

                    for (int i=0;i<userList.size();i++)
                    {
                        mySQLiteHelper.addUserList(userList.get(i));
                    }

                    // "agent" and "update" arrive as JSON arrays encoded in strings, and only
                    // element 0 of each is read. An empty array throws JSONException.
                    JSONArray agent = new JSONArray(object.getString("agent"));
                    JSONObject object1 = agent.getJSONObject(0);

                    mySQLiteHelper.addAgent(object1.getString("agent_id"), object1.getString("agent_name"), object1.getString("agent_name_bn"), object1.getString("agent_district"), object1.getString("agent_district_bn"), object1.getString("agent_upazila"), object1.getString("agent_upazila_bn"), object1.getString("agent_address"), object1.getString("agent_address_bn"), object1.getString("agent_category"), object1.getString("agent_mobile1"), object1.getString("agent_mobile2"), object1.getString("agent_sms"), object1.getString("agent_sms_sender"), object1.getString("agent_sms_updated_by"), object1.getString("agent_status"), object1.getString("agent_validity"), object1.getString("agent_balance"), object1.getString("agent_others_balance"), object1.getString("agent_vat"), object1.getString("agent_vat_percent"), object1.getString("agent_vat_updated_by"), object1.getString("agent_created_at"), object1.getString("agent_updated_at"));

                    JSONArray update = new JSONArray(object.getString("update"));
                    JSONObject object2 = update.getJSONObject(0);

                    mySQLiteHelper.addUpdate(object2.getString("update_id"), object2.getString("agent"), object2.getString("user"), object2.getString("csl"), object2.getString("bank"), object2.getString("product"), object2.getString("tbc"), object2.getString("psh"), object2.getString("history"), object2.getString("transactions"), object2.getString("expenses"), object2.getString("fundTransfer"), object2.getString("employee"), object2.getString("salary"));
                }else if (object.getString("message").equals("exists")){

                    // "exists" returns to the form with the code field cleared, so the user can
                    // change the mobile number and submit again.
                    message.setText(R.string.this_number_already_registered);
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    registration.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(verification_code.getEditText()).setText("");
                }else {

                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            try {
                // The button comes back first so the user can retry, and then the connectivity
                // check picks between the generic error and the no-connection message.
                hideProgressBar();

                if (isNetworkConnected()){
                    Toast.makeText(RegistrationActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
                else {

                    Toast.makeText(RegistrationActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                // Field values are read when Volley builds the body, not when the button was
                // tapped, so edits made in between are what get sent.
                Map<String, String>  params = new HashMap<>();
                params.put("store", Objects.requireNonNull(storeName.getEditText()).getText().toString().trim());
                params.put("name", Objects.requireNonNull(userName.getEditText()).getText().toString().trim());
                params.put("mobile", Objects.requireNonNull(mobile.getEditText()).getText().toString().trim());
                params.put("password", Objects.requireNonNull(password.getEditText()).getText().toString().trim());

                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    private void createUserList(String userString) {

        // The list is cleared first, so repeated replies never accumulate users. Each array
        // element needs all fifteen keys, or parsing stops at that element.
        userList.clear();

        try {
            JSONArray jsonArray = new JSONArray(userString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                UserModel userModel = new UserModel(
                    object.getString("user_id"),
                    object.getString("user_name"),
                    object.getString("user_name_bn"),
                    object.getString("user_mobile"),
                    object.getString("user_password"),
                    object.getString("user_type"),
                    object.getString("user_agent_id"),
                    object.getString("user_balance"),
                    object.getString("user_status"),
                    object.getString("user_permissions"),
                    object.getString("user_printer"),
                    object.getString("user_entry_by"),
                    object.getString("user_entry_by_bn"),
                    object.getString("user_created_at"),
                    object.getString("user_updated_at")
                );
                userList.add(userModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Open Terms & Conditions Dialog
    private void openTermsDialog(){

        // Cancel does nothing and Agree ticks the checkbox. A touch outside does not close the
        // dialog, but the back key still cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_terms_and_conditions,null);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        builder.setPositiveButton(R.string.agree, (dialog, which) -> checkBox.setChecked(true));

        builder.setView(alertLayout);

        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.terms_conditions));
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {

        // The call on LoginActivity.instance happens before the normal back handling, and a null
        // instance throws NullPointerException.
        if (verified)
        {
            LoginActivity.instance.ccc();
            super.onBackPressed();
        }
        else
        {
            if (doubleBackToExitPressedOnce) {
                LoginActivity.instance.ccc();
                super.onBackPressed();
                return;
            }

            // The first press arms the flag and a Handler clears it after 2000 ms. Only a second
            // press inside that window leaves the screen.
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_twice_to_back, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    public void setLocale(String lang) {
        // Sets the JVM default locale and this activity's resource configuration, then saves lang
        // in "settings" so loadLocale can restore it later.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Falls back to "bn" when nothing is saved, and re-saves the value through setLocale.
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses MainHelper's locale loader rather than this class's own loadLocale.
        mainHelper.loadLocale();
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped but the field keeps its reference.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
