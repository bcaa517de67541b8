/*
 * Thin wrapper over the "AttendanceApp" shared-preferences file. It holds the logged-in user's
 * details, the login flag, the registered latitude and longitude, the sensor serials, and the
 * latest device fix with its distance to the registered point. Every instance reads and writes the
 * same file, so LoginFragment, MainActivity and LocationService share state through it without
 * passing objects around. Writes use apply, so they show in memory at once and reach disk
 * asynchronously.
 */
package com.talrotor.AttendanceApp.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The logged-in user's details, the registered location and the latest device location, kept in
 * shared preferences.
 */
public class SessionManager {

    /**
     * Static and reassigned by every constructor call; all instances end up pointing at the same
     * preferences file.
     */
    public static SharedPreferences pref;

    private SessionManager(Context context) {
        // The application context is used, so the stored preferences hold no reference to the
        // calling activity or service.
        pref = context.getApplicationContext().getSharedPreferences("AttendanceApp", Context.MODE_PRIVATE);
    }

    public static SessionManager NewInstance(Context context) {
        // Each call builds a new wrapper, but all of them share the same stored state.
        return new SessionManager(context);
    }

    public void setLoginDetails(String userCode, String name, String userName, String branchCode, String latitude, String longitude, String serial) {
        pref.edit().putString("usercode", userCode).putString("name", name).putString("username", userName)
                .putString("branchcode", branchCode).putString("latitude", latitude)
                .putString("longitude", longitude).putString("serial", serial).apply();
    }

    public String getUserCode() {
        return pref.getString("usercode", "");
    }

    public String getName() {
        return pref.getString("name", "");
    }

    public boolean isLogin() {
        return pref.getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        pref.edit().putBoolean("login", login).apply();
    }

    public String getLatitude() {
        // The string "null" is the default, so parsing an unregistered latitude throws
        // NumberFormatException in LocationService.
        return pref.getString("latitude", "null");
    }

    public void setLatitude(String latitude) {
        pref.edit().putString("latitude", latitude).apply();
    }

    public String getLongitude() {
        return pref.getString("longitude", "null");
    }

    public void setLongitude(String longitude) {
        pref.edit().putString("longitude", longitude).apply();
    }

    public void setSerial(String serial) {
        pref.edit().putString("serial", serial).apply();
    }

    public String getCurrentSerial() {
        return pref.getString("currentserial", "");
    }

    public void setCurrentSerial(String serial) {
        pref.edit().putString("currentserial", serial).apply();
    }

    /**
     * The latest fix from LocationService, or null when none is known.
     */
    public Location getCurrentLocation() {
        // Both coordinates are always written and removed together, so checking one key is enough.
        if (!pref.contains("currentlatitude")) {
            return null;
        }
        Location location = new Location("session");
        // The values are kept as strings written by Double.toString, which keeps the full double
        // precision that putFloat would lose.
        location.setLatitude(Double.parseDouble(pref.getString("currentlatitude", "0")));
        location.setLongitude(Double.parseDouble(pref.getString("currentlongitude", "0")));
        return location;
    }

    public void setCurrentLocation(Location location) {
        if (location == null) {
            // Passing null clears the fix, so getCurrentLocation returns null until a new one
            // arrives.
            pref.edit().remove("currentlatitude").remove("currentlongitude").apply();
        } else {
            pref.edit().putString("currentlatitude", Double.toString(location.getLatitude()))
                    .putString("currentlongitude", Double.toString(location.getLongitude())).apply();
        }
    }

    /**
     * Metres between the device and the registered location; 2987 while that is not known.
     */
    public Float getDistance() {
        return pref.getFloat("distance", 2987f);
    }

    public void setDistance(float distance) {
        pref.edit().putFloat("distance", distance).apply();
    }
}
