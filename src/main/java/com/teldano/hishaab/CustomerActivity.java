/*
 * Lists, adds and edits customers, with SQLite as the store the screen always reads from and a
 * server as the remote copy. On start the list comes from SQLite, and only when that is empty is
 * the server fetch endpoint called; its JSON rows replace matching local rows, and the list is
 * then read back from SQLite. A dialog adds or edits one customer. New entries and entries whose
 * csl_id is "0" are written only to SQLite, while entries with a server id are posted first and
 * written locally only after the server answers "success". Swipe refresh, onResume and onPause
 * hand pending rows to DataSyncHelper, and onResume/onPause record in the "updates" preferences
 * whether this screen is the active one.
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

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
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

/**
 * Keeps its live instance in a static field so other code can reach it, for example to call
 * showUpdateData. onDestroy clears that field only if it still points to this activity, so a newer
 * instance is not wiped by an older one.
 */
public class CustomerActivity extends AppCompatActivity {
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Filled from the "userInfo" preferences in onCreate. Missing values fall back to literal
     * placeholder strings, and those are sent to the server unchanged.
     */
    private String lang,user_name,user_name_bn,agent_id,user_id,user_type,permissions;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private TextInputLayout til_name,til_address,til_mobile,til_discount,til_balance;
    private CSLAdapter adapter;
    /**
     * Set by the save handler in openDialog and read afterwards by updateOffline, addNew and the
     * getParams of updateOnline. getParams reads these fields when Volley builds the request body,
     * not when the request object is created.
     */
    private String title,mobile,name,address,balance,discount,sms,balance_type;
    private RadioButton balance_type_radio;
    private RadioGroup radioGroup;
    /**
     * list is what the adapter shows and is always reloaded from SQLite after a write. listApi
     * holds parsed server rows only while setModel runs.
     */
    private List<CSLModel> list,listApi;
    private List<SuggestionsModel> suggestionsList;
    private RecyclerView recyclerview;
    private Toolbar toolbar;
    private LinearLayout progressBar;
    private ProgressDialog progressDialog;
    /**
     * Every network call overwrites request. All of them share one queue, which is created lazily
     * on first use and stopped in onDestroy.
     */
    private StringRequest request;
    private RequestQueue queue;
    private MaterialAutoCompleteTextView auto_address;

    /**
     * sp_update ("updates") stores which screen is active and the "isCSL" flag that updateOnline
     * checks.
     */
    private SharedPreferences sharedPreferences,sp_update;
    private SharedPreferences.Editor ed_update;
    public static CustomerActivity instance;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SuggestionsAdapter sg_adapter;
    private DataSyncHelper dataSyncHelper;


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Results for
     * PICK_IMAGE_REQUEST are forwarded to the adapter.
     */
    private final static int RESULT_PICK_CONTACT = 1;
    int PICK_IMAGE_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadLocale();
        setContentView(R.layout.activity_customer);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;


        sharedPreferences = getSharedPreferences("userInfo",0);
        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
        sp_update = getSharedPreferences("updates",MODE_PRIVATE);
        ed_update = sp_update.edit();
        lang = sp.getString("lang","bn");
        // Resets the sort toggle on every create, so the first tap on the sort item always sorts
        // descending.
        sharedPreferences.edit().putBoolean("sort_c", true).apply();

        user_name = sharedPreferences.getString("user_name","Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn","Data not found");
        agent_id = sharedPreferences.getString("agent_id", "Data not found");
        user_id = sharedPreferences.getString("user_id", "Data not found");
        user_type = sharedPreferences.getString("user_type", "user");
        permissions = sharedPreferences.getString("permissions", "0");

        swipeRefreshLayout = findViewById(R.id.refresh);
        FloatingActionButton add_customer = findViewById(R.id.add_customer);
        recyclerview = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        list = new ArrayList<>();
        listApi = new ArrayList<>();
        suggestionsList = new ArrayList<>();

