/*
 * Immutable row for the recents list: a count, a name, a mobile number, a creation date, a type
 * and a period.
 */
package com.torlator.voip.entity;

public class Recent {

    private int qty;
    private String name;
    private String mobile;
    private String createDate;
    private String type;
    private String period;

    /**
     * After the count every argument is a String, so swapping name and mobile, or type and period,
     * still compiles; callers must keep this order.
     */
    public Recent(int qty, String name, String mobile, String createDate, String type, String period) {
        this.qty = qty;
        this.name = name;
        this.mobile = mobile;
        this.createDate = createDate;
        this.type = type;
        this.period = period;
    }

    public int getQty() {
        return qty;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getType() {
        return type;
    }

    public String getPeriod() {
        return period;
    }

}
