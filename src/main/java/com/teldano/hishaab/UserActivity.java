/*
 * Manages the list of sub-users for the signed-in account: it shows them in a RecyclerView, adds
 * or edits one through a form dialog, toggles a user's status and deletes a user, all by
 * form-encoded Volley POSTs. On start it reads the signed-in user's identity from the "userInfo"
 * preferences and shows the SQLite copy of the list, going to the server only when that copy is
 * empty. Each successful add, edit, status change or delete answers with the full user list, which
 * replaces the SQLite rows and refills userList in place. Request callbacks and each getParams
 * read shared activity fields (url, name, mobile, password, permission, status), which openDialog
 * and changeStatus set before a request is queued.
 */
package com.teldano.hishaab;

import AdapterClass.UserAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.SmsHelper;
import HelperClass.URLs;

import ModelClass.UserModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter and the context passed to UserAdapter are this activity, so list rows are expected
 * to call back into openDialog, changeStatus and deleteUser.
 */
public class UserActivity extends AppCompatActivity {

    private RecyclerView recyclerview;
    /**
     * After showData, the adapter holds the same list object as userList, so setModel can clear
     * and refill userList and then only notify the adapter.
     */
    private List<UserModel>  userList, userListApi;
    private UserAdapter adapter;
    private ProgressDialog progressDialog;
    private LinearLayout progressBar;
    private RequestQueue queue;
    /**
     * Holds the latest request only; each action builds a new one and overwrites it, and all of
     * them go through the one lazily created queue.
     */
    private StringRequest request;
    private MySQLiteHelper mySQLiteHelper;
    private AlertDialog alertDialog;

    private String permission, status;

    /**
     * Identity of the signed-in user from preferences; each one falls back to "Data not found"
     * when its key is missing, and that text would then be sent as a request parameter.
     */
    private String user_id, user_name, user_name_bn, user_mobile, user_password, agent_id;

    /**
     * Form values for the pending add or edit; getParams reads them when Volley builds the body,
     * so they must be set before submitUser queues the request.
     */
    private String name, name_bn, mobile, password, user_type, balance, url;

