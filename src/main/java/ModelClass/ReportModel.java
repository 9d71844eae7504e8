/*
 * Bundles one report row of sixty-four string figures: a type and date, then sales, sales returns,
 * purchases, purchase returns, rejects, payments, interest, expense heads, salary, stock values,
 * debts, owed amounts and balances. It also holds eight boolean "expanded" flags. The figures are
 * set only by the single constructor and exposed through getters. Each flag has a getter and a
 * setter, so its state can change after construction. Nothing here sums, parses or cross-checks
 * the figures, so any total or difference must be worked out by the caller from the strings.
 */
package ModelClass;

public class ReportModel {
    /**
     * All sixty-four figures are package-access Strings, so classes in ModelClass can overwrite
     * them even though no setter exists. The sales and sales-return sets share the vat, discount,
     * transport, labour, paid amount and margin suffixes. The purchase and purchase-return sets
     * share the bonus, discount and paid amount suffixes.
     */
    String report_type, report_date, report_sales, report_sales_vat, report_sales_discount, report_sales_transport, report_sales_labour, report_sales_paid_amount, report_sales_margin, report_sales_return, report_sales_return_vat, report_sales_return_discount, report_sales_return_transport, report_sales_return_labour, report_sales_return_paid_amount, report_sales_return_margin, report_purchase, report_purchase_bonus, report_purchase_discount, report_purchase_paid_amount, report_purchase_return, report_purchase_return_bonus, report_purchase_return_discount, report_purchase_return_paid_amount, report_reject, report_cr_payment, report_sr_payment, report_lr_payment, report_er_payment, report_cp_payment, report_sp_payment, report_lp_payment, report_ep_payment, report_cr_interest, report_sr_interest, report_lr_interest, report_er_interest, report_cp_interest, report_sp_interest, report_lp_interest, report_ep_interest, report_exp_breakfast, report_exp_travel, report_exp_transport, report_exp_labour_bill, report_exp_donation, report_exp_stationery, report_exp_electricity_bill, report_exp_store_rent, report_exp_others, report_salary, report_stock_tp, report_stock_mrp, report_c_debts, report_s_debts, report_l_debts, report_e_debts, report_c_owed, report_s_owed, report_l_owed, report_e_owed, report_user_balance, report_bank_balance, report_others_balance;
    /**
     * Unlike the figures, these flags are private, so the is/set methods are the only way to reach
     * them. They are the only part of an instance that public callers can change after
     * construction.
     */
    private boolean sExpanded, srExpanded, pExpanded, prExpanded, expExpanded, cashExpanded, stockExpanded, debtsExpanded;

