/*
 * Holds a set of application settings as plain string properties, each with a getter and a setter
 * and no other behaviour; every value, including ones named like flags, versions or times, is
 * stored exactly as given with no parsing, defaulting or checking, so callers decide how each
 * value is formatted and read.
 */
package com.torlator.voip.entity;

public class Config {

    /**
     * Every field starts as null until its setter runs, so a getter called before any set returns
     * null, not an empty string.
     */
    private String ONLINE;
    private String USERNAME;
    private String VERSION;

    private String LAST_UPDATE;
    private String PASSWORD;

    /**
     * The three call-forward values are stored independently; nothing here keeps them consistent
     * with one another.
     */
    private String CALL_FORWARD;
    private String CALL_FORWARD_TO;
    private String CALL_FORWARD_TYPE;

    private String LANG;

    private String AUTO_STARTUP;

    public String getONLINE() {
        return ONLINE;
    }

    public void setONLINE(String ONLINE) {
        this.ONLINE = ONLINE;
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public String getLAST_UPDATE() {
        return LAST_UPDATE;
    }

    public void setLAST_UPDATE(String LAST_UPDATE) {
        this.LAST_UPDATE = LAST_UPDATE;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getCALL_FORWARD() {
        return CALL_FORWARD;
    }

    public void setCALL_FORWARD(String CALL_FORWARD) {
        this.CALL_FORWARD = CALL_FORWARD;
    }

    public String getCALL_FORWARD_TO() {
        return CALL_FORWARD_TO;
    }

    public void setCALL_FORWARD_TO(String CALL_FORWARD_TO) {
        this.CALL_FORWARD_TO = CALL_FORWARD_TO;
    }

    public String getCALL_FORWARD_TYPE() {
        return CALL_FORWARD_TYPE;
    }

    public void setCALL_FORWARD_TYPE(String CALL_FORWARD_TYPE) {
        this.CALL_FORWARD_TYPE = CALL_FORWARD_TYPE;
    }

    public String getLANG() {
        return LANG;
    }

    public void setLANG(String LANG) {
        this.LANG = LANG;
    }

    public String getAUTO_STARTUP() {
        return AUTO_STARTUP;
    }

    public void setAUTO_STARTUP(String AUTO_STARTUP) {
        this.AUTO_STARTUP = AUTO_STARTUP;
    }

}
