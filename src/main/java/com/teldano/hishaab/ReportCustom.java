/*
 * Builds a date-range business report screen: the user picks start and end dates and, optionally,
 * type, brand and category filters, and a View tap runs three local SQLite queries that fill
 * summary cards for sales, returns, purchases, rejects, expenses, salary, cash flow and net
 * profit. fetchTransactionReport must run before fetchPshReport, because it fills the shared
 * double fields (VAT, discounts, paid amounts, expenses, salary, cash in and out) that
 * fetchPshReport reads to work out dues and profit. A card or row is shown only when its total is
 * above zero. Collapsible section bodies follow six shared boolean flags that hideView turns into
 * visibility. The saved language is applied before the layout is inflated, and it is applied again
 * when the configuration changes.
 */
package com.teldano.hishaab;

import HelperClass.MainHelper;
import HelperClass.MySQLiteHelper;

import ModelClass.ProductStockModel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Keeps every widget reference and every intermediate total in instance fields, so the View
 * handler and the three fetch methods talk to each other through shared state rather than through
 * return values.
 */
public class ReportCustom extends AppCompatActivity {

    /**
     * Raw yyyy-MM-dd strings copied from the hidden date fields on each View tap; all three fetch
     * methods pass them to the database helper as the range bounds.
     */
    private String sDate, eDate;
    /**
     * Row containers whose visibility is switched per total, so a row with a zero or negative
     * amount disappears from its card instead of showing an empty value.
     */
    private LinearLayout sTrans, sPaidAmountLayout, sVatLayout, sDiscountLayout, sTransportLayout, sLabourLayout, sDueLayout,
            srPaidAmountLayout, srVatLayout, srDiscountLayout, srTransportLayout, srLabourLayout, cTrans, eTrans,
            lTrans, salesTrans, salesReturnTrans, purchaseTrans, purchaseReturnTrans, expTrans, salaryTrans, pdLayout,
            ppaLayout, pDueLayout, prdLayout, prpaLayout, pbLayout, prbLayout;
    /**
     * Expense and salary totals come from the transaction query, while salaryOut repeats the
     * salary figure inside the transaction card.
     */
    private TextView expenses, salary, salaryOut;

    /**
     * One helper instance, created in onCreate, serves the expense, transaction, product statement
     * and dropdown list queries.
     */
    private MySQLiteHelper mySQLiteHelper;
    /**
     * Dropdown editors taken from the filter TextInputLayouts; loadType, loadBrand and
     * loadCategory attach their suggestion adapters.
     */
    private MaterialAutoCompleteTextView auto_type, auto_brand, auto_category;
    private TextView sales, salesReturn, purchase, purchaseReturn, reject, cashIn, cashOut, salesCashReceive,
            startDateView, startDate, endDateView, endDate, salesVat, salesDiscount, salesTransport,
            salesLabour, salesDue, salesReturnVat, salesReturnDiscount, salesReturnTransport,
            salesReturnLabour, salesReturnCashPayment, purchaseDiscount, purchasePaidAmount,
            purchaseDue, purchaseReturnDiscount, purchaseReturnPaidAmount, net_profit, salesProfit,
            salesReturnProfit, purchaseBonus, purchaseReturnBonus, purchaseOut, purchaseReturnIn;
    private TextView breakfast, travels, transport, labour, donations, stationery, electric_bill, store_rent, others;
    private TextInputLayout til_type, til_brand, til_category;
    /**
     * Replaced by the list that fetchProductStatement returns on each run, so rows from an earlier
     * report never carry over.
     */
    private List<ProductStockModel> pshList;
    private CardView cvSales, cvSalesReturn, cvPurchase, cvPurchaseReturn, cvExpenses, cvReject, cvSalary, cvNetProfit, cvTransaction;
    private TextView cIn, cOut, sIn, sOut, lIn, lOut, eIn, eOut, salesIn, salesReturnOut;
    private LinearLayout salesBody, salesReturnBody, purchaseBody, purchaseReturnBody, expensesBody, transBody,  breakfastLayout,
            travelsLayout, transportLayout, labourLayout, donationsLayout, stationeryLayout, electricBillLayout,
            storeRentLayout, othersLayout;
    /**
     * Suggestion lists for the three filter dropdowns, each replaced by fetchStringList when the
     * screen is created.
     */
    private ArrayList<String> TypeArrayList;
    private ArrayList<String> BrandArrayList;
    private ArrayList<String> CategoryArrayList;

    /**
     * Trimmed filter texts read on each View tap; all three empty selects the unfiltered branch of
     * fetchPshReport, which shows invoice-level figures.
     */
    private String type, brand, category;

    /**
     * Running totals that fetchTransactionReport resets and fills and fetchPshReport then reads,
     * so their values are only current after a transaction report has run for the same dates.
     */
    private double dpDiscount,dpPaidAmount,dsTransport, dsrTransport, dsLabour, dsrLabour, dsrDiscount, dsrPaidAmount,
            dsDiscount, dsPaidAmount, dsVat, dsrVat, dCashIn, dCashOut, dExpenses, dSalary, dprDiscount, dprPaidAmount;

    /**
     * Each flag says what the next tap on that section title will do: true shows the body, false
     * hides it. Every title handler flips only its own flag.
     */
    private boolean isSales, isSalesReturn, isPurchase, isPurchaseReturn, isExpenses, isTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language before setContentView, so the layout and toolbar title are
        // inflated with strings from the chosen locale.
        loadLocale();
        setContentView(R.layout.activity_report_custom);

