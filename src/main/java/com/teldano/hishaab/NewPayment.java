/*
 * Records one cash payment or receipt between the logged-in user and a customer, supplier,
 * employee or lender, picked by the intent's type extra. onCreate reads the stored profile, shapes
 * the form for that type and wires the listeners. Picking a party from the dialog fills in its
 * details and its old balance, and each edit of payment, discount or interest reruns
 * totalCalculation, which keeps the string fields Payment, Discount, Interest, oBalance and
 * nBalance current. Submit checks the form and opens a confirmation. Confirming writes the payment
 * to the local SQLite database, updates the user, bank, others and party balances, starts a sync
 * and refreshes the previous screen.
 */
package com.teldano.hishaab;

import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.CSLAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the item listener of the party picker's CSLAdapter, so taps in the dialog arrive at
 * onItemClick.
 */
public class NewPayment extends AppCompatActivity implements CSLAdapter.OnItemClickListener {
    /**
     * type is the intent's type extra and selects every type-dependent branch below. select holds
     * the toast text that asks for a party, and idCSL and CSLId are copied from the hidden id
     * views on submit.
     */
    private String user_id, user_name, user_name_bn, agent_id, agent_sms, user_type, permissions, idCSL, CSLId, select, type;
    /**
     * Interest, Discount, Payment, oBalance, nBalance and Total are set by totalCalculation from
     * the form. paymentType, bank_id, bank_name and others_specify are set by the submit handler.
     * submitPayment and the balance helpers read all of them afterwards, so they hold meaningful
     * values only after those have run.
     */
    private String oBalance, nBalance, Interest, Discount, Payment, Total, paymentType, bank_id, bank_name, others_specify;
    private SharedPreferences sp_info, sp_update;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private TextView submit, id_csl, csl_id, code, code_view, address, mobile, o_balance, o_b_type, n_b_type, o_balance_view, n_balance, n_balance_view, total, total_view, payment_type, bankId;
    private LinearLayout o_balance_layout, n_balance_layout, discount_layout, interest_layout, total_layout;
    private ShapeableImageView add_csl;
    private MaterialAutoCompleteTextView name, auto_bank_account_name;
    private TextInputLayout til_name, til_bank_account, til_specify;
    private EditText interest, discount, payment, note;
    private RadioGroup radioGroup;
    private RadioButton rb_bank, rb_cash, rb_others;
    private BankAccountAutoAdapter b_adapter;
    private ProgressDialog progressDialog;
    private SwitchCompat sw_sms;
    /**
     * Stops the party picker from opening twice; it is set true when the picker opens and false on
     * cancel or when an item is picked.
     */
    private boolean isCslDialogOpen = false;
    private AlertDialog.Builder alert;
    /**
     * Shared by the party picker and the confirmation dialog. onItemClick dismisses whichever one
     * it holds, which is the picker, because the confirmation is only built on submit.
     */
    private AlertDialog alertDialog;
    private RecyclerView recyclerview;
    private List<CSLModel> cslList;
    private List<BankAccountModel> bankAccountList;
    private CSLAdapter adapter;
    /**
     * Created on the first server fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_payment);
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        // userInfo supplies the logged-in user's profile, and every read below falls back to the
        // string "0" when a key is absent.
        sp_info = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", Context.MODE_PRIVATE);

        user_id = sp_info.getString("user_id", "0");
        user_type = sp_info.getString("user_type", "0");
        user_name = sp_info.getString("user_name", "0");
        user_name_bn = sp_info.getString("user_name_bn", "0");
        agent_id = sp_info.getString("agent_id", "0");
        agent_sms = sp_info.getString("agent_sms", "0");
        permissions = sp_info.getString("permissions", "0");
        // getExtras() is dereferenced directly, so the starting intent must carry extras. Any type
        // containing an uppercase R is treated as a receipt further down.
        type = getIntent().getExtras().getString("type", "0");

        id_csl = findViewById(R.id.id_csl);
        csl_id = findViewById(R.id.csl_id);
        name = findViewById(R.id.name);
        til_name = findViewById(R.id.til_name);
        code = findViewById(R.id.code);
        code_view = findViewById(R.id.code_view);
        o_balance = findViewById(R.id.o_balance);
        o_balance_view = findViewById(R.id.o_balance_view);
        n_balance = findViewById(R.id.n_balance);
        n_balance_view = findViewById(R.id.n_balance_view);
        address = findViewById(R.id.address);
        mobile = findViewById(R.id.mobile);
        total = findViewById(R.id.total);
        total_view = findViewById(R.id.total_view);
        o_b_type = findViewById(R.id.o_debts_owed);
        n_b_type = findViewById(R.id.n_debts_owed);
        submit = findViewById(R.id.submit);
        bankId = findViewById(R.id.bank_account_id);

        discount = findViewById(R.id.discount);
        interest = findViewById(R.id.interest);
        payment = findViewById(R.id.payment);
        note = findViewById(R.id.note);
        payment_type = findViewById(R.id.payment_type);
        o_balance_layout = findViewById(R.id.o_balance_layout);
        n_balance_layout = findViewById(R.id.n_balance_layout);
        discount_layout = findViewById(R.id.discount_layout);
        interest_layout = findViewById(R.id.interest_layout);
        total_layout = findViewById(R.id.total_layout);
        add_csl = findViewById(R.id.add_csl);
        // Balances are shown only to admins or users holding the permission for this party type
        switch (type) {
            case "SP_Payment":
            case "SR_Payment":
                // Interest starts hidden here; onItemClick later decides whether to show it from
                // the picked party's balance.
                interest_layout.setVisibility(View.GONE);
                // The | operator evaluates both sides. contains matches the digit anywhere in the
                // stored permissions string.
                if (user_type.equals("admin") | (permissions.contains("3"))) {
                    o_balance_layout.setVisibility(View.VISIBLE);
                    n_balance_layout.setVisibility(View.VISIBLE);
                } else {
                    o_balance_layout.setVisibility(View.GONE);
                    n_balance_layout.setVisibility(View.GONE);
                }
                break;
            case "LP_Payment":
            case "LR_Payment":
                if (user_type.equals("admin") | (permissions.contains("4"))) {
                    o_balance_layout.setVisibility(View.VISIBLE);
                    n_balance_layout.setVisibility(View.VISIBLE);
                } else {
                    o_balance_layout.setVisibility(View.GONE);
                    n_balance_layout.setVisibility(View.GONE);
                }
                break;
            case "CP_Payment":
            case "CR_Payment":
                interest_layout.setVisibility(View.GONE);
                if (user_type.equals("admin") | (permissions.contains("2"))) {
                    o_balance_layout.setVisibility(View.VISIBLE);
                    n_balance_layout.setVisibility(View.VISIBLE);
                } else {
                    o_balance_layout.setVisibility(View.GONE);
                    n_balance_layout.setVisibility(View.GONE);
                }
                break;
            case "EP_Payment":
            case "ER_Payment":
                if (user_type.equals("admin") | (permissions.contains("6"))) {
                    o_balance_layout.setVisibility(View.VISIBLE);
                    n_balance_layout.setVisibility(View.VISIBLE);
                } else {
                    o_balance_layout.setVisibility(View.GONE);
                    n_balance_layout.setVisibility(View.GONE);
                }
                break;
        }
        sw_sms = findViewById(R.id.send_sms);
        LinearLayout sms_layout = findViewById(R.id.sms_layout);
        // The SMS row appears only when the agent's SMS flag is "1". The switch then starts on,
        // and onItemClick later resets it for each party.
        if (agent_sms.equals("1")) {
            sw_sms.setChecked(true);
        } else {
            sms_layout.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Types containing R get the receipt title and label, the others the payment ones. The
        // loan switch below then overrides only the label.
        if (type.contains("R")) {
            toolbar.setTitle(R.string.cash_receive);
            payment_type.setText(R.string.cash_receive);
        } else {
            toolbar.setTitle(R.string.cash_payment);
            payment_type.setText(R.string.cash_payment);
        }
        switch (type) {
            case "LP_Payment":
                payment_type.setText(R.string.loan_payment);
                break;
            case "LR_Payment":
                payment_type.setText(R.string.loan_receive);
                break;
        }
        setSupportActionBar(toolbar);

        til_bank_account = findViewById(R.id.edt_bank_account);
        til_specify = findViewById(R.id.edt_specify);
        radioGroup = findViewById(R.id.radio_type);
        rb_cash = findViewById(R.id.radio_cash);
        rb_bank = findViewById(R.id.radio_bank);
        rb_others = findViewById(R.id.radio_others);
        // The bank dropdown is the EditText inside its TextInputLayout, so that layout must hold a
        // MaterialAutoCompleteTextView.
        auto_bank_account_name = (MaterialAutoCompleteTextView) til_bank_account.getEditText();
        bankId = findViewById(R.id.bank_account_id);

        cslList = new ArrayList<>();

        // Sets the name hint and the select prompt for each party kind. Only the customer types
        // keep the SMS row visible.
        switch (type) {
            case "CP_Payment":
            case "CR_Payment":
                til_name.setHint(R.string.customer_name);
                select = getString(R.string.select_customer_name);
                break;
            case "SP_Payment":
            case "SR_Payment":
                til_name.setHint(R.string.supplier_name);
                select = getString(R.string.select_supplier_name);
                sms_layout.setVisibility(View.GONE);
                break;
            case "EP_Payment":
            case "ER_Payment":
                til_name.setHint(R.string.employee_name);
                select = getString(R.string.select_employee_name);
                sms_layout.setVisibility(View.GONE);
                break;
            case "LP_Payment":
            case "LR_Payment":
                til_name.setHint(R.string.lender_name);
                select = getString(R.string.select_lender_name);
                sms_layout.setVisibility(View.GONE);
                break;
        }
        // Each of the three amount fields reruns totalCalculation on every change, so the total
        // and the new balance follow what is typed.
        interest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bankAccountList = new ArrayList<>();
        // Bank accounts are read from the local database. Picking one stores its id as bankId's
        // text and its name as bankId's tag, and submit later compares the tag with the typed
        // name.
        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
        auto_bank_account_name.setOnItemClickListener((parent, view, position, id) -> {
            BankAccountModel item = (BankAccountModel) parent.getItemAtPosition(position);
            bankId.setText(item.getId());
            bankId.setTag(item.getName());
        });

        // Cash is the default mode, so the bank and specify fields start hidden. The listener
        // shows only the field that the chosen mode needs.
        rb_cash.setChecked(true);
        til_bank_account.setVisibility(View.GONE);
        til_specify.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (rb_cash.isChecked()) {
                til_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            } else if (rb_bank.isChecked()) {
                til_bank_account.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            } else {
                til_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });
        // Captures the payment mode, then checks in order that a party is picked, that at least
        // one amount is nonzero, and that bank or others mode has its extra field filled. Only
        // then is the confirmation shown.
        submit.setOnClickListener(view -> {
            if (rb_cash.isChecked()) {
                paymentType = "cash";
                bank_id = "0";
                bank_name = "";
                others_specify = "";
            } else if (rb_bank.isChecked()) {
                paymentType = "bank";
                bank_name = auto_bank_account_name.getText().toString();
                // The picked id counts only while the typed name still equals the picked name.
                bank_id = bank_name.equals(bankId.getTag()) ? bankId.getText().toString() : "";
                others_specify = "";
            } else {
                paymentType = "others";
                bank_id = "0";
                bank_name = "";
                others_specify = Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
            }

            idCSL = id_csl.getText().toString();
            CSLId = csl_id.getText().toString();
            // An id_csl text of "0" is treated as no party picked; onItemClick overwrites it with
            // the chosen party's id.
            if (idCSL.equals("0")) {
                name.requestFocus();
                Toast.makeText(NewPayment.this, select, Toast.LENGTH_SHORT).show();
            } else if ((Double.parseDouble(Interest) == 0) & (Double.parseDouble(Discount) == 0) & (Double.parseDouble(Payment) == 0)) {
                Toast.makeText(NewPayment.this, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            } else if (paymentType.equals("cash")) {
                submitPayment();
            } else if (paymentType.equals("bank")) {
                // For bank payments an account must be chosen from the dropdown; bank_id is empty
                // unless the typed name is the chosen account's.
                if (bank_name.isEmpty() | bank_id.isEmpty()) {
                    Toast.makeText(NewPayment.this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                } else {
                    submitPayment();
                }
            } else {
                if (others_specify.isEmpty()) {
                    Toast.makeText(NewPayment.this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                } else {
                    submitPayment();
                }
            }
        });
        add_csl.setOnClickListener(v -> {
            if (!isCslDialogOpen) {
                // If no parties of this kind are stored locally, the list is fetched from the
                // server when online, and the picker opens once the response is stored. Offline,
                // only a message is shown.
                if (partyList().size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCslList();
                    } else {
                        Toast.makeText(this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCslDialog();
                    isCslDialogOpen = true;
                }
            }
        });
        // Tapping the name field behaves the same as the add button.
        name.setOnClickListener(view -> {
            if (!isCslDialogOpen) {
                if (partyList().size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCslList();
                    } else {
                        Toast.makeText(this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCslDialog();
                    isCslDialogOpen = true;
                }
            }
        });

        // Cannot be cancelled, so the user waits for the party fetch to answer or fail.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Builds a searchable picker over partyList(). Typing in the search box filters the adapter,
     * and tapping a row calls back onItemClick.
     */
    private void openCslDialog() {
        isCslDialogOpen = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_csl_list, null);
        EditText search = view.findViewById(R.id.searchEditText);
        recyclerview = view.findViewById(R.id.recyclerview);

