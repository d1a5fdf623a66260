// Shared by the ad network stand-ins (AdMob, AppLovin, IronSource, Unity Ads): the plain banner
// they fill a load with, in place of a served ad's creative.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdPlaceholder {

    public static TextView banner(Context context, String label) {
        TextView banner = new TextView(context);
        banner.setText("Ad " + label);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        return banner;
    }
}
