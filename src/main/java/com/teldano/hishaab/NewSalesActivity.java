/*
 * Records a sale: the user picks or types a customer, adds items through a searchable dialog, sets
 * charges and a payment method, and on confirmation writes the sale and updated balances to the
 * local SQLite store through MySQLiteHelper. Totals flow one way: subTotalCalculation sums the
 * stored sales items into sub_total and vat, then calls totalCalculation, which adds charges,
 * subtracts discount and cash received, and writes the total and the new balance. Plain TextViews
 * keep raw numeric strings that later steps parse back, while their *_view siblings show formatted
 * text. The single alertDialog field points at whichever dialog is open, and productList is
 * swapped between the main list and the item dialog's list, so dialogs must close through the
 * paths that restore them.
 */
package com.teldano.hishaab;

import AdapterClass.AddItemAdapter;
import AdapterClass.BankAccountAutoAdapter;
import AdapterClass.CSLAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.ItemModel;
import ModelClass.ProductModel;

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

public class NewSalesActivity extends AppCompatActivity implements CSLAdapter.OnItemClickListener {

    /**
     * Set in onCreate to the running activity, giving other code static access to it; it points at
     * the most recently created instance.
     */
    public static NewSalesActivity instance;
    private TextInputLayout til_bank_account, til_specify;
    /**
     * Several of these hold raw numbers as text for later parsing (o_balance, n_balance,
     * sub_total, vat, Total, code and the two customer ids), while the matching *_view fields show
     * formatted copies; calculations must read the raw ones.
     */
    private TextView id_customer, customer_id, o_balance, o_balance_view, n_balance, n_balance_view, sub_total, vat,
            sub_total_view, Total, Total_view, DialogCount, DialogSubTotal, code, code_view, address,
            mobile, o_b_type, n_b_type, error_message, bankId, vat_view, productValue, productValueView, Count,
            vat_percent, productMrp, productDiscount;
    private EditText Transport, labour_bill, Note, cash_receive, Discount;
    private AppCompatButton add_new_item, btn_sub_total;
    private RecyclerView recyclerview, recyclerviewMain;
    /**
     * Shared by the customer, item, filter, confirm and back dialogs; each open replaces it, and
     * every dismiss call acts on whatever it holds at that moment.
     */
    private AlertDialog alertDialog;
    private RadioGroup radioGroup;
    private RadioButton rb_cash, rb_bank, rb_others;
    private AlertDialog.Builder alert;
    private ProgressDialog progressDialog;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private MaterialAutoCompleteTextView auto_customer_name, auto_bank_account_name;
    private AddItemAdapter itemAdapter, finalItemAdapter;
    private CSLAdapter adapter;
    private BankAccountAutoAdapter b_adapter;
    /**
     * Snapshot of the form taken when submit is pressed; addSale and the three balance helpers
     * read these fields rather than the views, so they save exactly the values that were
     * validated.
     */
    private String agent_id, user_name, user_type, agent_vat, vatPercent, user_id, user_name_bn, agent_sms,
            sDiscount, discount, idCustomer, customerId, customerCode, customerName, customerAddress, customerMobile,
            subTotal, sVat, transport, labourBill, cashReceive, note, paymentType, bank_id, bank_name, others_specify,
            total, permissions;
    private List<CSLModel> customerList;
    private List<BankAccountModel> bankAccountList;
    private List<ItemModel> itemList;
    /**
     * Backs the main item list, but openItemDialog points it at the dialog's list and
     * updateFinalItem points it back, so swipe removal relies on the item dialog having closed
     * through updateFinalItem.
     */
    private List<ProductModel> productList;
    private MaterialAutoCompleteTextView sp_product_type, sp_product_brand, sp_product_category;
    private ArrayList<String> TypeArrayList;
    private ArrayAdapter type_adapter;
    private ArrayList<String> BrandArrayList;
    private ArrayAdapter brand_adapter;
    private ArrayList<String> CategoryArrayList;
    private ArrayAdapter category_adapter;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private SwitchCompat sw_sms;
    private ShapeableImageView add_customer;
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private RequestQueue requestQueue;
    /**
     * Number of sales items found by the last subTotalCalculation; zero blocks submit.
     */
    double count = 0;
    /**
     * Stop repeated taps from opening a second customer or item dialog; each is cleared on cancel
     * or on that dialog's close path.
     */
    private boolean isCustomerDialogOpen = false, isItemDialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sales);

        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        // Shared Preferences Started here
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        ed_update = sp_update.edit();
        // Missing preferences fall back to these defaults; vat_percent must hold a number because
        // it is parsed below and in every subtotal.
        permissions = sp.getString("permissions", "0");
        user_type = sp.getString("user_type", "user");
        agent_id = sp.getString("agent_id", "0");
        agent_sms = sp.getString("agent_sms", "0");
        agent_vat = sp.getString("agent_vat", "0");
        vatPercent = sp.getString("vat_percent", "0");
        user_id = sp.getString("user_id", "Data not found");
        user_name = sp.getString("user_name", "Data not found");
        user_name_bn = sp.getString("user_name_bn", "Data not found");
        // Shared Preferences Ended here

        // View Started Here
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.new_sales);
        setSupportActionBar(mToolbar);

        til_bank_account = (TextInputLayout) findViewById(R.id.edt_bank_account);
        til_specify = (TextInputLayout) findViewById(R.id.edt_specify);

        radioGroup = (RadioGroup) findViewById(R.id.radio_type);
        rb_cash = (RadioButton) findViewById(R.id.radio_cash);
        rb_bank = (RadioButton) findViewById(R.id.radio_bank);
        rb_others = (RadioButton) findViewById(R.id.radio_others);

        add_customer = (ShapeableImageView) findViewById(R.id.add_customer);
        auto_customer_name = (MaterialAutoCompleteTextView) findViewById(R.id.customer_name);
        id_customer = (TextView) findViewById(R.id.id_customer);
        customer_id = (TextView) findViewById(R.id.customer_id);
        o_balance = (TextView) findViewById(R.id.o_balance);
        o_balance_view = (TextView) findViewById(R.id.o_balance_view);
        n_balance = (TextView) findViewById(R.id.n_balance);
        n_balance_view = (TextView) findViewById(R.id.n_balance_view);
        Count = (TextView) findViewById(R.id.item_count);
        sub_total = (TextView) findViewById(R.id.sub_total);
        sub_total_view = (TextView) findViewById(R.id.sub_total_view);
        vat = (TextView) findViewById(R.id.vat);
        vat_view = (TextView) findViewById(R.id.vat_view);
        vat_percent = (TextView) findViewById(R.id.vat_percent);
        Transport = (EditText) findViewById(R.id.transport);
        labour_bill = (EditText) findViewById(R.id.labour_bill);
        Total = (TextView) findViewById(R.id.total);
        Total_view = (TextView) findViewById(R.id.total_view);
        Discount = (EditText) findViewById(R.id.discount);
        cash_receive = (EditText) findViewById(R.id.cash_receive);
        code = (TextView) findViewById(R.id.txt_code);
        code_view = (TextView) findViewById(R.id.txt_code_view);
        address = (TextView) findViewById(R.id.txt_address);
        mobile = (TextView) findViewById(R.id.txt_mobile);
        o_b_type = (TextView) findViewById(R.id.o_debts_owed);
        n_b_type = (TextView) findViewById(R.id.n_debts_owed);
        sw_sms = (SwitchCompat) findViewById(R.id.send_sms);
        LinearLayout sms_layout = findViewById(R.id.sms_layout);
        LinearLayout vat_layout = findViewById(R.id.vat_layout);

        add_new_item = (AppCompatButton) findViewById(R.id.btn_add_new_sales_item);
        btn_sub_total = (AppCompatButton) findViewById(R.id.btn_sub_total);

        TextInputLayout ba_name = (TextInputLayout) findViewById(R.id.edt_bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) ba_name.getEditText();
        bankId = (TextView) findViewById(R.id.bank_account_id);

        AppCompatButton btn_submit = (AppCompatButton) findViewById(R.id.btn_submit);
        Note = (EditText) findViewById(R.id.edt_note);

        // Applying Permission for Balance Start
        LinearLayout o_balance_layout = (LinearLayout) findViewById(R.id.o_balance_layout);
        LinearLayout n_balance_layout = (LinearLayout) findViewById(R.id.n_balance_layout);
        // Applying Permission for Balance End

        error_message = (TextView) findViewById(R.id.error_message);
        recyclerviewMain = (RecyclerView) findViewById(R.id.recyclerview);
        // View Ended Here

        if (user_type.equals("admin") | permissions.contains("2")) {
            o_balance_layout.setVisibility(View.VISIBLE);
            n_balance_layout.setVisibility(View.VISIBLE);
        } else {
            o_balance_layout.setVisibility(View.GONE);
            n_balance_layout.setVisibility(View.GONE);
        }

        // SMS starts switched on when the agent has SMS enabled; otherwise the whole switch row is
        // hidden.
        if (agent_sms.equals("1")) {
            sw_sms.setChecked(true);
        } else {
            sms_layout.setVisibility(View.GONE);
        }

        // VAT applies only if the agent has it enabled and a positive rate; otherwise vatPercent
        // is forced to "0" so subTotalCalculation yields zero VAT. Example: agent_vat "1" with "5"
        // shows "(5%)" and charges 5 percent.
        if (agent_vat.equals("1") & Double.parseDouble(vatPercent) > 0) {
            vat_layout.setVisibility(View.VISIBLE);
            vat_percent.setText("(" + vatPercent + "%)");
        } else {
            vat_layout.setVisibility(View.GONE);
            vatPercent = "0";
        }

        // ArrayListes initiated here
        itemList = new ArrayList<>();
        customerList = new ArrayList<>();
        productList = new ArrayList<>();
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();
        // closed here

        recyclerviewMain.setHasFixedSize(true);
        recyclerviewMain.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewMain.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The main list is loaded from the helper's "finalSsppr" list; the item dialog uses the
        // "ssppr" list instead.
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);
        // Swiping a row either way removes it; dragging is disabled because onMove returns false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Relies on each row view carrying its item id as a String tag, which removeItem
                // uses to zero that item's stored quantity.
                String itemID = (String) viewHolder.itemView.getTag();
                removeItem(position, itemID);
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerviewMain);

        // Any change to the mobile field, including the clear done when the customer name is
        // edited, re-evaluates the SMS switch.
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkMobileForSms();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fetchAutoBankAccountList();

        // With no stored customers the list is fetched first when online, and fetchCustomerList's
        // success callback opens the dialog; offline, the user is told to add a customer.
        add_customer.setOnClickListener(v -> {
            if (!isCustomerDialogOpen) {
                if (mySQLiteHelper.fetchCslList("customer").size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCustomerList();
                    } else {
                        Toast.makeText(NewSalesActivity.this, getString(R.string.add_customer_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCustomerDialog();
                    isCustomerDialogOpen = true;
                }
            }
        });

        auto_customer_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Editing the name detaches the form from any picked customer: ids and code reset
                // to "0", the old balance to zero, address and mobile are cleared, then totals
                // recompute. onItemClick sets the name first so this reset runs before it fills
                // the other fields.
                id_customer.setText("0");
                customer_id.setText("0");
                code.setText("0");
                code_view.setText(MainHelper.formatter("special", 1, "0"));

                o_balance_view.setText(MainHelper.formatter("special", 2, "0"));
                // "00" parses as 0 in totalCalculation, so the new balance then reflects only this
                // sale.
                o_balance.setText("00");
                o_b_type.setText(R.string.balance);

                address.setText("");
                mobile.setText("");

                totalCalculation();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Each charge, discount and cash field recomputes totals on every keystroke;
        // totalCalculation treats an empty field or a lone "." as zero.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        cash_receive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                totalCalculation();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Picking an entry stores its id as text and its name as the tag, for comparison at submit
        // time.
        auto_bank_account_name.setOnItemClickListener((adapterView, view, i, l) -> {
            BankAccountModel bankAccount = (BankAccountModel) adapterView.getItemAtPosition(i);
            // bank_id is set only when an entry is chosen from the dropdown, and counts only while
            // the typed name is that entry's.
            bankId.setText(bankAccount.getId());
            bankId.setTag(bankAccount.getName());
        });

        add_new_item.setOnClickListener(v -> {
            if (!isItemDialogOpen) {
                openItemDialog();
                isItemDialogOpen = true;
            }
        });

        // Cash is the default; the listener then shows the bank account field only for bank and
        // the specify field only for others.
        rb_cash.setChecked(true);
        ba_name.setVisibility(View.GONE);
        til_specify.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (rb_cash.isChecked()) {
                ba_name.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);
            } else if (rb_bank.isChecked()) {
                ba_name.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);
            } else {
                ba_name.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        btn_submit.setOnClickListener(v -> {
            // Values are copied from the views into fields here so that addSale's confirm callback
            // saves what was checked below.
            idCustomer = id_customer.getText().toString().trim();
            customerId = customer_id.getText().toString().trim();
            customerCode = code.getText().toString();
            customerName = auto_customer_name.getText().toString().trim();
            customerAddress = address.getText().toString().trim();
            customerMobile = mobile.getText().toString().trim();
            subTotal = sub_total.getText().toString();
            sVat = vat.getText().toString();
            transport = Transport.getText().toString().trim();
            labourBill = labour_bill.getText().toString().trim();
            sDiscount = Discount.getText().toString().trim();
            total = Total.getText().toString();
            cashReceive = cash_receive.getText().toString().trim();
            note = Note.getText().toString().trim();

            // Empty or "." inputs become "0" so the Double.parseDouble calls in the balance
            // helpers do not fail.
            if (transport.equals("") | transport.equals(".")) {
                transport = "0";
            }

            if (labourBill.equals("") | labourBill.equals(".")) {
                labourBill = "0";
            }

            if (sDiscount.equals("") | sDiscount.equals(".")) {
                sDiscount = "0";
            }

            if (cashReceive.equals("") | cashReceive.equals(".")) {
                cashReceive = "0";
            }

            // Only the fields of the chosen payment type are kept; the other two are set to empty
            // strings, which is what addSSPPR and the balance updates receive.
            if (rb_cash.isChecked()) {
                paymentType = "cash";
                bank_id = "";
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
                bank_id = "";
                bank_name = "";
                others_specify = Objects.requireNonNull(til_specify.getEditText()).getText().toString().trim();
            }

            // count comes from the last subTotalCalculation, so a sale needs at least one stored
            // item.
            if (count == 0) {
                Toast.makeText(NewSalesActivity.this, R.string.add_sales_item, Toast.LENGTH_SHORT).show();
            } else {
                // A new balance above 1 means the customer will owe money, so a name and an
                // address are required; at or below 1 the sale may be anonymous and an empty name
                // becomes the generic customer label. Example: total 1050, cash 1000 and no old
                // balance gives 50, which needs both fields.
                if (Double.parseDouble(n_balance.getText().toString().trim()) > 1) {
                    if (customerName.isEmpty()) {
                        auto_customer_name.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(auto_customer_name, InputMethodManager.SHOW_IMPLICIT);
                        Toast.makeText(NewSalesActivity.this, R.string.enter_customer_name, Toast.LENGTH_SHORT).show();
                    } else if (customerAddress.isEmpty()) {
                        address.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(address, InputMethodManager.SHOW_IMPLICIT);
                        Toast.makeText(NewSalesActivity.this, R.string.enter_customer_address, Toast.LENGTH_SHORT).show();
                    } else if (paymentType.equals("bank")) {
                        // A bank sale stops here until an account is picked from the dropdown and
                        // its name is left as picked.
                        if (bank_name.isEmpty() | bank_id.isEmpty()) {
                            ba_name.requestFocus();
                            Toast.makeText(NewSalesActivity.this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                        } else {
                            addSale();
                        }
                    } else if (paymentType.equals("others")) {
                        if (others_specify.isEmpty()) {
                            til_specify.requestFocus();
                            Toast.makeText(NewSalesActivity.this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                        } else {
                            addSale();
                        }
                    } else {
                        addSale();
                    }
                } else {
                    // With nothing left owing, only the payment details are checked before
                    // confirming.
                    if (customerName.isEmpty()) {
                        customerName = getString(R.string.customer);
                    }

                    if (paymentType.equals("bank")) {
                        if (bank_name.isEmpty() | bank_id.isEmpty()) {
                            ba_name.requestFocus();
                            Toast.makeText(NewSalesActivity.this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                        } else {
                            addSale();
                        }
                    } else if (paymentType.equals("others")) {
                        if (others_specify.isEmpty()) {
                            til_specify.requestFocus();
                            Toast.makeText(NewSalesActivity.this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                        } else {
                            addSale();
                        }
                    } else {
                        addSale();
                    }
                }
            }
        });
        // Scrolls the main form to its end so the totals come into view.
        btn_sub_total.setOnClickListener(v -> {
            scrollToBottom(scrollView, linearLayout);
        });

        // Run once at start so totals reflect items already stored for sales; the dialog count
        // views are still null here, which the try block in subTotalCalculation absorbs.
        subTotalCalculation();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The Volley queue is created lazily by fetchCustomerList, so it may still be null here.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void addSale() {
        // Nothing is saved until the user confirms; cancel leaves the form as it is.
        alert = new AlertDialog.Builder(NewSalesActivity.this);
        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        alert.setPositiveButton(R.string.submit, (dialog, which) -> {
            progressDialog = new ProgressDialog(NewSalesActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // A customer record is created locally only when none was picked (both ids "0") and a
            // due remains; the helper's returned number, as an int, becomes idCustomer so the sale
            // and the balance update below refer to the new record.
            if (idCustomer.equals("0") & customerId.equals("0") &
                    Double.parseDouble(n_balance.getText().toString().trim()) > 1) {
                idCustomer = String.valueOf(mySQLiteHelper.addCSL("customer", customerName, customerAddress,
                        customerMobile, "0", n_balance.getText().toString().trim(),
                        "0", "1", user_name, user_name_bn,
                        MainHelper.get_now(NewSalesActivity.this, "created_at")).intValue());
            }

            // userBalance, bankBalance and othersBalance are computed at call time from the stored
            // balances plus cashReceive; MainHelper.isValidMobileNumber decides the SMS value from
            // the mobile and the switch.
            mySQLiteHelper.addSSPPR("Sales", itemList, user_id, user_name, user_name_bn, userBalance(),
                    idCustomer, customerId, customerCode, customerName, customerAddress, customerMobile,
                    o_balance.getText().toString().trim(), n_balance.getText().toString().trim(),
                    subTotal, sVat, transport, labourBill, sDiscount, total, cashReceive,
                    paymentType, bank_id, bank_name, bankBalance(), othersBalance(), others_specify, note,
                    MainHelper.isValidMobileNumber(customerMobile, sw_sms),
                    MainHelper.get_now(NewSalesActivity.this, "created_at"));

            // Each balance helper runs again here, after addSSPPR, and re-reads the stored balance
            // before adding cashReceive.
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());
            mySQLiteHelper.updateCSLBalance(idCustomer, customerId, n_balance.getText().toString().trim());
            // After saving, item quantities are zeroed through the helper, then
            // super.onBackPressed closes the screen without this class's pending-items prompt.
            mySQLiteHelper.setQuantityZero();
            Toast.makeText(NewSalesActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            super.onBackPressed();
        });
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm_sales));
        alertDialog.show();
    }

    private void fetchCustomerList() {
        // POSTs agent_id to the customer endpoint; success hands the raw response to
        // DataSyncHelper.setCSL and opens the dialog, while any error dismisses the progress
        // dialog and shows a toast.
        progressDialog.show();
        final String url = URLs.FETCH_CSL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.dismiss();
            dataSyncHelper.setCSL(response);
            openCustomerDialog();
            isCustomerDialogOpen = true;
        }, error -> {
            try {
                progressDialog.dismiss();
                Toast.makeText(NewSalesActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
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
        // One queue per activity, reused across calls and stopped in onDestroy; caching is off so
        // each call reaches the server.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(NewSalesActivity.this);
        }
        postRequest.setShouldCache(false);
        requestQueue.add(postRequest);
    }

    private void openCustomerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_csl_list, null);
        EditText search = (EditText) dialogLayout.findViewById(R.id.searchEditText);

        recyclerview = (RecyclerView) dialogLayout.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(NewSalesActivity.this));
        recyclerview.addItemDecoration(new DividerItemDecoration(NewSalesActivity.this, DividerItemDecoration.VERTICAL));

        // Customers are reloaded from the database each time, so records just synced by
        // fetchCustomerList appear.
        customerList = mySQLiteHelper.fetchCslList("customer");
        adapter = new CSLAdapter(customerList, NewSalesActivity.this);
        adapter.setOnItemClickListener(NewSalesActivity.this);
        recyclerview.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter by the full search text on every keystroke.
                adapter.getFilter().filter(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        builder.setView(dialogLayout);
        // Cancel clears the open flag; a pick clears it in onItemClick.
        builder.setOnCancelListener(dialog -> isCustomerDialogOpen = false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void removeItem(int position, String itemID) {
        // productList is the list finalItemAdapter shows at this point, so positions match; the
        // whole list is redrawn, the item's stored quantity zeroed, and totals recomputed from the
        // database.
        productList.remove(position);
        finalItemAdapter.notifyDataSetChanged();
        mySQLiteHelper.setItemQuantityZero(itemID);
        subTotalCalculation();
    }

    @Override
    public void onItemClick(int position) {
        // position indexes customerList, the list loaded when the dialog opened.
        CSLModel cslModel = customerList.get(position);

        isCustomerDialogOpen = false;
        // Setting the name fires the name watcher, which resets ids and balance, so every other
        // field must be set after this line.
        auto_customer_name.setText(cslModel.getName());
        address.setText(cslModel.getAddress());
        mobile.setText(cslModel.getMobile());
        code_view.setText(MainHelper.formatter("special", 1, cslModel.getCode()));
        code.setText(cslModel.getCode());
        id_customer.setText(cslModel.getId_csl());
        customer_id.setText(cslModel.getCsl_id());
        discount = cslModel.getDiscount();

        o_balance.setText(cslModel.getBalance());
        // A negative stored balance is shown as its absolute value under the debts label,
        // otherwise as stored under owed; for example -250 shows 250 as debts.
        if (Double.parseDouble(cslModel.getBalance()) < 0) {
            o_balance_view.setText(MainHelper.formatter("special", 2,
                    String.valueOf(Double.parseDouble(cslModel.getBalance()) * -1)));
            o_b_type.setText(R.string.debts);
        } else {
            o_balance_view.setText(MainHelper.formatter("special", 2, cslModel.getBalance()));
            o_b_type.setText(R.string.owed);
        }
        // Recomputed after o_balance is set so the new balance includes the customer's old one.
        totalCalculation();

        // The switch turns on only if both customer and agent allow SMS and the mobile passes
        // MainHelper.isValidMobileForSms; setting mobile above already ran checkMobileForSms, and
        // this decision replaces its result.
        if (cslModel.getSms().equals("1") & agent_sms.equals("1")) {
            if (MainHelper.isValidMobileForSms(cslModel.getMobile())) {
                sw_sms.setChecked(true);
                error_message.setVisibility(View.GONE);
            } else {
                sw_sms.setChecked(false);
                error_message.setVisibility(View.VISIBLE);
            }
        } else {
            sw_sms.setChecked(false);
        }
        // Applies the picked customer's discount to sale rates before the dialog closes.
        setDiscount(cslModel.getDiscount());
        alertDialog.dismiss();
    }

    private void setDiscount(String discount) {
        LinearLayout c_discount = (LinearLayout) findViewById(R.id.discount_layout);
        TextView customer_discount = (TextView) findViewById(R.id.customer_discount);

        // The discount row is shown only for a positive discount, but the rate update below runs
        // for zero too.
        if (Double.parseDouble(discount) > 0) {
            c_discount.setVisibility(View.VISIBLE);
        } else {
            c_discount.setVisibility(View.GONE);
        }

        customer_discount.setText(MainHelper.formatter("special", 2, discount));

        // Passes the discount to the helper's sales rate update, then recomputes the subtotal and
        // rebuilds the main list so both use the values stored after that update.
        mySQLiteHelper.addProductRate("Sales", Double.parseDouble(discount));
        subTotalCalculation();
        updateFinalItem();
    }

    private void updateFinalItem() {
        // Clearing empties the list object the previous adapter held, before productList is
        // replaced by a fresh query and a new adapter is set.
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, NewSalesActivity.this);
        recyclerviewMain.setAdapter(finalItemAdapter);
    }

    private void checkMobileForSms() {
        String bs_mobile = mobile.getText().toString().trim();

        // SMS is on only for a mobile valid for SMS while the agent has SMS enabled; every other
        // case turns it off and shows the error text.
        if (MainHelper.isValidMobileForSms(bs_mobile) & agent_sms.equals("1")) {
            error_message.setVisibility(View.GONE);
            sw_sms.setChecked(true);
        } else {
            error_message.setVisibility(View.VISIBLE);
            sw_sms.setChecked(false);
        }
    }

    /**
     * Cash payments add cashReceive to the user's stored balance; for other types the stored
     * balance is returned unchanged. Example: stored "5000" with cash 500 gives "5500.0".
     */
    private String userBalance() {
        String userBalance = mySQLiteHelper.fetchUserBalance(user_id);
        double cBalance = Double.parseDouble(userBalance) + Double.parseDouble(cashReceive);

        if (paymentType.equals("cash")) {
            userBalance = String.valueOf(cBalance);
        }
        return userBalance;
    }

    /**
     * Same rule for bank payments, looked up by bank_id; for cash and others bank_id is "", and
     * whatever the helper returns for it is passed through, though it must still parse as a
     * number.
     */
    private String bankBalance() {
        String bankBalance = mySQLiteHelper.fetchBankBalance(bank_id);
        double bBalance = Double.parseDouble(bankBalance) + Double.parseDouble(cashReceive);

        if (paymentType.equals("bank")) {
            bankBalance = String.valueOf(bBalance);
        }
        return bankBalance;
    }

    /**
     * Same rule for the others account, which has a single balance looked up with no id.
     */
    private String othersBalance() {
        String othersBalance = mySQLiteHelper.fetchOthersBalance();
        double oBalance = Double.parseDouble(othersBalance) + Double.parseDouble(cashReceive);

        if (paymentType.equals("others")) {
            othersBalance = String.valueOf(oBalance);
        }
        return othersBalance;
    }

    private void openItemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_item, null);
        EditText search = (EditText) dialogLayout.findViewById(R.id.searchEditText);
        ImageView filter = (ImageView) dialogLayout.findViewById(R.id.filter);
        // These fields point at the latest item dialog's views so subTotalCalculation can update
        // that dialog's footer while it is open.
        DialogSubTotal = (TextView) dialogLayout.findViewById(R.id.sub_total);
        DialogCount = (TextView) dialogLayout.findViewById(R.id.count);
        // A local layout that shadows the field; tapping it closes the dialog and shows the main
        // list.
        LinearLayout linearLayout = (LinearLayout) dialogLayout.findViewById(R.id.linearLayout);

        recyclerview = (RecyclerView) dialogLayout.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(NewSalesActivity.this));
        recyclerview.addItemDecoration(new DividerItemDecoration(NewSalesActivity.this, DividerItemDecoration.VERTICAL));

        // From here until the dialog closes, productList is the dialog's "ssppr" list rather than
        // the main one.
        productList = mySQLiteHelper.fetchProductList("ssppr");
        itemAdapter = new AddItemAdapter(productList, NewSalesActivity.this);
        recyclerview.setAdapter(itemAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        // Refreshes the footer count and subtotal as soon as the dialog views exist.
        subTotalCalculation();

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both close paths call updateFinalItem and clear the flag, so productList and the
                // main list reflect the items now stored.
                scrollToBottom(scrollView, linearLayout);
                alertDialog.dismiss();
                updateFinalItem();
                isItemDialogOpen = false;
            }
        });
        builder.setView(dialogLayout);
        builder.setOnCancelListener(dialog -> {
            updateFinalItem();
            isItemDialogOpen = false;
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void openFilterDialog() {
        // Each load method below replaces these lists with fresh ones from the database.
        TypeArrayList.clear();
        BrandArrayList.clear();
        CategoryArrayList.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_product_filter, null);
        TextView apply = dialogLayout.findViewById(R.id.apply);
        TextInputLayout til_type = (TextInputLayout) dialogLayout.findViewById(R.id.edt_product_type);
        TextInputLayout til_brand = (TextInputLayout) dialogLayout.findViewById(R.id.edt_product_brand);
        TextInputLayout til_category = (TextInputLayout) dialogLayout.findViewById(R.id.edt_product_category);
        sp_product_type = (MaterialAutoCompleteTextView) til_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) til_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) til_category.getEditText();

        // Filter options initiated here
        loadType();
        loadBrand();
        loadCategory();
        // Filter options ended here
        apply.setOnClickListener(view -> {
            String sType = sp_product_type.getText().toString();
            String sBrand = sp_product_brand.getText().toString();
            String sCategory = sp_product_category.getText().toString();
            fetchFilteredList(sType, sBrand, sCategory);
        });
        builder.setView(dialogLayout);

        // alertDialog refers to the filter dialog until it is dismissed, so the dismiss in
        // fetchFilteredList closes this dialog.
        AlertDialog itemDialog = alertDialog;
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(dialog -> alertDialog = itemDialog);
        alertDialog.show();
    }

    private void fetchFilteredList(String type, String brand, String category) {
        progressDialog.dismiss();

        // Swaps the item dialog's data for the filtered rows; the filter dialog's dismiss listener
        // then restores alertDialog to the item dialog.
        productList.clear();
        productList = mySQLiteHelper.fetchFilteredList("ssppr", type, brand, category);
        itemAdapter.setData(productList);
        alertDialog.dismiss();
    }

    /**
     * Missing or lone "." inputs count as zero; sub_total and vat are always numeric because
     * subTotalCalculation writes them.
     */
    private void totalCalculation() {
        String s_o_balance = o_balance.getText().toString();
        String s_sub_total = sub_total.getText().toString();
        String s_vat_total = vat.getText().toString();
        String s_transport = Transport.getText().toString().trim();
        String s_labour_bill = labour_bill.getText().toString().trim();
        String s_discount = Discount.getText().toString().trim();
        String s_cash_receive = cash_receive.getText().toString().trim();

        if (s_o_balance.equals(".") | s_o_balance.equals("")) {
            s_o_balance = "0";
        }
        if (s_transport.equals(".") | s_transport.equals("")) {
            s_transport = "0";
        }
        if (s_labour_bill.equals(".") | s_labour_bill.equals("")) {
            s_labour_bill = "0";
        }
        if (s_discount.equals(".") | s_discount.equals("")) {
            s_discount = "0";
        }
        if (s_cash_receive.equals(".") | s_cash_receive.equals("")) {
            s_cash_receive = "0";
        }

        // Example: subtotal 1000, VAT 50, transport 20, labour 10, discount 30 gives a total of
        // 1050; with old balance 200 and cash 500 the new balance is 750, shown as total due.
        double s_total = Double.parseDouble(s_sub_total) + Double.parseDouble(s_vat_total) +
                Double.parseDouble(s_transport) + Double.parseDouble(s_labour_bill) - Double.parseDouble(s_discount);
        double n_bl = Double.parseDouble(s_o_balance) + s_total - Double.parseDouble(s_cash_receive);

        Total.setText(String.valueOf(s_total));
        Total_view.setText(MainHelper.formatter("special", 2, String.valueOf(s_total)));

        n_balance.setText(String.valueOf(n_bl));
        n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(n_bl)));

        // A negative new balance means the customer paid ahead, so its absolute value is shown as
        // an advance. Example: old 200, total 1050, cash 1500 gives -250, shown as 250 advance.
        if (n_bl < 0) {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(n_bl * -1)));
            n_b_type.setText(R.string.total_advance);
        } else {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(n_bl)));
            n_b_type.setText(R.string.total_due);
        }
    }

    public void subTotalCalculation() {
        double totalPrice = 0;
        double eachValue;

        // Sums item_value over every stored sales item; the size of that list drives the submit
        // check and the pending flag.
        itemList = mySQLiteHelper.fetchSspprProductList("Sales");
        for (int pos = 0; pos < itemList.size(); pos++) {
            eachValue = Double.parseDouble(itemList.get(pos).getItem_value());
            totalPrice = eachValue + totalPrice;
        }
        count = itemList.size();

        sub_total.setText(String.valueOf(totalPrice));
        // Example: items worth 300 and 700 give a subtotal of 1000, and vatPercent "5" gives VAT
        // 50.
        double vatTotal = totalPrice * Double.parseDouble(vatPercent) / 100;
        vat.setText(String.valueOf(vatTotal));
        vat_view.setText(MainHelper.formatter("special", 2, String.valueOf(vatTotal)));
        Count.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
        sub_total_view.setText(MainHelper.formatter("special", 2, String.valueOf(totalPrice)));

        btn_sub_total.setText(getString(R.string.sub_total) + " " +
                MainHelper.formatter("special", 2, String.valueOf(totalPrice)));

        // The dialog views are null until the first item dialog is built, so failures here are
        // caught and printed.
        try {
            DialogCount.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
            DialogSubTotal.setText(MainHelper.formatter("special", 2, String.valueOf(totalPrice)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalCalculation();
        // Records in the updates preferences whether sales items are pending; onBackPressed reads
        // it to decide whether to ask before leaving.
        if (count > 0) {
            ed_update.putBoolean("isSspprPending", true);
        } else {
            ed_update.putBoolean("isSspprPending", false);
        }
        ed_update.apply();
    }

    private void fetchAutoBankAccountList() {
        bankAccountList = new ArrayList<>();
        // Bank accounts are loaded once when the screen is created.
        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter<String>(NewSalesActivity.this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter<String>(NewSalesActivity.this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);

    }

    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter<String>(NewSalesActivity.this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    private boolean isNetworkConnected() {
        // Counts a connecting network as connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private void scrollToBottom(ScrollView scrollView, LinearLayout linearLayout) {
        // Posted so the scroll runs after pending layout, when the content's full height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A missing flag counts as pending, so the prompt shows unless subTotalCalculation last
        // found no items. Yes zeroes stored quantities after leaving; No leaves them in place.
        if (!sp_update.getBoolean("isSspprPending", true)) {
            super.onBackPressed();
        } else {
            alert = new AlertDialog.Builder(NewSalesActivity.this);
            alert.setNegativeButton(R.string.no, (dialog, which) -> {
                super.onBackPressed();
            });
            alert.setPositiveButton(R.string.yes, (dialog, which) -> {
                super.onBackPressed();
                mySQLiteHelper.setQuantityZero();
            });
            alertDialog = alert.create();
            alertDialog.setTitle(getString(R.string.confirm_back_sales));
            alertDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale through MainActivity.instance, which must already be set.
        MainActivity.instance.loadLocale();
    }
}
