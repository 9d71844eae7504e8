/*
 * Shows one stored reject transaction and lets its creator delete it on the same day it was made.
 * onCreate applies the saved language, reads the transaction from Intent extras, and loads its
 * item lines from the local SQLite helper into a RecyclerView. Deletion takes one of two paths:
 * local-only when trans_id is "0", or a Volley POST to the server followed by the same local
 * cleanup when it replies "success". Both paths end in offlineDelete, which adds the rejected
 * quantities back to stock, records the ledger entry, refreshes RejectActivity and closes this
 * screen.
 */
package com.teldano.hishaab;

import AdapterClass.ItemAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;
import HelperClass.URLs;

import ModelClass.ItemModel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectDetails extends AppCompatActivity {
    /**
     * Transaction values copied from Intent extras in onCreate; each falls back to "0" when its
     * key is absent.
     */
    private String id_trans,trans_id,by_id,by,by_bn,dateTime,total,note;
    private TextView date_time, entry_by, Total, Note;
    private Toolbar toolbar;
    private ImageView trans_delete;
    private RecyclerView recyclerView;
    private List<ItemModel> itemList;
    private ItemAdapter adapter;
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Session values read from the "userInfo" preferences; they control which views are shown and
     * are sent with the delete request.
     */
    private String user_id,agent_id,user_type,permissions;
    private SharedPreferences sp_info,sp_settings,sp_update;
    private SharedPreferences.Editor ed_update;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the saved language's
        // resources.
        loadLocale();
        setContentView(R.layout.activity_reject_details);
        mySQLiteHelper = new MySQLiteHelper(this);
        sp_info = getSharedPreferences("userInfo",MODE_PRIVATE);
        sp_settings = getSharedPreferences("settings",MODE_PRIVATE);
        sp_update = getSharedPreferences("updates",MODE_PRIVATE);
        agent_id = sp_info.getString("agent_id", "0");
        user_id = sp_info.getString("user_id", "0");
        user_type = sp_info.getString("user_type", "user");
        permissions = sp_info.getString("permissions", "0");
        lang = sp_settings.getString("lang", "bn");
        ed_update = sp_update.edit();
        // getExtras() is called without a null check, so this activity must be started with an
        // extras Bundle.
        id_trans = getIntent().getExtras().getString("id_trans","0");
        trans_id = getIntent().getExtras().getString("trans_id","0");
        by_id = getIntent().getExtras().getString("by_id","0");
        by = getIntent().getExtras().getString("by","0");
        by_bn = getIntent().getExtras().getString("by_bn","0");
        dateTime = getIntent().getExtras().getString("date_time","0");
        total = getIntent().getExtras().getString("total","0");
        note = getIntent().getExtras().getString("note","0");

        toolbar = findViewById(R.id.toolbar);
        entry_by = findViewById(R.id.entry_by);
        date_time = findViewById(R.id.date_time);
        Total = findViewById(R.id.total);
        Note = findViewById(R.id.note);
        LinearLayout total_layout = findViewById(R.id.total_layout);
        recyclerView = findViewById(R.id.recyclerview);
        trans_delete = findViewById(R.id.trans_delete);
        toolbar.setTitle(R.string.reject_details);
        setSupportActionBar(toolbar);

        // Shows the Bengali name of who entered the transaction when the language is "bn", and the
        // default name otherwise.
        if(lang.equals("bn")){entry_by.setText(by_bn);}else {entry_by.setText(by);}
        date_time.setText(MainHelper.dateTimeFormatter(dateTime));
        Total.setText(MainHelper.formatter("special",2,total));
        // The total is visible to admins or when the permissions string contains the character "1"
        // anywhere in it.
        if(user_type.equals("admin")|permissions.contains("1")){total_layout.setVisibility(View.VISIBLE);
        }else {total_layout.setVisibility(View.GONE);}
        if(note.isEmpty()){Note.setVisibility(View.GONE);
        }else {Note.setText(note);}

        itemList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(RejectDetails.this));
        recyclerView.addItemDecoration(new DividerItemDecoration(RejectDetails.this, DividerItemDecoration.VERTICAL));

        // This list is also the source of the quantities used later for the POST body, the stock
        // restore and the ledger update.
        itemList = mySQLiteHelper.fetchItemList(id_trans,trans_id);
        adapter = new ItemAdapter(itemList ,RejectDetails.this,"Reject");
        recyclerView.setAdapter(adapter);

        // The delete icon appears only when the current user created the transaction and today's
        // date string equals the transaction's date string, so yesterday's rejects cannot be
        // deleted.
        if(user_id.equals(by_id)&MainHelper.get_now(RejectDetails.this,"date").equals(MainHelper.dateTimeToDateFormatter(this,dateTime))){
            trans_delete.setVisibility(View.VISIBLE);}else {trans_delete.setVisibility(View.GONE);}

        trans_delete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(RejectDetails.this);
            builder.setTitle(R.string.confirm_shift_delete);
            builder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                //do nothing
            });
            builder.setPositiveButton(R.string.delete, (dialog, id) -> {
                // A trans_id of "0" routes to local-only deletion keyed by the local id_trans; any
                // other value asks the server first and removes local rows by trans_id.
                if(trans_id.equals("0")){
                    mySQLiteHelper.deleteOfflineData("tbl_transaction","id_trans",id_trans);
                    mySQLiteHelper.deleteOfflineData("tbl_product_stock_history","psh_id_trans",id_trans);
                    offlineDelete();
                    Toast.makeText(RejectDetails.this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                }else onlineDelete();
            });
            AlertDialog alertDialog = builder.create();
            // Stops a stray tap outside the dialog from dismissing it, so the user must choose
            // delete or cancel.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    /**
     * Posts the reject's items to the delete endpoint and removes local rows only after the exact
     * reply "success"; any other reply leaves local data untouched.
     */
    private void onlineDelete() {
        String delete_url = URLs.DELETE_SSPPR;
        ProgressDialog progressDialog = new ProgressDialog(RejectDetails.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new queue is created for this single request and stopped in both the success and the
        // error callback.
        RequestQueue requestQueue = Volley.newRequestQueue(RejectDetails.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, delete_url,
            delete_response -> {
                progressDialog.dismiss();
                requestQueue.stop();
                if(delete_response.equals("success")){
                    Toast.makeText(RejectDetails.this, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                    mySQLiteHelper.deleteOfflineData("tbl_transaction","trans_id",trans_id);
                    mySQLiteHelper.deleteOfflineData("tbl_product_stock_history","psh_trans_id",trans_id);
                    offlineDelete();
                }else {
                    Toast.makeText(RejectDetails.this, R.string.failure, Toast.LENGTH_SHORT).show();
                }
            },
            error -> {
                progressDialog.dismiss();
                requestQueue.stop();
                // Separates a server or request failure from having no network, and shows a
                // different message for each.
                if (isNetworkConnected()) {
                    Toast.makeText(RejectDetails.this, R.string.error_message, Toast.LENGTH_LONG).show();
                } else Toast.makeText(RejectDetails.this, R.string.no_data_connection, Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONArray jsonArray = new JSONArray();
                // Each item becomes an object with its id, quantity and bonus quantity. An item
                // whose JSON fields cannot be set is logged and left out of the array.
                for (int i = 0; i < itemList.size(); i++) {
                    JSONObject item = new JSONObject();
                    try {// Add data for each item
                        item.put("item_id", itemList.get(i).getItem_id());
                        item.put("item_quantity", itemList.get(i).getItem_quantity());
                        item.put("item_bonus_quantity", itemList.get(i).getItem_bonus_quantity());
                        jsonArray.put(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put("item", jsonArray.toString());
                params.put("user_id", user_id);
                params.put("agent_id",agent_id);
                params.put("bank_id","0");
                params.put("csl_id","0");

                params.put("trans_id", trans_id);
                params.put("trans_type", "Reject");
                params.put("payment_type", "");
                params.put("trans_paid_amount", "0");
                params.put("trans_total", total);
                // Joins the transaction time and the user id with a plus sign, e.g. dateTime "T"
                // and user "7" give "T+7".
                params.put("unique", dateTime + '+' + user_id);
                return params;
            }
        };
        stringRequest.setShouldCache(false); // Disable caching for this
        requestQueue.add(stringRequest);
    }

    /**
     * Both delete paths call this after removing the transaction rows. It works because itemList
     * was already loaded into memory in onCreate. RejectActivity.instance must be non-null here,
     * or the refresh call throws.
     */
    private void offlineDelete() {
        updateProductStock();
        updateProductLedger();
        RejectActivity.instance.showUpdatedData();
        // Calls the superclass back handling directly, which leaves this screen after the data has
        // been updated.
        super.onBackPressed();
    }

    /**
     * Adds each item's quantity plus bonus back onto its stored stock, e.g. stock 10 with quantity
     * 3 and bonus 1 becomes 14. A quantity string that is not numeric makes parseDouble throw.
     */
    private void updateProductStock() {
        for (int i=0;i<itemList.size();i++){
            double prev_stock = mySQLiteHelper.fetchProductStock(itemList.get(i).getId_item(),itemList.get(i).getItem_id());
            double new_stock = prev_stock+
                    Double.parseDouble(itemList.get(i).getItem_quantity())+
                    Double.parseDouble(itemList.get(i).getItem_bonus_quantity());
            mySQLiteHelper.updateProductStock(itemList.get(i).getId_item(),itemList.get(i).getItem_id(), String.valueOf(new_stock));
        }
    }

    /**
     * Passes each item's combined quantity plus bonus to the ledger with type "Reject", together
     * with both the local and the server transaction ids.
     */
    private void updateProductLedger() {
        for (int i=0;i<itemList.size();i++){
            double quantity = Double.parseDouble(itemList.get(i).getItem_quantity())+
                    Double.parseDouble(itemList.get(i).getItem_bonus_quantity());
            mySQLiteHelper.updateProductLedger("Reject",id_trans,trans_id,
                    itemList.get(i).getId_item(),itemList.get(i).getItem_id(),quantity);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats the network as available when an active network exists and is connected or still
        // connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Changes the app's default Locale and resource configuration, then saves the language under
     * "lang" so later screens read the same value.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_settings.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the saved language, with "bn" as the default, and applies it through setLocale, which
     * writes the same value back.
     */
    public void loadLocale() {
        sp_settings = getSharedPreferences("settings", MODE_PRIVATE);
        String language = sp_settings.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language through MainActivity's static instance rather than this
        // activity, so that instance must exist when the configuration changes.
        MainActivity.instance.loadLocale();
    }
}
