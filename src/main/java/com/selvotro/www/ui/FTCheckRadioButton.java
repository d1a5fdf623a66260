package com.selvotro.www.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The sound switch of the video ads: checked means sound on.
 */
@SuppressLint("AppCompatCustomView")
public class FTCheckRadioButton extends CheckBox {

    /**
     * Only the XML constructor exists, so this view is created by inflating a layout.
     */
    public FTCheckRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
