// Stand-in for the Facebook Audience Network SDK's build info, read by name for its version.
package com.facebook.ads;

public class BuildConfig {
    public static final String VERSION_NAME = "stand-in";
}
