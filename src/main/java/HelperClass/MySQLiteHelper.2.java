package HelperClass;
import ModelClass.UserModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private final Context context;

    public MySQLiteHelper(Context context) {
        super(context, "hishaab.db",null, 13);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            //1. tbl_update
            db.execSQL("CREATE TABLE tbl_update (update_id INTEGER, agent DATETIME, user DATETIME, csl DATETIME, bank DATETIME, product DATETIME, " +
                    "tbc DATETIME, psh DATETIME, history DATETIME, transactions DATETIME, expenses DATETIME, " +
                    "fundTransfer DATETIME, employee DATETIME, salary DATETIME);");

            //2. tbl_agent
            db.execSQL("CREATE TABLE tbl_agent (agent_id INTEGER, agent_name VARCHAR(255), agent_name_bn " +
                    "VARCHAR(255), agent_district VARCHAR(255), agent_district_bn " +
                    "VARCHAR(255), agent_upazila VARCHAR(255), agent_upazila_bn VARCHAR(255), " +
                    "agent_address VARCHAR(255), agent_address_bn VARCHAR(255), " +
                    "agent_category VARCHAR(255), agent_mobile1 VARCHAR(255), agent_mobile2 VARCHAR(255), agent_sms INTEGER(1), " +
                    "agent_sms_sender VARCHAR(255), agent_sms_updated_by INTEGER(11), agent_status INTEGER(1), agent_validity TEXT, " +
                    "agent_balance DOUBLE, agent_others_balance DOUBLE, agent_vat INTEGER(1), agent_vat_percent DOUBLE, " +
                    "agent_vat_updated_by INTEGER(11), agent_created_at DATETIME, agent_updated_at DATETIME);");


            //3. tbl_user
            db.execSQL("CREATE TABLE tbl_user (user_id INTEGER, user_name VARCHAR(255), user_name_bn VARCHAR(255)," +
                    " user_mobile VARCHAR(255), user_password TEXT, user_type VARCHAR(255), " +
                    "user_agent_id INTEGER, user_balance DOUBLE, user_status INTEGER(1), " +
                    "user_permissions INTEGER(11), user_printer INTEGER(1), user_entry_by VARCHAR(25), " +
                    "user_entry_by_bn VARCHAR(255), user_created_at " +
                    "DATETIME, user_updated_at DATETIME);");

            //4. tbl_history
            db.execSQL("CREATE TABLE tbl_history ( history_id INTEGER, history_type VARCHAR(255), " +
                    "history_by VARCHAR(255), history_by_bn VARCHAR(255), history_by_id INTEGER, " +
                    "history_status INTEGER, history_deleted_item_id INTEGER, " +
                    "history_old_col_1 TEXT, " +
                    "history_old_col_2 TEXT, " +
                    "history_old_col_3 TEXT, " +
                    "history_old_col_4 TEXT, " +
                    "history_old_col_5 TEXT, " +
                    "history_old_col_6 TEXT, " +
                    "history_old_col_7 TEXT, " +
                    "history_old_col_8 TEXT, " +
                    "history_old_col_9 TEXT, " +
                    "history_old_col_10 TEXT, " +
                    "history_new_col_1 TEXT, " +
                    "history_new_col_2 TEXT, " +
                    "history_new_col_3 TEXT, " +
                    "history_new_col_4 TEXT, " +
                    "history_new_col_5 TEXT, " +
                    "history_new_col_6 TEXT, " +
                    "history_new_col_7 TEXT, " +
                    "history_new_col_8 TEXT, " +
                    "history_new_col_9 TEXT, " +
                    "history_new_col_10 TEXT, " +
                    "history_created_at DATETIME);");

            //5. tbl_product
            db.execSQL("CREATE TABLE tbl_product (id_product INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "product_id INTEGER, product_name VARCHAR(255), product_code VARCHAR(255), product_type " +
                    "VARCHAR(255), product_brand VARCHAR(255), product_category " +
                    "VARCHAR(255), product_tp DOUBLE, product_mrp DOUBLE, product_unit " +
                    "VARCHAR(255), product_stock DOUBLE, product_initial_stock DOUBLE, product_index INTEGER, product_quantity DOUBLE, " +
                    "product_quantity_bonus DOUBLE, product_rate DOUBLE, product_status INTEGER, product_qr VARCHAR(500), " +
                    "product_update_by VARCHAR(255), product_update_by_bn VARCHAR(255), product_updated_at " +
                    "DATETIME);");

            //6. tbl_csl
            db.execSQL("CREATE TABLE tbl_csl (id_csl INTEGER PRIMARY KEY AUTOINCREMENT,csl_id INTEGER, csl_type VARCHAR(255), "
                    + "csl_code INTEGER, csl_name VARCHAR(255), csl_address VARCHAR(255), csl_mobile VARCHAR(255), csl_discount DOUBLE, "
                    + "csl_balance DOUBLE, csl_initial_balance DOUBLE, csl_sms INTEGER, csl_status INTEGER, csl_image VARCHAR(255), csl_by VARCHAR(255), "
                    + "csl_by_bn VARCHAR(255), csl_updated_at DATETIME);");

            //7. tbl_product_stock_history
            db.execSQL("CREATE TABLE tbl_product_stock_history (psh_id_trans INTEGER,psh_trans_id INTEGER,psh_id_for INTEGER,"
                    + "psh_for_id INTEGER, psh_type VARCHAR(255), psh_id_product INTEGER, psh_product_id INTEGER, psh_product_name VARCHAR(255), "
                    + "psh_product_code VARCHAR(255), psh_product_type VARCHAR(255), psh_product_brand VARCHAR(255), "
                    + "psh_product_category VARCHAR(255), psh_product_quantity DOUBLE, psh_product_quantity_bonus DOUBLE, "
                    + "psh_product_unit VARCHAR(255), psh_product_tp DOUBLE, psh_product_value DOUBLE, "
                    + "psh_product_new_stock DOUBLE, psh_date_time DATETIME, psh_created_at DATETIME);");

            //8. tbl_fund_transfer
            db.execSQL("CREATE TABLE tbl_fund_transfer (fund_id INTEGER,fund_sender_id INTEGER, fund_sender VARCHAR(255), fund_sender_bn VARCHAR(255), "
                    + "fund_receiver_id INTEGER, fund_receiver VARCHAR(255), fund_receiver_bn VARCHAR(255), "
                    + "fund_amount DOUBLE, fund_send_time DATETIME, fund_receive_time DATETIME);");

            //9. tbl_transaction
            db.execSQL("CREATE TABLE tbl_transaction (id_trans INTEGER PRIMARY KEY AUTOINCREMENT, trans_id INTEGER, trans_type VARCHAR(255), " +
                    "trans_date_time DATETIME, trans_code INTEGER, trans_by_id INTEGER, trans_by_name VARCHAR(255), trans_by_name_bn " +
                    "DATETIME, trans_by_balance DOUBLE, trans_payment_type VARCHAR(255), trans_bank_account_id INTEGER, " +
                    "trans_bank_account_name VARCHAR(255), trans_bank_balance DOUBLE, trans_others_balance DOUBLE, " +
                    "trans_others_specify VARCHAR(255), trans_id_for INTEGER, trans_for_id INTEGER, trans_for_code INTEGER, " +
                    "trans_for_name VARCHAR(255), trans_for_address VARCHAR(255), trans_for_mobile VARCHAR(255), " +
                    "trans_for_balance_old DOUBLE, trans_for_balance_new DOUBLE, trans_sub_total DOUBLE, " +
                    "trans_vat DOUBLE, trans_discount DOUBLE, trans_transport DOUBLE, trans_labour DOUBLE, " +
                    "trans_interest DOUBLE, trans_total DOUBLE, trans_paid_amount DOUBLE, " +
                    "trans_note TEXT, trans_sms INTEGER, trans_created_at DATETIME, trans_unique VARCHAR(255));");

            //10. tbl_expenses
            db.execSQL("CREATE TABLE tbl_expenses (id_exp INTEGER PRIMARY KEY AUTOINCREMENT, exp_id_trans INTEGER, exp_trans_id INTEGER, exp_item VARCHAR(255), " +
                    "exp_amount DOUBLE, exp_created_at DATETIME);");

            //11. tbl_tbc
            db.execSQL("CREATE TABLE tbl_tbc (id_tbc INTEGER PRIMARY KEY AUTOINCREMENT, tbc_id INTEGER, tbc_name VARCHAR(255), tbc_type VARCHAR(255), " +
                    "tbc_updated_at DATETIME);");

            //12. tbl_bank_account
            db.execSQL("CREATE TABLE tbl_bank_account ( bank_account_id INTEGER, bank_account_name VARCHAR(255), " +
                    "bank_account_balance VARCHAR(255), bank_account_updated_at DATETIME);");

            //13. tbl_employee
            db.execSQL("CREATE TABLE tbl_employee (id_employee INTEGER PRIMARY KEY AUTOINCREMENT, employee_id INTEGER, " +
                    "employee_code INTEGER, employee_name VARCHAR(255), employee_designation VARCHAR(255), " +
                    "employee_status INTEGER, employee_salary DOUBLE, employee_balance DOUBLE, employee_initial_balance DOUBLE, employee_by VARCHAR(255), " +
                    "employee_by_bn VARCHAR(255), employee_created_at DATETIME, employee_updated_at DATETIME, employee_submitted_at DATETIME);");

            //14. tbl_salary
            db.execSQL("CREATE TABLE tbl_salary (id_salary INTEGER PRIMARY KEY AUTOINCREMENT, salary_id_trans INTEGER, " +
                    "salary_trans_id INTEGER, salary_id_employee INTEGER, salary_employee_id INTEGER, " +
                    "salary_employee VARCHAR(255), salary_designation VARCHAR(255), salary_salary DOUBLE, salary_bonus DOUBLE, " +
                    "salary_note TEXT, salary_month DATE, salary_by_id INTEGER, salary_by_name VARCHAR(255), salary_by_name_bn VARCHAR(255), " +
                    "salary_created_at DATETIME);");


        }catch (Exception e){
            Toast.makeText(context, "Exception : "+e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            db.execSQL("DROP TABLE IF EXISTS tbl_update");
            db.execSQL("DROP TABLE IF EXISTS tbl_agent");
            db.execSQL("DROP TABLE IF EXISTS tbl_user");
            db.execSQL("DROP TABLE IF EXISTS tbl_history");
            db.execSQL("DROP TABLE IF EXISTS tbl_product");
            db.execSQL("DROP TABLE IF EXISTS tbl_csl");
            db.execSQL("DROP TABLE IF EXISTS tbl_product_stock_history");
            db.execSQL("DROP TABLE IF EXISTS tbl_fund_transfer");
            db.execSQL("DROP TABLE IF EXISTS tbl_transaction");
            db.execSQL("DROP TABLE IF EXISTS tbl_expenses");
            db.execSQL("DROP TABLE IF EXISTS tbl_tbc");
            db.execSQL("DROP TABLE IF EXISTS tbl_bank_account");
            db.execSQL("DROP TABLE IF EXISTS tbl_employee");
            db.execSQL("DROP TABLE IF EXISTS tbl_salary");

            // Create tables again
            onCreate(db);
        }catch (Exception e){
            Toast.makeText(context, "Exception : "+e, Toast.LENGTH_LONG).show();
        }
    }

    private static final String user_type = "user_type";
    private static final String user_status = "user_status";

    private static final String user_printer = "user_printer";

    private static final String user_updated_at = "user_updated_at";

    public void addUpdate(String update_id, String agent, String user, String csl, String bank, String product,
                          String tbc, String psh, String history, String transactions, String expenses,
                          String fundTransfer, String employee, String salary) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("update_id", update_id);
        values.put("agent", agent);
        values.put("user", user);
        values.put("csl", csl);
        values.put("bank", bank);
        values.put("product", product);
        values.put("tbc", tbc);
        values.put("psh", psh);
        values.put("history", history);
        values.put("transactions", transactions);
        values.put("expenses", expenses);
        values.put("fundTransfer", fundTransfer);
        values.put("employee", employee);
        values.put("salary", salary);

        db.insert("tbl_update", null, values);
        db.close(); // Closing database connection
    }

    public void addAgent(String agent_id, String agent_name, String agent_name_bn, String agent_district, String agent_district_bn, String agent_upazila,
                         String agent_upazila_bn, String agent_address, String agent_address_bn, String agent_category, String agent_mobile1,
                         String agent_mobile2, String agent_sms, String agent_sms_sender, String agent_sms_updated_by, String agent_status,
                         String agent_validity, String agent_balance, String agent_others_balance, String agent_vat, String agent_vat_percent,
                         String agent_vat_updated_by, String agent_created_at, String agent_updated_at) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_id", agent_id);
        values.put("agent_name", agent_name);
        values.put("agent_name_bn", agent_name_bn);
        values.put("agent_district", agent_district);
        values.put("agent_district_bn", agent_district_bn);
        values.put("agent_upazila", agent_upazila);
        values.put("agent_upazila_bn", agent_upazila_bn);
        values.put("agent_address", agent_address);
        values.put("agent_address_bn", agent_address_bn);
        values.put("agent_category", agent_category);
        values.put("agent_mobile1", agent_mobile1);
        values.put("agent_mobile2", agent_mobile2);
        values.put("agent_sms", agent_sms);
        values.put("agent_sms_sender", agent_sms_sender);
        values.put("agent_sms_updated_by", agent_sms_updated_by);
        values.put("agent_status", agent_status);
        values.put("agent_validity", agent_validity);
        values.put("agent_balance", agent_balance);
        values.put("agent_others_balance", agent_others_balance);
        values.put("agent_vat", agent_vat);
        values.put("agent_vat_percent", agent_vat_percent);
        values.put("agent_vat_updated_by", agent_vat_updated_by);
        values.put("agent_created_at", agent_created_at);
        values.put("agent_updated_at", agent_updated_at);

        // Inserting Row
        db.insert("tbl_agent", null, values);
        db.close(); // Closing database connection
    }

    public void updateAgent(String agent_name, String agent_name_bn, String agent_district, String agent_district_bn, String agent_upazila,
                         String agent_upazila_bn, String agent_address, String agent_address_bn, String agent_mobile1,
                         String agent_mobile2, String agent_others_balance, String agent_updated_at) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_name", agent_name);
        values.put("agent_name_bn", agent_name_bn);
        values.put("agent_district", agent_district);
        values.put("agent_district_bn", agent_district_bn);
        values.put("agent_upazila", agent_upazila);
        values.put("agent_upazila_bn", agent_upazila_bn);
        values.put("agent_address", agent_address);
        values.put("agent_address_bn", agent_address_bn);
        values.put("agent_mobile1", agent_mobile1);
        values.put("agent_mobile2", agent_mobile2);
        values.put("agent_others_balance", agent_others_balance);
        values.put("agent_updated_at", agent_updated_at);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    public void updateAgentStatus(String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_status", status);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    public void updateAgentSms(String sms) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_sms", sms);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    public void updateAgentSmsSender(String agent_sms_sender) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_sms_sender", agent_sms_sender);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    public void updateAgentValidity(String agent_validity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_validity", agent_validity);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }


    public void addUserList(UserModel userModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userModel.getUser_id());
        values.put("user_name", userModel.getUser_name());
        values.put("user_name_bn", userModel.getUser_name_bn());
        values.put("user_mobile", userModel.getUser_mobile());
        values.put("user_password", userModel.getUser_password());
        values.put(user_type, userModel.getUser_type());
        values.put("user_agent_id", userModel.getUser_agent_id());
        values.put("user_balance", userModel.getUser_balance());
        values.put(user_status, userModel.getUser_status());
        values.put("user_permissions", userModel.getUser_permissions());
        values.put(user_printer, userModel.getUser_printer());
        values.put("user_entry_by", userModel.getUser_entry_by());
        values.put("user_entry_by_bn", userModel.getUser_entry_by_bn());
        values.put("user_created_at", userModel.getUser_created_at());
        values.put(user_updated_at, userModel.getUser_updated_at());

        // Inserting Row
        db.insert("tbl_user", null, values);
        db.close(); // Closing database connection
    }

    public List<UserModel> fetchUserList(){
        List<UserModel> userModelList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user order by user_name COLLATE NOCASE", null);
        if (cursor.moveToFirst()) {
            do {
                UserModel userModel = new UserModel();
                userModel.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                userModel.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                userModel.setUser_name_bn(cursor.getString(cursor.getColumnIndex("user_name_bn")));
                userModel.setUser_mobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
                userModel.setUser_password(cursor.getString(cursor.getColumnIndex("user_password")));
                userModel.setUser_type(cursor.getString(cursor.getColumnIndex(user_type)));
                userModel.setUser_agent_id(cursor.getString(cursor.getColumnIndex("user_agent_id")));
                userModel.setUser_balance(cursor.getString(cursor.getColumnIndex("user_balance")));
                userModel.setUser_status(cursor.getString(cursor.getColumnIndex(user_status)));
                userModel.setUser_permissions(cursor.getString(cursor.getColumnIndex("user_permissions")));
                userModel.setUser_printer(cursor.getString(cursor.getColumnIndex(user_printer)));
                userModel.setUser_entry_by(cursor.getString(cursor.getColumnIndex("user_entry_by")));
                userModel.setUser_entry_by_bn(cursor.getString(cursor.getColumnIndex("user_entry_by_bn")));
                userModel.setUser_created_at(cursor.getString(cursor.getColumnIndex("user_created_at")));
                userModel.setUser_updated_at(cursor.getString(cursor.getColumnIndex(user_updated_at)));

                userModelList.add(userModel);
            } while (cursor.moveToNext());
        }

        return userModelList;
    }

    public ArrayList<UserModel> fetchSpinnerUserList(String user_id){
        ArrayList<UserModel> userModelArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user WHERE user_id != ? ORDER BY user_name COLLATE NOCASE", new String[]{String.valueOf(user_id)});
        if (cursor.moveToFirst()) {
            do {
                UserModel userModel = new UserModel();
                userModel.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                userModel.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                userModel.setUser_name_bn(cursor.getString(cursor.getColumnIndex("user_name_bn")));
                userModel.setUser_mobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
                userModel.setUser_password(cursor.getString(cursor.getColumnIndex("user_password")));
                userModel.setUser_type(cursor.getString(cursor.getColumnIndex(user_type)));
                userModel.setUser_agent_id(cursor.getString(cursor.getColumnIndex("user_agent_id")));
                userModel.setUser_balance(cursor.getString(cursor.getColumnIndex("user_balance")));
                userModel.setUser_status(cursor.getString(cursor.getColumnIndex(user_status)));
                userModel.setUser_permissions(cursor.getString(cursor.getColumnIndex("user_permissions")));
                userModel.setUser_printer(cursor.getString(cursor.getColumnIndex(user_printer)));
                userModel.setUser_entry_by(cursor.getString(cursor.getColumnIndex("user_entry_by")));
                userModel.setUser_entry_by_bn(cursor.getString(cursor.getColumnIndex("user_entry_by_bn")));
                userModel.setUser_created_at(cursor.getString(cursor.getColumnIndex("user_created_at")));
                userModel.setUser_updated_at(cursor.getString(cursor.getColumnIndex(user_updated_at)));

                userModelArrayList.add(userModel);
            } while (cursor.moveToNext());
        }

        return userModelArrayList;
    }

    public Boolean offlineLogin(String mobile, String password){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user WHERE user_mobile=? AND user_password=? AND user_status=?", new String[]{mobile,password,"0"});

        return cursor.getCount() > 0;
    }

    public Cursor fetchUserInfo(String mobile, String password){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_user INNER JOIN tbl_agent ON tbl_agent.agent_id = tbl_user.user_agent_id WHERE user_mobile=? AND user_password=?",new String[]{mobile, password});
    }

    public Cursor fetchAgentInfo(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_agent",null);
    }

    public String fetchUserBalance(String user_id){
        String user_balance_db = "0";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user WHERE user_id=?", new String[]{user_id});

        while(cursor.moveToNext())
        {
            user_balance_db = cursor.getString(cursor.getColumnIndex("user_balance"));
        }

        return user_balance_db;
    }

}
