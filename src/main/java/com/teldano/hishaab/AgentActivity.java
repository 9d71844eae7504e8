/*
 * Shows the logged-in agent's profile, read from the local SQLite store, and lets the user edit it
 * in a dialog that posts the changes to a server with Volley. onCreate loads the saved language
 * and login details from shared preferences, and setInfo fills both the screen and the stored
 * fields. openDialog prefills the form from those fields, fetches district and upazila
 * suggestions, and sends a POST when Update is tapped. Only a reply of exactly "success" writes
 * the new values to SQLite, after which setInfo re-reads them. All requests share one queue, built
 * on first use and stopped in onDestroy.
 */
package com.teldano.hishaab;

import AdapterClass.DistrictAutoAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.SingleItemModel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView Address, Upazila, District, Mobile1, Mobile2, Balance, Validity, Status;
    private AlertDialog alertDialog;
    private MaterialAutoCompleteTextView auto_district_name, auto_upazila_name;
    private List<SingleItemModel> districtList, upazilaList;
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    private StringRequest request;
    private MySQLiteHelper mySQLiteHelper;
    private SharedPreferences sp_settings;
    private String lang;
    /**
     * The plain names (district, upazila and their _bn forms) hold what setInfo read from SQLite
     * and are the baseline for the nothing-changed test. The N-suffixed ones hold the pending
     * location that the update request and the SQLite write use. district_id and upazila_id are ""
     * after a reset, "0" after hand typing, or the id of a picked suggestion.
     */
    private String agent_id, user_id, user_name, user_name_bn, mobile, password, agent_name, agent_name_bn, address, address_bn, upazila, upazila_bn, district, district_bn, mobile1, mobile2, districtN, district_bnN, upazilaN, upazila_bnN, district_id, upazila_id, oBalance, others_balance, unique;
    private DistrictAutoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with strings in the saved language,
        // which is "bn" by default.
        loadLocale();
        setContentView(R.layout.activity_agent);
        mySQLiteHelper = new MySQLiteHelper(this);
        SharedPreferences sp_info = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        lang = sp_settings.getString("lang", "bn");
        // Missing keys fall back to "0". Later, setInfo uses mobile and password to select the
        // agent's row.
        agent_id = sp_info.getString("agent_id", "0");
        user_id = sp_info.getString("user_id", "0");
        user_name = sp_info.getString("user_name", "0");
        user_name_bn = sp_info.getString("user_name_bn", "0");
        mobile = sp_info.getString("user_mobile", "0");
        password = sp_info.getString("user_password", "0");

        toolbar = findViewById(R.id.toolbar);
        Address = findViewById(R.id.address);
        Upazila = findViewById(R.id.upazila);
        District = findViewById(R.id.district);
        Mobile1 = findViewById(R.id.mobile);
        Mobile2 = findViewById(R.id.mobile2);
        Balance = findViewById(R.id.balance);
        Validity = findViewById(R.id.validity);
        Status = findViewById(R.id.status);
        LinearLayout update = findViewById(R.id.update);
        // setInfo runs only after every view it writes to, including the toolbar, has been found.
        setInfo();
        update.setOnClickListener(view -> openDialog());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Neither value is "0", so until the dialog edits the location the update keeps the
        // N-suffixed values that setInfo set.
        district_id = "";
        upazila_id = "";
    }

    private void openDialog() {
        // A fresh token in 0 to 999999999 is made each time the dialog opens. Every Update tap
        // from this dialog sends the same value.
        unique = String.valueOf(new Random().nextInt(1000000000));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view_dialog = getLayoutInflater().inflate(R.layout.dialog_agent, null);
        TextInputLayout agent_name = view_dialog.findViewById(R.id.agent_name);
        TextInputLayout agent_name_bn = view_dialog.findViewById(R.id.agent_name_bn);
        TextInputLayout district_name = view_dialog.findViewById(R.id.district);
        TextInputLayout upazilaName = view_dialog.findViewById(R.id.upazila);
        TextInputLayout address = view_dialog.findViewById(R.id.address);
        TextInputLayout address_bn = view_dialog.findViewById(R.id.address_bn);
        TextInputLayout mobile = view_dialog.findViewById(R.id.mobile);
        TextInputLayout mobile2 = view_dialog.findViewById(R.id.mobile2);
        TextInputLayout balance = view_dialog.findViewById(R.id.balance);


        auto_district_name = (MaterialAutoCompleteTextView) district_name.getEditText();
        auto_upazila_name = (MaterialAutoCompleteTextView) upazilaName.getEditText();

        TextView update = view_dialog.findViewById(R.id.update);

        // The form is prefilled from the fields setInfo stored, so an untouched form equals them
        // and the nothing-changed test passes.
        Objects.requireNonNull(agent_name.getEditText()).setText(this.agent_name);
        Objects.requireNonNull(agent_name_bn.getEditText()).setText(this.agent_name_bn);
        // The location fields show the name in the current language, which matches what the
        // nothing-changed test compares against.
        if (lang.equals("bn")) {
            Objects.requireNonNull(auto_district_name).setText(district_bn);
            Objects.requireNonNull(auto_upazila_name).setText(upazila_bn);
        } else {
            Objects.requireNonNull(auto_district_name).setText(district);
            Objects.requireNonNull(auto_upazila_name).setText(upazila);
        }
        // The ids are reset to "" rather than "0", and the stored names are copied into the N
        // fields. An untouched location therefore submits the stored English and Bangla names.
        district_id = "";
        upazila_id = "";
        districtN = district;
        district_bnN = district_bn;
        upazilaN = upazila;
        upazila_bnN = upazila_bn;
        fetchDistrict();
        // Upazila suggestions are first loaded for the stored English district name. Picking a
        // district reloads them.
        fetchUpazila(district);
        // Picking a suggestion replaces the text first. That fires the watcher below, which sets
        // the id to "0", and only then does this listener run and restore the id and names. The
        // Bangla name is taken from getBalance() of the picked model.
        auto_district_name.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, pos, id) -> {
            SingleItemModel model = (SingleItemModel) parent.getItemAtPosition(pos);
            district_id = model.getId();
            districtN = model.getName();
            district_bnN = model.getBalance();
            // The upazila text is left as it is; only its suggestions change to the new district's
            // list.
            fetchUpazila(model.getName());
        });
        auto_upazila_name.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, pos, id) -> {
            SingleItemModel model = (SingleItemModel) parent.getItemAtPosition(pos);
            upazila_id = model.getId();
            upazilaN = model.getName();
            upazila_bnN = model.getBalance();
        });
        // Typing by hand drops the selected district until one is picked again
        auto_district_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // "0" marks free text, and the Update handler then sends the typed text as both
                // the English and Bangla name. It stays "0" until a suggestion is picked or the
                // dialog is opened again.
                district_id = "0";
                districtN = "";
                district_bnN = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        auto_upazila_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                upazila_id = "0";
                upazilaN = "";
                upazila_bnN = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Objects.requireNonNull(address.getEditText()).setText(this.address);
        Objects.requireNonNull(address_bn.getEditText()).setText(this.address_bn);
        Objects.requireNonNull(mobile.getEditText()).setText(mobile1);
        Objects.requireNonNull(mobile2.getEditText()).setText(this.mobile2);
        // others_balance is the raw stored string, not the formatted text shown on screen.
        Objects.requireNonNull(balance.getEditText()).setText(others_balance);
        builder.setTitle(R.string.update_profile);
        builder.setView(view_dialog);
        alertDialog = builder.create();
        alertDialog.show();
        // Values are read when Update is tapped. The listener can run many times while the dialog
        // stays open, for example after a failure reply.
        update.setOnClickListener((View v) -> {
            String aName = agent_name.getEditText().getText().toString().trim();
            String aNameB = agent_name_bn.getEditText().getText().toString().trim();
            String dName = Objects.requireNonNull(district_name.getEditText()).getText().toString().trim();
            String uName = Objects.requireNonNull(upazilaName.getEditText()).getText().toString().trim();
            String aAddress = address.getEditText().getText().toString().trim();
            String aAddressB = address_bn.getEditText().getText().toString().trim();
            String aMobile1 = mobile.getEditText().getText().toString().trim();
            String aMobile2 = mobile2.getEditText().getText().toString().trim();
            oBalance = balance.getEditText().getText().toString().trim();
            // An empty balance or a lone "." becomes "0". For example, clearing the field when the
            // stored balance is "0" counts as unchanged.
            if (oBalance.equals("") | oBalance.equals(".")) {
                oBalance = "0";
            }
            // A free-typed name fills both language slots, so typing "X" sends district "X" and
            // district_bn "X".
            if (district_id.equals("0")) {
                districtN = dName;
                district_bnN = dName;
            }
            if (upazila_id.equals("0")) {
                upazilaN = uName;
                upazila_bnN = uName;
            }
            // Typed names are compared with the stored name in the display language, since that is
            // what the form was prefilled with.
            String distCondition;
            String upazilaCondition;
            if (lang.equals("bn")) {
                distCondition = district_bn;
                upazilaCondition = upazila_bn;
            } else {
                distCondition = district;
                upazilaCondition = upazila;
            }
            // Every field must equal its stored value for nothing to be sent. For example, editing
            // only mobile2 fails the test and posts the whole form.
            boolean nameChangeTest = aName.equals(this.agent_name) & aNameB.equals(this.agent_name_bn) & dName.equals(distCondition) & uName.equals(upazilaCondition);
            if (nameChangeTest & aAddress.equals(this.address) & aAddressB.equals(this.address_bn) & aMobile1.equals(this.mobile1) & aMobile2.equals(this.mobile2) & oBalance.equals(this.others_balance)) {
                Toast.makeText(this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog can't be cancelled, so the form can't be edited or
                // resubmitted until the reply or the error dismisses it.
                progressDialog.show();
                request = new StringRequest(Request.Method.POST, URLs.UPDATE_AGENT, response -> {
                    progressDialog.dismiss();
                    // Only an exact "success" body counts. Anything else leaves the dialog open
                    // with a failure toast and the local data unchanged.
                    if (response.equals("success")) {
                        // The local row gets the same values that were posted. setInfo then
                        // re-reads it, which also resets the N fields to the saved names.
                        mySQLiteHelper.updateAgent(aName, aNameB, districtN, district_bnN, upazilaN, upazila_bnN, aAddress, aAddressB, aMobile1, aMobile2, oBalance, MainHelper.get_now(this, "created_at"));
                        setInfo();
                        alertDialog.dismiss();
                        Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
                }, error -> {
                    progressDialog.dismiss();
                    try {
                        // Tells a missing connection apart from other request errors.
                        if (isNetworkConnected()) {
                            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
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
                        params.put("agent_id", agent_id);
                        params.put("agent_name", aName);
                        params.put("agent_name_bn", aNameB);
                        params.put("agent_district", districtN);
                        params.put("agent_district_bn", district_bnN);
                        params.put("agent_upazila", upazilaN);
                        params.put("agent_upazila_bn", upazila_bnN);
                        params.put("agent_address", aAddress);
                        params.put("agent_address_bn", aAddressB);
                        params.put("agent_mobile1", aMobile1);
                        params.put("agent_mobile2", aMobile2);
                        params.put("agent_others_balance", oBalance);
                        params.put("unique", unique);
                        return params;
                    }
                };
                // One queue for the activity, created on first use. Caching is off so a repeated
                // identical POST is not answered from cache.
                if (queue == null) queue = Volley.newRequestQueue(this);
                request.setShouldCache(false);
                queue.add(request);
            }
        });
    }

    private void fetchUpazila(String districtName) {
        request = new StringRequest(Request.Method.POST, URLs.FETCH_UPAZILA, response -> {
            // Each reply builds a new list that replaces the upazila adapter. If the JSON is
            // malformed, the previous adapter stays.
            upazilaList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SingleItemModel model = new SingleItemModel(jsonObject.getString("upazila_id"), jsonObject.getString("upazila_name"), jsonObject.getString("upazila_name_bn"));
                    upazilaList.add(model);
                }
                adapter = new DistrictAutoAdapter(this, upazilaList);
                // Suggestions appear once two characters have been typed.
                auto_upazila_name.setThreshold(2);
                auto_upazila_name.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            try {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Upazilas are filtered by the English district name: either the stored one or the
                // picked suggestion's.
                params.put("district_name", districtName);
                return params;
            }
        };
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    private void fetchDistrict() {
        // Each call builds a new list and a new adapter for the district field. This request posts
        // no parameters.
        districtList = new ArrayList<>();
        request = new StringRequest(Request.Method.POST, URLs.FETCH_DISTRICT, response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SingleItemModel model = new SingleItemModel(jsonObject.getString("district_id"), jsonObject.getString("district_name"), jsonObject.getString("district_name_bn"));
                    districtList.add(model);
                }
                adapter = new DistrictAutoAdapter(this, districtList);
                auto_district_name.setThreshold(2);
                auto_district_name.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            try {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Shares the activity's single queue with the other requests.
        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(request);
    }

    private void setInfo() {
        // Selects the rows matching the logged-in mobile and password. If there are several, the
        // last one wins; if there are none, the fields and views keep what they had.
        Cursor cursor = mySQLiteHelper.fetchUserInfo(mobile, password);
        while (cursor.moveToNext()) {
            agent_name = cursor.getString(cursor.getColumnIndex("agent_name"));
            agent_name_bn = cursor.getString(cursor.getColumnIndex("agent_name_bn"));
            address = cursor.getString(cursor.getColumnIndex("agent_address"));
            address_bn = cursor.getString(cursor.getColumnIndex("agent_address_bn"));
            upazila = cursor.getString(cursor.getColumnIndex("agent_upazila"));
            upazila_bn = cursor.getString(cursor.getColumnIndex("agent_upazila_bn"));
            district = cursor.getString(cursor.getColumnIndex("agent_district"));
            district_bn = cursor.getString(cursor.getColumnIndex("agent_district_bn"));
            mobile1 = cursor.getString(cursor.getColumnIndex("agent_mobile1"));
            mobile2 = cursor.getString(cursor.getColumnIndex("agent_mobile2"));
            others_balance = cursor.getString(cursor.getColumnIndex("agent_others_balance"));
            // The pending location is reset to the stored names, so the next dialog starts from
            // the saved state.
            districtN = district;
            district_bnN = district_bn;
            upazilaN = upazila;
            upazila_bnN = upazila_bn;
            if (lang.equals("bn")) {
                toolbar.setTitle(agent_name_bn);
                Address.setText(address_bn);
                Upazila.setText(upazila_bn);
                District.setText(district_bn);
            } else {
                toolbar.setTitle(agent_name);
                Address.setText(address);
                Upazila.setText(upazila);
                District.setText(district);
            }
            // Set after the title so the action bar shows it.
            setSupportActionBar(toolbar);
            Mobile1.setText(mobile1);
            Mobile2.setText(mobile2);
            Validity.setText(MainHelper.dateFormatter(cursor.getString(cursor.getColumnIndex("agent_validity"))));
            // The displayed balance goes through MainHelper.formatter with a taka label, while
            // others_balance keeps the raw value for editing and comparison.
            Balance.setText(MainHelper.formatter("special", 2, others_balance) + " " + getString(R.string.tk));
            // Status codes other than "0", "1" and "2" leave the previous status text in place.
            switch (cursor.getString(cursor.getColumnIndex("agent_status"))) {
                case "0" -> Status.setText(R.string.use_reference);
                case "1" -> Status.setText(R.string.active);
                case "2" -> Status.setText(R.string.inactive);
            }
        }
        // The cursor is closed after the loop to release the query's resources.
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        // queue.stop() halts the queue's dispatcher threads, so requests still waiting are not
        // processed after the activity is gone.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Asks MainActivity's instance to close its drawer before the default back handling
        // finishes this screen.
        MainActivity.getInstance().closeDrawer();
        super.onBackPressed();
    }

    private boolean isNetworkConnected() {
        // Returns true only when an active network exists and reports that it is connected or
        // connecting.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection deprecation
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public void setLocale(String lang) {
        // Sets both the JVM default locale and the resources configuration, then saves the
        // language code so later starts load it.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);

        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        // Reads the saved code, or "bn" when none is stored, and reapplies it through setLocale,
        // which writes the same value back.
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is reapplied through MainActivity's static instance rather than through
        // this activity's own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
