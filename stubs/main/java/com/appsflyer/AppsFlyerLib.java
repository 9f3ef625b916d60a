// Stand-in for the AppsFlyer SDK (an ad-attribution service, not rebuilt here).
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the currency code and logs each event that it is handed, so that a run sees what reached
 * it.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static String currencyCode = "";

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        // Only logs; the real SDK reports the event to its service.
        Log.i(TAG, "event " + eventName + "=" + eventValue + " currency " + currencyCode
                + " from " + context.getPackageName());
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }
}
