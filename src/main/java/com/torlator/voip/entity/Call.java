/*
 * Immutable pair of a phone number and a long time; MyApplication.getLastCall returns the newest
 * of a list of these.
 */
package com.torlator.voip.entity;

public class Call {

    private String phoneNumber;
    private long time;

    public Call(String phoneNumber, long time) {
        this.phoneNumber = phoneNumber;
        this.time = time;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

}
