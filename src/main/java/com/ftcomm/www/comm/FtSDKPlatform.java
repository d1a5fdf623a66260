package com.ftcomm.www.comm;

/**
 * The SDKs that log through FtServerLog, each with its id.
 */
public enum FtSDKPlatform {
    FTAD("ftad");

    private final String id;

    /**
     * The id is lower case and differs from name(), e.g. "ftad" for FTAD; use getId() where the id
     * is meant.
     */
    FtSDKPlatform(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
