package HelperClass;
import ModelClass.TransactionModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of tbl_transaction. Every value is stored and returned as a String, and
 * each insert opens its own database handle.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    //function to add an owner transaction to the transaction table
    public void addOwnerTransaction(String trans_master_id, String trans_type,
           String trans_by_id, String trans_by_name,String trans_by_name_bn,
           String trans_by_balance,String trans_payment_type,String trans_bank_account_id,
           String trans_bank_account_name,String trans_bank_balance,String trans_others_balance,
           String trans_others_specify,String trans_paid_amount,  String trans_note,
           String trans_created_at, String trans_unique){

        //step 1: open db
        SQLiteDatabase db=this.getWritableDatabase();

        //step 2: declare a new object of ContentValues and add all data
        ContentValues cv=new ContentValues();

        // Owner rows take the caller's master id as trans_id, while payments always store "0".
        // fetchOfflineTransactionList returns only rows whose trans_id is "0", so an owner row
        // shows up there only when trans_master_id is "0".
        cv.put("trans_id", trans_master_id);
        cv.put("trans_type", trans_type);
        // trans_date_time copies trans_created_at, and every list is ordered by trans_date_time.
        // The format of trans_created_at therefore decides the order of listed rows.
        cv.put("trans_date_time", trans_created_at);
        // trans_code is always "0" for owner transactions.
        cv.put("trans_code", "0");
        cv.put("trans_by_id", trans_by_id);
        cv.put("trans_by_name", trans_by_name);
        cv.put("trans_by_name_bn", trans_by_name_bn);
        cv.put("trans_by_balance", trans_by_balance);
        cv.put("trans_payment_type", trans_payment_type);
        cv.put("trans_bank_account_id", trans_bank_account_id);
        cv.put("trans_bank_account_name", trans_bank_account_name);
        cv.put("trans_bank_balance", trans_bank_balance);
        cv.put("trans_others_balance", trans_others_balance);
        cv.put("trans_others_specify", trans_others_specify);
        // An owner transaction has no counterparty or bill. The "for" fields and all the totals
        // are fixed to "0" or "", so reads return these values instead of nulls.
        cv.put("trans_id_for", "0");
        cv.put("trans_for_id", "0");
        cv.put("trans_for_code", "0");
        cv.put("trans_for_name", "");
        cv.put("trans_for_address", "");
        cv.put("trans_for_mobile", "");
        cv.put("trans_for_balance_old", "0");
        cv.put("trans_for_balance_new", "0");
        cv.put("trans_sub_total", "0");
        cv.put("trans_vat", "0");
        cv.put("trans_discount", "0");
        cv.put("trans_transport", "0");
        cv.put("trans_labour", "0");
        cv.put("trans_interest", "0");
        cv.put("trans_total", "0");
        cv.put("trans_paid_amount", trans_paid_amount);
        cv.put("trans_note", trans_note);
        cv.put("trans_created_at", trans_created_at);
        cv.put("trans_unique", trans_unique);


        //step:3 insert cv to the table and close it
        db.insert("tbl_transaction",null,cv);
        db.close();
    }

    //function to add transaction table for payment related transaction
    public void addPayment(String trans_type,
           String trans_by_id, String trans_by_name,String trans_by_name_bn,String trans_by_balance,
           String trans_id_for, String trans_for_id, String trans_for_code,String trans_for_name,String trans_for_address,
           String trans_for_mobile,String trans_for_balance_old,String trans_for_balance_new,String trans_sub_total,
           String trans_discount,String trans_interest, String trans_paid_amount,
           String trans_payment_type, String trans_bank_account_id,String trans_bank_account_name,
           String trans_bank_balance,String trans_others_balance,String trans_others_specify,
           String trans_note, String send_sms, String trans_created_at){


        //step 1: open db
        SQLiteDatabase db=this.getWritableDatabase();

        //step 2: declare a new object of ContentValues and add all data
        ContentValues cv=new ContentValues();

        // Payments start with trans_id "0", which marks them as not yet synced for
        // fetchOfflineTransactionList.
        cv.put("trans_id", "0");
        cv.put("trans_type",trans_type);
        cv.put("trans_date_time", trans_created_at);
        // trans_code is always "0" for payments.
        cv.put("trans_code", "0");
        cv.put("trans_by_id", trans_by_id);
        cv.put("trans_by_name", trans_by_name);
        cv.put("trans_by_name_bn", trans_by_name_bn);
        cv.put("trans_by_balance", trans_by_balance);
        cv.put("trans_payment_type", trans_payment_type);
        cv.put("trans_bank_account_id", trans_bank_account_id);
        cv.put("trans_bank_account_name", trans_bank_account_name);
        cv.put("trans_bank_balance", trans_bank_balance);
        cv.put("trans_others_balance", trans_others_balance);
        cv.put("trans_others_specify", trans_others_specify);
        cv.put("trans_id_for", trans_id_for);
        cv.put("trans_for_id", trans_for_id);
        cv.put("trans_for_code", trans_for_code);
        cv.put("trans_for_name", trans_for_name);
        cv.put("trans_for_address", trans_for_address);
        cv.put("trans_for_mobile", trans_for_mobile);
        cv.put("trans_for_balance_old", trans_for_balance_old);
        cv.put("trans_for_balance_new", trans_for_balance_new);
        cv.put("trans_sub_total", trans_sub_total);
        // Payments never carry VAT, transport, labour or a total. These stay "0", and the amount
        // is held in trans_paid_amount.
        cv.put("trans_vat", "0");
        cv.put("trans_discount", trans_discount);
        cv.put("trans_transport", "0");
        cv.put("trans_labour", "0");
        cv.put("trans_interest", trans_interest);
        cv.put("trans_total", "0");
        cv.put("trans_paid_amount", trans_paid_amount);
        cv.put("trans_note", trans_note);
        // Only payments write trans_sms. Owner rows leave it unset, so reading it back gives
        // whatever the column holds by default.
        cv.put("trans_sms", send_sms);
        cv.put("trans_created_at", trans_created_at);
        // The unique key is built from creation time and payer. For example, trans_created_at "T1"
        // and trans_by_id "7" give "T1+7". Two payments by the same trans_by_id with the same
        // trans_created_at get the same key.
        cv.put("trans_unique", trans_created_at+"+"+trans_by_id);


        //step:3 insert cv to the table and close it
        db.insert("tbl_transaction",null,cv);
        db.close();
    }

    //function to get list of transactions of the given kind
    public List<TransactionModel> fetchTransactionList(String trans_by_id,String forWhom,String listFor
            ,String lastItemId){
        List<TransactionModel> transList=new ArrayList<>();

        SQLiteDatabase db=this.getWritableDatabase();

        String selectProductQuery="";
        String[] queryArgs=null;

        // listFor must equal one of the case labels. For any other value the query string stays
        // empty.
        switch (listFor){
            // Expenses has no LIMIT and ignores lastItemId, so every matching row is returned in
            // one call. forWhom "user" narrows the list to rows by trans_by_id.
            case "Expenses":
                // forWhom must not be null, since equals is called on it. Any value other than
                // "user" lists rows from all users.
                if(forWhom.equals("user")){
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type = '"+listFor+"'"
                            +" AND trans_by_id = ?"
                            +" ORDER BY trans_date_time DESC";
                    queryArgs=new String[]{String.valueOf(trans_by_id)};
                }else{
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type = '"+listFor+"'"
                            +" ORDER BY trans_date_time DESC";
                }
                break;
            // These types are paged ten at a time. forWhom is ignored, so rows by every
            // trans_by_id are included.
            case "Purchase":
            case "Sales":
            case "PurchaseReturn":
            case "SalesReturn":
            case "Reject":
            case "Salary":
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type = '"+listFor+"'";

                // lastItemId "0" means the first page. Any other value is the trans_id of the last
                // row already shown, and only rows with a smaller trans_id come next. Rows are
                // ordered by trans_date_time but cut by trans_id, so pages follow on cleanly only
                // if trans_id rises with trans_date_time.
                if(!lastItemId.equals("0")){
                    selectProductQuery=selectProductQuery
                            +" AND trans_id < ?";
                    queryArgs=new String[]{lastItemId};
                }

                selectProductQuery=selectProductQuery
                        +" ORDER BY trans_date_time DESC LIMIT 10";
                break;
            case "CashReceive":
                if(forWhom.equals("user")){
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CR_Payment', 'SR_Payment', 'LR_Payment', 'ER_Payment')"
                            +" AND trans_by_id = ?";

                    // The first page binds only trans_by_id, and later pages also bind lastItemId.
                    if(lastItemId.equals("0")){
                        selectProductQuery=selectProductQuery+
                                " ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{String.valueOf(trans_by_id)};
                    }else{
                        selectProductQuery=selectProductQuery+
                                " AND trans_id < ?"
                                +" ORDER BY trans_date_time DESC LIMIT 10";
                        // The argument order must match the placeholders: trans_by_id first, then
                        // lastItemId.
                        queryArgs=new String[]{String.valueOf(trans_by_id), lastItemId};
                    }
                }else{
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CR_Payment', 'SR_Payment', 'LR_Payment', 'ER_Payment')";

                    // Without the user filter, the first page binds nothing and queryArgs stays
                    // null.
                    if(lastItemId.equals("0")){
                        selectProductQuery=selectProductQuery+
                                " ORDER BY trans_date_time DESC LIMIT 10";
                    }else{
                        selectProductQuery=selectProductQuery+
                                " AND trans_id < ?"
                                +" ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{lastItemId};
                    }

                }
                break;
            case "CashPayment":
                if(forWhom.equals("user")){
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CP_Payment', 'SP_Payment', 'LP_Payment', 'EP_Payment')"
                            +" AND trans_by_id = ?";

                    if(lastItemId.equals("0")){
                        selectProductQuery=selectProductQuery+
                                " ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{String.valueOf(trans_by_id)};
                    }else{
                        selectProductQuery=selectProductQuery+
                                " AND trans_id < ?"
                                +" ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{String.valueOf(trans_by_id), lastItemId};
                    }
                }else{
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CP_Payment', 'SP_Payment', 'LP_Payment', 'EP_Payment')";

                    if(lastItemId.equals("0")){
                        selectProductQuery=selectProductQuery+
                                " ORDER BY trans_date_time DESC LIMIT 10";
                    }else{
                        selectProductQuery=selectProductQuery+
                                " AND trans_id < ?"
                                +" ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{lastItemId};
                    }
                }
                break;
            // Deposit/Withdraw and owner lists are neither paged nor narrowed by user. lastItemId
            // and forWhom are ignored.
            case "DW":
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type IN ('Deposit', 'Withdraw')"
                        +" ORDER BY trans_date_time DESC";
                break;
            case "OwnerTransaction":
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type IN ('OR_Payment', 'OP_Payment')"
                        +" ORDER BY trans_date_time DESC";
                break;
            // TransId pages across every trans_type, ten rows at a time.
            case "TransId":
                selectProductQuery="SELECT * FROM tbl_transaction";
                if(lastItemId.equals("0")){
                    selectProductQuery=selectProductQuery
                        +" ORDER BY trans_date_time DESC LIMIT 10";
                }else{
                    selectProductQuery=selectProductQuery
                            +" WHERE trans_id < ?"
                            +" ORDER BY trans_date_time DESC LIMIT 10";
                    queryArgs=new String[]{lastItemId};
                }
                break;
            // All returns every row of any type, unordered and unpaged.
            case "All":
                selectProductQuery="SELECT * FROM tbl_transaction";
                break;
        }

        // queryArgs stays null when the query has no placeholder. Otherwise it holds exactly one
        // value per "?".
        Cursor cursor=db.rawQuery(selectProductQuery,queryArgs);

        // moveToFirst is false on an empty result, so the method then returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                TransactionModel trModel=new TransactionModel();

                // Neither insert sets id_trans; its value comes from the table itself. Every name
                // read here must match a column of tbl_transaction.
                trModel.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                trModel.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                trModel.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                trModel.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                trModel.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                trModel.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                trModel.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                trModel.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                trModel.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                trModel.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                trModel.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                trModel.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                trModel.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                trModel.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                trModel.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                trModel.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                trModel.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                trModel.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                trModel.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                trModel.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                trModel.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                trModel.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                trModel.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                trModel.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                trModel.setTrans_vat(cursor.getString(cursor.getColumnIndex("trans_vat")));
                trModel.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                trModel.setTrans_transport(cursor.getString(cursor.getColumnIndex("trans_transport")));
                trModel.setTrans_labour(cursor.getString(cursor.getColumnIndex("trans_labour")));
                trModel.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                trModel.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                trModel.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                trModel.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                trModel.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                trModel.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                trModel.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));

                //add the transaction to the list
                transList.add(trModel);

            } while (cursor.moveToNext());
        }
        return transList;
    }

    //function to get list of transactions not yet synced (trans_id = 0)
    public List<TransactionModel> fetchOfflineTransactionList(String listFor){
        List<TransactionModel> transList=new ArrayList<>();

        SQLiteDatabase db=this.getWritableDatabase();

        String selectProductQuery="";
        String trans_Type="";

        switch (listFor){
            case "Expenses":
                // Each type name is wrapped in single quotes because the list is spliced into SQL
                // text, not bound.
                trans_Type="'Expenses'";
                break;
            case "Salary":
                trans_Type="'Salary'";
                break;
            case "SSPPR":
                trans_Type="'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'Reject'";
                break;
            case "Payment":
                trans_Type="'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'ER_Payment', 'EP_Payment'";
                break;
            case "DW":
                trans_Type="'Deposit', 'Withdraw'";
                break;
            case "OwnerTransaction":
                trans_Type="'OR_Payment', 'OP_Payment'";
                break;
            case "All":
                // "All" here covers sales, purchase, their returns, reject, expenses, salary and
                // the eight payment types. It leaves out Deposit, Withdraw and the owner payment
                // types, which have their own cases.
                trans_Type="'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'Reject', 'Expenses', 'Salary', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'ER_Payment', 'EP_Payment'";
                break;
        }
        // trans_Type is a ready-made, quoted, comma-separated list that goes straight inside IN
        // (...).
        selectProductQuery="SELECT * FROM tbl_transaction"
                +" WHERE trans_type IN ("+trans_Type+")"
                +" AND trans_id =?";

        // "0" is the trans_id that addPayment always writes. Owner rows match it only when they
        // were stored with a master id of "0".
        Cursor cursor=db.rawQuery(selectProductQuery,new String[]{"0"});

        if (cursor.moveToFirst()) {
            do {
                TransactionModel trModel=new TransactionModel();

                trModel.setId_trans(cursor.getString(cursor.getColumnIndex("id_trans")));
                trModel.setTrans_id(cursor.getString(cursor.getColumnIndex("trans_id")));
                trModel.setTrans_type(cursor.getString(cursor.getColumnIndex("trans_type")));
                trModel.setTrans_date_time(cursor.getString(cursor.getColumnIndex("trans_date_time")));
                trModel.setTrans_code(cursor.getString(cursor.getColumnIndex("trans_code")));
                trModel.setTrans_by_id(cursor.getString(cursor.getColumnIndex("trans_by_id")));
                trModel.setTrans_by_name(cursor.getString(cursor.getColumnIndex("trans_by_name")));
                trModel.setTrans_by_name_bn(cursor.getString(cursor.getColumnIndex("trans_by_name_bn")));
                trModel.setTrans_by_balance(cursor.getString(cursor.getColumnIndex("trans_by_balance")));
                trModel.setTrans_payment_type(cursor.getString(cursor.getColumnIndex("trans_payment_type")));
                trModel.setTrans_bank_account_id(cursor.getString(cursor.getColumnIndex("trans_bank_account_id")));
                trModel.setTrans_bank_account_name(cursor.getString(cursor.getColumnIndex("trans_bank_account_name")));
                trModel.setTrans_bank_balance(cursor.getString(cursor.getColumnIndex("trans_bank_balance")));
                trModel.setTrans_others_balance(cursor.getString(cursor.getColumnIndex("trans_others_balance")));
                trModel.setTrans_others_specify(cursor.getString(cursor.getColumnIndex("trans_others_specify")));
                trModel.setTrans_id_for(cursor.getString(cursor.getColumnIndex("trans_id_for")));
                trModel.setTrans_for_id(cursor.getString(cursor.getColumnIndex("trans_for_id")));
                trModel.setTrans_for_code(cursor.getString(cursor.getColumnIndex("trans_for_code")));
                trModel.setTrans_for_name(cursor.getString(cursor.getColumnIndex("trans_for_name")));
                trModel.setTrans_for_address(cursor.getString(cursor.getColumnIndex("trans_for_address")));
                trModel.setTrans_for_mobile(cursor.getString(cursor.getColumnIndex("trans_for_mobile")));
                trModel.setTrans_for_balance_old(cursor.getString(cursor.getColumnIndex("trans_for_balance_old")));
                trModel.setTrans_for_balance_new(cursor.getString(cursor.getColumnIndex("trans_for_balance_new")));
                trModel.setTrans_sub_total(cursor.getString(cursor.getColumnIndex("trans_sub_total")));
                trModel.setTrans_vat(cursor.getString(cursor.getColumnIndex("trans_vat")));
                trModel.setTrans_discount(cursor.getString(cursor.getColumnIndex("trans_discount")));
                trModel.setTrans_transport(cursor.getString(cursor.getColumnIndex("trans_transport")));
                trModel.setTrans_labour(cursor.getString(cursor.getColumnIndex("trans_labour")));
                trModel.setTrans_interest(cursor.getString(cursor.getColumnIndex("trans_interest")));
                trModel.setTrans_total(cursor.getString(cursor.getColumnIndex("trans_total")));
                trModel.setTrans_paid_amount(cursor.getString(cursor.getColumnIndex("trans_paid_amount")));
                trModel.setTrans_note(cursor.getString(cursor.getColumnIndex("trans_note")));
                trModel.setTrans_sms(cursor.getString(cursor.getColumnIndex("trans_sms")));
                trModel.setTrans_created_at(cursor.getString(cursor.getColumnIndex("trans_created_at")));
                trModel.setTrans_unique(cursor.getString(cursor.getColumnIndex("trans_unique")));

                //add the transaction to the list
                transList.add(trModel);

            } while (cursor.moveToNext());
        }
        return transList;
    }
}
