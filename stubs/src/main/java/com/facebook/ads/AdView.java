// Stand-in for the Facebook Audience Network SDK's banner view. The adapter only tears it down.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
