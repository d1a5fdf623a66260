// Stand-in for the Facebook Audience Network SDK's global settings: it keeps what it is given.
// The data processing options are read by tests.
package com.facebook.ads;

public class AdSettings {

    public enum IntegrationErrorMode { INTEGRATION_ERROR_CALLBACK_MODE }

    static IntegrationErrorMode integrationErrorMode;
    static boolean testMode;
    static boolean debugBuild;
    public static String[] dataProcessingOptions = new String[0];
    public static int dataProcessingCountry;
    public static int dataProcessingState;

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setDebugBuild(boolean enabled) {
        debugBuild = enabled;
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        dataProcessingCountry = country;
        dataProcessingState = state;
    }
}
