package HelperClass;
import ModelClass.ItemModel;
import ModelClass.TBCModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids and amounts pass through as strings, and balances are parsed with Double.parseDouble only
 * where arithmetic is done. Throughout, an id of "0" in one key column switches matching to the
 * paired key column.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Returns "0" when no row matches. If several rows match, the last one read wins. The value is
     * returned as stored, without parsing.
     */
    public String fetchBankBalance(String bankId){
        String balance = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_bank_account WHERE bank_account_id = ?", new String[]{bankId});
        while(cursor.moveToNext()){
            balance = cursor.getString(cursor.getColumnIndex("bank_account_balance"));
        }
        return balance;
    }

    /**
     * tbl_agent is read without a filter, so with several rows the last one read decides, while
     * updateOthersBalance writes the same value to every row.
     */
    public String fetchOthersBalance(){
        String balance = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_agent", null);
        while(cursor.moveToNext()){
            balance = cursor.getString(cursor.getColumnIndex("agent_others_balance"));
        }
        return balance;
    }

    /**
     * A csl_id of "0" switches the lookup to id_csl. csl_id must not be null, or equals throws.
     * Returns "0" when nothing matches.
     */
    public String fetchCSLBalance(String id_csl, String csl_id){
        String balance = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        if(csl_id.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_csl WHERE id_csl=?", new String[]{id_csl});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_csl WHERE csl_id=?", new String[]{csl_id});
        }
        while(cursor.moveToNext()){
            balance = cursor.getString(cursor.getColumnIndex("csl_balance"));
        }
        return balance;
    }

    /**
     * An employee_id of "0" switches the lookup to id_employee. Returns "0" when nothing matches.
     */
    public String fetchEmployeeBalance(String id_employee, String employee_id){
        String balance = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        if(employee_id.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_employee WHERE id_employee=?", new String[]{id_employee});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_employee WHERE employee_id=?", new String[]{employee_id});
        }
        while(cursor.moveToNext()){
            balance = cursor.getString(cursor.getColumnIndex("employee_balance"));
        }
        return balance;
    }

    /**
     * A trans_id of "0" switches the lookup to psh_id_trans. Returns an empty list when nothing
     * matches, otherwise one ItemModel per row in cursor order, with quantities and prices kept as
     * strings.
     */
    public List<ItemModel> fetchItemList(String id_trans, String trans_id){
        List<ItemModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        if(trans_id.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history WHERE psh_id_trans = ?", new String[]{id_trans});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history WHERE psh_trans_id = ?", new String[]{trans_id});
        }
        if(cursor.moveToFirst()){
            do {
                ItemModel itemModel = new ItemModel();
                itemModel.setId_item(cursor.getString(cursor.getColumnIndex("psh_id_product")));
                itemModel.setItem_id(cursor.getString(cursor.getColumnIndex("psh_product_id")));
                itemModel.setItem_name(cursor.getString(cursor.getColumnIndex("psh_product_name")));
                itemModel.setItem_code(cursor.getString(cursor.getColumnIndex("psh_product_code")));
                itemModel.setItem_brand(cursor.getString(cursor.getColumnIndex("psh_product_brand")));
                itemModel.setItem_category(cursor.getString(cursor.getColumnIndex("psh_product_category")));
                itemModel.setItem_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity")));
                itemModel.setItem_bonus_quantity(cursor.getString(cursor.getColumnIndex("psh_product_quantity_bonus")));
                itemModel.setItem_unit(cursor.getString(cursor.getColumnIndex("psh_product_unit")));
                itemModel.setItem_tp(cursor.getString(cursor.getColumnIndex("psh_product_tp")));
                itemModel.setItem_value(cursor.getString(cursor.getColumnIndex("psh_product_value")));
                items.add(itemModel);
            } while (cursor.moveToNext());
        }
        return items;
    }

    public void updateUserProfile(String user_id, String user_password){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_password", user_password);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    public void updateUserPrinter(String user_id, String user_printer){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_printer", user_printer);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    /**
     * Shifts the counterparty balances of every later transaction in the same balance group by the
     * effect of one transaction of trans_type. Example: a Sales with trans_sub_total "100" and
     * trans_paid "40" lowers both trans_for_balance_old and trans_for_balance_new of each later
     * row by 60, and a SalesReturn with the same figures raises them by 60. Every amount must
     * parse as a double, or NumberFormatException stops the loop after earlier rows are already
     * written.
     */
    public void updateForLedger(String id_trans, String trans_id, String trans_id_for, String trans_for_id, String trans_type, String trans_sub_total, String trans_paid){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Transaction types whose rows share the same running balance
        String transFillIn;
        Cursor cursor;
        switch (trans_type){
            case "CR_Payment":
            case "CP_Payment":
            case "SR_Payment":
            case "SP_Payment":
            case "LR_Payment":
            case "LP_Payment":
                // Only these fixed literals are spliced into the SQL text; trans_type only chooses
                // which list is used and never reaches the query itself.
                transFillIn = "'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment'";
                break;
            case "ER_Payment":
            case "EP_Payment":
                transFillIn = "'ER_Payment', 'EP_Payment'";
                break;
            default:
                transFillIn = "'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment'";
                break;
        }
        // A trans_id of "0" makes id_trans the ordering key, and the party is then matched by
        // trans_id_for unless trans_for_id is non-zero. A non-zero trans_id always matches the
        // party by trans_for_id.
        if(trans_id.equals("0")){
            if(trans_for_id.equals("0")){
                cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND id_trans > ? AND trans_id_for = ?", new String[]{id_trans, trans_id_for});
            }else{
                cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND id_trans > ? AND trans_for_id = ?", new String[]{id_trans, trans_for_id});
            }
        }else{
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND trans_id > ? AND trans_for_id = ?", new String[]{trans_id, trans_for_id});
        }
        if(cursor.moveToFirst()){
            String trans_for_balance_old = "0";
            String trans_for_balance_new = "0";
            do {
                String prev_id_trans = cursor.getString(cursor.getColumnIndex("id_trans"));
                String prev_trans_id = cursor.getString(cursor.getColumnIndex("trans_id"));
                String prev_trans_for_balance_old = cursor.getString(cursor.getColumnIndex("trans_for_balance_old"));
                String prev_trans_for_balance_new = cursor.getString(cursor.getColumnIndex("trans_for_balance_new"));
                switch (trans_type){
                    case "Sales":
                    case "Purchase":
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) - Double.parseDouble(trans_sub_total) + Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) - Double.parseDouble(trans_sub_total) + Double.parseDouble(trans_paid));
                        break;
                    case "SalesReturn":
                    case "PurchaseReturn":
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) + Double.parseDouble(trans_sub_total) - Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) + Double.parseDouble(trans_sub_total) - Double.parseDouble(trans_paid));
                        break;
                    case "CR_Payment":
                    case "SP_Payment":
                    case "ER_Payment":
                    case "LP_Payment":
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) + Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) + Double.parseDouble(trans_paid));
                        break;
                    case "CP_Payment":
                    case "SR_Payment":
                    case "EP_Payment":
                    case "LR_Payment":
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) - Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) - Double.parseDouble(trans_paid));
                        break;
                }
                // The same ContentValues is reused for each row, and each put replaces the
                // previous row's value, so only these two columns are ever written.
                values.put("trans_for_balance_old", trans_for_balance_old);
                values.put("trans_for_balance_new", trans_for_balance_new);
                // Rows are written back by the same id column that selected them, so each matched
                // row is updated on its own.
                if(trans_id.equals("0")){
                    db.update("tbl_transaction", values, "id_trans= ?", new String[]{prev_id_trans});
                }else{
                    db.update("tbl_transaction", values, "trans_id= ?", new String[]{prev_trans_id});
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Adds or subtracts trans_by_balance on the trans_by_balance of every later transaction with
     * the same trans_by_id. Example: trans_type "Sales" with "50" turns a later stored "200" into
     * "150.0", while an unlisted type such as "Purchase" gives "250.0". Results come from
     * String.valueOf(double), so whole numbers gain ".0".
     */
    public void updateUserLedger(String id_trans, String trans_id, String trans_by_balance, String trans_type, String trans_by_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor;
        if(trans_id.equals("0")){
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE id_trans > ? AND trans_by_id = ?", new String[]{id_trans, trans_by_id});
        }else{
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_id > ? AND trans_by_id = ?", new String[]{trans_id, trans_by_id});
        }
        if(cursor.moveToFirst()){
            do {
                String prev_id_trans = cursor.getString(cursor.getColumnIndex("id_trans"));
                String prev_trans_id = cursor.getString(cursor.getColumnIndex("trans_id"));
                String prev_trans_by_balance = cursor.getString(cursor.getColumnIndex("trans_by_balance"));
                String new_trans_by_balance;
                switch (trans_type){
                    case "OR_Payment":
                    case "Sales":
                    case "CR_Payment":
                    case "ER_Payment":
                    case "SR_Payment":
                    case "LR_Payment":
                    case "PurchaseReturn":
                    case "Withdraw":
                        new_trans_by_balance = String.valueOf(Double.parseDouble(prev_trans_by_balance) - Double.parseDouble(trans_by_balance));
                        break;
                    default:
                        new_trans_by_balance = String.valueOf(Double.parseDouble(prev_trans_by_balance) + Double.parseDouble(trans_by_balance));
                        break;
                }
                values.put("trans_by_balance", new_trans_by_balance);
                if(trans_id.equals("0")){
                    db.update("tbl_transaction", values, "id_trans= ?", new String[]{prev_id_trans});
                }else{
                    db.update("tbl_transaction", values, "trans_id= ?", new String[]{prev_trans_id});
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Same rule as updateUserLedger for the bank column, but rows are matched and written back
     * only by id_trans, with no trans_id branch.
     */
    public void updateBankLedger(String id_trans, String trans_bank_balance, String trans_type, String trans_bank_account_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE id_trans > ? AND trans_bank_account_id = ?", new String[]{id_trans, trans_bank_account_id});
        if(cursor.moveToFirst()){
            do {
                String prev_id_trans = cursor.getString(cursor.getColumnIndex("id_trans"));
                String prev_trans_bank_balance = cursor.getString(cursor.getColumnIndex("trans_bank_balance"));
                String new_trans_bank_balance;
                switch (trans_type){
                    case "OR_Payment":
                    case "Sales":
                    case "CR_Payment":
                    case "ER_Payment":
                    case "SR_Payment":
                    case "LR_Payment":
                    case "PurchaseReturn":
                    case "Withdraw":
                        new_trans_bank_balance = String.valueOf(Double.parseDouble(prev_trans_bank_balance) - Double.parseDouble(trans_bank_balance));
                        break;
                    default:
                        new_trans_bank_balance = String.valueOf(Double.parseDouble(prev_trans_bank_balance) + Double.parseDouble(trans_bank_balance));
                        break;
                }
                values.put("trans_bank_balance", new_trans_bank_balance);
                db.update("tbl_transaction", values, "id_trans= ?", new String[]{prev_id_trans});
            } while (cursor.moveToNext());
        }
    }

    /**
     * Only id_trans bounds the query, so every later transaction is shifted whatever its party or
     * account.
     */
    public void updateOthersLedger(String id_trans, String trans_others_balance, String trans_type){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE id_trans > ?", new String[]{id_trans});
        if(cursor.moveToFirst()){
            do {
                String prev_id_trans = cursor.getString(cursor.getColumnIndex("id_trans"));
                String prev_trans_others_balance = cursor.getString(cursor.getColumnIndex("trans_others_balance"));
                String new_trans_others_balance;
                // Withdraw is absent from this list, unlike in updateUserLedger and
                // updateBankLedger, so here it falls to the adding branch.
                switch (trans_type){
                    case "OR_Payment":
                    case "Sales":
                    case "CR_Payment":
                    case "ER_Payment":
                    case "SR_Payment":
                    case "LR_Payment":
                    case "PurchaseReturn":
                        new_trans_others_balance = String.valueOf(Double.parseDouble(prev_trans_others_balance) - Double.parseDouble(trans_others_balance));
                        break;
                    default:
                        new_trans_others_balance = String.valueOf(Double.parseDouble(prev_trans_others_balance) + Double.parseDouble(trans_others_balance));
                        break;
                }
                values.put("trans_others_balance", new_trans_others_balance);
                db.update("tbl_transaction", values, "id_trans= ?", new String[]{prev_id_trans});
            } while (cursor.moveToNext());
        }
    }

    public void updateUserBalance(String user_id, String user_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_balance", user_balance);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    public void updateBankBalance(String bank_account_id, String bank_account_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bank_account_balance", bank_account_balance);
        db.update("tbl_bank_account", values, "bank_account_id= ?", new String[]{bank_account_id});
    }

    public void updateOthersBalance(String agent_others_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_others_balance", agent_others_balance);
        // A null where clause updates every row in tbl_agent.
        db.update("tbl_agent", values, null, null);
    }

    public void updateCSLBalance(String id_csl, String csl_id, String csl_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("csl_balance", csl_balance);
        // A csl_id of "0" makes id_csl the key for the update, matching fetchCSLBalance.
        if(csl_id.equals("0")){
            db.update("tbl_csl", values, "id_csl= ?", new String[]{id_csl});
        }else{
            db.update("tbl_csl", values, "csl_id= ?", new String[]{csl_id});
        }
    }

    public void updateEmployeeBalance(String id_employee, String employee_id, String employee_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employee_balance", employee_balance);
        // An employee_id of "0" makes id_employee the key for the update, matching
        // fetchEmployeeBalance.
        if(employee_id.equals("0")){
            db.update("tbl_employee", values, "id_employee= ?", new String[]{id_employee});
        }else{
            db.update("tbl_employee", values, "employee_id= ?", new String[]{employee_id});
        }
    }

    /**
     * The cursor is returned open and unread. The caller owns it and must close it.
     */
    public Cursor getUpdated(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_update", null);
    }

    /**
     * New rows get tbc_id "0", and fetchOfflineTbcList selects exactly the rows that still carry
     * that value.
     */
    public void addTBC(String tbc_name, String tbc_type, String tbc_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tbc_id", "0");
        values.put("tbc_name", tbc_name);
        values.put("tbc_type", tbc_type);
        values.put("tbc_updated_at", tbc_updated_at);
        db.insert("tbl_tbc", null, values);
        // Closes the handle. The next getWritableDatabase call opens it again.
        db.close();
    }

    public void updateTBC(String id_tbc, String tbc_name, String tbc_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tbc_name",tbc_name);
        values.put("tbc_updated_at", tbc_updated_at);
        db.update("tbl_tbc", values, "id_tbc = ?",new String[]{id_tbc});
        db.close();
    }

    /**
     * Unlike addTBC, this keeps the tbc_id carried by the model.
     */
    public void addTBCList(TBCModel tbcModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tbc_id", tbcModel.getTbc_id());
        values.put("tbc_name", tbcModel.getTbc_name());
        values.put("tbc_type", tbcModel.getTbc_type());
        values.put("tbc_updated_at", tbcModel.getTbc_updated_at());
        db.insert("tbl_tbc", null, values);
        db.close();
    }

    public List<TBCModel> fetchTbcList(String tbc_type) {

        List<TBCModel> tbcList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        // "All" returns every row unsorted. Any other value filters by type and sorts by name
        // case-insensitively.
        if(tbc_type.equals("All")){
            cursor = db.rawQuery("SELECT * FROM tbl_tbc", null);
        }else{
            cursor = db.rawQuery("SELECT * FROM tbl_tbc WHERE tbc_type = ? ORDER BY tbc_name COLLATE NOCASE", new String[]{tbc_type});
        }
        if (cursor.moveToFirst()) {
            do {
                TBCModel tbcModel = new TBCModel();
                tbcModel.setId_tbc(cursor.getString(cursor.getColumnIndex("id_tbc")));
                tbcModel.setTbc_id(cursor.getString(cursor.getColumnIndex("tbc_id")));
                tbcModel.setTbc_name(cursor.getString(cursor.getColumnIndex("tbc_name")));
                tbcModel.setTbc_type(cursor.getString(cursor.getColumnIndex("tbc_type")));
                tbcModel.setTbc_updated_at(cursor.getString(cursor.getColumnIndex("tbc_updated_at")));
                tbcList.add(tbcModel);
            } while (cursor.moveToNext());
        }
        return tbcList;
    }

    public List<TBCModel> fetchOfflineTbcList(){

        List<TBCModel> tbcList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        // tbc_id is not copied into the models, since every row matched here has tbc_id "0".
        cursor = db.rawQuery("SELECT * FROM tbl_tbc WHERE tbc_id = '0'", null);
        if (cursor.moveToFirst()) {
            do {
                TBCModel tbcModel = new TBCModel();
                tbcModel.setId_tbc(cursor.getString(cursor.getColumnIndex("id_tbc")));
                tbcModel.setTbc_name(cursor.getString(cursor.getColumnIndex("tbc_name")));
                tbcModel.setTbc_type(cursor.getString(cursor.getColumnIndex("tbc_type")));
                tbcModel.setTbc_updated_at(cursor.getString(cursor.getColumnIndex("tbc_updated_at")));
                tbcList.add(tbcModel);
            } while (cursor.moveToNext());
        }
        return tbcList;
    }

    public ArrayList<String> fetchStringList(String tbc_type) {

        ArrayList<String> tbcList = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM tbl_tbc WHERE tbc_type = ? ORDER BY tbc_name COLLATE NOCASE", new String[]{tbc_type});
        if (cursor.moveToFirst()) {
            do {
                tbcList.add(cursor.getString(cursor.getColumnIndex("tbc_name")));
            } while (cursor.moveToNext());
        }
        return tbcList;
    }

    /**
     * product_id starts at "0", like tbc_id in addTBC. Status, index, quantity, bonus quantity and
     * rate also start at "0".
     */
    public void addProduct(String product_name, String product_code, String product_type, String product_brand, String product_category, String product_tp, String product_mrp, String product_unit, String product_stock, String product_initial_stock, String product_qr, String product_update_by, String product_update_by_bn, String product_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("product_id", "0");
        values.put("product_name", product_name);
        values.put("product_code", product_code);
        values.put("product_type", product_type);
        values.put("product_brand", product_brand);
        values.put("product_category", product_category);
        values.put("product_tp", product_tp);
        values.put("product_mrp", product_mrp);
        values.put("product_unit", product_unit);
        values.put("product_stock", product_stock);
        values.put("product_initial_stock", product_initial_stock);
        values.put("product_status", "0");
        values.put("product_index", "0");
        values.put("product_quantity", "0");
        values.put("product_quantity_bonus", "0");
        values.put("product_rate", "0");
        values.put("product_qr", product_qr);
        values.put("product_update_by", product_update_by);
        values.put("product_update_by_bn", product_update_by_bn);
        values.put("product_updated_at", product_updated_at);
        db.insert("tbl_product", null, values);
        db.close();
    }

    /**
     * Only the listed columns are written. product_id, product_qr, status, index, quantity, bonus
     * quantity and rate keep their stored values.
     */
    public void updateProduct(String id_product, String product_name, String product_code, String product_type, String product_brand, String product_category, String product_tp, String product_mrp, String product_unit, String product_stock, String product_initial_stock, String product_update_by, String product_update_by_bn, String product_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product_name", product_name);
        values.put("product_code", product_code);
        values.put("product_type", product_type);
        values.put("product_brand", product_brand);
        values.put("product_category", product_category);
        values.put("product_tp", product_tp);
        values.put("product_mrp", product_mrp);
        values.put("product_unit", product_unit);
        values.put("product_stock", product_stock);
        values.put("product_initial_stock", product_initial_stock);
        values.put("product_update_by", product_update_by);
        values.put("product_update_by_bn", product_update_by_bn);
        values.put("product_updated_at", product_updated_at);
        db.update("tbl_product", values, "id_product = ?",new String[]{id_product});
        db.close();
    }

}
