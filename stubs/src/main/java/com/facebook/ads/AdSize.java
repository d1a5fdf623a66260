// Stand-in for the Facebook Audience Network SDK's banner size type; the adapter only declares it.
package com.facebook.ads;

public class AdSize {
}
