/* Stand-in for Facebook Audience Network's AdSize (the SDK is not served here): one banner size; see README. */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
