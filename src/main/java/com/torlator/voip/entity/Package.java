/*
 * Immutable package name and price, both strings. Inside this package the simple name Package
 * means this class, not java.lang.Package.
 */
package com.torlator.voip.entity;

public class Package {

    private String packageName;
    private String price;

    public Package(String packageName, String price) {
        this.packageName = packageName;
        this.price = price;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrice() {
        return price;
    }

}
