package HelperClass;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.EmployeeModel;
import ModelClass.ExpensesItemModel;
import ModelClass.FundTransferModel;
import ModelClass.HistoryModel;
import ModelClass.ItemModel;
import ModelClass.ProductModel;
import ModelClass.ProductStockModel;
import ModelClass.PshModel;
import ModelClass.SalaryItemModel;
import ModelClass.TBCModel;
import ModelClass.TransactionModel;
import ModelClass.UserModel;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

/*
 * Table and column names of the local database, along with the SQL
 * statements that create those tables.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final String db_name = "hishaab.db";
    private static final int db_version = 13;

    private static final String tbl_agent = "tbl_agent";
    private static final String tbl_user = "tbl_user";
    private static final String tbl_csl = "tbl_csl";
    private static final String tbl_bank_account = "tbl_bank_account";
    private static final String tbl_transaction = "tbl_transaction";
    private static final String tbl_product = "tbl_product";
    private static final String tbl_history = "tbl_history";
    private static final String tbl_tbc = "tbl_tbc";
    private static final String tbl_product_stock_history = "tbl_product_stock_history";
    private static final String tbl_expenses = "tbl_expenses";
    private static final String tbl_fund_transfer = "tbl_fund_transfer";
    private static final String tbl_employee = "tbl_employee";
    private static final String tbl_salary = "tbl_salary";
    private static final String tbl_update = "tbl_update";

    private static final String agent = "agent";
    private static final String agent_address = "agent_address";
    private static final String agent_address_bn = "agent_address_bn";
    private static final String agent_balance = "agent_balance";
    private static final String agent_category = "agent_category";
    private static final String agent_created_at = "agent_created_at";
    private static final String agent_district = "agent_district";
    private static final String agent_district_bn = "agent_district_bn";
    private static final String agent_id = "agent_id";
    private static final String agent_mobile1 = "agent_mobile1";
    private static final String agent_mobile2 = "agent_mobile2";
    private static final String agent_name = "agent_name";
    private static final String agent_name_bn = "agent_name_bn";
    private static final String agent_others_balance = "agent_others_balance";
    private static final String agent_sms = "agent_sms";
    private static final String agent_sms_sender = "agent_sms_sender";
    private static final String agent_sms_updated_by = "agent_sms_updated_by";
    private static final String agent_status = "agent_status";
    private static final String agent_upazila = "agent_upazila";
    private static final String agent_upazila_bn = "agent_upazila_bn";
    private static final String agent_updated_at = "agent_updated_at";
    private static final String agent_validity = "agent_validity";
    private static final String agent_vat = "agent_vat";
    private static final String agent_vat_percent = "agent_vat_percent";
    private static final String agent_vat_updated_by = "agent_vat_updated_by";
    private static final String bank = "bank";
    private static final String bank_account_balance = "bank_account_balance";
    private static final String bank_account_id = "bank_account_id";
    private static final String bank_account_name = "bank_account_name";
    private static final String bank_account_updated_at = "bank_account_updated_at";
    private static final String csl = "csl";
    private static final String csl_address = "csl_address";
    private static final String csl_balance = "csl_balance";
    private static final String csl_by = "csl_by";
    private static final String csl_by_bn = "csl_by_bn";
    private static final String csl_code = "csl_code";
    private static final String csl_discount = "csl_discount";
    private static final String csl_id = "csl_id";
    private static final String csl_image = "csl_image";
    private static final String csl_initial_balance = "csl_initial_balance";
    private static final String csl_mobile = "csl_mobile";
    private static final String csl_name = "csl_name";
    private static final String csl_sms = "csl_sms";
    private static final String csl_status = "csl_status";
    private static final String csl_type = "csl_type";
    private static final String csl_updated_at = "csl_updated_at";
    private static final String employee = "employee";
    private static final String employee_balance = "employee_balance";
    private static final String employee_by = "employee_by";
    private static final String employee_by_bn = "employee_by_bn";
    private static final String employee_code = "employee_code";
    private static final String employee_created_at = "employee_created_at";
    private static final String employee_designation = "employee_designation";
    private static final String employee_id = "employee_id";
    private static final String employee_initial_balance = "employee_initial_balance";
    private static final String employee_name = "employee_name";
    private static final String employee_salary = "employee_salary";
    private static final String employee_status = "employee_status";
    private static final String employee_submitted_at = "employee_submitted_at";
    private static final String employee_updated_at = "employee_updated_at";
    private static final String exp_amount = "exp_amount";
    private static final String exp_created_at = "exp_created_at";
    private static final String exp_id_trans = "exp_id_trans";
    private static final String exp_item = "exp_item";
    private static final String exp_trans_id = "exp_trans_id";
    private static final String expenses = "expenses";
    private static final String fundTransfer = "fundTransfer";
    private static final String fund_amount = "fund_amount";
    private static final String fund_id = "fund_id";
    private static final String fund_receive_time = "fund_receive_time";
    private static final String fund_receiver = "fund_receiver";
    private static final String fund_receiver_bn = "fund_receiver_bn";
    private static final String fund_receiver_id = "fund_receiver_id";
    private static final String fund_send_time = "fund_send_time";
    private static final String fund_sender = "fund_sender";
    private static final String fund_sender_bn = "fund_sender_bn";
    private static final String fund_sender_id = "fund_sender_id";
    private static final String history = "history";
    private static final String history_by = "history_by";
    private static final String history_by_bn = "history_by_bn";
    private static final String history_by_id = "history_by_id";
    private static final String history_created_at = "history_created_at";
    private static final String history_deleted_item_id = "history_deleted_item_id";
    private static final String history_id = "history_id";
    private static final String history_new_col_1 = "history_new_col_1";
    private static final String history_new_col_10 = "history_new_col_10";
    private static final String history_new_col_2 = "history_new_col_2";
    private static final String history_new_col_3 = "history_new_col_3";
    private static final String history_new_col_4 = "history_new_col_4";
    private static final String history_new_col_5 = "history_new_col_5";
    private static final String history_new_col_6 = "history_new_col_6";
    private static final String history_new_col_7 = "history_new_col_7";
    private static final String history_new_col_8 = "history_new_col_8";
    private static final String history_new_col_9 = "history_new_col_9";
    private static final String history_old_col_1 = "history_old_col_1";
    private static final String history_old_col_10 = "history_old_col_10";
    private static final String history_old_col_2 = "history_old_col_2";
    private static final String history_old_col_3 = "history_old_col_3";
    private static final String history_old_col_4 = "history_old_col_4";
    private static final String history_old_col_5 = "history_old_col_5";
    private static final String history_old_col_6 = "history_old_col_6";
    private static final String history_old_col_7 = "history_old_col_7";
    private static final String history_old_col_8 = "history_old_col_8";
    private static final String history_old_col_9 = "history_old_col_9";
    private static final String history_status = "history_status";
    private static final String history_type = "history_type";
    private static final String id_csl = "id_csl";
    private static final String id_employee = "id_employee";
    private static final String id_exp = "id_exp";
    private static final String id_product = "id_product";
    private static final String id_salary = "id_salary";
    private static final String id_tbc = "id_tbc";
    private static final String id_trans = "id_trans";
    private static final String product = "product";
    private static final String product_brand = "product_brand";
    private static final String product_category = "product_category";
    private static final String product_code = "product_code";
    private static final String product_id = "product_id";
    private static final String product_index = "product_index";
    private static final String product_initial_stock = "product_initial_stock";
    private static final String product_mrp = "product_mrp";
    private static final String product_name = "product_name";
    private static final String product_qr = "product_qr";
    private static final String product_quantity = "product_quantity";
    private static final String product_quantity_bonus = "product_quantity_bonus";
    private static final String product_rate = "product_rate";
    private static final String product_status = "product_status";
    private static final String product_stock = "product_stock";
    private static final String product_tp = "product_tp";
    private static final String product_type = "product_type";
    private static final String product_unit = "product_unit";
    private static final String product_update_by = "product_update_by";
    private static final String product_update_by_bn = "product_update_by_bn";
    private static final String product_updated_at = "product_updated_at";
    private static final String psh = "psh";
    private static final String psh_created_at = "psh_created_at";
    private static final String psh_date_time = "psh_date_time";
    private static final String psh_for_id = "psh_for_id";
    private static final String psh_id_for = "psh_id_for";
    private static final String psh_id_product = "psh_id_product";
    private static final String psh_id_trans = "psh_id_trans";
    private static final String psh_product_brand = "psh_product_brand";
    private static final String psh_product_category = "psh_product_category";
    private static final String psh_product_code = "psh_product_code";
    private static final String psh_product_id = "psh_product_id";
    private static final String psh_product_name = "psh_product_name";
    private static final String psh_product_new_stock = "psh_product_new_stock";
    private static final String psh_product_quantity = "psh_product_quantity";
    private static final String psh_product_quantity_bonus = "psh_product_quantity_bonus";
    private static final String psh_product_tp = "psh_product_tp";
    private static final String psh_product_type = "psh_product_type";
    private static final String psh_product_unit = "psh_product_unit";
    private static final String psh_product_value = "psh_product_value";
    private static final String psh_trans_id = "psh_trans_id";
    private static final String psh_type = "psh_type";
    private static final String salary = "salary";
    private static final String salary_bonus = "salary_bonus";
    private static final String salary_by_id = "salary_by_id";
    private static final String salary_by_name = "salary_by_name";
    private static final String salary_by_name_bn = "salary_by_name_bn";
    private static final String salary_created_at = "salary_created_at";
    private static final String salary_designation = "salary_designation";
    private static final String salary_employee = "salary_employee";
    private static final String salary_employee_id = "salary_employee_id";
    private static final String salary_id_employee = "salary_id_employee";
    private static final String salary_id_trans = "salary_id_trans";
    private static final String salary_month = "salary_month";
    private static final String salary_note = "salary_note";
    private static final String salary_salary = "salary_salary";
    private static final String salary_trans_id = "salary_trans_id";
    private static final String tbc = "tbc";
    private static final String tbc_id = "tbc_id";
    private static final String tbc_name = "tbc_name";
    private static final String tbc_type = "tbc_type";
    private static final String tbc_updated_at = "tbc_updated_at";
    private static final String trans_bank_account_id = "trans_bank_account_id";
    private static final String trans_bank_account_name = "trans_bank_account_name";
    private static final String trans_bank_balance = "trans_bank_balance";
    private static final String trans_by_balance = "trans_by_balance";
    private static final String trans_by_id = "trans_by_id";
    private static final String trans_by_name = "trans_by_name";
    private static final String trans_by_name_bn = "trans_by_name_bn";
    private static final String trans_code = "trans_code";
    private static final String trans_created_at = "trans_created_at";
    private static final String trans_date_time = "trans_date_time";
    private static final String trans_discount = "trans_discount";
    private static final String trans_for_address = "trans_for_address";
    private static final String trans_for_balance_new = "trans_for_balance_new";
    private static final String trans_for_balance_old = "trans_for_balance_old";
    private static final String trans_for_code = "trans_for_code";
    private static final String trans_for_id = "trans_for_id";
    private static final String trans_for_mobile = "trans_for_mobile";
    private static final String trans_for_name = "trans_for_name";
    private static final String trans_id = "trans_id";
    private static final String trans_id_for = "trans_id_for";
    private static final String trans_interest = "trans_interest";
    private static final String trans_labour = "trans_labour";
    private static final String trans_note = "trans_note";
    private static final String trans_others_balance = "trans_others_balance";
    private static final String trans_others_specify = "trans_others_specify";
    private static final String trans_paid_amount = "trans_paid_amount";
    private static final String trans_payment_type = "trans_payment_type";
    private static final String trans_sms = "trans_sms";
    private static final String trans_sub_total = "trans_sub_total";
    private static final String trans_total = "trans_total";
    private static final String trans_transport = "trans_transport";
    private static final String trans_type = "trans_type";
    private static final String trans_unique = "trans_unique";
    private static final String trans_vat = "trans_vat";
    private static final String transactions = "transactions";
    private static final String update_id = "update_id";
    private static final String user = "user";
    private static final String user_agent_id = "user_agent_id";
    private static final String user_balance = "user_balance";
    private static final String user_created_at = "user_created_at";
    private static final String user_entry_by = "user_entry_by";
    private static final String user_entry_by_bn = "user_entry_by_bn";
    private static final String user_id = "user_id";
    private static final String user_mobile = "user_mobile";
    private static final String user_name = "user_name";
    private static final String user_name_bn = "user_name_bn";
    private static final String user_password = "user_password";
    private static final String user_permissions = "user_permissions";


/*=====================================CREATE TABLE Command Start=====================================*/
    /*====Create===Command===Starts===*/

    private static final String create_tbl_update = "CREATE TABLE " + tbl_update
            + " (" +update_id+ " INTEGER, "
            +agent+ " DATETIME, "
            +user+ " DATETIME, "
            +csl+ " DATETIME, "
            +bank+ " DATETIME, "
            +product+ " DATETIME, "
            +tbc+ " DATETIME, "
            +psh+ " DATETIME, "
            +history+ " DATETIME, "
            +transactions+ " DATETIME, "
            +expenses+ " DATETIME, "
            +fundTransfer+ " DATETIME, "
            +employee+ " DATETIME, "
            +salary+ " DATETIME);";

    private static final String create_tbl_salary = "CREATE TABLE "
            + tbl_salary + " ("
            + id_salary + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + salary_id_trans + " INTEGER, "
            + salary_trans_id + " INTEGER, "
            + salary_id_employee + " INTEGER, "
            + salary_employee_id + " INTEGER, "
            + salary_employee +" VARCHAR(255), "
            + salary_designation +" VARCHAR(255), "
            + salary_salary +" DOUBLE, "
            + salary_bonus +" DOUBLE, "
            + salary_note +" TEXT, "
            + salary_month + " DATE, "
            + salary_by_id +" INTEGER, "
            + salary_by_name +" VARCHAR(255), "
            + salary_by_name_bn +" VARCHAR(255), "
            + salary_created_at +" DATETIME);";


    private static final String create_tbl_employee = "CREATE TABLE "
            + tbl_employee + " ("
            + id_employee + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + employee_id + " INTEGER, "
            + employee_code + " INTEGER, "
            + employee_name+" VARCHAR(255), "
            + employee_designation+" VARCHAR(255), "
            + employee_status+" INTEGER, "
            + employee_salary+" DOUBLE, "
            + employee_balance+" DOUBLE, "
            + employee_initial_balance+" DOUBLE, "
            + employee_by+" VARCHAR(255), "
            + employee_by_bn+" VARCHAR(255), "
            + employee_created_at +" DATETIME, "
            + employee_updated_at +" DATETIME, "
            + employee_submitted_at +" DATETIME);";

    private static final String create_tbl_fund_transfer = "CREATE TABLE "
            + tbl_fund_transfer + " ("
            + fund_id + " INTEGER,"
            + fund_sender_id + " INTEGER, "
            + fund_sender + " VARCHAR(255), "
            + fund_sender_bn + " VARCHAR(255), "
            + fund_receiver_id + " INTEGER, "
            + fund_receiver + " VARCHAR(255), "
            + fund_receiver_bn + " VARCHAR(255), "
            + fund_amount + " DOUBLE, "
            + fund_send_time + " DATETIME, "
            + fund_receive_time + " DATETIME);";

    private static final String create_tbl_expenses = "CREATE TABLE "
            + tbl_expenses + " ("
            + id_exp + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + exp_id_trans + " INTEGER, "
            + exp_trans_id + " INTEGER, "
            +exp_item+ " VARCHAR(255), "
            +exp_amount+ " DOUBLE, "
            + exp_created_at  +" DATETIME);";

    private static final String create_tbl_product_stock_history = "CREATE TABLE "
            + tbl_product_stock_history + " ("
            + psh_id_trans + " INTEGER,"
            + psh_trans_id + " INTEGER,"
            + psh_id_for + " INTEGER,"
            + psh_for_id + " INTEGER, "
            + psh_type +" VARCHAR(255), "
            + psh_id_product+" INTEGER, "
            + psh_product_id+" INTEGER, "
            + psh_product_name+" VARCHAR(255), "
            + psh_product_code+" VARCHAR(255), "
            + psh_product_type+" VARCHAR(255), "
            + psh_product_brand+" VARCHAR(255), "
            + psh_product_category+" VARCHAR(255), "
            + psh_product_quantity+" DOUBLE, "
            + psh_product_quantity_bonus+" DOUBLE, "
            + psh_product_unit+" VARCHAR(255), "
            + psh_product_tp+" DOUBLE, "
            + psh_product_value+" DOUBLE, "
            + psh_product_new_stock+" DOUBLE, "
            + psh_date_time +" DATETIME, "
            + psh_created_at +" DATETIME);";

    private static final String create_tbl_history = "CREATE TABLE "
            + tbl_history + " ( "
            + history_id + " INTEGER, "
            + history_type + " VARCHAR(255), "
            + history_by + " VARCHAR(255), "
            + history_by_bn + " VARCHAR(255), "
            + history_by_id + " INTEGER, "
            + history_status+" INTEGER, "
            + history_deleted_item_id+" INTEGER, "
            + history_old_col_1 + " TEXT, "
            + history_old_col_2 + " TEXT, "
            + history_old_col_3 + " TEXT, "
            + history_old_col_4 + " TEXT, "
            + history_old_col_5 + " TEXT, "
            + history_old_col_6 + " TEXT, "
            + history_old_col_7 + " TEXT, "
            + history_old_col_8 + " TEXT, "
            + history_old_col_9 + " TEXT, "
            + history_old_col_10 + " TEXT, "
            +history_new_col_1 + " TEXT, "
            +history_new_col_2 + " TEXT, "
            +history_new_col_3 + " TEXT, "
            +history_new_col_4 + " TEXT, "
            +history_new_col_5 + " TEXT, "
            +history_new_col_6 + " TEXT, "
            +history_new_col_7 + " TEXT, "
            +history_new_col_8 + " TEXT, "
            +history_new_col_9 + " TEXT, "
            +history_new_col_10 + " TEXT, "
            + history_created_at + " DATETIME);";

    private static final String create_tbl_transaction = "CREATE TABLE "
            + tbl_transaction + " ("
            + id_trans + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + trans_id + " INTEGER, "
            + trans_type +" VARCHAR(255), "
            + trans_date_time + " DATETIME, "
            + trans_code+" INTEGER, "
            + trans_by_id+" INTEGER, "
            + trans_by_name+" VARCHAR(255), "
            + trans_by_name_bn+" DATETIME, "
            + trans_by_balance+" DOUBLE, "
            + trans_payment_type+" VARCHAR(255), "
            + trans_bank_account_id+ " INTEGER, "
            + trans_bank_account_name+" VARCHAR(255), "
            + trans_bank_balance+" DOUBLE, "
            + trans_others_balance+" DOUBLE, "
            + trans_others_specify+" VARCHAR(255), "
            + trans_id_for+" INTEGER, "
            + trans_for_id+" INTEGER, "
            + trans_for_code+" INTEGER, "
            + trans_for_name+" VARCHAR(255), "
            + trans_for_address+" VARCHAR(255), "
            + trans_for_mobile+" VARCHAR(255), "
            + trans_for_balance_old+" DOUBLE, "
            + trans_for_balance_new+" DOUBLE, "
            + trans_sub_total+" DOUBLE, "
            + trans_vat+" DOUBLE, "
            + trans_discount+" DOUBLE, "
            + trans_transport+" DOUBLE, "
            + trans_labour+" DOUBLE, "
            + trans_interest+" DOUBLE, "
            + trans_total+" DOUBLE, "
            + trans_paid_amount+" DOUBLE, "
            + trans_note+" TEXT, "
            + trans_sms+" INTEGER, "
            + trans_created_at+" DATETIME, "
            + trans_unique+" VARCHAR(255));";

    private static final String create_tbl_product = "CREATE TABLE "
            + tbl_product + " ("
            + id_product + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + product_id + " INTEGER, "
            + product_name + " VARCHAR(255), "
            + product_code + " VARCHAR(255), "
            + product_type + " VARCHAR(255), "
            + product_brand + " VARCHAR(255), "
            + product_category + " VARCHAR(255), "
            + product_tp + " DOUBLE, "
            + product_mrp+" DOUBLE, "
            + product_unit + " VARCHAR(255), "
            + product_stock+" DOUBLE, "
            + product_initial_stock+" DOUBLE, "
            + product_index+" INTEGER, "
            + product_quantity+" DOUBLE, "
            + product_quantity_bonus+" DOUBLE, "
            + product_rate+" DOUBLE, "
            + product_status+" INTEGER, "
            + product_qr+" VARCHAR(500), "
            + product_update_by+" VARCHAR(255), "
            + product_update_by_bn+" VARCHAR(255), "
            + product_updated_at+" DATETIME);";

    private static final String create_tbl_tbc = "CREATE TABLE "
            + tbl_tbc + " ("
            + id_tbc + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + tbc_id + " INTEGER, "
            + tbc_name +" VARCHAR(255), "
            + tbc_type+" VARCHAR(255), "
            + tbc_updated_at  +" DATETIME);";

    private static final String create_tbl_csl = "CREATE TABLE "
            + tbl_csl + " ("
            + id_csl + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + csl_id + " INTEGER, "
            + csl_type + " VARCHAR(255), "
            + csl_code + " INTEGER, "
            + csl_name + " VARCHAR(255), "
            + csl_address + " VARCHAR(255), "
            + csl_mobile + " VARCHAR(255), "
            + csl_discount + " DOUBLE, "
            + csl_balance+" DOUBLE, "
            + csl_initial_balance+" DOUBLE, "
            + csl_sms+" INTEGER, "
            + csl_status+" INTEGER, "
            + csl_image+" VARCHAR(255), "
            + csl_by+" VARCHAR(255), "
            + csl_by_bn+" VARCHAR(255), "
            + csl_updated_at+" DATETIME);";

    private static final String create_tbl_bank_account = "CREATE TABLE "
            + tbl_bank_account + " ( "
            + bank_account_id + " INTEGER, "
            + bank_account_name + " VARCHAR(255), "
            + bank_account_balance +" VARCHAR(255), "
            + bank_account_updated_at +" DATETIME);";

    private static final String create_tbl_agent = "CREATE TABLE "
            + tbl_agent + " ("
            + agent_id+" INTEGER, "
            + agent_name+" VARCHAR(255), "
            + agent_name_bn+" VARCHAR(255), "
            + agent_district+" VARCHAR(255), "
            + agent_district_bn+" VARCHAR(255), "
            + agent_upazila+" VARCHAR(255), "
            + agent_upazila_bn+" VARCHAR(255), "
            + agent_address+" VARCHAR(255), "
            + agent_address_bn +" VARCHAR(255), "
            + agent_category+" VARCHAR(255), "
            + agent_mobile1 +" VARCHAR(255), "
            + agent_mobile2 +" VARCHAR(255), "
            + agent_sms +" INTEGER(1), "
            + agent_sms_sender +" VARCHAR(255), "
            + agent_sms_updated_by +" INTEGER(11), "
            + agent_status +" INTEGER(1), "
            + agent_validity +" TEXT, "
            + agent_balance +" DOUBLE, "
            + agent_others_balance +" DOUBLE, "
            + agent_vat +" INTEGER(1), "
            + agent_vat_percent +" DOUBLE, "
            + agent_vat_updated_by +" INTEGER(11), "
            + agent_created_at +" DATETIME, "
            + agent_updated_at  +" DATETIME);";

    // Column names declared further down in the class are referenced through the class name.
    private static final String create_tbl_user = "CREATE TABLE "
            + tbl_user + " ("
            + user_id + " INTEGER, "
            + user_name + " VARCHAR(255), "
            + user_name_bn + " VARCHAR(255), "
            + user_mobile + " VARCHAR(255), "
            + user_password + " TEXT, "
            + MySQLiteHelper.user_type+" VARCHAR(255), "
            + user_agent_id + " INTEGER, "
            + user_balance + " DOUBLE, "
            + MySQLiteHelper.user_status+ " INTEGER(1), "
            + user_permissions+ " INTEGER(11), "
            + MySQLiteHelper.user_printer+ " INTEGER(1), "
            + user_entry_by +" VARCHAR(25), "
            + user_entry_by_bn +" VARCHAR(255), "
            + user_created_at +" DATETIME, "
            + MySQLiteHelper.user_updated_at  +" DATETIME);";
    /*=======Create - Command - Ends=======*/
