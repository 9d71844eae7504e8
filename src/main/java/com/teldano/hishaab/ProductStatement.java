/*
 * Shows a per-product summary of stock movements for a filtered date range, built entirely from
 * the local SQLite store. onCreate applies the saved language, reads the filters and date range
 * from the intent extras, queries the matching rows and calls setAdapter once. setAdapter groups
 * rows by product id, totals incoming and outgoing quantity for each product, and takes the name
 * and resulting stock from each group's last row. It then fills the list and the two total labels.
 * setLocale and loadLocale keep the chosen language in the "settings" preferences under "lang".
 */
package com.teldano.hishaab;

import AdapterClass.ProductStatementAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ProductStatementModel;
import ModelClass.ProductStockModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProductStatement extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout progressBar;
    /**
     * Labels for the grand totals of incoming and outgoing quantity over all products.
     */
    private TextView In, Out;
    private RecyclerView recyclerView;

    /**
     * One summary row per product, appended by setAdapter.
     */
    private List<ModelClass.ProductStatementModel> list;
    private List<ProductStockModel> stockList;
    private MySQLiteHelper mySQLiteHelper;
    private ProductStatementAdapter adapter;
    private String type, brand, category, pshType, sDate, eDate;
    private SharedPreferences sp_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated in the saved language.
        loadLocale();
        setContentView(R.layout.activity_product_statement);
        mySQLiteHelper = new MySQLiteHelper(this);
        sp_settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Missing extras default to an empty string and are passed unchanged to
        // fetchProductStatement; getExtras() itself must be non-null.
        type = getIntent().getExtras().getString("type", "");
        brand = getIntent().getExtras().getString("brand", "");
        category = getIntent().getExtras().getString("category", "");
        pshType = getIntent().getExtras().getString("pshType", "");
        sDate = getIntent().getExtras().getString("sDate", "");
        eDate = getIntent().getExtras().getString("eDate", "");

        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        In = findViewById(R.id.in);
        Out = findViewById(R.id.out);
        recyclerView = findViewById(R.id.recyclerview);
        toolbar.setTitle(MainHelper.onlyDateFormatter(sDate) + " " + getString(R.string.to) + " " + MainHelper.onlyDateFormatter(eDate));
        setSupportActionBar(toolbar);

        list = new ArrayList<>();
        stockList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Every filter goes to the local query; nothing is fetched from a server here.
        stockList = mySQLiteHelper.fetchProductStatement(type, brand, category, pshType, sDate, eDate);
        setAdapter();
    }

    private void setAdapter() {
        HashMap<String, List<ProductStockModel>> groupMap = groupDataIntoHashMap(stockList);
        // The keys come from a HashMap, so the order of products in the list is not defined and
        // need not match the query order.
        for (String key : groupMap.keySet()) {
            ProductStatementModel statement = new ProductStatementModel();
            statement.setId(key);
            String stock = "";
            double in = 0, out = 0;
            String name = "";
            for (ProductStockModel model : Objects.requireNonNull(groupMap.get(key))) {
                // Example: for one product, Purchase with quantity 10 and bonus 2, Sales with 3
                // and 0, and Reject with 1 and 0 give in 12.0 and out 4.0. Types not listed add to
                // neither total but still set name and stock. Quantities must parse as doubles, or
                // Double.parseDouble throws.
                switch (model.getPsh_type()) {
                    case "Purchase":
                    case "SalesReturn":
                        in += Double.parseDouble(model.getPsh_product_quantity()) + Double.parseDouble(model.getPsh_product_bonus_quantity());
                        break;
                    case "Sales":
                    case "PurchaseReturn":
                    case "Reject":
                        out += Double.parseDouble(model.getPsh_product_quantity()) + Double.parseDouble(model.getPsh_product_bonus_quantity());
                        break;
                }
                // Overwritten on every row, so the group's last row in query order sets the name
                // and stock shown.
                name = model.getPsh_product_name();
                stock = model.getPsh_product_new_stock();
            }
            // String.valueOf on a double gives text such as "12.0", which the totals loop below
            // parses back.
            statement.setIn(String.valueOf(in));
            statement.setOut(String.valueOf(out));
            statement.setStock(stock);
            statement.setName(name);
            // Rows are appended, not replaced; setAdapter runs only once, from onCreate.
            list.add(statement);
        }
        adapter = new ProductStatementAdapter(list, this);
        recyclerView.setAdapter(adapter);

        // Grand totals sum the per-product strings; for example, products with in 12.0 and 5.0
        // give 17.0 in the In label.
        double totalIn = 0, totalOut = 0;
        for (int i = 0; i < list.size(); i++) {
            totalIn += Double.parseDouble(list.get(i).getIn());
            totalOut += Double.parseDouble(list.get(i).getOut());
        }
        In.setText(MainHelper.formatter("regular", -1, String.valueOf(totalIn)));
        Out.setText(MainHelper.formatter("regular", -1, String.valueOf(totalOut)));
    }

    /**
     * Groups rows by product id and keeps query order within each group, which the name and stock
     * choice in setAdapter depends on.
     */
    private HashMap<String, List<ProductStockModel>> groupDataIntoHashMap(List<ProductStockModel> list) {
        HashMap<String, List<ProductStockModel>> groupedHashMap = new HashMap<>();
        for (ProductStockModel stock : list) {
            String key = stock.getPsh_product_id();
            if (groupedHashMap.containsKey(key)) {
                Objects.requireNonNull(groupedHashMap.get(key)).add(stock);
            } else {
                List<ProductStockModel> newList = new ArrayList<>();
                newList.add(stock);
                groupedHashMap.put(key, newList);
            }
        }
        return groupedHashMap;
    }

    //Method for Changing Language
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        // Sets the process-wide default locale as well as this activity's resources, so later
        // Locale-dependent formatting also uses the language.
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sp_settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        // Stores the code so loadLocale applies it next time; apply writes to disk asynchronously.
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale() {
        sp_settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Falls back to "bn" when no language has been saved; setLocale then writes that code
        // back, so a value is stored after this call.
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the language through MainActivity's static instance rather than this class's
        // own loadLocale.
        MainActivity.instance.loadLocale();
    }
}
