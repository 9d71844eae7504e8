/*
 * Holds one item's stock and pricing data as fourteen String values, built either from the
 * thirteen-argument constructor or field by field through setters, and read through getters.
 * Item_rate sits outside the constructor and is filled only through setItem_rate.
 */
package ModelClass;

public class ItemModel {
    /**
     * Field declaration order differs from the constructor's parameter order, with Item_rate first
     * here but absent from the constructor, so match constructor arguments against the parameter
     * list, not against this line.
     */
    String Item_rate,Id_item,Item_id,Item_code,Item_name,Item_type,Item_brand,Item_category,Item_quantity,Item_bonus_quantity,Item_unit,Item_tp,Item_value,Item_new_stock;

    /**
     * All parameters are String and positional; after this constructor Item_rate is still null
     * until setItem_rate is called.
     */
    public ItemModel(String Id_item, String Item_id, String Item_code, String Item_name, String Item_type, String Item_brand, String Item_category, String Item_quantity, String Item_bonus_quantity, String Item_unit, String Item_tp, String Item_value, String Item_new_stock) {
        this.Id_item=Id_item;
        this.Item_id=Item_id;
        this.Item_code=Item_code;
        this.Item_name=Item_name;
        this.Item_type=Item_type;
        this.Item_brand=Item_brand;
        this.Item_category=Item_category;
        this.Item_quantity=Item_quantity;
        this.Item_bonus_quantity=Item_bonus_quantity;
        this.Item_unit=Item_unit;
        this.Item_tp=Item_tp;
        this.Item_value=Item_value;
        this.Item_new_stock=Item_new_stock;
    }

    /**
     * Leaves all fourteen fields null.
     */
    public ItemModel() {
    }

    public String getItem_rate() {
        return Item_rate;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment reaches the field; renaming the parameter to Item_rate would make this assign the
     * parameter to itself and leave the field unchanged. The same holds for every setter below.
     */
    public void setItem_rate(String item_rate) {
        Item_rate = item_rate;
    }

    public String getId_item() {
        return Id_item;
    }

    public void setId_item(String id_item) {
        Id_item = id_item;
    }

    public String getItem_new_stock() {
        return Item_new_stock;
    }

    /**
     * Item_new_stock is stored independently of Item_quantity and Item_bonus_quantity; no setter
     * here recomputes one from the others.
     */
    public void setItem_new_stock(String item_new_stock) {
        Item_new_stock = item_new_stock;
    }

    public String getItem_id() {
        return Item_id;
    }

    public void setItem_id(String item_id) {
        Item_id = item_id;
    }

    public String getItem_code() {
        return Item_code;
    }

    public void setItem_code(String item_code) {
        Item_code = item_code;
    }

    public String getItem_name() {
        return Item_name;
    }

    public void setItem_name(String item_name) {
        Item_name = item_name;
    }

    public String getItem_type() {
        return Item_type;
    }

    public void setItem_type(String item_type) {
        Item_type = item_type;
    }

    public String getItem_brand() {
        return Item_brand;
    }

    public void setItem_brand(String item_brand) {
        Item_brand = item_brand;
    }

    public String getItem_category() {
        return Item_category;
    }

    public void setItem_category(String item_category) {
        Item_category = item_category;
    }

    public String getItem_quantity() {
        return Item_quantity;
    }

    public void setItem_quantity(String item_quantity) {
        Item_quantity = item_quantity;
    }

    public String getItem_bonus_quantity() {
        return Item_bonus_quantity;
    }

    public void setItem_bonus_quantity(String item_bonus_quantity) {
        Item_bonus_quantity = item_bonus_quantity;
    }

    public String getItem_unit() {
        return Item_unit;
    }

    public void setItem_unit(String item_unit) {
        Item_unit = item_unit;
    }

    public String getItem_tp() {
        return Item_tp;
    }

    public void setItem_tp(String item_tp) {
        Item_tp = item_tp;
    }

    public String getItem_value() {
        return Item_value;
    }

    public void setItem_value(String item_value) {
        Item_value = item_value;
    }
}
