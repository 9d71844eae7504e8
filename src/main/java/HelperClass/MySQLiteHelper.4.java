package HelperClass;
import ModelClass.ProductModel;
import ModelClass.ProductStockModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// Reads and writes product, stock history, customer or supplier, transaction,
// expense, salary and TBC records in the local SQLite database.
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Only the fields set just below start at "0" (index, quantity, bonus quantity, rate), so a
     * new product stays out of the "finalSsppr" list until a quantity or bonus is entered.
     */
    public void addProductList(ProductModel productModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("product_id", productModel.getProduct_id());
        values.put("product_name", productModel.getName());
        values.put("product_code", productModel.getCode());
        values.put("product_type", productModel.getType());
        values.put("product_brand", productModel.getBrand());
        values.put("product_category", productModel.getCategory());
        values.put("product_tp", productModel.getTp());
        values.put("product_mrp", productModel.getMrp());
        values.put("product_unit", productModel.getUnit());
        values.put("product_stock", productModel.getStock());
        values.put("product_initial_stock", productModel.getInitial_stock());
        values.put("product_status", productModel.getStatus());
        values.put("product_qr", productModel.getQr());

        // Order-entry working fields. "finalSsppr" selects on quantity and bonus and sorts by
        // index, so they must not be left NULL.
        values.put("product_index", "0");
        values.put("product_quantity", "0");
        values.put("product_quantity_bonus", "0");
        values.put("product_rate", "0");

        values.put("product_update_by", productModel.getUpdate_by());
        values.put("product_update_by_bn", productModel.getUpdate_by_bn());
        values.put("product_updated_at", productModel.getUpdated_at());

        // Inserting Row
        db.insert("tbl_product", null, values);

        // Closing here is harmless for later calls, because getWritableDatabase() reopens the
        // connection when it is closed.
        db.close(); // Closing database connection
    }

    /**
     * list_type must be one of the five cases. Any other value leaves cursor null, and
     * moveToFirst() then throws NullPointerException. A null list_type already throws at the
     * switch.
     */
    public List<ProductModel> fetchProductList(String list_type) {
        List<ProductModel> productModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        switch (list_type) {
            case "regular":
                cursor = db.rawQuery("SELECT * FROM tbl_product ORDER BY product_name COLLATE NOCASE", null);
                break;
            case "ssppr":
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_status IN ('0', '3') ORDER BY product_name COLLATE NOCASE", null);
                break;
            case "updateRate":
                // Status "3" rows are the ones updateProductStatus() later resets to "0". This
                // list is not sorted.
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_status = '3'", null);
                break;
            case "finalSsppr":
                // The only list ordered by product_index instead of by name.
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_quantity > '0' OR product_quantity_bonus > '0' ORDER BY product_index", null);
                break;
            case "offline":
                // Server id "0" marks products that have not been synced yet. This case returns
                // the same rows as fetchOfflineProductList().
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_id = '0' ORDER BY product_name COLLATE NOCASE", null);
                break;
        }

        if (cursor.moveToFirst()) {
            do {
                ProductModel productModel = new ProductModel();
                productModel.setId_product(cursor.getString(cursor.getColumnIndex("id_product")));
                productModel.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
                productModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productModel.setCode(cursor.getString(cursor.getColumnIndex("product_code")));
                productModel.setType(cursor.getString(cursor.getColumnIndex("product_type")));
                productModel.setBrand(cursor.getString(cursor.getColumnIndex("product_brand")));
                productModel.setCategory(cursor.getString(cursor.getColumnIndex("product_category")));
                productModel.setTp(cursor.getString(cursor.getColumnIndex("product_tp")));
                productModel.setMrp(cursor.getString(cursor.getColumnIndex("product_mrp")));
                productModel.setUnit(cursor.getString(cursor.getColumnIndex("product_unit")));
                productModel.setStock(cursor.getString(cursor.getColumnIndex("product_stock")));
                // This list fills quantity, bonus and rate but not initial stock, unlike
                // fetchOfflineProductList().
                productModel.setQuantity(cursor.getString(cursor.getColumnIndex("product_quantity")));
                productModel.setQuantity_bonus(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                productModel.setRate(cursor.getString(cursor.getColumnIndex("product_rate")));
                productModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productModel.setQr(cursor.getString(cursor.getColumnIndex("product_qr")));

                productModel.setUpdate_by(cursor.getString(cursor.getColumnIndex("product_update_by")));
                productModel.setUpdate_by_bn(cursor.getString(cursor.getColumnIndex("product_update_by_bn")));
                productModel.setUpdated_at(cursor.getString(cursor.getColumnIndex("product_updated_at")));

                productModels.add(productModel);
            } while (cursor.moveToNext());
        }

        return productModels;
    }

    /**
     * Same rows as fetchProductList("offline"). It reads product_initial_stock but leaves
     * quantity, bonus quantity and rate unset.
     */
    public List<ProductModel> fetchOfflineProductList() {
        List<ProductModel> productModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_id = '0' ORDER BY product_name COLLATE NOCASE", null);
        if (cursor.moveToFirst()) {
            do {
                ProductModel productModel = new ProductModel();

                productModel.setId_product(cursor.getString(cursor.getColumnIndex("id_product")));
                productModel.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
                productModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productModel.setCode(cursor.getString(cursor.getColumnIndex("product_code")));
                productModel.setType(cursor.getString(cursor.getColumnIndex("product_type")));
                productModel.setBrand(cursor.getString(cursor.getColumnIndex("product_brand")));
                productModel.setCategory(cursor.getString(cursor.getColumnIndex("product_category")));
                productModel.setTp(cursor.getString(cursor.getColumnIndex("product_tp")));
                productModel.setMrp(cursor.getString(cursor.getColumnIndex("product_mrp")));
                productModel.setUnit(cursor.getString(cursor.getColumnIndex("product_unit")));
                productModel.setStock(cursor.getString(cursor.getColumnIndex("product_stock")));
                productModel.setInitial_stock(cursor.getString(cursor.getColumnIndex("product_initial_stock")));
                productModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productModel.setQr(cursor.getString(cursor.getColumnIndex("product_qr")));

                productModel.setUpdate_by(cursor.getString(cursor.getColumnIndex("product_update_by")));
                productModel.setUpdate_by_bn(cursor.getString(cursor.getColumnIndex("product_update_by_bn")));
                productModel.setUpdated_at(cursor.getString(cursor.getColumnIndex("product_updated_at")));

                productModels.add(productModel);
            } while (cursor.moveToNext());
        }

        return productModels;
    }

    /**
     * Returns 0.0 when no row matches. If several rows match, the last one read wins. server_id
     * must not be null. A NULL or non-numeric product_stock makes parseDouble throw.
     */
    public Double fetchProductStock(String id, String server_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        double stock = 0.0;

        // Products not yet synced have server id "0" and are looked up by local id
        Cursor cursor = null;
        if (server_id.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_product WHERE id_product = ?", new String[]{ id });
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_id = ?", new String[]{ server_id });
        }
        while (cursor.moveToNext()) {
            stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")));
        }
        return stock;
    }

    /**
     * id is matched against psh_product_id, the server-side product id. The inner join drops
     * history rows whose psh_trans_id has no matching trans_id. Rows are sorted by trans_date_time
     * as stored.
     */
    public List<ProductStockModel> fetchProductStockLedger(String id) {
        List<ProductStockModel> stockModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history INNER JOIN tbl_transaction ON tbl_product_stock_history.psh_trans_id = tbl_transaction.trans_id WHERE psh_product_id = ? ORDER BY tbl_transaction.trans_date_time", new String[]{ id });
        if (cursor.moveToFirst()) {
            do {
                ProductStockModel productStockModel = new ProductStockModel();
                productStockModel.setPsh_type(cursor.getString(cursor.getColumnIndex("psh_type")));
                productStockModel.setPsh_product_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity")));
                productStockModel.setPsh_product_bonus_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity_bonus")));
                productStockModel.setPsh_product_tp(cursor.getString(cursor.getColumnIndex("psh_product_tp")));
                productStockModel.setPsh_product_value(cursor.getString(cursor.getColumnIndex("psh_product_value")));
                productStockModel.setPsh_product_new_stock(cursor.getString(cursor.getColumnIndex("psh_product_new_stock")));
                productStockModel.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                productStockModel.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                productStockModel.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                productStockModel.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                productStockModel.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                productStockModel.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));

                stockModels.add(productStockModel);
            } while (cursor.moveToNext());
        }

        return stockModels;
    }

    /**
     * type, brand and category get a leading "%" only. Each one matches any value ending with that
     * text, and NULL columns never match. Rows come back in psh_trans_id order.
     */
    public List<ProductStockModel> fetchProductStatement(String type, String brand, String category, String status, String fromDate, String toDate) {
        List<ProductStockModel> stockModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // status is a ready-made SQL list for the IN clause
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history INNER JOIN tbl_transaction ON tbl_product_stock_history.psh_trans_id = tbl_transaction.trans_id WHERE psh_product_type LIKE ? AND psh_product_brand LIKE ? AND psh_product_category LIKE ? AND date(psh_date_time) BETWEEN date(?) AND date(?) AND psh_type IN (" + status + ") ORDER BY psh_trans_id",
                new String[]{ "%" + type, "%" + brand, "%" + category, String.valueOf(fromDate), String.valueOf(toDate) });
        // Both date bounds are inclusive and compare the day only, so times on fromDate and toDate
        // are ignored. A null date becomes the text "null" through String.valueOf; date() of that
        // is NULL, and no row matches.
        if (cursor.moveToFirst()) {
            do {
                ProductStockModel productStockModel = new ProductStockModel();

                productStockModel.setPsh_type(cursor.getString(cursor.getColumnIndex("psh_type")));
                productStockModel.setPsh_product_id(cursor.getString(cursor.getColumnIndex("psh_product_id")));
                productStockModel.setPsh_product_name(cursor.getString(cursor.getColumnIndex("psh_product_name")));
                productStockModel.setPsh_product_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity")));
                productStockModel.setPsh_product_bonus_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity_bonus")));
                productStockModel.setPsh_product_tp(cursor.getString(cursor.getColumnIndex("psh_product_tp")));
                productStockModel.setPsh_product_value(cursor.getString(cursor.getColumnIndex("psh_product_value")));
                productStockModel.setPsh_product_new_stock(cursor.getString(cursor.getColumnIndex("psh_product_new_stock")));

                productStockModel.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                productStockModel.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                productStockModel.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                productStockModel.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                productStockModel.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                productStockModel.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));

                stockModels.add(productStockModel);
            } while (cursor.moveToNext());
        }

        return stockModels;
    }

    /**
     * Any type other than "ssppr" applies no status filter. Unlike fetchProductList, an unknown
     * type does not fail. The same three LIKE patterns, each with a leading "%", are used in both
     * branches.
     */
    public List<ProductModel> fetchFilteredList(String type, String productType, String productBrand, String productCategory) {
        List<ProductModel> productModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String[] filterArgs = new String[]{ "%" + productType, "%" + productBrand, "%" + productCategory };
        Cursor cursor = null;
        if (type.equals("ssppr")) {
            cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_status IN ('0', '3') AND  product_type LIKE ? AND product_brand LIKE ? AND product_category LIKE ? ORDER BY product_name COLLATE NOCASE", filterArgs);
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_type LIKE ? AND product_brand LIKE ? AND product_category LIKE ? ORDER BY product_name COLLATE NOCASE", filterArgs);
        }
        if (cursor.moveToFirst()) {
            do {
                ProductModel productModel = new ProductModel();

                productModel.setId_product(cursor.getString(cursor.getColumnIndex("id_product")));
                productModel.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
                productModel.setName(cursor.getString(cursor.getColumnIndex("product_name")));
                productModel.setCode(cursor.getString(cursor.getColumnIndex("product_code")));
                productModel.setType(cursor.getString(cursor.getColumnIndex("product_type")));
                productModel.setBrand(cursor.getString(cursor.getColumnIndex("product_brand")));
                productModel.setCategory(cursor.getString(cursor.getColumnIndex("product_category")));
                productModel.setTp(cursor.getString(cursor.getColumnIndex("product_tp")));
                productModel.setMrp(cursor.getString(cursor.getColumnIndex("product_mrp")));
                productModel.setUnit(cursor.getString(cursor.getColumnIndex("product_unit")));
                productModel.setStock(cursor.getString(cursor.getColumnIndex("product_stock")));
                productModel.setQuantity(cursor.getString(cursor.getColumnIndex("product_quantity")));
                productModel.setQuantity_bonus(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                productModel.setRate(cursor.getString(cursor.getColumnIndex("product_rate")));
                productModel.setStatus(cursor.getString(cursor.getColumnIndex("product_status")));
                productModel.setQr(cursor.getString(cursor.getColumnIndex("product_qr")));

                productModel.setUpdate_by(cursor.getString(cursor.getColumnIndex("product_update_by")));
                productModel.setUpdate_by_bn(cursor.getString(cursor.getColumnIndex("product_update_by_bn")));
                productModel.setUpdated_at(cursor.getString(cursor.getColumnIndex("product_updated_at")));

                productModels.add(productModel);
            } while (cursor.moveToNext());
        }
        return productModels;
    }

    /**
     * csl_id and csl_code start at "0" to mark the record as unsynced until updateCslId() writes
     * the server values. Returns the new local row id, or -1 if the insert fails.
     */
    public Integer addCSL(String type, String name, String address, String mobile, String discount, String balance, String initial, String sms, String by, String by_bn, String updated_at) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("csl_id", "0");
        values.put("csl_type", type);
        values.put("csl_code", "0");
        values.put("csl_name", name);
        values.put("csl_address", address);
        values.put("csl_mobile", mobile);
        values.put("csl_discount", discount);
        values.put("csl_balance", balance);
        values.put("csl_initial_balance", initial);
        values.put("csl_sms", sms);
        values.put("csl_status", "0");
        values.put("csl_by", by);
        values.put("csl_by_bn", by_bn);
        values.put("csl_updated_at", updated_at);

        // Inserting Row
        int id = (int) db.insert("tbl_csl", null, values);

        db.close(); // Closing database connection

        return id;
    }

    /**
     * Leaves csl_id, csl_code, csl_type and csl_status unchanged, so editing a record does not
     * disturb its sync state.
     */
    public void updateCSL(String id, String name, String address, String mobile, String discount, String balance, String initial, String sms, String by, String by_bn, String updated_at) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("csl_name", name);
        values.put("csl_address", address);
        values.put("csl_mobile", mobile);
        values.put("csl_discount", discount);
        values.put("csl_balance", balance);
        values.put("csl_initial_balance", initial);
        values.put("csl_sms", sms);
        values.put("csl_by", by);
        values.put("csl_by_bn", by_bn);
        values.put("csl_updated_at", updated_at);

        // Update Row
        db.update("tbl_csl", values, "id_csl = ?", new String[]{ id });

        db.close(); // Closing database connection
    }

    /**
     * oldId is the local id_csl. The server id and code are copied onto the transactions and stock
     * history rows linked through that local id. This keeps trans_for_id and psh_for_id in step
     * with csl_id.
     */
    public void updateCslId(String oldId, String newId, String code) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        ContentValues valuesTrans = new ContentValues();
        ContentValues valuesProductStock = new ContentValues();

        values.put("csl_id", newId);
        values.put("csl_code", code);

        // Update Row
        db.update("tbl_csl", values, "id_csl= ?", new String[]{ oldId });

        valuesTrans.put("trans_for_id", newId);
        valuesTrans.put("trans_for_code", code);

        // Transactions are matched by their local link trans_id_for, since trans_for_id still
        // holds the old server value at this point.
        db.update("tbl_transaction", valuesTrans, "trans_id_for= ?", new String[]{ oldId });

        valuesProductStock.put("psh_for_id", newId);

        db.update("tbl_product_stock_history", valuesProductStock, "psh_id_for= ?", new String[]{ oldId });
    }

    /**
     * oldId is the local id_product. Stock history rows linked by psh_id_product get the new
     * server id in psh_product_id. That column is what fetchProductStockLedger() searches on.
     */
    public void updateProductId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        ContentValues valuesProductStock = new ContentValues();

        values.put("product_id", newId);

        // Update Row
        db.update("tbl_product", values, "id_product= ?", new String[]{ oldId });

        valuesProductStock.put("psh_product_id", newId);

        db.update("tbl_product_stock_history", valuesProductStock, "psh_id_product= ?", new String[]{ oldId });
    }

    /**
     * Moves every product from status "3" back to "0". This empties the "updateRate" list, while
     * the rows stay in the "ssppr" lists, which accept both values.
     */
    public void updateProductStatus() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("product_status", "0");

        // Update Row
        db.update("tbl_product", values, "product_status= ?", new String[]{ "3" });

        db.close(); // Closing database connection
    }

    /**
     * trans_id and psh_trans_id must change together. The stock ledger and statement join on
     * psh_trans_id = trans_id, so a mismatch would drop those history rows from both reports.
     */
    public void updatePshTransId(String oldId, String trans_id, String code, String oldBalance, String newBalance) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        ContentValues valuesHistory = new ContentValues();

        values.put("trans_id", trans_id);
        values.put("trans_code", code);
        values.put("trans_for_balance_old", oldBalance);
        values.put("trans_for_balance_new", newBalance);

        // Update Row
        db.update("tbl_transaction", values, "id_trans= ?", new String[]{ oldId });

        valuesHistory.put("psh_trans_id", trans_id);

        db.update("tbl_product_stock_history", valuesHistory, "psh_id_trans= ?", new String[]{ oldId });
    }

    /**
     * Only the transaction row is changed. Linked rows in other tables keep their current trans
     * id.
     */
    public void updateTransId(String oldId, String newId, String oldBalance, String newBalance) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("trans_id", newId);
        values.put("trans_for_balance_old", oldBalance);
        values.put("trans_for_balance_new", newBalance);

        // Update Row
        db.update("tbl_transaction", values, "id_trans= ?", new String[]{ oldId });
    }

    /**
     * id here is the server trans_id, not the local id_trans. The row is found only after its
     * server id has been written.
     */
    public void updateTransSms(String result, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("trans_sms", result);

        // Update Row
        db.update("tbl_transaction", values, "trans_id= ?", new String[]{ id });
    }

    /**
     * Expense rows are linked by the local exp_id_trans. Their exp_trans_id is set to the same
     * server id as the transaction.
     */
    public void updateExpTransId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesTrans = new ContentValues();
        ContentValues valuesExp = new ContentValues();

        valuesTrans.put("trans_id", newId);

        // Update Row
        db.update("tbl_transaction", valuesTrans, "id_trans= ?", new String[]{ oldId });

        valuesExp.put("exp_trans_id", newId);

        db.update("tbl_expenses", valuesExp, "exp_id_trans= ?", new String[]{ oldId });
    }

    public void updateOwnerTransId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesTrans = new ContentValues();

        valuesTrans.put("trans_id", newId);

        // Update Row
        db.update("tbl_transaction", valuesTrans, "id_trans= ?", new String[]{ oldId });
    }

    /**
     * Salary rows linked by the local salary_id_trans get the server trans_id, the same value
     * written to the transaction.
     */
    public void updateSalaryTransId(String oldId, String trans_id, String code) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        ContentValues valuesSalary = new ContentValues();

        values.put("trans_id", trans_id);
        values.put("trans_code", code);

        // Update Row
        db.update("tbl_transaction", values, "id_trans= ?", new String[]{ oldId });

        valuesSalary.put("salary_trans_id", trans_id);

        db.update("tbl_salary", valuesSalary, "salary_id_trans= ?", new String[]{ oldId });
    }

    /**
     * oldId is the local id_tbc; tbc_id takes the server-side value.
     */
    public void updateTbcId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesTbc = new ContentValues();

        valuesTbc.put("tbc_id", newId);

        // Update Row
        db.update("tbl_tbc", valuesTbc, "id_tbc= ?", new String[]{ oldId });
    }
}
