package com.calrono.www.testmodule;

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
 * 倒计时进度条：一圈随时间缩短的圆弧，中间显示剩余秒数，到时后回调 onFinish（主线程）
 */
public class CountDownProgressBar extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long startTime;
    private int duration;
    private OnFinishListener listener;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.parseColor("#ff9800"));
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Starts the countdown again from the full duration; an earlier countdown is dropped without
     * calling its listener.
     */
    public void setDuration(int millis, OnFinishListener listener) {
        handler.removeCallbacks(finish);
        this.duration = millis;
        this.listener = listener;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(finish, millis);
        invalidate();
    }

    private long getRemaining() {
        return Math.max(0, duration - (SystemClock.uptimeMillis() - startTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 10);
        ring.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        long remaining = getRemaining();
        canvas.drawArc(oval, -90, duration > 0 ? 360f * remaining / duration : 0, false, ring);
        text.setTextSize(size / 3);
        canvas.drawText((remaining + 999) / 1000 + "s", size / 2, size / 2 + size / 9, text);
        if (remaining > 0) {
            postInvalidateDelayed(100);
        }
    }
}
