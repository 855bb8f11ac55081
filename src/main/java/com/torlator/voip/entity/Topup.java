/*
 * Mutable top-up record with no constructor arguments, so every field is null until its setter
 * runs. Amount, status and the other values are plain strings; any numeric or status check needs
 * parsing by the caller.
 */
package com.torlator.voip.entity;

public class Topup {

    private String txid;
    private String ref;
    private String numbering;
    private String channel;
    private String activity;
    /**
     * Text, not a number: callers that add or compare amounts must parse it first.
     */
    private String amount;
    private String voucherCode;
    private String status;
    private String description;

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setNumbering(String numbering) {
        this.numbering = numbering;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
