/*
 * Fills one small-feature row with the title, subtitle and icon for a single premium feature. Each
 * function sets the row's title and subtitle strings and its image drawable from resources,
 * through the holder's `containerView` and `context`. They change content only; the holder's
 * `init` has already set the typefaces. The introduction card calls one of them on each freshly
 * inflated row.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.widget.ImageView
import android.widget.TextView

import com.torberel.news360app.R

/**
 * Used on page 1 for new users in list mode, or on page 0 outside list mode.
 */
fun ActionPromoSmallFeatureViewHolder.bindNoAds() {
    containerView.findViewById<TextView>(R.id.title).text = context.getString(R.string.ap_premium_introduction_feature_title_no_ads)
    containerView.findViewById<TextView>(R.id.subtitle).text = context.getString(R.string.ap_premium_introduction_feature_subtitle_no_ads)
    containerView.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.ap_premium_ads))
}


/**
 * Used on page 1 for new users in list mode, or on page 0 outside list mode on extra-large screens
 * only.
 */
fun ActionPromoSmallFeatureViewHolder.bindAudioBriefing() {
    containerView.findViewById<TextView>(R.id.title).text = context.getString(R.string.ap_premium_introduction_feature_title_audio_briefing)
    containerView.findViewById<TextView>(R.id.subtitle).text = context.getString(R.string.ap_premium_introduction_feature_subtitle_audio_briefing)
    containerView.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.ap_premium_tts))
}


/**
 * Always on page 0, placed first, ahead of `bindPureBlack`.
 */
fun ActionPromoSmallFeatureViewHolder.bindMoreThemes() {
    containerView.findViewById<TextView>(R.id.title).text = context.getString(R.string.ap_premium_introduction_feature_title_themes)
    containerView.findViewById<TextView>(R.id.subtitle).text = context.getString(R.string.ap_premium_introduction_feature_subtitle_themes)
    containerView.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.ap_premium_themes))
}


fun ActionPromoSmallFeatureViewHolder.bindPureBlack() {
    containerView.findViewById<TextView>(R.id.title).text = context.getString(R.string.ap_premium_introduction_feature_title_black_mode)
    containerView.findViewById<TextView>(R.id.subtitle).text = context.getString(R.string.ap_premium_introduction_feature_subtitle_black_mode)
    containerView.findViewById<ImageView>(R.id.image_container).setImageDrawable(context.getDrawable(R.drawable.ap_premium_oled))
}
