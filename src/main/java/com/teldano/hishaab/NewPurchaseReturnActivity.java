/*
 * Records a purchase return against a supplier: the user picks a supplier, stages returned items,
 * enters charges and a payment, and saves everything to the local SQLite store. Items are chosen
 * in a dialog backed by the "ssppr" product list, and the main screen shows the "finalSsppr" list.
 * subTotalCalculation sums the items stored under "PurchaseReturn" and hands off to
 * totalCalculation, which turns the subtotal, charges, discount, payment and old balance into a
 * total and a new supplier balance. On submit the inputs are checked and addPurchaseReturn writes
 * the record, moves the cash, bank, others and supplier balances, and clears the staged
 * quantities. The shared fields count, cashReceive, itemList and productList carry state between
 * these steps, and a stored "isSspprPending" flag tells onBackPressed whether staged items would
 * be lost.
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
import java.util.Objects;

/**
 * Activity for a new purchase return; it is its own supplier-list click listener, so onItemClick
 * receives picks from the supplier dialog.
 */
public class NewPurchaseReturnActivity extends AppCompatActivity implements CSLAdapter.OnItemClickListener {

    //RecyclerViews of dialog list & added items
    private RecyclerView recyclerview, recyclerviewMain;

    //Cash Bank Type
    private RadioGroup radioGroup;
    /**
     * Payment method choice; cash, bank and others each reveal a different extra input and choose
     * which stored balance the payment is added to.
     */
    private RadioButton rb_cash, rb_bank, rb_others;

    /**
     * permissions and user_type decide which money rows are visible; paymentType is set on submit
     * to "cash", "bank" or "others".
     */
    private String permissions, user_type, user_id, agent_id, user_name_bn, user_name, paymentType;

    //bank account auto complete
    private MaterialAutoCompleteTextView auto_bank_account_name;

    private AppCompatButton add_new_item, btn_sub_total;

    //bank account layout & others specify
    private TextInputLayout til_bank_account, til_specify;

    //Pending update flags
    private SharedPreferences sp_update;
    /**
     * Editor for the "updates" preferences, used to store whether staged items are pending.
     */
    private SharedPreferences.Editor ed_update;
    //amounts & notes
    private EditText Transport, labour_bill, Discount, cash_receive, Note;
    /**
     * The plain views such as sub_total, Total and n_balance hold raw numbers that are parsed back
     * later, while the *_view twins show the formatted text.
     */
    private TextView sub_total, sub_total_view, Count, Total, Total_view, n_balance, n_balance_view, o_balance, o_balance_view, code, code_view, address,
            mobile, bankId;
    /**
     * Hidden holders for the chosen supplier's two ids, filled by onItemClick and read on submit.
     */
    private TextView id_csl, csl_id;
    /**
     * Snapshot of the form taken on submit, which addPurchaseReturn then writes; cashReceive is
     * also reset to a numeric string by totalCalculation.
     */
    private String idCsl, supplierName, cslId, note, supplierMobile, supplierAddress, supplierCode, subTotal, sDiscount, total, cashReceive, others_specify,
            transport, labourBill, bank_name, bank_id;
    /**
     * Labels for the old and new balances, switched by the sign of each balance.
     */
    private TextView o_b_type, n_b_type;

    //auto complete adapter of name
    private MaterialAutoCompleteTextView auto_csl_name;
    /**
     * Never assigned in this class.
     */
    private ProductAutoAdapter p_adapter;
    private BankAccountAutoAdapter b_adapter;
    //Adapter
    private CSLAdapter adapter;
    /**
     * itemAdapter drives the list inside the item dialog, and finalItemAdapter drives the main
     * screen list.
     */
    private AddItemAdapter itemAdapter, finalItemAdapter;

    //ArrayList of suggestion filter spinner for brand, type & category
    private ArrayList<String> BrandArrayList, TypeArrayList, CategoryArrayList;

    //ArrayAdapter for create methods
    private ArrayAdapter type_adapter, brand_adapter, category_adapter;

    //dropdown menu for brand, type & category
    private MaterialAutoCompleteTextView sp_product_type, sp_product_brand, sp_product_category;

    //For Dialog Box
    private AlertDialog alertDialog, alertDialog2, alertDialog3;
    /**
     * Builder reused for both the submit confirmation and the leave confirmation.
     */
    private AlertDialog.Builder alert;

    //ProgressDialog
    private ProgressDialog progressDialog;

