/*
 * Handles the broadcast sent after a user picks a target in a share chooser. It reads the chosen
 * component from the extras, resolves that component to an installed activity's label, and reports
 * the invitation to statistics only when such an activity is found. The statistic receives the raw
 * component string, not the label.
 */
package com.torberel.news360app.controller.invitation;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class InvitationChoiceReceiver extends BroadcastReceiver {

    /**
     * Intent.EXTRA_CHOSEN_COMPONENT is delivered only from API level 22 on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }

        // A ComponentName prints as "ComponentInfo{pkg/cls}". A missing extra becomes the text
        // "null", which has no braces and so yields no service.
        String componentName = String.valueOf(b.get(Intent.EXTRA_CHOSEN_COMPONENT));
        String serviceName = parseChosenSharingService(context, componentName);

        // The resolved label serves only as a check that the component exists.
        if (serviceName != null) {
            N360StatisticsDispatcher.getProxy(context).invitationSent(componentName);
        }
    }

    // Takes the "package/class" part found between the braces
    private String parseChosenSharingService(Context context, String componentString) {
        // Uses the first "{" and the first "}". For example, "ComponentInfo{a.b/a.b.C}" gives
        // "a.b/a.b.C", which splits into "a.b" and "a.b.C".
        int componentStart = componentString.indexOf("{");
        int componentEnd = componentString.indexOf("}");

        if (componentStart != -1 && componentEnd != -1 && componentStart < componentEnd) {
            componentString = componentString.substring(componentStart + 1, componentEnd);
            String[] componentInfo = componentString.split("/");
            return generateServiceFromComponentInfo(context, componentInfo);
        }

        return null;
    }

    /**
     * Needs at least a package and a class, so text without a slash gives one element and returns
     * null. resolveActivity returns null when no matching activity is installed.
     */
    private String generateServiceFromComponentInfo(Context context, String[] componentInfo) {
        Intent launchIntent = new Intent();
        if (componentInfo == null || componentInfo.length <= 1) {
            return null;
        }

        launchIntent.setComponent(new ComponentName(componentInfo[0], componentInfo[1]));
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo info = packageManager.resolveActivity(launchIntent, 0);
        if(info != null) {
            CharSequence label = info.loadLabel(packageManager);
            return label.toString();
        }
        return null;
    }
}
