/*
 * Runs the screen for entering a sales return: the user picks or types a customer, adds returned
 * items through a product dialog, adjusts transport, labour, discount and payment, and then saves
 * the return to the local SQLite database. Item quantities live in the database rather than in
 * memory, so `subTotalCalculation` re-reads them after every change and then calls
 * `totalCalculation`, which derives the total and the customer's new balance. Raw numbers are kept
 * in hidden TextViews (`sub_total`, `vat`, `Total`, `o_balance`, `n_balance`), and formatted
 * copies go to the matching `_view` fields. Those hidden fields are the shared state between the
 * watchers, the submit handler and the save step. On submit, the handler validates the form and
 * copies the inputs into member strings, and `addSalesReturn` reads those strings after the user
 * confirms.
 */
package com.teldano.hishaab;

import AdapterClass.AddItemAdapter;
import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.CSLAdapter;
import AdapterClass.ProductAutoAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.ItemModel;
import ModelClass.ProductModel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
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
 * Implements the customer adapter's click listener, so a tap in the customer list dialog lands in
 * `onItemClick` with the tapped row's position.
 */
public class NewSalesReturnActivity extends AppCompatActivity implements CSLAdapter.OnItemClickListener {

    /**
     * Assigned in `onCreate`, so other classes can reach the current screen through this field.
     */
    public static NewSalesReturnActivity instance;
    private MySQLiteHelper mySQLiteHelper;
    private AlertDialog alertDialog, alertDialog2, alertDialog3;
    private AlertDialog.Builder alert;
    private TextInputLayout til_bank_account, til_specify;
    private RadioGroup radioGroup;
    private RadioButton rb_cash, rb_bank, rb_others;
    private ShapeableImageView add_csl;
    /**
     * The lower-case numeric fields such as `sub_total`, `vat`, `Total`, `n_balance` and
     * `o_balance` hold plain `String.valueOf(double)` text that is later parsed back. Their
     * `_view` counterparts show the same values after `MainHelper.formatter`.
     */
    private TextView Count, code, DialogCount, mobile, n_balance, sub_total, vat, Total;
    private TextView DialogSubTotal, address, id_csl, csl_id, o_balance, bankId;
    private EditText Transport, Discount, cash_payment, labour_bill, Note, productQuantity, productPrice;
    private TextView code_view, o_balance_view, sub_total_view, vat_percent, vat_view, Total_view, n_balance_view;
    private TextView o_b_type, n_b_type, productMrp, productDiscount, productValue, productValueView;
    private MaterialAutoCompleteTextView auto_bank_account_name, auto_csl_name;
    private AppCompatButton btn_sub_total, add_new_item;
    private List<ProductModel> productList;
    private List<ItemModel> itemList;
    private List<CSLModel> cslList;
    private List<BankAccountModel> bankAccountList;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private RecyclerView recyclerview, recyclerviewMain;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private RequestQueue queue;
    private StringRequest request;
    AddItemAdapter itemAdapter, finalItemAdapter;
    ProductAutoAdapter p_adapter;
    BankAccountAutoAdapter b_adapter;
    CSLAdapter adapter;
    ArrayAdapter type_adapter, brand_adapter, category_adapter;
    private MaterialAutoCompleteTextView sp_product_type;
    private MaterialAutoCompleteTextView sp_product_brand;
    private MaterialAutoCompleteTextView sp_product_category;
    private ArrayList<String> TypeArrayList;
    private ArrayList<String> BrandArrayList;
    private ArrayList<String> CategoryArrayList;
    private DataSyncHelper dataSyncHelper;
    /**
     * Holds the number of return items found by the last `subTotalCalculation`. A value of zero
     * makes submit refuse with a toast.
     */
    double count = 0.00;
    private String permissions = "0", user_type = "user", others_specify, bank_id, bank_name, cslId, idCsl;
    private String customerName, customerAddress, customerCode, customerMobile, discount, agent_id, subTotal, total;
    private String vatPercent, sVat, transport, labourBill, sDiscount, paymentType, cashPayment, note, agent_sms, agent_vat;
    private String user_name, user_name_bn, user_id;
    private ProgressDialog progressDialog;
    /**
     * Guards against opening a second customer or item dialog on repeated taps. The flag is
     * cleared when the dialog is cancelled, a customer is picked, or the item dialog is closed.
     */
    private boolean isCslDialogOpen = false, isItemDialogOpen = false;
    private TextView error_message;
    private SwitchCompat sw_sms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sales_return);

        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();

        // Missing preferences fall back to defaults that hide the balance rows, the SMS switch and
        // the VAT row.
        permissions = sp.getString("permissions", "0");
        user_type = sp.getString("user_type", "user");
        agent_id = sp.getString("agent_id", "0");
        vatPercent = sp.getString("vat_percent", "0");
        agent_sms = sp.getString("agent_sms", "0");
        agent_vat = sp.getString("agent_vat", "0");
        user_id = sp.getString("user_id", "Data not found");
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_sales_return);
        setSupportActionBar(toolbar);

        til_bank_account = findViewById(R.id.bank_account);
        til_specify = findViewById(R.id.specify);
        radioGroup = findViewById(R.id.radio_type);
        rb_cash = findViewById(R.id.radio_cash);
        rb_bank = findViewById(R.id.radio_bank);
        rb_others = findViewById(R.id.radio_others);
        add_csl = findViewById(R.id.add_csl);
        auto_csl_name = findViewById(R.id.csl_name);
        id_csl = findViewById(R.id.id_csl);
        csl_id = findViewById(R.id.csl_id);
        o_balance = findViewById(R.id.o_balance);
        Count = findViewById(R.id.item_count);
        sub_total = findViewById(R.id.sub_total);
        sub_total_view = findViewById(R.id.sub_total_view);
        vat = findViewById(R.id.vat);
        vat_view = findViewById(R.id.vat_view);
        vat_percent = findViewById(R.id.vat_percent);
        Transport = findViewById(R.id.transport);
        labour_bill = findViewById(R.id.labour_bill);
        Total = findViewById(R.id.total);
        Total_view = findViewById(R.id.total_view);
        Discount = findViewById(R.id.discount);
        cash_payment = findViewById(R.id.cash_payment);
        n_balance = findViewById(R.id.n_balance);
        n_balance_view = findViewById(R.id.n_balance_view);
        code = findViewById(R.id.txt_code);
        code_view = findViewById(R.id.txt_code_view);
        address = findViewById(R.id.txt_address);
        mobile = findViewById(R.id.txt_mobile);
        o_b_type = findViewById(R.id.o_debts_owed);
        n_b_type = findViewById(R.id.n_debts_owed);
        o_balance_view = findViewById(R.id.o_balance_view);
        add_new_item = findViewById(R.id.add_ssppr_item);
        btn_sub_total = findViewById(R.id.btn_sub_total);
        sw_sms = findViewById(R.id.send_sms);
        LinearLayout layout_sms = findViewById(R.id.sms_layout);
        LinearLayout layout_vat = findViewById(R.id.vat_layout);

        //Auto Complete Text View
        TextInputLayout t_bank_account = findViewById(R.id.bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) t_bank_account.getEditText();
        bankId = findViewById(R.id.bank_account_id);

        AppCompatButton submit = findViewById(R.id.submit);
        Note = findViewById(R.id.note);
        error_message = findViewById(R.id.error_message);
        recyclerviewMain = findViewById(R.id.recyclerview);
        linearLayout = findViewById(R.id.linearLayout);
        scrollView = findViewById(R.id.scrollView);

        LinearLayout layout_o_balance = findViewById(R.id.o_balance_layout);
        LinearLayout layout_n_balance = findViewById(R.id.n_balance_layout);

        // Balance Visibility
        if (user_type.equals("admin") | permissions.contains("1")) {
            layout_o_balance.setVisibility(View.VISIBLE);
            layout_n_balance.setVisibility(View.VISIBLE);
        } else {
            layout_o_balance.setVisibility(View.GONE);
            layout_n_balance.setVisibility(View.GONE);
        }

        // SMS Section
        if (agent_sms.equals("1")) {
            sw_sms.setChecked(true);
        } else {
            layout_sms.setVisibility(View.GONE);
        }

        // VAT Section
        if ((agent_vat.equals("1") & Double.parseDouble(vatPercent) > 0)) {
            layout_vat.setVisibility(View.VISIBLE);
            vat_percent.setText("(" + vatPercent + "%)");
        } else {
            layout_vat.setVisibility(View.GONE);
            vatPercent = "0";
        }

        itemList = new ArrayList<>();
        cslList = new ArrayList<>();
        productList = new ArrayList<>();

        recyclerviewMain.setHasFixedSize(true);
        recyclerviewMain.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewMain.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The main list shows the rows the helper returns for "finalSsppr". `updateFinalItem`
        // reloads the same query after the item dialog closes or a customer discount changes.
        productList = mySQLiteHelper.fetchProductList("finalSsppr");

        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);
        // A swipe either way removes the row. Moving rows is disabled because `onMove` returns
        // false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The row view's tag is read as the item id. `removeItem` uses it to zero that
                // item's quantity in the database.
                String item_id = (String) viewHolder.itemView.getTag();
                removeItem(position, item_id);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerviewMain);

        fetchAutoBankAccountList();

        // Each edit of the mobile number re-checks whether an SMS can be sent, and flips the
        // switch and the error text to match.
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkMobileForSms();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // If no customers are stored locally, the list is downloaded first when online, and
        // `fetchCslList` opens the dialog on success. Offline, only a toast is shown and the
        // dialog stays closed.
        add_csl.setOnClickListener(v -> {
            if (!isCslDialogOpen) {
                if (mySQLiteHelper.fetchCslList("customer").size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCslList();
                    } else {
                        Toast.makeText(NewSalesReturnActivity.this, getString(R.string.add_customer_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCslDialog();
                    isCslDialogOpen = true;
                }
            }
        });

        // Any edit of the customer name drops the current selection. The ids and code reset to
        // "0", the balance resets to zero ("00" parses as 0), and address and mobile are cleared.
        // A typed name therefore counts as a new, unsaved customer until one is picked from the
        // list.
        auto_csl_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                id_csl.setText("0");
                csl_id.setText("0");
                code.setText("0");
                code_view.setText(MainHelper.formatter("special", 1, "0"));
                o_balance_view.setText(MainHelper.formatter("special", 2, "0"));
                o_balance.setText("00");
                o_b_type.setText(R.string.balance);
                address.setText("");
                mobile.setText("");
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Transport, labour bill, discount and cash payment each recompute the totals on every
        // keystroke.
        Transport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        labour_bill.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cash_payment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The picked account's id is stored as the text of the hidden `bankId` view and its name
        // as that view's tag. Submit compares the tag with the typed name to decide whether the id
        // still applies.
        auto_bank_account_name.setOnItemClickListener((adapterView, view, i, l) -> {
            BankAccountModel model = (BankAccountModel) adapterView.getItemAtPosition(i);
            bankId.setText(model.getId());
            bankId.setTag(model.getName());
        });

        add_new_item.setOnClickListener(v -> {
            if (!isItemDialogOpen) {
                openItemDialog();
                isItemDialogOpen = true;
            }
        });

        // Cash is the default payment type, so the bank account and specify inputs start hidden.
        rb_cash.setChecked(true);
        t_bank_account.setVisibility(View.GONE);
        til_specify.setVisibility(View.GONE);

        // Shows only the extra input the chosen payment type needs: none for cash, the account
        // picker for bank, and the specify field for others.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            if (rb_cash.isChecked()) {
                t_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            } else if (rb_bank.isChecked()) {
                t_bank_account.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            } else {
                t_bank_account.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        // Copies every form value into member strings. `addSalesReturn`, `userBalance`,
        // `bankBalance` and `othersBalance` run later and read these copies, not the views.
        submit.setOnClickListener(v -> {
            cslId = csl_id.getText().toString();
            idCsl = id_csl.getText().toString();
            customerCode = code.getText().toString();
            customerName = auto_csl_name.getText().toString().trim();
            customerAddress = address.getText().toString().trim();
            customerMobile = mobile.getText().toString().trim();

            subTotal = sub_total.getText().toString();
            sVat = vat.getText().toString();
            transport = Transport.getText().toString().trim();
            labourBill = labour_bill.getText().toString().trim();
            sDiscount = Discount.getText().toString().trim();
            total = Total.getText().toString();
            cashPayment = cash_payment.getText().toString().trim();
            note = Note.getText().toString().trim();

            // An empty field or a lone "." would make `Double.parseDouble` throw in the balance
            // helpers, so both are stored as "0".
            if (transport.equals("") | transport.equals(".")) {
                transport = "0";
            }
            if (labourBill.equals("") | labourBill.equals(".")) {
                labourBill = "0";
            }
            if (sDiscount.equals("") | sDiscount.equals(".")) {
                sDiscount = "0";
            }
            if (cashPayment.equals("") | cashPayment.equals(".")) {
                cashPayment = "0";
            }

            //Payment Type
            if (rb_cash.isChecked()) {
                paymentType = "cash";
                bank_id = "";
                bank_name = "";
                others_specify = "";
            } else if (rb_bank.isChecked()) {
                paymentType = "bank";
                // The picked id counts only while the typed name still equals the picked name.
                bank_name = auto_bank_account_name.getText().toString();
                bank_id = bank_name.equals(bankId.getTag()) ? bankId.getText().toString() : "";
                others_specify = "";
            } else {
                paymentType = "others";
                bank_id = "";
                bank_name = "";
                others_specify = Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
            }

            // `count` is the item total from the last `subTotalCalculation`. With no items,
            // nothing is validated or saved.
            if (count == 0) {
                Toast.makeText(this, R.string.add_sales_item, Toast.LENGTH_SHORT).show();
            } else {
                // When the new balance is below 1, a name and an address are required, because
                // `addSalesReturn` may create a customer record from them. For example, total 500,
                // no cash and opening balance 0 give a new balance of -500, so this branch
                // applies. At 1 or above, an empty name is replaced by the generic customer label.
                if (Double.parseDouble(n_balance.getText().toString().trim()) < 1) {
                    if (customerName.isEmpty()) {
                        auto_csl_name.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(auto_csl_name, InputMethodManager.SHOW_IMPLICIT);
                        Toast.makeText(this, R.string.enter_customer_name, Toast.LENGTH_SHORT).show();
                    } else if (customerAddress.isEmpty()) {
                        address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(address, InputMethodManager.SHOW_IMPLICIT);
                        Toast.makeText(this, R.string.enter_customer_address, Toast.LENGTH_SHORT).show();
                    } else {
                        if (paymentType.equals("bank")) {
                            // A bank return needs both a typed account name and an id picked for
                            // that same name. Editing the name after picking an account empties
                            // `bank_id` and blocks the save.
                            if (bank_name.isEmpty() || bank_id.isEmpty()) {
                                t_bank_account.requestFocus();
                                Toast.makeText(this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                            } else {
                                addSalesReturn();
                            }
                        } else if (paymentType.equals("others")) {
                            if (others_specify.isEmpty()) {
                                til_specify.requestFocus();
                                Toast.makeText(this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                            } else {
                                addSalesReturn();
                            }
                        } else {
                            addSalesReturn();
                        }
                    }
                } else {
                    if (customerName.isEmpty()) {
                        customerName = getString(R.string.customer);
                    }
                    if (paymentType.equals("bank")) {
                        if (bank_name.isEmpty() || bank_id.isEmpty()) {
                            t_bank_account.requestFocus();
                            Toast.makeText(this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                        } else {
                            addSalesReturn();
                        }
                    } else if (paymentType.equals("others")) {
                        if (others_specify.isEmpty()) {
                            til_specify.requestFocus();
                            Toast.makeText(this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                        } else {
                            addSalesReturn();
                        }
                    } else {
                        addSalesReturn();
                    }
                }
            }
        });

        btn_sub_total.setOnClickListener(v -> scrollToBottom(scrollView, linearLayout));

        subTotalCalculation();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * The switch turns on only when the mobile number passes the SMS check and agent SMS is "1".
     * Both tests run because of the single `&`. Otherwise the error text shows and the switch
     * turns off.
     */
    private void checkMobileForSms() {
        if (MainHelper.isValidMobileForSms(mobile.getText().toString().trim()) &
                agent_sms.equals("1")) {
            error_message.setVisibility(View.GONE);
            sw_sms.setChecked(true);
        } else {
            error_message.setVisibility(View.VISIBLE);
            sw_sms.setChecked(false);
        }
    }

    /**
     * Both lifecycle hooks refresh the sales return list screen through its static `instance`,
     * which must already be set when this screen pauses or resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SalesReturnActivity.instance.showUpdatedData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SalesReturnActivity.instance.showUpdatedData();
    }

    /**
     * Asks for confirmation and saves only on the positive button. Cancel leaves the form
     * untouched so the user can keep editing.
     */
    private void addSalesReturn() {
        alert = new AlertDialog.Builder(NewSalesReturnActivity.this);
        alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });

        alert.setPositiveButton(R.string.submit, (dialog, which) -> {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // With no customer picked (both ids "0") and a new balance below 1, a local customer
            // row is created first. Its row id becomes `idCsl`, so the return and the later
            // balance update point to that new customer.
            if (idCsl.equals("0") & cslId.equals("0") & Double.parseDouble(n_balance.getText().toString().trim()) < 1) {
                idCsl = String.valueOf(mySQLiteHelper.addCSL(
                        "customer", customerName, customerAddress, customerMobile, "0",
                        n_balance.getText().toString().trim(), "0", "1",
                        user_name, user_name_bn, MainHelper.get_now(NewSalesReturnActivity.this, "created_at")
                ).intValue());
            }

            // save the sales return
            mySQLiteHelper.addSSPPR("SalesReturn", itemList, user_id, user_name, user_name_bn, userBalance(), idCsl, cslId, customerCode, customerName,
                    customerAddress, customerMobile, o_balance.getText().toString().trim(), n_balance.getText().toString().trim(), subTotal,
                    sVat, transport, labourBill, sDiscount, total, cashPayment, paymentType, bank_id, bank_name, bankBalance(), othersBalance(),
                    others_specify, note, MainHelper.isValidMobileNumber(customerMobile, sw_sms), MainHelper.get_now(NewSalesReturnActivity.this, "created_at"));
            // update user balance
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            // Balance updates run after the return is stored. Each helper subtracts the cash
            // payment only for its own payment type and otherwise writes back the balance it read.
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());//update bank Balance
            mySQLiteHelper.updateOthersBalance(othersBalance());//update Others Balance
            mySQLiteHelper.updateCSLBalance(idCsl, cslId, n_balance.getText().toString().trim());
            // Clears the entered quantities so the next return starts empty. Calling
            // `super.onBackPressed()` skips this class's own back handler and its "discard pending
            // items" prompt.
            mySQLiteHelper.setQuantityZero();
            Toast.makeText(NewSalesReturnActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            super.onBackPressed();
        });

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(getString(R.string.confirm_sales_return));
        alertDialog.show();
    }

    /**
     * Posts `agent_id` to the customer endpoint. On success, the response is stored locally
     * through `DataSyncHelper.setCSL` and the dialog opens from that local copy. On failure, only
     * a toast is shown.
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
                Toast.makeText(NewSalesReturnActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("agent_id", agent_id);
                return data;
            }
        };
        // The request queue is created on first use and reused afterwards. Caching is turned off
        // so each tap fetches a fresh list.
        if (queue == null) queue = Volley.newRequestQueue(NewSalesReturnActivity.this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Loads customers from SQLite into a searchable list. The search box filters the adapter as
     * the user types. The dialog is stored in `alertDialog` so `onItemClick` can dismiss it.
     */
    private void openCslDialog() {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(NewSalesReturnActivity.this, R.style.ProductDialogTheme);
        @SuppressLint("InflateParams") View dialogView = NewSalesReturnActivity.this.getLayoutInflater().inflate(R.layout.dialog_csl_list, null);
        EditText search = dialogView.findViewById(R.id.searchEditText);
        recyclerview = dialogView.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        cslList = mySQLiteHelper.fetchCslList("customer");
        adapter = new CSLAdapter(cslList, this);
        adapter.setOnItemClickListener(this);
        recyclerview.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                adapter.getFilter().filter(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        alert1.setView(dialogView);
        // Cancelling, for example by tapping outside or pressing back, re-enables the customer
        // button.
        alert1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCslDialogOpen = false;
            }
        });

        alertDialog = alert1.create();
        alertDialog.show();
    }

    /**
     * Removes the row from the shown list, zeroes that item's quantity in the database, and
     * recomputes the subtotal, VAT and totals from the remaining rows.
     */
    private void removeItem(int position, String item_id) {
        productList.remove(position);
        finalItemAdapter.notifyDataSetChanged();
        mySQLiteHelper.setItemQuantityZero(item_id);
        subTotalCalculation();
    }

    /**
     * Setting the name first triggers the name watcher, which clears the ids, address, mobile and
     * balance. Address, mobile, code, ids and balance are therefore written after it. Reversing
     * this order would wipe the picked customer's details.
     */
    @Override
    public void onItemClick(int position) {
        CSLModel model = cslList.get(position);
        isCslDialogOpen = false;
        auto_csl_name.setText(model.getName());
        address.setText(model.getAddress());
        mobile.setText(model.getMobile());

        code_view.setText(MainHelper.formatter("special", 1, model.getCode()));
        code.setText(model.getCode());
        id_csl.setText(model.getId_csl());
        csl_id.setText(model.getCsl_id());
        discount = model.getDiscount();

        o_balance.setText(model.getBalance());
        // A negative stored balance is shown as a positive amount labelled as debts. For example,
        // -250 displays as 250. Zero or more shows as owed.
        if (Double.parseDouble(model.getBalance()) < 0) {
            o_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(model.getBalance()) * -1)));
            o_b_type.setText(R.string.debts);
        } else {
            o_balance_view.setText(MainHelper.formatter("special", 2, model.getBalance()));
            o_b_type.setText(R.string.owed);
        }

        totalCalculation();

        // The switch turns on only when both the customer and the agent allow SMS and the
        // customer's mobile passes the SMS check.
        if ((model.getSms().equals("1")) & agent_sms.equals("1")) {
            if (MainHelper.isValidMobileForSms(model.getMobile())) {
                sw_sms.setChecked(true);
                error_message.setVisibility(View.GONE);
            } else {
                sw_sms.setChecked(false);
                error_message.setVisibility(View.VISIBLE);
            }
        } else {
            sw_sms.setChecked(false);
        }

        // Applies the customer's discount rate to the items, which changes the subtotal and the
        // totals computed just above.
        setDiscount(model.getDiscount());
        alertDialog.dismiss();
    }

    /**
     * Shows the discount row only for a rate above zero. The rate is written to the products for
     * "SalesReturn", then the subtotal and the main list are reloaded so they reflect the new
     * rates.
     */
    private void setDiscount(String discount) {
        LinearLayout discountLayout = findViewById(R.id.discount_layout);
        TextView customer_discount = findViewById(R.id.customer_discount);
        if (Double.parseDouble(discount) > 0) {
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        customer_discount.setText(MainHelper.formatter("special", 2, discount));
        mySQLiteHelper.addProductRate("SalesReturn", Double.parseDouble(discount));
        subTotalCalculation();
        updateFinalItem();
    }

    /**
     * Empties the old list object before swapping in the fresh "finalSsppr" rows and a new adapter
     * for the main list.
     */
    private void updateFinalItem() {
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);
    }

    /**
     * Returns the stored user balance minus the cash payment when paying in cash. For example,
     * 1000 with a payment of 200 gives "800.0". For other payment types it returns the stored
     * value unchanged.
     */
    private String userBalance() {
        String user_balance = mySQLiteHelper.fetchUserBalance(user_id);
        double total_balance = Double.parseDouble(user_balance) - Double.parseDouble(cashPayment);

        if (paymentType.equals("cash")) {
            user_balance = String.valueOf(total_balance);
        }

        return user_balance;
    }

    /**
     * Same rule for the chosen bank account: the payment is subtracted only when the payment type
     * is bank.
     */
    private String bankBalance() {
        String bank_balance = mySQLiteHelper.fetchBankBalance(bank_id);
        double total_balance = Double.parseDouble(bank_balance) - Double.parseDouble(cashPayment);

        if (paymentType.equals("bank")) {
            bank_balance = String.valueOf(total_balance);
        }
        return bank_balance;
    }

    /**
     * Same rule for the others balance, applied only when the payment type is others.
     */
    private String othersBalance() {
        String others_balance = mySQLiteHelper.fetchOthersBalance();
        double total_balance = Double.parseDouble(others_balance) - Double.parseDouble(cashPayment);

        if (paymentType.equals("others")) {
            others_balance = String.valueOf(total_balance);
        }

        return others_balance;
    }

    /**
     * Opens the product picker over the "ssppr" rows. `productList` points at this dialog's list
     * until `updateFinalItem` switches it back to the final list.
     */
    private void openItemDialog() {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(NewSalesReturnActivity.this, R.style.ProductDialogTheme);
        @SuppressLint("InflateParams") View dialogView = NewSalesReturnActivity.this.getLayoutInflater().inflate(R.layout.dialog_add_item, null);
        EditText search = dialogView.findViewById(R.id.searchEditText);
        ImageView filter = dialogView.findViewById(R.id.filter);
        DialogSubTotal = dialogView.findViewById(R.id.sub_total);
        DialogCount = dialogView.findViewById(R.id.count);
        LinearLayout layout = dialogView.findViewById(R.id.linearLayout);

        recyclerview = dialogView.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        productList = mySQLiteHelper.fetchProductList("ssppr");
        itemAdapter = new AddItemAdapter(productList, this);
        recyclerview.setAdapter(itemAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                itemAdapter.getFilter().filter(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog();
            }
        });

        // Run after `DialogCount` and `DialogSubTotal` are bound, so the dialog's footer shows the
        // current count and subtotal straight away.
        subTotalCalculation();

        // Tapping the dialog's bottom bar closes it, reloads the main list and re-enables the add
        // button. A cancel does the same reload.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(scrollView, layout);
                alertDialog.dismiss();
                updateFinalItem();
                isItemDialogOpen = false;
            }
        });

        alert1.setView(dialogView);
        alert1.setOnCancelListener(dialog -> {
            updateFinalItem();
            isItemDialogOpen = false;
        });
        alertDialog = alert1.create();
        alertDialog.show();
    }

    /**
     * Fills the type, brand and category pickers from stored values. Apply then narrows the item
     * dialog's list to what is typed or chosen in each field.
     */
    private void openFilterDialog() {
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        AlertDialog.Builder alert = new AlertDialog.Builder(NewSalesReturnActivity.this);

        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_product_filter, null);
        TextView apply = dialogView.findViewById(R.id.apply);
        TextInputLayout t_product_type = dialogView.findViewById(R.id.edt_product_type);
        TextInputLayout t_product_brand = dialogView.findViewById(R.id.edt_product_brand);
        TextInputLayout t_product_category = dialogView.findViewById(R.id.edt_product_category);

        sp_product_type = (MaterialAutoCompleteTextView) t_product_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) t_product_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) t_product_category.getEditText();

        loadType();
        loadBrand();
        loadCategory();

        apply.setOnClickListener(view -> fetchFilteredList(sp_product_type.getText().toString(),
                sp_product_brand.getText().toString(), sp_product_category.getText().toString()));

        alert.setView(dialogView);
        alertDialog3 = alert.create();
        alertDialog3.show();
    }

    /**
     * Replaces the item dialog adapter's data with the filtered rows and closes the filter dialog.
     * The main list is untouched until the item dialog closes.
     */
    private void fetchFilteredList(String type, String brand, String category) {
        productList.clear();
        productList = mySQLiteHelper.fetchFilteredList("ssppr", type, brand, category);
        itemAdapter.setData(productList);
        alertDialog3.dismiss();
    }

    /**
     * Loads stored bank accounts into the account picker once, when the screen is created.
     */
    private void fetchAutoBankAccountList() {
        bankAccountList = new ArrayList<>();
        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");

        type_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");

        brand_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);
    }

    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");

        category_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    /**
     * Reads `sub_total` and `vat` without a fallback, so both must already hold numbers.
     * `subTotalCalculation` writes them. Inputs that are empty or a lone "." count as zero.
     */
    private void totalCalculation() {
        String get_o_balance = o_balance.getText().toString();
        String get_sub_total = sub_total.getText().toString();
        String get_vat = vat.getText().toString();
        String get_transport = Transport.getText().toString().trim();
        String get_labour = labour_bill.getText().toString().trim();
        String get_discount = Discount.getText().toString().trim();
        String get_cash = cash_payment.getText().toString().trim();
        if (get_o_balance.equals(".") | get_o_balance.equals("")) {
            get_o_balance = "0";
        }
        if (get_transport.equals(".") | get_transport.equals("")) {
            get_transport = "0";
        }
        if (get_labour.equals(".") | get_labour.equals("")) {
            get_labour = "0";
        }
        if (get_discount.equals(".") | get_discount.equals("")) {
            get_discount = "0";
        }
        if (get_cash.equals(".") | get_cash.equals("")) {
            get_cash = "0";
        }

        // Transport, labour and discount reduce the return total. For example, subtotal 1000, VAT
        // 50, transport 20, labour 10 and discount 30 give 990.
        double t_total = Double.parseDouble(get_sub_total) + Double.parseDouble(get_vat) -
                Double.parseDouble(get_transport) - Double.parseDouble(get_labour) - Double.parseDouble(get_discount);
        // New balance = cash + opening balance - total. With cash 0, opening 200 and total 990,
        // the result is -790. It is shown as 790 labelled as total advance, while zero or more is
        // labelled total due.
        double nBalance = Double.parseDouble(get_cash) + Double.parseDouble(get_o_balance) - t_total;
        Total.setText(String.valueOf(t_total));
        Total_view.setText(MainHelper.formatter("special", 2, String.valueOf(t_total)));
        n_balance.setText(String.valueOf(nBalance));

        if (nBalance < 0) {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(nBalance * -1)));
            n_b_type.setText(R.string.total_advance);
        } else {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(nBalance)));
            n_b_type.setText(R.string.total_due);
        }
    }

    /**
     * Re-reads this return's items from SQLite, sums their values into the subtotal, and derives
     * VAT from it. For example, 1000 at 5% gives 50.
     */
    @SuppressLint("SetTextI18n")
    public void subTotalCalculation() {
        itemList = mySQLiteHelper.fetchSspprProductList("SalesReturn");

        double total = 0.00;
        for (int i = 0; i < itemList.size(); i++) {
            total = total + Double.parseDouble(itemList.get(i).getItem_value());
        }

        // The item count is kept in a double and compared with zero at submit.
        count = itemList.size();
        sub_total.setText(String.valueOf(total));
        double vatAmount = total * Double.parseDouble(vatPercent) / 100;
        vat.setText(String.valueOf(vatAmount));
        vat_view.setText(MainHelper.formatter("special", 2, String.valueOf(vatAmount)));
        Count.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
        sub_total_view.setText(MainHelper.formatter("special", 2, String.valueOf(total)));
        btn_sub_total.setText(getString(R.string.sub_total) + " " + MainHelper.formatter("special", 2, String.valueOf(total)));

        // The dialog's count and subtotal views are unset until the item dialog has been opened
        // once. This block lets the main totals update without them.
        try {
            DialogCount.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
            DialogSubTotal.setText(MainHelper.formatter("special", 2, String.valueOf(total)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalCalculation();

        // Records in the "updates" preferences whether entered items are pending. `onBackPressed`
        // reads this flag to decide whether to ask before leaving.
        if (count > 0) {
            ed_update.putBoolean("isSspprPending", true);
        } else {
            ed_update.putBoolean("isSspprPending", false);
        }
        ed_update.apply();
    }

    /**
     * A missing flag counts as pending. Both answers leave the screen, but only "yes" zeroes the
     * stored quantities. "No" keeps the entered items in the database.
     */
    @Override
    public void onBackPressed() {
        if (sp_update.getBoolean("isSspprPending", true)) {
            alert = new AlertDialog.Builder(NewSalesReturnActivity.this);
            alert.setNegativeButton(R.string.no, (dialogInterface, i) -> super.onBackPressed());

            alert.setPositiveButton(R.string.yes, (dialog, which) -> {
                super.onBackPressed();
                mySQLiteHelper.setQuantityZero();
            });

            alertDialog = alert.create();
            alertDialog.setTitle(getString(R.string.confirm_back_sales));
            alertDialog.show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports true only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Posted so the scroll runs after the pending layout pass, when the first child's height is
     * final. It scrolls to that height, which is the bottom of the content.
     */
    private void scrollToBottom(final ScrollView mScrollView, LinearLayout linearLayout) {
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }
        });
    }

    /**
     * Re-applies the app's chosen language through `MainActivity`'s static instance, which must be
     * set whenever the configuration changes.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }
}
