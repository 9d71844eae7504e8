/*
 * Carries one product's values as twenty String fields between the database, the screens and the
 * cart, with no parsing or checks. The seventeen-argument constructor fills everything except the
 * three cart fields, which must be set afterwards through their setters. The no-argument
 * constructor leaves the whole object to the setters. Numbers such as stock and the prices stay
 * text, so any caller doing arithmetic must parse them and handle null or non-numeric values
 * itself.
 */
package ModelClass;

/**
 * Plain holder for one product row of tbl_product. It is also used as a cart line, which is what
 * quantity, quantity_bonus and rate are for; the constructor leaves those three null.
 */
public class ProductModel {
    /**
     * Twenty fields: the seventeen constructor arguments plus quantity, quantity_bonus and rate.
     * All are package-private, so other classes in ModelClass can read or write them directly and
     * bypass the setters.
     */
    String id_product, product_id, name, code, type, brand, category, tp, mrp, unit, stock, initial_stock, quantity, quantity_bonus, rate, status, qr, update_by, update_by_bn, updated_at;

    /**
     * Arguments are assigned purely by position, and all seventeen are Strings, so a swapped pair
     * still compiles and silently stores the wrong values.
     */
    public ProductModel(String id_product, String product_id, String name, String code, String type, String brand, String category, String tp, String mrp, String unit, String stock, String initial_stock, String status, String qr, String update_by, String update_by_bn, String updated_at) {
        this.id_product = id_product;
        this.product_id = product_id;
        this.name = name;
        this.code = code;
        this.type = type;
        this.brand = brand;
        this.category = category;
        this.tp = tp;
        this.mrp = mrp;
        this.unit = unit;
        // stock and initial_stock are stored independently. Setting one later leaves the other as
        // it was, so nothing here keeps them in step.
        this.stock = stock;
        this.initial_stock = initial_stock;
        this.status = status;
        this.qr = qr;
        this.update_by = update_by;
        this.update_by_bn = update_by_bn;
        this.updated_at = updated_at;
    }

    /**
     * Leaves every field null until the matching setter is called, so any getter may return null.
     */
    public ProductModel() {
    }

    /**
     * Getters hand back the stored reference exactly as it is. No default replaces null, and no
     * parsing takes place.
     */
    public String getId_product() {
        return id_product;
    }

    /**
     * Setters store the value as given, including null or an empty string, with no trimming or
     * validation. The same holds for every setter below.
     */
    public void setId_product(String id_product) {
        this.id_product = id_product;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getInitial_stock() {
        return initial_stock;
    }

    public void setInitial_stock(String initial_stock) {
        this.initial_stock = initial_stock;
    }

    /**
     * Null on any object from either constructor until setQuantity is called. Code that treats the
     * product as a cart line must set it before reading it.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * Like quantity, this stays null until its setter runs. No link to quantity is kept, so the
     * two are set and read separately.
     */
    public String getQuantity_bonus() {
        return quantity_bonus;
    }

    public void setQuantity_bonus(String quantity_bonus) {
        this.quantity_bonus = quantity_bonus;
    }

    /**
     * rate is separate from tp and mrp. Setting it does not change either of them, and neither of
     * them fills it.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public String getUpdate_by_bn() {
        return update_by_bn;
    }

    public void setUpdate_by_bn(String update_by_bn) {
        this.update_by_bn = update_by_bn;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
