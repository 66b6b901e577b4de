/*
 * Single shared counter of weighted user actions. Each record adds its weight. Reaching the limit,
 * or an earlier setLimitReached(true), resets the count and calls ActionDispatcher.dispatch.
 */
package com.renvato.liga1.scheduling;

/**
 * Counts the user's actions in points and, every LIMIT points, has ActionDispatcher run the front
 * screen's action, which shows an interstitial. Then it counts from 0 again.
 */
public class FrequencyCapper {

    /** An interstitial every 10 points: round or tab change 1, drawer or team tap 2, match popup or scorer screen 3. */
    private static final int LIMIT = 10;

    private static FrequencyCapper instance;

    /**
     * Points counted since the last dispatch; always below LIMIT between calls.
     */
    private int points = 0;
    private boolean limitReached = false;

    public static synchronized FrequencyCapper getInstance() {
        if (instance == null) {
            instance = new FrequencyCapper();
        }
        return instance;
    }

    /** A round change. */
    public void recordPrimary() {
        record(1);
    }

    /** A tab change. */
    public void recordSecondary() {
        record(1);
    }

    /** A drawer or team tap. */
    public void recordTertiary() {
        record(2);
    }

    /** A match popup opened. */
    public void recordExtra() {
        record(3);
    }

    /** The scorer screen opened. */
    public void recordOther() {
        record(3);
    }

    /**
     * Marks the limit as reached (true) or clears the mark (false). While marked, the next
     * recorded action runs the front screen's action, whatever the count.
     */
    public void setLimitReached(boolean limitReached) {
        this.limitReached = limitReached;
    }

    private void record(int weight) {
        points += weight;
        // Example: a tab change (1), a team tap (2) and two match popups (3 and 3) make 9. The
        // next round change reaches 10 and dispatches.
        if (points >= LIMIT || limitReached) {
            // Reset before dispatching, so the count starts over even when no action is registered
            // and nothing is shown.
            points = 0;
            limitReached = false;
            ActionDispatcher.dispatch();
        }
    }
}
