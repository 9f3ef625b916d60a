/*
 * Gets a single location fix for the game and sends LOCATION_CHANGED when the stored location
 * changes, after which Lua reads the coordinates through the getters. startUpdate creates the
 * LocationManager once and looks up the provider on the activity's handler. A last known location
 * is used at once; otherwise a listener waits for the first fix and then unregisters itself. A
 * missing or disabled provider also clears the location and sends the same event.
 */
package com.valtavik.game;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.tao.texaspoker2.AppActivity;

public class GameLocation {
    private static Location location = null;
    private static LocationManager locationManager = null;
    private static LocationListener locationListener = null;

    public static void startUpdate() {
        if(locationManager == null)
            locationManager = (LocationManager)AppActivity.context.getSystemService(android.content.Context.LOCATION_SERVICE);

        AppActivity.activity.getHandler().post(new Runnable(){
            public void run(){
                final Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);

                // Only enabled providers are considered; the criteria ask for fine accuracy at low
                // power, with no altitude or bearing.
                final String provider = locationManager.getBestProvider(criteria, true);
                if (null == provider) {
                    Log.w("GameLocation", "No enabled provider!");
                    location = null;
                    GameEvent.send(GameEvent.LOCATION_CHANGED);
                }
                else {
                    String tag = "GameLocation";
                    location = locationManager.getLastKnownLocation(provider);
                    if(null != location)
                        GameEvent.send(GameEvent.LOCATION_CHANGED);
                    else {
                        // A listener left from an earlier call that got no fix yet is replaced.
                        if (locationListener != null)
                            locationManager.removeUpdates(locationListener);
                        locationListener = new LocationListener(){
                            public void onProviderEnabled(String provider) {}
                            public void onProviderDisabled(String provider) {
                                Log.w(tag, "Provider " + provider + " has been disabled!");
                                location = null;
                                GameEvent.send(GameEvent.LOCATION_CHANGED);
                            }
                            public void onLocationChanged(Location l) {
                                Log.w(tag, "Location has been changed!");
                                location = l;
                                // One fix is enough, so the listener unregisters before
                                // signalling.
                                locationManager.removeUpdates(locationListener);
                                GameEvent.send(GameEvent.LOCATION_CHANGED);
                            }
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                                Log.w(tag, "Location status changed!");
                            }
                        };

                        // Asks for updates at most every 100 ms and 1 m. Looper.myLooper() is the
                        // handler's looper because this runs inside the posted Runnable, so the
                        // listener is called on that thread.
                        locationManager.requestLocationUpdates(provider, 100, 1, locationListener, Looper.myLooper() );
                    }
                }
            }
        });

    }

    /**
     * 0 stands for no fix; the double coordinate is narrowed to float.
     */
    public static float getLatitude() {
        return (null==location) ? 0.0f : (float)location.getLatitude();
    }

    public static float getLongitude() {
        return (null==location) ? 0.0f : (float)location.getLongitude();
    }
}
