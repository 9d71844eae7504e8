/*
 * Records a new purchase from a supplier. The user picks a supplier, picks items and their
 * quantities, and sets the payment details, then confirms, and the purchase and the balances it
 * changes are written to the local SQLite store. The user's role and permission string, read from
 * the "userInfo" preferences, decide whether the balance and total panels are shown. Chosen items
 * live in the database rather than in memory: the item dialog reads the "ssppr" product list, and
 * the main list reads "finalSsppr". subTotalCalculation re-sums the saved "Purchase" rows and then
 * calls totalCalculation, which derives the total and the new supplier balance. Several fields are
 * shared between the dialogs, the text watchers and submit, among them productList, cashPayment,
 * count and alertDialog, so the order of calls decides which data each one holds.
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

import android.annotation.SuppressLint;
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

/**
 * Implements the CSL row click listener, so choosing a supplier in the dialog from openCslDialog
 * lands in onItemClick.
 */
public class NewPurchaseActivity extends AppCompatActivity implements CSLAdapter.OnItemClickListener {

    /**
     * Endpoint that fetchCslList posts agent_id to when the local supplier table is empty.
     */
    private static final String CSL_URL = URLs.FETCH_CSL;

    /**
     * Set in onCreate to the most recently created activity.
     */
    public static NewPurchaseActivity instance;
    private AlertDialog.Builder alert;
    /**
     * alertDialog is reused for the supplier list, the purchase confirmation and the back prompt;
     * onItemClick dismisses it on the assumption that it currently holds the supplier dialog.
     * alertDialog2 is the item dialog and alertDialog3 the filter dialog.
     */
    private AlertDialog alertDialog, alertDialog2, alertDialog3;
    /**
     * Number of saved purchase item rows as of the last subTotalCalculation; submit refuses to
     * continue while it is 0.
     */
    double count = 0;
    /**
     * Preferences file "updates", which holds the isSspprPending flag that onBackPressed consults.
     */
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;
    private RequestQueue queue;
    private StringRequest request;
    private ProgressDialog progressDialog;
    private DataSyncHelper dataSyncHelper;
    private MySQLiteHelper mySQLiteHelper;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    /**
     * Views without a _view suffix (o_balance, n_balance, sub_total, Total, id_csl, csl_id, code)
     * hold raw values that are parsed or read back on submit. The _view ones only show formatted
     * text.
     */
    private TextView code, address, mobile, code_view, o_balance, n_balance, o_balance_view, n_balance_view,
            id_csl, csl_id, o_b_type, n_b_type, DialogSubTotal, DialogCount, sub_total, sub_total_view, Total, Total_view, Count,
            productValue, productTp, bankId, productValueView;
    private EditText Transport, Note, Discount, cash_payment, labour_bill;
    private RecyclerView recyclerviewMain, recyclerview;
    private AppCompatButton btn_sub_total, add_new_item;
    private AddItemAdapter itemAdapter, finalItemAdapter;
    private CSLAdapter adapter;
    private BankAccountAutoAdapter b_adapter;
    private MaterialAutoCompleteTextView auto_csl_name, auto_bank_account_name, sp_product_type,
            sp_product_brand, sp_product_category;
    private ArrayAdapter type_adapter, brand_adapter, category_adapter;
    private RadioGroup radioGroup;
    private RadioButton rb_cash, rb_bank, rb_others;
    private TextInputLayout til_bank_account, til_specify;
    private ShapeableImageView add_csl;
    /**
     * Prevents a second supplier dialog from opening; cleared when the dialog is cancelled or a
     * supplier is picked.
     */
    private boolean isCslDialogOpen = false;
    private boolean isItemDialogOpen = false;
    /**
     * Snapshot of the form, taken when submit is pressed and read by addPurchase and the three
     * balance helpers.
     */
    private String permissions, user_type, agent_id, user_id, user_name, user_name_bn,
            idCsl, cslId, supplierCode, supplierName, supplierAddress, supplierMobile,
            note, subTotal, transport, sDiscount, total, cashPayment, others_specify,
            labourBill, paymentType, bank_id, bank_name;
    private List<CSLModel> cslList;
    private List<ItemModel> itemList;
    /**
     * Shared between the main list and the item dialog: it is reassigned by onCreate,
     * openItemDialog, updateFinalItem and fetchFilteredList, so it holds whichever list was
     * fetched last.
     */
    private List<ProductModel> productList;
    private List<BankAccountModel> bankAccountList;
    private ArrayList<String> TypeArrayList, BrandArrayList, CategoryArrayList;

