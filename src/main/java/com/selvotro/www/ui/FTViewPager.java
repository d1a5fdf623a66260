/*
 * A ViewPager whose measuring is passed to ViewPager unchanged, together with a page transformer
 * that shrinks pages as they move away from the centre.
 */
package com.selvotro.www.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FTViewPager extends ViewPager {

    private static String TAG = "FTViewPager";

    public FTViewPager(Context context) {
        super(context);
    }

    public FTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    static class FTTransformer implements PageTransformer {

        private final float MIN_SCALE = 0.75f;

        /**
         * Scale falls linearly from 1 at position 0 to MIN_SCALE at ±1; for example, position 0.5
         * gives 0.75 + 0.5 × 0.25 = 0.875. Pages more than one width away are not touched and keep
         * their last scale.
         */
        @Override
        public void transformPage(View page, float position) {
            //scale
            float scale = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
            if(position < 0 && position >= -1){
                page.setScaleX(scale);
                page.setScaleY(scale);
            }else if( position == 0 ){
                page.setScaleX(1);
                page.setScaleY(1);
            }else if(position > 0 && position <= 1){
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
