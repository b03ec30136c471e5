/* Stand-in for Google Mobile Ads' AdView (the SDK is not served here): never fills; see README. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
