/*
 * Stand-in for the Google Analytics tracker library (not served by any registry). It sends
 * nothing: events are kept in memory for the session and dropped on dispatch.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pendingEvents = new ArrayList<String>();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        pendingEvents.add(category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized boolean dispatch() {
        pendingEvents.clear();
        return true;
    }

    public void stopSession() {
    }
}
