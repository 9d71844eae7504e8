/*
 * Shows the stock history of one product as a list grouped by transaction day, reading rows from
 * the local SQLite store and refreshing them from the server. onCreate reads the product id and
 * name from the intent extras, loads the stored rows, then shows them at once, shows them while
 * fetching more, or waits for the fetch. The fetch posts the product id, hands the "psh" and
 * "transactions" parts of the reply to DataSyncHelper, then rereads the local rows. setAdapter and
 * setUpdatedAdapter both flatten the rows into date headers, each followed by its entries, in
 * consolidatedList; the first builds a new adapter and the second feeds the existing one.
 */
package com.teldano.hishaab;

import AdapterClass.ProductStockAdapter;

import HelperClass.DataSyncHelper;
import HelperClass.DateItem;
import HelperClass.GeneralItem;
import HelperClass.ListItem;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ProductStockModel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLedger extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout progressBar, progressBarBottom;
    private RecyclerView recyclerView;

    /**
     * Raw ledger rows for the product as read from SQLite; replaced by a fresh query after each
     * server reply.
     */
    private List<ProductStockModel> stockList;
    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private ProductStockAdapter adapter;
    private String product_id, product_name;

    /**
     * Flattened display list of DateItem headers, each followed by its GeneralItem rows; the same
     * list object is cleared and refilled by both adapter builders.
     */
    private List<ListItem> consolidatedList;

    /**
     * Static, so one Volley queue is shared by every instance of this screen and is created lazily
     * on the first fetch.
     */
    private static RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_ledger);
        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        // getExtras() must be non-null, so the starting intent has to carry extras; a missing id
        // falls back to "0", which skips any server fetch below.
        product_id = getIntent().getExtras().getString("product_id", "0");
        product_name = getIntent().getExtras().getString("product_name", "0");
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        progressBarBottom = findViewById(R.id.progressBarBottom);
        recyclerView = findViewById(R.id.recyclerview);
        toolbar.setTitle(product_name);
        setSupportActionBar(toolbar);

        stockList = new ArrayList<>();
        consolidatedList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Stacking from the end opens the list at its bottom, where the latest dates sit because
        // groups are sorted in ascending order.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        stockList = mySQLiteHelper.fetchProductStockLedger(product_id);
        // With no local rows, the full-screen progress bar shows and the list is built only when
        // the reply arrives (type "0"). With 1 to 49 rows, the local rows show at once with the
        // bottom progress bar, and the reply updates the existing adapter (type "1"). At 50 or
        // more rows, or when the id is "0", only local data is shown and nothing is fetched.
        if (!product_id.equals("0")) {
            if (stockList.size() == 0) {
                progressBar.setVisibility(View.VISIBLE);
                fetchProductLedger("0");
            } else if (stockList.size() < 50) {
                progressBarBottom.setVisibility(View.VISIBLE);
                setAdapter();
                fetchProductLedger("1");
            }
            else setAdapter();
        }
        else setAdapter();
    }

    /**
     * Type "0" means no adapter exists yet, so the reply builds one; any other value means
     * setAdapter already ran and the reply only refreshes its data.
     */
    private void fetchProductLedger(String type) {
        StringRequest request = new StringRequest(Request.Method.POST,
                URLs.FETCH_PRODUCT_LEDGER, response -> {
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            // A malformed reply is only logged; the code below still rereads SQLite and redraws,
            // so the list shows whatever is stored locally.
            try {
                JSONObject jsonObject = new JSONObject(response);
                this.dataSyncHelper.setPsh(jsonObject.getString("psh"));
                this.dataSyncHelper.setTransactions(jsonObject.getString("transactions"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            stockList.clear();
            // The rows shown come from the local store rather than from the reply JSON.
            stockList = this.mySQLiteHelper.fetchProductStockLedger(this.product_id);
            if (type.equals("0")) setAdapter();
            else setUpdatedAdapter();

        }, volleyError -> {
            progressBar.setVisibility(View.GONE);
            progressBarBottom.setVisibility(View.GONE);
            // On a network error the list is built from the rows loaded in onCreate, which gives
            // an empty list when none were stored.
            setAdapter();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", product_id);
                return params;
            }
        };
        // The application context is used so the static queue is not tied to this activity's
        // context.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Caching is off, so every opening of the screen asks the server again instead of reusing
        // an earlier response.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Example: rows on two days, three on the earlier day and one on the later, become a header,
     * three entries, a header and one entry, in ascending date order; within a day, rows keep the
     * order returned by fetchProductStockLedger.
     */
    private void setAdapter() {
        consolidatedList.clear();
        TreeMap<Date, List<ProductStockModel>> groupMap = groupDataIntoHashMap(stockList);
        for (Date date : groupMap.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);
            for (ProductStockModel stock : Objects.requireNonNull(groupMap.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setProductStockModel(stock);
                consolidatedList.add(generalItem);
            }
        }
        // A new adapter replaces any earlier one on each call.
        adapter = new ProductStockAdapter(consolidatedList, this);
        recyclerView.setAdapter(adapter);
    }

    private void setUpdatedAdapter() {
        consolidatedList.clear();
        TreeMap<Date, List<ProductStockModel>> groupMap = groupDataIntoHashMap(stockList);
        for (Date date : groupMap.keySet()) {
            DateItem dateItem = new DateItem();
            dateItem.setDate(date);
            consolidatedList.add(dateItem);
            for (ProductStockModel stock : Objects.requireNonNull(groupMap.get(date))) {
                GeneralItem generalItem = new GeneralItem();
                generalItem.setProductStockModel(stock);
                consolidatedList.add(generalItem);
            }
        }
        // A fresh layout manager with stack-from-end set replaces the current one, so after new
        // data the list is laid out again from the bottom.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        // Only valid after setAdapter has created the adapter; fetchProductLedger reaches this
        // method only for type "1", where onCreate has already called setAdapter.
        adapter.setData(consolidatedList);
    }

    /**
     * Despite the name, this returns a TreeMap, so days come out in ascending date order.
     */
    private TreeMap<Date, List<ProductStockModel>> groupDataIntoHashMap(List<ProductStockModel> list) {
        TreeMap<Date, List<ProductStockModel>> groupedHashMap = new TreeMap<>();
        // parse(String) reads only the leading date part and ignores any time after it, so entries
        // from the same day share one key at midnight in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (ProductStockModel stock : list) {
            Date key = null;
            try {
                key = sdf.parse(stock.getTrans_date_time());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Rows whose date cannot be parsed are dropped and never appear in the list.
            if (key == null) {
                continue;
            }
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language through the loadLocale of the MainActivity held in its
        // static instance field.
        MainActivity.instance.loadLocale();
    }
}
