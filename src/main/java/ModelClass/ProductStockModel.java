/*
 * Holds one row that pairs product stock values (the psh_ fields: type, product id and name,
 * quantity, bonus quantity, tp, value and new stock) with transaction values (the trans_ fields:
 * two by-name fields, a for-code, for-name and for-address, and a date-time). All fourteen values
 * are Strings, passed in through the full constructor or the setters and returned unchanged by the
 * getters.
 */
package ModelClass;

public class ProductStockModel {
    /**
     * Fields have package access, so classes in ModelClass can change them without the setters;
     * none is derived from another, so psh_product_new_stock does not follow changes to
     * psh_product_quantity or psh_product_bonus_quantity.
     */
    String psh_type,psh_product_id,psh_product_name,psh_product_quantity, psh_product_bonus_quantity,psh_product_tp,psh_product_value, psh_product_new_stock,trans_by_name,trans_by_name_bn,trans_for_code,trans_for_name,trans_for_address,trans_date_time;

    /**
     * Arguments are positional in the field declaration order, the eight psh_ values first and the
     * six trans_ values after; with every parameter a String, swapping trans_for_name and
     * trans_for_address, for example, still compiles and stores each in the other's field.
     */
    public ProductStockModel(String psh_type, String psh_product_id, String psh_product_name, String psh_product_quantity, String psh_product_bonus_quantity, String psh_product_tp, String psh_product_value, String psh_product_new_stock, String trans_by_name, String trans_by_name_bn, String trans_for_code, String trans_for_name, String trans_for_address, String trans_date_time) {
        this.psh_type = psh_type;
        this.psh_product_id = psh_product_id;
        this.psh_product_name = psh_product_name;
        this.psh_product_quantity = psh_product_quantity;
        this.psh_product_bonus_quantity = psh_product_bonus_quantity;
        this.psh_product_tp = psh_product_tp;
        this.psh_product_value = psh_product_value;
        this.psh_product_new_stock = psh_product_new_stock;
        this.trans_by_name = trans_by_name;
        this.trans_by_name_bn = trans_by_name_bn;
        this.trans_for_code = trans_for_code;
        this.trans_for_name = trans_for_name;
        this.trans_for_address = trans_for_address;
        this.trans_date_time = trans_date_time;
    }

    /**
     * Leaves all fields null; each getter returns null for any value not set afterwards.
     */
    public ProductStockModel() {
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

    public String getPsh_product_quantity() {
        return psh_product_quantity;
    }

    public void setPsh_product_quantity(String psh_product_quantity) {
        this.psh_product_quantity = psh_product_quantity;
    }

    public String getPsh_product_bonus_quantity() {
        return psh_product_bonus_quantity;
    }

    public void setPsh_product_bonus_quantity(String psh_product_bonus_quantity) {
        this.psh_product_bonus_quantity = psh_product_bonus_quantity;
    }

    public String getPsh_product_tp() {
        return psh_product_tp;
    }

    public void setPsh_product_tp(String psh_product_tp) {
        this.psh_product_tp = psh_product_tp;
    }

    /**
     * Tp and value are independent text fields; this class never multiplies a quantity by tp or
     * otherwise computes psh_product_value.
     */
    public String getPsh_product_value() {
        return psh_product_value;
    }

    public void setPsh_product_value(String psh_product_value) {
        this.psh_product_value = psh_product_value;
    }

    public String getPsh_product_new_stock() {
        return psh_product_new_stock;
    }

    public void setPsh_product_new_stock(String psh_product_new_stock) {
        this.psh_product_new_stock = psh_product_new_stock;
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

    /**
     * The date-time is stored as the given text, with no parsing or time zone handling, so its
     * format is whatever the caller supplied.
     */
    public String getTrans_date_time() {
        return trans_date_time;
    }

    public void setTrans_date_time(String trans_date_time) {
        this.trans_date_time = trans_date_time;
    }
}
