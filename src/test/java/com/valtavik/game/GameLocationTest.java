/*
 * Checks how GameLocation reports the device position through GameEvent.LOCATION_CHANGED, with
 * Robolectric's ShadowLocationManager standing in for providers and fixes. A last known fix is
 * reported at once. Without one, nothing is reported until the first live fix, and a second fix
 * leaves the position unchanged. With location turned off, startUpdate still records an event, and
 * latitude reads 0.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tao.texaspoker2.AppActivity;
import com.valtavik.stubs.ShadowGameEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameLocationTest {

    private ShadowLocationManager locations;

    @Before
    public void launch() throws Exception {
        ShadowGameEvent.events.clear();
        // GameLocation keeps the first activity's LocationManager; each test has an activity of its own.
        Field locationManager = GameLocation.class.getDeclaredField("locationManager");
        locationManager.setAccessible(true);
        locationManager.set(null, null);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Each test arranges providers and fixes on the shadow of this activity's LocationManager.
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The expected values are floats compared with zero tolerance, so a reported latitude must
     * equal the double narrowed to float, for example 60.17 to 60.17f.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void lastKnownFixIsReportedAtOnce() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(60.17, 24.94));
        GameLocation.startUpdate();
        // Idling runs anything that startUpdate posted before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(GameEvent.LOCATION_CHANGED), ShadowGameEvent.events);
        assertEquals(60.17f, GameLocation.getLatitude(), 0);
        assertEquals(24.94f, GameLocation.getLongitude(), 0);
    }

    @Test
    public void withoutAFixTheFirstLiveOneCountsAndWithoutAProviderZero() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two startUpdate calls with no fix available record no event.
        GameLocation.startUpdate();
        GameLocation.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), ShadowGameEvent.events);
        // Of the two live fixes, only the first one counts: the position stays at -33.87, 151.21
        // after the fix at 1, 2 arrives.
        locations.simulateLocation(fix(-33.87, 151.21));
        locations.simulateLocation(fix(1, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-33.87f, GameLocation.getLatitude(), 0);
        assertEquals(151.21f, GameLocation.getLongitude(), 0);

        // With location off, startUpdate records a second LOCATION_CHANGED and latitude reads 0,
        // so the earlier fix is not kept.
        locations.setLocationEnabled(false);
        GameLocation.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(GameEvent.LOCATION_CHANGED, GameEvent.LOCATION_CHANGED), ShadowGameEvent.events);
        assertEquals(0f, GameLocation.getLatitude(), 0);
    }
}
