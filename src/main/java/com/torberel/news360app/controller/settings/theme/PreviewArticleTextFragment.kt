/*
 * Article-text screen for the font preview, with impression tracking, related interests and the
 * pressed-state source colours switched off.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.res.ColorStateList
import com.torberel.news360app.controller.article.ArticleTextFragment
import com.torberel.news360app.controller.helper.ImpressionsTracker
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.statistics.N360Statistics

class PreviewArticleTextFragment : ArticleTextFragment() {

    override fun initializeTracker() {
        // Every tracker method is overridden with an empty body, so preview impressions are not
        // recorded.
        tracker = object : ImpressionsTracker() {
            override fun end() {}
            override fun setListener(listener: ImpressionsTracker.Listener?) {}
            override fun update(headlines: List<Headline>, viewStats: List<N360Statistics.ArticleViewData>) {}
        }
    }

    override fun getSourceColorList(): ColorStateList? =
            ColorStateList.valueOf(getColorScheme().sourceColor.defaultColor)

    override fun canShowRelatedInterests(): Boolean = false
}