    private DataSyncHelper dataSyncHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        // Only the activity's own process can read the "userInfo" preferences (MODE_PRIVATE).
        SharedPreferences prefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        user_name = prefs.getString("user_name", "Data not found");
        user_name_bn = prefs.getString("user_name_bn", "Data not found");
        agent_id = prefs.getString("agent_id", "Data not found");
        user_id = prefs.getString("user_id", "Data not found");
        user_mobile = prefs.getString("user_mobile", "Data not found");
        user_password = prefs.getString("user_password", "Data not found");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.add_user);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        // The bar stays visible until showData runs or the network fetch fails.
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_list);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        userList = new ArrayList<>();
        userListApi = new ArrayList<>();

        // The local table comes first: when it has any rows no network fetch happens here, and the
        // list is refreshed only by later server responses.
        List<UserModel> tempList = mySQLiteHelper.fetchUserList();
        if (tempList.size() > 0) {
            userList = tempList;
            showData();
        } else {
            fetchUserList();
        }

        fab.setOnClickListener(v -> {
            // "Not_id" is the marker openDialog checks to choose add mode; the empty strings are
            // never read in that mode.
            openDialog("Not_id", "", "", "", "", "", "");
        });

        // Built after the list load because only the dialog-driven actions (submit, status,
        // delete) use it; the initial fetch uses progressBar instead.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * id is either "Not_id" for a new user or the server id of the user being edited; in edit mode
     * userType and userPermission must not be null, since equals and contains are called on them.
     */
    public void openDialog(String id, String userName, String userNameBn, String userMobile, String userBalance, String userType, String userPermission) {

        // six-digit password for a newly added user
        password = String.valueOf(new SecureRandom().nextInt(900000) + 100000);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_user, null);

        TextInputLayout activity_user_name = (TextInputLayout) view.findViewById(R.id.user_name);
        TextInputLayout activity_user_name_bn = (TextInputLayout) view.findViewById(R.id.user_name_bn);
        TextInputLayout activity_mobile = (TextInputLayout) view.findViewById(R.id.mobile_number);
        TextInputLayout activity_balance = (TextInputLayout) view.findViewById(R.id.user_balance);
        LinearLayout activity_permissions = (LinearLayout) view.findViewById(R.id.user_permissions);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_user_type);
        AppCompatButton save_button = (AppCompatButton) view.findViewById(R.id.btn_save);
        AppCompatButton cancel_button = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        RadioButton admin_type = (RadioButton) view.findViewById(R.id.radio_user_admin);
        RadioButton user_type_button = (RadioButton) view.findViewById(R.id.radio_user_user);
        SwitchCompat switch_tp = (SwitchCompat) view.findViewById(R.id.switch_tp);
        SwitchCompat switch_customer_balance = (SwitchCompat) view.findViewById(R.id.switch_customer_balance);
        SwitchCompat switch_supplier_balance = (SwitchCompat) view.findViewById(R.id.switch_supplier_balance);
        SwitchCompat switch_lender_balance = (SwitchCompat) view.findViewById(R.id.switch_lender_balance);
        SwitchCompat switch_bank_balance = (SwitchCompat) view.findViewById(R.id.switch_bank_balance);
        SwitchCompat switch_employee_balance = (SwitchCompat) view.findViewById(R.id.switch_employee_balance);

        // Registered before the edit-mode prefill so that setChecked below also fires it; the
        // permissions panel is shown only while the "user" type button is checked and hidden for
        // any other choice.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            activity_permissions.setVisibility(View.GONE);
            if(user_type_button.isChecked())
                activity_permissions.setVisibility(View.VISIBLE);
        });

        String title;
        // The mode also picks the endpoint stored in url, which submitUser reads later.
        if (id.equals("Not_id")) {
            title = getString(R.string.add_new_user);
            url = URLs.ADD_USER;
        } else {
            title = getString(R.string.edit_user);
            // The mobile field is hidden but still filled in below, so the save checks on mobile
            // still pass and the stored number is sent with the edit.
            activity_mobile.setVisibility(View.GONE);
            url = URLs.EDIT_USER;
            Objects.requireNonNull(activity_user_name.getEditText()).setText(userName);
            Objects.requireNonNull(activity_user_name_bn.getEditText()).setText(userNameBn);
            Objects.requireNonNull(activity_mobile.getEditText()).setText(userMobile);
            Objects.requireNonNull(activity_balance.getEditText()).setText(userBalance);
            // Any type other than "admin" preselects the "user" button.
            if(userType.equals("admin"))
                admin_type.setChecked(true);
            else
                user_type_button.setChecked(true);
            // Permissions are a string of digit flags, one per switch; a switch is turned on when
            // its digit appears anywhere, so "15" turns on the TP and bank-balance switches.
            if(userPermission.contains("1"))
                switch_tp.setChecked(true);
            if(userPermission.contains("2"))
                switch_customer_balance.setChecked(true);
            if(userPermission.contains("3"))
                switch_supplier_balance.setChecked(true);
            if(userPermission.contains("4"))
                switch_lender_balance.setChecked(true);
            if(userPermission.contains("5"))
                switch_bank_balance.setChecked(true);
            if(userPermission.contains("6"))
                switch_employee_balance.setChecked(true);
            // When editing one's own account the "user" type button is hidden, leaving only the
            // admin choice visible.
            if(user_id.equals(id))
                user_type_button.setVisibility(View.GONE);
        }

        builder.setView(view);
        alertDialog = builder.create();
        // Outside taps do not close the form; only cancel or a successful save dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(title);
        alertDialog.show();

        cancel_button.setOnClickListener(view1 -> alertDialog.dismiss());

        save_button.setOnClickListener(v -> {
            // Flags are joined in fixed order 1 to 6 with unchecked ones left out, so TP plus bank
            // balance gives "15" and no switches gives an empty string.
            String tp = switch_tp.isChecked() ? "1" : "";
            String cb = switch_customer_balance.isChecked() ? "2" : "";
            String sb = switch_supplier_balance.isChecked() ? "3" : "";
            String lb = switch_lender_balance.isChecked() ? "4" : "";
            String bb = switch_bank_balance.isChecked() ? "5" : "";
            String eb = switch_employee_balance.isChecked() ? "6" : "";

            permission = tp+cb+sb+lb+bb+eb;
            name = Objects.requireNonNull(activity_user_name.getEditText()).getText().toString().trim();
            name_bn = Objects.requireNonNull(activity_user_name_bn.getEditText()).getText().toString().trim();
            mobile = Objects.requireNonNull(activity_mobile.getEditText()).getText().toString().trim();
            balance = Objects.requireNonNull(activity_balance.getEditText()).getText().toString().trim();

            // An empty Bangla name falls back to the English name.
            if(name_bn.isEmpty())
                name_bn = name;
            // A blank balance or a lone "." is sent as "0"; any other text is sent unchanged.
            if(balance.isEmpty() | balance.equals("."))
                balance = "0";

            // Returns null when no button is checked (id -1), which leaves user_type empty and
            // triggers the select-type message.
            RadioButton radioButton = (RadioButton) view.findViewById(radioGroup.getCheckedRadioButtonId());
            // user_type becomes the checked button's visible label text, not an id.
            if(radioButton == null)
                user_type = "";
            else
                user_type = radioButton.getText().toString();

            // Checks run in order and stop at the first failure: name, mobile present, mobile at
            // least 11 characters, type chosen. Only a failure on type or success clears the
            // mobile error.
            if (name.isEmpty()) {
                activity_user_name.getEditText().requestFocus();
            } else if (mobile.isEmpty()) {
                activity_mobile.getEditText().requestFocus();
            } else if (mobile.length() < 11) {
                activity_mobile.setError(getString(R.string.enter_11_digit_mobile_number));
            } else if (user_type.isEmpty()) {
                activity_mobile.setError(null);
                activity_mobile.setErrorEnabled(false);
                Toast.makeText(UserActivity.this, R.string.select_type, Toast.LENGTH_SHORT).show();
            } else {
                activity_mobile.setError(null);
                activity_mobile.setErrorEnabled(false);
                submitUser(id);
            }

        });

    }

    /**
     * Posts the form to the url chosen by openDialog. On a "success" message it closes the form,
     * texts the password for new users, and refreshes the list and local table from the response's
     * "user" array.
     */
    private void submitUser(String id) {
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                // The message is matched by substring, with "success" tested before
                // "mobile_exists" and "name_exists"; anything else shows the generic failure.
                if (message.contains("success")) {
                    alertDialog.dismiss();
                    if (id.equals("Not_id"))
                        SmsHelper.sendPassword(this, mobile, password);

                    // setModel runs only when at least one row was deleted, so with an empty local
                    // table the displayed list is not rebuilt from the response.
                    int deleteInt = mySQLiteHelper.deleteAllData("tbl_user");
                    if (deleteInt > 0) {
                        setModel(jsonObject.getString("user"));
                    }
                    // The response's "update" value is passed to the helper under "user" whether
                    // or not the list was rebuilt.
                    mySQLiteHelper.updateSingleColumn("user",jsonObject.getString("update"));
                    Toast.makeText(UserActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                }else if(message.contains("mobile_exists"))
                    Toast.makeText(UserActivity.this, R.string.this_number_already_registered, Toast.LENGTH_SHORT).show();
                else if(message.contains("name_exists"))
                    Toast.makeText(UserActivity.this, R.string.user_name_exist, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(UserActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                // Malformed JSON or a missing key only logs; the progress dialog is already
                // dismissed and the form stays open.
                e.printStackTrace();
            }
        }, error -> {
            try {
                progressDialog.dismiss();
                // A network check picks between a server-error message and a no-connection
                // message.
                if (isNetworkConnected()) {
                    Toast.makeText(UserActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("user_name", user_name);
                params.put("user_name_bn", user_name_bn);
                params.put("new_user_name", name);
                params.put("new_user_name_bn", name_bn);
                params.put("user_mobile", mobile);
                params.put("user_balance", balance);
                params.put("user_type", user_type);
                params.put("permissions", permission);
                params.put("edit_user_id", id);
                params.put("agent_id",agent_id);
                params.put("new_password",password);

                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Turns off Volley's response cache so each POST reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Sends the opposite of the current status: "1" becomes "0", and any other value, including
     * "0", becomes "1".
     */
    public void changeStatus(String id, String user_status) {
        if(user_status.equals("1"))
            status = "0";
        else
            status = "1";

        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.CHANGE_USER_STATUS, response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                // On success the list is rebuilt the same way as after an add or edit.
                if (message.contains("success")) {
                    int deleteInt = mySQLiteHelper.deleteAllData("tbl_user");
                    if (deleteInt > 0)
                        setModel(jsonObject.getString("user"));
                    mySQLiteHelper.updateSingleColumn("user",jsonObject.getString("update"));
                    Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            try {
                progressDialog.dismiss();
                if (isNetworkConnected()) {
                    Toast.makeText(this, R.string.error_message, Toast.LENGTH_LONG).show();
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
                params.put("user_id", user_id);
                params.put("user_name", user_name);
                params.put("user_name_bn", user_name_bn);
                params.put("id",id);
                params.put("agent_id",agent_id);
                params.put("status", status);

                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Nothing is sent until the delete button of the confirmation dialog is pressed; cancel does
     * nothing.
     */
    public void deleteUser(String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_delete));
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {});
        builder.setPositiveButton(R.string.delete, (dialogInterface, i) -> {

            progressDialog.show();
            request = new StringRequest(Request.Method.POST, URLs.DELETE_USER, response -> {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    if (message.contains("success")) {
                        // The server answers a delete with the remaining list, which replaces the
                        // local rows.
                        int deleteInt = mySQLiteHelper.deleteAllData("tbl_user");
                        if (deleteInt > 0)
                            setModel(jsonObject.getString("user"));
                        mySQLiteHelper.updateSingleColumn("user",jsonObject.getString("update"));
                        Toast.makeText(this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                    }else
                        Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                try {
                    progressDialog.dismiss();
                    if (isNetworkConnected()) {
                        Toast.makeText(this, R.string.error_message, Toast.LENGTH_LONG).show();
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
                    params.put("delete_user_id", id);
                    params.put("user_name", user_name);
                    params.put("user_name_bn", user_name_bn);
                    params.put("user_id", user_id);
                    params.put("agent_id",agent_id);

                    return params;
                }
            };
            if (queue == null) queue = Volley.newRequestQueue(this);
            request.setShouldCache(false);
            queue.add(request);

        });
        // This local dialog shadows the alertDialog field, so the form dialog kept there is not
        // replaced.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Loads the list from the server with the stored mobile and password. The raw response is
     * handed to DataSyncHelper.setUser, and the list is then read back from SQLite rather than
     * parsed here.
     */
    private void fetchUserList() {
        userListApi.clear();
        userList.clear();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_USER, response -> {
            progressBar.setVisibility(View.GONE);
            dataSyncHelper.setUser(response);
            // userList is replaced with a new list object, so showData must build a new adapter
            // around it.
            userList = mySQLiteHelper.fetchUserList();
            showData();

        }, error -> {
            try {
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
                params.put("mobile", user_mobile);
                params.put("password", user_password);
                return params;
            }
        };

        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Parses a JSON array of user objects into userList, refreshes the adapter, then adds each
     * model to SQLite. Any missing key throws JSONException, which stops the loop; models parsed
     * before it stay in the list but none are saved.
     */
    private void setModel(String jsonData) {
        // Clearing the list the adapter already holds, rather than making a new one, is what lets
        // notifyDataSetChanged show the new rows.
        userList.clear();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                UserModel model = new UserModel(jsonObject.getString("user_id"),
                        jsonObject.getString("user_name"), jsonObject.getString("user_name_bn"),
                        jsonObject.getString("user_mobile"), jsonObject.getString("user_password"),
                        jsonObject.getString("user_type"), jsonObject.getString("user_agent_id"), jsonObject.getString("user_balance"),
                        jsonObject.getString("user_status"), jsonObject.getString("user_permissions"),
                        jsonObject.getString("user_printer"), jsonObject.getString("user_entry_by"),
                        jsonObject.getString("user_entry_by_bn"),
                        jsonObject.getString("user_created_at"), jsonObject.getString("user_updated_at"));
                userList.add(model);
            }
            // adapter is set only by showData, so this relies on the list having been shown first.
            adapter.notifyDataSetChanged();
            for (int i = 0; i < userList.size(); i++)
                mySQLiteHelper.addUserList(userList.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds whatever userList holds now; an empty list shows no rows.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        adapter = new UserAdapter(userList, this);
        recyclerview.setAdapter(adapter);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected or still connecting counts as online; no active network means offline.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // Relies on MainActivity.instance being set, since it is a static reference to a live
        // MainActivity.
        MainActivity.instance.closeDrawer();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen locale through MainActivity after a configuration change.
        MainActivity.instance.loadLocale();
    }
}
