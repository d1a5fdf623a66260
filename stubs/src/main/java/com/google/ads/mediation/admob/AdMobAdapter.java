// Stand-in for AdMob's own mediation adapter class; only its class object keys the request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