    /**
     * Every value is positional and of type String, so moving one argument by a single place
     * shifts each later value into its neighbour's field, for example report_sales_vat landing in
     * report_sales. The compiler cannot catch this because all sixty-four parameters share a type.
     * There is no no-argument constructor, so every instance must supply all figures at once.
     */
    public ReportModel(String report_type, String report_date, String report_sales, String report_sales_vat, String report_sales_discount, String report_sales_transport, String report_sales_labour, String report_sales_paid_amount, String report_sales_margin, String report_sales_return, String report_sales_return_vat, String report_sales_return_discount, String report_sales_return_transport, String report_sales_return_labour, String report_sales_return_paid_amount, String report_sales_return_margin, String report_purchase, String report_purchase_bonus, String report_purchase_discount, String report_purchase_paid_amount, String report_purchase_return, String report_purchase_return_bonus, String report_purchase_return_discount, String report_purchase_return_paid_amount, String report_reject, String report_cr_payment, String report_sr_payment, String report_lr_payment, String report_er_payment, String report_cp_payment, String report_sp_payment, String report_lp_payment, String report_ep_payment, String report_cr_interest, String report_sr_interest, String report_lr_interest, String report_er_interest, String report_cp_interest, String report_sp_interest, String report_lp_interest, String report_ep_interest, String report_exp_breakfast, String report_exp_travel, String report_exp_transport, String report_exp_labour_bill, String report_exp_donation, String report_exp_stationery, String report_exp_electricity_bill, String report_exp_store_rent, String report_exp_others, String report_salary, String report_stock_tp, String report_stock_mrp, String report_c_debts, String report_s_debts, String report_l_debts, String report_e_debts, String report_c_owed, String report_s_owed, String report_l_owed, String report_e_owed, String report_user_balance, String report_bank_balance, String report_others_balance) {
        this.report_type = report_type;
        this.report_date = report_date;
        this.report_sales = report_sales;
        this.report_sales_vat = report_sales_vat;
        this.report_sales_discount = report_sales_discount;
        this.report_sales_transport = report_sales_transport;
        this.report_sales_labour = report_sales_labour;
        this.report_sales_paid_amount = report_sales_paid_amount;
        this.report_sales_margin = report_sales_margin;
        this.report_sales_return = report_sales_return;
        this.report_sales_return_vat = report_sales_return_vat;
        this.report_sales_return_discount = report_sales_return_discount;
        this.report_sales_return_transport = report_sales_return_transport;
        this.report_sales_return_labour = report_sales_return_labour;
        this.report_sales_return_paid_amount = report_sales_return_paid_amount;
        this.report_sales_return_margin = report_sales_return_margin;
        this.report_purchase = report_purchase;
        this.report_purchase_bonus = report_purchase_bonus;
        this.report_purchase_discount = report_purchase_discount;
        this.report_purchase_paid_amount = report_purchase_paid_amount;
        this.report_purchase_return = report_purchase_return;
        this.report_purchase_return_bonus = report_purchase_return_bonus;
        this.report_purchase_return_discount = report_purchase_return_discount;
        this.report_purchase_return_paid_amount = report_purchase_return_paid_amount;
        this.report_reject = report_reject;
        this.report_cr_payment = report_cr_payment;
        this.report_sr_payment = report_sr_payment;
        this.report_lr_payment = report_lr_payment;
        this.report_er_payment = report_er_payment;
        this.report_cp_payment = report_cp_payment;
        this.report_sp_payment = report_sp_payment;
        this.report_lp_payment = report_lp_payment;
        this.report_ep_payment = report_ep_payment;
        this.report_cr_interest = report_cr_interest;
        this.report_sr_interest = report_sr_interest;
        this.report_lr_interest = report_lr_interest;
        this.report_er_interest = report_er_interest;
        this.report_cp_interest = report_cp_interest;
        this.report_sp_interest = report_sp_interest;
        this.report_lp_interest = report_lp_interest;
        this.report_ep_interest = report_ep_interest;
        this.report_exp_breakfast = report_exp_breakfast;
        this.report_exp_travel = report_exp_travel;
        this.report_exp_transport = report_exp_transport;
        this.report_exp_labour_bill = report_exp_labour_bill;
        this.report_exp_donation = report_exp_donation;
        this.report_exp_stationery = report_exp_stationery;
        this.report_exp_electricity_bill = report_exp_electricity_bill;
        this.report_exp_store_rent = report_exp_store_rent;
        this.report_exp_others = report_exp_others;
        this.report_salary = report_salary;
        this.report_stock_tp = report_stock_tp;
        this.report_stock_mrp = report_stock_mrp;
        this.report_c_debts = report_c_debts;
        this.report_s_debts = report_s_debts;
        this.report_l_debts = report_l_debts;
        this.report_e_debts = report_e_debts;
        this.report_c_owed = report_c_owed;
        this.report_s_owed = report_s_owed;
        this.report_l_owed = report_l_owed;
        this.report_e_owed = report_e_owed;
        this.report_user_balance = report_user_balance;
        this.report_bank_balance = report_bank_balance;
        this.report_others_balance = report_others_balance;

        // Java already starts boolean fields as false, but these lines make every new report's
        // starting state explicit. A newly added flag should get a matching line here to keep that
        // pattern.
        sExpanded = false;
        srExpanded = false;
        pExpanded = false;
        prExpanded = false;
        expExpanded = false;
        cashExpanded = false;
        stockExpanded = false;
        debtsExpanded = false;
    }