        // Offline-first: when cached customers exist, no server fetch happens here, and only swipe
        // refresh pulls fresh data.
        List<CSLModel> offlineList = mySQLiteHelper.fetchCslList("customer");
        if (offlineList.size()>0){
            list = offlineList;
            showData();
        }else {
            // The progress bar is shown only on this path. showData or the fetch error handler
            // hides it again.
            progressBar.setVisibility(View.VISIBLE);
            fetchList();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Passing "Not_id" as both ids puts openDialog in add mode, and the empty strings become
        // the "previous" values that the save handler compares against.
        add_customer.setOnClickListener(view -> openDialog("Not_id","Not_id"
                ,"","","","","",""));

        setToolbarMenu();

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Refresh both pulls the server list and pushes local customer rows through
            // DataSyncHelper. Offline, the spinner is stopped at once because no callback will
            // stop it.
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
        // Pending customer rows are handed to DataSyncHelper whenever the screen leaves the
        // foreground, and the "activity" marker is set to "no".
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();
        ed_update.putString("activity","no");
        ed_update.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as active under "activity" and re-registers the toolbar listener.
        dataSyncHelper.submitCSL();
        dataSyncHelper.updateCSL();
        ed_update.putString("activity","customer");
        ed_update.apply();
        setToolbarMenu();
    }

