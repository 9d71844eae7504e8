package ModelClass;

import java.util.Date;

/**
 * Salary and bonus summed over one month. The month is a Date, for formatting by the adapter.
 */
public class SalaryModel {
    Date month;
    String salary, bonus;

    /**
     * Leaves every field null until the matching setter is called, so any getter may return null.
     */
    public SalaryModel() {
    }

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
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
}
