/*
 * Holds one salary line as fourteen Strings, filled either all at once through the positional
 * constructor or field by field through setters. Nothing is parsed or checked. Salary and bonus
 * stay text, so any sum across lines must parse them, and every getter returns exactly what was
 * stored, null included.
 */
package ModelClass;

/**
 * Plain holder for one salary line of tbl_salary, one employee in one salary transaction. Every
 * value is kept as a String.
 */
public class SalaryItemModel {
    /**
     * The id fields come in two pairs, idTrans with transId and idEmployee with employeeId.
     * Nothing here links or derives one from the other, so each must be supplied on its own. All
     * fields are package-private, so other ModelClass classes can reach them without the setters.
     */
    String idTrans, transId, idEmployee, employeeId, name, designation, salary, bonus, note, month, byId, byName, byNameBn, createdAt;

    /**
     * Arguments are assigned purely by position, and all fourteen are Strings, so a swapped pair
     * still compiles and silently stores the wrong values.
     */
    public SalaryItemModel(String idTrans, String transId, String idEmployee, String employeeId, String name, String designation, String salary, String bonus, String note, String month, String byId, String byName, String byNameBn, String createdAt) {
        this.idTrans = idTrans;
        this.transId = transId;
        this.idEmployee = idEmployee;
        this.employeeId = employeeId;
        this.name = name;
        this.designation = designation;
        // Salary and bonus are kept apart and no total is stored. A consumer that adds them must
        // parse both and decide what to do with null or non-numeric text.
        this.salary = salary;
        this.bonus = bonus;
        this.note = note;
        this.month = month;
        this.byId = byId;
        this.byName = byName;
        this.byNameBn = byNameBn;
        this.createdAt = createdAt;
    }

    /**
     * Leaves every field null until the matching setter is called, so any getter may return null.
     */
    public SalaryItemModel() {
    }

    public String getIdTrans() {
        return idTrans;
    }

    /**
     * Like every setter in this class, it replaces the field with the given value, null included,
     * without any check.
     */
    public void setIdTrans(String idTrans) {
        this.idTrans = idTrans;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getIdEmployee() {
        return idEmployee;
    }

    public void setIdEmployee(String idEmployee) {
        this.idEmployee = idEmployee;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * month is plain text here. Its format is whatever the caller stored, and no Date conversion
     * happens in this class.
     */
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getById() {
        return byId;
    }

    public void setById(String byId) {
        this.byId = byId;
    }

    public String getByName() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public String getByNameBn() {
        return byNameBn;
    }

    public void setByNameBn(String byNameBn) {
        this.byNameBn = byNameBn;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