    /**
     * The accessors for sExpanded keep the lowercase letter after is/set (issExpanded,
     * setsExpanded), and pExpanded does the same with ispExpanded and setpExpanded. Renaming them
     * changes the method names that callers use.
     */
    public boolean issExpanded() {
        return sExpanded;
    }

    public void setsExpanded(boolean sExpanded) {
        this.sExpanded = sExpanded;
    }

    public boolean isSrExpanded() {
        return srExpanded;
    }

    public void setSrExpanded(boolean srExpanded) {
        this.srExpanded = srExpanded;
    }

    public boolean ispExpanded() {
        return pExpanded;
    }

    public void setpExpanded(boolean pExpanded) {
        this.pExpanded = pExpanded;
    }

    public boolean isPrExpanded() {
        return prExpanded;
    }

    public void setPrExpanded(boolean prExpanded) {
        this.prExpanded = prExpanded;
    }

    /**
     * Each flag is independent: setting one to true leaves the other seven unchanged. Nothing here
     * limits how many flags are true at once.
     */
    public boolean isExpExpanded() {
        return expExpanded;
    }

    public void setExpExpanded(boolean expExpanded) {
        this.expExpanded = expExpanded;
    }

    public boolean isCashExpanded() {
        return cashExpanded;
    }

    public void setCashExpanded(boolean cashExpanded) {
        this.cashExpanded = cashExpanded;
    }

    public boolean isStockExpanded() {
        return stockExpanded;
    }

    public void setStockExpanded(boolean stockExpanded) {
        this.stockExpanded = stockExpanded;
    }

    public boolean isDebtsExpanded() {
        return debtsExpanded;
    }

    public void setDebtsExpanded(boolean debtsExpanded) {
        this.debtsExpanded = debtsExpanded;
    }

    /**
     * The report getters return the strings exactly as passed to the constructor, which may be
     * null if the caller passed null. No default such as "0" is substituted.
     */
    public String getReport_type() {
        return report_type;
    }

    public String getReport_date() {
        return report_date;
    }

    public String getReport_sales() {
        return report_sales;
    }

    public String getReport_sales_vat() {
        return report_sales_vat;
    }

    public String getReport_sales_discount() {
        return report_sales_discount;
    }

    public String getReport_sales_transport() {
        return report_sales_transport;
    }

    public String getReport_sales_labour() {
        return report_sales_labour;
    }

    public String getReport_sales_paid_amount() {
        return report_sales_paid_amount;
    }

    public String getReport_sales_margin() {
        return report_sales_margin;
    }

    public String getReport_sales_return() {
        return report_sales_return;
    }

    /**
     * The sales-return getters mirror the sales getters one for one, and the two sets are stored
     * independently. A net sales figure therefore means parsing and subtracting
     * report_sales_return from report_sales in the caller.
     */
    public String getReport_sales_return_vat() {
        return report_sales_return_vat;
    }

    public String getReport_sales_return_discount() {
        return report_sales_return_discount;
    }

    public String getReport_sales_return_transport() {
        return report_sales_return_transport;
    }

    public String getReport_sales_return_labour() {
        return report_sales_return_labour;
    }

    public String getReport_sales_return_paid_amount() {
        return report_sales_return_paid_amount;
    }

    public String getReport_sales_return_margin() {
        return report_sales_return_margin;
    }

    public String getReport_purchase() {
        return report_purchase;
    }

    public String getReport_purchase_bonus() {
        return report_purchase_bonus;
    }

    public String getReport_purchase_discount() {
        return report_purchase_discount;
    }

    public String getReport_purchase_paid_amount() {
        return report_purchase_paid_amount;
    }

    public String getReport_purchase_return() {
        return report_purchase_return;
    }

    public String getReport_purchase_return_bonus() {
        return report_purchase_return_bonus;
    }

    public String getReport_purchase_return_discount() {
        return report_purchase_return_discount;
    }

    public String getReport_purchase_return_paid_amount() {
        return report_purchase_return_paid_amount;
    }

