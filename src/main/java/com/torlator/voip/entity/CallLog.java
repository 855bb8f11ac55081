/*
 * Immutable record of one call-log entry: start date, two party numbers, duration, destination
 * name and price. All six are strings, set once in the constructor, so callers parse any number or
 * date themselves.
 */
package com.torlator.voip.entity;

public class CallLog {

    private String startDate;
    private String aNumber;
    private String bNumber;
    private String duration;
    private String destinationName;
    private String price;

    public CallLog(String startDate, String aNumber, String bNumber, String duration, String destinationName, String price) {
        this.startDate = startDate;
        this.aNumber = aNumber;
        this.bNumber = bNumber;
        this.duration = duration;
        this.destinationName = destinationName;
        this.price = price;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getbNumber() {
        return bNumber;
    }

    public String getDuration() {
        return duration;
    }

    public String getPrice() {
        return price;
    }

}
