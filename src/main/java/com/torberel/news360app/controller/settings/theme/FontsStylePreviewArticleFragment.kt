/*
 * Previews the chosen headline and body fonts on a sample article shown by a child
 * ArticleTextFragment. It loads a preview headline, blocks interaction, and on the first pre-draw
 * asks LayoutManager for a text layout built from the measured width. A result is applied only if
 * it still matches the current width and insets. A headline font change swaps the typeface in
 * place, while a body font change needs a new layout. The remaining ArticleTextFragmentListener
 * callbacks do nothing.
 */
package com.torberel.news360app.controller.settings.theme

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.controller.article.ArticleTextFragment
import com.torberel.news360app.model.article.layoutmanager.LayoutManager
import com.torberel.news360app.model.article.layoutmanager.LayoutOptions
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.model.deprecated.model.images.NewsImage
import com.torberel.news360app.model.deprecated.model.videos.Video
import com.torberel.news360app.model.deprecated.model.videos.VideoPoster
import com.torberel.news360app.model.entity.image.Image
import com.torberel.news360app.model.entity.profile.theme.Tag
import com.torberel.news360app.model.entity.profile.theme.Theme
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.statistics.N360Statistics
import com.torberel.news360app.ui.view.textcore.Layout
import com.torberel.news360app.ui.view.textcore.WrappingLayout

class FontsStylePreviewArticleFragment : BaseFragment(), ArticleTextFragment.ArticleTextFragmentListener {

    /**
     * Assigned in initializeArticleTextFragment; the setters below touch it only when view is
     * non-null.
     */
    lateinit var articleTextFragment: ArticleTextFragment

    var explicitHeadlineFontFamily: FontsManager.FontFamily = FontsManager.FontFamily.Rubik
        set(value) {
            field = value
            if (view != null) {
                // Headline typeface is updated in place without a new text layout.
                articleTextFragment.updateHeadlineTypeface(value)
            }
        }

    var explicitTextFontFamily: FontsManager.FontFamily = FontsManager.FontFamily.Proxima
        set(value) {
            field = value
            if (view != null) {
                // The body font is part of LayoutOptions, so a new layout must be built.
                buildLayout()
            }
        }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_fonts_style_preview_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeArticleTextFragment()
    }

    private fun initializeArticleTextFragment() {
        // The child is looked up by R.id.articlePreview; the hard cast throws if it is missing or
        // of another type.
        articleTextFragment = childFragmentManager.findFragmentById(R.id.articlePreview) as ArticleTextFragment
        articleTextFragment.setListener(this)

        val headline = PreviewHeadlineFactory().createArticleHeadline(resources)
        articleTextFragment.updateText(headline)
        articleTextFragment.updateHeadlineTypeface(explicitHeadlineFontFamily)

        articleTextFragment.timeView.isClickable = false
        articleTextFragment.moreView.isClickable = false
        articleTextFragment.tagsPanel.isClickable = false
        articleTextFragment.relatedInterestsContainer.visibility = View.GONE

        // Waits for pre-draw so that textView has a measured width before the layout options read
        // it. The listener removes itself first so this runs once.
        view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view?.viewTreeObserver?.removeOnPreDrawListener(this)

                articleTextFragment.view?.setOnClickListener { }
                // Returning true marks every touch that reaches the article's root view as
                // consumed.
                articleTextFragment.view?.setOnTouchListener { _, _ -> true }

                buildLayout()

                // Returning true lets this frame draw.
                return true
            }
        })
    }

    /**
     * The article fragment reports that its current layout no longer fits, so a fresh one is
     * requested.
     */
    override fun onLayoutInvalidated(articleFragment: ArticleTextFragment) {
        buildLayout()
    }

    fun buildLayout() {
        LayoutManager.getInstance(requireActivity())
            .layout(articleTextFragment.headline, layoutOptions, object : LayoutManager.LayoutCompletion {
                override fun onLayout(layout: Layout?) {
                    if (view == null || articleTextFragment.view == null)
                        return

                    if (isLayoutValid(layout as WrappingLayout)) {
                        articleTextFragment.onLayoutReady(layout, false)
                    }
                }
            })
    }

    /**
     * Discards a layout built for stale measurements: options capture width and left inset at
     * request time, so a layout built for width 1080 is rejected if textView now measures 1000.
     */
    private fun isLayoutValid(layout: WrappingLayout): Boolean {
        val isLeftValid = layout.leftInset == articleTextFragment.leftTextInset
        val isRightValid = layout.rightInset == articleTextFragment.rightTextInset
        val isSizeValid = layout.width == articleTextFragment.textView.measuredWidth

        return isLeftValid && isRightValid && isSizeValid
    }

    /**
     * Recomputed on every access from the current measured width, left inset, saved font size and
     * explicitTextFontFamily.
     */
    private val layoutOptions: LayoutOptions
        get() {
            val fontSize = SettingsManager.getInstance(requireActivity()).getFontSize()

            val width: Int = articleTextFragment.textView.measuredWidth
            val leftInset: Int = articleTextFragment.leftTextInset

            return LayoutOptions(width, leftInset, fontSize, explicitTextFontFamily, false, false, false)
        }

    /**
     * The preview always counts as visible.
     */
    override fun isFragmentVisible(fragment: ArticleTextFragment): Boolean {
        return true
    }

    /**
     * This and the following callbacks do nothing in the preview, and isSourceAddedToHome always
     * reports false.
     */
    override fun onTryAgain() {

    }

    override fun showRelatedHeadline(articleFragment: ArticleTextFragment, headline: Headline, data: N360Statistics.ArticleViewData) {

    }

    override fun onContinueReading() {

    }

    override fun onSummaryWillExpand() {
        
    }

    override fun onPromoAddToHomeClick(promoText: String) {
        
    }

    override fun onThemeSubscribeClick(theme: Theme) {

    }

    override fun showTag(tag: Tag, place: N360Statistics.ThemePlace) {
        
    }

    override fun isSourceAddedToHome(): Boolean = false

    override fun showImageGallery(image: NewsImage) {

    }

    override fun showVideo(video: Video) {

    }

    override fun showMore() {

    }

    override fun onOpenWeb() {

    }

    override fun loadImage(image: NewsImage) {

    }

    override fun loadVideoPoster(videoPoster: VideoPoster) {

    }

    override fun loadLogoImage(logoImageView: ImageView, image: Image, placeholder: Drawable?) {
        
    }
}
