/*
 * Holds one transaction record as plain String fields plus a private boolean flag, with a getter
 * and a setter for each. The full constructor fills every String field by position and clears the
 * flag. The no-arg constructor leaves all Strings null, so callers then fill the object through
 * setters or, from the same package, by writing the package-private fields directly. Amounts,
 * balances and timestamps are kept as text, and no method parses, checks or cross-links them, so
 * any arithmetic or consistency between fields is left to the code that reads them.
 */
package ModelClass;

public class TransactionModel {
    /**
     * Fields without an access modifier are package-private, so other classes in ModelClass can
     * read or overwrite them without the accessors; a change made that way skips any logic a
     * setter might gain.
     */
    String id_trans;
    /**
     * id_trans and trans_id are separate fields with separate accessors, and setting one never
     * changes the other, so callers must fill each one they rely on.
     */
    String trans_id;
    String trans_type;
    String trans_date_time;
    String trans_code;
    String trans_by_id;
    String trans_by_name;
    String trans_by_name_bn;
    String trans_by_balance;
    String trans_payment_type;
    String trans_bank_account_id;
    String trans_bank_account_name;
    String trans_bank_balance;
    String trans_others_balance;
    String trans_others_specify;
    /**
     * trans_id_for and trans_for_id are likewise stored independently, and nothing here keeps them
     * in step.
     */
    String trans_id_for;
    String trans_for_id;
    String trans_for_code;
    String trans_for_name;
    String trans_for_address;
    String trans_for_mobile;
    /**
     * The old and new balances are stored independently. Nothing here derives
     * trans_for_balance_new from trans_for_balance_old and the amounts, so a caller that changes
     * the amounts must update both balances itself.
     */
    String trans_for_balance_old;
    String trans_for_balance_new;
    /**
     * Monetary values are Strings, so arithmetic needs parsing where they are used. A null, empty
     * or non-numeric value is stored and returned unchanged, and a parse such as
     * Double.parseDouble on it would throw at the point of use rather than here.
     */
    String trans_sub_total;
    String trans_vat;
    String trans_discount;
    String trans_transport;
    String trans_labour;
    String trans_interest;
    /**
     * trans_total is not computed from the sub-total, VAT, discount, transport, labour or interest
     * fields; it holds whatever string was passed. For example, with a sub-total of "100" and VAT
     * of "5", the total still reads "90" if that is what the caller supplied.
     */
    String trans_total;
    String trans_paid_amount;
    String trans_note;
    String trans_sms;
    String trans_created_at;
    String trans_unique;
    /**
     * The only non-String field and the only private one, so from outside it can be reached only
     * through isExpanded and setExpanded. Neither constructor sets it to true, so every new object
     * starts with it false.
     */
    private boolean expanded;

