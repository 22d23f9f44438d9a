/*
 * Stand-in for a shortened dynamic link (see FirebaseDynamicLinks: shortening always fails here).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