        // cslList is replaced here so that onItemClick indexes the list the adapter was built
        // from.
        cslList = partyList();
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new CSLAdapter(cslList, this);
        adapter.setOnItemClickListener(NewPayment.this);
        recyclerview.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(view);
        // Cancelling the dialog clears the open flag; a picked item clears it in onItemClick
        // instead.
        builder.setOnCancelListener(dialogInterface -> isCslDialogOpen = false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The parties of the kind implied by type, for the picker and for the check before it opens.
     */
    private List<CSLModel> partyList() {
        // Any type outside the customer, lender and employee codes falls through to suppliers,
        // which covers SP_Payment and SR_Payment.
        switch (type) {
            case "CP_Payment":
            case "CR_Payment":
                return mySQLiteHelper.fetchCslList("customer");
            case "LP_Payment":
            case "LR_Payment":
                return mySQLiteHelper.fetchCslList("lender");
            case "EP_Payment":
            case "ER_Payment":
                return mySQLiteHelper.fetchEmployeeAsCslList();
            default:
                return mySQLiteHelper.fetchCslList("supplier");
        }
    }

    /**
     * Asks the server for this agent's parties and stores the response through DataSyncHelper. It
     * then opens the picker, which rereads the parties from the local database; on error it only
     * shows a message.
     */
    private void fetchCslList() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.FETCH_CSL, response -> {
            progressDialog.dismiss();
            dataSyncHelper.setCSL(response);
            openCslDialog();
            isCslDialogOpen = true;
        }, error -> {
            try {
                progressDialog.dismiss();
                Toast.makeText(NewPayment.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("agent_id", agent_id);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Caching is off, so every fetch goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes cslList as it was set when the picker opened.
        CSLModel cslModel = cslList.get(position);
        isCslDialogOpen = false;
        // Copies the party's ids and details into the form. o_balance keeps the raw signed balance
        // for totalCalculation, while o_balance_view shows only its size.
        id_csl.setText(cslModel.getId_csl());
        csl_id.setText(cslModel.getCsl_id());
        name.setText(cslModel.getName());
        address.setText(cslModel.getAddress());
        mobile.setText(cslModel.getMobile());
        code.setText(cslModel.getCode());
        o_balance.setText(cslModel.getBalance());
        // A negative balance is shown as its absolute value with the label flipped. For customers
        // and employees, negative reads as debts and zero or positive as owed; for other kinds it
        // is the reverse. Example: a supplier balance of -300 displays 300, labelled owed.
        if (Double.parseDouble(cslModel.getBalance()) < 0) {
            o_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(cslModel.getBalance()) * (-1))));
            if (cslModel.getType().equals("customer") | cslModel.getType().equals("employee")) {
                o_b_type.setText(R.string.debts);
            } else {
                o_b_type.setText(R.string.owed);
            }
        } else {
            o_balance_view.setText(MainHelper.formatter("special", 2, cslModel.getBalance()));
            if (cslModel.getType().equals("customer") | cslModel.getType().equals("employee")) {
                o_b_type.setText(R.string.owed);
            } else {
                o_b_type.setText(R.string.debts);
            }
        }
        // Interest is only offered when the balance runs in the direction of this payment
        switch (type) {
            case "SP_Payment":
            case "CR_Payment":
            case "ER_Payment":
            case "LP_Payment":
            case "WR_Payment":
                // In this group, interest is hidden and cleared when the balance is negative and
                // offered otherwise; the next group mirrors this for a positive balance, so a zero
                // balance shows interest in both. Clearing interest also reruns totalCalculation
                // through its watcher.
                if (Double.parseDouble(cslModel.getBalance()) < 0) {
                    interest_layout.setVisibility(View.GONE);
                    interest.setText("");
                } else {
                    interest_layout.setVisibility(View.VISIBLE);
                }
                break;
            case "SR_Payment":
            case "CP_Payment":
            case "EP_Payment":
            case "LR_Payment":
            case "WP_Payment":
                if (Double.parseDouble(cslModel.getBalance()) > 0) {
                    interest_layout.setVisibility(View.GONE);
                    interest.setText("");
                } else {
                    interest_layout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Recomputes with the picked party's old balance so the new balance matches it.
        totalCalculation();
        // Supplier, employee and lender types turn SMS off. Customer types and any other type take
        // the party's own SMS flag, and only while the agent's flag is also "1".
        switch (type) {
            case "SR_Payment":
            case "SP_Payment":
            case "EP_Payment":
            case "ER_Payment":
            case "LR_Payment":
            case "LP_Payment":
                sw_sms.setChecked(false);
                break;
            default:
                sw_sms.setChecked(cslModel.getSms().equals("1") & agent_sms.equals("1"));
                break;
        }
        // Closes the picker. dismiss does not run its cancel listener, which is why the flag was
        // cleared above.
        alertDialog.dismiss();
    }

    /**
     * Shows a confirmation, and the writes happen only on its positive button.
     */
    private void submitPayment() {
        alert = new AlertDialog.Builder(this);
        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alert.setPositiveButton(R.string.submit, (dialog, which) -> {
            // Refreshes the amount and balance strings from the form right before they are stored.
            totalCalculation();
            // Writes the payment row with the party's details, old and new balances, amounts,
            // mode, and the user, bank and others balances that result. The SMS value comes from
            // MainHelper.isValidMobileNumber, given the mobile number and the switch.
            mySQLiteHelper.addPayment(type, user_id, user_name, user_name_bn, userBalance(), idCSL, CSLId, code.getText().toString().trim(), name.getText().toString().trim(), address.getText().toString().trim(), mobile.getText().toString().trim(), oBalance, nBalance, Payment, Discount, Interest, total.getText().toString().trim(), paymentType, bank_id, bank_name, bankBalance(), othersBalance(), others_specify, note.getText().toString().trim(), MainHelper.isValidMobileNumber(mobile.getText().toString().trim(), sw_sms), MainHelper.get_now(NewPayment.this, "created_at"));
            // Each update receives its helper's result, which equals the stored value unless the
            // mode matches. Each helper recomputes from the currently stored balance, so only the
            // account used by this mode changes.
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());
            // Employee balances are updated through their own call; every other party kind goes
            // through updateCSLBalance.
            if ((type.equals("ER_Payment")) | (type.equals("EP_Payment"))) {
                mySQLiteHelper.updateEmployeeBalance(idCSL, CSLId, nBalance);
            } else {
                mySQLiteHelper.updateCSLBalance(idCSL, CSLId, nBalance);
            }
            Toast.makeText(NewPayment.this, R.string.successful, Toast.LENGTH_SHORT).show();
            // Hands off to DataSyncHelper.submitPayment once all the local writes are done.
            dataSyncHelper.submitPayment();
            // Leaves this screen, then refreshes the list screen through its static instance. That
            // instance is dereferenced directly, so it must be set.
            super.onBackPressed();
            if (type.contains("R")) {
                CashReceive.instance.showUpdatedData();
            } else {
                CashPayment.instance.showUpdatedData();
            }
        });
        alertDialog = alert.create();
        // Touching outside does not close the confirmation.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm));
        alertDialog.show();
    }

    /**
     * Reads the user's stored balance and adds total for a receipt or subtracts it for a payment.
     * It returns the adjusted value only in cash mode; otherwise the stored string comes back
     * unchanged. Example: stored 1000 and total 210 on a cash receipt give "1210.0".
     */
    private String userBalance() {
        String userBalance = mySQLiteHelper.fetchUserBalance(user_id);
        double uBalance = Double.parseDouble(userBalance);
        if (type.contains("R")) {
            uBalance += Double.parseDouble(total.getText().toString().trim());
        } else {
            uBalance -= Double.parseDouble(total.getText().toString().trim());
        }
        if (paymentType.equals("cash")) {
            userBalance = String.valueOf(uBalance);
        }
        return userBalance;
    }

    /**
     * Applies the same rule to the chosen bank account, only in bank mode. Example: stored 5000
     * and total 300 on a bank payment give "4700.0".
     */
    private String bankBalance() {
        String bankBalance = mySQLiteHelper.fetchBankBalance(bank_id);
        double bBalance = Double.parseDouble(bankBalance);
        if (type.contains("R")) {
            bBalance += Double.parseDouble(total.getText().toString().trim());
        } else {
            bBalance -= Double.parseDouble(total.getText().toString().trim());
        }
        if (paymentType.equals("bank")) {
            bankBalance = String.valueOf(bBalance);
        }
        return bankBalance;
    }

    /**
     * Applies the same rule to the single others balance, only in others mode. The local oBalance
     * here hides the field of the same name.
     */
    private String othersBalance() {
        String othersBalance = mySQLiteHelper.fetchOthersBalance();
        double oBalance = Double.parseDouble(othersBalance);
        if (type.contains("R")) {
            oBalance += Double.parseDouble(total.getText().toString().trim());
        } else {
            oBalance -= Double.parseDouble(total.getText().toString().trim());
        }
        if (paymentType.equals("others")) {
            othersBalance = String.valueOf(oBalance);
        }
        return othersBalance;
    }

    /**
     * Reads the form into the string fields and treats a blank or lone dot as 0. It sets total to
     * payment plus interest, and the new party balance to the old balance moved by payment plus
     * discount. Interest is not part of the new balance.
     */
    private void totalCalculation() {
        double nTotal = 0;
        Interest = interest.getText().toString().trim();
        Discount = discount.getText().toString().trim();
        Payment = payment.getText().toString().trim();
        Total = total.getText().toString().trim();
        oBalance = o_balance.getText().toString().trim();
        nBalance = n_balance.getText().toString().trim();
        if ((Interest.equals(".")) | (Interest.equals(""))) {
            Interest = "0";
        }
        if ((Discount.equals(".")) | (Discount.equals(""))) {
            Discount = "0";
        }
        if ((Payment.equals(".")) | (Payment.equals(""))) {
            Payment = "0";
        }
        // Example: payment 200 and interest 10 give a total of "210.0".
        String nAmount = String.valueOf(Double.parseDouble(Payment) + Double.parseDouble(Interest));
        // Payment and discount reduce or increase the party's balance depending on direction
        switch (type) {
            case "SP_Payment":
            case "CR_Payment":
            case "ER_Payment":
            case "LP_Payment":
                // Example for SP_Payment: old balance 500, payment 200 and discount 50 give 250.0.
                // Types outside both groups leave nTotal at 0.
                nTotal = Double.parseDouble(oBalance) - Double.parseDouble(Payment) - Double.parseDouble(Discount);
                break;
            case "SR_Payment":
            case "CP_Payment":
            case "EP_Payment":
            case "LR_Payment":
                // Example for CP_Payment: old balance -100, payment 300 and discount 0 give 200.0,
                // shown as due.
                nTotal = Double.parseDouble(oBalance) + Double.parseDouble(Payment) + Double.parseDouble(Discount);
                break;
        }
        total.setText(nAmount);
        total_view.setText(MainHelper.formatter("special", 2, nAmount));
        n_balance.setText(String.valueOf(nTotal));
        // A negative new balance shows as advance with its absolute value; zero or positive shows
        // as due.
        if (nTotal < 0) {
            n_b_type.setText(R.string.total_advance);
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(nTotal * (-1))));
        } else {
            n_b_type.setText(R.string.total_due);
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(nTotal)));
        }
    }

    /**
     * Returns true when an active network is connected or connecting; the party buttons use it to
     * decide whether to try a fetch.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so queued requests are not dispatched after the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale through MainActivity's static instance, which is dereferenced
        // directly and must be set.
        MainActivity.instance.loadLocale();
    }
}
