// Stand-in for the Facebook Audience Network SDK's ad type, passed to its callbacks.
package com.facebook.ads;

public interface Ad {
}
