/* Stand-in for Facebook Audience Network's Ad (the SDK is not served here): a marker for ad objects; see README. */
package com.facebook.ads;

public interface Ad {
}
