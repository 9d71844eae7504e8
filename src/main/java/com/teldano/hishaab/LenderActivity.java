/*
 * Shows and edits the lender records kept in the local SQLite store, and keeps them in step with a
 * remote server over Volley POST requests. On start it lists local lender rows, or downloads them
 * if none exist; setModel stores the downloaded rows in SQLite and redraws the list from there, so
 * the RecyclerView always shows what the database holds. The add/edit dialog copies its inputs
 * into shared fields that addNew, updateOffline and updateOnline then read. DataSyncHelper pushes
 * local changes on create, refresh, pause and resume. Language is read from the "settings"
 * preferences and applied on each lifecycle step.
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

import android.app.Activity;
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
import android.view.Menu;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LenderActivity extends AppCompatActivity {
    /**
     * list is what the adapter shows and is always reloaded from SQLite, while listApi only holds
     * the last parsed server rows until they are written to the database.
     */
    private List<CSLModel> list, listApi;
    private RecyclerView recyclerview;
    private CSLAdapter adapter;
    private TextInputLayout til_name, til_address, til_mobile, til_discount, til_balance;
    private RadioGroup radioGroup;
    private RadioButton balance_type_radio;
    private MaterialAutoCompleteTextView auto_address;
    /**
     * Read from the "userInfo" preferences in onCreate, with placeholder defaults when absent;
     * agent_id and user_id are sent with every server request.
     */
    private String user_name, user_name_bn, agent_id, user_id, permissions, lang;
    /**
     * Written by the save button handler, then read by addNew, updateOffline and updateOnline's
     * getParams; they must be set before any of those run.
     */
    private String name, address, mobile, discount, balance, balance_type, sms, user_type;
    private boolean isLender;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Request code that onActivityResult uses to route the contact picker's result to
     * contactPicked.
     */
    private final static int RESULT_PICK_CONTACT = 1;
    private ProgressDialog progressDialog;
    /**
     * One queue, created lazily by whichever request method runs first and shared by all requests;
     * onDestroy stops it.
     */
    private StringRequest request;
    private RequestQueue queue;
    /**
     * setLocale and loadLocale reassign sharedPreferences to the "settings" file, so after any
     * locale call this field no longer points at "userInfo".
     */
    private SharedPreferences sharedPreferences, sp_update;
    private SharedPreferences.Editor ed_update;

    private LinearLayout progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SuggestionsAdapter sg_adapter;
    private List<SuggestionsModel> suggestionsList;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private Toolbar toolbar;

    /**
     * Set in onCreate so getInstance can hand the live activity to other classes; it keeps
     * pointing at the last created instance.
     */
    public static LenderActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated with the chosen language's
        // strings.
        loadLocale();
        setContentView(R.layout.activity_lender);

        mySQLiteHelper = new MySQLiteHelper(LenderActivity.this);
        dataSyncHelper = new DataSyncHelper(LenderActivity.this);

        instance = this;

        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences sharedPreferences_s = getSharedPreferences("settings", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();
        lang = sharedPreferences_s.getString("lang", "bn");
        // Resets the sort toggle on every launch so the first tap on the sort item gives
        // descending balances.
        sharedPreferences.edit().putBoolean("sort_l", true).apply();

        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        agent_id = sharedPreferences.getString("agent_id", "Data not found");
        user_id = sharedPreferences.getString("user_id", "Data not found");
        user_type = sharedPreferences.getString("user_type", "user");
        permissions = sharedPreferences.getString("permissions", "0");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton add_lender = findViewById(R.id.add_lender);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        listApi = new ArrayList<>();
        suggestionsList = new ArrayList<>();

        // Local rows come first; the network is only used at startup when the store has no lender
        // rows.
        list = mySQLiteHelper.fetchCslList("lender");

        if (list.size() > 0) {
            showData();
        }else {
            progressBar.setVisibility(View.VISIBLE);
            fetchList();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        add_lender.setOnClickListener(v -> openDialog("Not_id", "Not_id", "", "", "", "", "", ""));
        setToolbarMenu();
        // A pull to refresh both downloads fresh rows and pushes pending local changes; without a
        // network it only stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()) {
                fetchList();
                dataSyncHelper.submitCSL();
            } else {
                Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        loadLocale();
        // Local changes are pushed when the screen leaves the foreground as well as when it
        // returns.
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();
        // Records in the "updates" preferences that no lender screen is in front; onResume writes
        // "lender" instead.
        ed_update.putString("activity", "no");
        ed_update.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLocale();
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();
        ed_update.putString("activity", "lender");
        ed_update.apply();
        // Reloads from SQLite on every resume, so edits saved by other screens or by the sync
        // helper show up here.
        showUpdateData();
        setToolbarMenu();
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    public void setToolbarMenu() {
        // Re-registered after each data load; sorting reorders list in place, so only a notify is
        // needed, not a new adapter.
        toolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.menu_up_down) {
                sortData();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        });
    }

    /**
     * Each server row replaces the local row with the same csl_id: all matching rows are deleted
     * first, then every parsed row is inserted, then the lender list is read back from SQLite.
     */
    private void setModel(String response) {
        list.clear();
        listApi.clear();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // csl_id fills both id arguments and csl_balance fills both balance arguments; any
                // missing key throws JSONException and drops the whole response into the catch.
                CSLModel model = new CSLModel(object.getString("csl_id"),
                        object.getString("csl_id"),
                        object.getString("csl_type"),
                        object.getString("csl_code"),
                        object.getString("csl_name"),
                        object.getString("csl_address"),
                        object.getString("csl_mobile"),
                        object.getString("csl_balance"),
                        object.getString("csl_balance"),
                        object.getString("csl_discount"),
                        object.getString("csl_sms"),
                        object.getString("csl_status"),
                        object.getString("csl_image"),
                        object.getString("csl_by"),
                        object.getString("csl_by_bn"),
                        object.getString("csl_updated_at"));
                listApi.add(model);
                mySQLiteHelper.deleteOfflineData("tbl_csl", "csl_id", object.getString("csl_id"));
            }
            for (int i = 0; i < listApi.size(); i++) {
                mySQLiteHelper.addCSLList(listApi.get(i));
            }

            list = mySQLiteHelper.fetchCslList("lender");

            showData();
            setToolbarMenu();
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh adapter over list and shows its size in the toolbar title, for example "(12)"
     * for twelve rows.
     */
    private void showData() {
        progressBar.setVisibility(View.GONE);

        adapter = new CSLAdapter(list, this);
        recyclerview.setAdapter(adapter);

        setSupportActionBar(toolbar);
        setToolbar(MainHelper.formatter("regular", -1,
                String.valueOf(list.size())));
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Only rebuilds the adapter when one already exists, so before the first load finishes this
     * only refreshes list without touching the view.
     */
    public void showUpdateData() {
        list.clear();
        list = mySQLiteHelper.fetchCslList("lender");
        if (adapter != null) {
            adapter = new CSLAdapter(list, this);
            recyclerview.setAdapter(adapter);

            setSupportActionBar(toolbar);
            setToolbar(MainHelper.formatter("regular", -1,
                    String.valueOf(list.size())));
        }
    }

    /**
     * singleId "Not_id" means adding a new lender; otherwise the dialog is filled for editing. On
     * save, id "Not_id" adds, id "0" marks a record that is only stored locally and is updated in
     * SQLite, and any other id is sent to the server first.
     */
    public void openDialog(final String singleId, final String id, final String lender_name, final String lender_address, final String lender_mobile, final String lender_discount, final String lender_balance, final String lender_sms) {
        alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_csl, null);
        ShapeableImageView add_contact = view.findViewById(R.id.add_contact);
        til_name = view.findViewById(R.id.edt_name);
        til_address = view.findViewById(R.id.edt_address);
        auto_address = (MaterialAutoCompleteTextView) til_address.getEditText();
        til_mobile = view.findViewById(R.id.edt_mobile);
        til_discount = view.findViewById(R.id.edt_discount);
        til_balance = view.findViewById(R.id.edt_balance);
        radioGroup = view.findViewById(R.id.radio_balance_type);
        RadioButton radio_balance_debts = view.findViewById(R.id.radio_balance_debts);
        RadioButton radio_balance_owed = view.findViewById(R.id.radio_balance_owed);
        LinearLayout layout_balance = view.findViewById(R.id.layout_balance);
        TextView save = view.findViewById(R.id.save);
        TextView star = view.findViewById(R.id.star);
        CheckBox send_sms = view.findViewById(R.id.send_sms);
        // The SMS box and discount field are hidden, so on save sms comes from the existing
        // value's checkbox state and discount from the prefilled text.
        send_sms.setVisibility(View.GONE);
        til_discount.setVisibility(View.GONE);
        star.setVisibility(View.GONE);

        add_contact.setOnClickListener(v -> {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
        });

        if (singleId.equals("Not_id")) {
            alert.setTitle(R.string.add_new_lender);

        } else {
            alert.setTitle(R.string.edit_lender);
            til_name.getEditText().setText(lender_name);
            til_address.getEditText().setText(lender_address);
            til_mobile.getEditText().setText(lender_mobile);
            til_discount.getEditText().setText(lender_discount);

            // Negative balances mean owed: for example "-250" shows as "250.0" with owed checked,
            // and non-negative values check debts. lender_balance must parse as a number here.
            if (Double.parseDouble(lender_balance) < 0) {
                radio_balance_owed.setChecked(true);
                til_balance.getEditText().setText(String.valueOf(Double.parseDouble(lender_balance) * -1));
            } else {
                til_balance.getEditText().setText(lender_balance);
                radio_balance_debts.setChecked(true);
            }

            if (lender_sms.equals("1")) {
                send_sms.setChecked(true);
            }

            // Balance entry is shown to admins or when permissions contains "2" as a substring, so
            // "12" also matches.
            if (user_type.equals("admin") | permissions.contains("2")) {
                layout_balance.setVisibility(View.VISIBLE);
            }else {
                layout_balance.setVisibility(View.GONE);
            }
        }

        alert.setView(view);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        save.setOnClickListener(v -> {
            name = til_name.getEditText().getText().toString().trim();
            address = til_address.getEditText().getText().toString().trim();
            mobile = til_mobile.getEditText().getText().toString().trim();
            discount = til_discount.getEditText().getText().toString().trim();
            balance = til_balance.getEditText().getText().toString().trim();
            // Empty or lone-dot input becomes "0" so the parseDouble calls below do not throw.
            if (balance.equals("") || balance.equals(".")) {
                balance = "0";
            }
            if (discount.equals("") || discount.equals(".")) {
                discount = "0";
            }

            // The checked button's label decides the sign, so it must match the owed string
            // resource exactly.
            balance_type_radio = view.findViewById(radioGroup.getCheckedRadioButtonId());
            if (balance_type_radio == null) {
                balance_type = "";
            } else {
                balance_type = balance_type_radio.getText().toString();
            }
            // Owed amounts are stored negative: entering 250 with owed selected gives "-250.0".
            if (balance_type.equals(getString(R.string.owed))) {
                balance = String.valueOf(Double.parseDouble(balance) * -1);
            }

            if (send_sms.isChecked()) {
                sms = "1";
            } else {
                sms = "0";
            }

            // Name and address are required; focus moves to the first empty one and nothing is
            // saved.
            if (name.isEmpty()) {
                til_name.requestFocus();
            } else if (address.isEmpty()) {
                til_address.requestFocus();
            } else if (Double.parseDouble(balance) > 0) {
                if (balance_type.isEmpty()) {
                    Toast.makeText(this, R.string.select_debts_owed, Toast.LENGTH_SHORT).show();
                } else {
                    // In add mode name is non-empty here and never equals the empty original, so
                    // the && stops before parseDouble reaches the empty original discount and
                    // balance.
                    if (name.equals(lender_name) && address.equals(lender_address) && mobile.equals(lender_mobile) && Double.parseDouble(discount) == Double.parseDouble(lender_discount) && Double.parseDouble(balance) == Double.parseDouble(lender_balance) && sms.equals(lender_sms)) {
                        Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!id.equals("Not_id")) {
                            if (id.equals("0")) {
                                updateOffline(singleId);
                            } else {
                                updateOnline(singleId, id);
                            }
                        } else {
                            addNew();
                        }
                    }
                }
            } else {
                if (name.equals(lender_name) && address.equals(lender_address) && mobile.equals(lender_mobile) && Double.parseDouble(discount) == Double.parseDouble(lender_discount) && Double.parseDouble(balance) == Double.parseDouble(lender_balance) && sms.equals(lender_sms)) {
                    Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                } else {
                    if (!id.equals("Not_id")) {
                        if (id.equals("0")) {
                            updateOffline(singleId);
                        } else {
                            updateOnline(singleId, id);
                        }
                    } else {
                        addNew();
                    }
                }
            }
        });

        // Suggestions are requested each time the dialog opens and attached to the address field
        // when they arrive.
        fetchAutoSuggestions();
    }

    
    /**
     * Writes the edited fields, with balance passed for both balance columns, plus the editor's
     * names and a timestamp, then reloads list and hands it to the existing adapter.
     */
    private void updateOffline(String singleId) {
        mySQLiteHelper.updateCSL(singleId, name, address, mobile, discount, balance, balance, sms, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();

        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchCslList("lender");
        adapter.setData(list);
    }
    
    /**
     * Inserts a new "lender" row locally, refreshes the list, then asks the sync helper to push
     * pending rows to the server.
     */
    private void addNew() {
        progressDialog.show();
        mySQLiteHelper.addCSL("lender", name, address, mobile, discount, balance, balance, sms, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();

        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchCslList("lender");
        showData();
        setToolbarMenu();
        dataSyncHelper.submitCSL();
    }

    private void updateOnline(String singleId, String csl_id) {
        progressDialog.show();
        // The local row is only changed after the server answers "success"; on failure the dialog
        // stays open with the user's input.
        request = new StringRequest(Request.Method.POST, URLs.EDIT_CSL, response -> {
            try {
                JSONObject object = new JSONObject(response);
               if (object.getString("message").equals("success")) {
                   updateOffline(singleId);
                   Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                   // When the "isCSL" flag in "updates" is false, the server's "update" value is
                   // also written through updateSingleColumn for "csl".
                   if (!sp_update.getBoolean("isCSL", true)) {
                       mySQLiteHelper.updateSingleColumn("csl", object.getString("update"));
                   }
               }else {
                   Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();
            alertDialog.dismiss();
        }, error -> {
            progressDialog.dismiss();
            try {
                if (isNetworkConnected()) {
                    Toast.makeText(LenderActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LenderActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("csl_id", csl_id);
                map.put("agent_id", agent_id);
                map.put("user_id", user_id);
                map.put("user_name", user_name);
                map.put("user_name_bn", user_name_bn);
                map.put("name", name);
                map.put("address", address);
                map.put("mobile", mobile);
                map.put("discount", discount);
                map.put("balance", balance);
                map.put("sms", sms);
                return map;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(LenderActivity.this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Copies the picked contact's number into the mobile field; any failure, such as a null intent
     * or empty cursor, is caught and only logged.
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String num = cursor.getString(phoneIndex);
                til_mobile.getEditText().setText(num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (RESULT_PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    contactPicked(data);
                }
                break;
            case (2):
                // CSLAdapter's PICK_IMAGE_REQUEST: the photo dialog's picture.
                adapter.handleImagePickerResult(requestCode, resultCode, data);
                break;
        }
    }

    public static LenderActivity getInstance() {
        return instance;
    }

    /**
     * Title is the lender label followed by the count in parentheses.
     */
    public void setToolbar(String value) {
        toolbar.setTitle(getString(R.string.lender)+" ("+value+")");
    }

    /**
     * On success the raw response goes to setModel; on failure both spinners stop and the toast
     * tells a server error apart from no connection.
     */
    private void fetchList() {
        request = new StringRequest(Request.Method.POST, URLs.FETCH_LENDER, this::setModel, error -> {
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            try {
                if (isNetworkConnected()) {
                    Toast.makeText(LenderActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LenderActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("agent_id", agent_id);
                map.put("user_id", user_id);
                return map;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Toggles between descending and ascending balance order using the stored "sort_l" flag: with
     * the flag true, balances 50, -20 and 300 become 300, 50, -20 and the flag flips to false.
     */
    private void sortData() {
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        boolean boolean_key = sharedPreferences.getBoolean("sort_l", true);

        Comparator<CSLModel> comparator = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            comparator = Comparator.comparingDouble(o -> Double.parseDouble(o.getBalance()));
        }
        if (boolean_key) {
            Collections.sort(list, Collections.reverseOrder(comparator));
            sharedPreferences.edit().putBoolean("sort_l", false).apply();
        } else {
            Collections.sort(list, comparator);
            sharedPreferences.edit().putBoolean("sort_l", true).apply();
        }
    }

    /**
     * Address suggestions for this agent; errors are only logged, so the field just works without
     * suggestions.
     */
    private void fetchAutoSuggestions() {
        suggestionsList.clear();
        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    SuggestionsModel model = new SuggestionsModel(object.getString("suggestion_name"),
                            object.getString("suggestion_name_bn"),
                            object.getString("suggestion_tag"),
                            object.getString("suggestion_tag_bn"));
                    suggestionsList.add(model);
                    // The adapter is rebuilt for each row, so the one left attached after the loop
                    // holds every parsed suggestion. Suggestions show after two typed characters.
                    sg_adapter = new SuggestionsAdapter(this, suggestionsList);
                    auto_address.setThreshold(2);
                    auto_address.setAdapter(sg_adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("agent_id", agent_id);
                map.put("type", "address");
                return map;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(LenderActivity.this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * True when a network is active, connected or still connecting; it does not check that the
     * server can be reached.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.supplier_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on each keystroke; submit does nothing extra.
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Changes the default locale and this activity's resource configuration, then saves the code
     * as "lang" so later loadLocale calls reapply it.
     */
    public void setLocale(String value) {
        Locale locale = new Locale(value);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("lang", value);
        ed.apply();
    }

    /**
     * Uses "bn" when no language has been saved.
     */
    public void loadLocale() {
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        String selected_lang = sharedPreferences.getString("lang", "bn");
        setLocale(selected_lang);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        // Reloads the locale through MainActivity's static instance rather than this activity's
        // own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
