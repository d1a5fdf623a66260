/*
 * Draws a white ring that shrinks clockwise from the top as time passes. A main-looper handler
 * re-runs the tick at most every 50 ms. Each tick computes progress from uptime since setDuration,
 * redraws, and calls the listener once elapsed time reaches the duration.
 */
package com.selvotro.www.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties over a given time and then reports onFinish; it stands where the close
 * button will appear. The time is counted on the clock, so it holds with animations turned off.
 */
public class CountDownProgressBar extends View {
    private static final int FRAME_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float progress = 0f;
    private long startTime;
    private int duration;
    private OnFinishListener listener;

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setDuration(int duration, OnFinishListener listener) {
        // Restarting drops any pending tick, so two loops never run at once.
        handler.removeCallbacks(tick);
        this.duration = duration;
        this.listener = listener;
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // Math.max(duration, 1) avoids dividing by zero. For example, 1200 ms into 3000 gives
            // progress 0.4.
            progress = Math.min(1f, elapsed / (float) Math.max(duration, 1));
            invalidate();
            if (elapsed < duration) {
                // The last delay is shortened so the final tick lands on time: at 2980 ms of 3000
                // it waits 20 ms, not 50.
                handler.postDelayed(this, Math.min(FRAME_MS, duration - elapsed));
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width but at least 2 px; the oval is inset by it so the
        // line stays inside the view.
        float stroke = Math.max(2f, getWidth() / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Sweeps clockwise from -90° over the remaining fraction, so progress 0.25 draws 270°.
        canvas.drawArc(oval, -90, 360 * (1 - progress), false, paint);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
