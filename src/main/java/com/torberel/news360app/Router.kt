/*
 * Launches activities for a result from either an Activity or a Fragment, optionally with a custom
 * slide-in enter transition. Screen launches always animate; popup launches animate only when
 * DeviceManager reports a smartphone. Every start call ends in one of the two
 * startActivityForResult overloads, which build the options bundle through getAnimationBundle.
 * overridePopupFinishAnimation uses the same smartphone check, so a popup leaves with the matching
 * exit transition that it entered with. One shared instance is kept in the companion object.
 */
package com.torberel.news360app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.torberel.news360app.tools.DeviceManager

class Router {
    fun startScreenForResult(activity: Activity, className: Class<*>, requestCode: Int) {
        startActivityForResult(
            activity,
            Intent(activity, className),
            requestCode,
            true
        )
    }

    fun startPopupForResult(activity: Activity, intent: Intent, requestCode: Int) {
        startActivityForResult(
            activity,
            intent,
            requestCode,
            isPopupAnimated(activity)
        )
    }

    /**
     * When animated is false the options bundle is null, so the activity starts with no custom
     * transition options.
     */
    fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int, animated: Boolean) {
        activity.startActivityForResult(
            intent,
            requestCode,
            getAnimationBundle(activity, animated)
        )
    }

    fun startScreenForResult(fragment: Fragment, className: Class<*>, requestCode: Int) {
        startActivityForResult(
            fragment,
            Intent(fragment.context, className),
            requestCode,
            true
        )
    }

    fun startPopupForResult(fragment: Fragment, className: Class<*>, requestCode: Int) {
        startPopupForResult(
            fragment,
            Intent(fragment.context, className),
            requestCode
        )
    }

    /**
     * The fragment must be attached when this is called, because fragment.context!! throws if the
     * context is null.
     */
    fun startPopupForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
        startActivityForResult(
            fragment,
            intent,
            requestCode,
            isPopupAnimated(fragment.context!!)
        )
    }

    /**
     * Like the popup overload, this needs an attached fragment, or fragment.context!! throws.
     */
    fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int, animated: Boolean) {
        fragment.startActivityForResult(
            intent,
            requestCode,
            getAnimationBundle(fragment.context!!, animated)
        )
    }

    private fun isPopupAnimated(context: Context): Boolean {
        return DeviceManager.getInstance(context).isSmartphone()
    }

    /**
     * Both startActivityForResult overloads call this, so the animated flag alone decides whether
     * any transition options reach the launch.
     */
    private fun getAnimationBundle(context: Context, animated: Boolean): Bundle? {
        return if (animated) {
            getActivityAnimation(context).toBundle()
        } else null
    }

    /**
     * The incoming activity plays R.anim.slide_from_bottom_fade and the current one plays
     * R.anim.fake_transition; overrideFinishAnimation reverses these roles with
     * R.anim.slide_to_bottom_fade.
     */
    private fun getActivityAnimation(context: Context): ActivityOptionsCompat {
        return ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.slide_from_bottom_fade,
            R.anim.fake_transition
        )
    }

    /**
     * Call this when a popup finishes; it skips the exit animation on non-smartphones, where the
     * popup also opened without one.
     */
    fun overridePopupFinishAnimation(activity: Activity) {
        if (isPopupAnimated(activity)) {
            overrideFinishAnimation(activity)
        }
    }

    /**
     * Android applies overridePendingTransition to the transition that was just requested, so call
     * this right after finish().
     */
    fun overrideFinishAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.fake_transition, R.anim.slide_to_bottom_fade)
    }

    companion object {

        @JvmStatic
        val instance = Router()
    }
}
