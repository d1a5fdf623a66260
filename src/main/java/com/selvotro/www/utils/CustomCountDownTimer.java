/*
 * Drives itself with one message type on a main-looper handler. start and resume fix a stop time
 * on the elapsed-real-time clock, pause saves the time left and drops pending messages, and cancel
 * stops ticking until start is called again. All state changes and the handler's work hold the
 * instance lock, so calls from other threads do not race the tick logic.
 */
package com.selvotro.www.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed: onTick every countDownInterval
 * with the time left, then onFinish. Paused time does not count.
 */
public abstract class CustomCountDownTimer {
    private static final int MSG = 1;
    private final long countDownInterval;
    private long millisLeft;
    private long stopTimeInFuture;
    private boolean cancelled = false;
    private boolean paused = false;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized CustomCountDownTimer start() {
        cancelled = false;
        paused = false;
        // A zero or negative time finishes at once, with no tick, on the caller's thread. This
        // includes a time saved by a pause after the stop time had passed.
        if (millisLeft <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    public synchronized void pause() {
        if (cancelled || paused) {
            return;
        }
        paused = true;
        // The time left is taken from the stop time: a 10 s timer paused after 3 s resumes with 7
        // s left.
        millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        handler.removeMessages(MSG);
    }

    public synchronized void resume() {
        if (cancelled || !paused) {
            return;
        }
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeft;
        handler.sendMessage(handler.obtainMessage(MSG));
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CustomCountDownTimer.this) {
                if (cancelled || paused) {
                    return;
                }
                long left = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    onFinish();
                } else if (left < countDownInterval) {
                    sendMessageDelayed(obtainMessage(MSG), left);
                } else {
                    long tickStart = SystemClock.elapsedRealtime();
                    onTick(left);
                    // Time spent in onTick is subtracted so ticks stay one interval apart; a tick
                    // longer than the interval schedules the next one at once.
                    long delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                    sendMessageDelayed(obtainMessage(MSG), Math.max(delay, 0));
                }
            }
        }
    };
}
