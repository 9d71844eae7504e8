/*
 * Shows the owner transactions stored in the local database and lets the user record a new one
 * through a bottom sheet that is posted to a server. A receive or payment button opens the sheet
 * with a type string, the submit click checks the input and fills the shared fields, and
 * submitOwnerTrans asks for confirmation and sends a Volley POST. On a positive numeric reply the
 * record is stored locally, exactly one of the cash, bank or others balances is moved, and
 * showUpdatedData reloads the list. Fields such as paymentType, bank_id, amount and unique are
 * written by the submit click and read later by the request parameters and the balance methods, so
 * they must be set before submitOwnerTrans runs. A date filter dialog replaces the list with a
 * date range and totals it by type.
 */
package com.teldano.hishaab;

import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.OwnerTransactionAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;
import ModelClass.TransactionModel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class OwnerTransaction extends AppCompatActivity {
    /**
     * Set in onCreate to the activity being created, so other code can reach this screen's public
     * methods such as showUpdatedData.
     */
    public static OwnerTransaction instance;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * Editor for the "updates" preferences; onResume and onPause write the "activity" key through
     * it before each updateSubmit call.
     */
    private SharedPreferences.Editor ed_update;
    private TextView total_receive, total_payment;
    private LinearLayout sortLayout;
    private OwnerTransactionAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<TransactionModel> transList;
    /**
     * Holds the values of the last submit click; submitOwnerTrans, getParams and the three balance
     * methods read them, so they always reflect the latest sheet.
     */
    private String agent_id, user_id, user_name, user_name_bn, paymentType, bank_id, bank_name, others_specify, amount, note, unique;
    private RadioGroup radioGroup;
    private RadioButton rb_cash, rb_bank, rb_others;
    private TextInputLayout til_note, til_specify;
    private MaterialAutoCompleteTextView auto_bank_account_name;
    private BottomSheetDialog bottomSheetDialog;
    private ProgressDialog progressDialog;
    private List<BankAccountModel> bankAccountList;
    private BankAccountAutoAdapter b_adapter;
    /**
     * Its text holds the id and its tag the name of the last picked bank suggestion; the bank
     * branch of the submit click compares the tag with the typed name.
     */
    private TextView bankId;
    /**
     * Kept as a field so the filter's apply click can dismiss the dialog that openFilterDialog
     * creates.
     */
    private AlertDialog alertDialog;
    /**
     * Created lazily on the first confirmed submit and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_transaction);

        instance = OwnerTransaction.this;
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        // The user identity is read from "userInfo"; missing keys fall back to "0" or "Data not
        // found", and these values are sent with every submission.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        ed_update = getSharedPreferences("updates", MODE_PRIVATE).edit();
        agent_id = sp.getString("agent_id", "0");
        user_id = sp.getString("user_id", "0");
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.owner_transaction);
        setSupportActionBar(toolbar);

        sortLayout = findViewById(R.id.sort_layout);

        total_receive = findViewById(R.id.total_receive);
        total_payment = findViewById(R.id.total_payment);

        // This empty list is replaced at once by the database result below.
        transList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The same arguments are used again in showUpdatedData, so a refreshed list matches the
        // first one.
        transList = mySQLiteHelper.fetchTransactionList(user_id, "", "OwnerTransaction", "0");
        adapter = new OwnerTransactionAdapter(transList, this);
        recyclerView.setAdapter(adapter);

        TextView btn_receive = findViewById(R.id.receive);
        TextView btn_payment = findViewById(R.id.payment);

        // Both buttons open the same sheet; the type string only decides the sheet label and
        // whether the amount is added to or subtracted from a balance.
        btn_receive.setOnClickListener(view -> openBottomSheetDialog("OR_Payment"));
        btn_payment.setOnClickListener(view -> openBottomSheetDialog("OP_Payment"));

        swipeRefreshLayout = findViewById(R.id.refresh);
        // Offline, the spinner is stopped here at once; online, it keeps running, and
        // showUpdatedData is the method in this class that stops it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()){
                dataSyncHelper.fetchTransExpPshSal("0");
            }else {
                Toast.makeText(OwnerTransaction.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_filter){
                openFilterDialog();
            }
            return false;
        });

        // One progress dialog is reused for every submit; it cannot be cancelled and is dismissed
        // in both the response and the error callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved language is applied again on every pause and resume.
        loadLocale();
        // Marks "no" as the current activity, while onResume writes "ownerTransaction";
        // updateSubmit runs after each change is applied.
        ed_update.putString("activity", "no");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLocale();
        ed_update.putString("activity", "ownerTransaction");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped and cleared so no callback is dispatched to a destroyed activity; a
        // later submit would build a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads the list with the onCreate query, stops the refresh spinner and hides the filter
     * totals so they never appear beside an unfiltered list.
     */
    public void showUpdatedData() {
        transList.clear();
        transList = mySQLiteHelper.fetchTransactionList(user_id, "", "OwnerTransaction", "0");
        adapter.setData(transList);

        swipeRefreshLayout.setRefreshing(false);
        sortLayout.setVisibility(View.GONE);
    }

    /**
     * A new sheet is built on every call and the view fields are bound to it again, so the submit
     * and balance code always read the sheet that is showing.
     */
    private void openBottomSheetDialog(String trans_type) {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_owner_transaction);
        ImageView close = bottomSheetDialog.findViewById(R.id.close);
        TextView payment_type = bottomSheetDialog.findViewById(R.id.payment_type2);

        assert payment_type != null;
        // Only "OP_Payment" gets the malik_nilo label; any other type gets malik_dilo.
        if (trans_type.equals("OP_Payment")) {
            payment_type.setText(R.string.malik_nilo);
        } else {
            payment_type.setText(R.string.malik_dilo);
        }

        // Built once per opened sheet from the MainHelper timestamp, a "+" and user_id, so a
        // resubmit from the same sheet after a failure sends the same unique value.
        unique = MainHelper.get_now(this, "created_at") + "+" + user_id;
        til_note = bottomSheetDialog.findViewById(R.id.note);
        radioGroup = bottomSheetDialog.findViewById(R.id.radio_type);
        rb_cash = bottomSheetDialog.findViewById(R.id.radio_cash);
        rb_bank = bottomSheetDialog.findViewById(R.id.radio_bank);
        rb_others = bottomSheetDialog.findViewById(R.id.radio_others);
        TextInputLayout til_bank_account_name = bottomSheetDialog.findViewById(R.id.bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) Objects.requireNonNull(til_bank_account_name).getEditText();

        til_specify = bottomSheetDialog.findViewById(R.id.specify);
        bankId = bottomSheetDialog.findViewById(R.id.bank_account_id);

        TextInputLayout til_note = bottomSheetDialog.findViewById(R.id.note);

        AppCompatButton submitBtn = bottomSheetDialog.findViewById(R.id.submit);
        EditText paid_amount = bottomSheetDialog.findViewById(R.id.paid_amount);

        // Must run after auto_bank_account_name is assigned, because it sets the suggestion
        // adapter on that field.
        fetchAutoBankAccountList();

        // Checked before the change listener is attached, so the listener does not run for this
        // default.
        rb_cash.setChecked(true);

        // A picked suggestion stores its id in bankId's text and its name in the tag, to be
        // checked against the typed name on submit.
        auto_bank_account_name.setOnItemClickListener((parent, view, position, id) -> {
            BankAccountModel model = (BankAccountModel) parent.getItemAtPosition(position);
            bankId.setText(model.getId());
            bankId.setTag(model.getName());
        });

        // Cash hides both extra fields, bank shows only the account field, and any other choice
        // shows only the specify field.
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (rb_cash.isChecked()) {
                til_bank_account_name.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            } else if (rb_bank.isChecked()) {
                til_bank_account_name.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            } else {
                til_bank_account_name.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        assert submitBtn != null;
        submitBtn.setOnClickListener(view -> {
            // The raw text is kept, sent unchanged as paid_amount and parsed again by each balance
            // method.
            amount = Objects.requireNonNull(paid_amount).getText().toString();
            note = Objects.requireNonNull(Objects.requireNonNull(til_note).getEditText()).getText().toString().trim();

            // Empty text or a lone "." counts as zero; "0" also fails the positive check below,
            // while "250" parses to 250.0 and passes.
            double paidAmount = 0.0;
            if (!(amount.equals("") | amount.equals("."))) {
                paidAmount = Double.parseDouble(amount);
            }

            if (paidAmount > 0.0) {
                // Each branch sets all four payment fields, so nothing from an earlier submission
                // carries over.
                if (rb_cash.isChecked()) {
                    paymentType = "cash";
                    bank_id = "";
                    bank_name = "";
                    others_specify = "";
                } else if (rb_bank.isChecked()) {
                    paymentType = "bank";
                    // bank_id is the last picked suggestion's id, kept only while the typed name
                    // still equals that suggestion's name.
                    bank_name = auto_bank_account_name.getText().toString();
                    bank_id = bank_name.equals(bankId.getTag()) ? bankId.getText().toString() : "";
                    others_specify = "";
                } else {
                    paymentType = "others";
                    bank_id = "";
                    bank_name = "";
                    others_specify = Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
                }

                // Bank needs both a typed name and a matching id, others needs a specify text, and
                // cash goes straight to confirmation.
                if (paymentType.equals("bank")) {
                    if (bank_name.isEmpty() || bank_id.isEmpty()) {
                        til_bank_account_name.requestFocus();
                        Toast.makeText(this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                    } else {
                        submitOwnerTrans(trans_type);
                    }
                } else if (paymentType.equals("others")) {
                    if (others_specify.isEmpty()) {
                        til_specify.requestFocus();
                        Toast.makeText(this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                    } else {
                        submitOwnerTrans(trans_type);
                    }
                } else {
                    submitOwnerTrans(trans_type);
                }
            } else {
                Toast.makeText(this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            }
        });
        bottomSheetDialog.show();

        assert close != null;
        close.setOnClickListener(view -> bottomSheetDialog.dismiss());
    }

//    after confirmation the owner transaction is posted to the server; on a positive response id
//    it is stored in the local database, the balances are updated and the list is refreshed
    private void submitOwnerTrans(String trans_type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel only closes the confirmation; the sheet stays open with its input.
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });
        builder.setPositiveButton(R.string.submit, (dialogInterface, i) -> {

            progressDialog.show();
            String url = URLs.SUBMIT_OWNER_TRANSACTION;
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    response -> {
                        progressDialog.dismiss();
                        int responseId;
                        try {
                            // The trimmed reply must be a positive integer; for example "57"
                            // counts as success, while any text that does not parse becomes 0 and
                            // shows the failure toast.
                            responseId = Integer.parseInt(response.trim());
                        } catch (NumberFormatException e) {
                            responseId = 0;
                        }
                        if (responseId > 0) {
                            Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();

                            // The untrimmed reply is stored with the record; each balance helper
                            // reads the current stored balance and moves it only for the matching
                            // payment type.
                            mySQLiteHelper.addOwnerTransaction(response, trans_type, user_id, user_name, user_name_bn, userBalance(trans_type), paymentType, bank_id, bank_name, bankBalance(trans_type), othersBalance(trans_type), others_specify, amount, note, MainHelper.get_now(this, "created_at"), unique);
                            // Each update call runs its balance helper again instead of reusing
                            // the value passed to addOwnerTransaction above.
                            mySQLiteHelper.updateUserBalance(user_id, userBalance(trans_type));
                            mySQLiteHelper.updateBankBalance(bank_id, bankBalance(trans_type));
                            mySQLiteHelper.updateOthersBalance(othersBalance(trans_type));

                            // The sheet is dismissed only on success, so after a failure its input
                            // stays for another try.
                            bottomSheetDialog.dismiss();
                            showUpdatedData();
                        } else {
                            Toast.makeText(this, R.string.failure, Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();
                        // The connectivity check only chooses which error toast is shown.
                        if (isNetworkConnected()) {
                            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("user_id", user_id);
                    map.put("user_name", user_name);
                    map.put("user_name_bn", user_name_bn);
                    map.put("agent_id", agent_id);
                    map.put("trans_type", trans_type);
                    map.put("payment_type", paymentType);
                    map.put("paid_amount", amount);
                    map.put("bank_id", bank_id);
                    map.put("bank_name", bank_name);
                    map.put("others_specify", others_specify);
                    map.put("note", note);
                    map.put("date_time", MainHelper.get_now(OwnerTransaction.this, "created_at"));
                    map.put("unique", unique);
                    return map;
                }
            };
            // One request queue is created and started on the first submit and reused after.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
                requestQueue.start();
            }
            // Caching is off, and the timeout is 30 seconds with Volley's default retry count and
            // backoff.
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.confirm));
        dialog.show();
    }

//    bank accounts are fetched from the local database and set as suggestions of the bank account field
    private void fetchAutoBankAccountList() {
        // This empty list is replaced at once by the database result.
        bankAccountList = new ArrayList<>();
        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

//    user balance is calculated and returned
    private String userBalance(String trans_type){
        //        get user current balance from the local database
        String UserBalance = mySQLiteHelper.fetchUserBalance(user_id);
        double userBalance;
        if (trans_type.equals("OP_Payment")) {
            // Both strings are parsed before the payment type is checked, so the stored balance
            // and the amount must parse even when the unchanged value is returned.
            userBalance = Double.parseDouble(UserBalance) - Double.parseDouble(amount);
        } else {
            userBalance = Double.parseDouble(UserBalance) + Double.parseDouble(amount);
        }
        String userUpdateBalance;
        if (paymentType.equals("cash")) {
            userUpdateBalance = String.valueOf(userBalance);
        } else {
            userUpdateBalance = UserBalance;
        }
        return userUpdateBalance;
    }

//    bank balance is calculated and returned
    private String bankBalance(String trans_type){
//        get bank current balance from the local database
        String BankBalance = mySQLiteHelper.fetchBankBalance(bank_id);
        double bankBalance;
        if (trans_type.equals("OP_Payment")) {
            bankBalance = Double.parseDouble(BankBalance) - Double.parseDouble(amount);
        } else {
            bankBalance = Double.parseDouble(BankBalance) + Double.parseDouble(amount);
        }

        String bankUpdateBalance;
        if (paymentType.equals("bank")) {
            bankUpdateBalance = String.valueOf(bankBalance);
        } else {
            bankUpdateBalance = BankBalance;
        }
        return bankUpdateBalance;
    }

//    others balance is calculated and returned
    private String othersBalance(String trans_type){
//        get others current balance from the local database
        String OthersBalance = mySQLiteHelper.fetchOthersBalance();
        double othersBalance;
        if (trans_type.equals("OP_Payment")) {
            othersBalance = Double.parseDouble(OthersBalance) - Double.parseDouble(amount);
        } else {
            othersBalance = Double.parseDouble(OthersBalance) + Double.parseDouble(amount);
        }

        String othersUpdateBalance;
        if (paymentType.equals("others")) {
            othersUpdateBalance = String.valueOf(othersBalance);
        } else {
            othersUpdateBalance = OthersBalance;
        }
        return othersUpdateBalance;
    }

//    if filter is clicked, openFilterDialog method is called and this method is given below
//                dialog is shown to select start date and end date
    private void openFilterDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_date_filter, null);
        TextView filter = view.findViewById(R.id.apply);
        TextView start_date_field = view.findViewById(R.id.start_date);
        TextView start_date = view.findViewById(R.id.start_date_view);
        TextView end_date_field = view.findViewById(R.id.end_date);
        TextView end_date = view.findViewById(R.id.end_date_view);

        // Both pickers start at the date when this dialog was opened, read once here.
        Calendar calendar = Calendar.getInstance();
        int cYear = calendar.get(Calendar.YEAR);
        int cMonth = calendar.get(Calendar.MONTH);
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);

        start_date.setOnClickListener(view2 -> {
            DatePickerDialog dialog = new DatePickerDialog(
                    OwnerTransaction.this,

                    (datePicker, year, month, day) -> {
                        // The picker's month is zero-based, so 8 becomes 9 and is written "09";
                        // day 12 stays "12", so the stored text always has two-digit month and
                        // day.
                        month = month + 1;
                        String monthStr, dayStr, date;
                        if (String.valueOf(month).length() == 1){
                            monthStr = "0" + month;
                        }else {
                            monthStr = String.valueOf(month);
                        }
                        if (String.valueOf(day).length() == 1){
                            dayStr = "0" + day;
                        }else {
                            dayStr = String.valueOf(day);
                        }
                        date = year + "-" + monthStr + "-" + dayStr;
                        // The clicked view shows the MainHelper-formatted date, while the paired
                        // field keeps the year-month-day text that the query uses.
                        start_date.setText(MainHelper.DateFormatter(date));
                        start_date_field.setText(date);
                    },
                    cYear,
                    cMonth,
                    cDay
            );

            dialog.show();
        });

        end_date.setOnClickListener(view2 -> {
            DatePickerDialog dialog = new DatePickerDialog(
                    OwnerTransaction.this,

                    (datePicker, year, month, day) -> {
                        month = month + 1;
                        String monthStr, dayStr, date;
                        if (String.valueOf(month).length() == 1){
                            monthStr = "0" + month;
                        }else {
                            monthStr = String.valueOf(month);
                        }
                        if (String.valueOf(day).length() == 1){
                            dayStr = "0" + day;
                        }else {
                            dayStr = String.valueOf(day);
                        }
                        date = year + "-" + monthStr + "-" + dayStr;
                        end_date.setText(MainHelper.DateFormatter(date));
                        end_date_field.setText(date);
                    },
                    cYear,
                    cMonth,
                    cDay
            );

            dialog.show();
        });

        filter.setOnClickListener(view1 -> {
            // Both raw date fields must be filled before the query runs.
            if (start_date_field.getText().toString().isEmpty()){
                Toast.makeText(OwnerTransaction.this, R.string.set_start_date, Toast.LENGTH_SHORT).show();
            }else if (end_date_field.getText().toString().isEmpty()){
                Toast.makeText(OwnerTransaction.this, R.string.set_end_date, Toast.LENGTH_SHORT).show();
            }else {
                // Shows the totals bar; showUpdatedData hides it again.
                sortLayout.setVisibility(View.VISIBLE);
                transList.clear();
                // This query gets the two raw date strings and "OwnerTransaction" but not user_id,
                // unlike the main list.
                transList = mySQLiteHelper.fetchDateToDateTransactionList(start_date_field.getText().toString(), end_date_field.getText().toString(), "OwnerTransaction");
                adapter.setData(transList);
                double total_r = 0.0, total_p = 0.0;

                // Sums paid amounts by type and skips any other type; for example OR_Payment 100
                // and 50 with OP_Payment 30 give 150 received and 30 paid.
                for (int i=0; i<transList.size(); i++){
                    switch (transList.get(i).getTrans_type()){
                        case "OR_Payment":
                            total_r = total_r + Double.parseDouble(transList.get(i).getTrans_paid_amount());
                            break;
                        case "OP_Payment":
                            total_p = total_p + Double.parseDouble(transList.get(i).getTrans_paid_amount());
                            break;
                    }
                }
                total_receive.setText(MainHelper.formatter("special", 2, String.valueOf(total_r)));
                total_payment.setText(MainHelper.formatter("special", 2, String.valueOf(total_p)));

                // The field is the dialog created below, so it exists by the time apply can be
                // clicked; it closes only after a successful filter.
                alertDialog.dismiss();
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

//    the filter menu is inflated into the toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Makes the language the default locale, updates the resource configuration and saves it under
     * "lang" in "settings".
     */
    public void setLocale(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("settings", 0).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale(){
        SharedPreferences preferences = getSharedPreferences("settings", 0);
        // Falls back to "bn" when no language was saved; setLocale then saves the value again.
        String language = preferences.getString("lang", "bn");
        setLocale(language);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A null active network counts as offline.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Delegates to MainActivity's static instance, so that instance must already be set when
        // the configuration changes.
        MainActivity.instance.loadLocale();
    }
}
