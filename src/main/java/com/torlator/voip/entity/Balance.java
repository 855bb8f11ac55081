/*
 * Holds a balance amount and its expiry date as strings, fixed at construction with no setters.
 */
package com.torlator.voip.entity;

public class Balance {

    private String amount;
    private String expireDate;

    public Balance(String amount, String expireDate) {
        this.amount = amount;
        this.expireDate = expireDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getExpireDate() {
        return expireDate;
    }

}
