/*
 * Activity screen for building a reject entry from products stored in the local SQLite database.
 * The main list shows items already picked, fetched with the "finalSsppr" key. A dialog lets the
 * user pick more from the "regular" list, with a text search and a type/brand/category filter.
 * subTotalCalculation reloads the "Reject" rows to refresh the count and subtotal views, and
 * writes an "isSspprPending" flag that onBackPressed reads before leaving. productList is shared
 * by the main list and the item dialog and is reassigned by several methods, so which list it
 * holds depends on which of them ran last.
 */
package com.teldano.hishaab;

import AdapterClass.AddItemAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import static HelperClass.MainHelper.formatter;

public class NewReject extends AppCompatActivity {

    private MySQLiteHelper mySQLiteHelper;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * other classes can reach the live screen.
     */
    public static NewReject instance;
    /**
     * alertDialog holds whichever of the item, submit-confirm or back-confirm dialogs was created
     * most recently, and alertDialog3 holds the filter dialog.
     */
    private AlertDialog alertDialog,alertDialog2,alertDialog3;
    private AlertDialog.Builder alert;
    private String note, total, agent_id, user_id, user_name, user_name_bn, user_type, permissions;
    private EditText Note;
    private RecyclerView recyclerview,recyclerviewMain;
    private TextView Count, sub_total, DialogSubTotal,DialogCount,sub_total_view;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    private AppCompatButton add_new_item,btn_sub_total;
    /**
     * Rows returned by fetchSspprProductList("Reject"), reloaded on every subTotalCalculation and
     * handed to addReject on submit.
     */
    private List<ItemModel> itemList;
    private AddItemAdapter itemAdapter,finalItemAdapter;
    private ProgressDialog progressDialog;
    /**
     * Holds the "finalSsppr" list for the main adapter, then the "regular" or filtered list while
     * the item dialog is in use, until updateFinalItem reloads it.
     */
    private List<ProductModel> productList;
    private SharedPreferences.Editor ed_update;
    private SharedPreferences sp_update;
    /**
     * Stops the add button from stacking a second item dialog; it is set after opening and cleared
     * when the dialog is closed or cancelled.
     */
    private boolean isItemDialogOpen = false;
    private ArrayAdapter type_adapter,brand_adapter,category_adapter;
    private ArrayList<String> TypeArrayList;
    private ArrayList<String> BrandArrayList;
    private ArrayList<String> CategoryArrayList;
    private MaterialAutoCompleteTextView sp_product_type,sp_product_brand,sp_product_category;
    private DataSyncHelper dataSyncHelper;
    /**
     * Number of rows in itemList after the last subTotalCalculation; submit refuses to continue
     * while it is 0.
     */
    double count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reject);

        instance = this;
        mySQLiteHelper = new MySQLiteHelper(this);

        // Every user field falls back to "0" when the key is absent.
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", MODE_PRIVATE);
        ed_update = sp_update.edit();

        agent_id = sp.getString("agent_id", "0");
        user_id = sp.getString("user_id", "0");
        user_name = sp.getString("user_name", "0");
        user_name_bn = sp.getString("user_name_bn", "0");
        user_type = sp.getString("user_type", "0");
        permissions = sp.getString("permissions", "0");

        Count = findViewById(R.id.item_count);
        sub_total = findViewById(R.id.sub_total);
        sub_total_view = findViewById(R.id.sub_total_view);
        Note = findViewById(R.id.edt_note);
        AppCompatButton submit = findViewById(R.id.submit);
        recyclerviewMain = findViewById(R.id.recyclerview);
        add_new_item = findViewById(R.id.add_ssppr_item);
        btn_sub_total = findViewById(R.id.btn_sub_total);
        linearLayout = findViewById(R.id.linearLayout);
        scrollView = findViewById(R.id.scrollView);
        LinearLayout sub_total_layout = findViewById(R.id.sub_total_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_reject);
        setSupportActionBar(toolbar);

        //show subtotal only to admins or users with permission
        if (user_type.equals("admin") | permissions.contains("1")) {
            sub_total_layout.setVisibility(View.VISIBLE);
            btn_sub_total.setVisibility(View.VISIBLE);
        } else {
            sub_total_layout.setVisibility(View.GONE);
            btn_sub_total.setVisibility(View.INVISIBLE);
        }

        //list of items already added to the reject
        itemList = new ArrayList<>();
        productList = new ArrayList<>();
        recyclerviewMain.setHasFixedSize(true);
        recyclerviewMain.setLayoutManager(new LinearLayoutManager(this));
        recyclerviewMain.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList, this);
        recyclerviewMain.setAdapter(finalItemAdapter);

        // Drag-to-move is disabled because onMove returns false; a swipe in either direction
        // removes the row.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The item id comes from the row view's tag, which must be a String or the cast
                // throws.
                String item_id = (String) viewHolder.itemView.getTag();
                removeItem(position, item_id);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerviewMain);

        //add item dialog
        add_new_item.setOnClickListener(v -> {
            if (!isItemDialogOpen) {
                openItemDialog();
                isItemDialogOpen = true;
            }
        });

        submit.setOnClickListener(v -> {
            // The total is the raw String.valueOf(double) text that subTotalCalculation puts in
            // sub_total, not the formatted view text.
            total = sub_total.getText().toString();
            note = Note.getText().toString().trim();
            if (count == 0) {
                Toast.makeText(NewReject.this, R.string.add_reject_item, Toast.LENGTH_SHORT).show();
            } else {
                addReject();
            }
        });

        btn_sub_total.setOnClickListener(v -> scrollToBottom(scrollView,linearLayout));

        // Runs once at start so count is filled before the submit check can run.
        subTotalCalculation();

        progressDialog = new ProgressDialog(NewReject.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Refreshes the list screen through its static instance, which must already exist when
        // this screen pauses.
        RejectActivity.instance.showUpdatedData();
    }

    @Override
    protected void onDestroy() {
        // A newer NewReject may already have replaced the static reference, so only this
        // activity's own reference is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void addReject() {
        alert = new AlertDialog.Builder(NewReject.this);
        alert.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        // On confirm, the picked rows are saved with user, total, note and a timestamp, and then
        // all quantities are reset. super.onBackPressed skips this class's override, so no second
        // prompt appears.
        alert.setPositiveButton(R.string.submit, (dialog, which) -> {
            mySQLiteHelper.addReject(itemList,user_id , user_name,user_name_bn, total, note, MainHelper.get_now(this, "created_at"));
            mySQLiteHelper.setQuantityZero();
            Toast.makeText(NewReject.this, R.string.successful, Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        });

        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getString(R.string.confirm_reject));
        alertDialog.show();
    }

    /**
     * Removes the row at the swiped position, zeroes that item's quantity in the database, and
     * recomputes count and subtotal.
     */
    private void removeItem(int position, String item_id) {
        productList.remove(position);
        finalItemAdapter.notifyDataSetChanged();
        mySQLiteHelper.setItemQuantityZero(item_id);
        subTotalCalculation();
    }

    private void updateFinalItem(){
        // clear() empties the list object the previous adapter still holds before a fresh list and
        // adapter replace it.
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("finalSsppr");
        finalItemAdapter = new AddItemAdapter(productList,this);
        recyclerviewMain.setAdapter(finalItemAdapter);
    }

    /**
     * The dropdown fields are assigned in openFilterDialog, so this method and the two that follow
     * must run only after them.
     */
    private void loadType(){
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    private void loadBrand(){
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);
    }

    private void loadCategory(){
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    private void openItemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ProductDialogTheme);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_add_item, null);

        EditText search = dialogView.findViewById(R.id.searchEditText);
        ImageView filter = dialogView.findViewById(R.id.filter);
        DialogSubTotal = dialogView.findViewById(R.id.sub_total);
        DialogCount = dialogView.findViewById(R.id.count);
        LinearLayout linearLayout = dialogView.findViewById(R.id.linearLayout);

        // Same visibility rule as the main screen's subtotal.
        if (user_type.equals("admin") | permissions.contains("1")) {
            DialogSubTotal.setVisibility(View.VISIBLE);
        } else {
            DialogSubTotal.setVisibility(View.GONE);
        }

        recyclerview = dialogView.findViewById(R.id.recyclerview);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // productList now refers to the "regular" list. The main adapter keeps its own reference
        // until updateFinalItem replaces it.
        productList = mySQLiteHelper.fetchProductList("regular");
        itemAdapter = new AddItemAdapter(productList, this);
        recyclerview.setAdapter(itemAdapter);

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every text change filters the dialog adapter by the full current search text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemAdapter.getFilter().filter(search.getText().toString());
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterDialog();
            }
        });

        // Fills the dialog's count and subtotal views, which exist only from this point on.
        subTotalCalculation();

        // Tapping the dialog's summary bar closes the dialog, reloads the main list and scrolls
        // the activity's scroll view to the bottom; the layout passed in is the dialog's own.
        linearLayout.setOnClickListener(v -> {
            scrollToBottom(scrollView, linearLayout);
            alertDialog.dismiss();
            updateFinalItem();
            isItemDialogOpen = false;
        });

        builder.setView(dialogView);
        // Cancelling with back or an outside tap also reloads the main list and clears the open
        // flag.
        builder.setOnCancelListener(dialog -> {
            updateFinalItem();
            isItemDialogOpen = false;
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void openFilterDialog(){
        // These empty lists are replaced at once by loadType, loadBrand and loadCategory.
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_product_filter, null);

        TextView apply = dialogView.findViewById(R.id.apply);
        TextInputLayout edt_product_type = dialogView.findViewById(R.id.edt_product_type);
        TextInputLayout edt_product_brand = dialogView.findViewById(R.id.edt_product_brand);
        TextInputLayout edt_product_category = dialogView.findViewById(R.id.edt_product_category);
        sp_product_type = (MaterialAutoCompleteTextView) edt_product_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) edt_product_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) edt_product_category.getEditText();

        loadType();
        loadBrand();
        loadCategory();

        apply.setOnClickListener(v -> {
            // The dropdown text is read as shown, so an untouched field gives an empty string.
            String type = sp_product_type.getText().toString();
            String brand = sp_product_brand.getText().toString();
            String category = sp_product_category.getText().toString();

            fetchFilteredList(type,brand,category);
        });

        builder.setView(dialogView);
        alertDialog3 = builder.create();
        alertDialog3.show();
    }

    /**
     * Swaps the filtered "reject" rows into the dialog's existing adapter, then closes the filter
     * dialog.
     */
    private void fetchFilteredList(String type,String brand,String category){
        productList.clear();
        productList = mySQLiteHelper.fetchFilteredList("reject",type, brand, category);
        itemAdapter.setData(productList);
        alertDialog3.dismiss();
    }

    /**
     * Sums each row's item_value parsed as a double. For example, "120.5" and "79.5" give 200.0:
     * sub_total shows "200.0" and the other views get formatter output. A non-numeric value throws
     * NumberFormatException.
     */
    public void subTotalCalculation() {

        itemList = mySQLiteHelper.fetchSspprProductList("Reject");
        double subTotal = 0;
        for (int i = 0; i < itemList.size(); i++) {
            subTotal += Double.parseDouble(itemList.get(i).getItem_value());
        }
        count = itemList.size();
        sub_total.setText(String.valueOf(subTotal));
        Count.setText(formatter("special", 1, String.valueOf(itemList.size())));
        sub_total_view.setText(formatter("special", 2, String.valueOf(subTotal)));
        btn_sub_total.setText(getString(R.string.sub_total)+" " +formatter("special", 2, String.valueOf(subTotal)));

        // DialogCount and DialogSubTotal stay null until the item dialog is first opened; the
        // resulting exception is caught and printed.
        try{
            DialogCount.setText(formatter("special", 1, String.valueOf(itemList.size())));
            DialogSubTotal.setText(formatter("special", 2, String.valueOf(subTotal)));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The flag is true when at least one item is picked, and onBackPressed reads it later.
        if (count > 0) {
            ed_update.putBoolean("isSspprPending", true);
        } else {
            ed_update.putBoolean("isSspprPending", false);
        }
        ed_update.apply();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private void scrollToBottom(ScrollView scrollView,LinearLayout layout) {
        // Posting defers the scroll until after layout, so the first child's height is current
        // when the view scrolls to it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Defaults to true when the key was never written, so the confirmation is shown.
        boolean isSspprPending = sp_update.getBoolean("isSspprPending", true);
        if (!isSspprPending) {
            super.onBackPressed();
        } else {
            alert = new AlertDialog.Builder(NewReject.this);
            // Both answers leave the screen; only "yes" also resets all quantities, while "no"
            // keeps the picked quantities stored.
            alert.setNegativeButton(R.string.no, (dialog, which) -> NewReject.super.onBackPressed());
            alert.setPositiveButton(R.string.yes, (dialog, which) -> {
                NewReject.super.onBackPressed();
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
        // Reloads the locale through MainActivity's static instance, which must exist when the
        // configuration changes.
        MainActivity.instance.loadLocale();
    }
}