    /**
     * The 35 String parameters are assigned one-to-one in field declaration order. Because they
     * share one type, passing two of them in swapped positions compiles and silently stores each
     * value in the wrong field; for example, trans_created_at given in the trans_sms slot ends up
     * in trans_sms.
     */
    public TransactionModel(String id_trans, String trans_id, String trans_type, String trans_date_time, String trans_code, String trans_by_id, String trans_by_name, String trans_by_name_bn, String trans_by_balance, String trans_payment_type, String trans_bank_account_id, String trans_bank_account_name, String trans_bank_balance, String trans_others_balance, String trans_others_specify, String trans_id_for, String trans_for_id, String trans_for_code, String trans_for_name, String trans_for_address, String trans_for_mobile, String trans_for_balance_old, String trans_for_balance_new, String trans_sub_total, String trans_vat, String trans_discount, String trans_transport, String trans_labour, String trans_interest, String trans_total, String trans_paid_amount, String trans_note,String trans_sms, String trans_created_at, String trans_unique) {
        this.id_trans = id_trans;
        this.trans_id = trans_id;
        this.trans_type = trans_type;
        this.trans_date_time = trans_date_time;
        this.trans_code = trans_code;
        this.trans_by_id = trans_by_id;
        this.trans_by_name = trans_by_name;
        this.trans_by_name_bn = trans_by_name_bn;
        this.trans_by_balance = trans_by_balance;
        this.trans_payment_type = trans_payment_type;
        this.trans_bank_account_id = trans_bank_account_id;
        this.trans_bank_account_name = trans_bank_account_name;
        this.trans_bank_balance = trans_bank_balance;
        this.trans_others_balance = trans_others_balance;
        this.trans_others_specify = trans_others_specify;
        this.trans_id_for = trans_id_for;
        this.trans_for_id = trans_for_id;
        this.trans_for_code = trans_for_code;
        this.trans_for_name = trans_for_name;
        this.trans_for_address = trans_for_address;
        this.trans_for_mobile = trans_for_mobile;
        this.trans_for_balance_old = trans_for_balance_old;
        this.trans_for_balance_new = trans_for_balance_new;
        this.trans_sub_total = trans_sub_total;
        this.trans_vat = trans_vat;
        this.trans_discount = trans_discount;
        this.trans_transport = trans_transport;
        this.trans_labour = trans_labour;
        this.trans_interest = trans_interest;
        this.trans_total = trans_total;
        this.trans_paid_amount = trans_paid_amount;
        this.trans_note = trans_note;
        this.trans_sms = trans_sms;
        this.trans_created_at = trans_created_at;
        this.trans_unique = trans_unique;
        // Starts every fully built record with the flag off, the same state the no-arg constructor
        // leaves through the boolean default.
        this.expanded = false;
    }

    /**
     * Leaves every String field null and expanded false. Any getter called before its setter
     * therefore returns null, so readers must handle null for fields that were never set.
     */
    public TransactionModel() {

    }

    public String getTrans_sms() {
        return trans_sms;
    }

    public void setTrans_sms(String trans_sms) {
        this.trans_sms = trans_sms;
    }

    /**
     * Returns the flag last stored by setExpanded, or false if it was never set.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getId_trans() {
        return id_trans;
    }

    public void setId_trans(String id_trans) {
        this.id_trans = id_trans;
    }

    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    /**
     * trans_date_time and trans_created_at are separate text fields. No method converts or
     * compares them, and their format is whatever the caller stored.
     */
    public String getTrans_date_time() {
        return trans_date_time;
    }

    public void setTrans_date_time(String trans_date_time) {
        this.trans_date_time = trans_date_time;
    }

    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    public String getTrans_by_id() {
        return trans_by_id;
    }

    public void setTrans_by_id(String trans_by_id) {
        this.trans_by_id = trans_by_id;
    }

    public String getTrans_by_name() {
        return trans_by_name;
    }

    public void setTrans_by_name(String trans_by_name) {
        this.trans_by_name = trans_by_name;
    }

    public String getTrans_by_name_bn() {
        return trans_by_name_bn;
    }

    public void setTrans_by_name_bn(String trans_by_name_bn) {
        this.trans_by_name_bn = trans_by_name_bn;
    }

    public String getTrans_by_balance() {
        return trans_by_balance;
    }

    public void setTrans_by_balance(String trans_by_balance) {
        this.trans_by_balance = trans_by_balance;
    }

    public String getTrans_payment_type() {
        return trans_payment_type;
    }

    public void setTrans_payment_type(String trans_payment_type) {
        this.trans_payment_type = trans_payment_type;
    }

    public String getTrans_bank_account_id() {
        return trans_bank_account_id;
    }

    public void setTrans_bank_account_id(String trans_bank_account_id) {
        this.trans_bank_account_id = trans_bank_account_id;
    }

    public String getTrans_bank_account_name() {
        return trans_bank_account_name;
    }

    public void setTrans_bank_account_name(String trans_bank_account_name) {
        this.trans_bank_account_name = trans_bank_account_name;
    }

    public String getTrans_bank_balance() {
        return trans_bank_balance;
    }

