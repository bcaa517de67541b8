/*
 * A started service that listens to every enabled location provider. On each fix it stores the
 * position in SessionManager and recomputes the distance in metres to the registered latitude and
 * longitude held there. MainActivity starts it once the location permission is granted and stops
 * it in its own onDestroy. The distance stays at 2987 while no registered location can be parsed.
 */
package com.talrotor.AttendanceApp;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.talrotor.AttendanceApp.Utility.SessionManager;

/**
 * Follows the device location, keeps the latest fix in the session and the distance in metres to
 * the registered location.
 */
public class LocationService extends Service implements LocationListener {

    LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers, so with none enabled no updates are
        // registered and the session keeps whatever distance it already held.
        for (String provider : locationManager.getProviders(true)) {
            // Asks for an update at most every 10 000 ms with a minimum distance of 0, so fixes
            // arrive even when the device does not move.
            locationManager.requestLocationUpdates(provider, 10000, 0, this);
            // Seeds the session from the cached fix right away, so a distance is available before
            // the first live update arrives.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed, which resumes the
        // updates.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        SessionManager sessionManager = SessionManager.NewInstance(this);
        sessionManager.setCurrentLocation(location);
        // "null" or empty means no location has been registered yet, so the distance stays unknown.
        try {
            Location registered = new Location("registered");
            registered.setLatitude(Double.parseDouble(sessionManager.getLatitude()));
            registered.setLongitude(Double.parseDouble(sessionManager.getLongitude()));
            // distanceTo gives metres; for example, a fix 150 m from the registered point stores
            // 150.0.
            sessionManager.setDistance(location.distanceTo(registered));
        } catch (NumberFormatException e) {
            // This is the same value MainActivity stores at launch and SessionManager.getDistance
            // returns by default, so readers see a single marker for an unknown distance.
            sessionManager.setDistance(2987f);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Unregisters this listener so no callbacks reach the service after it is destroyed;
            // the null check covers a service that never received a start command.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
}