    /**
     * Registers the toolbar click handler; showData and setModel call it again after they rebuild
     * the adapter. The sort item sorts list in place and then notifies the current adapter.
     * Returning false leaves the click unconsumed.
     */
    public void setToolbarMenu() {

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_up_down) {
               sortData();
               if (adapter != null) {
                   adapter.notifyDataSetChanged();
               }
            }
            return false;
        });
    }

    /**
     * Replaces cached customers with the server's JSON array. For each row, the local copy with
     * the same csl_id is deleted first, and every parsed row is inserted only after the whole
     * array has been read. Rows that exist only locally are left untouched. A missing key in any
     * row throws mid-loop: rows already deleted stay deleted, none of the parsed rows are
     * inserted, and the catch block reloads whatever remains.
     */
    private void setModel(String response) {
        list.clear();
        listApi.clear();
        CSLModel model;
        JSONObject jsonObject ;
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0; i< jsonArray.length(); i++) {
                 jsonObject = jsonArray.getJSONObject(i);
                 // csl_id fills both of the first two constructor arguments, and csl_balance fills
                 // two arguments as well.
                 model = new CSLModel(jsonObject.getString("csl_id"),jsonObject.getString("csl_id")
                            ,jsonObject.getString("csl_type"),jsonObject.getString("csl_code"),
                         jsonObject.getString("csl_name"),jsonObject.getString("csl_address"),
                         jsonObject.getString("csl_mobile"),jsonObject.getString("csl_balance"),
                         jsonObject.getString("csl_balance"),jsonObject.getString("csl_discount"),
                         jsonObject.getString("csl_sms"),jsonObject.getString("csl_status"),
                         jsonObject.getString("csl_image"),jsonObject.getString("csl_by"),
                         jsonObject.getString("csl_by_bn"),jsonObject.getString("csl_updated_at"));
                  listApi.add(model);

                  mySQLiteHelper.deleteOfflineData("tbl_csl","csl_id",
                          jsonObject.getString("csl_id"));
            }

            for (int i=0; i<listApi.size();i++){
                mySQLiteHelper.addCSLList(listApi.get(i));
            }

            // The display is read back from SQLite rather than taken from listApi, so it also
            // includes local rows the server did not return.
            list = mySQLiteHelper.fetchCslList("customer");
            showData();
            setToolbarMenu();

        }catch (JSONException e){
            // On malformed JSON, the list is reloaded from SQLite, and showData resets the
            // progress bar and refresh spinner.
            e.printStackTrace();
            list = mySQLiteHelper.fetchCslList("customer");
            showData();
        }

    }

    /**
     * Builds a fresh adapter on every call and puts the formatted row count in the title. It also
     * stops both loading indicators, which ends the initial load or a swipe refresh.
     */
    private void showData(){
        progressBar.setVisibility(View.GONE);
        adapter = new CSLAdapter(list,this);
        recyclerview.setAdapter(adapter);
        setSupportActionBar(toolbar);
        setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called from outside through the static instance. It rebuilds the adapter only if one already
     * exists, so before the first showData it just reloads list. The clear empties the old list
     * object before the field is reassigned.
     */
    public void showUpdateData() {
        list.clear();
        list = mySQLiteHelper.fetchCslList("customer");
        if (adapter != null) {
            adapter = new CSLAdapter(list, this);
            recyclerview.setAdapter(adapter);
            setSupportActionBar(toolbar);
            setToolbar(MainHelper.formatter("regular", -1, String.valueOf(list.size())));

        }
    }

    /**
     * id is the local row key and csl_id the server key; "0" means the row has not reached the
     * server yet. The edit_* values prefill the form, and the save handler uses them to detect
     * "nothing changed".
     */
    @SuppressLint("QueryPermissionsNeeded")
    public void openDialog(String id,String csl_id,String edit_name, String edit_address
            ,String edit_mobile,String edit_discount, String edit_balance,String edit_sms){
        alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View customerView = inflater.inflate(R.layout.dialog_csl, null);

        ShapeableImageView add_contact = customerView.findViewById(R.id.add_contact);
        til_name = customerView.findViewById(R.id.edt_name);
        til_address = customerView.findViewById(R.id.edt_address);
        auto_address = (MaterialAutoCompleteTextView) til_address.getEditText();
        til_mobile = customerView.findViewById(R.id.edt_mobile);
        til_discount = customerView.findViewById(R.id.edt_discount);
        til_balance = customerView.findViewById(R.id.edt_balance);

        radioGroup = customerView.findViewById(R.id.radio_balance_type);
        RadioButton radio_apps_debts = customerView.findViewById(R.id.radio_balance_debts);
        RadioButton radio_apps_owed = customerView.findViewById(R.id.radio_balance_owed);

        LinearLayout layout_balance = customerView.findViewById(R.id.layout_balance);
        TextView save = customerView.findViewById(R.id.save);
        CheckBox sendSms = customerView.findViewById(R.id.send_sms);

        // Opens the phone-number picker. contactPicked then writes the chosen number into the
        // mobile field of the currently open dialog.
        add_contact.setOnClickListener(view -> {
            Intent pick_contact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pick_contact, RESULT_PICK_CONTACT);

        });

        if (id.equals("Not_id")) {
            alert.setTitle(R.string.add_new_customer);
            sendSms.setChecked(true);

        } else {
            alert.setTitle(R.string.edit_customer);
            Objects.requireNonNull(til_name.getEditText()).setText(edit_name);
            Objects.requireNonNull(til_address.getEditText()).setText(edit_address);
            Objects.requireNonNull(til_mobile.getEditText()).setText(edit_mobile);
            Objects.requireNonNull(til_discount.getEditText()).setText(edit_discount);

            // The sign becomes the radio choice and the field shows the magnitude. For example,
            // "-250" checks debts and shows "250.0", while "40" checks owed and shows "40". A
            // non-numeric edit_balance throws here.
            if (Double.parseDouble(edit_balance) < 0) {
                radio_apps_debts.setChecked(true);
                Objects.requireNonNull(til_balance.getEditText()).setText(String.valueOf(Double.parseDouble(edit_balance) * -1));
            }else {
                Objects.requireNonNull(til_balance.getEditText()).setText(edit_balance);
                radio_apps_owed.setChecked(true);
            }

            if (edit_sms.equals("1")) {
                sendSms.setChecked(true);
            }

            // The balance section is visible only for an admin or when the permissions string
            // contains "2", and only when isCslUsed(id) is also true. The single & and | evaluate
            // every operand, so isCslUsed is always queried.
            if ((user_type.equals("admin") | permissions.contains("2")) & mySQLiteHelper.isCslUsed(id)) {
                layout_balance.setVisibility(View.VISIBLE);

            } else {
                layout_balance.setVisibility(View.GONE);
            }
        }

        alert.setView(customerView);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Reads and normalizes the form, validates it, skips unchanged edits, and then routes to
        // updateOffline, updateOnline or addNew. Failed validation keeps the dialog open.
        save.setOnClickListener(view12 -> {

            name = Objects.requireNonNull(til_name.getEditText()).getText().toString().trim();
            address = Objects.requireNonNull(til_address.getEditText()).getText().toString().trim();
            mobile = Objects.requireNonNull(til_mobile.getEditText()).getText().toString().trim();
            discount = Objects.requireNonNull(til_discount.getEditText()).getText().toString().trim();
            balance = Objects.requireNonNull(til_balance.getEditText()).getText().toString().trim();

            // Blank or lone-dot entries become "0" so the parseDouble calls below do not throw on
            // them. Other non-numeric text still would.
            if (balance.equals("") || balance.equals(".")) balance = "0";

            if (discount.equals("") || discount.equals(".")) discount = "0";

            // With no radio checked the group reports -1, findViewById returns null, and
            // balance_type stays empty.
            balance_type_radio = customerView.findViewById(radioGroup.getCheckedRadioButtonId());
            if (balance_type_radio == null){
                balance_type = "";
            }else {
                balance_type = balance_type_radio.getText().toString();
            }

            // Debts are stored as negative balances
            if (balance_type.equals(getString(R.string.debts))){
                // For example, 150 with debts checked becomes "-150.0".
                balance = String.valueOf(Double.parseDouble(balance)*-1);
            }

            if (sendSms.isChecked()) {
                sms = "1";
            } else {
                sms = "0";
            }

            // Only the first empty required field takes focus. Discount and balance may be empty
            // because they were defaulted above.
            if (name.isEmpty()) {
                til_name.requestFocus();
            } else if (address.isEmpty()) {
                til_address.requestFocus();
            } else if (mobile.isEmpty()) {
                til_mobile.requestFocus();
            } else {

                // After the debts negation, a positive balance here means owed was checked or no
                // type was chosen, so the toast fires only when no radio is checked. Zero and
                // negative balances skip the type check.
                if (Double.parseDouble(balance) > 0) {

                    if (balance_type.isEmpty()) {
                        Toast.makeText(this, R.string.select_debts_owed, Toast.LENGTH_SHORT).show();
                    }else {

                        // In add mode edit_name is "" while name is non-empty, so the && stops
                        // before parseDouble("") is reached. For an edit of -250 shown as 250 with
                        // debts still checked, balance becomes -250.0, which equals edit_balance.
                        if (name.equals(edit_name) && address.equals(edit_address) &&
                                mobile.equals(edit_mobile) && Double.parseDouble(discount) ==
                                Double.parseDouble(edit_discount) &&
                                Double.parseDouble(balance) == Double.parseDouble(edit_balance) &&
                                sms.equals(edit_sms)) {
                            Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                        } else {

                            // "Not_id" adds a new row. "0" edits a row that exists only locally,
                            // and any other csl_id is sent to the server first.
                            if (!csl_id.equals("Not_id")){
                                if (csl_id.equals("0")){
                                    updateOffline(id);
                                }else {
                                    updateOnline(id,csl_id);
                                }
                            }else {
                                addNew();
                            }

                        }

                    }

                } else {
                    // Same change check and routing as above, for zero or negative balances.
                    if (name.equals(edit_name) && address.equals(edit_address) &&
                            mobile.equals(edit_mobile) && Double.parseDouble(discount) ==
                            Double.parseDouble(edit_discount) &&
                            Double.parseDouble(balance) == Double.parseDouble(edit_balance) &&
                            sms.equals(edit_sms)) {
                        Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                    } else {

                        if (!csl_id.equals("Not_id")){
                            if (csl_id.equals("0")){
                                updateOffline(id);
                            }else {
                                updateOnline(id,csl_id);
                            }
                        }else {
                            addNew();
                        }

                    }
                }

            }

        });

        // Requests address suggestions each time a dialog opens. The reply is attached to this
        // dialog's auto_address field.
        fetchAutoSuggestions();

    }

    /**
     * Writes the form fields to the local row, passing balance twice and the current timestamp,
     * then closes the dialog. It feeds the reloaded list to the existing adapter instead of
     * rebuilding it, so an adapter must already exist. updateOnline also calls it after a
     * successful server edit.
     */
    private void updateOffline(String id){
        mySQLiteHelper.updateCSL(id,name,address,mobile,discount,balance,balance,sms,user_name,user_name_bn,
                MainHelper.get_now(this,"created_at"));
        Toast.makeText(this, getString(R.string.successful), Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchCslList("customer");
        adapter.setData(list);
    }
    /**
     * The write is synchronous, so the progress dialog is shown and dismissed within this call.
     * The new row is then handed to DataSyncHelper for submission.
     */
    private void addNew(){
        progressDialog.show();

        mySQLiteHelper.addCSL("customer",name,address,mobile,discount,
                balance,balance,sms,user_name,user_name_bn,
                MainHelper.get_now(this,"created_at"));
        Toast.makeText(this, getString(R.string.successful), Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        alertDialog.dismiss();
        list.clear();
        list = mySQLiteHelper.fetchCslList("customer");
        showData();
        setToolbarMenu();
        dataSyncHelper.submitCSL();
    }
    /**
     * Posts the edited customer and writes it locally only when the reply's "message" is
     * "success". Any other reply, or a reply that is not JSON, leaves the local row unchanged and
     * shows a failure toast.
     */
    private void updateOnline(String id,String csl_id){
    progressDialog.show();


            request=new StringRequest(Request.Method.POST, URLs.EDIT_CSL, response -> {


                try {
                    JSONObject object = new JSONObject(response);

                    if (object.getString("message").equals("success")) {

                        updateOffline(id);
                        Toast.makeText(this, getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        // Only when the "isCSL" flag is stored as false is the reply's "update"
                        // value written to the "csl" column. A missing flag counts as true.
                        if (!sp_update.getBoolean("isCSL", true)){
                            mySQLiteHelper.updateSingleColumn("csl",object.getString("update"));
                        }

                    }else {
                        Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }

                progressDialog.dismiss();
            }, error -> {
                // The error toast distinguishes "offline" from a server or transport error by
                // checking connectivity at the moment the error arrives.
                progressDialog.dismiss();

                try {
                    if (isNetworkConnected()){
                        Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(this, getString(R.string.no_data_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {

                // Sends the server id together with the values the save handler stored in the form
                // fields.
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("csl_id",csl_id);
                    map.put("agent_id",agent_id);
                    map.put("user_id",user_id);
                    map.put("user_name",user_name);
                    map.put("user_name_bn",user_name_bn);
                    map.put("name",name);
                    map.put("address",address);
                    map.put("mobile",mobile);
                    map.put("discount",discount);
                    map.put("balance",balance);
                    map.put("sms",sms);
                    return map;


                }

            };

            if (queue == null) queue = Volley.newRequestQueue(this);
             // Caching is disabled so repeated identical POSTs are always sent.
             request.setShouldCache(false);
            queue.add(request);

    }

    /**
     * Reads the phone number from the picked contact row. A cancelled pick arrives with null data,
     * and the exception that follows is caught and only printed, so the field is left as it was.
     */
    private void contactPicked(Intent data) {
        try {

            Uri uri = data.getData();
            try (@SuppressLint("Recycle") Cursor cursor = getContentResolver().query(uri, null,
                    null, null,
                    null)) {

            // Only the first row of the result is used.
            cursor.moveToFirst();


            @SuppressLint("Range") String phoneNo = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
            Objects.requireNonNull(til_mobile.getEditText()).setText(phoneNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Contact results are handled whatever the result code is, while image results need
        // RESULT_OK and non-null data.
        if (requestCode == RESULT_PICK_CONTACT) {
            contactPicked(data);
        }else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {

            try {
                adapter.handleImagePickerResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static CustomerActivity getInstance() {
        return instance;
    }

    /**
     * Stopping the queue halts dispatch of requests that are still pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
        if (instance == this) instance = null;
    }


    /**
     * The title is the customer label followed by the given text in parentheses; callers pass the
     * formatted list size.
     */
    public void setToolbar(String mtitle) {
        toolbar.setTitle(getString(R.string.customer)+" ("+mtitle+")");
    }

    /**
     * Posts the agent and user ids. Success goes straight to setModel, which parses, caches and
     * displays the rows.
     */
    private void fetchList(){
        request=new StringRequest(Request.Method.POST, URLs.FETCH_CUSTOMER, this::setModel,
                error -> {
                // On failure setModel never runs, so both loading indicators are stopped here.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                    try {
                        if (isNetworkConnected()){
                            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                        }else {
                            Toast.makeText(this, getString(R.string.no_data_connection), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }) {

        protected Map<String, String> getParams() {
            Map<String, String> map = new HashMap<>();
            map.put("agent_id",agent_id);
            map.put("user_id",user_id);
            return map;

             }
        };

        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);

   }

    /**
     * Sorts list in place by numeric balance and flips the stored toggle, so taps alternate
     * between orders. For balances 100, -50 and 0, the first tap gives 100, 0, -50 and stores
     * false; the next tap gives -50, 0, 100. A non-numeric balance throws here.
     */
    private void sortData(){
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",0);
        boolean sort = sharedPreferences.getBoolean("sort_c",true);
        Comparator<CSLModel> comparator = null;

        // The balance comparator is built with Comparator.comparingDouble on API 24 and above,
        // and with Double.compare below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            comparator = Comparator.comparingDouble(model -> Double.parseDouble(model.getBalance()));
        } else {
            comparator = (a, b) -> Double.compare(Double.parseDouble(a.getBalance()),
                    Double.parseDouble(b.getBalance()));
        }

        if (sort) {
            Collections.sort(list, Collections.reverseOrder(comparator));
            sharedPreferences.edit().putBoolean("sort_c", false).apply();
        } else {
            Collections.sort(list, comparator);
            sharedPreferences.edit().putBoolean("sort_c", true).apply();
        }
    }

    /**
     * Loads address suggestions for the agent into the auto-complete field. The adapter is rebuilt
     * after each parsed row, and typing shows suggestions only after two characters. An empty
     * array attaches no adapter, and errors are only printed.
     */
    private void fetchAutoSuggestions() {
        suggestionsList.clear();

        request=new StringRequest(Request.Method.POST,URLs.FETCH_SUGGESTIONS,
                response -> {

            try {
                JSONArray jsonArray = new JSONArray(response);
                SuggestionsModel suggestionsModel;

                for (int i=0; i<jsonArray.length(); i++){

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    suggestionsModel = new SuggestionsModel(
                            jsonObject.getString("suggestion_name"),
                            jsonObject.getString("suggestion_name_bn"),
                            jsonObject.getString("suggestion_tag"),
                            jsonObject.getString("suggestion_tag_bn"));

                    suggestionsList.add(suggestionsModel);
                    sg_adapter = new SuggestionsAdapter(this,suggestionsList);
                    auto_address.setThreshold(2);
                    auto_address.setAdapter(sg_adapter);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }, Throwable::printStackTrace) {

            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("agent_id",agent_id);
                map.put("type","address");
                return map;
            }

        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Returns false when there is no active network, otherwise whether that network is connected
     * or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        SearchView searchView = (SearchView)searchItem.getActionView();
        // Each keystroke passes the text to the adapter's filter. Before the first adapter exists,
        // typing does nothing.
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
     * Applies the language to this activity's resources and saves it under "settings". It also
     * reassigns the sharedPreferences field to the "settings" file, which is why onCreate
     * reassigns the field to "userInfo" only after loadLocale.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString("lang", lang);
        ed.apply();

    }

    /**
     * Reapplies the saved language, defaulting to "bn".
     */
    public void loadLocale() {
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language through MainActivity's static instance rather than through
        // this activity.
        MainActivity.instance.loadLocale();
    }

}
