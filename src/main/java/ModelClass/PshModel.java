/*
 * Holds nineteen string values: two pairs of identifiers (psh_id_trans/psh_trans_id and
 * psh_id_for/psh_for_id), a type, product details, quantities, a price, a value, a new-stock
 * figure and two timestamps. Callers either pass all nineteen to the full constructor or start
 * from the empty constructor and fill fields through the setters. Neither path checks, parses or
 * trims anything, so every getter returns exactly what was stored, including null.
 */
package ModelClass;

public class PshModel {
    /**
     * These fields have no access modifier, so any class in the ModelClass package can read or
     * overwrite them without going through the setters. Figures such as quantities and prices are
     * kept as String, so nothing here rounds or validates them.
     */
    String psh_id_trans, psh_trans_id,psh_id_for,psh_for_id, psh_type, psh_product_id, psh_product_name, psh_product_code, psh_product_type, psh_product_brand, psh_product_category, psh_product_quantity, psh_product_quantity_bonus, psh_product_unit, psh_product_tp, psh_product_value, psh_product_new_stock, psh_date_time, psh_created_at;

    /**
     * Arguments are assigned by position and all share the type String, so two arguments in the
     * wrong order still compile and are silently swapped. For example, giving psh_trans_id before
     * psh_id_trans stores each value in the other's field.
     */
    public PshModel(String psh_id_trans, String psh_trans_id, String psh_id_for, String psh_for_id, String psh_type, String psh_product_id, String psh_product_name, String psh_product_code, String psh_product_type, String psh_product_brand, String psh_product_category, String psh_product_quantity, String psh_product_quantity_bonus, String psh_product_unit, String psh_product_tp, String psh_product_value, String psh_product_new_stock, String psh_date_time, String psh_created_at) {
        this.psh_id_trans = psh_id_trans;
        this.psh_trans_id = psh_trans_id;
        this.psh_id_for = psh_id_for;
        this.psh_for_id = psh_for_id;
        this.psh_type = psh_type;
        this.psh_product_id = psh_product_id;
        this.psh_product_name = psh_product_name;
        this.psh_product_code = psh_product_code;
        this.psh_product_type = psh_product_type;
        this.psh_product_brand = psh_product_brand;
        this.psh_product_category = psh_product_category;
        this.psh_product_quantity = psh_product_quantity;
        this.psh_product_quantity_bonus = psh_product_quantity_bonus;
        this.psh_product_unit = psh_product_unit;
        this.psh_product_tp = psh_product_tp;
        this.psh_product_value = psh_product_value;
        this.psh_product_new_stock = psh_product_new_stock;
        this.psh_date_time = psh_date_time;
        this.psh_created_at = psh_created_at;
    }

    /**
     * Leaves all nineteen fields null until the matching setters run, so a getter read before its
     * setter returns null rather than an empty string.
     */
    public PshModel() {
    }

    /**
     * psh_id_for and psh_for_id are distinct fields with their own accessors, just like
     * psh_id_trans and psh_trans_id. Setting one never changes the other.
     */
    public String getPsh_id_for() {
        return psh_id_for;
    }

    public void setPsh_id_for(String psh_id_for) {
        this.psh_id_for = psh_id_for;
    }

    public String getPsh_for_id() {
        return psh_for_id;
    }

    public void setPsh_for_id(String psh_for_id) {
        this.psh_for_id = psh_for_id;
    }

    public String getPsh_id_trans() {
        return psh_id_trans;
    }

    public void setPsh_id_trans(String psh_id_trans) {
        this.psh_id_trans = psh_id_trans;
    }

    public String getPsh_trans_id() {
        return psh_trans_id;
    }

    public void setPsh_trans_id(String psh_trans_id) {
        this.psh_trans_id = psh_trans_id;
    }

    public String getPsh_type() {
        return psh_type;
    }

    public void setPsh_type(String psh_type) {
        this.psh_type = psh_type;
    }

    public String getPsh_product_id() {
        return psh_product_id;
    }

    public void setPsh_product_id(String psh_product_id) {
        this.psh_product_id = psh_product_id;
    }

    public String getPsh_product_name() {
        return psh_product_name;
    }

    public void setPsh_product_name(String psh_product_name) {
        this.psh_product_name = psh_product_name;
    }

    public String getPsh_product_code() {
        return psh_product_code;
    }

    public void setPsh_product_code(String psh_product_code) {
        this.psh_product_code = psh_product_code;
    }

    public String getPsh_product_type() {
        return psh_product_type;
    }

    public void setPsh_product_type(String psh_product_type) {
        this.psh_product_type = psh_product_type;
    }

    public String getPsh_product_brand() {
        return psh_product_brand;
    }

    public void setPsh_product_brand(String psh_product_brand) {
        this.psh_product_brand = psh_product_brand;
    }

    public String getPsh_product_category() {
        return psh_product_category;
    }

    public void setPsh_product_category(String psh_product_category) {
        this.psh_product_category = psh_product_category;
    }

    /**
     * Returns the stored text unchanged, so any arithmetic needs the caller to parse it first.
     * Comparing two quantities with String.compareTo is lexical, so "10" sorts before "9".
     */
    public String getPsh_product_quantity() {
        return psh_product_quantity;
    }

    public void setPsh_product_quantity(String psh_product_quantity) {
        this.psh_product_quantity = psh_product_quantity;
    }

    /**
     * The bonus quantity is held apart from psh_product_quantity and is not added to it here, so a
     * caller that wants a total must combine the two itself.
     */
    public String getPsh_product_quantity_bonus() {
        return psh_product_quantity_bonus;
    }

    public void setPsh_product_quantity_bonus(String psh_product_quantity_bonus) {
        this.psh_product_quantity_bonus = psh_product_quantity_bonus;
    }

    public String getPsh_product_unit() {
        return psh_product_unit;
    }

    public void setPsh_product_unit(String psh_product_unit) {
        this.psh_product_unit = psh_product_unit;
    }

    public String getPsh_product_tp() {
        return psh_product_tp;
    }

    public void setPsh_product_tp(String psh_product_tp) {
        this.psh_product_tp = psh_product_tp;
    }

    public String getPsh_product_value() {
        return psh_product_value;
    }

    public void setPsh_product_value(String psh_product_value) {
        this.psh_product_value = psh_product_value;
    }

    /**
     * The new-stock value is whatever was last stored. Nothing in this class recalculates it when
     * the quantity or bonus setters change.
     */
    public String getPsh_product_new_stock() {
        return psh_product_new_stock;
    }

    public void setPsh_product_new_stock(String psh_product_new_stock) {
        this.psh_product_new_stock = psh_product_new_stock;
    }

    public String getPsh_date_time() {
        return psh_date_time;
    }

    public void setPsh_date_time(String psh_date_time) {
        this.psh_date_time = psh_date_time;
    }

    public String getPsh_created_at() {
        return psh_created_at;
    }

    /**
     * Neither timestamp setter reads the clock: psh_created_at and psh_date_time change only when
     * a caller assigns them.
     */
    public void setPsh_created_at(String psh_created_at) {
        this.psh_created_at = psh_created_at;
    }
}
