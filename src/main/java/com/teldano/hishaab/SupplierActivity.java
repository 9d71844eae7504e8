/*
 * Shows the supplier list from the local SQLite table, lets the user add or edit a supplier in a
 * dialog, and keeps the table in step with the server. onCreate shows stored rows at once; if
 * there are none, fetchList posts to the server and setModel swaps the returned rows into SQLite,
 * reloads them and calls showData to rebuild the adapter. The save button in openDialog copies the
 * form into shared fields that addNew, updateOffline and updateOnline then read, so those fields
 * must be set before any of the three runs. The lifecycle hooks push pending local changes through
 * DataSyncHelper and write an "activity" marker into the "updates" preferences.
 */
package com.teldano.hishaab;

import AdapterClass.CSLAdapter;
import AdapterClass.SuggestionsAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.CSLModel;
import ModelClass.SuggestionsModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierActivity extends AppCompatActivity {

    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;

    private Toolbar toolbar;
    private RecyclerView recyclerview;
    private CSLAdapter adapter;

    private LinearLayout progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * list is what the adapter shows and is always reloaded from SQLite; listApi only holds the
     * parsed server rows while setModel runs.
     */
    private List<CSLModel> list, listApi;
    /**
     * Set by the dialog's save click and read later by addNew, updateOffline and the request
     * parameters, so each request sends the values from the last save.
     */
    private String name, address, mobile, discount, balance, sms, balance_type;

    private StringRequest request;
    private RequestQueue queue;
    /**
     * Request code for the contact picker; onActivityResult routes on it.
     */
    private static final int RESULT_PICK_CONTACT = 1;
    private boolean isSupplier;
    private String agent_id, user_id, user_type, permissions;
    private String user_name, user_name_bn;
    private String lang, title;
    private ProgressDialog progressDialog;

    /**
     * Assigned in onCreate and not reset in this class, so getInstance returns the most recently
     * created activity.
     */
    public static SupplierActivity instance;

    private AlertDialog.Builder alert;
    private TextInputLayout til_name, til_address, til_mobile, til_discount, til_balance;
    private RadioGroup radioGroup;
    private RadioButton balance_type_radio;
    private AlertDialog alertDialog;
    private MaterialAutoCompleteTextView auto_address;
    /**
     * ed_update writes the "activity" marker; sp_update is also read in updateOnline for the
     * "isCSL" flag.
     */
    private SharedPreferences.Editor ed_update;
    private SharedPreferences sharedPreferences, sp_update;
    private SuggestionsAdapter sg_adapter;
    private List<SuggestionsModel> suggestionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout already uses the
        // stored language.
        loadLocale();
        setContentView(R.layout.activity_supplier);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        instance = this;

        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();

        lang = sp.getString("lang", "bn");
        // Resets the sort direction on every create, so the first tap on the sort item sorts by
        // descending balance.
        sharedPreferences.edit().putBoolean("sort_s", true).apply();

        // If the preference is missing, the default text is what gets sent to the server and
        // written into new rows.
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        agent_id = sharedPreferences.getString("agent_id", "Data not found");
        user_id = sharedPreferences.getString("user_id", "Data not found");

        user_type = sharedPreferences.getString("user_type", "user");
        permissions = sharedPreferences.getString("permissions", "0");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton add_supplier = findViewById(R.id.add_supplier);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerview.addItemDecoration(dividerItemDecoration);

        list = new ArrayList<>();
        listApi = new ArrayList<>();
        suggestionsList = new ArrayList<>();

        // Local data comes first: stored supplier rows appear without a network call, and only an
        // empty table triggers fetchList with the progress bar visible.
        List<CSLModel> offlineList = mySQLiteHelper.fetchCslList("supplier");
        if (offlineList.size() > 0) {
            list = offlineList;
            showData();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            fetchList();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // "Not_id" in both id arguments puts openDialog in add mode, which sets the add title and
        // routes save to addNew.
        add_supplier.setOnClickListener(v -> openDialog("Not_id", "Not_id", "", "", "", "", "", ""));
        setToolbarMenu();

        // A refresh pulls the server list and pushes unsent local rows; with no connection it only
        // stops the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()) {
                fetchList();
                dataSyncHelper.submitCSL();
            } else {
                Toast.makeText(SupplierActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        loadLocale();

        // Leaving the screen pushes local additions and edits, then replaces the "supplier" marker
        // written in onResume with "no".
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();

        ed_update.putString("activity", "no");
        ed_update.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadLocale();
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();

        // Marks this screen as active; showUpdateData then reloads rows from SQLite so changes
        // made elsewhere appear.
        ed_update.putString("activity", "supplier");
        ed_update.apply();

        showUpdateData();
        setToolbarMenu();
    }

    public void setToolbarMenu() {
        // Only the sort item is handled; sortData reorders list in place and the adapter is told
        // to redraw.
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_up_down:
                    sortData();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Both lists are cleared before parsing. A JSONException stops processing, shows an error and
     * reloads the list from SQLite.
     */
    private void setModel(String response) {
        list.clear();
        listApi.clear();
        try {
            JSONArray array = new JSONArray(response);
            // ids keeps the csl_id of each parsed row for the delete pass below.
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each field is read with getString, so a missing key throws and ends the loop
                // before any SQLite change is made, leaving the local table untouched.
                CSLModel model = new CSLModel(
                        jsonObject.getString("csl_id"),
                        jsonObject.getString("csl_id"),
                        jsonObject.getString("csl_type"),
                        jsonObject.getString("csl_code"),
                        jsonObject.getString("csl_name"),
                        jsonObject.getString("csl_address"),
                        jsonObject.getString("csl_mobile"),
                        jsonObject.getString("csl_balance"),
                        jsonObject.getString("csl_balance"),
                        jsonObject.getString("csl_discount"),
                        jsonObject.getString("csl_sms"),
                        jsonObject.getString("csl_status"),
                        jsonObject.getString("csl_image"),
                        jsonObject.getString("csl_by"),
                        jsonObject.getString("csl_by_bn"),
                        jsonObject.getString("csl_updated_at")
                );
                listApi.add(model);
                ids.add(jsonObject.getString("csl_id"));
            }

            // Delete-then-insert by csl_id: server rows replace local rows with the same csl_id,
            // while local rows absent from the response (such as unsent ones) stay.
            for (int i = 0; i < ids.size(); i++) {
                mySQLiteHelper.deleteOfflineData("tbl_csl", "csl_id", ids.get(i));
            }

            for (int i = 0; i < listApi.size(); i++) {
                mySQLiteHelper.addCSLList(listApi.get(i));
            }

            // The list is read back from SQLite, not taken from listApi, so local-only rows are
            // still shown.
            list = mySQLiteHelper.fetchCslList("supplier");
            showData();
            setToolbarMenu();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(SupplierActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            list = mySQLiteHelper.fetchCslList("supplier");
            showData();
            setToolbarMenu();
        }
    }

    /**
     * A new adapter is built on every call; the count, e.g. 12 rows, goes through
     * MainHelper.formatter and setToolbar puts it in parentheses after the supplier label.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);
        adapter = new CSLAdapter(list, this);
        recyclerview.setAdapter(adapter);
        setSupportActionBar(toolbar);
        setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The adapter is rebuilt only if showData has already created one; before the first load
     * finishes, only list is refreshed.
     */
    public void showUpdateData() {
        list.clear();
        list = mySQLiteHelper.fetchCslList("supplier");

        if (adapter  != null) {
            adapter = new CSLAdapter(list, this);
            recyclerview.setAdapter(adapter);
            setSupportActionBar(toolbar);
            setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
        }
    }

    /**
     * localId "Not_id" means add mode; in edit mode csl_id "0" marks a row not yet on the server.
     * supBalance must parse as a number in edit mode. The sup* values are kept for the
     * nothing-changed check.
     */
    public void openDialog(String localId, String csl_id, String supName, String supAddr, String supMobile, String supDiscount, String supBalance, String supSms) {
        alert = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_csl, null);

        ShapeableImageView add_contact = view.findViewById(R.id.add_contact);
        til_name = view.findViewById(R.id.edt_name);
        til_address = view.findViewById(R.id.edt_address);
        // The address field must be a MaterialAutoCompleteTextView; fetchAutoSuggestions attaches
        // its adapter to it.
        auto_address = (MaterialAutoCompleteTextView) til_address.getEditText();

        til_mobile = view.findViewById(R.id.edt_mobile);
        til_discount = view.findViewById(R.id.edt_discount);
        til_balance = view.findViewById(R.id.edt_balance);

        radioGroup = view.findViewById(R.id.radio_balance_type);
        RadioButton radio_debts = view.findViewById(R.id.radio_balance_debts);
        RadioButton radio_owed = view.findViewById(R.id.radio_balance_owed);
        
        LinearLayout layout_balance = view.findViewById(R.id.layout_balance);

        TextView save = view.findViewById(R.id.save);
        TextView star = view.findViewById(R.id.star);
        CheckBox send_sms = view.findViewById(R.id.send_sms);

        // For suppliers the SMS box, the discount field and the star are hidden, but save still
        // reads them, so discount keeps its loaded value, or "0" when blank.
        send_sms.setVisibility(View.GONE);
        til_discount.setVisibility(View.GONE);
        star.setVisibility(View.GONE);

        // The picked number comes back through onActivityResult into til_mobile, which points to
        // the most recently inflated dialog.
        add_contact.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, RESULT_PICK_CONTACT);
        });

        if (localId.equals("Not_id")) {
            alert.setTitle(R.string.add_new_supplier);
        } else {
            alert.setTitle(R.string.edit_supplier);
            Objects.requireNonNull(til_name.getEditText()).setText(supName);
            Objects.requireNonNull(til_address.getEditText()).setText(supAddr);
            Objects.requireNonNull(til_mobile.getEditText()).setText(supMobile);
            Objects.requireNonNull(til_discount.getEditText()).setText(supDiscount);
            
            // The sign encodes direction: "-250" is shown as 250.0 with owed checked, while zero
            // or a positive value shows as debts.
            if (Double.parseDouble(supBalance) < 0) { // owed
                radio_owed.setChecked(true);
                Objects.requireNonNull(til_balance.getEditText()).setText(String.valueOf(Double.parseDouble(supBalance) * -1));
            } else { // debts
                Objects.requireNonNull(til_balance.getEditText()).setText(supBalance);
                radio_debts.setChecked(true);
            }

            if (supSms.equals("1")) {
                send_sms.setChecked(true);
            }

            // In edit mode the balance section is shown only to admins or when the permissions
            // string contains "2"; add mode leaves the layout's own visibility.
            if (user_type.equals("admin") | permissions.contains("2")) {
                layout_balance.setVisibility(View.VISIBLE);
            } else {
                layout_balance.setVisibility(View.GONE);
            }
        }

        alert.setView(view);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The listener is attached after show; the dialog stays open on validation failures and
        // closes only in updateOffline or addNew.
        save.setOnClickListener(v -> {
            name =  Objects.requireNonNull(til_name.getEditText()).getText().toString().trim();
            address =  Objects.requireNonNull(til_address.getEditText()).getText().toString().trim();
            mobile =  Objects.requireNonNull(til_mobile.getEditText()).getText().toString().trim();
            discount =  Objects.requireNonNull(til_discount.getEditText()).getText().toString().trim();
            balance =  Objects.requireNonNull(til_balance.getEditText()).getText().toString().trim();

            // A blank value or a lone "." counts as 0, so the parseDouble calls below get a
            // number.
            if (balance.equals("") || balance.equals(".")) {
                balance = "0";
            }

            if (discount.equals("") || discount.equals(".")) {
                discount = "0";
            }

            // find the radio button by returned id
            balance_type_radio = view.findViewById(radioGroup.getCheckedRadioButtonId());
            // getCheckedRadioButtonId gives -1 when nothing is checked, which finds no view, so
            // the balance type is empty.
            if (balance_type_radio == null) {
                balance_type = "";
            } else {
                balance_type =  balance_type_radio.getText().toString();
            }

            // The match is on the radio label text against R.string.owed; owed flips the sign, so
            // 100 becomes "-100.0".
            if (balance_type.equals(getString(R.string.owed))) {
                balance = String.valueOf(Double.parseDouble(balance) * -1);
            }

            if (send_sms.isChecked()) {
                sms = "1";
            } else {
                sms = "0";
            }

            if (name.isEmpty()) {
                til_name.requestFocus();
            } else if (address.isEmpty()) {
                til_address.requestFocus();
            } else if (Double.parseDouble(balance) > 0 && balance_type.isEmpty()) {
                Toast.makeText(SupplierActivity.this, R.string.select_debts_owed, Toast.LENGTH_SHORT).show();
            } else if (name.equals(supName) && address.equals(supAddr) && mobile.equals(supMobile) && Double.parseDouble(discount) == Double.parseDouble(supDiscount) && Double.parseDouble(balance) == Double.parseDouble(supBalance) && sms.equals(supSms)) {
                Toast.makeText(SupplierActivity.this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
            } else {
                // "Not_id" means add, "0" means a local-only row edited in SQLite alone, and any
                // other id goes to the server first and to SQLite after success.
                if (!csl_id.equals("Not_id")) {
                    if (csl_id.equals("0")) { // offline
                        updateOffline(localId);
                    } else { // online
                        updateOnline(localId, csl_id);
                    }
                } else {
                    addNew();
                }
            }
        });

        fetchAutoSuggestions();
    }

    private void updateOffline(String localId) {
        // Writes the shared fields into the local row with a fresh timestamp, then hands the
        // reloaded list to the existing adapter.
        mySQLiteHelper.updateCSL(localId, name, address, mobile, discount, balance, balance, sms, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(SupplierActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();

        list.clear();
        list = mySQLiteHelper.fetchCslList("supplier");
        adapter.setData(list);
    }

    private void addNew() {
        progressDialog.show();
        // The row is stored locally only; submitCSL afterwards pushes it to the server. Progress
        // is shown and dismissed within this same synchronous call.
        mySQLiteHelper.addCSL("supplier", name, address, mobile, discount, balance, balance, sms, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(SupplierActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        alertDialog.dismiss();

        list.clear();
        list = mySQLiteHelper.fetchCslList("supplier");
        showData();
        setToolbarMenu();
        dataSyncHelper.submitCSL();
    }

    private void updateOnline(String localId, String csl_id) {
        progressDialog.show();
        // On a "success" message the same values go into SQLite through updateOffline; any other
        // message only shows a failure toast, and a parse error just logs.
        request = new StringRequest(Request.Method.POST, URLs.EDIT_CSL, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("message").equals("success")) {
                    updateOffline(localId);
                    Toast.makeText(SupplierActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();

                    // Defaults to true, so the "update" value is stored only when "isCSL" has been
                    // set to false.
                    if (!sp_update.getBoolean("isCSL", true)) {
                        mySQLiteHelper.updateSingleColumn("csl", object.getString("update"));
                    }
                } else {
                    Toast.makeText(SupplierActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }, error -> {
            // The error toast differs by whether any network is connected at the moment of
            // failure.
            progressDialog.dismiss();
            try {
                if (isNetworkConnected()) {
                    Toast.makeText(SupplierActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SupplierActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            // Read when Volley builds the body, so the values come from the fields set by the last
            // save click.
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("csl_id", csl_id);
                hashMap.put("agent_id", agent_id);
                hashMap.put("user_id", user_id);
                hashMap.put("user_name", user_name);
                hashMap.put("user_name_bn", user_name_bn);
                hashMap.put("name", name);
                hashMap.put("address", address);
                hashMap.put("mobile", mobile);
                hashMap.put("discount", discount);
                hashMap.put("balance", balance);
                hashMap.put("sms", sms);
                return hashMap;
            }
        };
        // One queue is created lazily, shared by all three requests here, and stopped in
        // onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Caching is off so every call reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Reads the NUMBER column of the first row for the picked URI; any failure, such as null data
     * or a missing column, is logged and leaves the field as it was, and the cursor is closed in
     * finally.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo;
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneNo = cursor.getString(phoneIndex);
            Objects.requireNonNull(til_mobile.getEditText()).setText(phoneNo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_PICK_CONTACT:
                // A cancelled pick is ignored.
                if (resultCode == RESULT_OK) {
                    contactPicked(data);
                }
                break;
            case 2:
                // CSLAdapter's PICK_IMAGE_REQUEST: the photo dialog's picture.
                adapter.handleImagePickerResult(requestCode, resultCode, data);
                break;
        }
    }

    public static SupplierActivity getInstance() {
        return instance;
    }

    public void setToolbar(String title) {
        toolbar.setTitle(getString(R.string.supplier) + " (" + title + ")");
    }

    /**
     * A successful response goes straight to setModel; on error both progress indicators are
     * cleared so the screen does not stay loading.
     */
    private void fetchList() {
        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUPPLIER, this::setModel, error -> {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (isNetworkConnected()) {
                    Toast.makeText(SupplierActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SupplierActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", agent_id);
                hashMap.put("user_id", user_id);
                return hashMap;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * The stored flag alternates the order: balances 50, -20, 300 sort to 300, 50, -20, then on
     * the next tap to -20, 50, 300. Every balance must parse as a double.
     */
    private void sortData() {
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        boolean sort = sp.getBoolean("sort_s", true);

        Comparator<CSLModel> cslModelComparator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cslModelComparator = Comparator.comparingDouble(o -> Double.parseDouble(o.getBalance()));
        }

        if (sort) { // descending by balance
            Collections.sort(list, Collections.reverseOrder(cslModelComparator));
            sp.edit().putBoolean("sort_s", false).apply();
        } else { // ascending by balance
            Collections.sort(list, cslModelComparator);
            sp.edit().putBoolean("sort_s", true).apply();
        }
    }

    /**
     * Runs each time the dialog opens and asks for "address" suggestions; the result attaches to
     * auto_address of the newest dialog and shows after two typed characters.
     */
    private void fetchAutoSuggestions() {
        // Cleared first so reopening the dialog does not add duplicate entries.
        suggestionsList.clear();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    SuggestionsModel model = new SuggestionsModel(
                            jsonObject.getString("suggestion_name"),
                            jsonObject.getString("suggestion_name_bn"),
                            jsonObject.getString("suggestion_tag"),
                            jsonObject.getString("suggestion_tag_bn")
                    );

                    suggestionsList.add(model);

                    // The adapter is rebuilt for each element, so only the last one, which holds
                    // every suggestion, stays attached.
                    sg_adapter = new SuggestionsAdapter(this, suggestionsList);
                    auto_address.setThreshold(2);
                    auto_address.setAdapter(sg_adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace) {
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", agent_id);
                hashMap.put("type", "address");
                return hashMap;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connection that is still being set up counts as connected; the result only chooses an
        // error message or allows a refresh.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.supplier_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        // Each keystroke filters through the current adapter's filter; submitting the query does
        // nothing extra.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Applies the language to the default locale and to the resource configuration, then saves it
     * back to "settings".
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);

        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("lang", lang);
        ed.apply();
    }

    /**
     * Reads the saved language, "bn" if none, and reapplies it through setLocale, which writes the
     * same value back.
     */
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        String language = prefs.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied through MainActivity's static instance, not this activity.
        MainActivity.instance.loadLocale();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stopping the queue halts dispatch of requests still waiting.
            queue.stop();
        }
    }
}
