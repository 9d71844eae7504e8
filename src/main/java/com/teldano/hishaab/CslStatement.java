/*
 * Shows a date-range statement for the record identified by idCsl and cslId, using the extras
 * passed in the launching intent. onCreate applies the saved language first, binds the views, then
 * calls fetchTransactionReport, which loads matching rows from the SQLite helper, sums them by
 * transaction type and fills the six summary rows. The list adapter is built only afterwards from
 * the rows that fetch stored. The language choice is shared through the "settings" preferences
 * under the key "lang".
 */
package com.teldano.hishaab;

import AdapterClass.CslStatementAdapter;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.TransactionModel;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CslStatement extends AppCompatActivity {

    /**
     * Filled once from intent extras; ids default to "0" and the other strings to "" when an extra
     * is absent. sDate and eDate bound the query and are also shown as dates in the header.
     */
    private String idCsl,cslId,name,transType,sDate,eDate;
    /**
     * Running totals per transaction type, summed from string fields of each row;
     * fetchTransactionReport zeroes them before every pass.
     */
    private double dsSubTotal,dsDiscount,dsrSubTotal,dsrDiscount,dpSubTotal,dpDiscount;
    private double dprSubTotal,dprDiscount,dCashIn,dCashOut ;
    private RecyclerView recyclerView;
    private List<TransactionModel> transList ;
    private TextView startDate,endDate,sales,salesReturn,purchase,purchaseReturn,cashReceive,
            cashPayment;
    private LinearLayout salesLayout,salesReturnLayout,purchaseLayout,purchaseReturnLayout,
            cashReceiveLayout,cashPaymentLayout;

    private MySQLiteHelper mySQLiteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with resources in the saved
        // language.
        loadLocale();
        setContentView(R.layout.activity_csl_statement);

        mySQLiteHelper = new MySQLiteHelper(this);
        idCsl = getIntent().getExtras().getString("idCsl", "0");
        cslId = getIntent().getExtras().getString("cslId", "0");
        name = getIntent().getExtras().getString("name", "");
        transType = getIntent().getExtras().getString("transType", "");
        sDate = getIntent().getExtras().getString("sDate","");
        eDate = getIntent().getExtras().getString("eDate","");

        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        startDate = findViewById(R.id.start_date);
        endDate = findViewById(R.id.end_date);
        sales = findViewById(R.id.sales);
        salesReturn = findViewById(R.id.sales_return);
        purchase = findViewById(R.id.purchase);
        purchaseReturn = findViewById(R.id.purchase_return);
        cashReceive = findViewById(R.id.cash_receive);
        cashPayment = findViewById(R.id.cash_payment);

        salesLayout = findViewById(R.id.layout_sales);
        salesReturnLayout = findViewById(R.id.layout_sales_return);
        purchaseLayout = findViewById(R.id.layout_purchase);
        purchaseReturnLayout = findViewById(R.id.layout_purchase_return);
        cashReceiveLayout = findViewById(R.id.layout_cash_receive);
        cashPaymentLayout = findViewById(R.id.layout_cash_payment);

        toolbar.setTitle(name);
        setSupportActionBar(toolbar);

        startDate.setText(MainHelper.onlyDateFormatter(sDate));
        endDate.setText(MainHelper.onlyDateFormatter(eDate));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // Placeholder only; fetchTransactionReport replaces this list with the query result.
        transList = new ArrayList<>();

        // Must run before the adapter is created, because it reassigns transList; building the
        // adapter first would bind the empty list from the line above and never show the fetched
        // rows.
        fetchTransactionReport();

        recyclerView.setAdapter(new CslStatementAdapter(transList,this));

    }

    /**
     * Resets all totals, queries the transactions between sDate and eDate filtered by transType,
     * accumulates them by type, then writes net amounts into the text views and shows or hides
     * each summary row.
     */
    private void fetchTransactionReport(){

        // Zeroing keeps a repeated call from adding onto the previous totals.
        dsSubTotal = 0;
        dsrSubTotal = 0;
        dpSubTotal = 0;
        dprSubTotal = 0;
        dsDiscount = 0;
        dsrDiscount = 0;
        dpDiscount = 0;
        dprDiscount = 0;
        dCashIn = 0;
        dCashOut = 0;


        transList = mySQLiteHelper.fetchDateToDateCslTransactionList(idCsl,
                cslId,sDate,eDate,transType);

        // Example: one "Sales" row with sub total "500", discount "20" and paid "300" adds 500 to
        // dsSubTotal, 20 to dsDiscount and 300 to dCashIn, so the sales row later shows the
        // formatted value of 480 and cash receive shows 300. Types matched by no case are skipped.
        // A null or non-numeric amount string makes Double.parseDouble throw.
        for (int i=0; i<transList.size() ; i++){

            switch (transList.get(i).getTrans_type()) {
                case "Sales":
                    dsSubTotal += Double.parseDouble(transList.get(i).getTrans_sub_total());
                    dsDiscount += Double.parseDouble(transList.get(i).getTrans_discount());
                    dCashIn += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;
                // These three payment types only move cash out; no sub total or discount is read
                // for them.
                case "SP_Payment":
                case "CP_Payment":
                case "LP_Payment":
                    dCashOut += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;
                // Mirror of the case above: these types only add their paid amount to cash in.
                case "SR_Payment":
                case "CR_Payment":
                case "LR_Payment":
                    dCashIn += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;
                // Returns and purchases each add to their own sub total and discount; sales
                // returns and purchases count their paid amount as cash out, while purchase
                // returns count it as cash in.
                case "SalesReturn":
                    dsrSubTotal += Double.parseDouble(transList.get(i).getTrans_sub_total());
                    dsrDiscount += Double.parseDouble(transList.get(i).getTrans_discount());
                    dCashOut += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;
                case "Purchase":
                    dpSubTotal += Double.parseDouble(transList.get(i).getTrans_sub_total());
                    dpDiscount += Double.parseDouble(transList.get(i).getTrans_discount());
                    dCashOut += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;
                case "PurchaseReturn":
                    dprSubTotal += Double.parseDouble(transList.get(i).getTrans_sub_total());
                    dprDiscount += Double.parseDouble(transList.get(i).getTrans_discount());
                    dCashIn += Double.parseDouble(transList.get(i).getTrans_paid_amount());

                    break;

            }

        }

        // Each trade row shows sub total minus discount, so 500 with 20 off shows 480; both cash
        // rows show their raw sums.
        sales.setText(MainHelper.formatter("special",2,
                String.valueOf((dsSubTotal - dsDiscount))));

        salesReturn.setText(MainHelper.formatter("special",2,
                String.valueOf(dsrSubTotal - dsrDiscount)));

        purchase.setText(MainHelper.formatter("special",2,
                String.valueOf(dpSubTotal - dpDiscount)));

        purchaseReturn.setText(MainHelper.formatter("special",2,
                String.valueOf(dprSubTotal - dprDiscount)));

        cashReceive.setText(MainHelper.formatter("special",2,
                String.valueOf(dCashIn)));

        cashPayment.setText(MainHelper.formatter("special",2,
                String.valueOf(dCashOut)));

        // Visibility is tested on the sub total, not the net, so a sale fully offset by its
        // discount still shows a row with 0, while a zero or negative sub total hides it.
        if (dsSubTotal > 0){
            salesLayout.setVisibility(View.VISIBLE);
        } else {
            salesLayout.setVisibility(View.GONE);
        }

        if (dsrSubTotal > 0){
            salesReturnLayout.setVisibility(View.VISIBLE);
        } else {
            salesReturnLayout.setVisibility(View.GONE);
        }

        if (dpSubTotal > 0){
            purchaseLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseLayout.setVisibility(View.GONE);
        }

        if (dprSubTotal > 0){
            purchaseReturnLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseReturnLayout.setVisibility(View.GONE);
        }

        // Cash rows are hidden unless their summed paid amounts are above zero.
        if (dCashIn > 0){
            cashReceiveLayout.setVisibility(View.VISIBLE);
        } else {
            cashReceiveLayout.setVisibility(View.GONE);
        }

        if (dCashOut > 0){
            cashPaymentLayout.setVisibility(View.VISIBLE);
        } else {
            cashPaymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the process default locale, pushes it into this activity's resource configuration, and
     * stores the code so loadLocale can apply it again later.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());

        // Save language choice to preferences
        SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    // Load saved language and apply it
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        String lang = prefs.getString("lang", "bn"); // default: bn
        setLocale(lang);
    }

    /**
     * On a configuration change this reapplies the saved language through the static
     * MainActivity.instance rather than this activity's own loadLocale; the stored "lang" value is
     * the same either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainActivity.instance.loadLocale();
    }

}
