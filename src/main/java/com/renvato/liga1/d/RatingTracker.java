/*
 * Counts app visits within a rolling 30-day window, persisted through PrefsStore, and calls
 * CallbackDispatcher.dispatch once ten recent visits are on record. The enabled flag and the visit
 * list are read once, when the singleton is built; while rating is disabled the list stays null
 * and recordVisit does nothing.
 */
package com.renvato.liga1.d;

import com.renvato.liga1.standings.PrefsStore;

import java.util.ArrayList;
import java.util.Date;

public class RatingTracker {
    private static RatingTracker instance;
    private PrefsStore prefs;
    private ArrayList<Long> visitTimes;
    private boolean enabled;

    private RatingTracker() {
        prefs = PrefsStore.getInstance();
        enabled = prefs.isRatingEnabled();
        if(enabled) {
            visitTimes = prefs.getRatingVisits();
            if (visitTimes == null)
                visitTimes = new ArrayList<Long>();
        }
    }

    public static synchronized RatingTracker getInstance() {
        if (instance == null) {
            instance = new RatingTracker();
        }
        return instance;
    }

    private void saveVisits(ArrayList<Long> visits) {
        if(enabled) {
            visitTimes = visits;
            prefs.setRatingVisits(visitTimes);
        }
    }

    private void removeOldVisits() {
        if(visitTimes != null) {
            long now = new Date().getTime();
            for (int i = 0; i < visitTimes.size(); i ++) {
                // The long arithmetic matters here because 2,592,000,000 ms would overflow an int.
                if (now - visitTimes.get(i) > 2592000L * 1000L) { // 30 days in milliseconds
                    visitTimes.remove(i);
                    // Removal shifts the next element into index i, so that index is checked
                    // again.
                    i--;
                }
            }
        }
    }

    private void requestRating() {
        if(enabled && visitTimes.size() >= 10) { // 10 visits
            CallbackDispatcher.dispatch();
        }
    }

    public void recordVisit() {
        if(enabled && visitTimes != null) {
            removeOldVisits();
            // Once ten visits fall inside the window, further visits are not stored, and each one
            // requests a rating.
            if (visitTimes.size() < 10) {
                visitTimes.add(new Date().getTime());
            } else {
                requestRating();
            }
            saveVisits(visitTimes);
        }
    }
}
