/*
 * Stand-in for the Effective Measure tracker (not served; analytics service, absent here). Each
 * page view is accepted and nothing is sent.
 */
package em.app.tracker;

import android.content.Context;

public class EmTracker {

    private EmTracker() {
    }

    public static EmTracker getInstance(Context context, String topLevelDomain, String applicationName,
                                        String pageName, String key, boolean secure) {
        return new EmTracker();
    }

    public void getTracker() {
    }
}
