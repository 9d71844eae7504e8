/*
 * Holds one employee record as thirteen String values, filled either all at once through the full
 * constructor or one by one through the setters after the no-argument constructor, and read back
 * through matching getters. Nothing is parsed, checked or derived: salary, balances and timestamps
 * are kept as the exact text given, so any arithmetic or date handling has to happen in the
 * caller.
 */
package ModelClass;

public class EmployeeModel {
    /**
     * Fields have package access, so other classes in ModelClass can read or overwrite them
     * directly without going through the setters; a field that is never assigned stays null.
     */
    String id_employee, employee_id,employee_code,employee_name,employee_designation,employee_status,employee_salary,employee_balance, employee_initial_balance, employee_by, employee_by_bn,  employee_created_at, employee_updated_at;

    /**
     * Arguments are assigned by position in the same order as the field declaration, and since all
     * thirteen are String, swapping two of them still compiles and silently stores each value in
     * the other's field.
     */
    public EmployeeModel(String id_employee, String employee_id, String employee_code, String employee_name, String employee_designation, String employee_status, String employee_salary, String employee_balance, String employee_initial_balance, String employee_by, String employee_by_bn, String employee_created_at, String employee_updated_at) {
        this.id_employee = id_employee;
        this.employee_id = employee_id;
        this.employee_code = employee_code;
        this.employee_name = employee_name;
        this.employee_designation = employee_designation;
        this.employee_status = employee_status;
        this.employee_salary = employee_salary;
        this.employee_balance = employee_balance;
        this.employee_initial_balance = employee_initial_balance;
        this.employee_by = employee_by;
        this.employee_by_bn = employee_by_bn;
        this.employee_created_at = employee_created_at;
        this.employee_updated_at = employee_updated_at;
    }

    /**
     * Leaves every field null, so a caller using this form must set each value it later reads; any
     * getter for an unset field returns null.
     */
    public EmployeeModel() {
    }

    public String getId_employee() {
        return id_employee;
    }

    public void setId_employee(String id_employee) {
        this.id_employee = id_employee;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_code() {
        return employee_code;
    }

    public void setEmployee_code(String employee_code) {
        this.employee_code = employee_code;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployee_designation() {
        return employee_designation;
    }

    public void setEmployee_designation(String employee_designation) {
        this.employee_designation = employee_designation;
    }

    public String getEmployee_status() {
        return employee_status;
    }

    public void setEmployee_status(String employee_status) {
        this.employee_status = employee_status;
    }

    /**
     * Returns the salary as stored text; a caller needing a number must parse it and handle null
     * or non-numeric content itself.
     */
    public String getEmployee_salary() {
        return employee_salary;
    }

    public void setEmployee_salary(String employee_salary) {
        this.employee_salary = employee_salary;
    }

    public String getEmployee_balance() {
        return employee_balance;
    }

    /**
     * Balance and initial balance are separate fields with no link kept between them, so setting
     * one never changes the other.
     */
    public void setEmployee_balance(String employee_balance) {
        this.employee_balance = employee_balance;
    }

    public String getEmployee_initial_balance() {
        return employee_initial_balance;
    }

    public void setEmployee_initial_balance(String employee_initial_balance) {
        this.employee_initial_balance = employee_initial_balance;
    }

    public String getEmployee_by() {
        return employee_by;
    }

    public void setEmployee_by(String employee_by) {
        this.employee_by = employee_by;
    }

    public String getEmployee_by_bn() {
        return employee_by_bn;
    }

    public void setEmployee_by_bn(String employee_by_bn) {
        this.employee_by_bn = employee_by_bn;
    }

    public String getEmployee_created_at() {
        return employee_created_at;
    }

    public void setEmployee_created_at(String employee_created_at) {
        this.employee_created_at = employee_created_at;
    }

    public String getEmployee_updated_at() {
        return employee_updated_at;
    }

    public void setEmployee_updated_at(String employee_updated_at) {
        this.employee_updated_at = employee_updated_at;
    }
}
