/*
 * Mutable account bean. MyApplication.onCreate sets username, password, numbering and display name
 * from the stored config and passes username, display name and password to the engine in register.
 * Other text fields stay null until set, and both flags start false.
 */
package com.torlator.voip.entity;

public class UserAccount {

    private String username;
    private String password;
    /**
     * The username with every "+" removed, as MyApplication.onCreate derives it, e.g.
     * "+66812345678" gives "66812345678".
     */
    private String numbering;
    /**
     * Derived in MyApplication.onCreate by replacing "+66" with "0" in the username, then sent to
     * the engine as the display name.
     */
    private String displayName;
    private String firstName;
    private String lastName;
    private String mobile;
    private String email;
    private String accountId;
    private String customerId;
    /**
     * Both flags default to false, so a new account reads as neither out of balance nor expired
     * until something sets them.
     */
    private boolean zeroBalance;
    private boolean accountExpire;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNumbering() {
        return numbering;
    }

    public void setNumbering(String numbering) {
        this.numbering = numbering;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public boolean isZeroBalance() {
        return zeroBalance;
    }

    public void setZeroBalance(boolean zeroBalance) {
        this.zeroBalance = zeroBalance;
    }

    public boolean isAccountExpire() {
        return accountExpire;
    }

    public void setAccountExpire(boolean accountExpire) {
        this.accountExpire = accountExpire;
    }

}
