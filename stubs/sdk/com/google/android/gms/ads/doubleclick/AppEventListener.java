/*
 * Stand-in for Google Mobile Ads' DoubleClick AppEventListener (an ad service, see
 * com.google.android.gms.ads.AdSize). App events come from a served creative, so with no fill
 * none arrive.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

    void onAppEvent(String name, String info);
}
