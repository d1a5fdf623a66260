// Stand-in for the Zendesk SDK logger: it keeps whether SDK logging is on.
package com.zendesk.logger;

public class Logger {

    private static boolean loggable;

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }

    public static boolean isLoggable() {
        return loggable;
    }
}
