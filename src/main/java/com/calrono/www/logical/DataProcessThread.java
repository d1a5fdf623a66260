package com.calrono.www.logical;

import android.os.HandlerThread;

/**
 * Looper thread on which an agency's responses are handled.
 */
public class DataProcessThread extends HandlerThread {

    /**
     * The name only labels the thread. Its looper exists once start() has run.
     */
    public DataProcessThread(String name) {
        super(name);
    }
}
