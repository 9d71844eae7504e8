package HelperClass;

import ModelClass.BankAccountModel;
import ModelClass.CSLModel;
import ModelClass.EmployeeModel;
import ModelClass.HistoryModel;
import ModelClass.SalaryItemModel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Every value here is written and read as a String, including amounts and status flags. A "0" in a
 * server-side id column (employee_id, trans_id, salary_trans_id) marks a row created on this
 * device that has no server id yet, and several queries below depend on that.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    // History list by type: "Unseen", "OfflineSeen", "user" (by id) or "admin" (all)
    public List<HistoryModel> fetchHistory(String type,String id) {
        List<HistoryModel> list = new ArrayList<>();
        String query = null;
        String[] args = null;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Type matching is case-sensitive.
        switch (type) {
            case "user":
                query = "SELECT * FROM tbl_history WHERE history_by_id = ? ORDER BY history_id DESC";
                // Only the "user" query binds an argument. String.valueOf on a null id yields the
                // text "null", which is bound as is.
                args = new String[]{String.valueOf(id)};
                break;
            case "admin":
                query = "SELECT * FROM tbl_history ORDER BY history_id DESC";
                break;
            case "Unseen":
                // Status '0' and '2' are text values matched as text, and updateHistoryStatus is
                // what changes them.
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
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id comes from the model as given, so the account keeps the id it was supplied with.
        contentValues.put("bank_account_id", model.getId());
        contentValues.put("bank_account_name", model.getName());
        contentValues.put("bank_account_balance", model.getBalance());
        contentValues.put("bank_account_updated_at", model.getUpdate_at());
        sqLiteDatabase.insert("tbl_bank_account", null, contentValues);
        sqLiteDatabase.close();
    }

    public List<BankAccountModel> fetchBankAccountList() {
        List<BankAccountModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // NOCASE makes names differing only in ASCII letter case sort together.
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
        List<CSLModel> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Status '0' selects active employees, the same value addEmployee writes.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM tbl_employee WHERE employee_status = '0' ORDER BY employee_salary DESC", null);

        if (cursor.moveToFirst()) {
            do {
                CSLModel model = new CSLModel();
                model.setId_csl(cursor.getString(cursor.getColumnIndex("id_employee")));
                model.setCsl_id(cursor.getString(cursor.getColumnIndex("employee_id")));
                model.setCode(cursor.getString(cursor.getColumnIndex("employee_code")));
                model.setName(cursor.getString(cursor.getColumnIndex("employee_name")));
                // Employees are packed into CSLModel: designation goes in the address field and
                // salary in the balance field, so readers of this list must take them from there.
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
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // "0" id and code are placeholders until updateEmployeeId writes the server values. Status
        // "0" is the value the "Active" queries select.
        contentValues.put("employee_id", "0");
        contentValues.put("employee_code", "0");
        contentValues.put("employee_name", name);
        contentValues.put("employee_designation", designation);
        contentValues.put("employee_status", "0");
        contentValues.put("employee_salary", salary);
        contentValues.put("employee_balance", balance);
        // The initial balance starts equal to the balance given.
        contentValues.put("employee_initial_balance", balance);
        contentValues.put("employee_by", byId);
        contentValues.put("employee_by_bn", byNameBn);
        contentValues.put("employee_created_at", dateTime);
        contentValues.put("employee_updated_at", dateTime);

        sqLiteDatabase.insert("tbl_employee", null, contentValues);
        sqLiteDatabase.close();

    }

    public void updateEmployee(String idEmployee, String name, String designation, String salary, String balance, String byId, String byNameBn, String dateTime) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("employee_name", name);
        contentValues.put("employee_designation", designation);
        contentValues.put("employee_salary", salary);
        contentValues.put("employee_balance", balance);
        // Editing also resets the initial balance to the new balance.
        contentValues.put("employee_initial_balance", balance);
        contentValues.put("employee_by", byId);
        contentValues.put("employee_by_bn", byNameBn);
        contentValues.put("employee_updated_at", dateTime);

        sqLiteDatabase.update("tbl_employee", contentValues, "id_employee = ?", new String[]{idEmployee});
        sqLiteDatabase.close();
    }

    // update employee Id
    public void updateEmployeeId(String idEmployee, String employeeId, String employeeCode) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        ContentValues contentValuesTransaction = new ContentValues();
        ContentValues contentValuesSalary = new ContentValues();

        contentValues.put("employee_id", employeeId);
        contentValues.put("employee_code", employeeCode);
        // The employee row is found by its local id_employee, and the server id and code replace
        // the "0" placeholders that addEmployee wrote.
        sqLiteDatabase.update("tbl_employee", contentValues, "id_employee= ?", new String[]{idEmployee});

        // transactions
        contentValuesTransaction.put("trans_for_id", employeeId);
        contentValuesTransaction.put("trans_for_code", employeeCode);
        // Transactions recorded while the employee was still local point at it through
        // trans_id_for, so they get the same server id and code here. Without this they would keep
        // the "0" placeholders.
        sqLiteDatabase.update("tbl_transaction", contentValuesTransaction, "trans_id_for= ?", new String[]{idEmployee});

        // salary
        contentValuesSalary.put("salary_employee_id", employeeId);
        // Salary rows follow the same link through salary_id_employee. All three updates match on
        // the unchanged local id, so their order does not matter.
        sqLiteDatabase.update("tbl_salary", contentValuesSalary, "salary_id_employee= ?", new String[]{idEmployee});
    }


    // Adding employee List
    public void addEmployeeList(EmployeeModel model) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Rows loaded from a model keep its server id and code instead of the "0" placeholders.
        // employee_initial_balance is not written here.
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
        List<EmployeeModel> list = new ArrayList<>();
        String query = "";

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        switch (type) {
            case "All":
                query = "SELECT * FROM tbl_employee ORDER BY employee_salary DESC";
                break;
            case "Offline":
                // Employees still holding the "0" placeholder id, i.e. not yet given a server id.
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
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // trans_id and trans_code "0" mark a transaction not yet on the server, and
        // deleteByTimeFromTransaction keeps such rows.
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
        // Joins time and author, e.g. dateTime "T" with byId "12" gives "T+12". Two salaries saved
        // by the same user with the same dateTime get the same value.
        contentValues.put("trans_unique", dateTime + "+" + byId);

        // insert returns the new local row id, or -1 if the insert fails. Each salary item stores
        // this value in salary_id_trans, so the transaction must be inserted before the loop.
        long insertId = sqLiteDatabase.insert("tbl_transaction", null, contentValues);

        // With an empty list only the transaction row is written.
        for (int i = 0; i < salaryItemModelList.size(); i++) {
            addSalaryItem(salaryItemModelList.get(i), insertId, notes, dateTime, salaryFor, byId, byName, byNameBn);
        }
        sqLiteDatabase.close();
    }

    //TBL_SALARY

    private void addSalaryItem(SalaryItemModel model, long id_trans, String notes, String dateTime, String salaryFor, String byId, String byName, String byNameBn) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // The local transaction row id links the item, while salary_trans_id stays "0" so the
        // "Offline" query in fetchSalaryItemList picks it up.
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

    public void addSalaryList(SalaryItemModel model) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Rows from the server have local ids "0" and real server ids, so lookups for them must
        // use salary_trans_id and salary_employee_id.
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
        List<SalaryItemModel> itemModelList = new ArrayList<>();
        // get database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String query = "";
        String[] args = null;
        // type must not be null. In the "trans" branch transId must not be null, and in the
        // employee branch employeeId must not be null.
        if (type.equals("Offline")) {
            query = "SELECT * FROM tbl_salary WHERE salary_trans_id = '0'";
        } else if (type.equals("trans")) {
            // A server id of "0" means the transaction has no server id, so its items can only be
            // found through the local id.
            if (transId.equals("0")) {
                query = "SELECT * FROM tbl_salary WHERE salary_id_trans = ?";
                args = new String[]{String.valueOf(idTrans)};
            } else {
                query = "SELECT * FROM tbl_salary WHERE salary_trans_id = ?";
                args = new String[]{transId};
            }
        } else {
            // Any type other than "Offline" or "trans" lists salaries by employee, matching the
            // local id when the server id is still "0".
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
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("history_status", status);
        // Status values are the ones fetchHistory filters on ('0' unseen, '2' seen offline).
        sqLiteDatabase.update("tbl_history", contentValues, "history_id= ?", new String[]{historyId});
    }

    // Set Restore Info
    public void setRestoreInfo(String id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // "0" clears the deleted-item id recorded on this history entry.
        contentValues.put("history_deleted_item_id", "0");
        sqLiteDatabase.update("tbl_history", contentValues, "history_id= ?", new String[]{id});
    }

    // set vat
    public void setVat(String updatedBy, String vat, String vatPercent) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("agent_vat", vat);
        contentValues.put("agent_vat_percent", vatPercent);
        contentValues.put("agent_vat_updated_by", updatedBy);
        // A null where clause writes these values into every row of tbl_agent.
        sqLiteDatabase.update("tbl_agent", contentValues, null, null);
    }

    // delete every row of the given table
    public Integer deleteAllData(String tbl_name) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Returns the number of rows removed, which is 0 for an empty table.
        return sqLiteDatabase.delete(tbl_name, null, null);
    }

    // delete rows of the given table whose column equals id
    public void deleteOfflineData(String tblName, String column, String id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // The table and column names go into the statement text, and only id is bound as an
        // argument.
        sqLiteDatabase.delete(tblName, column + " = ?", new String[]{id});
    }

    // delete synced transactions created after the given time
    public void deleteByTimeFromTransaction(String time) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Times are compared as text, so they must share one sortable layout. Rows with trans_id
        // "0" never match, so transactions without a server id survive.
        sqLiteDatabase.delete("tbl_transaction", "trans_created_at > ? AND trans_id != ?", new String[]{time, "0"});
    }

    // delete rows whose column is later than the given time
    public void deleteByTime(String tblName, String column, String time) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // The column name is placed into the SQL text, and only the time is bound. The comparison
        // is textual, as in deleteByTimeFromTransaction.
        sqLiteDatabase.delete(tblName, column + " > ?", new String[]{time});
    }


    // update single column
    public void updateSingleColumn(String column, String value) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        // Every row of tbl_update gets the value, and column is used as given as the column name.
        sqLiteDatabase.update("tbl_update", contentValues, null, null);
    }

    // delete older data
    public void deleteOlderData() {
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
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Each table is emptied by its own delete. If one call throws, the tables before it are
        // already empty and those after it keep their rows.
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
