// Stand-in for the AppLovin SDK's banner display errors (see AppLovinAdViewEventListener).
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
