package HelperClass;

import android.database.sqlite.SQLiteOpenHelper;

/*
 * Table and column names of the local database, along with the SQL
 * statements that create those tables.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * The file name of the local database. Changing it makes the helper open a new, empty file,
     * and rows in the old file are no longer read.
     */
    private static final String db_name = "hishaab.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file. onCreate
     * runs only when no file exists, so a changed CREATE string reaches existing installs only if
     * this number is raised and onUpgrade handles the change. Lowering it makes the helper fail
     * with a downgrade error unless onDowngrade is overridden.
     */
    private static final int db_version = 13;

    /**
     * Table names are used only in the CREATE strings below. Renaming one here affects only
     * databases created afterwards. An existing file keeps its old table unless it is migrated
     * during an upgrade.
     */
    private static final String tbl_agent = "tbl_agent";
    private static final String tbl_user = "tbl_user";
    private static final String tbl_csl = "tbl_csl";
    private static final String tbl_bank_account = "tbl_bank_account";
    private static final String tbl_transaction = "tbl_transaction";
    /**
     * The CREATE statements below put these names directly into SQL text. A name must stay a valid
     * unquoted SQLite identifier, so it cannot use spaces or keywords.
     */
    private static final String tbl_product = "tbl_product";
    private static final String tbl_history = "tbl_history";
    private static final String tbl_tbc = "tbl_tbc";
    private static final String tbl_product_stock_history = "tbl_product_stock_history";
    private static final String tbl_expenses = "tbl_expenses";
    private static final String tbl_fund_transfer = "tbl_fund_transfer";
    private static final String tbl_employee = "tbl_employee";
    private static final String tbl_salary = "tbl_salary";
    private static final String tbl_update = "tbl_update";

    /**
     * These bare names such as agent, user, csl, bank, product, tbc, psh, history, transactions,
     * expenses, fundTransfer, employee and salary are not tables. They are the DATETIME columns of
     * tbl_update, one per data set, so renaming one renames a column there.
     */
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
    /**
     * These id_ columns are the local AUTOINCREMENT primary keys of tbl_csl, tbl_employee,
     * tbl_expenses, tbl_product, tbl_salary, tbl_tbc and tbl_transaction. The matching name_id
     * columns, such as csl_id and trans_id, are plain INTEGER columns with no constraint, so they
     * can be null or repeated.
     */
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

    /**
     * AUTOINCREMENT on an INTEGER PRIMARY KEY makes id_salary an alias of the rowid, and SQLite
     * never reuses the id of a deleted row. It also keeps a sqlite_sequence table for the counter.
     * salary_month is declared DATE, but SQLite has no date type. It gets NUMERIC affinity, and
     * the date functions only work on values written in ISO text form, such as 2020-01-31.
     */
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


    /**
     * employee_status has no CHECK or default, so a row inserted without it stores null rather
     * than 0. The three balance and salary columns are DOUBLE and share the float rounding of the
     * transaction amounts.
     */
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

    /**
     * There is no primary key or UNIQUE constraint, so inserting a transfer with an existing
     * fund_id adds a second row instead of replacing the first. Rows differ only by SQLite's
     * implicit rowid.
     */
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

    /**
     * exp_id_trans and exp_trans_id are two separate INTEGER columns with no foreign key, so
     * deleting a transaction row leaves its expense rows in place.
     */
    private static final String create_tbl_expenses = "CREATE TABLE "
            + tbl_expenses + " ("
            + id_exp + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + exp_id_trans + " INTEGER, "
            + exp_trans_id + " INTEGER, "
            +exp_item+ " VARCHAR(255), "
            +exp_amount+ " DOUBLE, "
            + exp_created_at  +" DATETIME);";

    /**
     * This table has no primary key, so rows are identified only by the implicit rowid. Writing
     * the same stock movement twice leaves two rows, and any stock total summed from here would
     * count it twice. Quantities, tp, value and new stock are DOUBLE, so fractional units are
     * kept.
     */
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

    /**
     * Changed values go into ten fixed old/new TEXT slots, whatever their original type, so
     * numbers come back as text. A record with more than ten changed fields cannot fit without new
     * columns and a version bump. history_id is a plain INTEGER with no key or uniqueness.
     */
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

    /**
     * Every money column here is DOUBLE, which SQLite stores as an 8-byte binary float. Sums and
     * totals can carry rounding: 0.1 + 0.2 gives 0.30000000000000004, so compare amounts with a
     * tolerance or after rounding. trans_unique has no UNIQUE constraint, so SQLite keeps
     * duplicate values. Code that reads columns by index from SELECT * depends on this column
     * order.
     */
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

    /**
     * The VARCHAR(255) and VARCHAR(500) lengths are not enforced by SQLite, so longer product
     * names or QR text are stored in full. product_stock and product_initial_stock are DOUBLE and
     * have no CHECK, so negative stock is accepted.
     */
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

    /**
     * Only id_tbc is unique. The same tbc_name and tbc_type pair can be inserted any number of
     * times.
     */
    private static final String create_tbl_tbc = "CREATE TABLE "
            + tbl_tbc + " ("
            + id_tbc + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + tbc_id + " INTEGER, "
            + tbc_name +" VARCHAR(255), "
            + tbc_type+" VARCHAR(255), "
            + tbc_updated_at  +" DATETIME);";

    /**
     * csl_discount, csl_balance and csl_initial_balance are DOUBLE without defaults, so a customer
     * or supplier row inserted without them holds null. SQL arithmetic on null returns null, not
     * 0.
     */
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

    /**
     * bank_account_balance is declared VARCHAR(255), so it gets TEXT affinity and numbers are
     * stored as text. In SQL, comparisons and ORDER BY on it follow text rules, so '100' sorts
     * before '20'. The table has no primary key, so rows with the same bank_account_id can
     * coexist.
     */
    private static final String create_tbl_bank_account = "CREATE TABLE "
            + tbl_bank_account + " ( "
            + bank_account_id + " INTEGER, "
            + bank_account_name + " VARCHAR(255), "
            + bank_account_balance +" VARCHAR(255), "
            + bank_account_updated_at +" DATETIME);";

    /**
     * SQLite ignores the width in INTEGER(1) and INTEGER(11), and there is no CHECK, so flags like
     * agent_sms, agent_status and agent_vat accept any integer or null. The table has no primary
     * key, so agent_id can repeat.
     */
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
}