    @SuppressLint("NonConstantResourceId")
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_purchase);

        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        // Any missing key falls back to a default; with permissions "0" and type "user", only
        // admins see the restricted panels.
        SharedPreferences sp_userInfo = getSharedPreferences("userInfo", 0);
        sp_update = getSharedPreferences("updates", 0);
        ed_update = sp_update.edit();

        permissions = sp_userInfo.getString("permissions", "0");
        user_type = sp_userInfo.getString("user_type", "user");
        agent_id = sp_userInfo.getString("agent_id", "0");
        user_id = sp_userInfo.getString("user_id", "Data not found");
        user_name = sp_userInfo.getString("user_name", "Data not found");
        user_name_bn = sp_userInfo.getString("user_name_bn", "Data not found");

        linearLayout = findViewById(R.id.linearLayout);
        scrollView = findViewById(R.id.scrollView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_purchase);
        setSupportActionBar(toolbar);

        til_bank_account = findViewById(R.id.edt_bank_account);
        til_specify = findViewById(R.id.edt_specify);

        radioGroup = findViewById(R.id.radio_type);
        rb_cash = findViewById(R.id.radio_cash);
        rb_bank = findViewById(R.id.radio_bank);
        rb_others = findViewById(R.id.radio_others);

        add_csl = findViewById(R.id.add_csl);
        auto_csl_name = findViewById(R.id.csl_name);

        id_csl = findViewById(R.id.id_csl);
        csl_id = findViewById(R.id.csl_id);
        o_balance = findViewById(R.id.o_balance);
        o_balance_view = findViewById(R.id.o_balance_view);
        Count = findViewById(R.id.item_count);

        Transport = findViewById(R.id.transport);
        labour_bill = findViewById(R.id.labour_bill);

        sub_total = findViewById(R.id.sub_total);
        sub_total_view = findViewById(R.id.sub_total_view);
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

        add_new_item = findViewById(R.id.btn_add_ssppr_item);
        btn_sub_total = findViewById(R.id.btn_sub_total);

        TextInputLayout textInputLayout = findViewById(R.id.edt_bank_account);
        auto_bank_account_name = (MaterialAutoCompleteTextView) textInputLayout.getEditText();
        bankId = findViewById(R.id.bank_account_id);

        AppCompatButton btn_submit = findViewById(R.id.btn_submit);
        Note = findViewById(R.id.edt_note);

        recyclerviewMain = findViewById(R.id.recyclerview);

        LinearLayout o_balance_layout = findViewById(R.id.o_balance_layout);
        LinearLayout n_balance_layout = findViewById(R.id.n_balance_layout);
        LinearLayout sub_total_layout = findViewById(R.id.sub_total_layout);
        LinearLayout total_layout = findViewById(R.id.total_layout);

        // The single | evaluates both sides, which makes no difference here because both are plain
        // booleans. contains("3") matches the character anywhere in the permission string.
        if (user_type.equals("admin") | permissions.contains("3")) {
            o_balance_layout.setVisibility(View.VISIBLE);
            n_balance_layout.setVisibility(View.VISIBLE);
        } else {
            o_balance_layout.setVisibility(View.GONE);
            n_balance_layout.setVisibility(View.GONE);
        }

        // Permission "1" gates the money totals. The button is made INVISIBLE rather than GONE, so
        // it keeps its space in the layout.
        if (user_type.equals("admin") | permissions.contains("1")) {
            sub_total_layout.setVisibility(View.VISIBLE);
            total_layout.setVisibility(View.VISIBLE);
            btn_sub_total.setVisibility(View.VISIBLE);
        } else {
            sub_total_layout.setVisibility(View.GONE);
            total_layout.setVisibility(View.GONE);
            btn_sub_total.setVisibility(View.INVISIBLE);
        }

        itemList = new ArrayList<>();
        cslList = new ArrayList<>();
        productList = new ArrayList<>();

        // Must run after auto_bank_account_name is assigned above, because it attaches the adapter
        // to that view.
        fetchAutoBankAccountList();

        recyclerviewMain.setHasFixedSize(true);
        recyclerviewMain.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewMain.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // "finalSsppr" yields the items already added to this purchase, which are shown in the
        // main list.
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, NewPurchaseActivity.this);
        recyclerviewMain.setAdapter(finalItemAdapter);

        // Drag is disabled (onMove returns false); a swipe in either direction removes the row.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Passes the adapter position and the row view's String tag; removeItem uses the
                // tag to clear that product's stored quantity.
                int position = viewHolder.getAdapterPosition();
                removeItem(position, (String) viewHolder.itemView.getTag());
            }
        }).attachToRecyclerView(recyclerviewMain);

        // Every keystroke recomputes the total and the new balance; the other three watchers do
        // the same for their fields.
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

        // Keeps the chosen account's id as text and its name as the tag, so submit can tell
        // whether the typed name still matches the pick.
        auto_bank_account_name.setOnItemClickListener((parent, view, position, id) -> {
            BankAccountModel bankAccountModel = (BankAccountModel) parent.getItemAtPosition(position);
            bankId.setText(bankAccountModel.getId());
            bankId.setTag(bankAccountModel.getName());
        });

        // With no local suppliers, the list is downloaded first when online and the dialog opens
        // once the download succeeds; offline, the user is only told to add a supplier.
        add_csl.setOnClickListener(view -> {
            if (!isCslDialogOpen) {
                if (mySQLiteHelper.fetchCslList("supplier").size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCslList();
                    } else {
                        Toast.makeText(NewPurchaseActivity.this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCslDialog();
                    isCslDialogOpen = true;
                }
            }
        });

        // Same flow as the add button, so tapping the name field also opens the supplier picker.
        auto_csl_name.setOnClickListener(view -> {
            if (!isCslDialogOpen) {
                if (mySQLiteHelper.fetchCslList("supplier").size() == 0) {
                    if (isNetworkConnected()) {
                        fetchCslList();
                    } else {
                        Toast.makeText(NewPurchaseActivity.this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCslDialog();
                    isCslDialogOpen = true;
                }
            }
        });

        // openItemDialog always builds a new dialog; the open flag is not checked here.
        add_new_item.setOnClickListener(view -> {
            openItemDialog();
            isItemDialogOpen = true;
        });

        //Setup Radio Group
        rb_cash.setChecked(true);
        // textInputLayout is the same view as til_bank_account (both come from edt_bank_account);
        // with cash checked by default, both extra inputs start hidden.
        textInputLayout.setVisibility(View.GONE);
        til_specify.setVisibility(View.GONE);

        // Shows the bank account input only for bank and the specify input only for others.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (rb_cash.isChecked()) {
                textInputLayout.setVisibility(View.GONE);
                til_specify.setVisibility(View.GONE);

            } else if (rb_bank.isChecked()) {
                textInputLayout.setVisibility(View.VISIBLE);
                til_specify.setVisibility(View.GONE);

            } else {
                textInputLayout.setVisibility(View.GONE);
                til_specify.setVisibility(View.VISIBLE);
            }
        });

        // Reads the whole form into fields first, because addPurchase and the balance helpers read
        // these fields rather than the views.
        btn_submit.setOnClickListener(view -> {
            idCsl = id_csl.getText().toString().trim();
            cslId = csl_id.getText().toString().trim();
            supplierCode = code.getText().toString();
            supplierName = auto_csl_name.getText().toString().trim();
            supplierAddress = address.getText().toString().trim();
            supplierMobile = mobile.getText().toString().trim();
            subTotal = sub_total.getText().toString();
            transport = Transport.getText().toString().trim();
            labourBill = labour_bill.getText().toString().trim();
            sDiscount = Discount.getText().toString().trim();
            total = Total.getText().toString();
            cashPayment = cash_payment.getText().toString().trim();
            note = Note.getText().toString().trim();

            // An empty or "." entry becomes "0", since Double.parseDouble throws on both and the
            // balance helpers parse cashPayment.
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

            // Fields that do not apply to the chosen payment type are blanked, so they are stored
            // as empty strings.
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
                //noinspection ConstantConditions
                others_specify = til_specify.getEditText().getText().toString().trim();
            }

            // An id of "0" is treated as no supplier chosen.
            if (idCsl.equals("0")) {
                auto_csl_name.requestFocus();
                Toast.makeText(NewPurchaseActivity.this, R.string.select_supplier_name, Toast.LENGTH_SHORT).show();

            }  else if (count == 0) {
                Toast.makeText(NewPurchaseActivity.this, R.string.add_purchase_item, Toast.LENGTH_SHORT).show();

            } else if (paymentType.equals("bank")) {

                // For bank payment an account must be picked from the dropdown; bank_id comes from
                // that pick while the typed name is still the picked one.
                if (bank_name.isEmpty() | bank_id.isEmpty()) {
                    textInputLayout.requestFocus();
                    Toast.makeText(NewPurchaseActivity.this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();

                } else {
                    addPurchase();
                }

            } else if (paymentType.equals("others")) {

                // For "others", the free-text description is required.
                if (others_specify.isEmpty()) {
                    til_specify.requestFocus();
                    Toast.makeText(NewPurchaseActivity.this, R.string.specify_payment, Toast.LENGTH_SHORT).show();

                } else {
                    addPurchase();
                }

            } else {
                // Cash has no extra field to check.
                addPurchase();
            }
        });

        // The sub-total button only scrolls to the totals at the bottom of the form.
        btn_sub_total.setOnClickListener(view -> scrollToBottom(scrollView, linearLayout));
        // Fills the count, totals and pending flag at startup. The item dialog's views are still
        // null here, and the try block inside absorbs that.
        subTotalCalculation();

        // Created after the listeners, but it is only used by fetchCslList, which runs on a click,
        // so it exists by then.
        progressDialog = new ProgressDialog(NewPurchaseActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes PurchaseActivity through its static instance on both pause and resume; this
        // expects that activity to have been created.
        PurchaseActivity.instance.showUpdatedData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PurchaseActivity.instance.showUpdatedData();
    }

    /**
     * Asks for confirmation and, on submit, writes the purchase, adjusts the user, bank and others
     * balances and the supplier balance, then clears all picked quantities.
     */
    private void addPurchase() {
        alert = new AlertDialog.Builder(NewPurchaseActivity.this);

        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });

        alert.setPositiveButton(R.string.submit, (dialog, which) -> {

            // Takes itemList from the last subTotalCalculation and the new supplier balance as
            // currently shown; each balance helper re-reads the stored balance before it is
            // updated.
            mySQLiteHelper.addSSPPR("Purchase", itemList, user_id, user_name, user_name_bn, userBalance(),
                    idCsl, cslId, supplierCode, supplierName, supplierAddress, supplierMobile,
                    o_balance.getText().toString().trim(), n_balance.getText().toString().trim(),
                    subTotal, "0", transport, labourBill, sDiscount, total, cashPayment, paymentType,
                    bank_id, bank_name, bankBalance(), othersBalance(), others_specify,
                    note, "0", MainHelper.get_now(NewPurchaseActivity.this, "created_at"));

            // The balance updates run after addSSPPR, so the helpers called inside addSSPPR and
            // here both start from the same stored values.
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());

            mySQLiteHelper.updateCSLBalance(idCsl, cslId, n_balance.getText().toString().trim());
            // Clears the picked quantities, so the saved items are not offered again.
            mySQLiteHelper.setQuantityZero();

            Toast.makeText(NewPurchaseActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
            // Calls the superclass back action directly, which skips this class's pending-items
            // prompt; that prompt is not needed after a successful save.
            super.onBackPressed();
        });

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(getString(R.string.confirm_purchase));
        alertDialog.show();
    }

    /**
     * Subtracts the payment only when paying in cash; otherwise the stored string is returned
     * unchanged. Example: stored "5000" and payment "1200" give "3800.0". Both values are parsed
     * either way, so the stored balance must be numeric.
     */
    private String userBalance() {
        String user_balance = mySQLiteHelper.fetchUserBalance(user_id);
        double n_balance = Double.parseDouble(user_balance) - Double.parseDouble(cashPayment);
        return paymentType.equals("cash") ? String.valueOf(n_balance) : user_balance;
    }

    /**
     * Same rule for the chosen bank account: the payment is taken off only when the payment type
     * is bank.
     */
    private String bankBalance() {
        String bank_balance = mySQLiteHelper.fetchBankBalance(bank_id);
        double n_balance = Double.parseDouble(bank_balance) - Double.parseDouble(cashPayment);
        return paymentType.equals("bank") ? String.valueOf(n_balance) : bank_balance;
    }

    /**
     * Same rule for the single others balance, applied only when the payment type is others.
     */
    private String othersBalance() {
        String others_balance = mySQLiteHelper.fetchOthersBalance();
        double n_balance = Double.parseDouble(others_balance) - Double.parseDouble(cashPayment);
        return paymentType.equals("others") ? String.valueOf(n_balance) : others_balance;
    }

    /**
     * Posts agent_id, stores the response with setCSL, and then opens the dialog, which reads the
     * now-filled local table.
     */
    private void fetchCslList() {
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, CSL_URL, response -> {
            progressDialog.dismiss();
            dataSyncHelper.setCSL(response);
            openCslDialog();
            isCslDialogOpen = true;

        }, error -> {
            // On error, only the spinner is closed and a toast shown; the open flag stays false,
            // so the user can tap again.
            try {
                progressDialog.dismiss();
                Toast.makeText(NewPurchaseActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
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

        // The queue is created lazily and then reused; caching is off, so each tap asks the server
        // again.
        if (queue == null) queue = Volley.newRequestQueue(this);
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Lists the local "supplier" entries, with live filtering from the search box; choosing a row
     * goes to onItemClick.
     */
    private void openCslDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_csl_list, null);

        EditText search = view.findViewById(R.id.searchEditText);
        recyclerview = (view.findViewById(R.id.recyclerview));

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        cslList = mySQLiteHelper.fetchCslList("supplier");
        adapter = new CSLAdapter(cslList, NewPurchaseActivity.this);
        adapter.setOnItemClickListener(NewPurchaseActivity.this);

        recyclerview.setAdapter(adapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        builder.setView(view);

        // Cancelling the dialog (back key or a tap outside) clears the flag so the picker can be
        // opened again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCslDialogOpen = false;
            }
        });

        // Stored in the shared alertDialog field so onItemClick can close it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Expects productList to be the list behind finalItemAdapter, which holds after onCreate and
     * after updateFinalItem. The stored quantity is zeroed so the item drops out of the saved
     * rows, and the totals are then recomputed.
     */
    private void removeItem(int position, String tag) {
        productList.remove(position);
        finalItemAdapter.notifyDataSetChanged();
        mySQLiteHelper.setItemQuantityZero(tag);
        subTotalCalculation();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(int position) {
        // Indexes cslList, the full list loaded when the dialog was opened.
        CSLModel model = cslList.get(position);
        isCslDialogOpen = false;
        auto_csl_name.setText(model.getName());
        address.setText(model.getAddress());
        mobile.setText(model.getMobile());
        // code keeps the raw code for submit, while code_view shows it formatted.
        code_view.setText(MainHelper.formatter("special", 1, model.getCode()));
        code.setText(model.getCode());
        id_csl.setText(model.getId_csl());
        csl_id.setText(model.getCsl_id());
        o_balance.setText(model.getBalance());

        // A negative balance is shown as a positive amount labelled owed. Example: "-250" is
        // displayed as 250 with the owed label; "400" is displayed as 400 with the debts label.
        if (Double.parseDouble(model.getBalance()) < 0) {
            o_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(-1 * Double.parseDouble(model.getBalance()))));
            o_b_type.setText(R.string.owed);
        } else {
            o_balance_view.setText(MainHelper.formatter("special", 2, model.getBalance()));
            o_b_type.setText(R.string.debts);
        }
        // Recomputes the new balance, because it starts from the supplier's old balance just
        // written to o_balance.
        totalCalculation();
        alertDialog.dismiss();
    }

    @SuppressLint("NonConstantResourceId")
    private void openItemDialog() {
        // Builds the item picker from the "ssppr" products, with search, a filter button and a
        // running count and sub-total.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_item, null);

        EditText search = view.findViewById(R.id.searchEditText);
        ImageView filter = view.findViewById(R.id.filter);
        DialogSubTotal = view.findViewById(R.id.sub_total);
        DialogCount = view.findViewById(R.id.count);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);

        // The dialog sub-total follows the same permission "1" rule as the main form.
        if (user_type.equals("admin") | permissions.contains("1")) {
            DialogSubTotal.setVisibility(View.VISIBLE);
        } else {
            DialogSubTotal.setVisibility(View.GONE);
        }

        recyclerview = (view.findViewById(R.id.recyclerview));

        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // From here until updateFinalItem runs, productList points at the dialog's list instead of
        // the main list.
        productList = mySQLiteHelper.fetchProductList("ssppr");
        itemAdapter = new AddItemAdapter(productList, NewPurchaseActivity.this);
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

        filter.setOnClickListener(view1 -> openFilterDialog());
        // Runs again now that DialogCount and DialogSubTotal exist, so the dialog opens showing
        // the current totals.
        subTotalCalculation();

        // The footer closes the dialog and rebuilds the main list from the saved rows; the local
        // linearLayout shadows the field of the same name.
        linearLayout.setOnClickListener(view1 -> {
            scrollToBottom(scrollView, linearLayout);
            alertDialog2.dismiss();
            updateFinalItem();
            isItemDialogOpen = false;
        });

        builder.setView(view);

        // A cancel also rebuilds the main list, so both ways of leaving the dialog bring
        // productList back to the main list.
        builder.setOnCancelListener(dialog -> {
            updateFinalItem();
            isItemDialogOpen = false;
        });

        alertDialog2 = builder.create();
        alertDialog2.show();
    }

    /**
     * Empties the old list object, loads the saved "finalSsppr" rows into a new one and puts a
     * fresh adapter on the main list.
     */
    private void updateFinalItem() {
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, NewPurchaseActivity.this);
        recyclerviewMain.setAdapter(finalItemAdapter);
    }

    /**
     * Fills the type, brand and category dropdowns from local data; apply passes whatever text is
     * in each field, which is empty when nothing was chosen.
     */
    @SuppressLint("NonConstantResourceId")
    private void openFilterDialog() {
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_product_filter, null);

        TextView apply = view.findViewById(R.id.apply);

        TextInputLayout til_type = view.findViewById(R.id.edt_product_type);
        TextInputLayout til_brand = view.findViewById(R.id.edt_product_brand);
        TextInputLayout til_category = view.findViewById(R.id.edt_product_category);

        sp_product_type = (MaterialAutoCompleteTextView) til_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) til_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) til_category.getEditText();

        loadType();
        loadBrand();
        loadCategory();

        apply.setOnClickListener(view1 -> fetchFilteredList(
                sp_product_type.getText().toString(),
                sp_product_brand.getText().toString(),
                sp_product_category.getText().toString()));

        builder.setView(view);
        alertDialog3 = builder.create();
        alertDialog3.show();
    }

    /**
     * Only reachable from the item dialog, so itemAdapter already belongs to that dialog; the
     * filtered list replaces both productList and the adapter's data.
     */
    private void fetchFilteredList(String type, String brand, String category) {
        // Clear the existing data
        productList.clear();

        // Fetch the new data based on the conditions
        List<ProductModel> list = productList = mySQLiteHelper.fetchFilteredList("ssppr", type, brand, category);

        // Set the new data to the adapter
        itemAdapter.setData(list);

        // Dismiss the dialog
        alertDialog3.dismiss();
    }

    /**
     * Re-sums the saved "Purchase" rows. Example: item values "100" and "250.5" give sub_total
     * 350.5 and count 2, and the raw text "350.5" is what totalCalculation later parses.
     */
    @SuppressLint("SetTextI18n")
    public void subTotalCalculation() {
        itemList = mySQLiteHelper.fetchSspprProductList("Purchase");
        double sub_total = 0;
        for (int i = 0; i < itemList.size(); i++) {
            sub_total = sub_total + Double.parseDouble(itemList.get(i).getItem_value());
        }
        count = itemList.size();
        this.sub_total.setText(String.valueOf(sub_total));
        Count.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
        sub_total_view.setText(MainHelper.formatter("special", 2, String.valueOf(sub_total)));
        btn_sub_total.setText(getString(R.string.sub_total) + " " + MainHelper.formatter("special", 2, String.valueOf(sub_total)));

        // The dialog views are null until the item dialog has been opened once; the catch absorbs
        // the resulting exception.
        try {
            DialogCount.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
            DialogSubTotal.setText(MainHelper.formatter("special", 2, String.valueOf(sub_total)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalCalculation();

        // Marks unsaved picks, so onBackPressed knows whether to ask before leaving.
        if (count > 0) {
            ed_update.putBoolean("isSspprPending", true);
        } else {
            ed_update.putBoolean("isSspprPending", false);
        }
        ed_update.apply();
    }

    /**
     * total = sub-total + transport + labour − discount, and new balance = old balance + total −
     * payment. Example: 1000 + 50 + 20 − 70 = 1000; with an old balance of −200 and a payment of
     * 300, the new balance is 500, shown as total due.
     */
    @SuppressLint("SetTextI18n")
    private void totalCalculation() {
        String o_balance = this.o_balance.getText().toString();
        // sub_total gets no default, so it relies on subTotalCalculation having written a number
        // first, which onCreate ensures.
        String sub_total = this.sub_total.getText().toString();
        String transport = Transport.getText().toString().trim();
        String labourBill = labour_bill.getText().toString().trim();
        String discount = Discount.getText().toString().trim();
        // Also updates the shared cashPayment field, not just a local value.
        cashPayment = cash_payment.getText().toString().trim();

        if (o_balance.equals(".") | o_balance.equals("")) {
            o_balance = "0";
        }
        if (transport.equals(".") | transport.equals("")) {
            transport = "0";
        }
        if (labourBill.equals(".") | labourBill.equals("")) {
            labourBill = "0";
        }
        if (discount.equals(".") | discount.equals("")) {
            discount = "0";
        }
        if (cashPayment.equals(".") | cashPayment.equals("")) {
            cashPayment = "0";
        }

        double total = Double.parseDouble(sub_total) + Double.parseDouble(transport) + Double.parseDouble(labourBill) - Double.parseDouble(discount);
        double n_balance = (Double.parseDouble(o_balance) + total) - Double.parseDouble(cashPayment);

        Total.setText(String.valueOf(total));
        Total_view.setText(MainHelper.formatter("special", 2, String.valueOf(total)));
        this.n_balance.setText(String.valueOf(n_balance));

        // A negative new balance is shown as a positive amount labelled total advance.
        if (n_balance < 0) {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(-1 * n_balance)));
            n_b_type.setText(R.string.total_advance);
        } else {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(n_balance)));
            n_b_type.setText(R.string.total_due);
        }
    }

    /**
     * Loads the accounts from local storage into the bank account dropdown.
     */
    private void fetchAutoBankAccountList() {
        bankAccountList = new ArrayList<>();
        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);
    }

    /**
     * Fills the type dropdown with the local "type" values; loadBrand and loadCategory do the same
     * for "brand" and "category".
     */
    @SuppressLint("SetTextI18n")
    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    @SuppressLint("SetTextI18n")
    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);
    }

    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    /**
     * Posting defers the scroll until after layout, so the child's height is final; the scroll
     * goes to that height, which is the bottom.
     */
    private void scrollToBottom(final ScrollView scrollView, final LinearLayout linearLayout) {
        scrollView.post(() -> {
            scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is checked before
        // asking for its state.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // A missing flag defaults to true, so the prompt is shown when the state is unknown.
        if (!sp_update.getBoolean("isSspprPending", true)) {
            super.onBackPressed();

        } else {
            alert = new AlertDialog.Builder(this);
            // Both answers leave the screen; only yes clears the picked quantities, while no
            // leaves them stored in the database.
            alert.setNegativeButton(R.string.no, (dialog, which) -> super.onBackPressed());
            alert.setPositiveButton(R.string.yes, (dialog, which) -> {
                super.onBackPressed();
                mySQLiteHelper.setQuantityZero();
            });
            alertDialog = alert.create();
            alertDialog.setTitle(getString(R.string.confirm_back_purchase));
            alertDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language through MainActivity's static instance after a
        // configuration change.
        MainActivity.instance.loadLocale();
    }
}
