// Stand-in for the Mobile Ads SDK (play-services-ads), which no registry here serves: it reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Ignores both arguments; the real method starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
