/*
 * Holds an income summary (trip counts, an account sum and salary figures, both overall and for
 * the month) as strings with getters and setters.
 */
package ir.taltelin.spotbaselib.Models;

public class IncomeModel {
    /**
     * All values are strings and stay null until set; no parsing or formatting happens in this
     * class.
     */
    private String travelsCount;
    private String travelsCountInMonth;
    private String accountSum;
    private String salary;
    private String salaryInMonth;

    public String getAccountSum() {
        return accountSum;
    }

    public void setAccountSum(String accountSum) {
        this.accountSum = accountSum;
    }

    public String getTravelsCount() {
        return travelsCount;
    }

    public void setTravelsCount(String travelsCount) {
        this.travelsCount = travelsCount;
    }

    public String getTravelsCountInMonth() {
        return travelsCountInMonth;
    }

    public void setTravelsCountInMonth(String travelsCountInMonth) {
        this.travelsCountInMonth = travelsCountInMonth;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getSalaryInMonth() {
        return salaryInMonth;
    }

    public void setSalaryInMonth(String salaryInMonth) {
        this.salaryInMonth = salaryInMonth;
    }
}
