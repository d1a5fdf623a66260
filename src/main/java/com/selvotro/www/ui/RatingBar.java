/*
 * Draws five star paths side by side, each fitted to a square whose side is the smaller of a fifth
 * of the width and the full height. The score from setSelectedNumber decides which stars are amber
 * and which are gray.
 */
package com.selvotro.www.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars showing a score from 0 to 5; the stars up to the score are filled.
 */
public class RatingBar extends View {
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float selectedNumber = 0f;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedNumber(float selectedNumber) {
        this.selectedNumber = selectedNumber;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        float r = size / 2;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            // Ten points alternate between the outer radius and 0.4 of it, 36° apart, starting
            // straight up.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float pr = p % 2 == 0 ? r : r * 0.4f;
                float x = size * i + r + (float) (pr * Math.cos(angle));
                float y = r + (float) (pr * Math.sin(angle));
                if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            // A star fills once the score reaches its midpoint: 3.5 fills four stars (indices
            // 0–3), while 3.4 fills only three.
            paint.setColor(i + 0.5f <= selectedNumber ? Color.rgb(255, 193, 7) : Color.LTGRAY);
            canvas.drawPath(star, paint);
        }
    }
}
