/*
 * Immutable top-up history row holding amount, channel and creation date as strings, set once in
 * the constructor.
 */
package com.torlator.voip.entity;

public class TopupHistory {

    private String amount;
    private String channel;
    private String createDate;

    public TopupHistory(String amount, String channel, String createDate) {
        this.amount = amount;
        this.channel = channel;
        this.createDate = createDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getChannel() {
        return channel;
    }

    public String getCreateDate() {
        return createDate;
    }

}
