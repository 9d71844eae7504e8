/*
 * Shows and edits a list of employees kept in a local SQLite store and synced with a server
 * through Volley. onCreate shows the cached list, or fetches it from the server when the cache is
 * empty, and swipe-to-refresh fetches again and starts an employee submit in DataSyncHelper. The
 * dialog built by openDialog collects name, designation, salary and a signed balance, then routes
 * to addNew (local insert, then submit), updateOffline (records whose server id is "0") or
 * updateOnline (POST first, then the local update). Each path re-reads SQLite and passes the list
 * to the adapter, and the lifecycle hooks write an "activity" marker into the "updates"
 * preferences and start DataSyncHelper's sync calls.
 */
package com.teldano.hishaab;

import AdapterClass.EmployeeAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.EmployeeModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so a
     * newer instance created before an older one is destroyed keeps its reference.
     */
    public static EmployeeActivity instance;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;
    private SharedPreferences sp_info;
    private SharedPreferences.Editor ed_update;
    private SharedPreferences sp_settings;
    private SharedPreferences sp_update;
    private LinearLayout progressBar;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerview;
    private EmployeeAdapter adapter;
    /**
     * Rebuilt by every openDialog call, so they always refer to the dialog opened most recently.
     */
    private TextInputLayout til_name, til_designation, til_salary, til_balance;
    private RadioGroup radioGroup;
    private RadioButton balance_type_radio;
    private Toolbar toolbar;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private StringRequest request;
    private RequestQueue queue;
    /**
     * status holds the toggled value from changeStatus; it is read both in that request's
     * getParams and in its response handler.
     */
    private String user_name, user_name_bn, agent_id, user_id, lang, status;
    /**
     * Filled by the save listener and read later by addNew, updateOffline and the getParams of
     * updateOnline, which runs when Volley builds the request body, not when the request is
     * created.
     */
    private String name, designation, salary, balance, balance_type, permissions, user_type;
    private List<EmployeeModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the stored language, which
        // defaults to "bn".
        loadLocale();
        setContentView(R.layout.activity_employee);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;
        sp_info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();
        lang = sp_settings.getString("lang", "bn");
        user_name = sp_info.getString("user_name","Data not found");
        user_name_bn = sp_info.getString("user_name_bn","Data not found");
        agent_id = sp_info.getString("agent_id","0");
        user_id = sp_info.getString("user_id","0");
        user_type = sp_info.getString("user_type", "user");
        //Fetch permission access
        permissions = sp_info.getString("permissions", "0");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton add_new = findViewById(R.id.add_new);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.employee);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list = new ArrayList<>();
        // The cached list decides the first screen: a non-empty cache is shown at once with no
        // network call, while an empty one shows the spinner and waits for the server.
        List<EmployeeModel> local_list = mySQLiteHelper.fetchEmployeeList("All");
        if (local_list.size()>0){
            list = local_list;
            showData();
        }else {
            progressBar.setVisibility(View.VISIBLE);
            fetchList();
        }

        // "Not_id" marks a new employee that has no local or server id yet
        add_new.setOnClickListener(v -> openDialog("Not_id","Not_id", "","", "","", ""));

        // Refresh needs a connection; offline it only shows a toast and stops the indicator, since
        // showData, which would stop it, is never reached.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()){
                fetchList();
                dataSyncHelper.submitEmployee();
            } else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Non-cancelable so the user cannot dismiss it while addNew, updateOnline or changeStatus
        // is running; each of those dismisses it on every path.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadLocale();
        // Undoes the "employee" marker that onResume writes, so the "updates" preferences show
        // whether this screen is in the foreground.
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.submitEmployee();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.updateEmployee();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLocale();
        ed_update.putString("activity", "employee");
        ed_update.apply();
        dataSyncHelper.submitEmployee();
        dataSyncHelper.checkUpdates();
        dataSyncHelper.updateEmployee();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared queue so requests still waiting in it are not dispatched after the
        // activity is gone.
        if (queue != null) queue.stop();
        if (instance == this) instance = null;
    }

    /**
     * A local_id of "Not_id" opens the dialog in add mode with empty fields, and any other value
     * prefills it for editing. modified_balance must then parse as a number. A negative balance is
     * shown as its absolute value with the debts radio checked, e.g. "-250" shows "250.0" with
     * debts, while zero or positive checks owed.
     */
    public void openDialog(String local_id, String server_id, String employee_name, String modified_designation, String modified_salary, String modified_balance, String employee_status) {
        alert = new AlertDialog.Builder(this);
        View add_loan_view = getLayoutInflater().inflate(R.layout.dialog_employee, null);
        til_name = add_loan_view.findViewById(R.id.name);
        til_designation = add_loan_view.findViewById(R.id.designation);
        til_salary = add_loan_view.findViewById(R.id.salary);
        til_balance = add_loan_view.findViewById(R.id.balance);
        radioGroup = add_loan_view.findViewById(R.id.radio_balance_type);
        RadioButton debts = add_loan_view.findViewById(R.id.radio_balance_debts);
        RadioButton owed = add_loan_view.findViewById(R.id.radio_balance_owed);
        LinearLayout layout_salary = add_loan_view.findViewById(R.id.layout_salary);
        LinearLayout layout_balance = add_loan_view.findViewById(R.id.layout_balance);
        TextView save = add_loan_view.findViewById(R.id.save);
        if (local_id.equals("Not_id")) {
            alert.setTitle(R.string.add_new_employee);
        } else {
            alert.setTitle(R.string.edit_employee);
            Objects.requireNonNull(til_name.getEditText()).setText(employee_name);
            Objects.requireNonNull(til_designation.getEditText()).setText(modified_designation);
            Objects.requireNonNull(til_salary.getEditText()).setText(modified_salary);
            if (Double.parseDouble(modified_balance) < 0){
                debts.setChecked(true);
                Objects.requireNonNull(til_balance.getEditText()).setText(String.valueOf(Double.parseDouble(modified_balance)*-1));
            }else {
                Objects.requireNonNull(til_balance.getEditText()).setText(modified_balance);
                owed.setChecked(true);
            }
            // The single | and & do not short-circuit, so isEmployeeUsed runs on every edit. The
            // balance section shows only when that call returns true and the user is admin, holds
            // a permission string containing the character "6" (which "16" also matches), or the
            // record's server id is "0".
            if ((user_type.equals("admin") | permissions.contains("6") | server_id.equals("0")) &
                    mySQLiteHelper.isEmployeeUsed(local_id)){
                layout_balance.setVisibility(View.VISIBLE);
            }else {
                layout_balance.setVisibility(View.GONE);
            }
            // Salary uses the same access test without the isEmployeeUsed condition; in add mode
            // both sections keep the visibility set in the layout.
            if (user_type.equals("admin") | permissions.contains("6") | server_id.equals("0")) {
                layout_salary.setVisibility(View.VISIBLE);
            }else {
                layout_salary.setVisibility(View.GONE);
            }
        }
        alert.setView(add_loan_view);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        save.setOnClickListener(view -> {
            name = Objects.requireNonNull(til_name.getEditText()).getText().toString().trim();
            designation = Objects.requireNonNull(til_designation.getEditText()).getText().toString().trim();
            salary = Objects.requireNonNull(til_salary.getEditText()).getText().toString().trim();
            balance = Objects.requireNonNull(til_balance.getEditText()).getText().toString().trim();
            // Blank or lone "." balances become "0" so the parseDouble calls below do not throw on
            // them.
            if (balance.equals("") || balance.equals(".")) balance = "0";
            // With no radio checked the group reports no id, the lookup returns null, and
            // balance_type becomes an empty string.
            balance_type_radio = add_loan_view.findViewById(radioGroup.getCheckedRadioButtonId());
            if (balance_type_radio == null) balance_type = "";
            else balance_type = balance_type_radio.getText().toString();
            // The typed amount is stored negative for debts by matching the radio label against
            // the debts string, e.g. "300" becomes "-300.0".
            if (balance_type.equals(getString(R.string.debts)))balance = String.valueOf(Double.parseDouble(balance)*-1);

            // Checks run in order: name, designation and salary must be non-empty, and the first
            // empty one receives focus with no message shown.
            if (name.isEmpty()){
                til_name.requestFocus();
            } else if (designation.isEmpty()){
                til_designation.requestFocus();
            } else if (salary.isEmpty()){
                til_salary.requestFocus();
            } else if (Double.parseDouble(balance)>0){
                if (balance_type.isEmpty()){
                    Toast.makeText(this, R.string.select_debts_owed, Toast.LENGTH_SHORT).show();
                } else if (name.equals(employee_name) && designation.equals(modified_designation) && salary.equals(modified_salary)
                        && (Double.parseDouble(balance)==Double.parseDouble(modified_balance))){
                    Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                } else if (!server_id.equals("Not_id")){
                    if (server_id.equals("0")){
                        updateOffline(local_id);
                    } else {
                        updateOnline(local_id, server_id);
                    }
                } else {
                    addNew();
                }
            } else if (name.equals(employee_name) && designation.equals(modified_designation) && salary.equals(modified_salary)
                    && (Double.parseDouble(balance)==Double.parseDouble(modified_balance))){
                Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
            } else if (!server_id.equals("Not_id")){
                if (server_id.equals("0")){
                    updateOffline(local_id);
                } else {
                    updateOnline(local_id, server_id);
                }
            } else {
                addNew();
            }
        });
    }

    /**
     * Everything here runs on the main thread, so the progress dialog is shown and dismissed in
     * the same pass. A new adapter is built via showData before the submit is started.
     */
    private void addNew() {
        progressDialog.show();
        mySQLiteHelper.addEmployee(name, designation, salary, balance, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchEmployeeList("All");
        showData();
        dataSyncHelper.submitEmployee();
    }

    private void updateOnline(String local_id, String server_id) {
        progressDialog.show();
        // On failure the edit dialog stays open so the user can retry; updateOffline, reached only
        // on "success", is what closes it.
        request = new StringRequest(Request.Method.POST, URLs.EDIT_EMPLOYEE, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                if (message.equals("success")){
                    updateOffline(local_id);
                    Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                    // The "update" value from the response is written locally only when the
                    // "isEmployee" flag is stored as false; a missing key reads as true and skips
                    // the write.
                    if (!sp_update.getBoolean("isEmployee", true)) {
                        mySQLiteHelper.updateSingleColumn("employee", jsonObject.getString("update"));
                    }
                } else {
                    Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            try {
                if (isNetworkConnected()){
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("employee_id",server_id);
                params.put("agent_id",agent_id);
                params.put("user_id",user_id);
                params.put("user_name",user_name);
                params.put("user_name_bn",user_name_bn);
                params.put("employee_name",name);
                params.put("employee_designation",designation);
                params.put("employee_salary",salary);
                params.put("employee_balance",balance);
                return params;
            }
        };
        // All requests share one queue, and caching is off so edits always reach the server.
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Also the final step of a successful updateOnline. It refreshes the existing adapter with
     * setData instead of rebuilding it as addNew does, so it relies on an adapter from an earlier
     * showData.
     */
    private void updateOffline(String local_id) {
        mySQLiteHelper.updateEmployee(local_id, name, designation, salary, balance, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchEmployeeList("All");
        adapter.setData(list);
    }

    /**
     * Toggles the status: "1" becomes "0", and any other value becomes "1". SQLite is changed only
     * after the server confirms.
     */
    public void changeStatus(String id, String old_status) {
        if (old_status.equals("1")) status = "0";
        else status = "1";
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.CHANGE_EMPLOYEE_STATUS, response -> {
            // This endpoint replies with the bare string "success" rather than the JSON object
            // that updateOnline parses.
            if (response.equals("success")){
                mySQLiteHelper.changeEmployeeStatus(id, status);
                showUpdatedData();
                Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }, error -> {
            try {
                progressDialog.dismiss();
                if (isNetworkConnected()){
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("employee_id", id);
                params.put("employee_status", status);
                params.put("agent_id", agent_id);
                params.put("user_name",user_name);
                params.put("user_name_bn",user_name_bn);
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    private void fetchList() {
        // The raw response goes to DataSyncHelper.setEmployee, and the list is then re-read from
        // SQLite, so the screen shows what the store holds rather than the response itself.
        request = new StringRequest(Request.Method.POST, URLs.FETCH_EMPLOYEE, response -> {
            dataSyncHelper.setEmployee(response);
            list = mySQLiteHelper.fetchEmployeeList("All");
            showData();
        }, error -> {
            try {
                // The error path has to stop both indicators itself, since only showData stops
                // them on success.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (isNetworkConnected()){
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("agent_id",agent_id);
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Builds a new adapter each time, which resets the list's scroll position; showUpdatedData and
     * updateOffline keep the current adapter and call setData.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        adapter = new EmployeeAdapter(list, this);
        recyclerview.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showUpdatedData() {
        list.clear();
        list = mySQLiteHelper.fetchEmployeeList("All");
        adapter.setData(list);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, and true while a connection is still
        // being set up.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Applies the language to the default locale and to this activity's resources, then saves it
     * under "lang" so later loadLocale calls use it again.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp_settings.edit();
        ed.putString("lang", lang);
        ed.apply();
    }
    public void loadLocale() {
        sp_settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the stored locale through MainActivity's static instance, not through this
        // activity's own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