/*========================================CREATE TABLE Command End=========================================*/

    private final Context context;

    /**
     * Opens hishaab.db at schema version 13 through SQLiteOpenHelper; raising the version passed
     * here makes the framework call onUpgrade on the next open, which drops and recreates every
     * table. The context is kept only for the toasts shown when onCreate or onUpgrade fails.
     */
    public MySQLiteHelper(Context context) {
        super(context, "hishaab.db",null, 13);
        this.context = context;
    }

    /**
     * Runs the first time the database is opened, and again from onUpgrade after the drops. It
     * creates fourteen tables with literal SQL, so the column names and their order here must stay
     * in step with the string keys used by every insert and fetch below; fetchExpensesList and
     * fetchOfflineExpensesList even read tbl_expenses by column position, so reordering that table
     * would shift their fields.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any CREATE statement throws, the ones after it are skipped; because the exception is
        // caught here and onCreate returns normally, the helper records the database as created
        // and the tables made before the failure are all that exist.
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
            // The failure is only shown as a long toast carrying the exception text; it is not
            // rethrown, so the caller of getWritableDatabase receives a database even when some
            // tables are missing.
            Toast.makeText(context, "Exception : "+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Performs no migration: every table is dropped and then recreated empty by onCreate, so all
     * local rows, including transactions still waiting with server id "0", are lost when the
     * stored version is below 13.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failure in any DROP skips the remaining drops and the call to onCreate; the error is
        // only reported by the toast below.
        try {

            // IF EXISTS lets each drop succeed on a database where that table was never created,
            // for example after a partly failed onCreate.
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
            // The fourteen drops mirror the fourteen tables onCreate makes; a table added to
            // onCreate needs a matching drop here or it would survive an upgrade and make the
            // CREATE in onCreate fail.
            db.execSQL("DROP TABLE IF EXISTS tbl_salary");

            // Create tables again
            onCreate(db);
        }catch (Exception e){
            // Same handling as in onCreate: the exception text is shown as a toast and swallowed.
            Toast.makeText(context, "Exception : "+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These four column names are declared after the methods but, as static constants, they are
     * available everywhere in the class; addUserList, fetchUserList and fetchSpinnerUserList pass
     * them as keys, so the strings must equal the column names created in onCreate.
     */
    private static final String user_type = "user_type";
    private static final String user_status = "user_status";

    private static final String user_printer = "user_printer";

    private static final String user_updated_at = "user_updated_at";

    /**
     * Inserts one row into tbl_update holding a value per synced data group (agent, user, csl,
     * bank, product and so on). Earlier rows are not removed, so getUpdated returns all of them
     * and updateSingleColumn rewrites the chosen column on each.
     */
    public void addUpdate(String update_id, String agent, String user, String csl, String bank, String product,
                          String tbc, String psh, String history, String transactions, String expenses,
                          String fundTransfer, String employee, String salary) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every value arrives as a String; update_id is an INTEGER column and the others DATETIME,
        // and SQLite applies those column affinities to the bound text when it stores it.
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

        // The insert result is not checked, so a failed insert leaves tbl_update unchanged without
        // telling the caller.
        db.insert("tbl_update", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts the agent row with all two dozen fields passed as strings; numeric-looking text such
     * as "1" for agent_sms or "15" for agent_vat_percent is converted by SQLite's INTEGER and
     * DOUBLE column affinities. The update methods that follow change this row without a WHERE
     * clause, so they act on whatever agent rows exist.
     */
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

    /**
     * Rewrites the agent's names, district, upazila, address, both mobiles, others-balance and
     * update time. The update has no WHERE clause, so it applies to every row in tbl_agent;
     * fetchOthersBalance and fetchAgentInfo read this table as a single agent record.
     */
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

    /**
     * Sets agent_status on every tbl_agent row; the value is stored as given, for example "0" or
     * "1".
     */
    public void updateAgentStatus(String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_status", status);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Sets the agent_sms flag on every tbl_agent row.
     */
    public void updateAgentSms(String sms) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_sms", sms);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Replaces agent_sms_sender on every tbl_agent row.
     */
    public void updateAgentSmsSender(String agent_sms_sender) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_sms_sender", agent_sms_sender);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Replaces agent_validity on every tbl_agent row; the column is TEXT, so the string is kept
     * exactly as passed.
     */
    public void updateAgentValidity(String agent_validity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_validity", agent_validity);

        // Updating Row
        db.update("tbl_agent", values, null, null);
        db.close(); // Closing database connection
    }


    /**
     * Inserts one user copied from a UserModel, typically from server data, with every getter
     * value written unchanged, including user_password, which offlineLogin and fetchUserInfo later
     * compare as text.
     */
    public void addUserList(UserModel userModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", userModel.getUser_id());
        values.put("user_name", userModel.getUser_name());
        values.put("user_name_bn", userModel.getUser_name_bn());
        values.put("user_mobile", userModel.getUser_mobile());
        values.put("user_password", userModel.getUser_password());
        // user_type, user_status, user_printer and user_updated_at come from the constants
        // declared below onUpgrade, while the other keys are literals; both must equal the
        // tbl_user column names.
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

    /**
     * Returns every user sorted by name; COLLATE NOCASE makes ASCII letters sort without regard to
     * case, so "amin" and "Amin" sit together. An empty table yields an empty list.
     */
    public List<UserModel> fetchUserList(){
        List<UserModel> userModelList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user order by user_name COLLATE NOCASE", null);
        // moveToFirst returns false on an empty result, which stops the do-while below from
        // reading a row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                UserModel userModel = new UserModel();
                // Each column is read with getString, so INTEGER and DOUBLE values reach the model
                // as their text form, for example a balance of 250 as "250" or 250.5 as "250.5".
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

    /**
     * Returns every user except the one whose id is passed, sorted case-insensitively by name, for
     * example to list the other users a caller can pick from.
     */
    public ArrayList<UserModel> fetchSpinnerUserList(String user_id){
        ArrayList<UserModel> userModelArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null user_id into the text "null", so the exclusion compares
        // against that text instead of failing.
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

    /**
     * Returns true only when a tbl_user row matches the mobile and the password exactly as stored
     * and has user_status 0; a correct mobile and password on a row with any other status still
     * returns false.
     */
    public Boolean offlineLogin(String mobile, String password){
        SQLiteDatabase db = this.getWritableDatabase();
        // The "0" argument binds as text; SQLite applies the INTEGER affinity of user_status to
        // it, so it matches rows that store 0 as a number.
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_user WHERE user_mobile=? AND user_password=? AND user_status=?", new String[]{mobile,password,"0"});

        // Only the row count matters; the cursor is closed before returning so no row data is
        // read.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Joins each matching user with the agent whose agent_id equals user_agent_id, so a user whose
     * agent row is missing is not returned. Unlike offlineLogin, user_status is not checked. The
     * caller owns the returned cursor and has to close it.
     */
    public Cursor fetchUserInfo(String mobile, String password){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_user INNER JOIN tbl_agent ON tbl_agent.agent_id = tbl_user.user_agent_id WHERE user_mobile=? AND user_password=?",new String[]{mobile, password});
    }

    /**
     * Returns an open cursor over every tbl_agent row; the caller reads the agent fields from it
     * and closes it.
     */
    public Cursor fetchAgentInfo(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_agent",null);
    }

    /**
     * Returns the user's balance as stored text, or "0" when no row has that user_id. If several
     * rows share the id, the loop leaves the value of the last one read.
     */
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



    /**
     * Returns the stored balance of one bank account as text, "0" when the id is unknown.
     * bank_account_balance is a VARCHAR column, so the value comes back exactly as it was written
     * by addBankList or updateBankBalance.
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
     * Reads agent_others_balance from tbl_agent; with several rows the last one read wins, and an
     * empty table yields "0".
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
     * Returns a csl party's balance. A csl_id of "0" means the party has no server id yet, so the
     * local id_csl is used; otherwise the server id decides. Example: ("12", "0") reads the row
     * with id_csl 12, while ("12", "55") reads the row with csl_id 55 and ignores 12.
     */
    public String fetchCSLBalance(String id_csl, String csl_id){
        String balance = "0";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        // csl_id must not be null: calling equals on it would throw before any query runs.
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
     * Same choice as fetchCSLBalance for employees: employee_id "0" selects by the local
     * id_employee, any other value by the server employee_id. The result is "0" when nothing
     * matches.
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
     * Rebuilds the line items of one transaction from its product stock history rows, looked up by
     * the local psh_id_trans while trans_id is "0" and by the server psh_trans_id afterwards. tp
     * and value come from the history row, so they show what was recorded at the time, not the
     * product's current figures.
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
                // Both product ids are carried over, so a caller can later address the product by
                // local or server id just as updateProductStock does.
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
                // Item type, rate and new stock are not filled in from the history row, so those
                // ItemModel fields keep whatever ItemModel defaults to.
                itemModel.setItem_value(cursor.getString(cursor.getColumnIndex("psh_product_value")));
                items.add(itemModel);
            } while (cursor.moveToNext());
        }
        return items;
    }

    /**
     * Changes only user_password for the given user_id; the other columns and the balance are left
     * as they are.
     */
    public void updateUserProfile(String user_id, String user_password){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_password", user_password);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    /**
     * Changes only the user_printer flag of the given user.
     */
    public void updateUserPrinter(String user_id, String user_printer){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_printer", user_printer);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    /**
     * Re-bases a csl party's running balance after an earlier transaction of that party changed.
     * Every later transaction of the same party, chosen from the type group below, has its
     * trans_for_balance_old and trans_for_balance_new shifted by the same amount: Sales and
     * Purchase subtract trans_sub_total and add trans_paid, the two returns do the opposite, CR,
     * SP, ER and LP payments add trans_paid, and CP, SR, EP and LR payments subtract it. Every
     * amount must parse as a double.
     */
    public void updateForLedger(String id_trans, String trans_id, String trans_id_for, String trans_for_id, String trans_type, String trans_sub_total, String trans_paid){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Transaction types whose rows share the same running balance
        String transFillIn;
        Cursor cursor;
        // Picks which transaction types share the balance being repaired: employee payments (ER
        // and EP) only affect other employee payments, while every other type, including Sales and
        // the returns, reaches the default that lists the trade and csl payment types.
        switch (trans_type){
            case "CR_Payment":
            case "CP_Payment":
            case "SR_Payment":
            case "SP_Payment":
            case "LR_Payment":
            case "LP_Payment":
                // The list is pasted into the IN clause as text; only these fixed literals are
                // ever used, so the query needs no bound arguments for it.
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
        // The row key follows the id kind of the changed transaction: a local id_trans while it is
        // unsynced, the server trans_id once it has one.
        if(trans_id.equals("0")){
            if(trans_for_id.equals("0")){
                // Neither the transaction nor the party has a server id, so both are matched by
                // local ids. id_trans > ? compares numerically because the INTEGER affinity of
                // id_trans converts the bound text, so "9" is below "10".
                cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND id_trans > ? AND trans_id_for = ?", new String[]{id_trans, trans_id_for});
            }else{
                // The transaction is still local but the party already has a server id, so the
                // party is matched on trans_for_id.
                cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND id_trans > ? AND trans_for_id = ?", new String[]{id_trans, trans_for_id});
            }
        }else{
            // The transaction has a server id, so later rows are those with a larger trans_id;
            // rows still holding trans_id 0 are never greater than a real id and are left out.
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ("+transFillIn+") AND trans_id > ? AND trans_for_id = ?", new String[]{trans_id, trans_for_id});
        }
        if(cursor.moveToFirst()){
            // Declared outside the loop; each row's pair is recomputed from that row's own stored
            // values, and "0" is used only if the type matches no case.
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
                        // Example: a later row holding old 500 and new 700, with trans_sub_total
                        // 300 and trans_paid 100, becomes old 300.0 and new 500.0. String.valueOf
                        // writes doubles with a decimal point, so "300" is stored back as "300.0".
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) - Double.parseDouble(trans_sub_total) + Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) - Double.parseDouble(trans_sub_total) + Double.parseDouble(trans_paid));
                        break;
                    case "SalesReturn":
                    case "PurchaseReturn":
                        // Example: with the same row and amounts, a SalesReturn turns old 500 and
                        // new 700 into 700.0 and 900.0, the mirror of the Sales case.
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) + Double.parseDouble(trans_sub_total) - Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) + Double.parseDouble(trans_sub_total) - Double.parseDouble(trans_paid));
                        break;
                    case "CR_Payment":
                    case "SP_Payment":
                    case "ER_Payment":
                    case "LP_Payment":
                        // Example: a CR_Payment with trans_paid 50 turns a later row's old 500 and
                        // new 700 into 550.0 and 750.0; trans_sub_total is not used for payments.
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) + Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) + Double.parseDouble(trans_paid));
                        break;
                    case "CP_Payment":
                    case "SR_Payment":
                    case "EP_Payment":
                    case "LR_Payment":
                        // Example: an EP_Payment with trans_paid 50 turns old 500 and new 700 into
                        // 450.0 and 650.0.
                        trans_for_balance_old = String.valueOf(Double.parseDouble(prev_trans_for_balance_old) - Double.parseDouble(trans_paid));
                        trans_for_balance_new = String.valueOf(Double.parseDouble(prev_trans_for_balance_new) - Double.parseDouble(trans_paid));
                        break;
                }
                // The same ContentValues object is reused for every row; both keys are overwritten
                // each pass, so no value leaks from one row to the next.
                values.put("trans_for_balance_old", trans_for_balance_old);
                values.put("trans_for_balance_new", trans_for_balance_new);
                // The update uses the same id kind that selected the row, so a row found by local
                // id_trans is written back by id_trans and one found by trans_id by trans_id.
                if(trans_id.equals("0")){
                    db.update("tbl_transaction", values, "id_trans= ?", new String[]{prev_id_trans});
                }else{
                    db.update("tbl_transaction", values, "trans_id= ?", new String[]{prev_trans_id});
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Shifts the running user balance (trans_by_balance) on every later transaction made by the
     * same user, whatever its type. Example: a later row holding 1000 with trans_by_balance 200
     * and type Sales becomes 800.0, while type Purchase makes it 1200.0. Stored and passed values
     * must parse as doubles.
     */
    public void updateUserLedger(String id_trans, String trans_id, String trans_by_balance, String trans_type, String trans_by_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor;
        // A transaction without a server id is placed by local id_trans; otherwise by server
        // trans_id, which skips rows still holding trans_id 0.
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
                // The sign depends on the type of the changed transaction, not on the type of each
                // later row: the listed receipt-like types subtract the amount, all other types,
                // including an unknown one, add it.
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
                // The ContentValues object is shared across rows; its single key is replaced on
                // each pass.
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
     * Shifts trans_bank_balance on every later transaction of one bank account. Rows are always
     * ordered by local id_trans, so unlike updateUserLedger there is no server-id branch. Example:
     * prev 5000, trans_bank_balance 300, type Withdraw gives 4700.0; type Deposit gives 5300.0.
     */
    public void updateBankLedger(String id_trans, String trans_bank_balance, String trans_type, String trans_bank_account_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor;
        // The bank account id is matched as stored in trans_bank_account_id; rows paid by cash
        // carry whatever account id the insert gave them.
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
     * Shifts trans_others_balance on every transaction with a larger local id_trans, with no
     * filter on party, user or account. Example: prev 900, amount 100, type Sales gives 800.0; any
     * type outside the list below gives 1000.0.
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
                // Withdraw is not in this list, so here it takes the add branch, while
                // updateUserLedger and updateBankLedger subtract for it.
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

    /**
     * Overwrites the user's stored balance with the given text; the transaction rows keep their
     * own trans_by_balance values.
     */
    public void updateUserBalance(String user_id, String user_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_balance", user_balance);
        db.update("tbl_user", values, "user_id= ?", new String[]{user_id});
    }

    /**
     * Overwrites the balance of one bank account; the column is VARCHAR, so the text is stored
     * exactly as passed.
     */
    public void updateBankBalance(String bank_account_id, String bank_account_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bank_account_balance", bank_account_balance);
        db.update("tbl_bank_account", values, "bank_account_id= ?", new String[]{bank_account_id});
    }

    /**
     * Overwrites agent_others_balance on every tbl_agent row; fetchOthersBalance reads it back.
     */
    public void updateOthersBalance(String agent_others_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("agent_others_balance", agent_others_balance);
        db.update("tbl_agent", values, null, null);
    }

    /**
     * Stores a new balance for a csl party, using the same id choice as fetchCSLBalance: csl_id
     * "0" targets the local id_csl, any other value the server csl_id.
     */
    public void updateCSLBalance(String id_csl, String csl_id, String csl_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("csl_balance", csl_balance);
        if(csl_id.equals("0")){
            db.update("tbl_csl", values, "id_csl= ?", new String[]{id_csl});
        }else{
            db.update("tbl_csl", values, "csl_id= ?", new String[]{csl_id});
        }
    }

    /**
     * Matches only by server csl_id; passed "0", it would set the image of every party not yet
     * synced, since all of those hold csl_id 0.
     */
    public void updateCslImage(String csl_id, String csl_image){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("csl_image", csl_image);
        db.update("tbl_csl", values, "csl_id= ?", new String[]{csl_id});
    }

    /**
     * Stores a new employee balance, choosing local id_employee when employee_id is "0" and the
     * server employee_id otherwise.
     */
    public void updateEmployeeBalance(String id_employee, String employee_id, String employee_balance){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("employee_balance", employee_balance);
        if(employee_id.equals("0")){
            db.update("tbl_employee", values, "id_employee= ?", new String[]{id_employee});
        }else{
            db.update("tbl_employee", values, "employee_id= ?", new String[]{employee_id});
        }
    }

    /**
     * Returns an open cursor over all tbl_update rows; the caller reads the per-group values and
     * closes it.
     */
    public Cursor getUpdated(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM tbl_update", null);
    }

    /**
     * Adds a tbc name created on the device: tbc_id "0" marks it unsynced so fetchOfflineTbcList
     * can pick it up, and updateTbcId later stores the server id.
     */
    public void addTBC(String tbc_name, String tbc_type, String tbc_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tbc_id", "0");
        values.put("tbc_name", tbc_name);
        values.put("tbc_type", tbc_type);
        values.put("tbc_updated_at", tbc_updated_at);
        db.insert("tbl_tbc", null, values);
        db.close();
    }

    /**
     * Renames one tbc entry by its local id_tbc and stamps the update time; tbc_id and tbc_type
     * are kept.
     */
    public void updateTBC(String id_tbc, String tbc_name, String tbc_updated_at){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tbc_name",tbc_name);
        values.put("tbc_updated_at", tbc_updated_at);
        db.update("tbl_tbc", values, "id_tbc = ?",new String[]{id_tbc});
        db.close();
    }

    /**
     * Inserts a tbc entry received from the server, keeping its server tbc_id; id_tbc is assigned
     * by the AUTOINCREMENT key.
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

    /**
     * Returns tbc entries of one type sorted case-insensitively by name; the value "All" returns
     * every entry in table order, without sorting.
     */
    public List<TBCModel> fetchTbcList(String tbc_type) {

        List<TBCModel> tbcList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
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

    /**
     * Returns entries whose tbc_id is still 0, the ones added by addTBC and not yet synced; tbc_id
     * itself is not copied into the model because the query fixes it at 0.
     */
    public List<TBCModel> fetchOfflineTbcList(){

        List<TBCModel> tbcList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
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

    /**
     * Returns only the names of one tbc type, sorted case-insensitively, for list widgets that
     * need plain strings.
     */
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
     * Adds a product created on the device: product_id "0" marks it unsynced, status "0" makes it
     * selectable in the ssppr lists, and the selection fields index, quantity, bonus and rate
     * start at "0".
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
     * Rewrites a product's descriptive fields, prices and stock by local id_product; status, QR
     * text and the selection fields are kept.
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


    // Reads and writes product, stock history, customer or supplier, transaction,
    // expense, salary and TBC records in the local SQLite database.

    public void addProductList(ProductModel productModel) {
        // Inserts a product received from the server, keeping its server id, status and QR value
        // as given.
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

        // The selection fields are always reset to "0", so a freshly loaded product is not part of
        // any pending ssppr selection.
        values.put("product_index", "0");
        values.put("product_quantity", "0");
        values.put("product_quantity_bonus", "0");
        values.put("product_rate", "0");

        values.put("product_update_by", productModel.getUpdate_by());
        values.put("product_update_by_bn", productModel.getUpdate_by_bn());
        values.put("product_updated_at", productModel.getUpdated_at());

        // Inserting Row
        db.insert("tbl_product", null, values);

        db.close(); // Closing database connection
    }

    /**
     * Returns products for one list_type: "regular" is all products by name, "ssppr" those with
     * status 0 or 3, "updateRate" those with status 3, "finalSsppr" those with a quantity or bonus
     * set in selection order, and "offline" those with product_id 0. list_type must be one of
     * these five, or cursor stays null and moveToFirst throws.
     */
    public List<ProductModel> fetchProductList(String list_type) {
        List<ProductModel> productModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        switch (list_type) {
            case "regular":
                cursor = db.rawQuery("SELECT * FROM tbl_product ORDER BY product_name COLLATE NOCASE", null);
                break;
            // Status 3 is what addSSPPR sets after a purchase changed the trade price, so those
            // products stay in the selectable list next to status 0.
            case "ssppr":
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_status IN ('0', '3') ORDER BY product_name COLLATE NOCASE", null);
                break;
            case "updateRate":
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_status = '3'", null);
                break;
            // The text '0' is compared against DOUBLE columns, so SQLite converts it to a number
            // and the test is numeric; a quantity of 0.5 passes.
            case "finalSsppr":
                cursor = db.rawQuery("SELECT * FROM tbl_product WHERE product_quantity > '0' OR product_quantity_bonus > '0' ORDER BY product_index", null);
                break;
            // Same rows as fetchOfflineProductList, but read without product_initial_stock.
            case "offline":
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
                // Initial stock is not copied here; fetchOfflineProductList is the fetch that
                // fills it.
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
     * Returns the products not yet synced (product_id 0) sorted by name, including
     * product_initial_stock but without the selection fields quantity, bonus and rate.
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
     * Returns a product's current stock as a double, looking it up by local id while server_id is
     * "0" and by server id otherwise. With no matching row the result is 0.0; with several, the
     * last row read wins.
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
            // A NULL stock would make parseDouble throw NullPointerException, and non-numeric text
            // a NumberFormatException; values written by this class are numeric strings.
            stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")));
        }
        return stock;
    }

    /**
     * id is matched against psh_product_id, the server-side product id. The inner join drops
     * history rows whose psh_trans_id has no matching trans_id; unsynced rows (trans id 0) join
     * their own transaction by its local id. Rows are sorted by trans_date_time
     * as stored.
     */
    public List<ProductStockModel> fetchProductStockLedger(String id) {
        // Each entry pairs a stock movement (type, quantities, tp, value and the stock after it)
        // with the user, party and date of its transaction, so one list shows who moved the stock,
        // for whom and when.
        List<ProductStockModel> stockModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history INNER JOIN tbl_transaction ON tbl_product_stock_history.psh_trans_id = tbl_transaction.trans_id AND (tbl_transaction.trans_id != 0 OR tbl_product_stock_history.psh_id_trans = tbl_transaction.id_trans) WHERE psh_product_id = ? ORDER BY tbl_transaction.trans_date_time", new String[]{ id });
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
     * Returns stock movements matching product type, brand and category, a date range and a set of
     * movement types, joined with their transactions. Each pattern is "%" plus the argument, so
     * values ending with that text match; SQLite's LIKE ignores ASCII case. BETWEEN on date()
     * includes both end days, and the inputs must be dates SQLite can parse.
     */
    public List<ProductStockModel> fetchProductStatement(String type, String brand, String category, String status, String fromDate, String toDate) {
        List<ProductStockModel> stockModels = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // status is a ready-made SQL list for the IN clause
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_product_stock_history INNER JOIN tbl_transaction ON tbl_product_stock_history.psh_trans_id = tbl_transaction.trans_id AND (tbl_transaction.trans_id != 0 OR tbl_product_stock_history.psh_id_trans = tbl_transaction.id_trans) WHERE psh_product_type LIKE ? AND psh_product_brand LIKE ? AND psh_product_category LIKE ? AND date(psh_date_time) BETWEEN date(?) AND date(?) AND psh_type IN (" + status + ") ORDER BY psh_trans_id",
                new String[]{ "%" + type, "%" + brand, "%" + category, String.valueOf(fromDate), String.valueOf(toDate) });
        // Ordering by psh_trans_id puts movements of unsynced transactions (psh_trans_id 0) before
        // synced ones, then synced ones by server id.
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
     * Returns products filtered by type, brand and category with the same end-anchored LIKE
     * patterns as fetchProductStatement; type "ssppr" also restricts to status 0 or 3, any other
     * value applies no status filter.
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
     * Adds a csl party created on the device with server id and code "0", status "0" and an empty
     * image, and returns its new local id_csl. SQLiteDatabase.insert returns -1 on failure, so the
     * cast gives -1 in that case.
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
        values.put("csl_image", "");
        values.put("csl_by", by);
        values.put("csl_by_bn", by_bn);
        values.put("csl_updated_at", updated_at);

        // Inserting Row
        int id = (int) db.insert("tbl_csl", null, values);

        db.close(); // Closing database connection

        return id;
    }

    /**
     * Rewrites a party's details, balance and initial balance by local id_csl; type, code, status
     * and image are kept.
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
     * Records the server id and code of a party first created on the device and copies them onto
     * the rows that still point at it by local id: its transactions get trans_for_id and
     * trans_for_code, and its stock history rows get psh_for_id. Example: oldId "12", newId "340",
     * code "1005".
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

        // Transaction rows keep trans_id_for, the local party id, so they can still be found by
        // oldId after this change.
        db.update("tbl_transaction", valuesTrans, "trans_id_for= ?", new String[]{ oldId });

        valuesProductStock.put("psh_for_id", newId);

        // Stock history rows likewise keep psh_id_for; only the server-side reference is filled
        // in.
        db.update("tbl_product_stock_history", valuesProductStock, "psh_id_for= ?", new String[]{ oldId });
    }

    /**
     * Stores the server id of a product first created on the device and copies it to
     * psh_product_id on every stock history row that references the product by its local id, so
     * ledgers joined by server id include those rows.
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
     * Resets every product with status 3, the mark addSSPPR sets after a purchase changed the
     * trade price, back to status 0.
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
     * After the server accepts an ssppr transaction, stores its server id, code and recomputed
     * party balances on the local row, then gives its stock history rows the same server
     * transaction id so fetchProductStockLedger can join them.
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
     * Stores the server id and the recomputed party balances of a local transaction; unlike
     * updatePshTransId it leaves trans_code and any linked rows unchanged.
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
     * Stores the SMS result on the transaction with the given server id;
     * fetchTransactionListForSms selects rows whose trans_sms is 2 or 3.
     */
    public void updateTransSms(String result, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("trans_sms", result);

        // Update Row
        db.update("tbl_transaction", values, "trans_id= ?", new String[]{ id });
    }

    /**
     * Stores the server id of an expenses transaction and copies it to exp_trans_id on each of its
     * expense items, which are found by the local id that addExpenses linked them with.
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

    /**
     * Stores the server id of an owner transaction; no other table refers to it.
     */
    public void updateOwnerTransId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesTrans = new ContentValues();

        valuesTrans.put("trans_id", newId);

        // Update Row
        db.update("tbl_transaction", valuesTrans, "id_trans= ?", new String[]{ oldId });
    }

    /**
     * Stores the server id and code of a salary transaction and copies the id to salary_trans_id
     * on each salary row linked to it by local id.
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
     * Replaces the placeholder tbc_id "0" of a locally added entry with its server id, which
     * removes it from fetchOfflineTbcList.
     */
    public void updateTbcId(String oldId, String newId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesTbc = new ContentValues();

        valuesTbc.put("tbc_id", newId);

        // Update Row
        db.update("tbl_tbc", valuesTbc, "id_tbc= ?", new String[]{ oldId });
    }


	/**
	 * Inserts a party received from the server with its server id and code; csl_initial_balance is
	 * not written, so it stays NULL for these rows.
	 */
	public void addCSLList(CSLModel cslModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("csl_id", cslModel.getCsl_id());
		values.put("csl_type", cslModel.getType());
		values.put("csl_code", cslModel.getCode());
		values.put("csl_name", cslModel.getName());
		values.put("csl_address", cslModel.getAddress());
		values.put("csl_mobile", cslModel.getMobile());
		values.put("csl_discount", cslModel.getDiscount());
		values.put("csl_balance", cslModel.getBalance());
		values.put("csl_sms", cslModel.getSms());
		values.put("csl_status", cslModel.getStatus());
		values.put("csl_image", cslModel.getImage());
		values.put("csl_by", cslModel.getBy());
		values.put("csl_by_bn", cslModel.getBy_bn());
		values.put("csl_updated_at", cslModel.getUpdated_at());
		db.insert("tbl_csl", null, values);
		db.close();
	}
	/**
	 * Returns parties for one type value: "All_Offline" returns those with csl_id 0 in table
	 * order, "All" returns every party in table order, and any other value is used as a csl_type
	 * filter sorted case-insensitively by name.
	 */
	public List<CSLModel> fetchCslList(String type) {
		List<CSLModel> CSLModelList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query;
		String[] args = null;
		if (type.equals("All_Offline")) {
			query = "SELECT * FROM tbl_csl WHERE csl_id = '0'";
		}else if (type.equals("All")) {
			query = "SELECT * FROM tbl_csl";
		}else {
			query = "SELECT * FROM tbl_csl WHERE csl_type = ? ORDER BY csl_name COLLATE NOCASE";
			args = new String[]{type};
		}
		// args stays null for the two fixed queries, which have no placeholders.
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			do {
				CSLModel Customer = new CSLModel();
				Customer.setId_csl(cursor.getString(cursor.getColumnIndex("id_csl")));
				Customer.setCsl_id(cursor.getString(cursor.getColumnIndex("csl_id")));
				Customer.setType(cursor.getString(cursor.getColumnIndex("csl_type")));
				Customer.setCode(cursor.getString(cursor.getColumnIndex("csl_code")));
				Customer.setName(cursor.getString(cursor.getColumnIndex("csl_name")));
				Customer.setAddress(cursor.getString(cursor.getColumnIndex("csl_address")));
				Customer.setMobile(cursor.getString(cursor.getColumnIndex("csl_mobile")));
				Customer.setDiscount(cursor.getString(cursor.getColumnIndex("csl_discount")));
				Customer.setBalance(cursor.getString(cursor.getColumnIndex("csl_balance")));
				Customer.setInitialBalance(cursor.getString(cursor.getColumnIndex("csl_initial_balance")));
				Customer.setSms(cursor.getString(cursor.getColumnIndex("csl_sms")));
				Customer.setStatus(cursor.getString(cursor.getColumnIndex("csl_status")));
				Customer.setImage(cursor.getString(cursor.getColumnIndex("csl_image")));
				Customer.setBy(cursor.getString(cursor.getColumnIndex("csl_by")));
				Customer.setBy_bn(cursor.getString(cursor.getColumnIndex("csl_by_bn")));
				Customer.setUpdated_at(cursor.getString(cursor.getColumnIndex("csl_updated_at")));
				CSLModelList.add(Customer);
			} while (cursor.moveToNext());
		}
		return CSLModelList;
	}
	/**
	 * Returns every employee wrapped as a CSLModel so lists built for parties can show employees
	 * too; type is fixed to "employee", mobile to an empty string and sms to "0".
	 */
	public List<CSLModel> fetchEmployeeAsCslList() {
		List<CSLModel> CSLModelList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_employee";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				CSLModel Customer = new CSLModel();
				// The local id_employee goes into the id_csl slot and the server employee_id into
				// csl_id, so balance lookups through those fields need fetchEmployeeBalance, not
				// fetchCSLBalance.
				Customer.setId_csl(cursor.getString(cursor.getColumnIndex("id_employee")));
				Customer.setCsl_id(cursor.getString(cursor.getColumnIndex("employee_id")));
				Customer.setType("employee");
				Customer.setCode(cursor.getString(cursor.getColumnIndex("employee_code")));
				Customer.setName(cursor.getString(cursor.getColumnIndex("employee_name")));
				// the designation is shown in the address field
				Customer.setAddress(cursor.getString(cursor.getColumnIndex("employee_designation")));
				Customer.setMobile("");
				Customer.setSms("0");
				Customer.setBalance(cursor.getString(cursor.getColumnIndex("employee_balance")));
				Customer.setInitialBalance(cursor.getString(cursor.getColumnIndex("employee_initial_balance")));
				CSLModelList.add(Customer);
			} while (cursor.moveToNext());
		}
		return CSLModelList;
	}
	/**
	 * Returns true when no transaction row has trans_id_for equal to the given local party id
	 * together with trans_for_id 0, that is, when no unsynced-party transaction refers to it.
	 * Example: for "12" a row with trans_id_for 12 and trans_for_id 0 makes the result false.
	 */
	public Boolean isCslUsed(String csl_id) {
		String where = " WHERE trans_id_for = ? AND trans_for_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_transaction" + where;
		Cursor cursor = db.rawQuery(query, new String[]{csl_id, "0"});
		// getCount runs the query to count its rows; the cursor itself is not read.
		return cursor.getCount() == 0;
	}
	/**
	 * Returns true when at least one stock history row refers to the given local product id while
	 * still holding psh_product_id 0. The result sense differs from isCslUsed and isEmployeeUsed,
	 * where true means no rows were found.
	 */
	public Boolean isProductUsed(String product_id) {
		String where = " WHERE psh_id_product = ? AND psh_product_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_product_stock_history" + where;
		Cursor cursor = db.rawQuery(query, new String[]{product_id, "0"});
		return cursor.getCount() > 0;
	}
	/**
	 * Runs the same query as isCslUsed against the employee's local id: true when no transaction
	 * with trans_for_id 0 has trans_id_for equal to it.
	 */
	public Boolean isEmployeeUsed(String csl_id) {
		String where = " WHERE trans_id_for = ? AND trans_for_id = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT * FROM tbl_transaction" + where;
		Cursor cursor = db.rawQuery(query, new String[]{csl_id, "0"});
		return cursor.getCount() == 0;
	}
	/**
	 * Inserts one fund transfer received from the server, with both parties' ids and names and the
	 * send and receive times.
	 */
	public void addFundHistoryList(FundTransferModel fundTransferModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fund_id", fundTransferModel.getId());
		values.put("fund_sender_id", fundTransferModel.getSender_id());
		values.put("fund_sender", fundTransferModel.getSender());
		values.put("fund_sender_bn", fundTransferModel.getSender_bn());
		values.put("fund_receiver_id", fundTransferModel.getReceiver_id());
		values.put("fund_receiver", fundTransferModel.getReceiver());
		values.put("fund_receiver_bn", fundTransferModel.getReceiver_bn());
		values.put("fund_amount", fundTransferModel.getAmount());
		values.put("fund_send_time", fundTransferModel.getSend_time());
		values.put("fund_receive_time", fundTransferModel.getReceive_time());
		db.insert("tbl_fund_transfer", null, values);
		db.close();
	}
	/**
	 * Returns fund transfers with the latest receive time first; for userCategory "user" only
	 * transfers where the given id is sender or receiver, for any other value all of them.
	 */
	public List<FundTransferModel> fetchFundHistoryList(String mainUserId, String userCategory) {
		List<FundTransferModel> fundTransferModel = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		String query;
		String[] args = null;
		if ( userCategory.equals("user")) {
			query = "SELECT * FROM tbl_fund_transfer WHERE " +
				"fund_sender_id = ? OR fund_receiver_id = ? ORDER BY fund_receive_time DESC";
			args = new String[]{mainUserId, mainUserId};
		} else {
			query = "SELECT * FROM tbl_fund_transfer ORDER BY fund_receive_time DESC";
		}
		Cursor cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst()) {
			do {
				FundTransferModel fundTransferModelTemp = new FundTransferModel();
				// fund_id is not copied into the model, so the list carries no transfer id.
				fundTransferModelTemp.setSender_id(cursor.getString(cursor.getColumnIndex("fund_sender_id")));
				fundTransferModelTemp.setSender(cursor.getString(cursor.getColumnIndex("fund_sender")));
				fundTransferModelTemp.setSender_bn(cursor.getString(cursor.getColumnIndex("fund_sender_bn")));
				fundTransferModelTemp.setReceiver_id(cursor.getString(cursor.getColumnIndex("fund_receiver_id")));
				fundTransferModelTemp.setReceiver(cursor.getString(cursor.getColumnIndex("fund_receiver")));
				fundTransferModelTemp.setReceiver_bn(cursor.getString(cursor.getColumnIndex("fund_receiver_bn")));
				fundTransferModelTemp.setAmount(cursor.getString(cursor.getColumnIndex("fund_amount")));
				fundTransferModelTemp.setSend_time(cursor.getString(cursor.getColumnIndex("fund_send_time")));
				fundTransferModelTemp.setReceive_time(cursor.getString(cursor.getColumnIndex("fund_receive_time")));
				fundTransferModel.add(fundTransferModelTemp);
			} while (cursor.moveToNext());
		}
		return fundTransferModel;
	}
	/**
	 * Inserts a transaction received from the server, keeping its server trans_id; id_trans is
	 * assigned by the AUTOINCREMENT key.
	 */
	public void addTransactionList(TransactionModel transactionModel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("trans_id", transactionModel.getTrans_id());
		values.put("trans_type", transactionModel.getTrans_type());
		values.put("trans_date_time", transactionModel.getTrans_date_time());
		values.put("trans_code", transactionModel.getTrans_code());
		values.put("trans_by_id", transactionModel.getTrans_by_id());
		values.put("trans_by_name", transactionModel.getTrans_by_name());
		values.put("trans_by_name_bn", transactionModel.getTrans_by_name_bn());
		values.put("trans_by_balance", transactionModel.getTrans_by_balance());
		values.put("trans_payment_type", transactionModel.getTrans_payment_type());
		values.put("trans_bank_account_id", transactionModel.getTrans_bank_account_id());
		values.put("trans_bank_account_name", transactionModel.getTrans_bank_account_name());
		values.put("trans_bank_balance", transactionModel.getTrans_bank_balance());
		values.put("trans_others_balance", transactionModel.getTrans_others_balance());
		values.put("trans_others_specify", transactionModel.getTrans_others_specify());
		// Server rows have no local party id, so trans_id_for is fixed at "0" and the party is
		// identified only by trans_for_id.
		values.put("trans_id_for", "0");
		values.put("trans_for_id", transactionModel.getTrans_for_id());
		values.put("trans_for_code", transactionModel.getTrans_for_code());
		values.put("trans_for_name", transactionModel.getTrans_for_name());
		values.put("trans_for_address", transactionModel.getTrans_for_address());
		values.put("trans_for_mobile", transactionModel.getTrans_for_mobile());
		values.put("trans_for_balance_old", transactionModel.getTrans_for_balance_old());
		values.put("trans_for_balance_new", transactionModel.getTrans_for_balance_new());
		values.put("trans_sub_total", transactionModel.getTrans_sub_total());
		values.put("trans_vat", transactionModel.getTrans_vat());
		values.put("trans_discount", transactionModel.getTrans_discount());
		values.put("trans_transport", transactionModel.getTrans_transport());
		values.put("trans_labour", transactionModel.getTrans_labour());
		values.put("trans_interest", transactionModel.getTrans_interest());
		values.put("trans_total", transactionModel.getTrans_total());
		values.put("trans_paid_amount", transactionModel.getTrans_paid_amount());
		values.put("trans_note", transactionModel.getTrans_note());
		values.put("trans_sms", transactionModel.getTrans_sms());
		values.put("trans_created_at", transactionModel.getTrans_created_at());
		values.put("trans_unique", transactionModel.getTrans_unique());
		db.insert("tbl_transaction", null, values);
		db.close();
	}
	/**
	 * Records a Sales, SalesReturn, Purchase, PurchaseReturn or other ssppr transaction and its
	 * items. The transaction row is inserted first with server id and code "0"; its local id then
	 * links one stock history row per item, each product's stock is set to the item's precomputed
	 * new stock, and purchases at a changed rate update the product's trade price.
	 */
	public void addSSPPR (
			String transType,
			List<ItemModel> itemList,
			String trans_by_id,
			String trans_by_name,
			String trans_by_name_bn,
			String trans_by_balance,
			String trans_id_for,
			String trans_for_id,
			String trans_for_code,
			String trans_for_name,
			String trans_for_address,
			String trans_for_mobile,
			String trans_for_balance_old,
			String trans_for_balance_new,
			String trans_sub_total,
			String trans_vat,
			String trans_transport,
			String trans_labour,
			String trans_discount,
			String trans_total,
			String trans_paid_amount,
			String trans_payment_type,
			String trans_bank_account_id,
			String trans_bank_account_name,
			String trans_bank_balance,
			String trans_others_balance,
			String trans_others_specify,
			String trans_note,
			String trans_sms,
			String trans_date_time
	) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// trans_id "0" marks the row unsynced; fetchOfflineTransactionList("SSPPR") picks it up
		// until updatePshTransId stores the server id.
		values.put("trans_id", "0");
		values.put("trans_type", transType);
		values.put("trans_date_time", trans_date_time);
		values.put("trans_code", "0");
		values.put("trans_by_id", trans_by_id);
		values.put("trans_by_name", trans_by_name);
		values.put("trans_by_name_bn", trans_by_name_bn);
		values.put("trans_by_balance", trans_by_balance);
		values.put("trans_payment_type", trans_payment_type);
		values.put("trans_bank_account_id", trans_bank_account_id);
		values.put("trans_bank_account_name", trans_bank_account_name);
		values.put("trans_bank_balance", trans_bank_balance);
		values.put("trans_others_balance", trans_others_balance);
		values.put("trans_others_specify", trans_others_specify);
		values.put("trans_id_for", trans_id_for);
		values.put("trans_for_id", trans_for_id);
		values.put("trans_for_code", trans_for_code);
		values.put("trans_for_name", trans_for_name);
		values.put("trans_for_address", trans_for_address);
		values.put("trans_for_mobile", trans_for_mobile);
		values.put("trans_for_balance_old", trans_for_balance_old);
		values.put("trans_for_balance_new", trans_for_balance_new);
		values.put("trans_sub_total", trans_sub_total);
		values.put("trans_vat", trans_vat);
		values.put("trans_discount", trans_discount);
		values.put("trans_transport", trans_transport);
		values.put("trans_labour", trans_labour);
		// Interest is not part of an ssppr transaction and is stored as "0".
		values.put("trans_interest", "0");
		values.put("trans_total", trans_total);
		values.put("trans_paid_amount", trans_paid_amount);
		values.put("trans_note", trans_note);
		values.put("trans_sms", trans_sms);
		values.put("trans_created_at", trans_date_time);
		// trans_unique joins the transaction time and the user id with "+", for example time T and
		// user 7 give "T+7".
		values.put("trans_unique", trans_date_time + "+" + trans_by_id);
		// insert returns the new local id_trans, which is passed to addPshItem as psh_id_trans; it
		// is -1 if the insert failed.
		long lastTransId = db.insert("tbl_transaction", null, values);
		// Items are handled in list order; each one writes its own stock history row and product
		// stock.
		for (int i = 0; i < itemList.size(); i++) {
			addPshItem(transType, itemList.get(i), lastTransId, trans_id_for, trans_for_id, trans_date_time);
			// The new stock was worked out before this call, for example by fetchSspprProductList,
			// and is written as is rather than recomputed from the current stock.
			updateProductStock(itemList.get(i).getId_item(),itemList.get(i).getItem_id(), itemList.get(i).getItem_new_stock());
			// a purchase at a new rate becomes the product's trade price
			if ((transType.equals("Purchase") | transType.equals("PurchaseReturn")) && Double.parseDouble(itemList.get(i).getItem_tp()) != Double.parseDouble(itemList.get(i).getItem_rate())) {
				// Status 3 keeps the product in fetchProductList("updateRate") and in the ssppr
				// lists until updateProductStatus resets it to 0; only products whose rate differs
				// from their tp get the mark.
				SQLiteDatabase dbUp = this.getWritableDatabase();
				ContentValues table = new ContentValues();
				table.put("product_tp", itemList.get(i).getItem_rate());
				table.put("product_status", "3");
				dbUp.update("tbl_product", table, "id_product = ?", new String[]{itemList.get(i).getId_item()});
				dbUp.close();
			}
		}
		db.close();
	}
	/**
	 * Records a Reject transaction that has no party, payment or balance effect: those columns are
	 * fixed to "0" or empty, and only the total, note and time come from the caller. Each item
	 * then gets a stock history row of type Reject and its product stock set to the item's new
	 * stock.
	 */
	public void addReject(
			List<ItemModel> itemList,
			String trans_by_id,
			String trans_by_name,
			String trans_by_name_bn,
			String trans_total,
			String trans_note,
			String trans_date_time
	) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("trans_id", "0");
		values.put("trans_type", "Reject");
		values.put("trans_date_time", trans_date_time);
		values.put("trans_code", "0");
		values.put("trans_by_id", trans_by_id);
		values.put("trans_by_name", trans_by_name);
		values.put("trans_by_name_bn", trans_by_name_bn);
		values.put("trans_by_balance", "0");
		values.put("trans_payment_type", "");
		values.put("trans_bank_account_id", "0");
		values.put("trans_bank_account_name", "");
		values.put("trans_bank_balance", "0");
		values.put("trans_others_balance", "0");
		values.put("trans_others_specify", "");
		values.put("trans_id_for", "0");
		values.put("trans_for_id", "0");
		values.put("trans_for_code", "0");
		values.put("trans_for_name", "");
		values.put("trans_for_address", "");
		values.put("trans_for_mobile", "0");
		values.put("trans_for_balance_old", "0");
		values.put("trans_for_balance_new", "0");
		values.put("trans_sub_total", "0");
		values.put("trans_vat", "0");
		values.put("trans_discount", "0");
		values.put("trans_transport", "0");
		values.put("trans_labour", "0");
		values.put("trans_interest", "0");
		values.put("trans_total", trans_total);
		values.put("trans_paid_amount", "0");
		values.put("trans_note", trans_note);
		// trans_sms is not written here, so it stays NULL and fetchTransactionListForSms never
		// selects a Reject row.
		values.put("trans_created_at", trans_date_time);
		values.put("trans_unique", trans_date_time + "+" + trans_by_id);
		long lastTransId = db.insert("tbl_transaction", null, values);
		for (int i = 0; i < itemList.size(); i++) {
			// The party ids are "0" because a Reject has no counterpart.
			addPshItem("Reject", itemList.get(i), lastTransId, "0", "0", trans_date_time);
			updateProductStock(itemList.get(i).getId_item(), itemList.get(i).getItem_id(), itemList.get(i).getItem_new_stock());
		}
		db.close();
	}
	/**
	 * Sets a product's stock to the given value, addressing the product by local id_product while
	 * its server id is "0" and by product_id otherwise.
	 */
	public void updateProductStock(
			String psh_id_product,
			String psh_product_id,
			String item_new_stock) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product_stock", item_new_stock);
		if (psh_product_id.equals("0")) {
			db.update("tbl_product", values, "id_product= ?", new String[]{psh_id_product});
		} else {
			db.update("tbl_product", values, "product_id= ?", new String[]{psh_product_id});
		}
	}
	/**
	 * Shifts psh_product_new_stock on every later stock history row of one product by stock.
	 * Reject, Sales and PurchaseReturn add stock back; any other type subtracts it. Example: a
	 * later row holding 50 with stock 5 becomes 55.0 for Sales and 45.0 for Purchase.
	 * trans_unique_id is compared with the local psh_id_trans, trans_id with the server
	 * psh_trans_id.
	 */
	public void updateProductLedger(
			String transType,
			String trans_unique_id,
			String trans_id,
			String psh_id_product,
			String psh_product_id, double stock
	) {
		double monthlyStockUpdateBalance;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor;
		ContentValues values = new ContentValues();
		// stock history rows after the given transaction, by local or server ids
		if (trans_id.equals("0")) {
			if (psh_product_id.equals("0")) {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_id_product" +
						" = ? AND psh_id_trans > ?";
				// trans_unique_id is matched as a local transaction id here, so rows are picked by
				// local insertion order.
				cursor = db.rawQuery(query, new String[]{psh_id_product, trans_unique_id});
			} else {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_product_id" +
						" = ? AND psh_id_trans > ?";
				cursor = db.rawQuery(query, new String[]{psh_product_id, trans_unique_id});
			}
		} else {
			if (psh_product_id.equals("0")) {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_id_product" +
						" = ? AND psh_trans_id > ?";
				// With a server transaction id, rows of transactions still unsynced (psh_trans_id
				// 0) never count as later.
				cursor = db.rawQuery(query, new String[]{psh_id_product, trans_id});
			} else {
				String query = "SELECT * FROM tbl_product_stock_history WHERE psh_product_id" +
						" = ? AND psh_trans_id > ?";
				cursor = db.rawQuery(query, new String[]{psh_product_id, trans_id});
			}
		}
		if (cursor.moveToFirst()) {
			do {
				String pshIdTrans = cursor.getString(cursor.getColumnIndex("psh_id_trans"));
				String pshTransId = cursor.getString(cursor.getColumnIndex("psh_trans_id"));
				String oldStock = cursor.getString(cursor.getColumnIndex("psh_product_new_stock"));
				// The sign comes from the type of the changed transaction, so every later row
				// moves in the same direction by the same amount.
				switch (transType) {
					case "Reject":
					case "Sales":
					case "PurchaseReturn":
						monthlyStockUpdateBalance = Double.parseDouble(oldStock) + stock;
						break;
					default:
						monthlyStockUpdateBalance = Double.parseDouble(oldStock) - stock;
						break;
				}
				// String.valueOf of a double keeps the decimal point, so a stock of 55 is stored
				// as "55.0".
				String newStock = String.valueOf(monthlyStockUpdateBalance);
				values.put("psh_product_new_stock", newStock);
				// The product is matched by the same id kind that selected the rows, so the update
				// cannot touch another product's row of the same transaction.
				String productColumn = psh_product_id.equals("0") ? "psh_id_product" : "psh_product_id";
				String productKey = psh_product_id.equals("0") ? psh_id_product : psh_product_id;
				// A row is identified by its transaction plus its product: by local psh_id_trans
				// while its transaction is unsynced, by psh_trans_id once it has a server id.
				if (pshTransId.equals("0")) {
					db.update("tbl_product_stock_history", values, "psh_id_trans= ? AND " + productColumn + "= ?", new String[]{pshIdTrans, productKey});
				} else {
					db.update("tbl_product_stock_history", values, "psh_trans_id= ? AND " + productColumn + "= ?", new String[]{pshTransId, productKey});
				}
			} while (cursor.moveToNext());
		}
		// Closing the cursor releases it; the update calls inside the loop do not depend on it.
		cursor.close();
	}
	/**
	 * Sets the status of the product with the given server id; a product still holding product_id
	 * 0 cannot be addressed here.
	 */
	public void changeProductStatus(String product_id, String status) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("product_status", status);
		db.update("tbl_product", values, "product_id= ?", new String[]{product_id});
	}
	/**
	 * Fills product_rate on every product for the given transaction type: Reject, PurchaseReturn
	 * and Purchase use the trade price, Sales and SalesReturn use the MRP less percentage percent,
	 * and any other type sets the rate to 0.0.
	 */
	public void addProductRate(String productType, double percentage) {
		List<ProductModel> productRateList = new ArrayList<>();

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// All products are read into a list before any update, so the updates run after the query
		// has been read in full.
		String query = "SELECT * FROM tbl_product";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ProductModel product = new ProductModel();
				product.setId_product(cursor.getString(cursor.getColumnIndex("id_product")));
				product.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
				product.setTp(cursor.getString(cursor.getColumnIndex("product_tp")));
				product.setMrp(cursor.getString(cursor.getColumnIndex("product_mrp")));
				productRateList.add(product);
			} while (cursor.moveToNext());
		}
		for (int i = 0; i < productRateList.size(); i++) {
			double rate;
			switch (productType) {
				case "Reject":
				case "PurchaseReturn":
				case "Purchase":
					rate = Double.parseDouble(productRateList.get(i).getTp());
					break;
				case "SalesReturn":
				case "Sales":
					double mrp = Double.parseDouble(productRateList.get(i).getMrp());
					// Example: an MRP of 200 with percentage 10 gives 200 - (200 * 10 * 0.01) =
					// 180.0; percentage 0 leaves the MRP unchanged.
					rate = mrp - ((mrp * percentage) * 0.01);
					break;
				default:
					rate = 0.0;
					break;
			}
			// The ContentValues object is shared; its single key is replaced for each product
			// before the update by local id.
			values.put("product_rate", String.valueOf(rate));
			db.update("tbl_product", values, "id_product= ?", new String[]{productRateList.get(i).getId_product()});
		}
	}


    //-------------------------------------------------------------//
    //------------------------Fetch Product------------------------//
    //-------------------------------------------------------------//

    public List<ItemModel> fetchSspprProductList(String type) {
        // Turns the products currently selected for an ssppr entry into ItemModels in selection
        // order. For each it computes the item value as rate times quantity, bonus excluded, and
        // the stock the product will have after the transaction of the given type.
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
                // Example: a rate of 12.5 and a quantity of 4 give an item value of 50.0; a bonus
                // quantity does not add to the value.
                item_value = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_rate")))
                        * Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")));
                product.setItem_value(String.valueOf(item_value));
                switch (type) {
                    case "Reject":
                    case "Sales":
                    case "PurchaseReturn":
                        // Stock leaves for Reject, Sales and PurchaseReturn. Example: stock 100,
                        // quantity 4, bonus 1 give a new stock of 95.0.
                        item_new_stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")))
                                - Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")))
                                - Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                        product.setItem_new_stock(String.valueOf(item_new_stock));
                        break;
                    case "SalesReturn":
                    case "Purchase":
                        // Stock comes in for SalesReturn and Purchase. Example: stock 100,
                        // quantity 4, bonus 1 give a new stock of 105.0.
                        item_new_stock = Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_stock")))
                                + Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity")))
                                + Double.parseDouble(cursor.getString(cursor.getColumnIndex("product_quantity_bonus")));
                        product.setItem_new_stock(String.valueOf(item_new_stock));
                        break;
                    // For any other type the new stock is not set, so the item carries ItemModel's
                    // default for it.
                    default:
                        break;
                }
                productList.add(product);
            } while (cursor.moveToNext());
        }
        // return product list
        return productList;
    }

    /**
     * Stores a product's selected quantity and keeps the selection order: a product getting a
     * quantity for the first time takes the next index after the highest one in use, and a
     * quantity of zero removes it from the order. Example: highest index 4, product index 0,
     * quantity "2" gives index 5.
     */
    public void onQuantityChanged(String id_product, String quantity) {
        int index = 0;
        int productIndex = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Highest product index in use
        Cursor indexCursor = db.query("tbl_product",
                new String[]{"product_index"}, null, null, null, null,
                "product_index" + " DESC", "1");
        // With an empty table moveToFirst is false and index stays 0, so the first selected
        // product gets index 1.
        if (indexCursor.moveToFirst()) {
            index = indexCursor.getInt(indexCursor.getColumnIndex("product_index"));
        }
        indexCursor.close();

        Cursor indexCursor1 = db.rawQuery("SELECT * FROM tbl_product" +
                " WHERE id_product =?", new String[]{id_product});
        if (indexCursor1.moveToFirst()) {
            productIndex = indexCursor1.getInt(indexCursor1.getColumnIndex("product_index"));
        }
        indexCursor1.close();
        ContentValues values = new ContentValues();
        // A product that already has an index keeps it, so changing its quantity does not move it
        // in the list.
        if (productIndex == 0) {
            index = index + 1;
            values.put("product_index", String.valueOf(index));
        }
        // Checked after the index step, so a zero quantity always ends with index 0, even for a
        // product that just received a new one; quantity must parse as a double.
        if (Double.parseDouble(quantity) == 0) {
            values.put("product_index", "0");
        }
        values.put("product_quantity", quantity);
        // Updating row
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    /**
     * Same index rules as onQuantityChanged, but stores the bonus quantity; a zero bonus also
     * clears the product's index.
     */
    public void onQuantityBonusChanged(String id_product, String quantity) {
        int index = 0;
        int productIndex = 0;
        SQLiteDatabase db = getWritableDatabase();
        // Highest product index in use
        Cursor indexCursor = db.query("tbl_product",
                new String[]{"product_index"}, null,
                null, null, null, "product_index"
                        + " DESC", "1");
        // The highest index is read across all products, so quantity and bonus changes share one
        // sequence.
        if (indexCursor.moveToFirst()) {
            index = indexCursor.getInt(indexCursor.getColumnIndex("product_index"));
        }
        indexCursor.close();

        Cursor indexCursor1 = db.rawQuery("SELECT * FROM tbl_product" +
                " WHERE id_product =?", new String[]{id_product});
        if (indexCursor1.moveToFirst()) {
            productIndex = indexCursor1.getInt(indexCursor1.getColumnIndex("product_index"));
        }

        indexCursor1.close();
        ContentValues values = new ContentValues();
        if (productIndex == 0) {
            index = index + 1;
            values.put("product_index", String.valueOf(index));
        }
        if (Double.parseDouble(quantity) == 0) {
            values.put("product_index", "0");
        }
        values.put("product_quantity_bonus", quantity);
        // Updating row
        db.update("tbl_product", values, "id_product= ?",
                new String[]{id_product});
    }

    /**
     * Clears the selection on every product: quantity, bonus and index return to "0", so
     * fetchSspprProductList and fetchProductList("finalSsppr") then return nothing.
     */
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
     * Clears the selection of one product by local id; the other products keep their indexes, so
     * the order may then have a gap, which ordering by index does not mind.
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
     * Stores the rate typed for one product; fetchSspprProductList multiplies it by the quantity
     * for the item value, and addSSPPR compares it with the trade price for purchases.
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
        // Sets the status of the employee whose server employee_id equals the given id;
        // fetchEmployeeList("Active") and fetchAutoEmployeeList only return status 0.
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
        // Writes one stock history row for an item of a new local transaction, linked by the local
        // transaction id with psh_trans_id "0" until updatePshTransId fills in the server id. It
        // stores the product's name, code, type, brand, category, quantities, unit, price, value
        // and resulting stock as they are at this moment.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // Product stock history entry
        values.put("psh_id_trans", psh_id_trans);// DB id Transaction
        // Server transaction id placeholder; fetchOfflinePshList selects rows still holding it.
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

        // Purchases record the rate that was paid, other movements the product's trade price, so
        // psh_product_tp keeps the price used for this movement; both equals calls run because the
        // single | does not short-circuit.
        if (emp_inventory_transaction_mode.equals("PurchaseReturn") | emp_inventory_transaction_mode.equals("Purchase")) {
            values.put("psh_product_tp", productModel.getItem_rate()); // model Rate
        } else {
            values.put("psh_product_tp", productModel.getItem_tp()); // model TP
        }
        values.put("psh_product_value", productModel.getItem_value());
        // The stock after this movement, as computed before the call; updateProductLedger later
        // shifts it when an earlier movement changes.
        values.put("psh_product_new_stock", productModel.getItem_new_stock());
        values.put("psh_date_time", time_and_date);
        values.put("psh_created_at", time_and_date);
        // Inserting Row
        db.insert("tbl_product_stock_history", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns an open cursor on one transaction, found by local id while trans_id is "0" and by
     * server id otherwise; the caller closes it.
     */
    public Cursor fetchTransaction(String id_trans, String trans_id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        if (trans_id.equals("0")) {
            c = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "id_trans =?", new String[]{id_trans});
        } else {
            c = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "trans_id =?", new String[]{trans_id});
        }
        return c;
    }

    /**
     * Returns an open cursor over transactions whose date falls between the two dates inclusive;
     * date() drops the time part, and the stored values must be in a form SQLite's date()
     * understands.
     */
    public Cursor fetchDateToDateTransaction(String fromDate, String toDate) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        String selectQuery = "SELECT * FROM tbl_transaction WHERE date("
                + "trans_date_time) BETWEEN date(?)"
                + " AND date(?)";
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        return c;
    }

    /**
     * Returns a party's transactions of the given types in a date range. selected_party_id_2 is
     * the party's server id; when it is "0" the local id in selected_party_id_1 is matched against
     * trans_id_for instead.
     */
    public List<TransactionModel> fetchDateToDateCslTransactionList(String selected_party_id_1, String selected_party_id_2, String fromDate, String toDate, String types) {
        List<TransactionModel> transactionList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        TransactionModel transaction;
        // types is a ready-made SQL list of quoted transaction types
        if (selected_party_id_2.equals("0")) {
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE "
                    + "trans_id_for = ? AND date("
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
        // Rows come back in the order the query yields them, as no ORDER BY is given.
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

    /**
     * Returns owner transactions (OR_Payment and OP_Payment) whose date falls in the range, latest
     * first; the type list is fixed in the query.
     */
    public List<TransactionModel> fetchDateToDateTransactionList(String fromDate, String toDate, String types) {
        List<TransactionModel> transactionList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        TransactionModel transaction;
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
        // Returns an open cursor over expense items whose creation date falls between the two
        // dates inclusive; the caller closes it.
        SQLiteDatabase db = getWritableDatabase();
        Cursor c;
        String selectQuery = "SELECT * FROM tbl_expenses WHERE date("
                + "exp_created_at) BETWEEN date(?)"
                + " AND date(?)";
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        return c;
    }

    public void addExpenses(List<ExpensesItemModel> expensesItemList, String emp_id, String emp_name, String emp_name_bn, String emp_balance, String trans_payment_type, String bank_account_id, String bank_account_name, String bank_balance, String others_balance, String others_specify, String paid_amount, String tran_note, String time_and_date) {
        // Records an Expenses transaction and its items: the transaction row is inserted with
        // server id "0", no party and totals of "0", only the paid amount set, and each item is
        // then inserted by addExpensesList with the new local transaction id.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // "0" marks the transaction unsynced until updateExpTransId stores the server id.
        String trans_id = "0";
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
        values.put("trans_unique", time_and_date + "+" + emp_id); // Unique key
        // Inserting Row
        long psd_id_trans = db.insert("tbl_transaction", null, values);

        // Each item is written by a separate addExpensesList call, which opens and closes the
        // database itself.
        for (int i = 0; i < expensesItemList.size(); i++) {
            ExpensesItemModel expensesItemModel = expensesItemList.get(i);
            addExpensesList(expensesItemModel, psd_id_trans);
        }
        db.close(); // Closing database connection
    }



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

        // Inserts an owner transaction; unlike the other local inserts, the caller supplies the
        // trans_id and trans_unique values, and trans_date_time and trans_created_at both take
        // trans_created_at.
        cv.put("trans_id", trans_master_id);
        cv.put("trans_type", trans_type);
        cv.put("trans_date_time", trans_created_at);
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

        // Inserts a payment transaction with server id "0": party fields, balances, sub total,
        // discount, interest and paid amount come from the caller, while VAT, transport, labour
        // and the total are fixed at "0".
        cv.put("trans_id", "0");
        cv.put("trans_type",trans_type);
        cv.put("trans_date_time", trans_created_at);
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
        cv.put("trans_vat", "0");
        cv.put("trans_discount", trans_discount);
        cv.put("trans_transport", "0");
        cv.put("trans_labour", "0");
        cv.put("trans_interest", trans_interest);
        cv.put("trans_total", "0");
        cv.put("trans_paid_amount", trans_paid_amount);
        cv.put("trans_note", trans_note);
        cv.put("trans_sms", send_sms);
        cv.put("trans_created_at", trans_created_at);
        // The unique key joins the creation time and the user id with "+", the same scheme
        // addSSPPR uses.
        cv.put("trans_unique", trans_created_at+"+"+trans_by_id);


        //step:3 insert cv to the table and close it
        db.insert("tbl_transaction",null,cv);
        db.close();
    }

    //function to get list of transactions of the given kind
    public List<TransactionModel> fetchTransactionList(String trans_by_id,String forWhom,String listFor
            ,String lastItemId){
        // Returns one page of transactions for listFor. Expenses, DW, OwnerTransaction and All
        // return everything that matches; the trade types, Salary, CashReceive, CashPayment and
        // TransId return at most 10 rows, latest first. When lastItemId is "0" the first page is
        // returned, otherwise only rows with trans_id below it. forWhom "user" limits Expenses,
        // CashReceive and CashPayment to the given user.
        List<TransactionModel> transList=new ArrayList<>();

        SQLiteDatabase db=this.getWritableDatabase();

        String selectProductQuery="";
        String[] queryArgs=null;

        switch (listFor){
            case "Expenses":
                if(forWhom.equals("user")){
                    // listFor is pasted into the SQL text, but only inside cases that matched it,
                    // so it is always one of the case labels.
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
            case "Purchase":
            case "Sales":
            case "PurchaseReturn":
            case "SalesReturn":
            case "Reject":
            case "Salary":
                // The trade types and Salary are not filtered by user, whatever forWhom holds.
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type = '"+listFor+"'";

                // Paging continues below the smallest server id the caller already holds;
                // lastItemId must be numeric text for the comparison to be numeric.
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
                    // Receipts are the CR, SR, LR and ER payment types.
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CR_Payment', 'SR_Payment', 'LR_Payment', 'ER_Payment')"
                            +" AND trans_by_id = ?";

                    if(lastItemId.equals("0")){
                        selectProductQuery=selectProductQuery+
                                " ORDER BY trans_date_time DESC LIMIT 10";
                        // Argument order follows the placeholders: the user id first, then
                        // lastItemId when paging.
                        queryArgs=new String[]{String.valueOf(trans_by_id)};
                    }else{
                        selectProductQuery=selectProductQuery+
                                " AND trans_id < ?"
                                +" ORDER BY trans_date_time DESC LIMIT 10";
                        queryArgs=new String[]{String.valueOf(trans_by_id), lastItemId};
                    }
                }else{
                    selectProductQuery="SELECT * FROM tbl_transaction"
                            +" WHERE trans_type IN ('CR_Payment', 'SR_Payment', 'LR_Payment', 'ER_Payment')";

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
                    // Payments out are the CP, SP, LP and EP payment types.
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
            case "DW":
                // Deposits and withdrawals are returned in full, latest first, without paging.
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type IN ('Deposit', 'Withdraw')"
                        +" ORDER BY trans_date_time DESC";
                break;
            case "OwnerTransaction":
                selectProductQuery="SELECT * FROM tbl_transaction"
                        +" WHERE trans_type IN ('OR_Payment', 'OP_Payment')"
                        +" ORDER BY trans_date_time DESC";
                break;
            case "TransId":
                // Every transaction type, paged by server id like the trade types.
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
            case "All":
                // Every transaction row in table order, with no limit.
                selectProductQuery="SELECT * FROM tbl_transaction";
                break;
        }

        // queryArgs stays null for the queries without placeholders.
        Cursor cursor=db.rawQuery(selectProductQuery,queryArgs);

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

    //function to get list of transactions not yet synced (trans_id = 0)
    public List<TransactionModel> fetchOfflineTransactionList(String listFor){
        // Returns the transactions of one group that have no server id yet, for upload: Expenses,
        // Salary, SSPPR (the five stock types), Payment (eight payment types), DW,
        // OwnerTransaction, or All (stock types, Expenses, Salary and the payment types).
        List<TransactionModel> transList=new ArrayList<>();

        SQLiteDatabase db=this.getWritableDatabase();

        String selectProductQuery="";
        String trans_Type="";

        switch (listFor){
            case "Expenses":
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
                trans_Type="'Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'Reject', 'Expenses', 'Salary', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'ER_Payment', 'EP_Payment'";
                break;
        }
        selectProductQuery="SELECT * FROM tbl_transaction"
                +" WHERE trans_type IN ("+trans_Type+")"
                +" AND trans_id =?";

        // The server id "0" is bound as text and converted by trans_id's INTEGER affinity.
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


    /**
     * Returns a party's trade and payment transactions plus its add and update records. filterId
     * "0" means the party has no server id, so rows are matched on the local trans_id_for and
     * listed newest local id first; otherwise rows are matched on trans_for_id and listed by
     * ascending server id.
     */
    public List<TransactionModel> fetchCslTransactionList(String filterName, String filterId) {
        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
        if(filterId.equals("0")){
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ('Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'add_customer', 'update_customer', 'add_supplier', 'update_supplier', 'add_lender', 'update_lender') AND trans_id_for = ? ORDER BY id_trans DESC", new String[]{filterName});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_transaction WHERE trans_type IN ('Sales', 'SalesReturn', 'Purchase', 'PurchaseReturn', 'CR_Payment', 'CP_Payment', 'SR_Payment', 'SP_Payment', 'LR_Payment', 'LP_Payment', 'add_customer', 'update_customer', 'add_supplier', 'update_supplier', 'add_lender', 'update_lender') AND trans_for_id = ? ORDER BY trans_id", new String[]{filterId});
        }

        if (cursor.moveToFirst()) {
            do {

                TransactionModel PaymentItem = new TransactionModel();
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

    /**
     * Returns up to 20 paid transactions for a cash or bank ledger, oldest first. bankId "0"
     * selects the user's cash rows (payment type cash or dw) by trans_by_id; any other bankId
     * selects that account's rows (bank or dw). transId "0" loads the latest 20, otherwise the 20
     * just below transId, so repeated calls page backwards.
     */
    public List<TransactionModel> fetchBankUserLedger(String userId, String bankId, String transId) {

        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Loads the 20 paid transactions before transId (or the latest 20 when transId is "0"), oldest first
        Cursor cursor;
        if(transId.equals("0")){
            if(bankId.equals("0")){
                // The inner query takes the 20 highest server ids, the outer one puts them back
                // into ascending order for display.
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_payment_type IN ('cash', 'dw') AND trans_by_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{String.valueOf(userId)});
            } else {
                // trans_paid_amount != '0' compares numerically because of the DOUBLE affinity, so
                // rows paid 0 or 0.0 are left out.
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_payment_type IN ('bank', 'dw') AND trans_bank_account_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{bankId});
            }
        } else {
            if(bankId.equals("0")){
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_id < ? AND  trans_payment_type IN ('cash', 'dw') AND trans_by_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{transId, String.valueOf(userId)});
            } else {
                cursor = db.rawQuery( "SELECT * FROM (SELECT * FROM tbl_transaction WHERE trans_id < ? AND trans_payment_type IN ('bank', 'dw') AND trans_bank_account_id = ? AND trans_paid_amount != '0' ORDER BY trans_id DESC LIMIT 20) ORDER BY trans_id ASC", new String[]{transId, bankId});
            }
        }

        if (cursor.moveToFirst()) {
            do {
                TransactionModel PaymentItem = new TransactionModel();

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

    /**
     * Returns transactions whose trans_sms is 2 or 3, with the fields needed to compose a message;
     * updateTransSms changes that value once a result is known.
     */
    public List<TransactionModel> fetchTransactionListForSms() {
        List<TransactionModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor;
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

    /**
     * Inserts one expense item linked to its transaction by the local id passed in; exp_trans_id
     * is taken from the model, so items created offline carry the server placeholder the model
     * holds.
     */
    public void addExpensesList(ExpensesItemModel model, long trans_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("exp_id_trans", trans_id);
        values.put("exp_trans_id", model.getExp_trans_id());
        values.put("exp_item", model.getExp_item());
        values.put("exp_amount", model.getExp_amount());
        values.put("exp_created_at", model.getExp_created_at());
        db.insert("tbl_expenses", null, values);
        db.close();
    }

    /**
     * Returns the items of one expenses transaction, by local exp_id_trans when exp_trans_id is
     * "0" and by the server exp_trans_id otherwise; "0".equals avoids a NullPointerException when
     * exp_trans_id is null.
     */
    public List<ExpensesItemModel> fetchExpensesList(String exp_trans_id, String exp_id_trans) {
        List<ExpensesItemModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;

        if ("0".equals(exp_trans_id)) {
            cursor = db.rawQuery("SELECT * FROM tbl_expenses WHERE exp_id_trans = ?", new String[]{String.valueOf(exp_id_trans)});
        } else {
            cursor = db.rawQuery("SELECT * FROM tbl_expenses WHERE exp_trans_id = ?", new String[]{String.valueOf(exp_trans_id)});
        }

        if (cursor.moveToFirst()) {
            do {
                ExpensesItemModel PaymentItem = new ExpensesItemModel();
                // Columns are read by position: 1 is exp_id_trans, 2 exp_trans_id, 3 exp_item, 4
                // exp_amount and 5 exp_created_at, following the column order in onCreate;
                // position 0, id_exp, is not read.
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
     * Returns the stock history rows not yet linked to a server transaction (psh_trans_id 0), for
     * upload together with their transactions.
     */
    public List<PshModel> fetchOfflinePshList() {
        List<PshModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM tbl_product_stock_history WHERE psh_trans_id = '0'";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PshModel PaymentItem = new PshModel();
                // The local psh_id_trans is carried so the uploader can match each row to its
                // local transaction; new stock and the local product and party ids are not copied.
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

    /**
     * Returns expense items still holding exp_trans_id 0, read by column position as in
     * fetchExpensesList.
     */
    public List<ExpensesItemModel> fetchOfflineExpensesList() {
        List<ExpensesItemModel> items = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;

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
     * Inserts one history record with its type, author, status, deleted-item id and ten old and
     * ten new text values, all copied from the model.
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
        db.close();
    }


    /**
     * Inserts a stock history row received from the server: its local links psh_id_trans,
     * psh_id_for and psh_id_product are "0", so the row is found only by server ids, for example
     * by fetchProductStockLedger through psh_product_id.
     */
    public void addPshList(PshModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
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
        db.close();
    }




    // History list by type: "Unseen", "OfflineSeen", "user" (by id) or "admin" (all)
    public List<HistoryModel> fetchHistory(String type,String id) {
        // type must be one of the four cases; query is otherwise left null for rawQuery. All
        // results are sorted by history_id, highest first.
        List<HistoryModel> list = new ArrayList<>();
        String query = null;
        String[] args = null;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        switch (type) {
            case "user":
                query = "SELECT * FROM tbl_history WHERE history_by_id = ? ORDER BY history_id DESC";
                // String.valueOf keeps a null id from throwing here; it binds the text "null".
                args = new String[]{String.valueOf(id)};
                break;
            case "admin":
                query = "SELECT * FROM tbl_history ORDER BY history_id DESC";
                break;
            case "Unseen":
                // Status values 0 and 2 are the ones selected by "Unseen" and "OfflineSeen";
                // updateHistoryStatus writes them.
                query = "SELECT * FROM tbl_history WHERE history_status = '0'  ORDER BY history_id DESC";
                break;
            case "OfflineSeen":
                query = "SELECT * FROM tbl_history WHERE history_status = '2'  ORDER BY history_id DESC";
                break;
        }
        Cursor cursor = sqLiteDatabase.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                HistoryModel model = new HistoryModel();
                model.setHistory_id(cursor.getString(cursor.getColumnIndex("history_id")));
                model.setHistory_type(cursor.getString(cursor.getColumnIndex("history_type")));
                model.setHistory_by(cursor.getString(cursor.getColumnIndex("history_by")));
                model.setHistory_by_bn(cursor.getString(cursor.getColumnIndex("history_by_bn")));
                model.setHistory_by_id(cursor.getString(cursor.getColumnIndex("history_by_id")));
                model.setHistory_status(cursor.getString(cursor.getColumnIndex("history_status")));
                model.setHistory_deleted_item_id(cursor.getString(cursor.getColumnIndex("history_deleted_item_id")));
                model.setHistory_old_col_1(cursor.getString(cursor.getColumnIndex("history_old_col_1")));
                model.setHistory_old_col_2(cursor.getString(cursor.getColumnIndex("history_old_col_2")));
                model.setHistory_old_col_3(cursor.getString(cursor.getColumnIndex("history_old_col_3")));
                model.setHistory_old_col_4(cursor.getString(cursor.getColumnIndex("history_old_col_4")));
                model.setHistory_old_col_5(cursor.getString(cursor.getColumnIndex("history_old_col_5")));
                model.setHistory_old_col_6(cursor.getString(cursor.getColumnIndex("history_old_col_6")));
                model.setHistory_old_col_7(cursor.getString(cursor.getColumnIndex("history_old_col_7")));
                model.setHistory_old_col_8(cursor.getString(cursor.getColumnIndex("history_old_col_8")));
                model.setHistory_old_col_9(cursor.getString(cursor.getColumnIndex("history_old_col_9")));
                model.setHistory_old_col_10(cursor.getString(cursor.getColumnIndex("history_old_col_10")));
                model.setHistory_new_col_1(cursor.getString(cursor.getColumnIndex("history_new_col_1")));
                model.setHistory_new_col_2(cursor.getString(cursor.getColumnIndex("history_new_col_2")));
                model.setHistory_new_col_3(cursor.getString(cursor.getColumnIndex("history_new_col_3")));
                model.setHistory_new_col_4(cursor.getString(cursor.getColumnIndex("history_new_col_4")));
                model.setHistory_new_col_5(cursor.getString(cursor.getColumnIndex("history_new_col_5")));
                model.setHistory_new_col_6(cursor.getString(cursor.getColumnIndex("history_new_col_6")));
                model.setHistory_new_col_7(cursor.getString(cursor.getColumnIndex("history_new_col_7")));
                model.setHistory_new_col_8(cursor.getString(cursor.getColumnIndex("history_new_col_8")));
                model.setHistory_new_col_9(cursor.getString(cursor.getColumnIndex("history_new_col_9")));
                model.setHistory_new_col_10(cursor.getString(cursor.getColumnIndex("history_new_col_10")));
                model.setHistory_created_at(cursor.getString(cursor.getColumnIndex("history_created_at")));
                list.add(model);
            } while (cursor.moveToNext());
        }
        return list;
    }

    // TBL_BANK_ACCOUNT /////////////////////////////////////////////////////////////////////////////

    public void addBankList(BankAccountModel model) {
        // Inserts one bank account with its server id, name, balance and update time.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bank_account_id", model.getId());
        contentValues.put("bank_account_name", model.getName());
        contentValues.put("bank_account_balance", model.getBalance());
        contentValues.put("bank_account_updated_at", model.getUpdate_at());
        sqLiteDatabase.insert("tbl_bank_account", null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Returns every bank account sorted case-insensitively by name.
     */
    public List<BankAccountModel> fetchBankAccountList() {
        List<BankAccountModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tbl_bank_account ORDER BY bank_account_name COLLATE NOCASE", null);

        if (cursor.moveToFirst()) {
            do {
                BankAccountModel model = new BankAccountModel();
                model.setId(cursor.getString(cursor.getColumnIndex("bank_account_id")));
                model.setName(cursor.getString(cursor.getColumnIndex("bank_account_name")));
                model.setBalance(cursor.getString(cursor.getColumnIndex("bank_account_balance")));
                model.setUpdate_at(cursor.getString(cursor.getColumnIndex("bank_account_updated_at")));

                list.add(model);
            } while (cursor.moveToNext());
        }

        return list;
    }


    /*
     * Employee Code Starts Here
     * */
    // active employees as CSL entries
    public List<CSLModel> fetchAutoEmployeeList() {
        // Returns employees with status 0 as CSLModels, highest salary first; the designation goes
        // into the address slot and the monthly salary into the balance slot, so the balance field
        // here holds salary rather than the employee's running balance.
        List<CSLModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // employee_salary has DOUBLE affinity, so the descending order is numeric: 15000 sorts
        // before 9000.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tbl_employee WHERE employee_status = '0' ORDER BY employee_salary DESC", null);

        if (cursor.moveToFirst()) {
            do {
                CSLModel model = new CSLModel();
                model.setId_csl(cursor.getString(cursor.getColumnIndex("id_employee")));
                model.setCsl_id(cursor.getString(cursor.getColumnIndex("employee_id")));
                model.setCode(cursor.getString(cursor.getColumnIndex("employee_code")));
                model.setName(cursor.getString(cursor.getColumnIndex("employee_name")));
                model.setAddress(cursor.getString(cursor.getColumnIndex("employee_designation")));
                model.setBalance(cursor.getString(cursor.getColumnIndex("employee_salary")));

                list.add(model);
            } while (cursor.moveToNext());
        }
        return list;
    }

    // TBL_EMPLOYEE ///////////////////////////////////////////////////

    // Adding Employee
    public void addEmployee(String name, String designation, String salary, String balance, String byId, String byNameBn, String dateTime) {
        // Adds an employee created on the device: server id, code and status are "0", the initial
        // balance equals the given balance, and the created and updated times are both dateTime.
        // byId goes into employee_by.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("employee_id", "0");
        contentValues.put("employee_code", "0");
        contentValues.put("employee_name", name);
        contentValues.put("employee_designation", designation);
        contentValues.put("employee_status", "0");
        contentValues.put("employee_salary", salary);
        contentValues.put("employee_balance", balance);
        contentValues.put("employee_initial_balance", balance);
        contentValues.put("employee_by", byId);
        contentValues.put("employee_by_bn", byNameBn);
        contentValues.put("employee_created_at", dateTime);
        contentValues.put("employee_updated_at", dateTime);

        sqLiteDatabase.insert("tbl_employee", null, contentValues);
        sqLiteDatabase.close();

    }

    /**
     * Rewrites an employee by local id_employee; initial balance is set to the same value as the
     * balance, and the creation time and status are kept.
     */
    public void updateEmployee(String idEmployee, String name, String designation, String salary, String balance, String byId, String byNameBn, String dateTime) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("employee_name", name);
        contentValues.put("employee_designation", designation);
        contentValues.put("employee_salary", salary);
        contentValues.put("employee_balance", balance);
        contentValues.put("employee_initial_balance", balance);
        contentValues.put("employee_by", byId);
        contentValues.put("employee_by_bn", byNameBn);
        contentValues.put("employee_updated_at", dateTime);

        sqLiteDatabase.update("tbl_employee", contentValues, "id_employee = ?", new String[]{idEmployee});
        sqLiteDatabase.close();
    }

    // update employee Id
    public void updateEmployeeId(String idEmployee, String employeeId, String employeeCode) {
        // Stores the server id and code of an employee created on the device and copies them to
        // the rows that still refer to it by local id: its transactions get trans_for_id and
        // trans_for_code, and its salary rows get salary_employee_id.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        ContentValues contentValuesTransaction = new ContentValues();
        ContentValues contentValuesSalary = new ContentValues();

        contentValues.put("employee_id", employeeId);
        contentValues.put("employee_code", employeeCode);
        sqLiteDatabase.update("tbl_employee", contentValues, "id_employee= ?", new String[]{idEmployee});

        // transactions
        contentValuesTransaction.put("trans_for_id", employeeId);
        contentValuesTransaction.put("trans_for_code", employeeCode);
        // Transactions keep the local id in trans_id_for, so they stay reachable by either id
        // after this change.
        sqLiteDatabase.update("tbl_transaction", contentValuesTransaction, "trans_id_for= ?", new String[]{idEmployee});

        // salary
        contentValuesSalary.put("salary_employee_id", employeeId);
        sqLiteDatabase.update("tbl_salary", contentValuesSalary, "salary_id_employee= ?", new String[]{idEmployee});
    }


    // Adding employee List
    public void addEmployeeList(EmployeeModel model) {
        // Inserts an employee received from the server; employee_initial_balance is not written,
        // so it stays NULL for these rows.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("employee_id", model.getEmployee_id());
        contentValues.put("employee_code", model.getEmployee_code());
        contentValues.put("employee_name", model.getEmployee_name());
        contentValues.put("employee_designation", model.getEmployee_designation());
        contentValues.put("employee_salary", model.getEmployee_salary());
        contentValues.put("employee_balance", model.getEmployee_balance());
        contentValues.put("employee_status", model.getEmployee_status());
        contentValues.put("employee_by", model.getEmployee_by());
        contentValues.put("employee_by_bn", model.getEmployee_by_bn());
        contentValues.put("employee_created_at", model.getEmployee_created_at());
        contentValues.put("employee_updated_at", model.getEmployee_updated_at());

        sqLiteDatabase.insert("tbl_employee", null, contentValues);
        sqLiteDatabase.close();

    }

    // fetch employee list
    public List<EmployeeModel> fetchEmployeeList(String type) {
        // type "All" returns every employee by salary, highest first; "Offline" those with
        // employee_id 0; "Active" those with status 0, both in table order. type must be one of
        // the three or query stays empty.
        List<EmployeeModel> list = new ArrayList<>();
        String query = "";

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        switch (type) {
            case "All":
                query = "SELECT * FROM tbl_employee ORDER BY employee_salary DESC";
                break;
            case "Offline":
                query = "SELECT * FROM tbl_employee WHERE employee_id = '0'";
                break;
            case "Active":
                query = "SELECT * FROM tbl_employee WHERE employee_status = '0'";
                break;
        }
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                EmployeeModel model = new EmployeeModel();

                model.setId_employee(cursor.getString(cursor.getColumnIndex("id_employee")));
                model.setEmployee_id(cursor.getString(cursor.getColumnIndex("employee_id")));
                model.setEmployee_code(cursor.getString(cursor.getColumnIndex("employee_code")));
                model.setEmployee_name(cursor.getString(cursor.getColumnIndex("employee_name")));
                model.setEmployee_designation(cursor.getString(cursor.getColumnIndex("employee_designation")));
                model.setEmployee_status(cursor.getString(cursor.getColumnIndex("employee_status")));
                model.setEmployee_salary(cursor.getString(cursor.getColumnIndex("employee_salary")));
                model.setEmployee_balance(cursor.getString(cursor.getColumnIndex("employee_balance")));
                model.setEmployee_initial_balance(cursor.getString(cursor.getColumnIndex("employee_initial_balance")));
                model.setEmployee_by(cursor.getString(cursor.getColumnIndex("employee_by")));
                model.setEmployee_by_bn(cursor.getString(cursor.getColumnIndex("employee_by_bn")));
                model.setEmployee_created_at(cursor.getString(cursor.getColumnIndex("employee_created_at")));
                model.setEmployee_updated_at(cursor.getString(cursor.getColumnIndex("employee_updated_at")));

                list.add(model);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /* Salary Code Starts Here
     * */

    // addingSalary
    public void addSalary(List<SalaryItemModel> salaryItemModelList, String byId, String byName, String byNameBn, String byBalance, String transport, String labour, String paidAmount, String paymentType, String bankId, String bankName, String bankBalance, String cashBalance, String specification, String notes, String dateTime, String salaryFor) {
        // Records a Salary transaction and one tbl_salary row per employee in the list. Only the
        // columns put here are written; trans_id_for, trans_for_id, trans_sub_total, trans_total,
        // trans_sms and trans_created_at are left NULL. The salary month goes into trans_for_name.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("trans_id", "0");
        contentValues.put("trans_type", "Salary");
        contentValues.put("trans_date_time", dateTime);
        contentValues.put("trans_code", "0");
        // by
        contentValues.put("trans_by_id", byId);
        contentValues.put("trans_by_name", byName);
        contentValues.put("trans_by_name_bn", byNameBn);
        contentValues.put("trans_by_balance", byBalance);
        // others
        contentValues.put("trans_payment_type", paymentType);
        contentValues.put("trans_bank_account_id", bankId);
        contentValues.put("trans_bank_account_name", bankName);
        contentValues.put("trans_bank_balance", bankBalance);
        contentValues.put("trans_others_balance", cashBalance);
        contentValues.put("trans_others_specify", specification);
        // for
        contentValues.put("trans_for_name", salaryFor);
        // amount
        contentValues.put("trans_transport", transport);
        contentValues.put("trans_labour", labour);
        contentValues.put("trans_paid_amount", paidAmount);
        // note
        contentValues.put("trans_note", notes);
        // Unique key built from time and user id with "+", as in the other local inserts.
        contentValues.put("trans_unique", dateTime + "+" + byId);

        // The new local id_trans links every salary row; updateSalaryTransId later adds the server
        // id to both.
        long insertId = sqLiteDatabase.insert("tbl_transaction", null, contentValues);

        for (int i = 0; i < salaryItemModelList.size(); i++) {
            addSalaryItem(salaryItemModelList.get(i), insertId, notes, dateTime, salaryFor, byId, byName, byNameBn);
        }
        sqLiteDatabase.close();
    }

    //TBL_SALARY

    private void addSalaryItem(SalaryItemModel model, long id_trans, String notes, String dateTime, String salaryFor, String byId, String byName, String byNameBn) {
        // Writes one employee's salary and bonus linked to the local transaction id, with
        // salary_trans_id "0" until updateSalaryTransId stores the server id. The note, month,
        // author and time are the ones shared by the whole transaction.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("salary_id_trans", id_trans);
        contentValues.put("salary_trans_id", "0");
        // employee information
        contentValues.put("salary_id_employee", model.getIdEmployee());
        contentValues.put("salary_employee_id", model.getEmployeeId());
        contentValues.put("salary_employee", model.getName());
        contentValues.put("salary_designation", model.getDesignation());
        // amount
        contentValues.put("salary_salary", model.getSalary());
        contentValues.put("salary_bonus", model.getBonus());
        // note
        contentValues.put("salary_note", notes);
        contentValues.put("salary_month", salaryFor);
        // by
        contentValues.put("salary_by_id", byId);
        contentValues.put("salary_by_name", byName);
        contentValues.put("salary_by_name_bn", byNameBn);
        // date time
        contentValues.put("salary_created_at", dateTime);

        sqLiteDatabase.insert("tbl_salary", null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Inserts a salary row received from the server: local links salary_id_trans and
     * salary_id_employee are "0", and the row is found by its server transaction and employee ids.
     */
    public void addSalaryList(SalaryItemModel model) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("salary_id_trans", "0");
        contentValues.put("salary_trans_id", model.getTransId());
        // employee information
        contentValues.put("salary_id_employee", "0");
        contentValues.put("salary_employee_id", model.getEmployeeId());
        contentValues.put("salary_employee", model.getName());
        contentValues.put("salary_designation", model.getDesignation());
        // amount
        contentValues.put("salary_salary", model.getSalary());
        contentValues.put("salary_bonus", model.getBonus());
        // note
        contentValues.put("salary_note", model.getNote());
        contentValues.put("salary_month", model.getMonth());
        // by
        contentValues.put("salary_by_id", model.getById());
        contentValues.put("salary_by_name", model.getByName());
        contentValues.put("salary_by_name_bn", model.getByNameBn());
        // date time
        contentValues.put("salary_created_at", model.getCreatedAt());

        sqLiteDatabase.insert("tbl_salary", null, contentValues);
        sqLiteDatabase.close();
    }

    // get salary List
    public List<SalaryItemModel> fetchSalaryItemList(String type, String idTrans, String transId, String idEmployee, String employeeId) {
        // type "Offline" returns rows without a server transaction id. "trans" returns a
        // transaction's rows, by local id when transId is "0", otherwise by server id. Any other
        // type returns an employee's rows, by local id when employeeId is "0", otherwise by server
        // id.
        List<SalaryItemModel> itemModelList = new ArrayList<>();
        // get database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String query = "";
        String[] args = null;
        if (type.equals("Offline")) {
            query = "SELECT * FROM tbl_salary WHERE salary_trans_id = '0'";
        } else if (type.equals("trans")) {
            if (transId.equals("0")) {
                query = "SELECT * FROM tbl_salary WHERE salary_id_trans = ?";
                args = new String[]{String.valueOf(idTrans)};
            } else {
                query = "SELECT * FROM tbl_salary WHERE salary_trans_id = ?";
                args = new String[]{transId};
            }
        } else {
            if (employeeId.equals("0")) {
                query = "SELECT * FROM tbl_salary WHERE salary_id_employee = ?";
                args = new String[]{String.valueOf(idEmployee)};
            } else {
                query = "SELECT * FROM tbl_salary WHERE salary_employee_id = ?";
                args = new String[]{employeeId};
            }
        }

        Cursor cursor = sqLiteDatabase.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                SalaryItemModel model = new SalaryItemModel();
                model.setIdTrans(cursor.getString(cursor.getColumnIndex("salary_id_trans")));
                model.setTransId(cursor.getString(cursor.getColumnIndex("salary_trans_id")));
                model.setIdEmployee(cursor.getString(cursor.getColumnIndex("salary_id_employee")));
                model.setEmployeeId(cursor.getString(cursor.getColumnIndex("salary_employee_id")));
                model.setName(cursor.getString(cursor.getColumnIndex("salary_employee")));
                model.setDesignation(cursor.getString(cursor.getColumnIndex("salary_designation")));
                model.setSalary(cursor.getString(cursor.getColumnIndex("salary_salary")));
                model.setBonus(cursor.getString(cursor.getColumnIndex("salary_bonus")));
                model.setNote(cursor.getString(cursor.getColumnIndex("salary_note")));
                model.setMonth(cursor.getString(cursor.getColumnIndex("salary_month")));
                model.setById(cursor.getString(cursor.getColumnIndex("salary_by_id")));
                model.setByName(cursor.getString(cursor.getColumnIndex("salary_by_name")));
                model.setByNameBn(cursor.getString(cursor.getColumnIndex("salary_by_name_bn")));
                model.setCreatedAt(cursor.getString(cursor.getColumnIndex("salary_created_at")));

                itemModelList.add(model);
            } while (cursor.moveToNext());
        }

        return itemModelList;
    }


    /*
     * Other Code Starts Here
     * */

    // Update history status
    public void updateHistoryStatus(String historyId, String status) {
        // Sets history_status of the record with the given history_id; fetchHistory selects on
        // values 0 and 2.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("history_status", status);
        sqLiteDatabase.update("tbl_history", contentValues, "history_id= ?", new String[]{historyId});
    }

    // Set Restore Info
    public void setRestoreInfo(String id) {
        // Clears history_deleted_item_id to "0" on the record with the given history_id.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("history_deleted_item_id", "0");
        sqLiteDatabase.update("tbl_history", contentValues, "history_id= ?", new String[]{id});
    }

    // set vat
    public void setVat(String updatedBy, String vat, String vatPercent) {
        // Stores the VAT flag, percentage and the id of who changed it on every tbl_agent row.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("agent_vat", vat);
        contentValues.put("agent_vat_percent", vatPercent);
        contentValues.put("agent_vat_updated_by", updatedBy);
        sqLiteDatabase.update("tbl_agent", contentValues, null, null);
    }

    // delete every row of the given table
    public Integer deleteAllData(String tbl_name) {
        // Deletes every row of the named table and returns the value SQLiteDatabase.delete
        // reports; the name is pasted into the statement, so it must be one of the table names
        // created in onCreate.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        return sqLiteDatabase.delete(tbl_name, null, null);
    }

    // delete rows of the given table whose column equals id
    public void deleteOfflineData(String tblName, String column, String id) {
        // Deletes the rows of tblName whose column equals id; both names are pasted into the SQL,
        // so they must be real table and column names, while id is bound as an argument.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(tblName, column + " = ?", new String[]{id});
    }

    // delete synced transactions of the given type created after the given time
    public void deleteByTimeFromTransaction(String time, String type) {
        // Deletes transactions of one type created after the given time, but only those with a
        // server id; rows still holding trans_id 0 are kept so unsynced work survives. Rows with a
        // NULL trans_created_at never match.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete("tbl_transaction", "trans_created_at > ? AND trans_id != ? AND trans_type = ?", new String[]{time, "0", type});
    }

    // delete rows whose column is later than the given time
    public void deleteByTime(String tblName, String column, String time) {
        // Deletes rows whose column is later than time. The values are compared as stored, so the
        // times must share a format that sorts in time order, for example year first.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(tblName, column + " > ?", new String[]{time});
    }


    // update single column
    public void updateSingleColumn(String column, String value) {
        // Sets one column of tbl_update to value on every row; the column name becomes a
        // ContentValues key, so it must be one of tbl_update's columns.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        sqLiteDatabase.update("tbl_update", contentValues, null, null);
    }

    // delete older data
    public void deleteOlderData() {
        // Prunes old rows: transactions, stock history, fund transfers, expense items and salary
        // rows more than 40 days old, and history records more than 30 days old. datetime('now')
        // is SQLite's current UTC time, and the stored times are compared as text, so they must be
        // stored as YYYY-MM-DD HH:MM:SS for the cutoff to fall where intended. Unsynced rows are
        // not exempt.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // keep latest 40 days
        sqLiteDatabase.delete("tbl_transaction", "trans_date_time < datetime('now', '-40 days')", null);
        sqLiteDatabase.delete("tbl_product_stock_history", "psh_date_time < datetime('now', '-40 days')", null);
        sqLiteDatabase.delete("tbl_fund_transfer", "fund_send_time < datetime('now', '-40 days')", null);
        sqLiteDatabase.delete("tbl_expenses", "exp_created_at < datetime('now', '-40 days')", null);
        sqLiteDatabase.delete("tbl_salary", "salary_created_at < datetime('now', '-40 days')", null);
        // keep latest 30 days
        sqLiteDatabase.delete("tbl_history", "history_created_at < datetime('now', '-30 days')", null);
    }

    // clear database
    public void clearDatabase() {
        // Empties all fourteen tables but keeps their structure, unlike onUpgrade, which drops and
        // recreates them; AUTOINCREMENT counters kept by SQLite are not reset, so new local ids
        // continue above the old ones.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete("tbl_agent", null, null);
        sqLiteDatabase.delete("tbl_user", null, null);
        sqLiteDatabase.delete("tbl_update", null, null);
        sqLiteDatabase.delete("tbl_history", null, null);
        sqLiteDatabase.delete("tbl_product", null, null);
        sqLiteDatabase.delete("tbl_csl", null, null);
        sqLiteDatabase.delete("tbl_product_stock_history", null, null);
        sqLiteDatabase.delete("tbl_fund_transfer", null, null);
        sqLiteDatabase.delete("tbl_transaction", null, null);
        sqLiteDatabase.delete("tbl_expenses", null, null);
        sqLiteDatabase.delete("tbl_tbc", null, null);
        sqLiteDatabase.delete("tbl_bank_account", null, null);
        sqLiteDatabase.delete("tbl_employee", null, null);
        sqLiteDatabase.delete("tbl_salary", null, null);
    }

}
