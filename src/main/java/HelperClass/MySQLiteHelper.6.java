package HelperClass;
import ModelClass.ExpensesItemModel;
import ModelClass.ItemModel;
import ModelClass.TransactionModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access for products, employees, transactions, stock history and expenses. Amounts and
 * quantities are stored and passed as strings and are parsed only where arithmetic is needed.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    //-------------------------------------------------------------//
    //------------------------Fetch Product------------------------//
    //-------------------------------------------------------------//

    public List<ItemModel> fetchSspprProductList(String type) {
        // Returns the products that currently have a quantity or a bonus quantity, in the order
        // they were picked, with value and projected stock worked out for the given transaction
        // type.
        List<ItemModel> productList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Products with a quantity or bonus quantity set, in selection order
        String selectQuery = "SELECT * FROM tbl_product WHERE " +
                "product_quantity > '0'" + " OR " +
                "product_quantity_bonus > '0'" +
                " ORDER BY product_index";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ItemModel product;
            double item_value;
            double item_new_stock;
            do {
                product = new ItemModel();
                product.setId_item(cursor.getString(cursor.getColumnIndex("id_product")));
                product.setItem_id(cursor.getString(cursor.getColumnIndex("product_id")));
                product.setItem_name(cursor.getString(cursor.getColumnIndex("product_name")));
                product.setItem_type(cursor.getString(cursor.getColumnIndex("product_type")));
                product.setItem_code(cursor.getString(cursor.getColumnIndex("product_code")));
                product.setItem_brand(cursor.getString(cursor.getColumnIndex("product_brand")));
                product.setItem_category(cursor.getString(cursor.getColumnIndex("product_category")));
                product.setItem_quantity(cursor.getString(cursor.getColumnIndex("product_quantity")));
                product.setItem_bonus_quantity(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                product.setItem_unit(cursor.getString(cursor.getColumnIndex("product_unit")));
                product.setItem_tp(cursor.getString(cursor.getColumnIndex("product_tp")));
                product.setItem_rate(cursor.getString(cursor.getColumnIndex("product_rate")));
                // Value counts paid units only, so the bonus quantity is excluded: rate 12.5 and
                // quantity 4 give 50.0, stored as the string "50.0".
                item_value = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_rate")))
                        * Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")));
                product.setItem_value(String.valueOf(item_value));
                switch (type) {
                    case "Reject":
                    case "Sales":
                    case "PurchaseReturn":
                        // Stock-out modes remove both paid and bonus units, for example stock 100,
                        // quantity 4, bonus 1 gives 95.0. Any null or non-numeric column here
                        // throws and ends the whole fetch.
                        item_new_stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")))
                                - Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")))
                                - Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                        product.setItem_new_stock(String.valueOf(item_new_stock));
                        break;
                    case "SalesReturn":
                    case "Purchase":
                        // Stock-in modes add both paid and bonus units, for example stock 100,
                        // quantity 4, bonus 1 gives 105.0.
                        item_new_stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")))
                                + Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")))
                                + Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                        product.setItem_new_stock(String.valueOf(item_new_stock));
                        break;
                    // Any other type, for example a plain listing, leaves item_new_stock unset on
                    // the model. A null type throws NullPointerException at the switch.
                    default:
                        break;
                }
                productList.add(product);
            } while (cursor.moveToNext());
        }
        // return product list
        return productList;
    }

    public void onQuantityChanged(String id_product, String quantity) {
        int index = 0;
        int productIndex = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Highest product index in use
        Cursor indexCursor = db.query("tbl_product",
                new String[]{"product_index"}, null, null, null, null,
                "product_index" + " DESC", "1");
        // An empty table leaves index at 0, so the first product selected gets index 1.
        if (indexCursor.moveToFirst()) {
            index = indexCursor.getInt(indexCursor.getColumnIndex("product_index"));
        }
        indexCursor.close();

        Cursor indexCursor1 = db.rawQuery("SELECT * FROM tbl_product" +
                " WHERE id_product =?", new String[]{id_product});
        if (indexCursor1.moveToFirst()) {
            productIndex = indexCursor1.getInt(indexCursor1.getColumnIndex("product_index"));
        }
        ContentValues values = new ContentValues();
        // A product_index of 0 means the product is not yet selected, so it is placed after every
        // selected product with the next number: if the highest index is 3, this product gets 4.
        // If id_product matches no row, productIndex also stays 0, but the update below then
        // changes nothing.
        if (productIndex == 0) {
            index = index + 1;
            values.put("product_index", String.valueOf(index));
        }
        // This check runs after the index assignment so that a zero quantity always wins and
        // leaves product_index at 0, dropping the product out of the numbered selection order; it
        // also clears the index when the bonus quantity is still nonzero. A non-numeric quantity
        // throws NumberFormatException before any update is made.
        if (Double.parseDouble(quantity) == 0) {
            values.put("product_index", "0");
        }
        values.put("product_quantity", quantity);
        // Updating row
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    public void onQuantityBonusChanged(String id_product, String quantity) {
        int index = 0;
        int productIndex = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Highest product index in use
        Cursor indexCursor = db.query("tbl_product",
                new String[]{"product_index"}, null,
                null, null, null, "product_index"
                        + " DESC", "1");
        if (indexCursor.moveToFirst()) {
            index = indexCursor.getInt(indexCursor.getColumnIndex("product_index"));
        }
        indexCursor.close();

        Cursor indexCursor1 = db.rawQuery("SELECT * FROM tbl_product" +
                " WHERE id_product =?", new String[]{id_product});
        if (indexCursor1.moveToFirst()) {
            productIndex = indexCursor1.getInt(indexCursor1.getColumnIndex("product_index"));
        }

        ContentValues values = new ContentValues();
        // Numbering is shared with onQuantityChanged, so whichever of the two runs first for a
        // product gives it its place in the order.
        if (productIndex == 0) {
            index = index + 1;
            values.put("product_index", String.valueOf(index));
        }
        // Same rule as onQuantityChanged: a zero bonus resets the index even while
        // product_quantity is still nonzero, and the row then sorts with index 0 in
        // fetchSspprProductList.
        if (Double.parseDouble(quantity) == 0) {
            values.put("product_index", "0");
        }
        values.put("product_quantity_bonus", quantity);
        // Updating row
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    public void setQuantityZero() {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("product_quantity", "0");
        values.put("product_quantity_bonus", "0");
        values.put("product_index", "0");
        // Applies to every product
        db.update("tbl_product", values, null, null);
    }

    /**
     * Clears one product's quantities and takes it out of the selection order. The indexes of
     * other products are not renumbered.
     */
    public void setItemQuantityZero(String id_product) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("product_quantity", "0");
        values.put("product_quantity_bonus", "0");
        values.put("product_index", "0");
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    /**
     * Changes only the stored rate. The item value is worked out again from it the next time the
     * product list is fetched.
     */
    public void onRateChanged(String id_product, String rate) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product_rate", rate);
        // Updating row
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    //-------------------------------------------------------------//
    //------------------------Employee START-----------------------//
    //-------------------------------------------------------------//

    public void changeEmployeeStatus(String id_employee, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employee_status", status); // Status
        // Updating row
        db.update("tbl_employee", values, "employee_id= ?",
                new String[]{id_employee});
    }

    //-------------------------------------------------------------//
    //------------------------Transaction START--------------------//
    //-------------------------------------------------------------//

    public void addPshItem(String emp_inventory_transaction_mode, ItemModel productModel, long psh_id_trans, String emp_to_for, String id_for, String time_and_date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Product stock history entry
        values.put("psh_id_trans", psh_id_trans);// DB id Transaction
        values.put("psh_trans_id", "0");// trans id Transaction
        values.put("psh_id_for", emp_to_for);// ID For
        values.put("psh_for_id", id_for);// Employee id For
        values.put("psh_type", emp_inventory_transaction_mode);
        values.put("psh_id_product", productModel.getId_item());// model id Product
        values.put("psh_product_id", productModel.getItem_id()); // id Product
        values.put("psh_product_name", productModel.getItem_name()); // model Name
        values.put("psh_product_code", productModel.getItem_code()); // model Code
        values.put("psh_product_type", productModel.getItem_type()); // model Type
        values.put("psh_product_brand", productModel.getItem_brand());
        values.put("psh_product_category", productModel.getItem_category());
        values.put("psh_product_quantity", productModel.getItem_quantity()); // model Quantity
        values.put("psh_product_quantity_bonus", productModel.getItem_bonus_quantity()); // model Bonus Quantity
        values.put("psh_product_unit", productModel.getItem_unit());

        // Purchase and PurchaseReturn store the entered rate in the tp column, while every other
        // mode stores the product's TP. The history's tp column therefore holds a different kind
        // of price depending on psh_type.
        if (emp_inventory_transaction_mode.equals("PurchaseReturn") | emp_inventory_transaction_mode.equals("Purchase")) {
            values.put("psh_product_tp", productModel.getItem_rate()); // model Rate
        } else {
            values.put("psh_product_tp", productModel.getItem_tp()); // model TP
        }
        values.put("psh_product_value", productModel.getItem_value());
        values.put("psh_product_new_stock", productModel.getItem_new_stock());
        values.put("psh_date_time", time_and_date);
        values.put("psh_created_at", time_and_date);
        // Inserting Row
        db.insert("tbl_product_stock_history", null, values);
        db.close(); // Closing database connection
    }

    public Cursor fetchTransaction(String id_trans, String trans_id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        // A trans_id of "0" marks a transaction that has no assigned id yet, so the row is found
        // by its local id_trans instead. A null trans_id throws NullPointerException. The caller
        // owns the returned cursor and must close it.
        if (trans_id.equals("0")) {
            c = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "id_trans =?", new String[]{id_trans});
        } else {
            c = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "trans_id =?", new String[]{trans_id});
        }
        return c;
    }

    public Cursor fetchDateToDateTransaction(String fromDate, String toDate) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        // date() drops the time part, so both bounds match whole days and BETWEEN includes both
        // ends. Bounds must be in a form date() accepts, or the result is NULL and no row matches.
        // A fromDate later than toDate returns nothing. The caller must close the cursor.
        String selectQuery = "SELECT * FROM tbl_transaction WHERE date("
                + "trans_date_time) BETWEEN date(?)"
                + " AND date(?)";
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        return c;
    }

    /**
     * Rows come back in no guaranteed order. Every column is copied into the model as a string,
     * and a null column stays null.
     */
    public List<TransactionModel> fetchDateToDateCslTransactionList(String selected_party_id_1, String selected_party_id_2, String fromDate, String toDate, String types) {
        List<TransactionModel> transactionList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        TransactionModel transaction;
        // types is a ready-made SQL list of quoted transaction types
        if (selected_party_id_2.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "trans_for_id = ? AND date("
                    + "trans_date_time) BETWEEN date(?)"
                    + " AND date(?)" + " AND "
                    + "trans_type IN (" + types + ")",
                    new String[]{String.valueOf(selected_party_id_1), String.valueOf(fromDate), String.valueOf(toDate)});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "trans_for_id = ? AND date("
                    + "trans_date_time) BETWEEN date(?)"
                    + " AND date(?)" + " AND "
                    + "trans_type IN (" + types + ")",
                    new String[]{selected_party_id_2, String.valueOf(fromDate), String.valueOf(toDate)});
        }
        if (cursor.moveToFirst()) {
            do {
                transaction = new TransactionModel();
                transaction.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                transaction.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                transaction.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                transaction.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                transaction.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                transaction.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                transaction.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                transaction.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                transaction.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                transaction.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                transaction.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                transaction.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                transaction.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                transaction.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                transaction.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                transaction.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                transaction.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                transaction.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                transaction.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                transaction.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                transaction.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                transaction.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                transaction.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                transaction.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                transaction.setTrans_vat(cursor.getString(cursor.getColumnIndex("trans_vat")));
                transaction.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                transaction.setTrans_transport(cursor.getString(cursor.getColumnIndex("trans_transport")));
                transaction.setTrans_labour(cursor.getString(cursor.getColumnIndex("trans_labour")));
                transaction.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                transaction.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                transaction.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                transaction.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                transaction.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                transaction.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                transaction.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    public List<TransactionModel> fetchDateToDateTransactionList(String fromDate, String toDate, String types) {
        List<TransactionModel> transactionList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        TransactionModel transaction;
        // Only OR_Payment and OP_Payment rows are returned, newest first. Sorting on
        // trans_date_time is chronological only while the stored strings use a sortable year-first
        // format.
        cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE date("
                + "trans_date_time) BETWEEN date(?)"
                + " AND date(?)" + " AND "
                + "trans_type IN" + " ('OR_Payment', 'OP_Payment')" +
                " ORDER BY trans_date_time DESC",
                new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        if (cursor.moveToFirst()) {
            do {
                transaction = new TransactionModel();
                transaction.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                transaction.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                transaction.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                transaction.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                transaction.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                transaction.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                transaction.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                transaction.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                transaction.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                transaction.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                transaction.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                transaction.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                transaction.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                transaction.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                transaction.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                transaction.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                transaction.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                transaction.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                transaction.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                transaction.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                transaction.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                transaction.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                transaction.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                transaction.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                transaction.setTrans_vat(cursor.getString(cursor.getColumnIndex("trans_vat")));
                transaction.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                transaction.setTrans_transport(cursor.getString(cursor.getColumnIndex("trans_transport")));
                transaction.setTrans_labour(cursor.getString(cursor.getColumnIndex("trans_labour")));
                transaction.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                transaction.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                transaction.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                transaction.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                transaction.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                transaction.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                transaction.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    //-------------------------------------------------------------//
    //------------------------Expenses Start-----------------------//
    //-------------------------------------------------------------//

    public Cursor fetchDateToDateExpenses(String fromDate, String toDate) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        // Expenses are filtered on exp_created_at, not on a separate transaction date, with the
        // same inclusive whole-day rule as the transaction queries. The caller must close the
        // cursor.
        String selectQuery = "SELECT * FROM tbl_expenses WHERE date("
                + "exp_created_at) BETWEEN date(?)"
                + " AND date(?)";
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        return c;
    }

    public void addExpenses(List<ExpensesItemModel> expensesItemList, String emp_id, String emp_name, String emp_name_bn, String emp_balance, String trans_payment_type, String bank_account_id, String bank_account_name, String bank_balance, String others_balance, String others_specify, String paid_amount, String tran_note, String time_and_date) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        String trans_id = "0";
        // An expense header carries no party and zero totals. Only the paid amount and the payment
        // source fields hold the real figures.
        values.put("trans_id", trans_id); // trans id
        values.put("trans_type", "Expenses"); // Transaction Type
        values.put("trans_date_time", time_and_date); // Current Time
        values.put("trans_code", "0"); // trans Code
        values.put("trans_by_id", emp_id); // Employee Id
        values.put("trans_by_name", emp_name); // Employee name
        values.put("trans_by_name_bn", emp_name_bn); // Employee name
        values.put("trans_by_balance", emp_balance); // Employee Balance
        values.put("trans_payment_type", trans_payment_type); // Payment Type
        values.put("trans_bank_account_id", bank_account_id); // Bank_Account Id
        values.put("trans_bank_account_name", bank_account_name); // Bank_Account name
        values.put("trans_bank_balance", bank_balance); // Bank_Account Balance
        values.put("trans_others_balance", others_balance); // Others_Account Balance
        values.put("trans_others_specify", others_specify); // Others_Account name
        values.put("trans_id_for", "0");
        values.put("trans_for_id", "0");
        values.put("trans_for_code", "0");
        values.put("trans_for_name", "");
        values.put("trans_for_address", "");
        values.put("trans_for_mobile", "");
        values.put("trans_for_balance_old", "0");
        values.put("trans_for_balance_new", "0");
        values.put("trans_sub_total", "0"); // Transaction Sub Total
        values.put("trans_vat", "0"); // Transaction Vat
        values.put("trans_discount", "0"); // Transaction Discount
        values.put("trans_transport", "0"); // Transaction Transport
        values.put("trans_labour", "0"); // Transaction Labour
        values.put("trans_interest", "0"); // Transaction Interest
        values.put("trans_total", "0"); // Transaction Total
        values.put("trans_paid_amount", paid_amount); // Transaction Paid Amount
        values.put("trans_note", tran_note); // Transaction Note
        values.put("trans_created_at", time_and_date); // Created at
        // Key is the timestamp, a plus sign and the employee id, for example time_and_date "t" and
        // emp_id "7" give "t+7". Two expenses by one employee with the same timestamp get the same
        // key.
        values.put("trans_unique", time_and_date + "+" + emp_id); // Unique key
        // Inserting Row
        long psd_id_trans = db.insert("tbl_transaction", null, values);

        for (int i = 0; i < expensesItemList.size(); i++) {
            ExpensesItemModel expensesItemModel = expensesItemList.get(i);
            addExpensesList(expensesItemModel, psd_id_trans);
        }
        db.close(); // Closing database connection
    }

}