    //String Request
    private StringRequest request;

    //RequestQueue
    private RequestQueue queue;

    //DialogSubTotal
    private TextView DialogSubTotal, DialogCount;

    /**
     * Stores the supplier list downloaded by fetchCslList into the local database.
     */
    private DataSyncHelper dataSyncHelper;
    /**
     * Number of staged return items, set by subTotalCalculation; submit is refused while it is 0.
     */
    double count = 0.0;

    //List & Model Class
    private List<CSLModel> cslList;
    /**
     * Backs the main list, but openItemDialog and fetchFilteredList point it at the dialog's list
     * until updateFinalItem reloads the final list.
     */
    private List<ProductModel> productList;
    private List<BankAccountModel> bankAccountList;
    /**
     * Staged items for "PurchaseReturn", refreshed by subTotalCalculation and passed to the record
     * on save.
     */
    private List<ItemModel> itemList;

    /**
     * Holds the most recently created screen so code outside this activity can reach it.
     */
    public static NewPurchaseReturnActivity instance;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private MySQLiteHelper mySQLiteHelper;

    /**
     * Guards against stacking a second supplier dialog; it is set when the dialog opens and
     * cleared on cancel or on a pick.
     */
    private boolean isCslDialogOpen = false;
    /**
     * Same guard for the item dialog; it is cleared when that dialog is closed by cancel or by
     * tapping its bottom bar.
     */
    private boolean isItemDialogOpen = false;

