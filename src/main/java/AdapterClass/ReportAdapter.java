/*
 * Binds a list of ReportModel rows to the row_report layout, turning each row's string amounts
 * into displayed totals, derived figures and per-section details. Construction first applies the
 * language saved under "lang" in the "settings" preferences (default "bn") to the context's
 * resources and the process default locale. After that, onCreateViewHolder inflates rows and
 * onBindViewHolder parses the amounts with Double.parseDouble, sums the derived values and hides
 * detail lines whose amount is not positive. Each ReportModel also carries eight expansion flags.
 * A click on a section title toggles one flag, clears the other seven and rebinds that row, so at
 * most one section stays open per row after any click.
 */
package AdapterClass;

import HelperClass.MainHelper;

import ModelClass.ReportModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teldano.hishaab.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * Holds the report list and context given at construction. The list is read by position both
 * during binding and inside the title click listeners, so its order and size must match what the
 * adapter last reported through getItemCount.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder> {

    /**
     * Backing data. The same ReportModel objects also store each row's expansion state, which is
     * why that state survives view recycling.
     */
    private final List<ReportModel> list;
    private final Context context;
    /**
     * Set in the constructor from the adapter's context, then replaced in onCreateViewHolder with
     * one from the parent's context, so rows are inflated with the inflater of the view they
     * attach to.
     */
    private LayoutInflater inflater;

    /**
     * Applies the saved language before any row is created, so resource strings resolved during
     * inflation use that locale. If loadLocale throws, the exception is printed and the inflater
     * assignment after it is skipped; onCreateViewHolder covers that by assigning its own.
     */
    public ReportAdapter(List<ReportModel> list, Context context) {
        this.list = list;
        this.context = context;

        try {
            loadLocale();
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates row_report with attachToRoot false, because RecyclerView adds the row itself.
     * viewType is ignored since every row uses the same layout.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_report, parent, false);
        return new MyViewHolder(view);
    }


    /**
     * Fills every text in the row from the model at position, then sets section and detail
     * visibility. Every amount goes through MainHelper.formatter with the same "regular" and -2
     * arguments. Each amount field read with Double.parseDouble must hold a number string, since a
     * null or non-numeric value throws and stops the bind for that row.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final ReportModel model = list.get(position);

        // The report type picks how report_date is shown. "0" uses MainHelper.DateFormatter, "1"
        // uses MainHelper.MonthFormatter and "2" prints the value as a number. Any other type
        // matches no case and leaves the date text as it was last set on this holder.
        switch (model.getReport_type()) {
            case "0": {
                holder.date.setText(MainHelper.DateFormatter(model.getReport_date()));
                break;
            }
            case "1": {
                holder.date.setText(MainHelper.MonthFormatter(model.getReport_date()));
                break;
            }
            case "2": {
                // The pattern pads to at least three digits and prints no decimals. So "7" becomes
                // "007", "2024" stays "2024", and "12.5" rounds half-even to "012".
                DecimalFormat df = new DecimalFormat("#000");
                holder.date.setText(df.format(Double.parseDouble(model.getReport_date())));
                break;
            }
        }

        holder.sales.setText(MainHelper.formatter("regular", -2, model.getReport_sales()));
        holder.salesReturn.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return()));
        holder.purchase.setText(MainHelper.formatter("regular", -2, model.getReport_purchase()));
        holder.purchaseReturn.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_return()));
        holder.reject.setText(MainHelper.formatter("regular", -2, model.getReport_reject()));

        // Total expenses is the sum of the nine expense heads. For example, breakfast 50, travel
        // 100, transport 30 and the other six at 0 give 180.0. This exp value is reused for the
        // expenses summary, cash out, net profit, the expenses transfer line and its visibility
        // test, so changing which heads count here changes all five.
        double exp = Double.parseDouble(model.getReport_exp_breakfast())
                + Double.parseDouble(model.getReport_exp_travel())
                + Double.parseDouble(model.getReport_exp_transport())
                + Double.parseDouble(model.getReport_exp_labour_bill())
                + Double.parseDouble(model.getReport_exp_donation())
                + Double.parseDouble(model.getReport_exp_stationery())
                + Double.parseDouble(model.getReport_exp_electricity_bill())
                + Double.parseDouble(model.getReport_exp_store_rent())
                + Double.parseDouble(model.getReport_exp_others());

        // exp is a double, so String.valueOf gives text such as "180.0" rather than the raw model
        // string that the other calls pass.
        holder.expenses.setText(MainHelper.formatter("regular", -2, String.valueOf(exp)));
        holder.salary.setText(MainHelper.formatter("regular", -2, model.getReport_salary()));

        // Cash in adds the cr, sr, lr and er payments (shown in the customer, supplier, lender and
        // employee "in" lines) to the cash received on sales and on purchase returns.
        double cashIn = Double.parseDouble(model.getReport_cr_payment())
                + Double.parseDouble(model.getReport_sr_payment())
                + Double.parseDouble(model.getReport_lr_payment())
                + Double.parseDouble(model.getReport_er_payment())
                + Double.parseDouble(model.getReport_sales_paid_amount())
                + Double.parseDouble(model.getReport_purchase_return_paid_amount());

        // Cash out mirrors cash in with the cp, sp, lp and ep payments and the amounts paid on
        // sales returns and purchases. It also counts the full exp total and salary, so expenses
        // and salary are treated as cash paid. For example, payments of 100, 0, 0 and 50, returns
        // paid 20, purchases paid 500, exp 180 and salary 300 give 1150.0.
        double cashOut = Double.parseDouble(model.getReport_cp_payment())
                + Double.parseDouble(model.getReport_sp_payment())
                + Double.parseDouble(model.getReport_lp_payment())
                + Double.parseDouble(model.getReport_ep_payment())
                + Double.parseDouble(model.getReport_sales_return_paid_amount())
                + Double.parseDouble(model.getReport_purchase_paid_amount())
                + exp
                + Double.parseDouble(model.getReport_salary());

        holder.cashIn.setText(MainHelper.formatter("regular", -2, String.valueOf(cashIn)));
        holder.cashOut.setText(MainHelper.formatter("regular", -2, String.valueOf(cashOut)));
        // The stock MRP string is parsed and turned back into text, so the formatter receives
        // "1500.0" for "1500". The detailed stock_mrp line further down passes the raw string
        // instead.
        holder.stock.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_stock_mrp()))));

        // Debts negates the customer and employee debts and adds the supplier and lender debts as
        // they are. Customer 200, employee 0, supplier 300 and lender 50 give -200 + 0 + 300 + 50
        // = 150.0. The per-party debt lines below apply the same sign to each part, so they add up
        // to this total.
        double debts = (Double.parseDouble(model.getReport_c_debts()) * -1)
                + (Double.parseDouble(model.getReport_e_debts()) * -1)
                + Double.parseDouble(model.getReport_s_debts())
                + Double.parseDouble(model.getReport_l_debts());

        // Owed uses the opposite signs: supplier and lender owed are negated, while customer and
        // employee owed are added. Customer 400, employee 0, supplier 100 and lender 0 give 300.0.
        double owed = (Double.parseDouble(model.getReport_s_owed()) * -1)
                + (Double.parseDouble(model.getReport_l_owed()) * -1)
                + Double.parseDouble(model.getReport_c_owed())
                + Double.parseDouble(model.getReport_e_owed());

        holder.debts.setText(MainHelper.formatter("regular", -2, String.valueOf(debts)));
        holder.owed.setText(MainHelper.formatter("regular", -2, String.valueOf(owed)));
        // Cash in hand, cash in bank and other balances are shown from the raw model strings, and
        // are parsed again below for net worth.
        holder.cashInHand.setText(MainHelper.formatter("regular", -2, model.getReport_user_balance()));
        holder.cashInBank.setText(MainHelper.formatter("regular", -2, model.getReport_bank_balance()));
        holder.othersBalance.setText(MainHelper.formatter("regular", -2, model.getReport_others_balance()));

        // Net profit is sales margin less sales discount, less sales return margin, plus sales
        // return discount, less all expenses. Margin 1000, discount 50, return margin 100, return
        // discount 10 and exp 180 give 680.0. Salary is not subtracted here, although it counts in
        // cash out.
        double netProfit = Double.parseDouble(model.getReport_sales_margin())
                - Double.parseDouble(model.getReport_sales_discount())
                - Double.parseDouble(model.getReport_sales_return_margin())
                + Double.parseDouble(model.getReport_sales_return_discount())
                - exp;
        holder.netProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(netProfit)));

        // Net worth adds the three balances and stock at the tp value, then adds owed and
        // subtracts debts. Balances 500, 1000 and 0, stock tp 2000, owed 300 and debts 150 give
        // 3650.0. It uses stock_tp, while the stock summary shows stock_mrp.
        double netWorth = Double.parseDouble(model.getReport_user_balance())
                + Double.parseDouble(model.getReport_bank_balance())
                + Double.parseDouble(model.getReport_others_balance())
                + Double.parseDouble(model.getReport_stock_tp())
                + owed
                - debts;
        holder.netWorth.setText(MainHelper.formatter("regular", -2, String.valueOf(netWorth)));

        // Due on sales is the sales amount plus transport and labour charges, minus discount and
        // cash received. Sales 5000, transport 100, labour 50, discount 200 and received 3000
        // leave 1950.0. VAT is not part of this sum.
        double sDueSales = Double.parseDouble(model.getReport_sales())
                + Double.parseDouble(model.getReport_sales_transport())
                + Double.parseDouble(model.getReport_sales_labour())
                - Double.parseDouble(model.getReport_sales_discount())
                - Double.parseDouble(model.getReport_sales_paid_amount());


        holder.sVat.setText(MainHelper.formatter("regular", -2, model.getReport_sales_vat()));
        holder.sDiscount.setText(MainHelper.formatter("regular", -2, model.getReport_sales_discount()));
        holder.sTransport.setText(MainHelper.formatter("regular", -2, model.getReport_sales_transport()));
        holder.sLabour.setText(MainHelper.formatter("regular", -2, model.getReport_sales_labour()));
        holder.sCashReceive.setText(MainHelper.formatter("regular", -2, model.getReport_sales_paid_amount()));
        holder.sDueSales.setText(MainHelper.formatter("regular", -2, String.valueOf(sDueSales)));
        // Sales profit is margin minus discount, the same first two terms used in net profit.
        holder.sProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_sales_margin()) - Double.parseDouble(model.getReport_sales_discount()))));

        holder.srVat.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_vat()));
        holder.srDiscount.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_discount()));
        holder.srTransport.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_transport()));
        holder.srLabour.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_labour()));
        holder.srCashPayment.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_paid_amount()));
        // Sales return profit is its margin minus its discount. Net profit applies this same pair
        // with the opposite sign.
        holder.srProfit.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_sales_return_margin()) - Double.parseDouble(model.getReport_sales_return_discount()))));

        holder.pBonus.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_bonus()));
        holder.pDiscount.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_discount()));
        // Due on purchases is purchase minus cash paid minus discount, so 8000, 5000 and 300 leave
        // 2700.0. Bonus is shown but not subtracted.
        holder.pDuePurchase.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_purchase()) - Double.parseDouble(model.getReport_purchase_paid_amount()) - Double.parseDouble(model.getReport_purchase_discount()))));
        holder.pCashPayment.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_paid_amount()));

        holder.prBonus.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_return_bonus()));
        holder.prDiscount.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_return_discount()));
        holder.prCashReceive.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_return_paid_amount()));

        // The nine expense heads are shown one by one here, with the same values that were summed
        // into exp above.
        holder.breakfast.setText(MainHelper.formatter("regular", -2, model.getReport_exp_breakfast()));
        holder.travels.setText(MainHelper.formatter("regular", -2, model.getReport_exp_travel()));
        holder.transport.setText(MainHelper.formatter("regular", -2, model.getReport_exp_transport()));
        holder.labour.setText(MainHelper.formatter("regular", -2, model.getReport_exp_labour_bill()));
        holder.donations.setText(MainHelper.formatter("regular", -2, model.getReport_exp_donation()));
        holder.stationery.setText(MainHelper.formatter("regular", -2, model.getReport_exp_stationery()));
        holder.electric_bill.setText(MainHelper.formatter("regular", -2, model.getReport_exp_electricity_bill()));
        holder.store_rent.setText(MainHelper.formatter("regular", -2, model.getReport_exp_store_rent()));
        holder.others.setText(MainHelper.formatter("regular", -2, model.getReport_exp_others()));

        // Each party has an in line and an out line, matching the terms of cashIn and cashOut.
        holder.cIn.setText(MainHelper.formatter("regular", -2, model.getReport_cr_payment()));
        holder.cOut.setText(MainHelper.formatter("regular", -2, model.getReport_cp_payment()));

        holder.sIn.setText(MainHelper.formatter("regular", -2, model.getReport_sr_payment()));
        holder.sOut.setText(MainHelper.formatter("regular", -2, model.getReport_sp_payment()));

        holder.lIn.setText(MainHelper.formatter("regular", -2, model.getReport_lr_payment()));
        holder.lOut.setText(MainHelper.formatter("regular", -2, model.getReport_lp_payment()));

        holder.eIn.setText(MainHelper.formatter("regular", -2, model.getReport_er_payment()));
        holder.eOut.setText(MainHelper.formatter("regular", -2, model.getReport_ep_payment()));

        // These lines repeat the sales, return, purchase, expense and salary terms of the cash
        // totals. Together with the party lines above, the transfer section lists every part of
        // cashIn and cashOut.
        holder.salesIn.setText(MainHelper.formatter("regular", -2, model.getReport_sales_paid_amount()));
        holder.salesReturnOut.setText(MainHelper.formatter("regular", -2, model.getReport_sales_return_paid_amount()));
        holder.purchaseOut.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_paid_amount()));
        holder.purchaseReturnIn.setText(MainHelper.formatter("regular", -2, model.getReport_purchase_return_paid_amount()));
        holder.expOut.setText(MainHelper.formatter("regular", -2, String.valueOf(exp)));
        holder.salaryOut.setText(MainHelper.formatter("regular", -2, model.getReport_salary()));

        holder.stock_tp.setText(MainHelper.formatter("regular", -2, model.getReport_stock_tp()));
        holder.stock_mrp.setText(MainHelper.formatter("regular", -2, model.getReport_stock_mrp()));

        // Customer and employee debts are negated here exactly as in the debts total, while
        // supplier and lender debts are shown raw, so the four lines sum to the total.
        holder.cDebts.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_c_debts()) * -1)));
        holder.eDebts.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_e_debts()) * -1)));
        holder.sDebts.setText(MainHelper.formatter("regular", -2, model.getReport_s_debts()));
        holder.lDebts.setText(MainHelper.formatter("regular", -2, model.getReport_l_debts()));

        holder.cOwed.setText(MainHelper.formatter("regular", -2, model.getReport_c_owed()));
        holder.eOwed.setText(MainHelper.formatter("regular", -2, model.getReport_e_owed()));
        // Supplier and lender owed are negated as in the owed total; customer and employee owed
        // are shown raw.
        holder.sOwed.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_s_owed()) * -1)));
        holder.lOwed.setText(MainHelper.formatter("regular", -2, String.valueOf(Double.parseDouble(model.getReport_l_owed()) * -1)));


        // Expansion flags come from the model rather than the holder, so a recycled holder takes
        // on the state of whichever item it now shows.
        boolean isSExpanded = list.get(position).issExpanded();
        boolean isSrExpanded = list.get(position).isSrExpanded();
        boolean isPExpanded = list.get(position).ispExpanded();
        boolean isPrExpanded = list.get(position).isPrExpanded();
        boolean isExpExpanded = list.get(position).isExpExpanded();
        boolean isCashExpanded = list.get(position).isCashExpanded();
        boolean isStockExpanded = list.get(position).isStockExpanded();
        boolean isDebtsExpanded = list.get(position).isDebtsExpanded();

        // Both states are set on every bind because the holder is reused. Setting only one state
        // would leave a body as the previous item left it.
        holder.salesBody.setVisibility(isSExpanded ? View.VISIBLE : View.GONE);
        holder.salesReturnBody.setVisibility(isSrExpanded ? View.VISIBLE : View.GONE);
        holder.purchaseBody.setVisibility(isPExpanded ? View.VISIBLE : View.GONE);
        holder.purchaseReturnBody.setVisibility(isPrExpanded ? View.VISIBLE : View.GONE);
        holder.expensesBody.setVisibility(isExpExpanded ? View.VISIBLE : View.GONE);
        holder.transBody.setVisibility(isCashExpanded ? View.VISIBLE : View.GONE);
        holder.stockBody.setVisibility(isStockExpanded ? View.VISIBLE : View.GONE);
        holder.debtsBody.setVisibility(isDebtsExpanded ? View.VISIBLE : View.GONE);

        // Each detail line is shown only for a strictly positive amount, so zero and negative
        // values are hidden. The else branch is needed for the same reuse reason as the section
        // bodies.
        if (Double.parseDouble(model.getReport_sales_vat()) > 0) {
            holder.sVatLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sVatLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_discount()) > 0) {
            holder.sDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sDiscountLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_transport()) > 0) {
            holder.sTransportLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sTransportLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_labour()) > 0) {
            holder.sLabourLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sLabourLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_return_vat()) > 0) {
            holder.srVatLayout.setVisibility(View.VISIBLE);
        } else {
            holder.srVatLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_return_discount()) > 0) {
            holder.srDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            holder.srDiscountLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_return_transport()) > 0) {
            holder.srTransportLayout.setVisibility(View.VISIBLE);
        } else {
            holder.srTransportLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_return_labour()) > 0) {
            holder.srLabourLayout.setVisibility(View.VISIBLE);
        } else {
            holder.srLabourLayout.setVisibility(View.GONE);
        }

        // Expense heads follow the same strictly-positive rule, one layout per head summed into
        // exp.
        if (Double.parseDouble(model.getReport_exp_breakfast()) > 0) {
            holder.breakfastLayout.setVisibility(View.VISIBLE);
        } else {
            holder.breakfastLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_travel()) > 0) {
            holder.travelsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.travelsLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_transport()) > 0) {
            holder.transportLayout.setVisibility(View.VISIBLE);
        } else {
            holder.transportLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_labour_bill()) > 0) {
            holder.labourLayout.setVisibility(View.VISIBLE);
        } else {
            holder.labourLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_donation()) > 0) {
            holder.donationsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.donationsLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_stationery()) > 0) {
            holder.stationeryLayout.setVisibility(View.VISIBLE);
        } else {
            holder.stationeryLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_electricity_bill()) > 0) {
            holder.electricBillLayout.setVisibility(View.VISIBLE);
        } else {
            holder.electricBillLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_store_rent()) > 0) {
            holder.storeRentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.storeRentLayout.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_exp_others()) > 0) {
            holder.othersLayout.setVisibility(View.VISIBLE);
        } else {
            holder.othersLayout.setVisibility(View.GONE);
        }

        // The single | evaluates both parses before combining them, so both fields must parse even
        // when the first is already positive. The party row shows when either its received or its
        // paid amount is above zero; for example, received 0 and paid 50 shows it.
        if (Double.parseDouble(model.getReport_cr_payment()) > 0 | Double.parseDouble(model.getReport_cp_payment()) > 0) {
            holder.cTrans.setVisibility(View.VISIBLE);
        } else {
            holder.cTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sr_payment()) > 0 | Double.parseDouble(model.getReport_sp_payment()) > 0) {
            holder.sTrans.setVisibility(View.VISIBLE);
        } else {
            holder.sTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_lr_payment()) > 0 | Double.parseDouble(model.getReport_lp_payment()) > 0) {
            holder.lTrans.setVisibility(View.VISIBLE);
        } else {
            holder.lTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_er_payment()) > 0 | Double.parseDouble(model.getReport_ep_payment()) > 0) {
            holder.eTrans.setVisibility(View.VISIBLE);
        } else {
            holder.eTrans.setVisibility(View.GONE);
        }

        // The remaining transfer rows each depend on one amount and show only when it is positive.
        if (Double.parseDouble(model.getReport_sales_paid_amount()) > 0) {
            holder.salesTrans.setVisibility(View.VISIBLE);
        } else {
            holder.salesTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_sales_return_paid_amount()) > 0) {
            holder.salesReturnTrans.setVisibility(View.VISIBLE);
        } else {
            holder.salesReturnTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_purchase_paid_amount()) > 0) {
            holder.purchaseTrans.setVisibility(View.VISIBLE);
        } else {
            holder.purchaseTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_purchase_return_paid_amount()) > 0) {
            holder.purchaseReturnTrans.setVisibility(View.VISIBLE);
        } else {
            holder.purchaseReturnTrans.setVisibility(View.GONE);
        }

        // The expenses transfer row tests the summed exp rather than each head, so breakfast 50
        // with every other head at 0 shows it.
        if (exp > 0) {
            holder.expTrans.setVisibility(View.VISIBLE);
        } else {
            holder.expTrans.setVisibility(View.GONE);
        }

        if (Double.parseDouble(model.getReport_salary()) > 0) {
            holder.salaryTrans.setVisibility(View.VISIBLE);
        } else {
            holder.salaryTrans.setVisibility(View.GONE);
        }
    }

    /**
     * Row count is the current list size. The constructor keeps the given list reference, so
     * changes made to that list elsewhere must be followed by a notify call for the view to match.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Makes lang the default locale for the process and for this context's resources, then saves
     * it under "lang" in the private "settings" preferences, where loadLocale reads it back. apply
     * writes the preference asynchronously, so the value in memory is updated at once but the disk
     * write may finish later.
     */
    @SuppressWarnings("SameParameterValue")
    public void setLocale(String lang) {
        // new Locale(lang) takes a language code only, so a value such as "bn" gives a locale with
        // no country.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // Only resource lookups made through this context after this call see the new locale.
        res.updateConfiguration(conf, res.getDisplayMetrics());

        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * Reads the saved language, falling back to "bn" when none is stored, and reapplies it through
     * setLocale, which also writes the same value back.
     */
    public void loadLocale() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String language = prefs.getString("lang", "bn");
        setLocale(language);
    }

    /**
     * Non-static inner class, so its click listeners can read list and call notifyItemChanged on
     * the enclosing adapter. All view lookups happen once here; bind only sets text and visibility
     * on the stored references.
     */
    @SuppressWarnings("unused")
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        /**
         * Text views for the summary, the per-section details, the transfer lines and the
         * per-party debts and owed, grouped in the order onBindViewHolder fills them.
         */
        private final TextView sales, salesReturn, purchase, purchaseReturn, reject, expenses, salary, cashIn, cashOut, stock, debts, owed, netProfit, cashInHand, cashInBank, othersBalance, netWorth;
        private final TextView sVat, sDiscount, sTransport, sLabour, sCashReceive, sDueSales, sProfit, srVat, srDiscount, srTransport, srLabour, srCashPayment, srProfit;
        private final TextView pBonus, pDiscount, pDuePurchase, pCashPayment, prBonus, prDiscount, prCashReceive;
        private final TextView breakfast, travels, transport, labour, donations, stationery, electric_bill, store_rent, others;
        private final TextView cIn, cOut, sIn, sOut, lIn, lOut, eIn, eOut, salesIn, salesReturnOut, purchaseOut, purchaseReturnIn, expOut, salaryOut;
        private final TextView stock_tp, stock_mrp;
        private final TextView cDebts, sDebts, lDebts, eDebts;
        private final TextView cOwed, sOwed, lOwed, eOwed;

        /**
         * Collapsible section bodies whose visibility follows the model's eight expansion flags.
         */
        private final LinearLayout salesBody, salesReturnBody, purchaseBody, purchaseReturnBody, expensesBody, transBody, stockBody, debtsBody;
        private final CardView cvSales, cvSalesReturn, cvPurchase, cvPurchaseReturn, cvExpenses, cvReject, cvSalary;

        /**
         * Detail rows that bind hides when their amount is not positive.
         */
        private final LinearLayout sVatLayout, sDiscountLayout, sTransportLayout, sLabourLayout, srVatLayout, srDiscountLayout, srTransportLayout, srLabourLayout;
        private final LinearLayout breakfastLayout, travelsLayout, transportLayout, labourLayout, donationsLayout, stationeryLayout, electricBillLayout, storeRentLayout, othersLayout;
        /**
         * Transfer rows per party; each shows when either direction is positive.
         */
        private final LinearLayout cTrans, sTrans, lTrans, eTrans;
        private final LinearLayout salesTrans, salesReturnTrans, purchaseTrans, purchaseReturnTrans, expTrans, salaryTrans;

        public MyViewHolder(View itemView) {
            super(itemView);

            date = itemView.findViewById(R.id.date);
            sales = itemView.findViewById(R.id.sales);
            salesReturn = itemView.findViewById(R.id.sales_return);
            purchase = itemView.findViewById(R.id.purchase);
            purchaseReturn = itemView.findViewById(R.id.purchase_return);
            reject = itemView.findViewById(R.id.reject);
            expenses = itemView.findViewById(R.id.expenses);
            salary = itemView.findViewById(R.id.salary);
            cashIn = itemView.findViewById(R.id.cash_in);
            cashOut = itemView.findViewById(R.id.cash_out);
            stock = itemView.findViewById(R.id.stock);
            debts = itemView.findViewById(R.id.debts);
            owed = itemView.findViewById(R.id.owed);
            netProfit = itemView.findViewById(R.id.net_profit);
            cashInHand = itemView.findViewById(R.id.cash_in_hand);
            cashInBank = itemView.findViewById(R.id.cash_in_bank);
            othersBalance = itemView.findViewById(R.id.others_balance);
            netWorth = itemView.findViewById(R.id.net_worth);

            sVat = itemView.findViewById(R.id.sales_vat);
            sDiscount = itemView.findViewById(R.id.sales_discount);
            sTransport = itemView.findViewById(R.id.sales_transport);
            sLabour = itemView.findViewById(R.id.sales_labour);
            sCashReceive = itemView.findViewById(R.id.sales_cash_receive);
            sDueSales = itemView.findViewById(R.id.sales_due);
            sProfit = itemView.findViewById(R.id.sales_profit);

            srVat = itemView.findViewById(R.id.sales_return_vat);
            srDiscount = itemView.findViewById(R.id.sales_return_discount);
            srTransport = itemView.findViewById(R.id.sales_return_transport);
            srLabour = itemView.findViewById(R.id.sales_return_labour);
            srCashPayment = itemView.findViewById(R.id.sales_return_cash_payment);
            srProfit = itemView.findViewById(R.id.sales_return_profit);

            pBonus = itemView.findViewById(R.id.purchase_bonus);
            pDiscount = itemView.findViewById(R.id.purchase_discount);
            pDuePurchase = itemView.findViewById(R.id.purchase_due);
            pCashPayment = itemView.findViewById(R.id.purchase_cash_payment);

            prBonus = itemView.findViewById(R.id.purchase_return_bonus);
            prDiscount = itemView.findViewById(R.id.purchase_return_discount);
            prCashReceive = itemView.findViewById(R.id.purchase_return_cash_receive);

            breakfast = itemView.findViewById(R.id.breakfast);
            travels = itemView.findViewById(R.id.travels);
            transport = itemView.findViewById(R.id.transport);
            labour = itemView.findViewById(R.id.labour_bill);
            donations = itemView.findViewById(R.id.donations);
            stationery = itemView.findViewById(R.id.stationery);
            electric_bill = itemView.findViewById(R.id.electric_bill);
            store_rent = itemView.findViewById(R.id.store_rent);
            others = itemView.findViewById(R.id.others);

            cIn = itemView.findViewById(R.id.customer_in);
            cOut = itemView.findViewById(R.id.customer_out);
            sIn = itemView.findViewById(R.id.supplier_in);
            sOut = itemView.findViewById(R.id.supplier_out);
            lIn = itemView.findViewById(R.id.lender_in);
            lOut = itemView.findViewById(R.id.lender_out);
            eIn = itemView.findViewById(R.id.employee_in);
            eOut = itemView.findViewById(R.id.employee_out);

            salesIn = itemView.findViewById(R.id.sales_in);
            salesReturnOut = itemView.findViewById(R.id.sales_return_out);
            purchaseOut = itemView.findViewById(R.id.purchase_out);
            purchaseReturnIn = itemView.findViewById(R.id.purchase_return_in);
            expOut = itemView.findViewById(R.id.expenses_out);
            salaryOut = itemView.findViewById(R.id.salary_out);

            stock_tp = itemView.findViewById(R.id.stock_tp);
            stock_mrp = itemView.findViewById(R.id.stock_mrp);

            cDebts = itemView.findViewById(R.id.debts_customer);
            sDebts = itemView.findViewById(R.id.debts_supplier);
            lDebts = itemView.findViewById(R.id.debts_lender);
            eDebts = itemView.findViewById(R.id.debts_employee);

            cOwed = itemView.findViewById(R.id.owed_customer);
            sOwed = itemView.findViewById(R.id.owed_supplier);
            lOwed = itemView.findViewById(R.id.owed_lender);
            eOwed = itemView.findViewById(R.id.owed_employee);

            salesBody = itemView.findViewById(R.id.sales_body);
            salesReturnBody = itemView.findViewById(R.id.sales_return_body);
            purchaseBody = itemView.findViewById(R.id.purchase_body);
            purchaseReturnBody = itemView.findViewById(R.id.purchase_return_body);
            expensesBody = itemView.findViewById(R.id.expenses_body);
            transBody = itemView.findViewById(R.id.transaction_body);
            stockBody = itemView.findViewById(R.id.stock_body);
            debtsBody = itemView.findViewById(R.id.debts_body);

            // Title views are kept local because only their click listeners need them.
            LinearLayout sTitle = itemView.findViewById(R.id.sales_title);
            LinearLayout srTitle = itemView.findViewById(R.id.sales_return_title);
            LinearLayout pTitle = itemView.findViewById(R.id.purchase_title);
            LinearLayout prTitle = itemView.findViewById(R.id.purchase_return_title);
            LinearLayout expTitle = itemView.findViewById(R.id.expenses_title);
            LinearLayout transTitle = itemView.findViewById(R.id.transaction_title);
            LinearLayout stockTitle = itemView.findViewById(R.id.stock_title);
            LinearLayout debtsTitle = itemView.findViewById(R.id.debts_title);

            // Each title listener follows the same pattern: look up the item at the holder's
            // current adapter position, invert its own flag, clear the seven others, and request a
            // rebind of that position so onBindViewHolder applies the new visibility. Clicking an
            // open title therefore closes it, and clicking another title closes the one that was
            // open.
            sTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setsExpanded(!model.issExpanded());

                // Clearing the other flags keeps at most one section open in this row. A new
                // section needs its flag cleared in every listener, and a listener of its own.
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                // The position is read again rather than kept from binding, since the holder may
                // have moved since it was bound.
                notifyItemChanged(getAdapterPosition());
            });

            // Same toggle for the sales return section.
            srTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setSrExpanded(!model.isSrExpanded());

                model.setsExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            // Same toggle for the purchase section.
            pTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setpExpanded(!model.ispExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            // Same toggle for the purchase return section.
            prTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setPrExpanded(!model.isPrExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            // Same toggle for the expenses section.
            expTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setExpExpanded(!model.isExpExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            // The transaction section uses the cash flag, which also drives transBody in bind.
            transTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setCashExpanded(!model.isCashExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setStockExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            // Same toggle for the stock section.
            stockTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setStockExpanded(!model.isStockExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setDebtsExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });


            // Debts section toggle, the last of the eight; like the others, it clears the
            // remaining seven flags.
            debtsTitle.setOnClickListener(v -> {
                ReportModel model = list.get(getAdapterPosition());
                model.setDebtsExpanded(!model.isDebtsExpanded());

                model.setsExpanded(false);
                model.setSrExpanded(false);
                model.setpExpanded(false);
                model.setPrExpanded(false);
                model.setExpExpanded(false);
                model.setCashExpanded(false);
                model.setStockExpanded(false);

                notifyItemChanged(getAdapterPosition());
            });

            cvSales = itemView.findViewById(R.id.sales_cardView);
            cvSalesReturn = itemView.findViewById(R.id.sales_return_cardView);
            cvPurchase = itemView.findViewById(R.id.purchase_cardView);
            cvPurchaseReturn = itemView.findViewById(R.id.purchase_return_cardView);
            cvExpenses = itemView.findViewById(R.id.expenses_cardView);
            cvReject = itemView.findViewById(R.id.reject_cardView);
            cvSalary = itemView.findViewById(R.id.salary_cardView);

            // Detail and transfer row containers are resolved after the listeners are set. That
            // order has no effect, since the listeners only touch the model and the notify call.
            this.sVatLayout = itemView.findViewById(R.id.layout_sales_vat);
            this.sDiscountLayout = itemView.findViewById(R.id.layout_sales_discount);
            this.sTransportLayout = itemView.findViewById(R.id.layout_sales_transport);
            this.sLabourLayout = itemView.findViewById(R.id.layout_sales_labour);

            this.srVatLayout = itemView.findViewById(R.id.layout_sales_return_vat);
            this.srDiscountLayout = itemView.findViewById(R.id.layout_sales_return_discount);
            this.srTransportLayout = itemView.findViewById(R.id.layout_sales_return_transport);
            this.srLabourLayout = itemView.findViewById(R.id.layout_sales_return_labour);

            this.breakfastLayout = itemView.findViewById(R.id.layout_breakfast);
            this.travelsLayout = itemView.findViewById(R.id.layout_travels);
            this.transportLayout = itemView.findViewById(R.id.layout_transport);
            this.labourLayout = itemView.findViewById(R.id.layout_labour_bill);
            this.donationsLayout = itemView.findViewById(R.id.layout_donations);
            this.stationeryLayout = itemView.findViewById(R.id.layout_stationery);
            this.electricBillLayout = itemView.findViewById(R.id.layout_electric_bill);
            this.storeRentLayout = itemView.findViewById(R.id.layout_store_rent);
            this.othersLayout = itemView.findViewById(R.id.layout_others);

            this.cTrans = itemView.findViewById(R.id.layout_trans_customer);
            this.sTrans = itemView.findViewById(R.id.layout_trans_supplier);
            this.lTrans = itemView.findViewById(R.id.layout_trans_lender);
            this.eTrans = itemView.findViewById(R.id.layout_trans_employee);

            this.salesTrans = itemView.findViewById(R.id.layout_trans_sales);
            this.salesReturnTrans = itemView.findViewById(R.id.layout_trans_sales_return);
            this.purchaseTrans = itemView.findViewById(R.id.layout_trans_purchase);
            this.purchaseReturnTrans = itemView.findViewById(R.id.layout_trans_purchase_return);
            this.expTrans = itemView.findViewById(R.id.layout_trans_expenses);
            this.salaryTrans = itemView.findViewById(R.id.layout_trans_salary);
        }
    }
}