    public void setTrans_bank_balance(String trans_bank_balance) {
        this.trans_bank_balance = trans_bank_balance;
    }

    public String getTrans_others_balance() {
        return trans_others_balance;
    }

    public void setTrans_others_balance(String trans_others_balance) {
        this.trans_others_balance = trans_others_balance;
    }

    public String getTrans_others_specify() {
        return trans_others_specify;
    }

    public void setTrans_others_specify(String trans_others_specify) {
        this.trans_others_specify = trans_others_specify;
    }

    public String getTrans_id_for() {
        return trans_id_for;
    }

    public void setTrans_id_for(String trans_id_for) {
        this.trans_id_for = trans_id_for;
    }

    public String getTrans_for_id() {
        return trans_for_id;
    }

    public void setTrans_for_id(String trans_for_id) {
        this.trans_for_id = trans_for_id;
    }

    public String getTrans_for_code() {
        return trans_for_code;
    }

    public void setTrans_for_code(String trans_for_code) {
        this.trans_for_code = trans_for_code;
    }

    public String getTrans_for_name() {
        return trans_for_name;
    }

    public void setTrans_for_name(String trans_for_name) {
        this.trans_for_name = trans_for_name;
    }

    public String getTrans_for_address() {
        return trans_for_address;
    }

    public void setTrans_for_address(String trans_for_address) {
        this.trans_for_address = trans_for_address;
    }

    public String getTrans_for_mobile() {
        return trans_for_mobile;
    }

    public void setTrans_for_mobile(String trans_for_mobile) {
        this.trans_for_mobile = trans_for_mobile;
    }

    public String getTrans_for_balance_old() {
        return trans_for_balance_old;
    }

    public void setTrans_for_balance_old(String trans_for_balance_old) {
        this.trans_for_balance_old = trans_for_balance_old;
    }

    public String getTrans_for_balance_new() {
        return trans_for_balance_new;
    }

    public void setTrans_for_balance_new(String trans_for_balance_new) {
        this.trans_for_balance_new = trans_for_balance_new;
    }

    public String getTrans_sub_total() {
        return trans_sub_total;
    }

    public void setTrans_sub_total(String trans_sub_total) {
        this.trans_sub_total = trans_sub_total;
    }

    public String getTrans_vat() {
        return trans_vat;
    }

    public void setTrans_vat(String trans_vat) {
        this.trans_vat = trans_vat;
    }

    public String getTrans_discount() {
        return trans_discount;
    }

    public void setTrans_discount(String trans_discount) {
        this.trans_discount = trans_discount;
    }

    public String getTrans_transport() {
        return trans_transport;
    }

    public void setTrans_transport(String trans_transport) {
        this.trans_transport = trans_transport;
    }

    public String getTrans_labour() {
        return trans_labour;
    }

    public void setTrans_labour(String trans_labour) {
        this.trans_labour = trans_labour;
    }

    public String getTrans_interest() {
        return trans_interest;
    }

    public void setTrans_interest(String trans_interest) {
        this.trans_interest = trans_interest;
    }

    public String getTrans_total() {
        return trans_total;
    }

    public void setTrans_total(String trans_total) {
        this.trans_total = trans_total;
    }

    public String getTrans_paid_amount() {
        return trans_paid_amount;
    }

    public void setTrans_paid_amount(String trans_paid_amount) {
        this.trans_paid_amount = trans_paid_amount;
    }

    public String getTrans_note() {
        return trans_note;
    }

    public void setTrans_note(String trans_note) {
        this.trans_note = trans_note;
    }

    public String getTrans_created_at() {
        return trans_created_at;
    }

    public void setTrans_created_at(String trans_created_at) {
        this.trans_created_at = trans_created_at;
    }

    /**
     * Returns the trans_unique string exactly as stored. The class does not check that it differs
     * between records, so uniqueness depends on whoever supplies it.
     */
    public String getTrans_unique() {
        return trans_unique;
    }

    public void setTrans_unique(String trans_unique) {
        this.trans_unique = trans_unique;
    }
}
