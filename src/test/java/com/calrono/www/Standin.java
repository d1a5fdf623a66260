package com.calrono.www;

import com.calrono.www.http.ForBiddingAgency;
import com.calrono.www.http.ForEventHttpAgency;
import com.calrono.www.http.ForHttpAgency;
import com.selvotro.www.http.FTADEventHttpAgency;
import com.selvotro.www.http.FTADHttpAgency;
import com.selvotro.www.logical.SELVOTROLogical;

import java.util.concurrent.Callable;

import standin.AdServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests against the ad server stand-in share. */
public class Standin {
    /** Points FORADS and the arlington adapter's SDK at the stand-in. */
    public static void point(AdServer server) {
        String url = server.getUrl();
        ForHttpAgency.httpUrl = ForEventHttpAgency.httpUrl = ForBiddingAgency.httpUrl = url;
        ForHttpAgency.setTmp_httpUrl(url);
        ForEventHttpAgency.setTmp_httpUrl(url);
        ForBiddingAgency.setTmp_httpUrl(url);
        // Only the ad agency gets AdServer.AD_PATH after the url. The event agency takes the bare
        // url.
        FTADHttpAgency.httpUrl = FTADHttpAgency.httpUrl_debug = url + AdServer.AD_PATH;
        FTADEventHttpAgency.httpUrl = FTADEventHttpAgency.httpUrl_debug = url;
        // The SDK keeps its agencies once initialised, as statics outlive a test.
        if (SELVOTROLogical.isInit) {
            FTADHttpAgency.getInstance().setHttpUrl(url + AdServer.AD_PATH);
            FTADEventHttpAgency.getInstance().setHttpUrl(url);
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            // fail throws an AssertionError, an Error, which passes the catch below. Exceptions
            // from the condition are wrapped instead.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // The looper runs the posted callbacks. The sleep leaves time for work on other
                // threads to answer.
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
