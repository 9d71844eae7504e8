/*
 * Builds a one-screen summary of today's business: sales, returns, purchases, rejects, expenses,
 * salary, cash flow, stock value, receivables and payables, profit and net worth, all read through
 * MySQLiteHelper. onCreate runs the fetch methods in a fixed order because they share running
 * totals held in fields. fetchTransactionReport fills the transaction totals that fetchPshReport
 * uses for profit. fetchProductReport and fetchODReport set the stock value, debts and owed
 * amounts that fetchCashReport needs for worth and for hiding empty rows. The period tiles open
 * ReportDetails or ReportCustom.
 */
package com.teldano.hishaab;

import HelperClass.DataSyncHelper;
import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.EmployeeModel;
import ModelClass.ProductModel;
import ModelClass.ProductStockModel;
import ModelClass.UserModel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ReportActivity extends AppCompatActivity {

    /**
     * Each list is replaced by a fresh helper query in its fetch method, so the empty lists built
     * in onCreate only hold until then.
     */
    private List<ProductStockModel> pshList;
    private List<ProductModel> productList;
    private List<CSLModel> cslList;
    private List<EmployeeModel> employeeList;
    private List<UserModel> userList;
    private List<BankAccountModel> bankList;

    /**
     * Labels filled by the fetch methods; every amount is formatted by MainHelper.formatter and
     * suffixed with the currency string R.string.tk.
     */
    private TextView sales, salesReturn, purchase, purchaseReturn, reject, expenses, salary, cashIn, cashOut,
            tp, mrp, debts, owed, worth, profit, netProfit, handCash, bankCash, others;
    /**
     * Rows for single figures, hidden by fetchCashReport when their amount is exactly zero.
     */
    private LinearLayout sLayout, srLayout, pLayout, prLayout, rLayout, exLayout, salLayout,
            ciLayout, coLayout, bLayout, oLayout;

    private MySQLiteHelper mySQLiteHelper;
    private DataSyncHelper dataSyncHelper;
    private SharedPreferences sharedPreferences;

    /**
     * Today's per-type subtotals and discounts; net sales is dsSubTotal - dsDiscount, and the same
     * pattern holds for the other three types.
     */
    private double dsSubTotal, dsrSubTotal, dpSubTotal, dprSubTotal;
    private double dsDiscount, dsrDiscount, dpDiscount, dprDiscount;
    /**
     * Written by fetchTransactionReport and read later by fetchPshReport and fetchCashReport, so
     * they are valid only after it has run.
     */
    private double drTotal, dExpenses, dSalary, dCashIn, dCashOut;
    /**
     * dTp comes from fetchProductReport; dDebts and dOwed come from fetchODReport. fetchCashReport
     * needs all three for worth.
     */
    private double dTp, dDebts, dOwed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the stored language. It also sets
        // the default Locale that the date formatter below uses for month and day names.
        loadLocale();
        setContentView(R.layout.activity_report);

        mySQLiteHelper = new MySQLiteHelper(this);
        dataSyncHelper = new DataSyncHelper(this);

        sales = findViewById(R.id.sales);
        salesReturn = findViewById(R.id.sales_return);
        purchase = findViewById(R.id.purchase);
        purchaseReturn = findViewById(R.id.purchase_return);
        reject = findViewById(R.id.reject);
        expenses = findViewById(R.id.expenses);
        salary = findViewById(R.id.salary);
        cashIn = findViewById(R.id.cash_in);
        cashOut = findViewById(R.id.cash_out);
        tp = findViewById(R.id.tp);
        mrp = findViewById(R.id.mrp);
        debts = findViewById(R.id.debts);
        owed = findViewById(R.id.owed);
        profit = findViewById(R.id.profit);
        netProfit = findViewById(R.id.net_profit);
        handCash = findViewById(R.id.cash_in_hand);
        bankCash = findViewById(R.id.cash_in_bank);
        others = findViewById(R.id.others_balance);
        worth = findViewById(R.id.worth);

        sLayout = findViewById(R.id.sales_layout);
        srLayout = findViewById(R.id.sales_return_layout);
        pLayout = findViewById(R.id.purchase_layout);
        prLayout = findViewById(R.id.purchase_return_layout);
        rLayout = findViewById(R.id.reject_layout);
        exLayout = findViewById(R.id.expenses_layout);
        salLayout = findViewById(R.id.salary_layout);
        ciLayout = findViewById(R.id.cash_in_layout);
        coLayout = findViewById(R.id.cash_out_layout);
        bLayout = findViewById(R.id.bank_account_layout);
        oLayout = findViewById(R.id.others_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.report);
        setSupportActionBar(toolbar);

        pshList = new ArrayList<>();
        productList = new ArrayList<>();
        cslList = new ArrayList<>();
        employeeList = new ArrayList<>();
        userList = new ArrayList<>();
        bankList = new ArrayList<>();

        // No Locale is passed, so the format picks up the default that loadLocale has just set.
        // For example, it gives "05 March, Tuesday" in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, EEEE");
        Calendar calendar = Calendar.getInstance();
        TextView today = findViewById(R.id.today);
        today.setText(simpleDateFormat.format(calendar.getTime()));

        // Order matters: profit needs the transaction totals, and worth and row visibility need
        // the product and debt totals. Moving fetchCashReport earlier would show a worth built
        // from zeros.
        fetchTransactionReport();
        fetchPshReport();
        fetchProductReport();
        fetchODReport();
        fetchCashReport();

        LinearLayout daily_layout = findViewById(R.id.daily_layout);
        LinearLayout monthly_layout = findViewById(R.id.monthly_layout);
        LinearLayout yearly_layout = findViewById(R.id.yearly_layout);
        LinearLayout custom_layout = findViewById(R.id.custom_layout);

        // Each period tile passes its key in the "report" extra; ReportDetails switches on exactly
        // these strings.
        daily_layout.setOnClickListener(view -> {
            Intent intent = new Intent(ReportActivity.this, ReportDetails.class);
            intent.putExtra("report", "daily");
            startActivity(intent);
        });

        monthly_layout.setOnClickListener(view -> {
            Intent intent = new Intent(ReportActivity.this, ReportDetails.class);
            intent.putExtra("report", "monthly");
            startActivity(intent);
        });

        yearly_layout.setOnClickListener(view -> {
            Intent intent = new Intent(ReportActivity.this, ReportDetails.class);
            intent.putExtra("report", "yearly");
            startActivity(intent);
        });

        custom_layout.setOnClickListener(view ->
                startActivity(new Intent(ReportActivity.this, ReportCustom.class))
        );
    }

    /**
     * Sums the balances of all users as cash in hand and of all bank accounts as bank cash. A
     * balance that is not numeric makes parseDouble throw and stops onCreate.
     */
    private void fetchCashReport() {
        userList = mySQLiteHelper.fetchUserList();
        bankList = mySQLiteHelper.fetchBankAccountList();
        double handCashTotal = 0;
        double bankCashTotal = 0;
        for (int i = 0; i < userList.size(); i++)
            handCashTotal += Double.parseDouble(userList.get(i).getUser_balance());
        for (int i = 0; i < bankList.size(); i++)
            bankCashTotal += Double.parseDouble(bankList.get(i).getBalance());

        handCash.setText(MainHelper.formatter("regular",-2, String.valueOf(handCashTotal)) + " " + getString(R.string.tk));
        bankCash.setText(MainHelper.formatter("regular",-2, String.valueOf(bankCashTotal)) + " " + getString(R.string.tk));
        others.setText(MainHelper.formatter("regular",-2, mySQLiteHelper.fetchOthersBalance()) + " " + getString(R.string.tk));
        // Worth = stock at TP + receivables + hand cash + bank cash + others balance - payables.
        // For example, 5000 + 800 + 1200 + 3000 + 0 - 1500 = 8500.
        worth.setText(MainHelper.formatter("regular",-2, String.valueOf(dTp + dOwed + handCashTotal + bankCashTotal + Double.parseDouble(mySQLiteHelper.fetchOthersBalance()) - dDebts)) + " " + getString(R.string.tk));

        // Exact double comparison, so a row stays visible if its net amount only rounds to zero.
        if (dsSubTotal - dsDiscount == 0) sLayout.setVisibility(View.GONE);
        if (dsrSubTotal - dsrDiscount == 0) srLayout.setVisibility(View.GONE);
        if (dpSubTotal - dpDiscount == 0) pLayout.setVisibility(View.GONE);
        if (dprSubTotal - dprDiscount == 0) prLayout.setVisibility(View.GONE);
        if (drTotal == 0) rLayout.setVisibility(View.GONE);
        if (dExpenses == 0) exLayout.setVisibility(View.GONE);
        if (dSalary == 0) salLayout.setVisibility(View.GONE);
        if (dCashIn == 0) ciLayout.setVisibility(View.GONE);
        if (dCashOut == 0) coLayout.setVisibility(View.GONE);
        if (bankCashTotal == 0) bLayout.setVisibility(View.GONE);
        // The others balance is queried again here, and it was also queried twice above; each call
        // returns a string that parseDouble must be able to read.
        if (Double.parseDouble(mySQLiteHelper.fetchOthersBalance()) == 0) oLayout.setVisibility(View.GONE);
    }

    /**
     * Splits each party's balance by sign to get payables (dDebts) and receivables (dOwed). A zero
     * balance goes to the positive bucket, where it adds nothing.
     */
    private void fetchODReport() {
        cslList = mySQLiteHelper.fetchCslList("All");
        employeeList = mySQLiteHelper.fetchEmployeeList("All");
        dDebts = 0.0;
        dOwed = 0.0;
        double customerNegativeTotal = 0;
        double customerPositiveTotal = 0;
        double companyNegativeTotal = 0;
        double companyPositiveTotal = 0;
        double employeeNegativeTotal = 0;
        double employeePositiveTotal = 0;

        for (int i = 0; i < cslList.size(); i++)
            if (cslList.get(i).getType().equals("customer")){
                if (Double.parseDouble(cslList.get(i).getBalance()) < 0)
                    customerNegativeTotal += Double.parseDouble(cslList.get(i).getBalance());
                else
                    customerPositiveTotal += Double.parseDouble(cslList.get(i).getBalance());
            }
            else {
                if (Double.parseDouble(cslList.get(i).getBalance()) < 0)
                    companyNegativeTotal += Double.parseDouble(cslList.get(i).getBalance());
                else
                    companyPositiveTotal += Double.parseDouble(cslList.get(i).getBalance());
            }
        for (int i = 0; i < employeeList.size(); i++)
            if (Double.parseDouble(employeeList.get(i).getEmployee_balance()) < 0)
                employeeNegativeTotal += Double.parseDouble(employeeList.get(i).getEmployee_balance());
            else
                employeePositiveTotal += Double.parseDouble(employeeList.get(i).getEmployee_balance());

        // A negative customer or employee balance counts as a debt, and so does a positive company
        // balance. For example, a customer at -200 and a company at 300 give dDebts 500.
        dDebts = customerNegativeTotal*-1 + employeeNegativeTotal*-1 + companyPositiveTotal;
        // The mirror image: positive customer or employee balances and negative company balances,
        // negated. A company at -150 adds 150 to dOwed.
        dOwed = customerPositiveTotal + employeePositiveTotal + companyNegativeTotal*-1;
        debts.setText(MainHelper.formatter("regular",-2, String.valueOf(dDebts)) + " " + getString(R.string.tk));
        owed.setText(MainHelper.formatter("regular",-2, String.valueOf(dOwed)) + " " + getString(R.string.tk));
    }

    /**
     * Values current stock at trade price (kept in dTp for worth) and at retail price, summing
     * price times stock for each "regular" product. For example, TP 10, MRP 12 and stock 5 add 50
     * and 60.
     */
    private void fetchProductReport() {
        productList = mySQLiteHelper.fetchProductList("regular");
        double mrpTotal = 0.0;
        dTp = 0.0;
        for (int i=0; i < productList.size(); i++){
            dTp += Double.parseDouble(productList.get(i).getTp()) *
                    Double.parseDouble(productList.get(i).getStock());
            mrpTotal += Double.parseDouble(productList.get(i).getMrp()) *
                    Double.parseDouble(productList.get(i).getStock());
        }
        tp.setText(MainHelper.formatter("regular",-2, String.valueOf(dTp))+ " " + getString(R.string.tk));
        mrp.setText(MainHelper.formatter("regular",-2, String.valueOf(mrpTotal)) + " " + getString(R.string.tk));
    }

    /**
     * Today's product statement lines give the trade-price cost of goods sold and returned. These
     * costs turn the net sales figures from fetchTransactionReport into gross and net profit.
     */
    private void fetchPshReport() {
        pshList = mySQLiteHelper.fetchProductStatement("", "", "",
                "'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn'",
                MainHelper.get_now(ReportActivity.this, "Date"),
                MainHelper.get_now(ReportActivity.this, "Date"));
        double dSold = 0;
        double dReturned = 0;
        for (int i=0; i < pshList.size(); i++){
            // Only Sales and SalesReturn lines are costed; other types fetched by the query fall
            // through the switch untouched.
            switch (pshList.get(i).getPsh_type()){
                case "Sales":
                    dSold +=  Double.parseDouble(pshList.get(i).getPsh_product_quantity()) *
                            Double.parseDouble(pshList.get(i).getPsh_product_tp());
                    break;
                case "SalesReturn":
                    dReturned +=  Double.parseDouble(pshList.get(i).getPsh_product_quantity()) *
                            Double.parseDouble(pshList.get(i).getPsh_product_tp());
                    break;
            }
        }
        // Profit = (net sales - cost sold) - (net returns - cost returned). For example,
        // (1000-50-700) - (100-0-80) = 250 - 20 = 230.
        profit.setText(MainHelper.formatter("regular",-2, String.valueOf((dsSubTotal-dsDiscount - dSold) - (dsrSubTotal-dsrDiscount - dReturned))) + " " + getString(R.string.tk));
        // Net profit subtracts today's expenses from the same figure: 230 - 30 = 200. Salary is
        // not deducted.
        netProfit.setText(MainHelper.formatter("regular",-2, String.valueOf((dsSubTotal-dsDiscount - dSold) - (dsrSubTotal-dsrDiscount - dReturned) - dExpenses)) + " " + getString(R.string.tk));
    }

    /**
     * Resets every shared total before summing, so a second call does not double-count. Then it
     * reads all transactions dated today and adds each row to the totals for its type.
     */
    private void fetchTransactionReport() {
        dsSubTotal = 0.0;dsrSubTotal = 0.0;dpSubTotal = 0.0;dprSubTotal = 0.0;drTotal = 0.0;
        dsDiscount = 0.0;dsrDiscount = 0.0;dpDiscount = 0.0;dprDiscount = 0.0;
        dExpenses = 0.0;dSalary = 0.0;dCashIn = 0.0;dCashOut = 0.0;

        // The same date is passed as start and end, so the range covers today only.
        Cursor cursor = mySQLiteHelper.fetchDateToDateTransaction(MainHelper.get_now(ReportActivity.this, "Date"), MainHelper.get_now(ReportActivity.this, "Date"));
        // An empty cursor skips the loop, leaving every total at zero.
        if (cursor.moveToFirst()){
            do {
                String trans_type = cursor.getString(cursor.getColumnIndex("trans_type"));
                switch (trans_type){
                    case "Sales":
                        dsSubTotal += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                        dsDiscount += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_discount")));
                        // Paid amounts go to cash in for Sales and PurchaseReturn, and to cash out
                        // for SalesReturn, Purchase, Expenses and Salary. This split is what the
                        // cash in and cash out rows show.
                        dCashIn += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SalesReturn":
                        dsrSubTotal += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                        dsrDiscount += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_discount")));
                        dCashOut += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Purchase":
                        dpSubTotal += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                        dpDiscount += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_discount")));
                        dCashOut += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "PurchaseReturn":
                        dprSubTotal += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                        dprDiscount += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_discount")));
                        dCashIn += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Reject":
                        // Rejects use trans_total, not a paid amount, and do not change cash in or
                        // cash out.
                        drTotal += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_total")));
                        break;
                    case "Expenses":
                        dExpenses += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "Salary":
                        dSalary += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    // The four *P_Payment types count as cash out and the four *R_Payment types as
                    // cash in. Any type not listed is ignored.
                    case "LP_Payment":
                    case "CP_Payment":
                    case "SP_Payment":
                    case "EP_Payment":
                        dCashOut += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                    case "LR_Payment":
                    case "CR_Payment":
                    case "SR_Payment":
                    case "ER_Payment":
                        dCashIn += Double.parseDouble(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                        break;
                }
            }while (cursor.moveToNext());
        }
        // Closed only after the full loop. An exception from parseDouble on a bad row would skip
        // this close.
        cursor.close();

        sales.setText(MainHelper.formatter("regular",-2, String.valueOf(dsSubTotal-dsDiscount)) + " " + getString(R.string.tk));
        salesReturn.setText(MainHelper.formatter("regular",-2, String.valueOf(dsrSubTotal-dsrDiscount)) + " " + getString(R.string.tk));
        purchase.setText(MainHelper.formatter("regular",-2, String.valueOf(dpSubTotal-dpDiscount)) + " " + getString(R.string.tk));
        purchaseReturn.setText(MainHelper.formatter("regular",-2, String.valueOf(dprSubTotal-dprDiscount)) + " " + getString(R.string.tk));
        reject.setText(MainHelper.formatter("regular",-2, String.valueOf(drTotal)) +" "+ getString(R.string.tk));
        expenses.setText(MainHelper.formatter("regular",-2, String.valueOf(dExpenses)) + " " + getString(R.string.tk));
        salary.setText(MainHelper.formatter("regular",-2, String.valueOf(dSalary)) + " " + getString(R.string.tk));
        cashIn.setText(MainHelper.formatter("regular",-2, String.valueOf(dCashIn)) + " " + getString(R.string.tk));
        cashOut.setText(MainHelper.formatter("regular",-2, String.valueOf(dCashOut)) + " " + getString(R.string.tk));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language through the shared static MainActivity instance, not
        // through this activity's own loadLocale.
        MainActivity.instance.loadLocale();
    }

    /**
     * Sets the JVM default locale and updates the resources configuration, then saves the code
     * under "lang" in the private "settings" preferences. The change affects views inflated
     * afterwards.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, dm);
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public void loadLocale(){
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Falls back to "bn" when no language has been saved. The value is written back through
        // setLocale even when it did not change.
        String language = sharedPreferences.getString("lang", "bn");
        setLocale(language);
    }
}
