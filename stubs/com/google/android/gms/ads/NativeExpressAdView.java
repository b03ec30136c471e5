/* Stand-in for Google Mobile Ads' NativeExpressAdView (the SDK is not served here): never fills; see README. */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
