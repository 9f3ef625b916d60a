/*
 * Checks that an event name, its value and a currency code set beforehand all reach AppsFlyerLib
 * together with a context whose package is the app's, by reading the single log line it writes.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;

import com.tao.texaspoker2.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTrackTest {

    @Test
    public void eventAndCurrencyReachTheStandInWithTheActivityContext() {
        // Launching the activity sets AppActivity's static context before anything is tracked.
        Robolectric.buildActivity(AppActivity.class).setup();
        AppsFlyerTrack.setCurrencyCode("EUR");
        AppsFlyerTrack.sendTrackingWithEvent("purchase", "4.99");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
        assertEquals(1, logs.size());
        // AppsFlyerLib writes "event name=value currency code from package", so this one line
        // shows that all three values and the package arrived.
        assertEquals("event purchase=4.99 currency EUR from com.tao.texaspoker2", logs.get(0).msg);
    }
}