    /**
     * report_reject stands alone between the purchase-return and payment groups and uses neither
     * group's suffixes.
     */
    public String getReport_reject() {
        return report_reject;
    }

    /**
     * The eight payment figures use the prefixes cr, sr, lr, er, cp, sp, lp and ep. The interest
     * figures below repeat the same eight prefixes in the same order, and the constructor
     * parameters follow that sequence too. Editing one list means keeping the others aligned
     * prefix for prefix.
     */
    public String getReport_cr_payment() {
        return report_cr_payment;
    }

    public String getReport_sr_payment() {
        return report_sr_payment;
    }

    public String getReport_lr_payment() {
        return report_lr_payment;
    }

    public String getReport_er_payment() {
        return report_er_payment;
    }

    public String getReport_cp_payment() {
        return report_cp_payment;
    }

    public String getReport_sp_payment() {
        return report_sp_payment;
    }

    public String getReport_lp_payment() {
        return report_lp_payment;
    }

    public String getReport_ep_payment() {
        return report_ep_payment;
    }

    /**
     * Interest figures are stored apart from the payment figures with the same prefix; nothing
     * adds report_cr_interest to report_cr_payment, for instance.
     */
    public String getReport_cr_interest() {
        return report_cr_interest;
    }

    public String getReport_sr_interest() {
        return report_sr_interest;
    }

    public String getReport_lr_interest() {
        return report_lr_interest;
    }

    public String getReport_er_interest() {
        return report_er_interest;
    }

    public String getReport_cp_interest() {
        return report_cp_interest;
    }

    public String getReport_sp_interest() {
        return report_sp_interest;
    }

    public String getReport_lp_interest() {
        return report_lp_interest;
    }

    public String getReport_ep_interest() {
        return report_ep_interest;
    }

    /**
     * The nine expense heads run from breakfast to others in constructor order. report_salary
     * follows them as a separate figure, so a sum built only from the report_exp_ getters leaves
     * salary out.
     */
    public String getReport_exp_breakfast() {
        return report_exp_breakfast;
    }

    public String getReport_exp_travel() {
        return report_exp_travel;
    }

    public String getReport_exp_transport() {
        return report_exp_transport;
    }

    public String getReport_exp_labour_bill() {
        return report_exp_labour_bill;
    }

    public String getReport_exp_donation() {
        return report_exp_donation;
    }

    public String getReport_exp_stationery() {
        return report_exp_stationery;
    }

    public String getReport_exp_electricity_bill() {
        return report_exp_electricity_bill;
    }

    public String getReport_exp_store_rent() {
        return report_exp_store_rent;
    }

    public String getReport_exp_others() {
        return report_exp_others;
    }

    public String getReport_salary() {
        return report_salary;
    }

    /**
     * report_stock_tp and report_stock_mrp are two independent stock figures. Neither is derived
     * from the other or from any purchase or sales figure in this class.
     */
    public String getReport_stock_tp() {
        return report_stock_tp;
    }

    public String getReport_stock_mrp() {
        return report_stock_mrp;
    }

    /**
     * The debts and owed groups each use the prefixes c, s, l and e in the same order. They are
     * separate strings, so any net figure, such as debts minus owed for one prefix, is left to the
     * caller.
     */
    public String getReport_c_debts() {
        return report_c_debts;
    }

    public String getReport_s_debts() {
        return report_s_debts;
    }

    public String getReport_l_debts() {
        return report_l_debts;
    }

    public String getReport_e_debts() {
        return report_e_debts;
    }

    public String getReport_c_owed() {
        return report_c_owed;
    }

    public String getReport_s_owed() {
        return report_s_owed;
    }

    public String getReport_l_owed() {
        return report_l_owed;
    }

    public String getReport_e_owed() {
        return report_e_owed;
    }

    /**
     * Three balance figures close the list. Like every other figure, they are read-only through
     * the public API and keep the constructor's argument.
     */
    public String getReport_user_balance() {
        return report_user_balance;
    }

    public String getReport_bank_balance() {
        return report_bank_balance;
    }

    public String getReport_others_balance() {
        return report_others_balance;
    }
}
