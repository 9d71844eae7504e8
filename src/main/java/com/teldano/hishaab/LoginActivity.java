/*
 * Signs a user in by checking the entered mobile number and password against the local SQLite
 * store first, and posting them to the server only when there is no local match. A successful
 * server login replaces the local database with the response's user list, agent record and update
 * record. It then writes the credentials to the "userInfo" preferences, starts MainActivity and
 * finishes this screen. The interface language is kept in the "settings" preferences under "lang"
 * (default "bn"): loadLocale applies it before the layout is inflated, and the switch re-applies
 * it and relabels the views when toggled. The activity publishes itself through a static instance
 * field that is cleared on destroy.
 */
package com.teldano.hishaab;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.UserModel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Static handle to the live activity, set in onCreate and reset in onDestroy only if it still
     * points to this object, so destroying an older instance does not clear a newer one.
     */
    public static LoginActivity instance;

    /**
     * Set by the first back press and reset by a callback 2000 ms later; a second press inside
     * that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    private TextInputLayout mobile,password;
    private TextView login,new_here,forget_pass;

    private String user_mobile,user_password,lang;
    /**
     * Editor on the "userInfo" preferences, shared by onCreate (which clears it), offlineLogin and
     * the online response handler (which store the credentials through it).
     */
    private SharedPreferences.Editor editor;
    private Intent intent;
    private SwitchCompat switchCompat;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Filled by createUserList from the server response and then copied row by row into SQLite; it
     * is emptied at the start of each parse.
     */
    private List<UserModel> userList;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences,sharedPreferences_info;
    private LinearLayout agro_biz_link;
    /**
     * Created on the first online login attempt and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @SuppressLint("CommitPrefEdits")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the stored language's
        // resources.
        loadLocale();
        LoginActivity.instance=this;
        setContentView(R.layout.activity_login);

        mySQLiteHelper=new MySQLiteHelper(this);
        sharedPreferences=getSharedPreferences("settings", MODE_PRIVATE);
        sharedPreferences_info =getSharedPreferences("userInfo", MODE_PRIVATE);
        editor=sharedPreferences_info.edit();
        // Clearing "userInfo" whenever this screen is created drops any stored credentials, so
        // anyone reaching this screen has to sign in again.
        editor.clear();
        editor.apply();
        lang=sharedPreferences.getString("lang","bn");
        
        switchCompat=findViewById(R.id.set_language);
        login=findViewById(R.id.login);
        new_here=findViewById(R.id.new_here);
        forget_pass =findViewById(R.id.forget_password);
        mobile=findViewById(R.id.edt_mobile);
        password=findViewById(R.id.edt_password);
        progressBar=findViewById(R.id.progressBar);
        agro_biz_link=findViewById(R.id.agro_biz_link);
        userList=new ArrayList<>();


        // Checked means English and unchecked means Bengali. setLocale also saves the choice, but
        // views that are already inflated do not reload their resources, so their texts and hints
        // are set directly here.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(switchCompat.isChecked()){
                setLocale("en");
                login.setText("Login");
                new_here.setText("New here ? Registration now.");
                forget_pass.setText("Forget password ? Click here.");
                mobile.setHint("Mobile number");
                password.setHint("Password");
            }else {
                setLocale("bn");
                login.setText("লগইন");
                new_here.setText("এখানে নতুন ? নিবন্ধন করুন");
                forget_pass.setText("পাসওয়ার্ড ভুলে গেছেন ? এখানে ক্লিক করুন");
                mobile.setHint("মোবাইল নম্বর");
                password.setHint("পাসওয়ার্ড");
            }
        });

        /*            ------------------- New here -------------------            */
        new_here.setOnClickListener(v -> {
            intent=new Intent(LoginActivity.this,RegistrationActivity.class);
            startActivity(intent);
        });


        /*            ------------------- Forget Password -------------------            */

        forget_pass.setOnClickListener(v -> {
            intent=new Intent(LoginActivity.this, ForgetPassword.class);
            startActivity(intent);
        });


        /*            ---------------------- Login process ----------------------            */

        login.setOnClickListener(view -> {
            // requireNonNull throws if the TextInputLayout has no EditText child; trimming makes
            // whitespace-only input count as empty.
            user_mobile=Objects.requireNonNull(mobile.getEditText()).getText().toString().trim();
            user_password=Objects.requireNonNull(password.getEditText()).getText().toString().trim();

            if (user_mobile.isEmpty()){
                mobile.requestFocus();
                Toast.makeText(LoginActivity.this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
            }
            else if (user_password.isEmpty()){
                password.requestFocus();
                Toast.makeText(LoginActivity.this, R.string.enter_password, Toast.LENGTH_SHORT).show();
            }
            else {
                // The keyboard is hidden before the progress bar replaces the buttons.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

                offlineLogin(user_mobile,user_password);

            }

        });

        /*            ---------------------- Jump Agro Biz ----------------------            */

        agro_biz_link.setOnClickListener(view -> {
            String url="https://play.google.com/store/apps/details?id=com.mtagro.mtagro";
            Uri link=null;

            // If parsing fails, link stays null and the view step below is skipped.
            try {  link=Uri.parse(url); }catch (Exception ignored){ Toast.makeText(this, "Failed to parsed URL", Toast.LENGTH_SHORT).show(); }

            if (link!=null){
                try{
                    Intent go_to=new Intent(Intent.ACTION_VIEW);
                    go_to.setData(link);
                    startActivity(go_to);
                }
                catch (ActivityNotFoundException ex){
                    Toast.makeText(this, "Something Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this task's activities, and System.exit then ends the process.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.press_twice_to_exit, Toast.LENGTH_SHORT).show();
        // Example: presses at 0 ms and 1500 ms exit the app; presses at 0 ms and 2500 ms only show
        // the toast twice, because the flag was reset at 2000 ms.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Changes the process default locale and this activity's resource configuration, then stores
     * the code in "settings" so that loadLocale and onStart pick it up later.
     */
    public void setLocale(String lang) {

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

    @Override
    protected void onStart() {
        super.onStart();
        lang=sharedPreferences.getString("lang","bn");
        // Syncs the switch with the stored language. setChecked fires the change listener only
        // when the state actually changes, and that listener re-applies the locale and labels.
        switchCompat.setChecked(lang.equals("en"));
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps queued requests from being dispatched after this activity is
        // gone.
        if (requestQueue!=null) requestQueue.stop();
        if (LoginActivity.instance==this) LoginActivity.instance=null;
        super.onDestroy();
    }

    /**
     * The buttons are hidden and the progress bar shown for the whole attempt. The local branch
     * restores them itself; on a miss they stay hidden until onlineLogin's success or error
     * callback restores them. The SQLite check reads the user_mobile and user_password fields set
     * by the click handler, while the stored values come from the parameters; the two are the same
     * when called from that handler.
     */
    public void offlineLogin(String mobile, String password){

        progressBar.setVisibility(View.VISIBLE);
        login.setVisibility(View.GONE);
        new_here.setVisibility(View.GONE);
        forget_pass.setVisibility(View.GONE);

        if (mySQLiteHelper.offlineLogin(user_mobile,user_password)){
            progressBar.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            new_here.setVisibility(View.VISIBLE);
            forget_pass.setVisibility(View.VISIBLE);
            editor.putString("user_mobile",mobile);
            editor.putString("user_password",password);
            editor.apply();


            Toast.makeText( LoginActivity.this,R.string.successful, Toast.LENGTH_SHORT).show();


            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
        else {
            // No matching local account: ask the server
            onlineLogin(mobile,password);
        }

    }

    /**
     * Posts mobile and password to URLs.USER_LOGIN, and the response's "message" chooses the
     * branch. "success" stores the data and opens MainActivity, "ip_blocked" shows the remaining
     * wait, and any other value shows a login error.
     */
    private void onlineLogin(String user_mobile,String user_password){

        String URL=URLs.USER_LOGIN;
        StringRequest request=new StringRequest(Request.Method.POST, URL, response -> {
            progressBar.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            new_here.setVisibility(View.VISIBLE);
            forget_pass.setVisibility(View.VISIBLE);

            // Records whether the local database has already been wiped. A JSON error thrown after
            // that point, such as a missing agent field, then wipes it again, so partially
            // inserted users are not left without agent and update rows.
            boolean cleared=false;
            try {
                JSONObject object=new JSONObject(response);
                if (object.getString("message").equals("success")){
                    editor.putString("user_mobile",user_mobile);
                    editor.putString("user_password",user_password);
                    editor.apply();

                    // createUserList catches its own JSONException, so malformed "user" data
                    // leaves a short or empty list instead of reaching the catch below; the
                    // database is still cleared and refilled from that list.
                    createUserList(object.getString("user"));
                    // Clearing before inserting makes the server's rows replace all local rows
                    // rather than add to them.
                    mySQLiteHelper.clearDatabase();
                    cleared=true;
                    for (int i=0;i<userList.size();i++){
                        mySQLiteHelper.addUserList(userList.get(i));
                    }

                    // "agent" and "update" hold JSON-array strings, and only their first element
                    // is read; an empty array throws a JSONException, which is handled below.
                    JSONArray AgentInfo=new JSONArray(object.getString("agent"));
                    JSONObject agent_info=AgentInfo.getJSONObject(0);
                    mySQLiteHelper.addAgent(agent_info.getString("agent_id"), agent_info.getString("agent_name"), agent_info.getString("agent_name_bn"), agent_info.getString("agent_district"), agent_info.getString("agent_district_bn"), agent_info.getString("agent_upazila"), agent_info.getString("agent_upazila_bn"), agent_info.getString("agent_address"), agent_info.getString("agent_address_bn"), agent_info.getString("agent_category"), agent_info.getString("agent_mobile1"), agent_info.getString("agent_mobile2"), agent_info.getString("agent_sms"), agent_info.getString("agent_sms_sender"), agent_info.getString("agent_sms_updated_by"), agent_info.getString("agent_status"), agent_info.getString("agent_validity"), agent_info.getString("agent_balance"), agent_info.getString("agent_others_balance"), agent_info.getString("agent_vat"), agent_info.getString("agent_vat_percent"), agent_info.getString("agent_vat_updated_by"), agent_info.getString("agent_created_at"), agent_info.getString("agent_updated_at"));

                    JSONArray UpdateInfo=new JSONArray(object.getString("update"));
                    JSONObject update_info=UpdateInfo.getJSONObject(0);
                    mySQLiteHelper.addUpdate(update_info.getString("update_id"), update_info.getString("agent"), update_info.getString("user"), update_info.getString("csl"), update_info.getString("bank"), update_info.getString("product"), update_info.getString("tbc"), update_info.getString("psh"), update_info.getString("history"), update_info.getString("transactions"), update_info.getString("expenses"), update_info.getString("fundTransfer"), update_info.getString("employee"), update_info.getString("salary"));


                    progressBar.setVisibility(View.GONE);
                    login.setVisibility(View.VISIBLE);
                    new_here.setVisibility(View.VISIBLE);
                    forget_pass.setVisibility(View.VISIBLE);

                    Toast.makeText( LoginActivity.this,R.string.successful, Toast.LENGTH_SHORT).show();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }
                else if (object.getString("message").equals("ip_blocked")){
                    // The server's time_left value, passed through MainHelper.plainFormatter, is
                    // placed before the try_after text.
                    Toast.makeText(this,MainHelper.plainFormatter(object.getString("time_left"))+" "+getString(R.string.try_after),Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this,R.string.error_login,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (cleared) mySQLiteHelper.clearDatabase();
                Toast.makeText(LoginActivity.this,R.string.error_message,Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            // Restores the buttons, then uses isNetworkConnected to tell a missing connection
            // apart from other request failures.
            try {
                progressBar.setVisibility(View.GONE);
                login.setVisibility(View.VISIBLE);
                new_here.setVisibility(View.VISIBLE);
                forget_pass.setVisibility(View.VISIBLE);
                if (isNetworkConnected()){
                    Toast.makeText(LoginActivity.this,R.string.error_message,Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(LoginActivity.this,R.string.no_data_connection,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("mobile",user_mobile);
                map.put("password",user_password);
                return map;
            }
        };
        if (requestQueue==null) requestQueue= Volley.newRequestQueue(LoginActivity.this);
        // Caching is off so each attempt reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Starts this activity's own launch intent from a task run on a newly created single-thread
     * executor.
     */
    public void ccc(){
        ExecutorService executor= Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                intent=getIntent();
                startActivity(intent);
            }
        });

    }

    /**
     * Parses a JSON array of user objects into UserModel entries, reading fifteen string fields
     * from each. A JSONException stops parsing but keeps the entries already added. The local
     * user_mobile and user_password variables shadow the fields of the same name.
     */
    private void createUserList(String data){
        userList.clear();
        try {
            UserModel model;
            String user_id,user_name,user_name_bn,user_mobile,user_password,user_type,user_agent_id,user_balance,user_status,user_permissions,user_printer,user_entry_by,user_entry_by_bn,user_created_at,user_updated_at;
            JSONArray array=new JSONArray(data);
            for (int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                user_id=object.getString("user_id");
                user_name=object.getString("user_name");
                user_name_bn=object.getString("user_name_bn");
                user_mobile=object.getString("user_mobile");
                user_password=object.getString("user_password");
                user_type=object.getString("user_type");
                user_agent_id=object.getString("user_agent_id");
                user_balance=object.getString("user_balance");
                user_status=object.getString("user_status");
                user_permissions=object.getString("user_permissions");
                user_printer=object.getString("user_printer");
                user_entry_by=object.getString("user_entry_by");
                user_entry_by_bn=object.getString("user_entry_by_bn");
                user_created_at=object.getString("user_created_at");
                user_updated_at=object.getString("user_updated_at");

                model=new UserModel(user_id,user_name,user_name_bn,user_mobile,user_password,user_type,user_agent_id,user_balance,user_status,user_permissions,user_printer,user_entry_by,user_entry_by_bn,user_created_at,user_updated_at);
                userList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network that is connected or connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Reads "lang" from "settings", defaulting to "bn", and applies it through setLocale, which
     * also writes it back.
     */
    public void loadLocale() {
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        String langPref = sharedPreferences.getString("lang", "bn");
        setLocale(langPref);
    }

}
