/*
 * Immutable server settings for one SIP account, all strings. MyApplication builds one from string
 * resources, and register passes domain and outbound to the engine and parses port with
 * Integer.parseInt, so port must hold decimal digits.
 */
package com.torlator.voip.entity;

public class SipProfile {

    private String profile;
    private String outbound;
    private String port;
    private String domain;
    private String transport;

    public SipProfile(String profile, String outbound, String port, String domain, String transport) {
        this.profile = profile;
        this.outbound = outbound;
        this.port = port;
        this.domain = domain;
        this.transport = transport;
    }

    public String getProfile() {
        return profile;
    }

    public String getOutbound() {
        return outbound;
    }

    public String getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public String getTransport() {
        return transport;
    }

}
