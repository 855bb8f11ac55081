/*
 * Call state held as a numeric session id and four flags, each read and written through plain
 * accessors.
 */
package com.torlator.voip.util;

public class Session {

    private long sessionId = -1;
    private boolean sessionState;
    private boolean recvCallState;
    private boolean holdState;
    private boolean videoState;

    /**
     * Restores the starting values, an id of -1 and all four flags false, so a reused object reads
     * the same as a new one.
     */
    public void reset() {
        sessionId = -1;
        sessionState = false;
        recvCallState = false;
        holdState = false;
        videoState = false;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    public boolean getHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }

    public boolean getVideoState() {
        return videoState;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }

}
