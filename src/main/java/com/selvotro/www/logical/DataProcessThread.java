package com.selvotro.www.logical;

import android.os.HandlerThread;

/**
 * The looper thread on which an HTTP agency's response handler runs.
 */
public class DataProcessThread extends HandlerThread {

    /**
     * start() must run before getLooper() can return this thread's looper.
     */
    public DataProcessThread(String name) {
        super(name);
    }
}
