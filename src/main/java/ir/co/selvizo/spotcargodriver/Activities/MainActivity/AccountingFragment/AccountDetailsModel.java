/*
 * Adds an int overload of setStatus that turns the number into its decimal text, for example 3
 * becomes "3", and stores it through Transit's String setter.
 */
package ir.co.selvizo.spotcargodriver.Activities.MainActivity.AccountingFragment;

import ir.taltelin.spotbaselib.Models.Transit;

/**
 * The "transit" object of a payment's details: the same fields as Transit, except that this
 * response carries the status as a number.
 */
public class AccountDetailsModel extends Transit {

    public void setStatus(int status) {
        setStatus(String.valueOf(status));
    }
}
