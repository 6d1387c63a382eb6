// Stand-in for Google Analytics: a tracker that accepts hits and drops them (nothing is sent).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
        // No analytics service here: the hit is dropped.
    }
}
