package HelperClass;

import ModelClass.ExpensesItemModel;
import ModelClass.HistoryModel;
import ModelClass.PshModel;
import ModelClass.TransactionModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of tbl_transaction, tbl_expenses, tbl_product_stock_history and
 * tbl_history. Every value goes in and comes out as text, and "0" is used throughout as the marker
 * for an id that is absent or not yet assigned.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    public List<TransactionModel> fetchCslTransactionList(String filterName, String filterId) {
        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        // filterId "0" filters on trans_id_for matched against filterName and lists the newest
        // id_trans first. Any other filterId matches trans_for_id, lists the oldest trans_id first
        // and ignores filterName. filterId must not be null.
        if(filterId.equals("0")){
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ('Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'add_customer', 'update_customer', 'add_supplier', 'update_supplier', 'add_lender', 'update_lender') AND trans_id_for = ? ORDER BY id_trans DESC", new String[]{filterName});
        } else {
            // The trans_type list must stay identical to the one above so that both filters cover
            // the same kinds of entries.
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ('Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'add_customer', 'update_customer', 'add_supplier', 'update_supplier', 'add_lender', 'update_lender') AND trans_for_id = ? ORDER BY trans_id", new String[]{filterId});
        }

        if (cursor.moveToFirst()) {
            do {

                TransactionModel PaymentItem = new TransactionModel();
                // getColumnIndex returns -1 for a column the result lacks, and getString then
                // fails. Every name read here must therefore exist in tbl_transaction.
                PaymentItem.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                PaymentItem.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                PaymentItem.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                PaymentItem.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                PaymentItem.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                PaymentItem.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                PaymentItem.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                PaymentItem.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                PaymentItem.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                PaymentItem.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                PaymentItem.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                PaymentItem.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                PaymentItem.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                PaymentItem.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                PaymentItem.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                PaymentItem.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                PaymentItem.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                PaymentItem.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                PaymentItem.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                PaymentItem.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                PaymentItem.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                PaymentItem.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                PaymentItem.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                PaymentItem.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                PaymentItem.setTrans_vat(cursor.getString(cursor.getColumnIndex("trans_vat")));
                PaymentItem.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                PaymentItem.setTrans_transport(cursor.getString(cursor.getColumnIndex("trans_transport")));
                PaymentItem.setTrans_labour(cursor.getString(cursor.getColumnIndex("trans_labour")));
                PaymentItem.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                PaymentItem.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                PaymentItem.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                PaymentItem.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                PaymentItem.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                PaymentItem.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                PaymentItem.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));

                items.add(PaymentItem);
            } while (cursor.moveToNext());
        }
        return items;
    }

    public List<TransactionModel> fetchBankUserLedger(String userId, String bankId, String transId) {

        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Loads the 20 paid transactions before transId (or the latest 20 when transId is "0"), oldest first
        Cursor cursor;
        // transId "0" means no upper bound, so the newest 20 matching rows come back. Neither
        // transId nor bankId may be null, since equals is called on them.
        if(transId.equals("0")){
            // bankId "0" selects the cash ledger of userId, meaning cash and dw rows matched by
            // trans_by_id. Any other value selects that bank account's bank and dw rows and
            // ignores userId. Rows of type dw therefore appear in both ledgers.
            if(bankId.equals("0")){
                // Only rows whose paid amount is not the text '0' are listed, so unpaid entries
                // stay out of the ledger.
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_payment_type IN ('cash', 'dw') AND trans_by_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{String.valueOf(userId)});
            } else {
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_payment_type IN ('bank', 'dw') AND trans_bank_account_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{bankId});
            }
        } else {
            if(bankId.equals("0")){
                // The inner query takes the 20 rows just below transId, newest first, and the
                // outer query turns them back to oldest first. Passing the trans_id of the first
                // item of a returned page fetches the next older page.
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_id < ? AND  trans_payment_type IN ('cash', 'dw') AND trans_by_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{transId, String.valueOf(userId)});
            } else {
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_id < ? AND trans_payment_type IN ('bank', 'dw') AND trans_bank_account_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{transId, bankId});
            }
        }

        if (cursor.moveToFirst()) {
            do {
                TransactionModel PaymentItem = new TransactionModel();

                // Unlike fetchCslTransactionList, vat, transport, labour and sms are not read
                // here, so those fields keep the model's defaults.
                PaymentItem.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                PaymentItem.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                PaymentItem.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                PaymentItem.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                PaymentItem.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                PaymentItem.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                PaymentItem.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                PaymentItem.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                PaymentItem.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                PaymentItem.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                PaymentItem.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                PaymentItem.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                PaymentItem.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                PaymentItem.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                PaymentItem.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                PaymentItem.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                PaymentItem.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                PaymentItem.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                PaymentItem.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                PaymentItem.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                PaymentItem.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                PaymentItem.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                PaymentItem.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                PaymentItem.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                PaymentItem.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                PaymentItem.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                PaymentItem.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                PaymentItem.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                PaymentItem.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                PaymentItem.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                PaymentItem.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));
                items.add(PaymentItem);
            } while (cursor.moveToNext());
        }

        return items;
    }

    public List<TransactionModel> fetchTransactionListForSms() {
        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        // Only rows with trans_sms '2' or '3' are returned, in no fixed order because there is no
        // ORDER BY. id_trans and trans_code are not read, so those fields stay unset.
        cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_sms IN ('2', '3')", null);

        if (cursor.moveToFirst()) {
            do {
                TransactionModel item = new TransactionModel();
                item.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                item.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                item.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                item.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                item.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                item.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                item.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                item.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                item.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                item.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                item.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                item.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                item.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                item.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                item.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                item.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                item.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));

                items.add(item);
            } while (cursor.moveToNext());
        }
        return items;
    }

    public void addExpensesList(ExpensesItemModel model, long trans_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // exp_id_trans ties the expense to the given local transaction row. exp_trans_id is stored
        // as the model holds it, and '0' there is what fetchOfflineExpensesList picks up.
        values.put("exp_id_trans", trans_id);
        values.put("exp_trans_id", model.getExp_trans_id());
        values.put("exp_item", model.getExp_item());
        values.put("exp_amount", model.getExp_amount());
        values.put("exp_created_at", model.getExp_created_at());
        db.insert("tbl_expenses", null, values);
        // The database is closed after each insert, so a handle obtained earlier from this helper
        // must not be reused afterwards.
        db.close();
    }

    public List<ExpensesItemModel> fetchExpensesList(String exp_trans_id, String exp_id_trans) {
        List<ExpensesItemModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;

        // exp_trans_id "0" means the expense has no trans id yet, so it is found by the local
        // exp_id_trans instead. A null exp_trans_id does not throw: it takes the second branch and
        // is bound as the text "null".
        if ("0".equals(exp_trans_id)) {
            cursor = db.rawQuery("SELECT * FROM tbl_expenses WHERE exp_id_trans = ?", new String[]{String.valueOf(exp_id_trans)});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_expenses WHERE exp_trans_id = ?", new String[]{String.valueOf(exp_trans_id)});
        }

        if (cursor.moveToFirst()) {
            do {
                ExpensesItemModel PaymentItem = new ExpensesItemModel();
                // Columns are read by position. Positions 1 to 5 must follow the order
                // exp_id_trans, exp_trans_id, exp_item, exp_amount, exp_created_at in
                // tbl_expenses, and column 0 is not read.
                PaymentItem.setExp_id_trans(cursor.getString(1));
                PaymentItem.setExp_trans_id(cursor.getString(2));
                PaymentItem.setExp_item(cursor.getString(3));
                PaymentItem.setExp_amount(cursor.getString(4));
                PaymentItem.setExp_created_at(cursor.getString(5));
                items.add(PaymentItem);
            } while (cursor.moveToNext());
        }

        return items;
    }

    public List<PshModel> fetchOfflinePshList() {
        List<PshModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Only rows still holding psh_trans_id '0' are returned. addPshList stores psh_trans_id
        // exactly as the model gives it.
        String query = "SELECT * FROM tbl_product_stock_history WHERE psh_trans_id = '0'";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PshModel PaymentItem = new PshModel();
                PaymentItem.setPsh_id_trans(cursor.getString(cursor.getColumnIndex("psh_id_trans")));
                PaymentItem.setPsh_for_id(cursor.getString(cursor.getColumnIndex("psh_for_id")));
                PaymentItem.setPsh_type(cursor.getString(cursor.getColumnIndex("psh_type")));
                PaymentItem.setPsh_product_id(cursor.getString(cursor.getColumnIndex("psh_product_id")));
                PaymentItem.setPsh_product_name(cursor.getString(cursor.getColumnIndex("psh_product_name")));
                PaymentItem.setPsh_product_brand(cursor.getString(cursor.getColumnIndex("psh_product_brand")));
                PaymentItem.setPsh_product_category(cursor.getString(cursor.getColumnIndex("psh_product_category")));
                PaymentItem.setPsh_product_type(cursor.getString(cursor.getColumnIndex("psh_product_type")));
                PaymentItem.setPsh_product_code(cursor.getString(cursor.getColumnIndex("psh_product_code")));
                PaymentItem.setPsh_product_tp(cursor.getString(cursor.getColumnIndex("psh_product_tp")));
                PaymentItem.setPsh_product_unit(cursor.getString(cursor.getColumnIndex("psh_product_unit")));
                PaymentItem.setPsh_product_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity")));
                PaymentItem.setPsh_product_quantity_bonus(cursor.getString(cursor.getColumnIndex("psh_product_quantity_bonus")));
                PaymentItem.setPsh_product_value(cursor.getString(cursor.getColumnIndex("psh_product_value")));
                PaymentItem.setPsh_date_time(cursor.getString(cursor.getColumnIndex("psh_date_time")));
                items.add(PaymentItem);
            } while (cursor.moveToNext());
        }

        return items;
    }

    public List<ExpensesItemModel> fetchOfflineExpensesList() {
        List<ExpensesItemModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;

        // exp_trans_id '0' marks expenses not yet given a trans id. Columns are read by the same
        // positions as in fetchExpensesList, so the same column order applies.
        cursor = db.rawQuery("SELECT * FROM tbl_expenses WHERE exp_trans_id = '0'", null);

        if (cursor.moveToFirst()) {
            do {
                ExpensesItemModel PaymentItem = new ExpensesItemModel();
                PaymentItem.setExp_id_trans(cursor.getString(1));
                PaymentItem.setExp_trans_id(cursor.getString(2));
                PaymentItem.setExp_item(cursor.getString(3));
                PaymentItem.setExp_amount(cursor.getString(4));
                PaymentItem.setExp_created_at(cursor.getString(5));
                items.add(PaymentItem);
            } while (cursor.moveToNext());
        }

        return items;
    }

    /**
     * The record is stored as one row. The ten old and ten new columns are written as given, and
     * null values are stored as NULL.
     */
    public void addHistoryList(HistoryModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("history_id", model.getHistory_id());
        values.put("history_type", model.getHistory_type());
        values.put("history_by", model.getHistory_by());
        values.put("history_by_bn", model.getHistory_by_bn());
        values.put("history_by_id", model.getHistory_by_id());
        values.put("history_status", model.getHistory_status());
        values.put("history_deleted_item_id", model.getHistory_deleted_item_id());
        values.put("history_old_col_1", model.getHistory_old_col_1());
        values.put("history_old_col_2", model.getHistory_old_col_2());
        values.put("history_old_col_3", model.getHistory_old_col_3());
        values.put("history_old_col_4", model.getHistory_old_col_4());
        values.put("history_old_col_5", model.getHistory_old_col_5());
        values.put("history_old_col_6", model.getHistory_old_col_6());
        values.put("history_old_col_7", model.getHistory_old_col_7());
        values.put("history_old_col_8", model.getHistory_old_col_8());
        values.put("history_old_col_9", model.getHistory_old_col_9());
        values.put("history_old_col_10", model.getHistory_old_col_10());
        values.put("history_new_col_1", model.getHistory_new_col_1());
        values.put("history_new_col_2", model.getHistory_new_col_2());
        values.put("history_new_col_3", model.getHistory_new_col_3());
        values.put("history_new_col_4", model.getHistory_new_col_4());
        values.put("history_new_col_5", model.getHistory_new_col_5());
        values.put("history_new_col_6", model.getHistory_new_col_6());
        values.put("history_new_col_7", model.getHistory_new_col_7());
        values.put("history_new_col_8", model.getHistory_new_col_8());
        values.put("history_new_col_9", model.getHistory_new_col_9());
        values.put("history_new_col_10", model.getHistory_new_col_10());
        values.put("history_created_at", model.getHistory_created_at());
        db.insert("tbl_history", null, values);
        // Closing here has the same effect as in addExpensesList: earlier handles from this helper
        // become unusable.
        db.close();
    }


    public void addPshList(PshModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id_ columns are always written as "0" here, so psh_id_trans read back by
        // fetchOfflinePshList is "0" for every row added by this method.
        values.put("psh_id_trans", "0");
        values.put("psh_trans_id", model.getPsh_trans_id());
        values.put("psh_id_for", "0");
        values.put("psh_for_id", model.getPsh_for_id());
        values.put("psh_type", model.getPsh_type());
        values.put("psh_id_product", "0");
        values.put("psh_product_id", model.getPsh_product_id());
        values.put("psh_product_name", model.getPsh_product_name());
        values.put("psh_product_code", model.getPsh_product_code());
        values.put("psh_product_type", model.getPsh_product_type());
        values.put("psh_product_brand", model.getPsh_product_brand());
        values.put("psh_product_category", model.getPsh_product_category());
        values.put("psh_product_quantity", model.getPsh_product_quantity());
        values.put("psh_product_quantity_bonus", model.getPsh_product_quantity_bonus());
        values.put("psh_product_unit", model.getPsh_product_unit());
        values.put("psh_product_tp", model.getPsh_product_tp());
        values.put("psh_product_value", model.getPsh_product_value());
        values.put("psh_product_new_stock", model.getPsh_product_new_stock());
        values.put("psh_date_time", model.getPsh_date_time());
        values.put("psh_created_at", model.getPsh_created_at());
        db.insert("tbl_product_stock_history", null, values);
        // As with the other inserts, the return value of insert is not checked, so a row that
        // fails to insert leaves no trace for the caller.
        db.close();
    }


}
