/*
 * A Session that also carries a name fixed when it is created.
 */
package com.torlator.voip.util;

public class Line extends Session {

    private String lineName;

    public Line(String lineName) {
        this.lineName = lineName;
    }

    public String getLineName() {
        return lineName;
    }

}
