/*
 * Wraps one resolved activity, and the intent used to find it, as a share provider, loading its
 * label and icon from the package manager once at construction. The share id is the activity's
 * package name. Icons at other sizes are scaled from the loaded icon and cached. A null
 * ResolveInfo gives a null label, icon and share id.
 */
package com.torberel.news360app.model.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.torberel.news360app.controller.application.GApp;

/**
 * Handle a share information for external application
 * 
 */
public class ExternalShareProvider implements ShareProvider {
    public final ResolveInfo resolveInfo;
    public final Intent intent;
    private final String label;
    private final Drawable icon;
    /**
     * Cache keyed by icon size in pixels, seeded with the loaded icon under its intrinsic width.
     */
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

    public ExternalShareProvider(ResolveInfo resolveInfo, Intent intent) {
        this.resolveInfo = resolveInfo;
        this.intent = intent;
        if (resolveInfo != null) {
            PackageManager pm = GApp.instance.getApplicationContext().getPackageManager();
            String label = resolveInfo.loadLabel(pm).toString();
            if (label == null) {
                label = getActivityName(resolveInfo);
            }
            this.label = label;
            this.icon = resolveInfo.loadIcon(pm);
        } else {
            this.label = null;
            this.icon = null;
        }

        if (icon != null) {
            icons.put(icon.getIntrinsicWidth(), icon);
        }
    }

    /**
     * Falls back to the application's label, or null when the activity has no application info.
     */
    private String getActivityName(ResolveInfo resolveInfo) {
        PackageManager pm = GApp.instance.getApplicationContext().getPackageManager();
        String label = null;
        if (resolveInfo.activityInfo.applicationInfo != null) {
            label = resolveInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
        }
        return label;
    }

    @Override
    public String getShareId() {
        String shareId = null;
        if (resolveInfo != null) {
            shareId = resolveInfo.activityInfo.packageName;
        }
        return shareId;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public Drawable getIcon(int size) {
        Drawable result = icons.get(size);
        // Only bitmap icons are scaled, so other drawables give null for any size except their
        // intrinsic width. Example: a 96-pixel bitmap icon asked for at 48 is scaled to 48x48,
        // stored under 48, and reused on later calls.
        if (result == null && (icon instanceof BitmapDrawable)) {
            result = new BitmapDrawable(Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), size, size, true));
            icons.put(size, result);
        }
        return result;
    }

    @Override
    public boolean isTellFriends() {
        // True for providers found with the SEND intent, false for those found with VIEW or with
        // no intent.
        return intent != null && !Intent.ACTION_VIEW.equals(intent.getAction());
    }
}
