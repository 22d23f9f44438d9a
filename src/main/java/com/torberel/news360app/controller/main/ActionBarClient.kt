/*
 * Declares the text color, bar color and back-arrow drawable resource that an action bar takes
 * from its client.
 */
package com.torberel.news360app.controller.main

import androidx.annotation.DrawableRes

interface ActionBarClient {
    val actionBarTextColor: Int

    val actionBarColor: Int

    @get:DrawableRes
    val actionBarBackIconId: Int
}
