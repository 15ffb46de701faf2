/*
 * Decides whether a new visit starts by comparing the current time with a timestamp stored in
 * "shared_pref_io_sdk". refreshState writes that timestamp, and check only reads it.
 */
package io.onthe.media.sdk;

import android.content.Context;
import android.content.SharedPreferences;

class VisitsChecker {

    private final Context applicationContext;

    public VisitsChecker(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void refreshState() {
        applicationContext.getSharedPreferences("shared_pref_io_sdk", Context.MODE_PRIVATE).edit()
                .putLong("visits_time", System.currentTimeMillis()).apply();
    }

    public boolean check() {
        SharedPreferences preferences = applicationContext.getSharedPreferences("shared_pref_io_sdk", Context.MODE_PRIVATE);
        // -1 means no time was ever stored, which counts as a new visit.
        long prevSessionTime = preferences.getLong("visits_time", -1);
        long sessionTime = System.currentTimeMillis();

        if (prevSessionTime != -1) {
            // With a stored time of 1,000,000 and a current time of 1,899,999, diff is 899,999,
            // which is under 900,000 ms, so the result is false.
            long diff = sessionTime - prevSessionTime;
            // a new visit starts after 15 minutes
            if (diff >= 900000L) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
