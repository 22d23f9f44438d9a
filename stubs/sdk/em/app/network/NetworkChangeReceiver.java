/*
 * Stand-in for the Effective Measure SDK's connectivity receiver (not served; an analytics
 * service). It receives connectivity broadcasts and does nothing with them.
 */
package em.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
