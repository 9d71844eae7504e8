/*
 * Shows the agent's product list in a recycler view. The list comes from the local SQLite store,
 * or from a server endpoint when the store is empty or on swipe-to-refresh; server rows are
 * written into the store and then read back. A dialog adds products locally or edits them: an edit
 * goes straight to the local table when the server id is "0", and otherwise to the server first
 * and then locally on a "success" reply, which is also the path for status toggles. A filter
 * dialog fills type, brand and category dropdowns from the store, filters the list and totals its
 * stock, TP value and MRP value. The save handler fills shared fields that the submit and update
 * methods then read, and one lazily created Volley queue carries every request until onDestroy
 * stops it.
 */
package com.teldano.hishaab;

import AdapterClass.ProductAdapter;
import AdapterClass.SuggestionsAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ProductModel;
import ModelClass.SuggestionsModel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity {
    private LinearLayout progressBar;
    private RecyclerView recyclerview;
    private CardView cvStock;
    /**
     * Replaced by a new adapter whenever the whole list is rebuilt (showData, showUpdateData,
     * filtering), but only given new data through setData after an edit or status change.
     */
    private ProductAdapter p_adapter;
    private SuggestionsAdapter sg_adapter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog alertDialog;
    /**
     * productList is the list on screen and is reassigned, not just mutated, on every reload from
     * the local store; productListApi only collects parsed server rows inside setModel before they
     * are stored.
     */
    private List<ProductModel> productList, productListApi;
    private List<SuggestionsModel> suggestionsList;
    private Toolbar toolbar;
    private StringRequest request;
    /**
     * Each of these adapters wraps whichever string list loadType, loadBrand or loadCategory last
     * read from the local store.
     */
    private ArrayAdapter type_adapter, brand_adapter, category_adapter;
    /**
     * The three dropdown fields are rebound by both openFilterDialog and openDialog, so they
     * always point at the views of the dialog opened last.
     */
    private MaterialAutoCompleteTextView sp_product_type, sp_product_brand, sp_product_category, auto_product_name;
    private ArrayList<String> TypeArrayList, BrandArrayList, CategoryArrayList;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * These fields hold the values of the product being saved: the save click in openDialog fills
     * them, and submitNew, updateOffline and updateOnline read them, so they are only meaningful
     * after a save click; status holds the toggled value used by changeStatus.
     */
    private String id_product, agent_id, user_id, user_type, user_name, user_name_bn, permissions, name, code, category, type, brand, tp, mrp, status;
    private String unit, stock, psh, product_id;

    private SharedPreferences sharedPreferences;
    /**
     * Set in onCreate and returned by getInstance, so other classes can reach the most recently
     * created activity.
     */
    public static ProductActivity instance;
    private RequestQueue queue;
    private DataSyncHelper dataSyncHelper;

    /**
     * The "updates" preferences store under the key "activity" whether this screen is in front
     * ("product") or not ("no").
     */
    private SharedPreferences sp_update;
    private SharedPreferences.Editor ed_update;

    public static ProductActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        instance = this;
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp_update = getSharedPreferences("updates", Context.MODE_PRIVATE);
        ed_update = sp_update.edit();

        // Missing preferences fall back to agent and user id "0", user type "user" and permissions
        // "0", so every later string comparison has a non-null value.
        agent_id = sharedPreferences.getString("agent_id", "0");
        user_name = sharedPreferences.getString("user_name", "Data not found");
        user_name_bn = sharedPreferences.getString("user_name_bn", "Data not found");
        user_id = sharedPreferences.getString("user_id", "0");
        user_type = sharedPreferences.getString("user_type", "user");
        permissions = sharedPreferences.getString("permissions", "0");

        swipeRefreshLayout = findViewById(R.id.refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerview = findViewById(R.id.recyclerview);
        FloatingActionButton add_product = findViewById(R.id.add_product);
        toolbar = findViewById(R.id.toolbar);
        cvStock = findViewById(R.id.stock_cardView);

        // The list's size changes are driven by new adapters, not by content resizing the view, so
        // a fixed size is declared.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        productList = new ArrayList<>();
        productListApi = new ArrayList<>();
        suggestionsList = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // The progress bar stays visible until showData hides it or a server reply or error
        // arrives.
        progressBar.setVisibility(View.VISIBLE);

        // Local data wins: if the store holds "regular" rows they are shown without any network
        // call; only an empty store triggers the server fetch, whose handler stores the rows and
        // then shows them.
        List<ProductModel> localList = mySQLiteHelper.fetchProductList("regular");
        if (localList.size() > 0) {
            productList = localList;
            showData();
        } else {
            fetchProductList();
        }

        // The "Not_id" pair puts openDialog into add mode with empty fields. The dialog field is
        // shared with the filter dialog, so any dialog that is already showing blocks a second
        // one.
        add_product.setOnClickListener(v -> {
            if (alertDialog != null) {
                if (!alertDialog.isShowing()) {
                    openDialog("Not_id", "Not_id", "", "",
                            "", "", "", "", "", "", "");
                }
            } else {
                openDialog("Not_id", "Not_id", "", "",
                        "", "", "", "", "", "", "");
            }
        });

        // Created before any dialog can open; loadType, loadBrand and loadCategory later replace
        // these lists with fresh reads.
        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();

        // Makes the toolbar the action bar and routes its filter menu item to openFilterDialog.
        setOpenFilterDialog();

        // On refresh the server list is fetched and DataSyncHelper is asked to submit products;
        // without a connection the spinner is stopped at once, because no request callback will
        // stop it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (isNetworkConnected()) {
                fetchProductList();
                dataSyncHelper.submitProduct();
            } else {
                Toast.makeText(ProductActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "activity" key is written before updateSubmit is called, so the helper sees this
        // screen marked as in front.
        ed_update.putString("activity","product");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as no longer in front before calling updateSubmit again.
        ed_update.putString("activity","no");
        ed_update.apply();
        dataSyncHelper.updateSubmit();
    }

    /**
     * Builds the filter dialog, rebinds the three dropdown fields to its views and fills them from
     * the local store; Apply passes the current text of each field, which may be empty, to
     * fetchFilteredList.
     */
    private void openFilterDialog() {
        TypeArrayList.clear();
        BrandArrayList.clear();
        CategoryArrayList.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_product_filter, null);

        TextView apply = view.findViewById(R.id.apply);
        TextInputLayout edt_product_type = view.findViewById(R.id.edt_product_type);
        TextInputLayout edt_product_brand = view.findViewById(R.id.edt_product_brand);
        TextInputLayout edt_product_category = view.findViewById(R.id.edt_product_category);

        sp_product_type = (MaterialAutoCompleteTextView) edt_product_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) edt_product_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) edt_product_category.getEditText();

        // These loads must follow the rebinding above, since each sets its adapter on the field as
        // it stands now.
        loadType();
        loadBrand();
        loadCategory();

        apply.setOnClickListener(v -> {
            progressDialog.show();
            fetchFilteredList(sp_product_type.getText().toString(), sp_product_brand.getText().toString(), sp_product_category.getText().toString());
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Replaces the shown list with the local rows matching type, brand and category, rebuilds the
     * adapter and title count, closes both dialogs and then totals the result.
     */
    private void fetchFilteredList(String type, String brand, String category) {
        progressDialog.dismiss();

        productList.clear();
        productList = mySQLiteHelper.fetchFilteredList("product", type, brand, category);
        p_adapter = new ProductAdapter(productList, ProductActivity.this);
        recyclerview.setAdapter(p_adapter);
        setToolbar(MainHelper.formatter("regular", -1, String.valueOf(productList.size())));
        alertDialog.dismiss();

        // For example, rows with stock 3, TP 10, MRP 12 and stock 2, TP 5, MRP 6 give total stock
        // 5, TP value 3*10+2*5 = 40 and MRP value 3*12+2*6 = 48; a non-numeric stock, TP or MRP
        // string throws NumberFormatException from parseDouble.
        double totalStock = 0;
        double totalTp = 0;
        double totalMrp = 0;

        for (int i = 0; i < productList.size(); i++) {
            totalStock += Double.parseDouble(productList.get(i).getStock());
            totalTp += Double.parseDouble(productList.get(i).getTp()) * Double.parseDouble(productList.get(i).getStock());
            totalMrp += Double.parseDouble(productList.get(i).getMrp()) * Double.parseDouble(productList.get(i).getStock());
        }

        TextView txtStock = findViewById(R.id.total_stock);
        TextView txtTp = findViewById(R.id.stock_tp);
        TextView txtMrp = findViewById(R.id.stock_mrp);
        txtStock.setText(MainHelper.formatter("regular", -2, String.valueOf(totalStock)));
        txtTp.setText(MainHelper.formatter("regular", -2, String.valueOf(totalTp)));
        txtMrp.setText(MainHelper.formatter("regular", -2, String.valueOf(totalMrp)));

        LinearLayout layout_stock_tp = findViewById(R.id.layout_stock_tp);

        // With all three filters empty the list is unfiltered, so the totals card is hidden; any
        // non-empty filter shows it.
        if (type.isEmpty() & brand.isEmpty() & category.isEmpty()) {
            cvStock.setVisibility(View.GONE);
        } else {
            cvStock.setVisibility(View.VISIBLE);
        }

        // The TP value row is shown to admins or when the permissions string contains "1"
        // anywhere, so "0,1" qualifies as much as "1".
        if (user_type.equals("admin") | permissions.contains("1")) {
            layout_stock_tp.setVisibility(View.VISIBLE);
        } else {
            layout_stock_tp.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the local "type" strings and binds them to the field sp_product_type currently points
     * at; the field must be set before this runs.
     */
    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        type_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        sp_product_type.setAdapter(type_adapter);
    }

    /**
     * Same as loadType, for the local "brand" strings and the brand field.
     */
    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        brand_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        sp_product_brand.setAdapter(brand_adapter);
    }

    /**
     * Same as loadType, for the local "category" strings and the category field.
     */
    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        category_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        sp_product_category.setAdapter(category_adapter);
    }

    /**
     * The count passed in is already formatted by MainHelper.formatter and is shown in parentheses
     * after the list label.
     */
    public void setToolbar(String size) {
        toolbar.setTitle(getString(R.string.product_list) + " (" + size + ")");
    }

    /**
     * id is the local row id and product_id the server id; "Not_id" as id gives add mode with
     * empty fields and the add title. Otherwise the dialog opens in edit mode with every field
     * filled. The parameters keep the original values so the save handler can compare them with
     * what was typed.
     */
    public void openDialog(String id, String product_id, String name, String code, String type, String brand,
                           String category, String tp, String mrp, String unit, String stock) {

        // These are cleared here and then replaced by the load calls further down.
        TypeArrayList.clear();
        BrandArrayList.clear();
        CategoryArrayList.clear();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProductDialogTheme);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_product, null);

        TextView dialog_title = view.findViewById(R.id.dialog_title);
        TextView txt_save_product = view.findViewById(R.id.txt_save_product);
        TextView txt_id_product = view.findViewById(R.id.txt_id_product);
        TextView txt_product_id = view.findViewById(R.id.txt_product_id);
        ImageView img_dialog_close = view.findViewById(R.id.img_dialog_close);
        TextInputLayout edt_product_name = view.findViewById(R.id.edt_product_name);
        auto_product_name = (MaterialAutoCompleteTextView) edt_product_name.getEditText();
        TextInputLayout edt_product_code = view.findViewById(R.id.edt_product_code);
        TextInputLayout edt_product_type = view.findViewById(R.id.edt_product_type);
        TextInputLayout edt_product_brand = view.findViewById(R.id.edt_product_brand);
        TextInputLayout edt_product_category = view.findViewById(R.id.edt_product_category);
        TextInputLayout edt_product_unit = view.findViewById(R.id.edt_product_unit);
        TextInputLayout edt_product_tp = view.findViewById(R.id.edt_product_tp);
        TextInputLayout edt_product_mrp = view.findViewById(R.id.edt_product_mrp);
        TextInputLayout edt_product_stock = view.findViewById(R.id.edt_product_initial_stock);

        LinearLayout tp_layout = view.findViewById(R.id.tp_layout);

        Button btn_clear = view.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(v -> auto_product_name.setText("  "));

        sp_product_type = (MaterialAutoCompleteTextView) edt_product_type.getEditText();
        sp_product_brand = (MaterialAutoCompleteTextView) edt_product_brand.getEditText();
        sp_product_category = (MaterialAutoCompleteTextView) edt_product_category.getEditText();
        MaterialAutoCompleteTextView sp_product_unit = (MaterialAutoCompleteTextView) edt_product_unit.getEditText();

        String title = getString(R.string.add_product);
        // The ids are copied into hidden text views, and the save handler reads them back from
        // there rather than from the parameters.
        if (!id.equals("Not_id")) {
            title = getString(R.string.edit_product);
            txt_id_product.setText(id);
            txt_product_id.setText(product_id);

            Objects.requireNonNull(edt_product_name.getEditText()).setText(name);
            Objects.requireNonNull(edt_product_code.getEditText()).setText(code);
            Objects.requireNonNull(edt_product_type.getEditText()).setText(type);
            Objects.requireNonNull(edt_product_brand.getEditText()).setText(brand);
            Objects.requireNonNull(edt_product_category.getEditText()).setText(category);
            Objects.requireNonNull(edt_product_unit.getEditText()).setText(unit);
            Objects.requireNonNull(edt_product_tp.getEditText()).setText(tp);
            Objects.requireNonNull(edt_product_mrp.getEditText()).setText(mrp);
            Objects.requireNonNull(edt_product_stock.getEditText()).setText(stock);

            // In edit mode the TP layout is shown only to admins or to users whose permissions
            // contain "1"; add mode leaves its layout visibility untouched.
            if (permissions.contains("1") | user_type.equals("admin")) {
                tp_layout.setVisibility(View.VISIBLE);
            } else {
                tp_layout.setVisibility(View.GONE);
            }

            // Once a product is used its stock field is hidden, but it still holds the prefilled
            // value, so a save sends the same stock.
            if (mySQLiteHelper.isProductUsed(id)) {
                edt_product_stock.setVisibility(View.GONE);
            }
        }
        loadType();
        loadBrand();
        loadCategory();

        // Unit choices come from a string-array resource, not from the local store.
        String[] unitList = getResources().getStringArray(R.array.unitList);
        ArrayAdapter<String> unit_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, unitList);
        Objects.requireNonNull(sp_product_unit).setAdapter(unit_adapter);

        dialog_title.setText(title);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        // Closing the dialog discards the input; nothing is saved.
        img_dialog_close.setOnClickListener(v -> alertDialog.dismiss());

        // Reads every field into the shared fields, trimmed. Inside this lambda the bare names
        // (name, stock and so on) are openDialog's original values, while this.name, this.stock
        // and the rest are the new ones.
        txt_save_product.setOnClickListener(v -> {
            id_product = txt_id_product.getText().toString();
            this.product_id = txt_product_id.getText().toString();
            this.name = Objects.requireNonNull(edt_product_name.getEditText()).getText().toString().trim();
            this.code = Objects.requireNonNull(edt_product_code.getEditText()).getText().toString().trim();
            this.type = Objects.requireNonNull(edt_product_type.getEditText()).getText().toString().trim();
            this.brand = Objects.requireNonNull(edt_product_brand.getEditText()).getText().toString().trim();
            this.category = Objects.requireNonNull(edt_product_category.getEditText()).getText().toString().trim();
            this.unit = Objects.requireNonNull(edt_product_unit.getEditText()).getText().toString().trim();
            this.tp = Objects.requireNonNull(edt_product_tp.getEditText()).getText().toString().trim();
            this.mrp = Objects.requireNonNull(edt_product_mrp.getEditText()).getText().toString().trim();

            this.stock = Objects.requireNonNull(edt_product_stock.getEditText()).getText().toString().trim();
            // Reset on every click, so psh is "1" only when this click changed the stock.
            psh = "0";

            // An empty or lone "." stock becomes "0", so the parseDouble comparison below gets a
            // number.
            if (this.stock.equals("") | this.stock.equals(".")) {
                this.stock = "0";
            }

            // Checks run in the order name, TP, MRP; the first empty one gets focus and a toast,
            // and nothing is saved.
            if (this.name.isEmpty()) {
                edt_product_name.requestFocus();
                Toast.makeText(ProductActivity.this, R.string.enter_product_name, Toast.LENGTH_SHORT).show();
            } else if (this.tp.isEmpty()) {
                edt_product_tp.requestFocus();
                Toast.makeText(ProductActivity.this, R.string.enter_tp, Toast.LENGTH_SHORT).show();
            } else if (this.mrp.isEmpty()) {
                edt_product_mrp.requestFocus();
                Toast.makeText(ProductActivity.this, R.string.enter_mrp, Toast.LENGTH_SHORT).show();
            } else if (!product_id.equals("Not_id")) {
                // psh flags that the stock differs from the stored value
                if (!this.stock.equals(stock)) {
                    psh = "1";
                }

                // Stock is compared as a number here but as a string for psh: stored "5" and typed
                // "5.0" set psh to "1", yet with all else equal this branch still reports nothing
                // changed.
                if (product_id.equals(this.product_id) && this.name.equals(name) && this.code.equals(code)
                        && this.type.equals(type) && this.brand.equals(brand) && this.category.equals(category)
                        && this.unit.equals(unit) && this.tp.equals(tp) && this.mrp.equals(mrp)
                        && Double.parseDouble(this.stock) == Double.parseDouble(stock)) {
                    Toast.makeText(ProductActivity.this, R.string.nothing_changed, Toast.LENGTH_SHORT).show();
                } else if (this.product_id.equals("0")) {
                    updateOffline(id_product);
                } else {
                    updateOnline(id_product, this.product_id);
                }
            } else {
                // Reached only in add mode, when the product_id parameter is "Not_id".
                submitNew();
            }
        });
        // Requested each time the dialog opens, so the suggestions are bound to this dialog's name
        // field.
        fetchAutoSuggestions();
    }

    /**
     * Adds the product to the local store with the stock passed twice, the current user's names
     * and a timestamp. It then reloads and redraws the list, rehooks the filter menu and asks
     * DataSyncHelper to submit products. The progress dialog opens and closes within this call.
     */
    private void submitNew() {
        progressDialog.show();
        mySQLiteHelper.addProduct(this.name, this.code, this.type, this.brand, this.category, this.tp, this.mrp, this.unit, this.stock, this.stock, "", this.user_name, this.user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(ProductActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        alertDialog.dismiss();
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("regular");
        showData();
        setOpenFilterDialog();
        dataSyncHelper.submitProduct();
    }

    /**
     * Writes the shared fields into the local row with this id and pushes the reloaded list into
     * the existing adapter, so p_adapter must already exist.
     */
    private void updateOffline(String id) {
        mySQLiteHelper.updateProduct(id, name, code, type, brand, category, tp, mrp, unit, stock, stock, user_name, user_name_bn, MainHelper.get_now(this, "created_at"));
        Toast.makeText(ProductActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
        alertDialog.dismiss();
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("regular");
        p_adapter.setData(productList);
    }

    /**
     * Sends the edit to the server; getParams reads the shared fields when Volley builds the body,
     * not when this method runs.
     */
    private void updateOnline(String id, String product_id) {
        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.EDIT_PRODUCT, response -> {
            // Only a body of exactly "success" counts; then the same local update as an offline
            // edit runs, and any other body leaves the local row unchanged.
            if (response.equals("success")) {
                Toast.makeText(ProductActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();

                updateOffline(id);
            } else {
                Toast.makeText(ProductActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }, error -> {
            // Connectivity at the time of the error picks between a generic error toast and a
            // no-connection toast.
            try {
                progressDialog.dismiss();
                if (isNetworkConnected())
                    Toast.makeText(ProductActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                else Toast.makeText(ProductActivity.this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("product_id", product_id);
                param.put("product_name", name);
                param.put("product_code", code);
                param.put("product_brand", brand);
                param.put("product_category", category);
                param.put("product_unit", unit);
                param.put("product_tp", tp);
                param.put("product_mrp", mrp);
                param.put("product_stock", stock);
                param.put("product_type", type);
                param.put("agent_id", agent_id);
                param.put("user_name", user_name);
                param.put("user_name_bn", user_name_bn);
                param.put("user_id", user_id);
                param.put("psh", psh);
                return param;
            }
        };
        // The request queue is created once and reused by later calls.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        // Responses are not cached, so each call reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Flips the status passed in: "1" becomes "0" and any other value, such as "0" or "", becomes
     * "1". The result is kept in a field so the response handler and getParams use the same value.
     */
    public void changeStatus(String product_id, String status) {
        if (status.equals("1")) {
            this.status = "0";
        } else {
            this.status = "1";
        }

        progressDialog.show();
        request = new StringRequest(Request.Method.POST, URLs.CHANGE_PRODUCT_STATUS, response -> {
            if (response.equals("success")) {
                // The local status changes only after the server replies "success", and the
                // adapter then gets the reloaded list.
                mySQLiteHelper.changeProductStatus(product_id, this.status);
                productList.clear();
                productList = mySQLiteHelper.fetchProductList("regular");
                p_adapter.setData(productList);
                Toast.makeText(ProductActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ProductActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }, error -> {
            try {
                progressDialog.dismiss();
                if (isNetworkConnected())
                    Toast.makeText(ProductActivity.this, R.string.error_message, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ProductActivity.this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("product_id", product_id);
                param.put("product_status", ProductActivity.this.status);
                param.put("agent_id", agent_id);
                param.put("user_id", user_id);
                param.put("user_name", user_name);
                param.put("user_name_bn", user_name_bn);
                return param;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Posts agent_id and expects a JSON object whose "product" entry is an array of rows and whose
     * "tbc" entry goes to DataSyncHelper; getString returns the array as JSON text, which setModel
     * parses again.
     */
    private void fetchProductList() {
        request = new StringRequest(Request.Method.POST, URLs.FETCH_PRODUCT, response -> {
            try {
                // The progress bar is hidden before parsing; a parse error also stops the refresh
                // indicator and shows an error message.
                progressBar.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(response);
                setModel(jsonObject.getString("product"));
                dataSyncHelper.setTBC(jsonObject.getString("tbc"));
                swipeRefreshLayout.setRefreshing(false);
                // After a refresh the list is unfiltered, so the filter totals card is hidden.
                cvStock.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(ProductActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            try {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (isNetworkConnected())
                    Toast.makeText(ProductActivity.this, R.string.error_message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ProductActivity.this, R.string.no_data_connection, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("agent_id", agent_id);
                return param;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Parses each server row, passing product_id for both id arguments and the stock for both
     * stock arguments, and deletes the local row with that product_id. Once every row is parsed,
     * all are added and the list is reread and shown. Local rows whose id is absent from the
     * response are not deleted here. A JSONException partway leaves the earlier rows deleted and
     * none added, since adding runs only after the loop.
     */
    private void setModel(String product) {
        productList.clear();
        productListApi.clear();
        try {
            JSONArray productArray = new JSONArray(product);
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject productObject = productArray.getJSONObject(i);
                ProductModel productModel = new ProductModel(productObject.getString("product_id"), productObject.getString("product_id"),
                        productObject.getString("product_name"), productObject.getString("product_code"), productObject.getString("product_type"),
                        productObject.getString("product_brand"), productObject.getString("product_category"),
                        productObject.getString("product_tp"), productObject.getString("product_mrp"),
                        productObject.getString("product_unit"), productObject.getString("product_stock"),
                        productObject.getString("product_stock"), productObject.getString("product_status"),
                        productObject.getString("product_qr"), productObject.getString("product_update_by"),
                        productObject.getString("product_update_by_bn"), productObject.getString("product_updated_at"));
                productListApi.add(productModel);
                mySQLiteHelper.deleteOfflineData("tbl_product", "product_id", productObject.getString("product_id"));
            }
            for (int i = 0; i < productListApi.size(); i++) {
                mySQLiteHelper.addProductList(productListApi.get(i));
            }
            productList = mySQLiteHelper.fetchProductList("regular");
            showData();
            setOpenFilterDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the filter item is handled here; returning false lets the other menu items, such as
     * search, be handled elsewhere.
     */
    public void setOpenFilterDialog() {
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_filter) {
                openFilterDialog();
            }
            return false;
        });
    }

    /**
     * A new adapter is built so the search filter works on the current productList; this also
     * hides the progress bar and stops the refresh indicator.
     */
    public void showData() {
        progressBar.setVisibility(View.GONE);
        p_adapter = new ProductAdapter(productList, ProductActivity.this);
        recyclerview.setAdapter(p_adapter);
        setSupportActionBar(toolbar);
        setToolbar(MainHelper.formatter("regular", -1, String.valueOf(productList.size())));
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reloads the local list and rebuilds the adapter and title. Unlike showData it leaves the
     * progress bar and refresh indicator alone.
     */
    public void showUpdateData() {
        productList.clear();
        productList = mySQLiteHelper.fetchProductList("regular");
        p_adapter = new ProductAdapter(productList, ProductActivity.this);
        recyclerview.setAdapter(p_adapter);
        setSupportActionBar(toolbar);
        setToolbar(MainHelper.formatter("regular", -1, String.valueOf(productList.size())));
    }

    /**
     * Clears old suggestions and requests new ones for products; after each parsed row the adapter
     * is rebound with a two-character threshold. Network and parse errors are only printed.
     */
    private void fetchAutoSuggestions() {
        suggestionsList.clear();

        request = new StringRequest(Request.Method.POST, URLs.FETCH_SUGGESTIONS, response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SuggestionsModel suggestionsModel = new SuggestionsModel(jsonObject.getString("suggestion_name"), jsonObject.getString("suggestion_name_bn")
                            , jsonObject.getString("suggestion_tag"), jsonObject.getString("suggestion_tag_bn"));
                    suggestionsList.add(suggestionsModel);
                    sg_adapter = new SuggestionsAdapter(this, suggestionsList);
                    auto_product_name.setThreshold(2);
                    auto_product_name.setAdapter(sg_adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Throwable::printStackTrace) {
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("agent_id", agent_id);
                param.put("type", "product");
                return param;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_filter, menu);


        // Each change in the search text is passed to the current adapter's filter; the catch
        // covers a p_adapter that is still null before any list has been shown.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    p_adapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        // The shared queue exists only if some request was made, hence the null check.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Relies on the static MainActivity instance being set, and calls its loadLocale after
        // each configuration change.
        MainActivity.instance.loadLocale();
    }
}
