// Stand-in for the Facebook Audience Network SDK's bidder token: a fresh random token each call.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {

    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
