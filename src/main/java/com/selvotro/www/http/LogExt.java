package com.selvotro.www.http;

import java.util.HashMap;

/**
 * One log entry: an event name and its parameters.
 */
public class LogExt {
    private String event;
    private HashMap<String, String> parms;

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Keeps the given map itself, so later changes to it show in the entry.
     */
    public void setParms(HashMap<String, String> parms) {
        this.parms = parms;
    }
}
