/*
 * Thin static wrappers that pass an in-game event name and value, or a currency code, to the
 * AppsFlyer SDK, using the app's context.
 */
package com.valtavik.game;

import com.appsflyer.AppsFlyerLib;
import com.tao.texaspoker2.AppActivity;

public class AppsFlyerTrack {
    public static void sendTrackingWithEvent(String EventName, String EventValue){
        AppsFlyerLib.sendTrackingWithEvent(AppActivity.getContext(), EventName, EventValue);
    }



    public static void setCurrencyCode(String MoneyCode){
        AppsFlyerLib.setCurrencyCode(MoneyCode);

    }
}
