/*
 * Collects the settings for an account statement and opens the matching statement screen. The user
 * picks a party type (customer, supplier or lender) or product, ticks transaction kinds, and sets
 * a date range. Each radio choice loads its suggestions from the local SQLite helper. On submit,
 * the ticked boxes become a quoted name list in transType. Product requests open ProductStatement
 * at once. Party requests open CslStatement, sometimes after a Volley POST whose result is stored
 * through DataSyncHelper. The Intent field is built in the submit handler and started later from
 * that request's response callback, so the two steps share it.
 */
package com.teldano.hishaab;

import AdapterClass.CustomerAutoAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.CSLModel;
import ModelClass.TransactionModel;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StatementActivity extends AppCompatActivity {

    private TextInputLayout til_csl, til_type, til_brand, til_category;
    private MaterialAutoCompleteTextView auto_csl_name, auto_type, auto_brand, auto_category;
    private RadioGroup radioGroup;
    private RadioButton radioButton;
    private CheckBox cb_all, cb_sales, cb_sales_return, cb_purchase, cb_purchase_return, cb_reject, cb_cash_payment, cb_cash_receive;
    private TextView startDate, endDate, startDateView, endDateView, submit;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private SharedPreferences sp_settings;
    /**
     * Parties offered in the name dropdown; each fetchAuto* call replaces it with the rows for one
     * type.
     */
    private List<CSLModel> cslList;
    private ArrayList<String> TypeArrayList, BrandArrayList, CategoryArrayList;
    private ArrayAdapter category_adapter, brand_adapter, type_adapter;
    private CustomerAutoAdapter adapter;
    private PdfDocument myPdfDocument;
    private Paint myPaint;
    private int pageNo, sp_count, d_count, d_size, h_count, h_size;
    /**
     * idCsl and cslId use "0" to mean no party is picked: a dropdown click sets them, any typing
     * resets them, and submit refuses a party statement while idCsl is "0". radioType holds
     * "customer", "supplier", "lender" or "product" and is set only by the radio listener.
     */
    private String name, idCsl, cslId, radioType,
            agent_name, agent_mobile1, agent_mobile2, agent_address, agent_upazilla, agent_district,
            for_mobile, for_address, transType, user_type, user_name, permissions;
    /**
     * Assigned in the submit handler and started again from fetchCslOnlineData's response, so it
     * must be set before that request is queued.
     */
    private Intent intent;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Created on first use in fetchCslOnlineData and stopped in onDestroy.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout already uses the stored language.
        loadLocale();
        setContentView(R.layout.activity_statement);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        SharedPreferences sp_userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        // With nothing stored, the defaults "user" and "0" satisfy none of the three visibility
        // checks below.
        user_type = sp_userInfo.getString("user_type", "user");
        permissions = sp_userInfo.getString("permissions", "0");

        Toolbar toolbar_statement = findViewById(R.id.toolbar);
        toolbar_statement.setTitle(R.string.statement);
        setSupportActionBar(toolbar_statement);

        RadioButton radioCustomer = findViewById(R.id.radio_customer);
        RadioButton radioSupplier = findViewById(R.id.radio_supplier);
        RadioButton radioLender = findViewById(R.id.radio_lender);

        // A party button is shown for admins or when the permissions string contains the given
        // digit; for example permissions "23" shows customer and supplier but not lender.
        if (user_type.equals("admin") | permissions.contains("2")) {
            radioCustomer.setVisibility(View.VISIBLE);
        }
        if (user_type.equals("admin") | permissions.contains("3")) {
            radioSupplier.setVisibility(View.VISIBLE);
        }
        if (user_type.equals("admin") | permissions.contains("4")) {
            radioLender.setVisibility(View.VISIBLE);
        }

        til_csl = findViewById(R.id.csl_name);
        til_type = findViewById(R.id.type);
        til_brand = findViewById(R.id.brand);
        til_category = findViewById(R.id.category);

        auto_csl_name = (MaterialAutoCompleteTextView) til_csl.getEditText();
        auto_type = (MaterialAutoCompleteTextView) til_type.getEditText();
        auto_brand = (MaterialAutoCompleteTextView) til_brand.getEditText();
        auto_category = (MaterialAutoCompleteTextView) til_category.getEditText();

        LinearLayout checkBox_layout = findViewById(R.id.checkbox_layout);
        LinearLayout sales_layout = findViewById(R.id.sales_layout);
        LinearLayout purchase_layout = findViewById(R.id.purchase_layout);
        LinearLayout payment_layout = findViewById(R.id.payment_layout);

        cb_sales = findViewById(R.id.check_sales);
        cb_sales_return = findViewById(R.id.check_sales_return);
        cb_purchase = findViewById(R.id.check_purchase);
        cb_purchase_return = findViewById(R.id.check_purchase_return);
        cb_cash_receive = findViewById(R.id.check_cash_receive);
        cb_cash_payment = findViewById(R.id.check_cash_payment);
        cb_reject = findViewById(R.id.check_reject);
        cb_all = findViewById(R.id.check_all);
        startDateView = findViewById(R.id.start_date_view);
        startDate = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date_view);
        endDate = findViewById(R.id.end_date);

        cslList = new ArrayList<>();
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        idCsl = "0";
        cslId = "0";

        radioGroup = findViewById(R.id.radio_type);
        // Every type change clears all boxes, the picked party and the text fields, so choices
        // made under the previous type (such as a now hidden Reject box) cannot leak into
        // transType.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            cb_sales.setChecked(false);
            cb_sales_return.setChecked(false);
            cb_purchase.setChecked(false);
            cb_purchase_return.setChecked(false);
            cb_cash_receive.setChecked(false);
            cb_cash_payment.setChecked(false);
            cb_reject.setChecked(false);
            cb_all.setChecked(false);

            idCsl = "0";
            cslId = "0";
            auto_csl_name.setText("");
            auto_type.setText("");
            auto_brand.setText("");
            auto_category.setText("");

            // Each party case shows the name field, loads that type's list and shows only the
            // checkbox groups that apply; the product case shows the type, brand and category
            // fields instead.
            switch (checkedId) {
                case R.id.radio_customer:
                    til_csl.setVisibility(View.VISIBLE);
                    til_type.setVisibility(View.GONE);
                    til_brand.setVisibility(View.GONE);
                    til_category.setVisibility(View.GONE);

                    fetchAutoCustomerList();

                    checkBox_layout.setVisibility(View.VISIBLE);
                    sales_layout.setVisibility(View.VISIBLE);
                    purchase_layout.setVisibility(View.GONE);
                    payment_layout.setVisibility(View.VISIBLE);
                    cb_reject.setVisibility(View.GONE);

                    til_csl.setHint(R.string.customer_name);
                    radioType = "customer";
                    break;
                case R.id.radio_supplier:
                    til_csl.setVisibility(View.VISIBLE);
                    til_type.setVisibility(View.GONE);
                    til_brand.setVisibility(View.GONE);
                    til_category.setVisibility(View.GONE);

                    fetchAutoSupplierList();

                    checkBox_layout.setVisibility(View.VISIBLE);
                    sales_layout.setVisibility(View.GONE);
                    purchase_layout.setVisibility(View.VISIBLE);
                    payment_layout.setVisibility(View.VISIBLE);
                    cb_reject.setVisibility(View.GONE);

                    til_csl.setHint(R.string.supplier_name);
                    radioType = "supplier";
                    break;
                case R.id.radio_lender:
                    til_csl.setVisibility(View.VISIBLE);
                    til_type.setVisibility(View.GONE);
                    til_brand.setVisibility(View.GONE);
                    til_category.setVisibility(View.GONE);

                    fetchAutoLenderList();

                    checkBox_layout.setVisibility(View.VISIBLE);
                    sales_layout.setVisibility(View.GONE);
                    purchase_layout.setVisibility(View.GONE);
                    payment_layout.setVisibility(View.VISIBLE);
                    cb_reject.setVisibility(View.GONE);

                    til_csl.setHint(R.string.lender_name);
                    radioType = "lender";
                    break;
                // idCsl stays "0" here, which is fine because the product branch of submit never
                // reads it.
                case R.id.radio_product:
                    til_csl.setVisibility(View.GONE);
                    til_type.setVisibility(View.VISIBLE);
                    til_brand.setVisibility(View.VISIBLE);
                    til_category.setVisibility(View.VISIBLE);

                    checkBox_layout.setVisibility(View.VISIBLE);
                    sales_layout.setVisibility(View.VISIBLE);
                    purchase_layout.setVisibility(View.VISIBLE);
                    payment_layout.setVisibility(View.GONE);
                    cb_reject.setVisibility(View.VISIBLE);

                    radioType = "product";

                    loadType();
                    loadBrand();
                    loadCategory();
                    break;
            }
        });

        auto_csl_name.setOnItemClickListener((adapterView, view1, pos, l) -> {
            // Items are CSLModel objects because the adapter is built from cslList.
            CSLModel selected = (CSLModel) adapterView.getItemAtPosition(pos);

            idCsl = selected.getId_csl();
            cslId = selected.getCsl_id();
            name = selected.getName();
        });
        // Any edit clears the picked party, so a typed name that was never picked from the list
        // cannot reach submit with an old id. When an item is picked, the text is replaced before
        // the item click listener runs, so the ids set there survive.
        auto_csl_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                idCsl = "0";
                cslId = "0";
                name = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Ticking "all" checks only the boxes that belong to the current type; for example lender
        // checks just cash receive and cash payment. Unticking clears all seven boxes whatever the
        // type.
        cb_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch (radioType) {
                    case "customer":
                        cb_sales.setChecked(true);
                        cb_sales_return.setChecked(true);
                        cb_cash_receive.setChecked(true);
                        cb_cash_payment.setChecked(true);
                        break;
                    case "supplier":
                        cb_purchase.setChecked(true);
                        cb_purchase_return.setChecked(true);
                        cb_cash_receive.setChecked(true);
                        cb_cash_payment.setChecked(true);
                        break;
                    case "lender":
                        cb_cash_receive.setChecked(true);
                        cb_cash_payment.setChecked(true);
                        break;
                    case "product":
                        cb_sales.setChecked(true);
                        cb_sales_return.setChecked(true);
                        cb_purchase.setChecked(true);
                        cb_purchase_return.setChecked(true);
                        cb_reject.setChecked(true);
                        break;
                }
            } else {
                cb_sales.setChecked(false);
                cb_sales_return.setChecked(false);
                cb_purchase.setChecked(false);
                cb_purchase_return.setChecked(false);
                cb_cash_receive.setChecked(false);
                cb_cash_payment.setChecked(false);
                cb_reject.setChecked(false);
            }
        });

        // Today's date, read once in onCreate, is the starting date of both pickers.
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);

        startDateView.setOnClickListener(view -> {
            // The picker's month is zero-based, hence the +1, and both parts are zero-padded;
            // month index 8 and day 7 become "09" and "07", giving yyyy-09-07.
            DatePickerDialog datePickerDialog = new DatePickerDialog(StatementActivity.this, (view1, year, month, dayOfMonth) -> {
                String monthOfyear = String.valueOf(month + 1);
                if (monthOfyear.length() == 1) {
                    monthOfyear = "0" + monthOfyear;
                }
                String dayOfMonthString = String.valueOf(dayOfMonth);
                if (dayOfMonthString.length() == 1) {
                    dayOfMonthString = "0" + dayOfMonthString;
                }
                String date = year + "-" + monthOfyear + "-" + dayOfMonthString;

                // The view shows the formatted text, while startDate keeps the raw yyyy-MM-dd
                // string that validation, the date comparison, the extras and the request
                // parameters read.
                startDateView.setText(MainHelper.DateFormatter(date));
                startDate.setText(date);
            }, y, m, d);
            datePickerDialog.show();
        });

        endDateView.setOnClickListener(view -> {
            // Same padding as the start picker; the end date is stored on its own in endDate.
            DatePickerDialog datePickerDialog = new DatePickerDialog(StatementActivity.this, (view1, year, month, dayOfMonth) -> {
                String monthOfyear = String.valueOf(month + 1);
                if (monthOfyear.length() == 1) {
                    monthOfyear = "0" + monthOfyear;
                }
                String dayOfMonthString = String.valueOf(dayOfMonth);
                if (dayOfMonthString.length() == 1) {
                    dayOfMonthString = "0" + dayOfMonthString;
                }
                String date = year + "-" + monthOfyear + "-" + dayOfMonthString;

                endDateView.setText(MainHelper.DateFormatter(date));
                endDate.setText(date);
            }, y, m, d);
            datePickerDialog.show();
        });

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(view -> {
            // With no button checked the id is -1, findViewById returns null, and the first check
            // below catches it.
            radioButton = findViewById(radioGroup.getCheckedRadioButtonId()); //type
            if (radioButton == null) {
                Toast.makeText(StatementActivity.this, R.string.select_type, Toast.LENGTH_SHORT).show();

            } else if (!cb_sales.isChecked() & !cb_sales_return.isChecked() & !cb_purchase.isChecked() & !cb_purchase_return.isChecked()
                    & !cb_reject.isChecked() & !cb_cash_receive.isChecked() & !cb_cash_payment.isChecked()) {

                checkBox_layout.setBackground(getDrawable(R.drawable.round_grey));
                new Handler().postDelayed(() -> checkBox_layout.setBackground(getDrawable(R.drawable.border_2)), 1000);

                Toast.makeText(StatementActivity.this, R.string.check_at_least_one, Toast.LENGTH_SHORT).show();

            } else if (startDate.getText().toString().isEmpty()) {
                Toast.makeText(StatementActivity.this, R.string.set_start_date, Toast.LENGTH_SHORT).show();

            } else if (endDate.getText().toString().isEmpty()) {
                Toast.makeText(StatementActivity.this, R.string.set_end_date, Toast.LENGTH_SHORT).show();

            } else {
                //transaction type
                String sales = cb_sales.isChecked() ? "'Sales', " : "";
                String salesReturn = cb_sales_return.isChecked() ? "'SalesReturn', " : "";
                String purchase = cb_purchase.isChecked() ? "'Purchase', " : "";
                String purchaseReturn = cb_purchase_return.isChecked() ? "'PurchaseReturn', " : "";
                String reject = cb_reject.isChecked() ? "'Reject', " : "";

                // Cash receive and cash payment map to a different name per party type; product
                // has no case, so these stay empty.
                String cashReceive = "";
                if (cb_cash_receive.isChecked()) {
                    switch (radioType) {
                        case "customer":
                            cashReceive = "'CR_Payment', ";
                            break;
                        case "supplier":
                            cashReceive = "'SR_Payment', ";
                            break;
                        case "lender":
                            cashReceive = "'LR_Payment', ";
                            break;
                    }
                }

                String cashPayment = "";
                if (cb_cash_payment.isChecked()) {
                    switch (radioType) {
                        case "customer":
                            cashPayment = "'CP_Payment', ";
                            break;
                        case "supplier":
                            cashPayment = "'SP_Payment', ";
                            break;
                        case "lender":
                            cashPayment = "'LP_Payment', ";
                            break;
                    }
                }

                // Each fragment is a quoted name followed by ", ", and the final "'ss'" closes the
                // list so it never ends with a comma; customer with Sales and cash receive ticked
                // gives "'Sales', 'CR_Payment', 'ss'".
                transType = sales + salesReturn + purchase + purchaseReturn + reject + cashReceive + cashPayment + "'ss'";

                // The product path needs no party; the filters are passed as trimmed text and are
                // empty strings when left blank. This local Intent hides the field of the same
                // name.
                if (radioType.equals("product")) {
                    Intent intent = new Intent(StatementActivity.this, ProductStatement.class);
                    intent.putExtra("type", Objects.requireNonNull(til_type.getEditText()).getText().toString().trim());
                    intent.putExtra("brand", Objects.requireNonNull(til_brand.getEditText()).getText().toString().trim());
                    intent.putExtra("category", Objects.requireNonNull(til_category.getEditText()).getText().toString().trim());
                    intent.putExtra("pshType", transType);
                    intent.putExtra("sDate", startDate.getText().toString());
                    intent.putExtra("eDate", endDate.getText().toString());

                    startActivity(intent);

                } else if (idCsl.equals("0")) {
                    switch (radioType) {
                        case "customer":
                            Toast.makeText(StatementActivity.this, R.string.enter_customer_name, Toast.LENGTH_SHORT).show();
                            break;
                        case "supplier":
                            Toast.makeText(StatementActivity.this, R.string.enter_supplier_name, Toast.LENGTH_SHORT).show();
                            break;
                        case "lender":
                            Toast.makeText(StatementActivity.this, R.string.enter_lender_name, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } else {
                    // Stored in the field rather than a local because fetchCslOnlineData's
                    // callback starts it.
                    intent = new Intent(StatementActivity.this, CslStatement.class);
                    intent.putExtra("idCsl", idCsl);
                    intent.putExtra("cslId", cslId);
                    intent.putExtra("name", name);
                    intent.putExtra("transType", transType);
                    intent.putExtra("sDate", startDate.getText().toString());
                    intent.putExtra("eDate", endDate.getText().toString());

                    // Cached rows for this party decide whether local data may be enough; with
                    // none cached the server is always asked.
                    List<TransactionModel> transactionList = mySQLiteHelper.fetchCslTransactionList(idCsl, cslId);
                    if (transactionList.size() > 0) {
                        boolean fetchOnline = false;
                        // Only the leading yyyy-MM-dd part of trans_date_time is parsed, since
                        // parse ignores trailing time text. A requested start earlier than the
                        // first cached row's date means the cache may not reach back far enough.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date1 = sdf.parse(startDate.getText().toString());
                            Date date2 = sdf.parse(transactionList.get(0).getTrans_date_time());
                            if (Objects.requireNonNull(date1).getTime() < Objects.requireNonNull(date2).getTime()) {
                                fetchOnline = true;
                            }
                            // Goes online whenever a network is connected or the cache is too
                            // short; the screen opens straight from the cache only when offline
                            // with a covered start date. Offline with a start date outside the
                            // cache, the request fails and shows the no-connection message.
                            if (isNetworkConnected() | fetchOnline) {
                                fetchCslOnlineData();
                            } else {
                                startActivity(intent);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else {
                        fetchCslOnlineData();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the party's transactions in the chosen range, stores them locally, then
     * starts the CslStatement intent prepared by submit. A blocking dialog is shown while the
     * request runs.
     */
    private void fetchCslOnlineData() {
        ProgressDialog dialog = new ProgressDialog(StatementActivity.this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        String url = URLs.FETCH_CSL_STATEMENT;

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                try {
                    // Each key has its own try, so a missing or failing part still lets the other
                    // be stored and the screen open.
                    dataSyncHelper.setTransactions(jsonObject.getString("transactions"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    dataSyncHelper.setPsh(jsonObject.getString("psh"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startActivity(intent);

            } catch (JSONException e) {
                // A body that is not a JSON object, such as "[]", lands here: nothing opens and
                // only the message below is shown.
                e.printStackTrace();
            }

            // After a response the dialog stays for 5 seconds while the next screen starts; on
            // error it is dismissed at once.
            new Handler().postDelayed(dialog::dismiss, 5000);

            if (response.equals("[]")) {
                Toast.makeText(this, R.string.no_transactions_found, Toast.LENGTH_LONG).show();
            }
        }, error -> {
            dialog.dismiss();
            try{
                // The message depends on whether a network is up when the error arrives.
                if(isNetworkConnected()) {
                    Toast.makeText(StatementActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(StatementActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("csl_id", cslId);
                params.put("start_date", startDate.getText().toString());
                params.put("end_date", endDate.getText().toString());

                return params;
            }
        };

        // One request queue is created on first use and reused afterwards.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Caching is off so each statement request reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Replaces cslList with the lender rows and builds a new adapter over it; threshold 1 shows
     * suggestions from the first typed character. The supplier and customer versions below differ
     * only in the type key.
     */
    private void fetchAutoLenderList() {
        cslList.clear();
        cslList = mySQLiteHelper.fetchCslList("lender");
        adapter = new CustomerAutoAdapter(this, cslList);
        auto_csl_name.setThreshold(1);
        auto_csl_name.setAdapter(adapter);
    }

    private void fetchAutoSupplierList() {
        cslList.clear();
        cslList = mySQLiteHelper.fetchCslList("supplier");
        adapter = new CustomerAutoAdapter(this, cslList);
        auto_csl_name.setThreshold(1);
        auto_csl_name.setAdapter(adapter);
    }

    private void fetchAutoCustomerList() {
        cslList.clear();
        cslList = mySQLiteHelper.fetchCslList("customer");
        adapter = new CustomerAutoAdapter(this, cslList);
        auto_csl_name.setThreshold(1);
        auto_csl_name.setAdapter(adapter);
    }

    /**
     * Fills the type dropdown from the local "type" list; brand and category below follow the same
     * pattern with their own keys.
     */
    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        auto_type.setAdapter(type_adapter);
    }

    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        auto_brand.setAdapter(brand_adapter);
    }

    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        auto_category.setAdapter(category_adapter);
    }

    /**
     * Sets the JVM default locale, applies it to this activity's Resources, and saves the code
     * under "lang" so loadLocale can restore it next time.
     */
    public void setLocale(String lang) {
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

    /**
     * Restores the saved language, using "bn" when none was saved.
     */
    public void loadLocale() {
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language by calling loadLocale on the static MainActivity.instance,
        // not on this activity.
        MainActivity.instance.loadLocale();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue, if one was created, so pending requests do not deliver to a destroyed
        // activity.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    private boolean isNetworkConnected() {
        // Counts as connected only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