    /**
     * Wires every view and listener, applies permission-based visibility, loads the staged final
     * items and bank accounts, and runs a first subtotal so the totals match the stored items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the logged-in user's details, with defaults for missing keys, and opens the
        // "updates" preferences used for the pending flag.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_purchase_return);
        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        // Fallback values apply when a key is missing: for example, permissions "0" and user_type
        // "user" hide both guarded layouts below.
        SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);

        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();

        permissions = shared.getString("permissions", "0");
        user_type = shared.getString("user_type", "user");
        agent_id = shared.getString("agent_id", "0");
        user_id = shared.getString("user_id", "Data not found");
        user_name = shared.getString("user_name", "Data not found");
        user_name_bn = shared.getString("user_name_bn", "Data not found");

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_purchase_return);
        setSupportActionBar(toolbar);

        //TextInputLayout
        til_bank_account = findViewById(R.id.edt_bank_account);
        til_specify = findViewById(R.id.edt_specify);

        //RadioGroup & RadioButton
        radioGroup = findViewById(R.id.radio_type);
        rb_cash = findViewById(R.id.radio_cash);
        rb_bank = findViewById(R.id.radio_bank);
        rb_others = findViewById(R.id.radio_others);

        ShapeableImageView add_csl = findViewById(R.id.add_csl);

        //auto complete supplier name
        auto_csl_name = findViewById(R.id.csl_name);

        id_csl = findViewById(R.id.id_csl);
        csl_id = findViewById(R.id.csl_id);
        o_balance = findViewById(R.id.o_balance);
        o_balance_view = findViewById(R.id.o_balance_view);

        Count = findViewById(R.id.item_count);
        sub_total = findViewById(R.id.sub_total);
        sub_total_view = findViewById(R.id.sub_total_view);
        Total = findViewById(R.id.total);
        Total_view = findViewById(R.id.total_view);
        Discount = findViewById(R.id.discount);
        Transport = findViewById(R.id.transport);
        labour_bill = findViewById(R.id.labour_bill);
        cash_receive = findViewById(R.id.cash_receive);
        n_balance = findViewById(R.id.n_balance);
        n_balance_view = findViewById(R.id.n_balance_view);

        //supplier details
        code = findViewById(R.id.txt_code);
        code_view = findViewById(R.id.txt_code_view);
        address = findViewById(R.id.txt_address);
        mobile = findViewById(R.id.txt_mobile);

        o_b_type = findViewById(R.id.o_debts_owed);
        n_b_type = findViewById(R.id.n_debts_owed);
        add_new_item = findViewById(R.id.add_ssppr_item);
        btn_sub_total = findViewById(R.id.btn_sub_total);

        //bank account auto complete
        auto_bank_account_name = (MaterialAutoCompleteTextView) ((TextInputLayout) findViewById(R.id.edt_bank_account)).getEditText();
        bankId = findViewById(R.id.bank_account_id);

        //buttons
        AppCompatButton btn_confirm = findViewById(R.id.btn_submit);

        //Note
        Note = findViewById(R.id.edt_note);

        //Layout
        LinearLayout o_balance_layout = findViewById(R.id.o_balance_layout);
        LinearLayout n_balance_layout = findViewById(R.id.n_balance_layout);
        LinearLayout sub_total_layout = findViewById(R.id.sub_total_layout);
        LinearLayout total_layout = findViewById(R.id.total_layout);

        recyclerviewMain = findViewById(R.id.recyclerview);
        linearLayout = findViewById(R.id.linearLayout);
        scrollView = findViewById(R.id.scrollView);

        // Admins, or users whose permission string contains "3", see the old and new balance rows.
        if (user_type.equals("admin") | permissions.contains("3")) {
            o_balance_layout.setVisibility(View.VISIBLE);
            n_balance_layout.setVisibility(View.VISIBLE);
        } else {
            o_balance_layout.setVisibility(View.GONE);
            n_balance_layout.setVisibility(View.GONE);
        }

        // Admins, or users whose permission string contains "1", see the subtotal, total and
        // subtotal button; the button is made INVISIBLE rather than GONE, so it keeps its place in
        // the layout.
        if (user_type.equals("admin") | permissions.contains("1")) {
            sub_total_layout.setVisibility(View.VISIBLE);
            total_layout.setVisibility(View.VISIBLE);
            btn_sub_total.setVisibility(View.VISIBLE);
        } else {
            sub_total_layout.setVisibility(View.GONE);
            total_layout.setVisibility(View.GONE);
            btn_sub_total.setVisibility(View.INVISIBLE);
        }

        //ArrayList
        itemList = new ArrayList<>();
        cslList = new ArrayList<>();
        productList = new ArrayList<>();

        recyclerviewMain.setHasFixedSize(true);
        recyclerviewMain.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewMain.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The main list starts from the items already moved to the final list, so staged items
        // survive reopening the screen.
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);

        // Swiping a row left or right removes it; dragging is off because onMove always returns
        // false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position picks the row to drop from productList, and the row view's
                // tag supplies the item id whose stored quantity is reset.
                int position = viewHolder.getAdapterPosition();
                String itemId = (String) viewHolder.itemView.getTag();
                removeItem(position, itemId);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerviewMain);

        fetchAutoBankAccountList();

        // When no supplier is stored locally, the list is downloaded first if the device is
        // online, and fetchCslList opens the dialog once it arrives; offline, the user is told to
        // add a supplier.
        add_csl.setOnClickListener(view -> {
            if (isCslDialogOpen) {
                return;
            }

            if (mySQLiteHelper.fetchCslList("supplier").size() == 0) {
                if (isNetworkConnected()) {
                    fetchCslList();
                } else {
                    Toast.makeText(this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                }
            } else {
                openCslDialog();
                isCslDialogOpen = true;
            }
        });

        // Tapping the name field acts the same as the add button, so the supplier is always chosen
        // from the dialog.
        auto_csl_name.setOnClickListener(view -> {
            if (isCslDialogOpen) {
                return;
            }

            if (mySQLiteHelper.fetchCslList("supplier").size() == 0) {
                if (isNetworkConnected()) {
                    fetchCslList();
                } else {
                    Toast.makeText(this, getString(R.string.add_supplier_first), Toast.LENGTH_SHORT).show();
                }
            } else {
                openCslDialog();
                isCslDialogOpen = true;
            }
        });

        // Each change to transport, labour, discount or payment recomputes the total and new
        // balance as the user types.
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

        cash_receive.addTextChangedListener(new TextWatcher() {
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

        auto_bank_account_name.setOnItemClickListener((parent, view, position, l) -> {
            BankAccountModel model = (BankAccountModel) parent.getItemAtPosition(position);
            // The chosen account's id is kept in the bankId view and read back on submit as
            // bank_id while the typed name is still the picked one.
            bankId.setText(model.getId());
            bankId.setTag(model.getName());
        });

        // The flag is set after openItemDialog returns, so a second tap while the dialog is open
        // does nothing.
        add_new_item.setOnClickListener(view -> {
            if (isItemDialogOpen) {
                return;
            }

            openItemDialog();
            isItemDialogOpen = true;
        });

        // Cash is the default method, so both extra inputs start hidden.
        rb_cash.setChecked(true);
        til_bank_account.setVisibility(View.GONE);
        til_specify.setVisibility(View.GONE);

        // Only the chosen method's extra input is shown: bank shows the account field, others
        // shows the specify field, and cash shows neither.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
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

        // Copies the form into fields, turns blank or lone-dot amounts into "0" so they parse as
        // numbers, sets the payment fields for the chosen method, then validates before
        // confirming.
        btn_confirm.setOnClickListener(view -> {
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
            cashReceive = cash_receive.getText().toString().trim();
            note = Note.getText().toString().trim();

            // For example, a transport field holding just "." is sent as "0".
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

            // Fields for the methods not chosen are blanked, so the record carries details only
            // for the selected method.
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

            // A supplier counts as unselected while id_csl reads "0"; otherwise the checks run in
            // order: item count, then the bank account or the specify text, depending on the
            // method.
            if (idCsl.equals("0")) {
                auto_csl_name.requestFocus();
                Toast.makeText(this, R.string.select_supplier_name, Toast.LENGTH_SHORT).show();
            } else if (count == 0) {
                Toast.makeText(this, R.string.add_purchase_item, Toast.LENGTH_SHORT).show();
            } else if (paymentType.equals("bank")) {
                if (bank_name.isEmpty() | bank_id.isEmpty()) {
                    til_bank_account.requestFocus();
                    Toast.makeText(this, R.string.select_bank_account, Toast.LENGTH_SHORT).show();
                } else {
                    addPurchaseReturn();
                }
            } else if (paymentType.equals("others")) {
                if (others_specify.isEmpty()) {
                    til_specify.requestFocus();
                    Toast.makeText(this, R.string.specify_payment, Toast.LENGTH_SHORT).show();
                } else {
                    addPurchaseReturn();
                }
            } else {
                addPurchaseReturn();
            }

        });

        // Scrolls the page to its end so the totals block is in view.
        btn_sub_total.setOnClickListener(view -> scrollToBottom(scrollView, linearLayout));

        // Run once at start, so the counts and totals reflect items staged in an earlier visit.
        subTotalCalculation();

        // Shared non-cancelable progress dialog, shown while the supplier list downloads.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Both pause and resume ask the purchase return list screen to refresh its data.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PurchaseReturnActivity.instance.showUpdatedData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        PurchaseReturnActivity.instance.showUpdatedData();

    }

    /**
     * Asks for confirmation; only the positive button saves, and cancel leaves the form as it is.
     */
    private void addPurchaseReturn() {

        alert = new AlertDialog.Builder(this);

        alert.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

        });

        alert.setPositiveButton(R.string.submit, (dialogInterface, i) -> {
            // The record stores the new user, bank and others balances computed from the stored
            // balances plus this payment, and the supplier's new balance as shown on screen.
            mySQLiteHelper.addSSPPR("PurchaseReturn", itemList, user_id, user_name, user_name_bn, userBalance(), idCsl, cslId,
                    supplierCode, supplierName, supplierAddress, supplierMobile, o_balance.getText().toString().trim(),
                    n_balance.getText().toString().trim(), subTotal, "0", transport,
                    labourBill, sDiscount, total, cashReceive, paymentType, bank_id, bank_name,
                    bankBalance(), othersBalance(), others_specify, note, "0", MainHelper.get_now(this, "created_at"));

            // Each helper is called again here and reads the still-unchanged stored balance, so
            // each update writes the same value that went into the record.
            mySQLiteHelper.updateUserBalance(user_id, userBalance());
            mySQLiteHelper.updateBankBalance(bank_id, bankBalance());
            mySQLiteHelper.updateOthersBalance(othersBalance());
            mySQLiteHelper.updateCSLBalance(idCsl, cslId, n_balance.getText().toString().trim());

            //Set Item List Quantity Zero
            mySQLiteHelper.setQuantityZero();

            // super.onBackPressed skips this class's override, so no "leave without saving" prompt
            // appears after a save.
            Toast.makeText(this, R.string.successful, Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        });

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm_purchase_return));
        alertDialog.show();

    }

    /**
     * Posts the agent id to the supplier endpoint; on success the response is stored locally and
     * the supplier dialog opens, and on failure only an error toast is shown.
     */
    private void fetchCslList() {

        progressDialog.show();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_CSL,
                response -> {
                    progressDialog.dismiss();
                    dataSyncHelper.setCSL(response);
                    openCslDialog();
                    isCslDialogOpen = true;
                },
                error -> {
                    try {
                        progressDialog.dismiss();
                        Toast.makeText(NewPurchaseReturnActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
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

        // The request queue is created on first use and reused for later requests; caching is
        // turned off so each request goes to the server.
        if (queue == null) queue = Volley.newRequestQueue(NewPurchaseReturnActivity.this);
        request.setShouldCache(false);
        queue.add(request);

    }

    /**
     * Builds the searchable supplier dialog from the locally stored "supplier" list; typing
     * filters the adapter, and a pick arrives in onItemClick.
     */
    private void openCslDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_csl_list, null);
        EditText searchEditText = view.findViewById(R.id.searchEditText);
        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        cslList = mySQLiteHelper.fetchCslList("supplier");
        adapter = new CSLAdapter(cslList, this);
        adapter.setOnItemClickListener(this);
        recyclerview.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(view);
        // Cancelling the dialog clears the guard so it can be opened again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCslDialogOpen = false;
            }
        });
        // The dialog is kept in alertDialog so onItemClick can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Removes the swiped row, sets that item's stored quantity to zero so it is no longer staged,
     * and recomputes the subtotal.
     */
    private void removeItem(int position, String itemId) {
        productList.remove(position);
        finalItemAdapter.notifyDataSetChanged();

        //Reset the removed item's quantity
        mySQLiteHelper.setItemQuantityZero(itemId);

        subTotalCalculation();

    }

    /**
     * Fills the supplier fields from the picked entry, shows the old balance by sign, recomputes
     * the new balance and closes the dialog.
     */
    @Override
    public void onItemClick(int position) {
        CSLModel csl = cslList.get(position);
        isCslDialogOpen = false;

        // The balance must parse as a number, because Double.parseDouble throws otherwise.
        String balanceStr = csl.getBalance();

        auto_csl_name.setText(csl.getName());
        address.setText(csl.getAddress());
        mobile.setText(csl.getMobile());
        code_view.setText(MainHelper.formatter("special", 1, csl.getCode()));
        code.setText(csl.getCode());

        id_csl.setText(csl.getId_csl());
        csl_id.setText(csl.getCsl_id());
        o_balance.setText(balanceStr);

        // A negative balance is shown as its absolute value with the owed label: for example,
        // "-350" displays as 350 owed, while "350" displays as 350 under debts.
        if (Double.parseDouble(balanceStr) < 0.0) {
            o_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(Double.parseDouble(balanceStr) * -1)));
            o_b_type.setText(R.string.owed);
        } else {
            o_balance_view.setText(MainHelper.formatter("special", 2, balanceStr));
            o_b_type.setText(R.string.debts);
        }
        totalCalculation();

        alertDialog.dismiss();
    }

    /**
     * Replaces the main list with a fresh "finalSsppr" query and a new adapter; it is called
     * whenever the item dialog closes.
     */
    private void updateFinalItem() {
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);
    }

    /**
     * Adds this payment to the user's stored balance only for cash: for example, a stored "1000"
     * with cashReceive "250" gives "1250.0", while bank and others return "1000" unchanged.
     */
    private String userBalance() {
        String balanceStr = mySQLiteHelper.fetchUserBalance(user_id);

        double balanceDouble = Double.parseDouble(balanceStr);
        double payment = Double.parseDouble(cashReceive);
        double newBalance = balanceDouble + payment;

        if (paymentType.equals("cash")) {
            return String.valueOf(newBalance);
        } else {
            return balanceStr;
        }

    }

    /**
     * Same rule as userBalance, but for the chosen bank account's balance when the method is bank.
     */
    private String bankBalance() {
        String balanceStr = mySQLiteHelper.fetchBankBalance(bank_id);

        double balanceDouble = Double.parseDouble(balanceStr);
        double payment = Double.parseDouble(cashReceive);
        double newBalance = balanceDouble + payment;

        if (paymentType.equals("bank")) {
            return String.valueOf(newBalance);
        } else {
            return balanceStr;
        }

    }

    /**
     * Same rule again, for the single others balance when the method is others.
     */
    private String othersBalance() {
        String balanceStr = mySQLiteHelper.fetchOthersBalance();

        double balanceDouble = Double.parseDouble(balanceStr);
        double payment = Double.parseDouble(cashReceive);
        double newBalance = balanceDouble + payment;

        if (paymentType.equals("others")) {
            return String.valueOf(newBalance);
        } else {
            return balanceStr;
        }

    }

    /**
     * Fills the type dropdown of the filter dialog from stored values; sp_product_type must
     * already point at that dialog's field.
     */
    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    /**
     * Fills the brand dropdown the same way.
     */
    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);
    }

    /**
     * Fills the category dropdown the same way.
     */
    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    /**
     * Opens the item picker on the "ssppr" product list with search and filter; tapping the bottom
     * bar or cancelling closes it and reloads the main list from the final list.
     */
    private void openItemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_add_item, null);
        EditText searchEditText = view.findViewById(R.id.searchEditText);
        ImageView filterView = view.findViewById(R.id.filter);
        DialogSubTotal = view.findViewById(R.id.sub_total);
        DialogCount = view.findViewById(R.id.count);
        LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
        // The dialog's subtotal follows the same admin or permission "1" rule as the main screen.
        if (user_type.equals("admin") | permissions.contains("1")) {
            DialogSubTotal.setVisibility(View.VISIBLE);
        } else {
            DialogSubTotal.setVisibility(View.GONE);
        }
        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // productList is pointed at the dialog's list while the dialog is open, and
        // updateFinalItem restores it on close.
        productList = mySQLiteHelper.fetchProductList("ssppr");
        itemAdapter = new AddItemAdapter(productList, this);
        recyclerview.setAdapter(itemAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemAdapter.getFilter().filter(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog();
            }
        });

        // Runs now so the dialog's count and subtotal views, just assigned, show the current
        // values.
        subTotalCalculation();

        // Tapping the bar scrolls the page down, closes the dialog and refreshes the main list.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToBottom(scrollView, linearLayout);
                alertDialog2.dismiss();
                updateFinalItem();
                isItemDialogOpen = false;
            }
        });

        builder.setView(view);
        builder.setOnCancelListener(dialog -> {
            updateFinalItem();
            isItemDialogOpen = false;
        });
        alertDialog2 = builder.create();
        alertDialog2.show();

    }

    /**
     * Opens a filter by type, brand and category; the lists are reset, then refilled from the
     * database.
     */
    @SuppressLint("InflateParams")
    private void openFilterDialog() {
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_product_filter, null);
        TextView apply = view.findViewById(R.id.apply);
        TextInputLayout t_p_type = view.findViewById(R.id.edt_product_type);
        TextInputLayout t_p_brand = view.findViewById(R.id.edt_product_brand);
        TextInputLayout t_p_category = view.findViewById(R.id.edt_product_category);

        sp_product_type = (MaterialAutoCompleteTextView) t_p_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) t_p_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) t_p_category.getEditText();

        loadType();
        loadBrand();
        loadCategory();

        // Apply passes the three texts as typed, blank ones included, to fetchFilteredList.
        apply.setOnClickListener(view1 -> fetchFilteredList(sp_product_type.getText().toString(), sp_product_brand.getText().toString(),
                sp_product_category.getText().toString()));

        builder.setView(view);
        alertDialog3 = builder.create();
        alertDialog3.show();
    }

    /**
     * Swaps the dialog's items for the filtered query on "ssppr" and closes the filter dialog.
     */
    private void fetchFilteredList(String type, String brand, String category) {

        productList.clear();
        productList = mySQLiteHelper.fetchFilteredList("ssppr", type, brand, category);
        itemAdapter.setData(productList);

        alertDialog3.dismiss();
    }

    /**
     * Sums item_value across the stored "PurchaseReturn" items, updates the count and subtotal
     * views, recomputes the total, and stores whether any items are pending: for example, values
     * "120" and "80.5" give a subtotal of 200.5 and a count of 2.
     */
    public void subTotalCalculation() {
        itemList = mySQLiteHelper.fetchSspprProductList("PurchaseReturn");
        double subTotalDoubleValue = 0;

        for (int i = 0; i < itemList.size(); i++) {
            subTotalDoubleValue = subTotalDoubleValue + Double.parseDouble(itemList.get(i).getItem_value());
        }

        count = itemList.size();

        sub_total.setText(String.valueOf(subTotalDoubleValue));
        Count.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
        sub_total_view.setText(MainHelper.formatter("special", 2, String.valueOf(subTotalDoubleValue)));
        btn_sub_total.setText(getString(R.string.sub_total) + " " + MainHelper.formatter("special", 2, String.valueOf(subTotalDoubleValue)));

        // The dialog views stay null until openItemDialog has run, so on the first call from
        // onCreate these calls throw and are caught.
        try {
            DialogCount.setText(MainHelper.formatter("special", 1, String.valueOf(itemList.size())));
            DialogSubTotal.setText(MainHelper.formatter("special", 2, String.valueOf(subTotalDoubleValue)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalCalculation();

        // The pending flag is true exactly when at least one item is staged; onBackPressed reads
        // it.
        if (count > 0) {
            ed_update.putBoolean("isSspprPending", true);
        } else {
            ed_update.putBoolean("isSspprPending", false);
        }
        ed_update.apply();

    }

    /**
     * Derives total = subtotal + transport + labour − discount, and new balance = old balance +
     * payment − total: for example, 500 + 20 + 10 − 30 = 500, and 100 + 200 − 500 = −200, shown as
     * 200 with the advance label.
     */
    private void totalCalculation() {
        String str_balance = o_balance.getText().toString();
        String str_sub_total = sub_total.getText().toString();
        String str_transport = Transport.getText().toString().trim();
        String str_labour = labour_bill.getText().toString().trim();
        String str_discount = Discount.getText().toString().trim();
        // cashReceive is stored into the field, not a local, so after normalising it is always
        // numeric for the balance helpers.
        cashReceive = cash_receive.getText().toString().trim();

        // Blank or lone-dot inputs count as zero so parsing cannot fail on them; the subtotal is
        // always set by subTotalCalculation and is not normalised.
        if (str_balance.equals(".") | str_balance.equals("")) {
            str_balance = "0";
        }
        if (str_transport.equals(".") | str_transport.equals("")) {
            str_transport = "0";
        }
        if (str_labour.equals(".") | str_labour.equals("")) {
            str_labour = "0";
        }
        if (str_discount.equals(".") | str_discount.equals("")) {
            str_discount = "0";
        }
        if (cashReceive.equals(".") | cashReceive.equals("")) {
            cashReceive = "0";
        }

        double balance = Double.parseDouble(str_balance);
        double sub_total = Double.parseDouble(str_sub_total);
        double transport = Double.parseDouble(str_transport);
        double labour = Double.parseDouble(str_labour);
        double discount = Double.parseDouble(str_discount);
        double cash_receive = Double.parseDouble(cashReceive);

        double total = sub_total + transport + labour - discount;
        double new_balance = balance + cash_receive - total;

        Total.setText(String.valueOf(total));
        Total_view.setText(MainHelper.formatter("special", 2, String.valueOf(total)));
        n_balance.setText(String.valueOf(new_balance));
        // A negative new balance is shown as its absolute value under the advance label; zero or
        // more shows under the due label.
        if (new_balance < 0) {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(new_balance * -1)));
            n_b_type.setText(R.string.total_advance);
        } else {
            n_balance_view.setText(MainHelper.formatter("special", 2, String.valueOf(new_balance)));
            n_b_type.setText(R.string.total_due);
        }

    }

    //Bank List
    private void fetchAutoBankAccountList() {
        // Loads the stored bank accounts into the account suggestion field; a pick is handled by
        // the item click listener in onCreate.
        bankAccountList = new ArrayList<>();

        bankAccountList = mySQLiteHelper.fetchBankAccountList();
        b_adapter = new BankAccountAutoAdapter(this, bankAccountList);
        auto_bank_account_name.setAdapter(b_adapter);

    }

    /**
     * True only when there is an active network that is connected or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Posted to the scroll view so it runs after pending layout, scrolling to the full height of
     * the first child, which is the page's end.
     */
    private void scrollToBottom(final ScrollView scrollView,
                                final LinearLayout linearLayout) {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        });
    }

    /**
     * If items are pending, asks before leaving; both answers leave, but only "yes" also zeroes
     * the staged quantities. A missing flag counts as pending.
     */
    @Override
    public void onBackPressed() {
        boolean isSspprPending = sp_update.getBoolean("isSspprPending", true);

        if (!isSspprPending) {
            super.onBackPressed();
        } else {

            alert = new AlertDialog.Builder(this);

            alert.setNegativeButton(R.string.no, (dialogInterface, i) -> super.onBackPressed());

            alert.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                super.onBackPressed();

                //Set Item List Quantity Zero
                mySQLiteHelper.setQuantityZero();

            });

            alertDialog = alert.create();
            alertDialog.setTitle(getString(R.string.confirm_back_sales));
            alertDialog.show();
        }

    }

    /**
     * On a configuration change, the app locale is reapplied through the main screen.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MainActivity.instance.loadLocale();

    }
}
