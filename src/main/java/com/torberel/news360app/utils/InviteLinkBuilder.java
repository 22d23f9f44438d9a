/*
 * Builds a shareable invitation link for an invite id with Firebase Dynamic Links. createDeeplink
 * URL-encodes the id into a path under the app website string. createDynamicLink wraps that in a
 * long dynamic link with the configured domain and iOS and Android parameters, and
 * buildShortDynamicLink asks Firebase to shorten it asynchronously. The completion receives the
 * short link on success or the long link on failure, so callers get a usable string either way.
 */
package com.torberel.news360app.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.torberel.news360app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InviteLinkBuilder {
    public static void buildShortDynamicLink(Context context, String inviteId, final DynamicLinkCompletion completion) {
        final Uri dynamicLink = createDynamicLink(context, inviteId);

        shortDynamicLink(dynamicLink, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // On a failed task the locally built long link is passed on instead, so the
                // completion still gets a link when shortening fails.
                Uri shortLink = task.isSuccessful() ? task.getResult().getShortLink() : dynamicLink;
                completion.onFinished(shortLink.toString());
            }
        });
    }

    public interface DynamicLinkCompletion {
        void onFinished(String link);
    }

    /**
     * Only the long link is set; Firebase derives the short form from it, and the result reaches
     * the caller through listener rather than a return value.
     */
    public static void shortDynamicLink(Uri longDynamicLink, OnCompleteListener<ShortDynamicLink> listener) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(longDynamicLink)
                .buildShortDynamicLink()
                .addOnCompleteListener(listener);
    }

    public static Uri createDynamicLink(Context context, String param) {
        Uri link = Uri.parse(createDeeplink(context, param));

        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDynamicLinkDomain(context.getResources().getString(R.string.dynamicLinkDomain))
                .setIosParameters(iOSParameters(context))
                .setAndroidParameters(androidParameters(context))
                .buildDynamicLink().getUri();
    }

    public static String createDeeplink(Context context, String code) {
        // UTF-8 is supported on every Java platform, so the catch is not expected to run; if it
        // did, encoded would stay empty and the deeplink would end in "/invitation/" with no code.
        String encoded = "";
        try {
            // URLEncoder applies form encoding, so for example "a b/c" becomes "a+b%2Fc", which
            // keeps the code inside one path segment.
            encoded = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}

        String deeplink = context.getResources().getString(R.string.app_website) + "/invitation/" + encoded;
        return deeplink;
    }

    private static DynamicLink.IosParameters iOSParameters(Context context) {
        // The bundle id, App Store id and minimum iOS version all come from string resources.
        return new DynamicLink.IosParameters.Builder(context.getResources().getString(R.string.iOSBundleID))
                .setAppStoreId(context.getResources().getString(R.string.appStoreID))
                .setMinimumVersion(context.getResources().getString(R.string.dynamicLinkIOSMinAppVersion))
                .build();
    }

    private static DynamicLink.AndroidParameters androidParameters(Context context) {
        // The Android target is this app's own package name, and its minimum version is read as an
        // integer resource.
        return new DynamicLink.AndroidParameters
                .Builder(context.getPackageName())
                .setMinimumVersion(context.getResources().getInteger(R.integer.dynamicLinkAndroidMinVersion))
                .build();
    }
}
