/*
 * Runs the home screen of a sales and cash bookkeeping app. On creation it restores the saved
 * language and night mode, resets the sync flags, wires up the drawer menu and shortcut buttons,
 * and starts a server fetch when the local transaction table comes back empty. Each time the
 * screen resumes or pauses, it re-checks the stored login against the local database through
 * isLoggedIn, asks the server for app-version information, and has DataSyncHelper push pending
 * changes. On resume it also totals today's transactions and shows whether offline changes are
 * waiting. The static instance, the Volley queue and the editor and sharedPreferences fields are
 * shared between these paths, so their current values depend on which method ran last.
 */
package com.teldano.hishaab;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.NetworkChangeReceiver;
import HelperClass.URLs;

import ModelClass.CSLModel;
import ModelClass.EmployeeModel;
import ModelClass.HistoryModel;
import ModelClass.ProductModel;
import ModelClass.TBCModel;
import ModelClass.TransactionModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen's views and cached user fields. user_id, user_name, user_name_bn, user_type and
 * agent_id are read once from 'userInfo' in onCreate, and only user_type is refreshed later, by
 * isLoggedIn.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private TextView agent_name, user_balance, sales, expenses, cash_in, days, cash_out, validityLeft, connection_message, app_message;
    private String lang, mode;
    private String user_id, user_name, user_name_bn, user_type, agent_id;
    private LinearLayout validityWarning, connection_message_layout, reference_layout, layout_update_message;
    /**
     * Set by the first Back press and cleared by a Handler 2000 ms later. A second press while it
     * is still true sends the user to the home screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * editor is created in isLoggedIn on the 'userInfo' file and reused by checkUpdateVersion.
     * ed_update writes to the 'updates' file and is created once in onCreate.
     */
    private SharedPreferences.Editor editor, ed_update;
    /**
     * sharedPreferences is reassigned to the 'settings' file by setLocale and loadLocale, so any
     * method that reads user data must reopen 'userInfo' first.
     */
    private SharedPreferences sharedPreferences, sharedPreferences2;
    private Intent intent;
    private MySQLiteHelper mySQLiteHelper;
    private String version;
    /**
     * Static reference set to the most recently created MainActivity in onCreate; getInstance and
     * onConfigurationChanged read it.
     */
    public static MainActivity instance;
    private DataSyncHelper dataSyncHelper;
    /**
     * Created lazily by the first network call and then shared by useReference and
     * checkUpdateVersion. request holds whichever request was built last; queued requests are
     * unaffected when it is overwritten.
     */
    private RequestQueue queue;
    private StringRequest request;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout and its strings use the saved
        // language.
        loadLocale();
        setContentView(R.layout.activity_main);

        mySQLiteHelper = new MySQLiteHelper(MainActivity.this);
        dataSyncHelper = new DataSyncHelper(MainActivity.this);
        instance = this;

        // Mode 0 is Context.MODE_PRIVATE. 'userInfo' holds the copy of the user row written by
        // isLoggedIn, and 'settings' holds language and night mode.
        sharedPreferences = getSharedPreferences("userInfo",0);
        sharedPreferences2 = getSharedPreferences("settings",0);
        ed_update = getSharedPreferences("updates", 0).edit();

        // With nothing saved yet, the screen starts in Bangla and light mode. Each missing user
        // value below falls back to the string "0".
        lang = sharedPreferences2.getString("lang", "bn");
        mode = sharedPreferences2.getString("mode", "light");

        user_id = sharedPreferences.getString("user_id", "0");
        user_name = sharedPreferences.getString("user_name", "0");
        user_name_bn = sharedPreferences.getString("user_name_bn", "0");
        user_type = sharedPreferences.getString("user_type", "0");
        agent_id = sharedPreferences.getString("agent_id", "0");

        // Resets the 'updates' flags on every creation: each fetch, submit and SMS flag becomes
        // true and isSspprPending becomes false. All of them are written together by the single
        // apply().
        ed_update.putBoolean("isFetchingTBC", true);
        ed_update.putBoolean("isSubmitHistory", true);
        ed_update.putBoolean("isSubmitSSPPR", true);
        ed_update.putBoolean("isSubmitPayment",true);
        ed_update.putBoolean("isSubmitExpenses",true);
        ed_update.putBoolean("isSubmitProduct",true);
        ed_update.putBoolean("isSubmitProductRate",true);
        ed_update.putBoolean("isSubmitCSL",true);
        ed_update.putBoolean("isSubmitTBC",true);
        ed_update.putBoolean("isSubmitHistory",true);
        ed_update.putBoolean("isSubmitEmployee",true);
        ed_update.putBoolean("isSubmitSalary",true);
        ed_update.putBoolean("isSubmitOwnerTransaction",true);
        ed_update.putBoolean("isSendingSms", true);
        ed_update.putBoolean("isSspprPending", false);
        ed_update.apply();

        // Registered here and unregistered in onDestroy, so connectivity broadcasts reach this
        // receiver for the whole life of the activity.
        broadcastReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcast();

        toolbar = findViewById(R.id.toolbar);
        swipeRefreshLayout = findViewById(R.id.refresh);
        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        user_balance = findViewById(R.id.user_balance);
        validityWarning= findViewById(R.id.layout_validity_message);
        layout_update_message = findViewById(R.id.layout_update_message);
        validityLeft= findViewById(R.id.txt_validity_left);
        days = findViewById(R.id.txt_days);
        TextView see_more = findViewById(R.id.txt_see_more);
        agent_name = navigationView.getHeaderView(0).findViewById(R.id.txt_agent_name);
        connection_message_layout = findViewById(R.id.connection_message_layout);
        reference_layout = findViewById(R.id.reference_layout);
        LinearLayout layout_user_balance = findViewById(R.id.layout_user_balance);
        connection_message = findViewById(R.id.connection_message);
        TextView send_money = findViewById(R.id.send_money);
        TextView received_money = findViewById(R.id.receive_money);
        TextView fund_history = findViewById(R.id.fund_history);
        app_message = findViewById(R.id.app_message);
        sales = findViewById(R.id.sales);
        expenses = findViewById(R.id.expenses);
        cash_in = findViewById(R.id.cash_in);
        cash_out = findViewById(R.id.cash_out);

        // The reference row and the update banner start as the layout defines them. isLoggedIn,
        // useReference and checkUpdateVersion change their visibility later.
        reference_layout.setOnClickListener(view -> useReference());
        layout_update_message.setOnClickListener(view -> updateApp());

        setSupportActionBar(toolbar);

        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
                drawerLayout,toolbar,R.string.open,R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Switches to night mode only when the saved mode contains "dark". Switching back to light
        // happens only through the menu_mode item.
        setDarkMode();

        // Every branch returns true, so the tapped item counts as handled whether or not anything
        // happened.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.menu_account:
                    startActivity(new Intent(MainActivity.this, AccountActivity.class));
                    break;
                // The new mode is saved in 'settings', so setDarkMode and the menu title below
                // restore it on the next creation.
                case R.id.menu_mode:
                    SharedPreferences.Editor ed = sharedPreferences2.edit();
                    // Toggle: night-off switches to dark, night-on or undefined switches to light
                    switch (instance.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                        case Configuration.UI_MODE_NIGHT_NO:
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            ed.putString("mode","dark");
                            ed.apply();
                            break;
                        case Configuration.UI_MODE_NIGHT_YES:
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            ed.putString("mode","light");
                            ed.apply();
                            break;
                    }
                    break;
                // Sets Bangla, then overrides it with English when the language read in onCreate
                // was Bangla. So "bn" becomes "en", and "en" or any other value becomes "bn". The
                // activity then restarts itself so every view is inflated in the new language.
                case R.id.menu_language:
                    setLocale("bn");
                    if (lang.equals("bn"))
                        setLocale("en");

                    startActivity(getIntent());
                    finish();
                    break;
                // Only a user_type of exactly "admin" opens user management. For anyone else the
                // drawer just closes.
                case R.id.menu_user:
                    if(user_type.equals("admin"))
                        startActivity(new Intent(MainActivity.this, UserActivity.class));
                    else
                        drawerLayout.closeDrawer(GravityCompat.START);
                    break;
                case R.id.menu_agent:
                    startActivity(new Intent(MainActivity.this, AgentActivity.class));
                    break;
                case R.id.menu_setting:
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    intent.putExtra("from","main");
                    startActivity(intent);
                    break;
                case R.id.menu_user_manual:
                    startActivity(new Intent(MainActivity.this, UserManual.class));
                    break;
                case R.id.menu_about:
                    startActivity(new Intent(MainActivity.this, AboutUs.class));
                    break;
                // Starts the login screen and finishes this one; nothing in 'userInfo' is cleared
                // here.
                case R.id.menu_logout:
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                    break;
                // Asks for confirmation first. Yes calls finishAffinity, which finishes this
                // activity and those below it in the same task; No does nothing.
                case R.id.menu_exit:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setNegativeButton(R.string.no, (dialogInterface, i) -> {});
                    dialog.setPositiveButton(R.string.yes, (dialogInterface, i) ->  finishAffinity());
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.setTitle(R.string.confirm_exit);
                    alertDialog.show();
                    break;
            }
            return true;
        });

        see_more.setOnClickListener(view -> {
            intent = new Intent(MainActivity.this, MoreActivity.class);
            startActivity(intent);
        });

        // The three fund buttons open the same FundTransferActivity and differ only in the 'fund'
        // extra: send, receive or history.
        send_money.setOnClickListener(view -> {
            intent = new Intent(MainActivity.this, FundTransferActivity.class);
            intent.putExtra("fund","send");
            startActivity(intent);
        });

        received_money.setOnClickListener(view -> {
            intent = new Intent(MainActivity.this, FundTransferActivity.class);
            intent.putExtra("fund","receive");
            startActivity(intent);
        });

        fund_history.setOnClickListener(view -> {
            intent = new Intent(MainActivity.this, FundTransferActivity.class);
            intent.putExtra("fund","history");
            startActivity(intent);
        });

        // Opens the ledger for the user whose id and names were cached earlier in onCreate.
        layout_user_balance.setOnClickListener(view -> {
            intent = new Intent(MainActivity.this, UserLedger.class);
            intent.putExtra("user_id",user_id);
            intent.putExtra("user_name",user_name);
            intent.putExtra("user_name_bn",user_name_bn);
            startActivity(intent);
        });

        // When the local table returns no transactions for these arguments, a server fetch starts
        // right away instead of waiting for a pull-to-refresh.
        if (mySQLiteHelper.fetchTransactionList("","","All","0").size() == 0){
            dataSyncHelper.fetchTransExpPshSal("0");
        }

        // Offline, the spinner is stopped here because no fetch was started. Online, it keeps
        // running until something calls setRefreshing(false), which isLoggedIn does on every call.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected())
                dataSyncHelper.fetchTransExpPshSal("0");
            else {
                Toast.makeText(MainActivity.this,R.string.no_data_connection,Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        mySQLiteHelper.deleteOlderData();

        // finish() inside isLoggedIn only schedules closing, so the remaining lines of onCreate
        // still run after a redirect.
        isLoggedIn();

        // versionName is later sent to the server by checkUpdateVersion. If the lookup fails,
        // version stays null.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Uses the default locale set by loadLocale, so the day number, full month name and full
        // weekday name follow the chosen language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, EEEE");
        ((TextView)findViewById(R.id.today)).setText(dateFormat.format(Calendar.getInstance().getTime()));

        // The menu offers the opposite of the saved mode: a saved dark mode shows the light-mode
        // entry, and anything else shows the dark-mode entry.
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.menu_mode);

        if(mode.contains("dark")){
            menuItem.setTitle(R.string.light_mode);
            menuItem.setIcon(R.drawable.ic_light_mode);
        }else {
            menuItem.setTitle(R.string.dark_mode);
            menuItem.setIcon(R.drawable.ic_dark_mode);
        }
    }

    /**
     * Opens the app's store listing with ACTION_VIEW. If no installed app can handle the link, a
     * generic error toast is shown instead.
     */
    private void updateApp() {
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.teldano.hishaab"));
            startActivity(intent);
        }catch (ActivityNotFoundException anfe){
            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog with a reference field. Each Submit tap with a non-empty value posts it,
     * together with agent_id, to USE_REFERENCE and acts on the plain-text reply, with a
     * non-cancelable progress dialog covering the wait.
     */
    private void useReference() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_reference,null);
        builder.setTitle(R.string.use_reference_number);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        final TextInputLayout ref_edittext = view.findViewById(R.id.reference_number);
        TextView submit = view.findViewById(R.id.submit);

        submit.setOnClickListener(view1 -> {
            String ref_number = Objects.requireNonNull(ref_edittext.getEditText()).getText().toString().trim();

            // An empty entry only moves focus back to the field; nothing is sent.
            if (ref_number.isEmpty()) ref_edittext.requestFocus();
            else {
                progressDialog.show();
                request = new StringRequest(Request.Method.POST, URLs.USE_REFERENCE,
                        response -> {
                            progressDialog.dismiss();
                            // The reply is matched exactly. "success" closes the dialog, hides the
                            // reference row and sets the local agent status to "1". "incorrect"
                            // keeps the dialog open for another try. Any other text shows a
                            // failure toast.
                            if (response.equals("success")) {
                                alertDialog.dismiss();
                                reference_layout.setVisibility(View.GONE);
                                mySQLiteHelper.updateAgentStatus("1");
                                Toast.makeText(MainActivity.this,R.string.successful,Toast.LENGTH_SHORT).show();
                            } else if (response.equals("incorrect"))
                                Toast.makeText(MainActivity.this,R.string.incorrect_reference_number,Toast.LENGTH_SHORT).show();
                            else Toast.makeText(MainActivity.this,R.string.failure,Toast.LENGTH_SHORT).show();
                        }, error -> {
                            // On a Volley error, the toast tells a live connection (a server-side
                            // error) apart from having no connection at all.
                            progressDialog.dismiss();
                            try {
                                if (isNetworkConnected())
                                    Toast.makeText(MainActivity.this, R.string.error_message,Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(MainActivity.this, R.string.no_data_connection,Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        })
                {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("agent_id", agent_id);
                        params.put("reference", ref_edittext.getEditText().getText().toString().trim());
                        return params;
                    }
                };
                // The queue is created on first use and then reused, so both server calls in this
                // class share it. setShouldCache(false) keeps the response out of Volley's cache.
                if (queue == null) queue = Volley.newRequestQueue(this);
                request.setShouldCache(false);
                queue.add(request);
            }
        });

        // Tapping outside does not close the dialog. It closes itself only after a "success"
        // reply.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the first press arms a 2000 ms window and
        // shows a hint. A second press inside that window launches the home screen with NEW_TASK
        // instead of finishing, so this activity stays in its task.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else {
            if (doubleBackToExitPressedOnce){
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_twice_to_back, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 2000);
        }
    }

    @Override
    protected void onPause(){
        // Re-runs the login check and version lookup, sets 'activity' to "no" in 'updates', and
        // asks DataSyncHelper to push pending changes.
        super.onPause();
        loadLocale();
        isLoggedIn();
        checkUpdateVersion();
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onResume(){
        // Mirrors onPause, but also recalculates today's totals, sets 'activity' to "main", and
        // refreshes the pending-update bar after updateSubmit has been started.
        super.onResume();
        loadLocale();
        isLoggedIn();
        checkUpdateVersion();
        fetchStatement();
        ed_update.putString("activity", "main");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
        setUpdateMessage();
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity getInstance(){
        return instance;
    }

    /**
     * Public so other classes can close the drawer; it needs onCreate to have set drawerLayout
     * first.
     */
    public void closeDrawer(){
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Looks up the stored mobile and password in the local user table, and sends the user to login
     * when no row matches. For each matching row it updates the validity banner and then applies
     * the row's status fields.
     */
    public void isLoggedIn(){
        swipeRefreshLayout.setRefreshing(false);
        // Reopens 'userInfo' because setLocale may have pointed this field at 'settings'. Missing
        // credentials become "0" and are still looked up.
        sharedPreferences = getSharedPreferences("userInfo",0);
        String user_mobile = sharedPreferences.getString("user_mobile","0");
        String user_password = sharedPreferences.getString("user_password","0");

        Cursor cursor = mySQLiteHelper.fetchUserInfo(user_mobile,user_password);

        if(cursor.getCount() > 0){
            while(cursor.moveToNext()){
                long days_left = 0;
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dateBefore = dateFormat.parse(MainHelper.get_now(MainActivity.this,"Date"));
                    Date dateAfter = dateFormat.parse(cursor.getString(cursor.getColumnIndex("agent_validity")));
                    // Counts whole days between today and the validity date, both parsed at
                    // midnight. For example, a validity three days ahead gives 3 × 86400000 ms /
                    // 86400000 = 3, and one day in the past gives -1.
                    days_left = (Objects.requireNonNull(dateAfter).getTime()-Objects.requireNonNull(dateBefore).getTime())/86400000;
                    validityLeft.setText(MainHelper.formatter("regular",-1, String.valueOf(days_left)));
                    days.setText(R.string.days);
                    // The singular label is used for any value below 2, including 0 and negatives.
                    // The warning shows for 3 or fewer days: 3 shows it and 4 hides it.
                    if(days_left<2) days.setText(R.string.day);
                    if(days_left>3)
                        validityWarning.setVisibility(View.GONE);
                    else
                        validityWarning.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    // If either date fails to parse, days_left stays 0, the validity views keep
                    // their old text and no recharge redirect follows.
                    e.printStackTrace();
                }

                // Agent status "0" reveals the reference row. Nothing here hides it again; only a
                // successful reply in useReference does.
                if (cursor.getString(cursor.getColumnIndex("agent_status")).equals("0"))
                    reference_layout.setVisibility(View.VISIBLE);

                // User status "1" sends the user back to login. finish() does not stop the loop,
                // so any further rows are still read.
                if(cursor.getString(cursor.getColumnIndex("user_status")).equals("1")){
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                else if(!cursor.getString(cursor.getColumnIndex("agent_status")).equals("2")){
                    // Uses the language read in onCreate, not whatever setLocale saved since then.
                    if(lang.equals("bn")){
                        toolbar.setTitle(cursor.getString(cursor.getColumnIndex("user_name_bn")));
                        agent_name.setText(cursor.getString(cursor.getColumnIndex("agent_name_bn")));
                    }else{
                        toolbar.setTitle(cursor.getString(cursor.getColumnIndex("user_name")));
                        agent_name.setText(cursor.getString(cursor.getColumnIndex("agent_name")));
                    }

                    user_balance.setText(MainHelper.formatter("regular", -2, cursor.getString(cursor.getColumnIndex("user_balance"))));
                    // Copies the row into 'userInfo' so other screens and the next onCreate see
                    // current values. Two keys differ from their columns: 'permissions' holds
                    // user_permissions and 'vat_percent' holds agent_vat_percent.
                    sharedPreferences = getSharedPreferences("userInfo",0);
                    editor = sharedPreferences.edit();
                    editor.putString("agent_id", cursor.getString(cursor.getColumnIndex("agent_id")));
                    editor.putString("agent_name",cursor.getString(cursor.getColumnIndex("agent_name")));
                    editor.putString("agent_name_bn",cursor.getString(cursor.getColumnIndex("agent_name_bn")));
                    editor.putString("agent_district",cursor.getString(cursor.getColumnIndex("agent_district")));
                    editor.putString("agent_district_bn",cursor.getString(cursor.getColumnIndex("agent_district_bn")));
                    editor.putString("agent_upazila",cursor.getString(cursor.getColumnIndex("agent_upazila")));
                    editor.putString("agent_upazila_bn",cursor.getString(cursor.getColumnIndex("agent_upazila_bn")));
                    editor.putString("agent_address",cursor.getString(cursor.getColumnIndex("agent_address")));
                    editor.putString("agent_address_bn",cursor.getString(cursor.getColumnIndex("agent_address_bn")));
                    editor.putString("agent_mobile1",cursor.getString(cursor.getColumnIndex("agent_mobile1")));
                    editor.putString("agent_mobile2",cursor.getString(cursor.getColumnIndex("agent_mobile2")));
                    editor.putString("agent_balance",cursor.getString(cursor.getColumnIndex("agent_balance")));
                    editor.putString("agent_sms",cursor.getString(cursor.getColumnIndex("agent_sms")));
                    editor.putString("agent_sms_sender",cursor.getString(cursor.getColumnIndex("agent_sms_sender")));
                    editor.putString("user_mobile",cursor.getString(cursor.getColumnIndex("user_mobile")));
                    editor.putString("user_password",cursor.getString(cursor.getColumnIndex("user_password")));
                    editor.putString("user_id",cursor.getString(cursor.getColumnIndex("user_id")));
                    editor.putString("user_name",cursor.getString(cursor.getColumnIndex("user_name")));
                    editor.putString("user_name_bn",cursor.getString(cursor.getColumnIndex("user_name_bn")));
                    editor.putString("permissions",cursor.getString(cursor.getColumnIndex("user_permissions")));
                    editor.putString("user_printer",cursor.getString(cursor.getColumnIndex("user_printer")));
                    editor.putString("user_type",cursor.getString(cursor.getColumnIndex("user_type")));
                    editor.putString("agent_vat",cursor.getString(cursor.getColumnIndex("agent_vat")));
                    editor.putString("vat_percent",cursor.getString(cursor.getColumnIndex("agent_vat_percent")));

                    editor.apply();

                    // A negative count means the validity date has passed. RechargeActivity then
                    // opens on top of this screen, which is not finished.
                    if (days_left < 0) {
                        intent = new Intent(MainActivity.this, RechargeActivity.class);
                        startActivity(intent);
                    }

                    // When the stored user type differs from the cached one, the field is updated
                    // and the activity restarts itself with its own intent.
                    if(!user_type.equals(cursor.getString(cursor.getColumnIndex("user_type")))){
                        user_type = cursor.getString(cursor.getColumnIndex("user_type"));
                        intent = getIntent();
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }else{
            intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Closed on every path, because the redirects above only schedule navigation and execution
        // always reaches this line.
        cursor.close();
    }

    /**
     * A network that is still connecting counts as online; no active network counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Posts the app name and installed version to APP_INFO and reads only the first object of the
     * returned JSON array. app_version_type "0" hides the update banner and "2" shows it. "1"
     * calls SplashScreen.getInstance().updateApp(). Any other value leaves the banner as it was.
     */
    public void checkUpdateVersion(){
        request = new StringRequest(Request.Method.POST, URLs.APP_INFO,
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        switch (jsonObject.getString("app_version_type")) {
                            case "0":
                                layout_update_message.setVisibility(View.GONE);
                                break;
                            case "1":
                                SplashScreen.getInstance().updateApp();
                                break;
                            case "2":
                                layout_update_message.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The message text and the SMS rate are applied whatever version type came
                        // back. An empty array or a missing key throws JSONException before these
                        // lines, and it is only logged.
                        app_message.setText(jsonObject.getString("app_message"));
                        // Writes through the editor last created in isLoggedIn(), or a new
                        // "userInfo" editor if none exists yet, so sms_rate lands in "userInfo".
                        if (editor == null) editor = getSharedPreferences("userInfo", 0).edit();
                        editor.putString("sms_rate", jsonObject.getString("app_sms_rate"));
                        editor.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Errors are only logged; the banner and message keep their previous state.
                    try {
                        error.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_name","Hishaab");
                params.put("app_version", version);
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(MainActivity.this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Switches the bar to "back online" in the toolbar color and hides it 2000 ms later. It does
     * not make the bar visible itself, so the message appears only if the bar was already showing,
     * for example after setOfflineMessage.
     */
    public void setOnlineMessage(){
        connection_message.setText(R.string.back_online);
        connection_message_layout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connection_message_layout.setVisibility(View.GONE);
            }
        },2000);
    }

    /**
     * Shows the offline bar on black. It stays up until setOnlineMessage or setUpdateMessage hides
     * it.
     */
    public void setOfflineMessage(){
        connection_message.setText(R.string.you_are_offline);
        connection_message_layout.setBackgroundColor(getResources().getColor(R.color.black));
        connection_message_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the default locale and this activity's resource configuration, then saves the code
     * in 'settings' so loadLocale can apply it again. It also leaves the sharedPreferences field
     * pointing at 'settings'.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        sharedPreferences = getSharedPreferences("settings",0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang",lang);
        editor.apply();
    }

    /**
     * Reapplies the saved language, defaulting to "bn". It is called on create, pause, resume and
     * every configuration change.
     */
    public void loadLocale() {
        sharedPreferences = getSharedPreferences("settings",0);
        setLocale(sharedPreferences.getString("lang","bn"));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Goes through the static instance, which is this activity unless a newer MainActivity has
        // been created since.
        instance.loadLocale();
    }

    public void setDarkMode(){
        if(mode.contains("dark"))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    ///**Broadcast Receiver**///

    protected void registerNetworkBroadcast() {
        // Both branches register the same connectivity filter. On API levels below M no receiver
        // is registered at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * The IllegalArgumentException that unregisterReceiver throws for a receiver that was never
     * registered is caught and logged.
     */
    protected void unregisterNetworkBroadcast() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkBroadcast();
    }

    /**
     * Sums today's transactions into four totals, using today's date as both ends of the range.
     * Sales shows sub-total minus discount, while cash in and cash out add up paid amounts. For
     * example, a Sales row with sub-total 500, discount 20 and paid 450, plus an Expenses row paid
     * 100, shows sales 480, expenses 100, cash in 450 and cash out 100.
     */
    private void fetchStatement() {
        String type;
        double sales = 0, discount = 0, expenses = 0, cash_in = 0, cash_out = 0;
        Cursor cursor = mySQLiteHelper.fetchDateToDateTransaction(MainHelper.get_now(MainActivity.this,"Date"), MainHelper.get_now(MainActivity.this, "Date"));

        if (cursor.moveToFirst()) {
            do {
                type = cursor.getString(cursor.getColumnIndex("trans_type"));
                // Any transaction type not listed below adds nothing to the totals.
                switch (type) {
                    case "Expenses":
                        expenses = expenses + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        cash_out = cash_out + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Sales":
                        sales = sales + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                        discount = discount + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_discount")));
                        cash_in = cash_in + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SalesReturn":
                        cash_out = cash_out + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Purchase":
                        cash_out = cash_out + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "PurchaseReturn":
                        cash_in = cash_in + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SP_Payment":
                    case "CP_Payment":
                    case "LP_Payment":
                        cash_out = cash_out + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SR_Payment":
                    case "CR_Payment":
                    case "LR_Payment":
                        cash_in = cash_in + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Salary":
                        cash_out = cash_out + Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The local totals shadow the TextView fields, so the views are reached through this. Each
        // amount goes through MainHelper.formatter and gets the currency string appended.
        this.sales.setText(MainHelper.formatter("regular", -2, String.valueOf((sales - discount)))+" "+getString(R.string.tk));
        this.expenses.setText(MainHelper.formatter("regular", -2, String.valueOf(expenses))+" "+getString(R.string.tk));
        this.cash_in.setText(MainHelper.formatter("regular", -2, String.valueOf(cash_in))+" "+getString(R.string.tk));
        this.cash_out.setText(MainHelper.formatter("regular", -2, String.valueOf(cash_out))+" "+getString(R.string.tk));
    }

    /**
     * Each go_to method is public, returns void and takes a View, the form an android:onClick
     * layout attribute needs, and simply opens its screen.
     */
    public void go_to_product(View view) {
        intent = new Intent(MainActivity.this, ProductActivity.class);
        startActivity(intent);
    }

    public void go_to_customer(View view) {
        intent = new Intent(MainActivity.this, CustomerActivity.class);
        startActivity(intent);
    }

    public void go_to_sales(View view) {
        intent = new Intent(MainActivity.this, SalesActivity.class);
        startActivity(intent);
    }

    public void go_to_expenses(View view) {
        intent = new Intent(MainActivity.this, ExpensesActivity.class);
        startActivity(intent);
    }

    public void go_to_cash_receive(View view) {
        intent = new Intent(MainActivity.this, CashReceive.class);
        startActivity(intent);
    }

    public void go_to_cash_payment(View view) {
        intent = new Intent(MainActivity.this, CashPayment.class);
        startActivity(intent);
    }

    /**
     * Checks every offline list. If any holds an entry, the bar is shown, saying data is updating
     * when online and not updated when offline. Otherwise the bar is hidden, which also removes an
     * offline message left by setOfflineMessage.
     */
    public void setUpdateMessage(){
        List<TransactionModel> sspprList = mySQLiteHelper.fetchOfflineTransactionList("SSPPR");
        List<TransactionModel> expensesList = mySQLiteHelper.fetchOfflineTransactionList("Expenses");
        List<TransactionModel> paymentList = mySQLiteHelper.fetchOfflineTransactionList("Payment");
        List<TransactionModel> salaryList = mySQLiteHelper.fetchOfflineTransactionList("Salary");
        List<ProductModel> productList = mySQLiteHelper.fetchOfflineProductList();
        List<CSLModel> cslList = mySQLiteHelper.fetchCslList("All_Offline");
        List<TBCModel> tbcList = mySQLiteHelper.fetchOfflineTbcList();
        List<HistoryModel> historyList = mySQLiteHelper.fetchHistory("OfflineSeen", "0");
        List<EmployeeModel> employeeList = mySQLiteHelper.fetchEmployeeList("Offline");


        // Uses the non-short-circuit | on booleans. Every list has already been fetched above
        // either way, so one non-empty list is enough to make this true.
        boolean isUpdatePending = sspprList.size() > 0 | expensesList.size() > 0 | paymentList.size() > 0 |  salaryList.size() > 0 | cslList.size() > 0 | tbcList.size() > 0 | historyList.size() > 0 | employeeList.size() > 0 | productList.size() > 0;

        if (isUpdatePending) {
            if (isNetworkConnected()) {
                connection_message.setText(R.string.updating_data);
                connection_message_layout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
            } else {
                connection_message.setText(R.string.data_not_updated);
                connection_message_layout.setBackgroundColor(getResources().getColor(R.color.black));
            }

            connection_message_layout.setVisibility(View.VISIBLE);
        } else {
            connection_message_layout.setVisibility(View.GONE);
        }
    }
}
