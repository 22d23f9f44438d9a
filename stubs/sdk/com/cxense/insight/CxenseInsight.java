/*
 * Stand-in for the Cxense Insight SDK entry point (not served; analytics service, absent here).
 * It hands out trackers that accept events and send nothing.
 */
package com.cxense.insight;

import android.content.Context;

public final class CxenseInsight {

    private CxenseInsight() {
    }

    public static void init(Context context) {
    }

    public static Tracker newTracker(String siteId) {
        return new Tracker();
    }
}