        mySQLiteHelper = new MySQLiteHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.customized_report);
        setSupportActionBar(toolbar);

        til_type = findViewById(R.id.type);
        til_brand = findViewById(R.id.brand);
        til_category = findViewById(R.id.category);
        sales = findViewById(R.id.sales);
        salesReturn = findViewById(R.id.sales_return);
        purchase = findViewById(R.id.purchase);
        purchaseReturn = findViewById(R.id.purchase_return);
        reject = findViewById(R.id.reject);
        expenses = findViewById(R.id.expenses);
        salary = findViewById(R.id.salary);
        cashIn = findViewById(R.id.cash_in);
        cashOut = findViewById(R.id.cash_out);

        // These casts assume the filter layouts wrap MaterialAutoCompleteTextView editors; any
        // other editor type would raise ClassCastException here.
        auto_type = (MaterialAutoCompleteTextView)til_type.getEditText();
        auto_brand = (MaterialAutoCompleteTextView)til_brand.getEditText();
        auto_category = (MaterialAutoCompleteTextView)til_category.getEditText();
        // Each date has a visible view, which shows the formatted text and opens the picker, and a
        // separate field that holds the raw yyyy-MM-dd value used for queries.
        startDateView = findViewById(R.id.start_date_view);
        startDate = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date_view);
        endDate = findViewById(R.id.end_date);
        salesVat = findViewById(R.id.sales_vat);
        salesDiscount = findViewById(R.id.sales_discount);
        salesTransport = findViewById(R.id.sales_transport);
        salesLabour = findViewById(R.id.sales_labour);
        salesCashReceive = findViewById(R.id.sales_cash_receive);
        salesDue = findViewById(R.id.sales_due);
        salesProfit = findViewById(R.id.sales_profit);
        salesReturnVat = findViewById(R.id.sales_return_vat);
        salesReturnDiscount = findViewById(R.id.sales_return_discount);
        salesReturnTransport = findViewById(R.id.sales_return_transport);
        salesReturnLabour = findViewById(R.id.sales_return_labour);
        salesReturnCashPayment = findViewById(R.id.sales_return_cash_payment);
        salesReturnProfit=findViewById(R.id.sales_return_profit);
        sDueLayout = findViewById(R.id.layout_sales_due);
        sVatLayout = findViewById(R.id.layout_sales_vat);
        sDiscountLayout = findViewById(R.id.layout_sales_discount);
        sTransportLayout = findViewById(R.id.layout_sales_transport);
        sLabourLayout = findViewById(R.id.layout_sales_labour);
        sPaidAmountLayout = findViewById(R.id.layout_sales_cash_receive);
        srVatLayout = findViewById(R.id.layout_sales_return_vat);
        srDiscountLayout = findViewById(R.id.layout_sales_return_discount);
        srTransportLayout = findViewById(R.id.layout_sales_return_transport);
        srLabourLayout = findViewById(R.id.layout_sales_return_labour);
        srPaidAmountLayout = findViewById(R.id.layout_sales_return_cash_payment);
        purchaseDiscount = findViewById(R.id.purchase_discount);
        purchasePaidAmount = findViewById(R.id.purchase_cash_payment);
        purchaseDue = findViewById(R.id.purchase_due);
        purchaseReturnDiscount = findViewById(R.id.purchase_return_discount);
        purchaseReturnPaidAmount = findViewById(R.id.purchase_return_cash_receive);
        pdLayout = findViewById(R.id.layout_purchase_discount);
        ppaLayout = findViewById(R.id.layout_purchase_cash_payment);
        pDueLayout = findViewById(R.id.layout_purchase_due);
        prdLayout = findViewById(R.id.layout_purchase_return_discount);
        prpaLayout = findViewById(R.id.layout_purchase_return_cash_receive);
        net_profit = findViewById(R.id.net_profit);

        breakfast = findViewById(R.id.breakfast);
        travels = findViewById(R.id.travels);
        transport = findViewById(R.id.transport);
        labour = findViewById(R.id.labour_bill);
        donations = findViewById(R.id.donations);
        stationery = findViewById(R.id.stationery);
        electric_bill = findViewById(R.id.electric_bill);
        store_rent = findViewById(R.id.store_rent);
        others = findViewById(R.id.others);

        breakfastLayout = findViewById(R.id.layout_breakfast);
        travelsLayout = findViewById(R.id.layout_travels);
        transportLayout = findViewById(R.id.layout_transport);
        labourLayout = findViewById(R.id.layout_labour_bill);
        donationsLayout = findViewById(R.id.layout_donations);
        stationeryLayout = findViewById(R.id.layout_stationery);
        electricBillLayout = findViewById(R.id.layout_electric_bill);
        storeRentLayout = findViewById(R.id.layout_store_rent);
        othersLayout = findViewById(R.id.layout_others);

        cIn = findViewById(R.id.customer_in);
        cOut = findViewById(R.id.customer_out);
        sIn = findViewById(R.id.supplier_in);
        sOut = findViewById(R.id.supplier_out);
        lIn = findViewById(R.id.lender_in);
        lOut = findViewById(R.id.lender_out);
        eIn = findViewById(R.id.employee_in);
        eOut = findViewById(R.id.employee_out);

        salesIn = findViewById(R.id.sales_in);
        salesReturnOut = findViewById(R.id.sales_return_out);
        purchaseOut = findViewById(R.id.purchase_out);
        purchaseReturnIn = (TextView)findViewById(R.id.purchase_return_in);

        // expOut is declared near the end of the class but is assigned here like the other fields,
        // before any report can run.
        expOut = findViewById(R.id.expenses_out);
        salaryOut = findViewById(R.id.salary_out);


        cTrans = findViewById(R.id.layout_trans_customer);
        sTrans = findViewById(R.id.layout_trans_supplier);
        lTrans = findViewById(R.id.layout_trans_lender);
        eTrans = findViewById(R.id.layout_trans_employee);

        salesTrans = findViewById(R.id.layout_trans_sales);
        salesReturnTrans = findViewById(R.id.layout_trans_sales_return);
        purchaseTrans = findViewById(R.id.layout_trans_purchase);
        purchaseReturnTrans =findViewById(R.id.layout_trans_purchase_return);
        expTrans = findViewById(R.id.layout_trans_expenses);
        salaryTrans = findViewById(R.id.layout_trans_salary);


        pbLayout=findViewById(R.id.layout_purchase_bonus);
        prbLayout=findViewById(R.id.layout_purchase_return_bonus);
        purchaseBonus=findViewById(R.id.purchase_bonus);
        purchaseReturnBonus=findViewById(R.id.purchase_return_bonus);


        cvSales = findViewById(R.id.sales_cardView);
        cvSalesReturn = findViewById(R.id.sales_return_cardView);
        cvPurchase = findViewById(R.id.purchase_cardView);
        cvPurchaseReturn = findViewById(R.id.purchase_return_cardView);
        cvExpenses = findViewById(R.id.expenses_cardView);
        cvReject = findViewById(R.id.reject_cardView);
        cvSalary = findViewById(R.id.salary_cardView);
        cvNetProfit = findViewById(R.id.profit_cardView);
        cvTransaction = findViewById(R.id.transaction_cardView);

        salesBody = findViewById(R.id.sales_body);
        salesReturnBody = findViewById(R.id.sales_return_body);
        purchaseBody = findViewById(R.id.purchase_body);
        purchaseReturnBody = findViewById(R.id.purchase_return_body);
        expensesBody = findViewById(R.id.expenses_body);
        transBody = findViewById(R.id.transaction_body);

        TypeArrayList = new ArrayList<>();
        BrandArrayList = new ArrayList<>();
        CategoryArrayList = new ArrayList<>();
        pshList = new ArrayList<>();

        // Today's date is read once, so both pickers always open on the day the screen was
        // created, not on the last date picked.
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        startDateView.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, month, day) -> {
                        // DatePicker months are zero-based, hence the +1; single digits get a
                        // leading zero, so month index 2 and day 5 become "03" and "05", which
                        // keeps every stored date ten characters long.
                        String sMonth = String.valueOf(month + 1);
                        if (sMonth.length() == 1) { sMonth = ("0" + sMonth); }
                        String sDay = String.valueOf(day);
                        if (sDay.length() == 1) { sDay = ("0" + sDay); }
                        String ymd = year + "-" + sMonth + "-" + sDay;
                        // The visible view shows MainHelper's formatted form, while the raw ymd
                        // string stays in startDate for the query.
                        startDateView.setText(MainHelper.DateFormatter(ymd));
                        startDate.setText(ymd);

                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });

        // Same padding and split between display and raw value as the start picker, written to the
        // end date fields.
        endDateView.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (datePicker, year, month, day) -> {
                        String sMonth = String.valueOf(month + 1);
                        if (sMonth.length() == 1) { sMonth = ("0" + sMonth); }
                        String sDay = String.valueOf(day);
                        if (sDay.length() == 1) { sDay = ("0" + sDay); }
                        String ymd = year + "-" + sMonth + "-" + sDay;

                        endDateView.setText(MainHelper.DateFormatter(ymd));
                        // The raw end date is what the View handler copies into eDate.
                        endDate.setText(ymd);

                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });


        TextView view = findViewById(R.id.view);
        TextView clear = findViewById(R.id.clear);

        // Reads the filters and dates at tap time rather than caching them on change, so the
        // report always reflects what is on screen.
        view.setOnClickListener(v -> {

            // requireNonNull turns a missing editor into an immediate NullPointerException instead
            // of a later failure inside the query.
            type = Objects.requireNonNull(til_type.getEditText()).getText().toString().trim();
            brand = Objects.requireNonNull(til_brand.getEditText()).getText().toString().trim();
            category = Objects.requireNonNull(til_category.getEditText()).getText().toString().trim();

            sDate = startDate.getText().toString();
            eDate = endDate.getText().toString();

            // The start date is checked before the end date, so with both empty only the
            // start-date message appears. The order of the two dates is not compared here.
            if (sDate.isEmpty()){
                Toast.makeText(this, R.string.set_start_date, Toast.LENGTH_SHORT).show();
            } else if (eDate.isEmpty()) {
                Toast.makeText(this, R.string.set_end_date, Toast.LENGTH_SHORT).show();
            }else {
                // Order matters: fetchTransactionReport fills the shared totals that
                // fetchPshReport uses for VAT, discount, due and net profit rows.
                fetchTransactionReport();
                fetchPshReport();
                fetchExpensesReport();
            }

        });

        // Resets filters and both date pairs, restoring the placeholder labels on the visible date
        // views so an empty raw date again blocks View.
        clear.setOnClickListener(v -> {
            Objects.requireNonNull(til_type.getEditText()).setText("");
            Objects.requireNonNull(til_brand.getEditText()).setText("");
            Objects.requireNonNull(til_category.getEditText()).setText("");
            startDate.setText("");
            startDateView.setText(R.string.start_date);
            endDate.setText("");
            endDateView.setText(R.string.end_date);

            // Only the cards are hidden; section bodies and toggle flags keep their state, so a
            // reopened card shows whatever body was last expanded.
            cvSales.setVisibility(View.GONE);
            cvSalesReturn.setVisibility(View.GONE);
            cvPurchase.setVisibility(View.GONE);
            cvPurchaseReturn.setVisibility(View.GONE);
            cvReject.setVisibility(View.GONE);
            cvExpenses.setVisibility(View.GONE);
            cvSalary.setVisibility(View.GONE);
            cvTransaction.setVisibility(View.GONE);
            cvNetProfit.setVisibility(View.GONE);
        });

        // Nothing is shown until the first successful View tap, since every card is hidden and
        // every body collapsed here.
        cvSales.setVisibility(View.GONE);
        cvSalesReturn.setVisibility(View.GONE);
        cvPurchase.setVisibility(View.GONE);
        cvPurchaseReturn.setVisibility(View.GONE);
        cvReject.setVisibility(View.GONE);
        cvExpenses.setVisibility(View.GONE);
        cvSalary.setVisibility(View.GONE);
        cvTransaction.setVisibility(View.GONE);
        cvNetProfit.setVisibility(View.GONE);
        salesBody.setVisibility(View.GONE);
        salesReturnBody.setVisibility(View.GONE);
        purchaseBody.setVisibility(View.GONE);
        purchaseReturnBody.setVisibility(View.GONE);
        expensesBody.setVisibility(View.GONE);
        transBody.setVisibility(View.GONE);

        // All flags start true, so the first tap on any title expands that section.
        isSales = true;
        isSalesReturn = true;
        isPurchase = true;
        isPurchaseReturn = true;
        isExpenses = true;
        isTransaction = true;

        LinearLayout salesTitle, salesReturnTitle, purchaseTitle, purchaseReturnTitle, expensesTitle, transactionTitle;
        salesTitle = findViewById(R.id.sales_title);
        salesReturnTitle = findViewById(R.id.sales_return_title);
        purchaseTitle = findViewById(R.id.purchase_title);
        purchaseReturnTitle = findViewById(R.id.purchase_return_title);
        expensesTitle = findViewById(R.id.expenses_title);
        transactionTitle = findViewById(R.id.transaction_title);

        // Each title collapses the other sections, shows its own body, then toggles its own state
        salesTitle.setOnClickListener(view1 ->{
            // Setting the other flags false before hideView collapses their bodies; the shared
            // flags are then reset to true below so a later tap on another title expands it.
            isSalesReturn = false;
            isPurchase = false;
            isPurchaseReturn = false;
            isExpenses = false;
            isTransaction = false;
            // Trace with isSales true: hideView shows the sales body and hides the rest, then
            // isSales becomes false, so the next tap on this title hides the sales body and sets
            // it back to true.
            hideView();
            isSales = !isSales;
            isSalesReturn = true;
            isPurchase = true;
            isPurchaseReturn = true;
            isExpenses = true;
            isTransaction = true;
        });
        // Same collapse, show and toggle sequence as the sales title, applied to the sales-return
        // body.
        salesReturnTitle.setOnClickListener(view1 -> {
            isSales = false;
            isPurchase = false;
            isPurchaseReturn = false;
            isExpenses = false;
            isTransaction = false;
            hideView();
            isSalesReturn = !isSalesReturn;
            isSales = true;
            isPurchase = true;
            isPurchaseReturn = true;
            isExpenses = true;
            isTransaction = true;
        });
        // Same sequence for the purchase body.
        purchaseTitle.setOnClickListener(view1 -> {
            isSales = false;
            isSalesReturn = false;
            isPurchaseReturn = false;
            isExpenses = false;
            isTransaction = false;
            hideView();
            isPurchase = !isPurchase;
            isSales = true;
            isSalesReturn = true;
            isPurchaseReturn = true;
            isExpenses = true;
            isTransaction = true;
        });
        // Same sequence for the purchase-return body.
        purchaseReturnTitle.setOnClickListener(view1 -> {
            isSales = false;
            isSalesReturn = false;
            isPurchase = false;
            isExpenses = false;
            isTransaction = false;
            hideView();
            isPurchaseReturn = !isPurchaseReturn;
            isSales = true;
            isSalesReturn = true;
            isPurchase = true;
            isExpenses = true;
            isTransaction = true;
        });
        // Same sequence for the expenses body.
        expensesTitle.setOnClickListener(view1 -> {
            isSales = false;
            isSalesReturn = false;
            isPurchase = false;
            isPurchaseReturn = false;
            isTransaction = false;
            hideView();
            isExpenses = !isExpenses;
            isSales = true;
            isSalesReturn = true;
            isPurchase = true;
            isPurchaseReturn = true;
            isTransaction = true;
        });
        // Same sequence for the transaction body.
        transactionTitle.setOnClickListener(view1 -> {
            isSales = false;
            isSalesReturn = false;
            isPurchase = false;
            isPurchaseReturn = false;
            isExpenses = false;
            hideView();
            isTransaction = !isTransaction;
            isSales = true;
            isSalesReturn = true;
            isPurchase = true;
            isPurchaseReturn = true;
            isExpenses = true;
        });

        // Fills the filter dropdowns once at creation; values added to the database later appear
        // only after the screen is recreated.
        loadType();
        loadBrand();
        loadCategory();
    }

    /**
     * Maps each shared flag straight to its body's visibility; callers set the flags first, so the
     * order of the assignments around each call decides what is shown.
     */
    private void hideView(){
        salesBody.setVisibility(isSales?View.VISIBLE:View.GONE);
        salesReturnBody.setVisibility(isSalesReturn?View.VISIBLE:View.GONE);
        purchaseBody.setVisibility(isPurchase?View.VISIBLE:View.GONE);
        purchaseReturnBody.setVisibility(isPurchaseReturn?View.VISIBLE:View.GONE);
        expensesBody.setVisibility(isExpenses?View.VISIBLE:View.GONE);
        transBody.setVisibility(isTransaction?View.VISIBLE:View.GONE);
    }

    /**
     * Totals expense amounts per category for the chosen dates and shows only the categories whose
     * total is positive.
     */
    private void fetchExpensesReport(){
        double dBreakfast,dTravels, dTransport, dLabour, dDonations, dElectricBill, dStationery, dRent, dOthers;

        // Reset on every call because these are locals, so repeated View taps never add onto an
        // earlier result.
        dBreakfast = dTravels =dTransport =dLabour = dDonations = dElectricBill = dStationery = dRent = dOthers = 0;
        // The query takes only the two dates, so the type, brand and category filters have no
        // effect on the expense breakdown.
        Cursor cursor = mySQLiteHelper.fetchDateToDateExpenses(sDate, eDate);
        try {
        // An empty cursor skips the loop, leaving every total at zero, so every category row is
        // hidden below.
        if (cursor.moveToFirst()){
            do {
                String eExpItem = cursor.getString(cursor.getColumnIndex("exp_item"));
                // There is no default branch, so a label that matches none of the cases is
                // ignored. A null exp_item would make the String switch throw
                // NullPointerException.
                switch (eExpItem){
                    // Each category accepts either of two stored label spellings, and both add
                    // into the same total.
                    case "Breakfast":
                    case "নাস্তা":
                        // The amount is stored as text and parsed per row; a non-numeric value
                        // throws NumberFormatException, which ends the method, although the
                        // finally block still closes the cursor.
                        dBreakfast += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Travels":
                    case "\u09af\u09be\u09a4\u09be\u09df\u09be\u09a4":
                        dTravels += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Transport":
                    case "পরিবহন":
                        dTransport += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Labour bill":
                    case "লেবার বিল":
                        dLabour += Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Donations":
                    case "অনুদান":
                        dDonations +=  Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;

                    case "Electricity bill":
                    case "\u09ac\u09bf\u09a6\u09cd\u09af\u09c1\u09ce \u09ac\u09bf\u09b2":
                        dElectricBill +=  Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;

                    case "Stationery":
                    case "ষ্টেশনারী":
                        dStationery +=  Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Store rent":
                    case "\u09a6\u09cb\u0995\u09be\u09a8 \u09ad\u09be\u09a1\u09bc\u09be":
                        dRent +=  Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                    case "Others":
                    case "অন্যান্য":
                        dOthers +=  Double.parseDouble(cursor.getString(cursor.getColumnIndex("exp_amount")));
                        break;
                }

            }while (cursor.moveToNext());
        }
        } finally {
            // Closing in finally releases the cursor even when a parse fails partway through the
            // rows.
            cursor.close();
        }

        // Every total passes through the same MainHelper.formatter call used across this screen,
        // so all amounts render consistently.
        breakfast.setText(MainHelper.formatter("regular", -2, String.valueOf(dBreakfast)));
        travels.setText(MainHelper.formatter("regular", -2, String.valueOf(dTravels)));
        transport.setText(MainHelper.formatter("regular", -2, String.valueOf(dTransport)));
        labour.setText(MainHelper.formatter("regular", -2, String.valueOf(dLabour)));
        donations.setText(MainHelper.formatter("regular", -2, String.valueOf(dDonations)));
        electric_bill.setText(MainHelper.formatter("regular", -2, String.valueOf(dElectricBill)));
        stationery.setText(MainHelper.formatter("regular", -2, String.valueOf(dStationery)));
        store_rent.setText(MainHelper.formatter("regular", -2, String.valueOf(dRent)));
        others.setText(MainHelper.formatter("regular", -2, String.valueOf(dOthers)));

        // Rows with a total of zero or below stay hidden; for example, an expense entered as 0
        // leaves its row out entirely.
        if (dBreakfast > 0){
            breakfastLayout.setVisibility(View.VISIBLE);
        }else {
            breakfastLayout.setVisibility(View.GONE);
        }
        if (dTravels > 0){
            travelsLayout.setVisibility(View.VISIBLE);
        }else {
            travelsLayout.setVisibility(View.GONE);
        }
        if (dTransport > 0){
            transportLayout.setVisibility(View.VISIBLE);
        }else {
            transportLayout.setVisibility(View.GONE);
        }
        if (dLabour > 0){
            labourLayout.setVisibility(View.VISIBLE);
        }else {
            labourLayout.setVisibility(View.GONE);
        }
        if (dDonations > 0){
            donationsLayout.setVisibility(View.VISIBLE);
        }else {
            donationsLayout.setVisibility(View.GONE);
        }
        if (dElectricBill > 0){
            electricBillLayout.setVisibility(View.VISIBLE);
        }else {
            electricBillLayout.setVisibility(View.GONE);
        }
        if (dStationery > 0){
            stationeryLayout.setVisibility(View.VISIBLE);
        }else {
            stationeryLayout.setVisibility(View.GONE);
        }
        if (dRent > 0){
            storeRentLayout.setVisibility(View.VISIBLE);
        }else {
            storeRentLayout.setVisibility(View.GONE);
        }
        if (dOthers > 0){
            othersLayout.setVisibility(View.VISIBLE);
        }else {
            othersLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sums one date range of transactions into per-party in and out totals, invoice-level sales
     * and purchase figures, and overall cash in and out, then shows the transaction rows that have
     * amounts.
     */
    private void fetchTransactionReport() {

        // The shared fields are zeroed first because they outlive the call; without this, a second
        // View tap would add the new range on top of the old one.
        dsVat = dsrVat = dsDiscount = dsrDiscount = dpDiscount= dprDiscount= dsTransport = dsrTransport = dsLabour = dsrLabour =
                dsPaidAmount = dsrPaidAmount = dpPaidAmount = dprPaidAmount= dExpenses = dSalary = dCashIn = dCashOut = 0;

        // Party totals are local because only this method shows them; the other totals are fields
        // because fetchPshReport needs them.
        double dcIn, dcOut, dsIn, dsOut, dlIn, dlOut, deIn, deOut;
        dcIn = dcOut = dsIn = dsOut = dlIn = dlOut = deIn = deOut = 0;

        // Only the dates select rows, so these totals ignore the product filters, which is why
        // fetchPshReport hides them when a filter is set.
        Cursor c = mySQLiteHelper.fetchDateToDateTransaction(sDate, eDate);

        try {
        if (c.moveToFirst()){
            do {
                String eTransType = c.getString(c.getColumnIndex("trans_type"));

                // Types with names ending in R_Payment add to a party's in total and to dCashIn;
                // types ending in P_Payment add to the matching out total and to dCashOut.
                // Unlisted types are skipped.
                switch (eTransType){
                    case "CR_Payment":
                        dcIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SR_Payment":
                        dsIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                    case "LR_Payment":
                        dlIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    case "ER_Payment":
                        deIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    // A Sales row with paid amount 500 adds 500 to both dsPaidAmount and dCashIn,
                    // and its VAT, transport, labour and discount feed the sales card rows.
                    case "Sales":
                        dsPaidAmount += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dsVat += Double.parseDouble(c.getString(c.getColumnIndex("trans_vat")));
                        dsTransport += Double.parseDouble(c.getString(c.getColumnIndex("trans_transport")));
                        dsLabour += Double.parseDouble(c.getString(c.getColumnIndex("trans_labour")));
                        dsDiscount += Double.parseDouble(c.getString(c.getColumnIndex("trans_discount")));
                        dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    // Money paid back on a sales return counts as cash out, and its charges feed
                    // the sales-return rows.
                    case "SalesReturn":
                        dsrPaidAmount += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dsrVat += Double.parseDouble(c.getString(c.getColumnIndex("trans_vat")));
                        dsrTransport += Double.parseDouble(c.getString(c.getColumnIndex("trans_transport")));
                        dsrLabour += Double.parseDouble(c.getString(c.getColumnIndex("trans_labour")));
                        dsrDiscount += Double.parseDouble(c.getString(c.getColumnIndex("trans_discount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    case "CP_Payment":
                        dcOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    case "SP_Payment":
                        dsOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                    case "LP_Payment":
                        dlOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                    case "EP_Payment":
                        deOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                    // Purchase paid amounts count as cash out; purchase discount is kept for the
                    // purchase due figure.
                    case "Purchase":
                        dpPaidAmount += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dpDiscount += Double.parseDouble(c.getString(c.getColumnIndex("trans_discount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    // Money received on a purchase return counts as cash in.
                    case "PurchaseReturn":
                        dprPaidAmount += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dprDiscount += Double.parseDouble(c.getString(c.getColumnIndex("trans_discount")));
                       dCashIn += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        break;
                    // Expenses and salary are both cash out and also feed their own cards and the
                    // net profit sum.
                    case "Expenses":
                        dExpenses += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                    case "Salary":
                        dSalary += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));
                        dCashOut += Double.parseDouble(c.getString(c.getColumnIndex("trans_paid_amount")));

                        break;
                }
            }while (c.moveToNext());
        }
        } finally {
            c.close();
        }

        // Headline cash totals; dCashIn and dCashOut also decide whether the transaction card
        // appears in fetchPshReport.
        expenses.setText(MainHelper.formatter("regular", -2, String.valueOf(dExpenses)));
        salary.setText(MainHelper.formatter("regular", -2, String.valueOf(dSalary)));
        cashIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dCashIn)));
        cashOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dCashOut)));


        cIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dcIn)));
        sIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dsIn)));
        lIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dlIn)));
        eIn.setText(MainHelper.formatter("regular", -2, String.valueOf(deIn)));

        cOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dcOut)));
        sOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dsOut)));
        lOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dlOut)));
        eOut.setText(MainHelper.formatter("regular", -2, String.valueOf(deOut)));


        // The same paid amounts appear again as rows of the transaction card, separate from the
        // sales and purchase cards.
        salesIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dsPaidAmount)));
        salesReturnOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrPaidAmount)));
        purchaseOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dpPaidAmount)));
        purchaseReturnIn.setText(MainHelper.formatter("regular", -2, String.valueOf(dprPaidAmount)));

        expOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dExpenses)));
        salaryOut.setText(MainHelper.formatter("regular", -2, String.valueOf(dSalary)));


        // A party row appears when money moved in either direction; with the non-short-circuit |
        // both sides are evaluated, which makes no difference for these comparisons.
        if ((dcOut > 0 | dcIn > 0)){
            cTrans.setVisibility(View.VISIBLE);
        }else {
            cTrans.setVisibility(View.GONE);
        }
        if ((dsOut > 0 | dsIn > 0)){
            sTrans.setVisibility(View.VISIBLE);
        }else {
            sTrans.setVisibility(View.GONE);
        }
        if ((dlOut > 0 | dlIn > 0)){
            lTrans.setVisibility(View.VISIBLE);
        }else {
            lTrans.setVisibility(View.GONE);
        }
        if ((deIn > 0 | deOut > 0)){
            eTrans.setVisibility(View.VISIBLE);
        }else {
            eTrans.setVisibility(View.GONE);
        }


        // Document-type rows appear only when their paid amount is positive, so a sale with
        // nothing paid leaves the sales row hidden.
        if (dsPaidAmount > 0){
            salesTrans.setVisibility(View.VISIBLE);
        }else {
            salesTrans.setVisibility(View.GONE);
        }
        if (dsrPaidAmount > 0){
            salesReturnTrans.setVisibility(View.VISIBLE);
        }else {
            salesReturnTrans.setVisibility(View.GONE);
        }
        if (dpPaidAmount > 0){
            purchaseTrans.setVisibility(View.VISIBLE);
        }else {
            purchaseTrans.setVisibility(View.GONE);
        }
        if (dprPaidAmount > 0){
            purchaseReturnTrans.setVisibility(View.VISIBLE);
        }else {
            purchaseReturnTrans.setVisibility(View.GONE);
        }


        // Expense and salary rows in the transaction card follow the same positive-only rule.
        if (dExpenses > 0){
            expTrans.setVisibility(View.VISIBLE);
        }else {
            expTrans.setVisibility(View.GONE);
        }
        if (dSalary > 0){
            salaryTrans.setVisibility(View.VISIBLE);
        }else {
            salaryTrans.setVisibility(View.GONE);
        }
    }

    /**
     * Totals product statement rows by document type for the dates and filters, derives cost and
     * bonus values, then fills the cards. In the unfiltered case it also shows dues and profit
     * from the totals left by fetchTransactionReport.
     */
    private void fetchPshReport() {

        // Bonus values and costs are locals, rebuilt on each call from the product rows.
        double sPurchaseBonus=0,srPurchaseBonus=0;
        double dSales, dSalesReturn, dPurchase, dPurchaseReturn, dReject;
        double dsCost=0,srCost=0;

        dSales = dSalesReturn = dPurchase = dPurchaseReturn = dReject = 0;

        // The five document types are passed as one pre-quoted, comma-separated string together
        // with the three filters, so an empty filter string reaches the helper unchanged.
        pshList = mySQLiteHelper.fetchProductStatement(type, brand, category,"'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn',  'Reject'", sDate, eDate);
        for(int i = 0; i< pshList.size(); i++){
            String eType = pshList.get(i).getPsh_type();
            // Types outside the five cases fall through the switch without a default and add
            // nothing.
            switch (eType) {
                case "Sales":
                    dSales += Double.parseDouble(pshList.get(i).getPsh_product_value());
                    // Cost is quantity times the per-unit tp value; 3 units at tp 40 add 120 to
                    // dsCost, and a sale value of 150 for them leaves 30 before discount.
                    dsCost +=(Double.parseDouble(pshList.get(i).getPsh_product_quantity())*
                            Double.parseDouble(pshList.get(i).getPsh_product_tp()));
                    break;
                case "SalesReturn":
                    dSalesReturn += Double.parseDouble(pshList.get(i).getPsh_product_value());
                    srCost +=(Double.parseDouble(pshList.get(i).getPsh_product_quantity())*
                            Double.parseDouble(pshList.get(i).getPsh_product_tp()));
                    break;
                case "Reject":
                    // Rejects only add to a value total; they take no part in any profit figure
                    // here.
                    dReject += Double.parseDouble(pshList.get(i).getPsh_product_value());
                    break;
                case "Purchase":
                    dPurchase += Double.parseDouble(pshList.get(i).getPsh_product_value());
                    // Bonus quantity is valued at the same tp, so 2 bonus units at tp 40 add 80 to
                    // the purchase bonus.
                    sPurchaseBonus +=(Double.parseDouble(pshList.get(i).getPsh_product_bonus_quantity())*
                            Double.parseDouble(pshList.get(i).getPsh_product_tp()));
                    break;
                case "PurchaseReturn":
                    dPurchaseReturn += Double.parseDouble(pshList.get(i).getPsh_product_value());
                    srPurchaseBonus +=(Double.parseDouble(pshList.get(i).getPsh_product_bonus_quantity())*
                            Double.parseDouble(pshList.get(i).getPsh_product_tp()));
                    break;
            }
        }

        // Card headline values are set even when zero; the visibility checks below then hide those
        // cards.
        sales.setText(MainHelper.formatter("regular", -2, String.valueOf(dSales)));
        salesReturn.setText(MainHelper.formatter("regular", -2, String.valueOf(dSalesReturn)));
        purchase.setText(MainHelper.formatter("regular", -2, String.valueOf(dPurchase)));
        purchaseReturn.setText(MainHelper.formatter("regular", -2, String.valueOf(dPurchaseReturn)));
        reject.setText(MainHelper.formatter("regular", -2, String.valueOf(dReject)));

        // A card appears only when its value is above zero, so the sales card stays hidden for a
        // range with no sales.
        if (dSales > 0){
            cvSales.setVisibility(View.VISIBLE);
        }else {
            cvSales.setVisibility(View.GONE);
        }
        if (dSalesReturn > 0){
            cvSalesReturn.setVisibility(View.VISIBLE);
        }else {
            cvSalesReturn.setVisibility(View.GONE);
        }
        if (dPurchase > 0){
            cvPurchase.setVisibility(View.VISIBLE);
        }else {
            cvPurchase.setVisibility(View.GONE);
        }
        if (dPurchaseReturn > 0){
            cvPurchaseReturn.setVisibility(View.VISIBLE);
        }else {
            cvPurchaseReturn.setVisibility(View.GONE);
        }
        if (dReject > 0){
            cvReject.setVisibility(View.VISIBLE);
        }else {
            cvReject.setVisibility(View.GONE);
        }

        // Bonus rows inside the purchase and purchase-return cards follow the same positive-only
        // rule.
        purchaseBonus.setText(MainHelper.formatter("regular", -2, String.valueOf(sPurchaseBonus)));
        purchaseReturnBonus.setText(MainHelper.formatter("regular", -2, String.valueOf(srPurchaseBonus)));

        if (sPurchaseBonus>0){
            pbLayout.setVisibility(View.VISIBLE);
        }else {
            pbLayout.setVisibility(View.GONE);
        }
        if (srPurchaseBonus>0){
            prbLayout.setVisibility(View.VISIBLE);
        }else {
            prbLayout.setVisibility(View.GONE);
        }


        // The net profit card is shown after every successful run, even when every total is zero.
        cvNetProfit.setVisibility(View.VISIBLE);

        // With no filter set, invoice-level figures from fetchTransactionReport describe the same
        // rows as the product totals, so they are shown; the non-short-circuit & evaluates all
        // three isEmpty calls.
        if (type.isEmpty() & brand.isEmpty() & category.isEmpty()){
            salesVat.setText(MainHelper.formatter("regular", -2, String.valueOf(dsVat)));
            salesReturnVat.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrVat)));
            salesDiscount.setText(MainHelper.formatter("regular", -2, String.valueOf(dsDiscount)));
            salesReturnDiscount.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrDiscount)));
            salesTransport.setText(MainHelper.formatter("regular", -2, String.valueOf(dsTransport)));
            salesReturnTransport.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrTransport)));
            salesLabour.setText(MainHelper.formatter("regular", -2, String.valueOf(dsLabour)));
            salesReturnLabour.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrLabour)));
            salesCashReceive.setText(MainHelper.formatter("regular", -2, String.valueOf(dsPaidAmount)));
            salesReturnCashPayment.setText(MainHelper.formatter("regular", -2, String.valueOf(dsrPaidAmount)));
            // Due adds transport and labour and subtracts discount and paid amount: sales 1000,
            // discount 50, transport 30, labour 20, paid 900 gives 1000 - 50 + 30 + 20 - 900 =
            // 100.
            salesDue.setText(MainHelper.formatter("regular", -2, String.valueOf(dSales - dsDiscount + dsTransport + dsLabour - dsPaidAmount)));
            // Sales profit subtracts cost and discount: sales 1000, cost 700, discount 50 gives
            // 250.
            salesProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(dSales -dsCost- dsDiscount)));
            salesReturnProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(dSalesReturn-srCost- dsrDiscount)));
            purchaseDiscount.setText(MainHelper.formatter("regular", -2, String.valueOf(dpDiscount)));
            purchasePaidAmount.setText(MainHelper.formatter("regular", -2, String.valueOf(dpPaidAmount)));
            // Purchase due is value minus paid minus discount: 800 - 600 - 50 = 150.
            purchaseDue.setText(MainHelper.formatter("regular", -2, String.valueOf(dPurchase - dpPaidAmount - dpDiscount)));
            purchaseReturnDiscount.setText(MainHelper.formatter("regular", -2, String.valueOf(dprDiscount)));
            purchaseReturnPaidAmount.setText(MainHelper.formatter("regular", -2, String.valueOf(dprPaidAmount)));
            // Worked example: sales 1000, discount 50, cost 700, return 100 with no discount and
            // cost 80, expenses 60 gives 1000 - 50 - 700 - (100 - 0 - 80) - 60 = 170. Salary is
            // not part of this sum.
            net_profit.setText(MainHelper.formatter("regular", -2, String.valueOf(dSales -dsDiscount- dsCost -
                    (dSalesReturn - dsrDiscount -srCost)- dExpenses)));

            // Each invoice-level row is shown only when its total is positive, the same rule as
            // the cards.
            if (dsVat > 0){
                sVatLayout.setVisibility(View.VISIBLE);
            }else {
                sVatLayout.setVisibility(View.GONE);
            }

            if (dsDiscount > 0){
                sDiscountLayout.setVisibility(View.VISIBLE);
            }else {
                sDiscountLayout.setVisibility(View.GONE);
            }
            if (dsTransport > 0){
                sTransportLayout.setVisibility(View.VISIBLE);
            }else {
                sTransportLayout.setVisibility(View.GONE);
            }
            if (dsLabour > 0){
                sLabourLayout.setVisibility(View.VISIBLE);
            }else {
                sLabourLayout.setVisibility(View.GONE);
            }
            if (dsPaidAmount > 0){
                sPaidAmountLayout.setVisibility(View.VISIBLE);
            }else {
                sPaidAmountLayout.setVisibility(View.GONE);
            }
            // Uses the same expression as the due text above, so the due row hides when the due is
            // zero or overpaid.
            if ((dSales - dsDiscount + dsTransport + dsLabour - dsPaidAmount) > 0){
                sDueLayout.setVisibility(View.VISIBLE);
            }else {
                sDueLayout.setVisibility(View.GONE);
            }

            if (dsrVat > 0){
                srVatLayout.setVisibility(View.VISIBLE);
            }else {
                srVatLayout.setVisibility(View.GONE);
            }
            if (dsrDiscount > 0){
                srDiscountLayout.setVisibility(View.VISIBLE);
            }else {
                srDiscountLayout.setVisibility(View.GONE);
            }
            if (dsrTransport > 0){
                srTransportLayout.setVisibility(View.VISIBLE);
            }else {
                srTransportLayout.setVisibility(View.GONE);
            }
            if (dsrLabour > 0){
                srLabourLayout.setVisibility(View.VISIBLE);
            }else {
                srLabourLayout.setVisibility(View.GONE);
            }
            if (dsrPaidAmount > 0){
                srPaidAmountLayout.setVisibility(View.VISIBLE);
            }else {
                srPaidAmountLayout.setVisibility(View.GONE);
            }

            if (dpDiscount > 0){
                pdLayout.setVisibility(View.VISIBLE);
            }else {
                pdLayout.setVisibility(View.GONE);
            }
            if (dpPaidAmount > 0){
                ppaLayout.setVisibility(View.VISIBLE);
            }else {
                ppaLayout.setVisibility(View.GONE);
            }
            // The purchase due row likewise hides when paid amount plus discount cover the
            // purchase value.
            if ((dPurchase- dpPaidAmount - dpDiscount) > 0){
                pDueLayout.setVisibility(View.VISIBLE);
            }else {
                pDueLayout.setVisibility(View.GONE);
            }

            if (dprDiscount > 0){
                prdLayout.setVisibility(View.VISIBLE);
            }else {
                prdLayout.setVisibility(View.GONE);
            }
            if (dprPaidAmount > 0){
                prpaLayout.setVisibility(View.VISIBLE);
            }else {
                prpaLayout.setVisibility(View.GONE);
            }

            // The expense, transaction and salary cards depend on the date-only transaction
            // totals, so they are shown only in this unfiltered branch.
            if (dExpenses > 0){
                cvExpenses.setVisibility(View.VISIBLE);
            }else {
                cvExpenses.setVisibility(View.GONE);
            }

            if ((dCashIn > 0 | dCashOut > 0)){
                cvTransaction.setVisibility(View.VISIBLE);
            }else {
                cvTransaction.setVisibility(View.GONE);
            }
            if (dSalary > 0){
                cvSalary.setVisibility(View.VISIBLE);
            }else {
                cvSalary.setVisibility(View.GONE);
            }

        }else {

            sVatLayout.setVisibility(View.GONE);
            sDiscountLayout.setVisibility(View.GONE);
            sTransportLayout.setVisibility(View.GONE);
            sLabourLayout.setVisibility(View.GONE);
            sPaidAmountLayout.setVisibility(View.GONE);
            sDueLayout.setVisibility(View.GONE);

            srVatLayout.setVisibility(View.GONE);
            srDiscountLayout.setVisibility(View.GONE);
            srTransportLayout.setVisibility(View.GONE);
            srLabourLayout.setVisibility(View.GONE);
            srPaidAmountLayout.setVisibility(View.GONE);

            pdLayout.setVisibility(View.GONE);
            prdLayout.setVisibility(View.GONE);

            ppaLayout.setVisibility(View.GONE);
            prpaLayout.setVisibility(View.GONE);
            pDueLayout.setVisibility(View.GONE);

            // Without invoice discounts available, filtered profit is value minus cost: sales 150
            // at cost 120 shows 30.
            salesProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(dSales -dsCost)));
            salesReturnProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(dSalesReturn-srCost)));

            cvExpenses.setVisibility(View.GONE);
            cvTransaction.setVisibility(View.GONE);
            cvSalary.setVisibility(View.GONE);

            // Filtered net profit leaves out discounts and expenses: sales 1000, cost 700, return
            // 100, return cost 80 gives 300 - 20 = 280.
            net_profit.setText(MainHelper.formatter("regular", -2, String.valueOf((dSales -dsCost) -
                    (dSalesReturn - srCost))));
        }

    }
    /**
     * Replaces the suggestion list from the helper and attaches it through a raw-typed
     * ArrayAdapter using the platform dropdown row layout.
     */
    private void loadType() {
        TypeArrayList = mySQLiteHelper.fetchStringList("type");
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, TypeArrayList);
        auto_type.setAdapter(adapter);
    }

    /**
     * Same pattern for brand suggestions.
     */
    private void loadBrand() {
        BrandArrayList = mySQLiteHelper.fetchStringList("brand");
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, BrandArrayList);
        auto_brand.setAdapter(adapter);
    }

    /**
     * Same pattern for category suggestions.
     */
    private void loadCategory() {
        CategoryArrayList = mySQLiteHelper.fetchStringList("category");
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, CategoryArrayList);
        auto_category.setAdapter(adapter);
    }

    /**
     * Text view for the expenses amount in the transaction card, assigned in onCreate and written
     * in fetchTransactionReport.
     */
    private TextView expOut;

    /**
     * Applies a language code to the process default locale and to this activity's resources, then
     * saves it so loadLocale restores it next time.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // updateConfiguration changes the resources already loaded, so only views inflated after
        // this call pick up the new strings, which is why onCreate calls it before setContentView.
        res.updateConfiguration(config, res.getDisplayMetrics());

        // Stored under "lang" in the private "settings" preferences, the same key loadLocale
        // reads.
        SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the saved code and reapplies it; setLocale writes the value back, so the preference
     * always holds what was last applied.
     */
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // With nothing saved yet the code falls back to "bn".
        String language = prefs.getString("lang", "bn");
        setLocale(language);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The reload goes through MainActivity's static instance rather than this activity's own
        // loadLocale.
        MainActivity.instance.loadLocale();
    }


}
