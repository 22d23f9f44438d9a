/*
 * Builds a premium-introduction promo card. Its title, button text and colours depend on `type`,
 * and its feature rows sit in a pager of one or two pages with a dot indicator. Construction and
 * every assignment to `type` run `reloadPager`, which does four things in turn: it recomputes
 * `pageCount`, configures the indicator from it, installs a fresh adapter and page-change
 * listener, and binds the title and button. Each page is a vertical `LinearLayout` of inflated
 * small-feature rows, filled by the binder extension functions. After a page is added, a posted
 * relayout tells `listener` so the host can re-measure. `updateLayout` adjusts the spacers, button
 * margins and logo by screen size class.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.torberel.news360app.R
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.ui.view.WrapViewPager
import com.torberel.news360app.utils.ViewColorUtils
import com.torberel.news360app.view.pageindicator.PageIndicatorView

import kotlinx.android.extensions.LayoutContainer

class ActionPromoPremiumIntroductionViewHolder(override val containerView: View, isListMode: Boolean) :
    ActionPromoViewHolder(containerView, isListMode),
    LayoutContainer {

    /**
     * Called once per instantiated page, after that page's posted layout requests run. While it is
     * null, pages are still laid out but nobody is told.
     */
    var listener: Listener? = null

    /**
     * Assigning `type` always rebuilds the pager and rebinds the card, even when the new value
     * equals the old one.
     */
    var type: Type = Type.NewUser
        set(value) {
            field = value
            reloadPager()
        }

    /**
     * Set by `resetCount` on each reload. The adapter's `getCount` returns it directly, and the
     * indicator copies it during `initializePageIndicator`.
     */
    var pageCount = 2

    /**
     * A property's initial value does not run its setter, so `init` must call `reloadPager` itself
     * for the default `NewUser`.
     */
    init {
        applyTypefaces()
        reloadPager()
    }

    override fun needDisableRounded(): Boolean = isListMode

    /**
     * The order matters. `resetCount` must run first, because both the indicator and the adapter
     * read `pageCount`.
     */
    private fun reloadPager() {
        resetCount()
        initializePageIndicator()
        setupViewPagerAdapter()
        bindCardWithType()
    }

    /**
     * The two size checks compare the same value against different constants, so at most one of
     * them is true.
     */
    private val isLargeLayout: Boolean
        get() = UIUtils.getScreenLayoutSizeParam(context) == Configuration.SCREENLAYOUT_SIZE_LARGE
    val isXLargeLayout: Boolean
        get() = UIUtils.getScreenLayoutSizeParam(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE


    private fun resetCount() {
        // For example, list mode with `NewUser` gives 2 pages. Non-list mode, or any other type,
        // gives 1 page.
        pageCount = if (isListMode && type == Type.NewUser) 2 else 1
    }

    /**
     * Gives the title a semi-bold face and the button the default face.
     */
    fun applyTypefaces() {
        val fontsManager = FontsManager.getInstance(context)
        containerView.findViewById<TextView>(R.id.title).apply {
            typeface = fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold)
        }
        containerView.findViewById<TextView>(R.id.learnMoreButton).apply {
            typeface = fontsManager.defaultTypeface
        }
    }

    private fun setupViewPagerAdapter() {
        containerView.findViewById<WrapViewPager>(R.id.viewPager).adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return pageCount
            }

            // Each page gets 16dp of bottom padding. Turning off `clipToPadding` lets children
            // draw into that padding.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val layout = LinearLayout(container.context)
                layout.orientation = LinearLayout.VERTICAL
                // Stores the position as a tag on the page; `destroyItem` clears it again.
                layout.setTag(R.id.position, position)
                layout.clipToPadding = false
                layout.setPadding(0, 0, 0, UIUtils.convertDipToPixels(16f).toInt())

                fillPage(layout, position)

                container.addView(layout, 0)

                // Posting defers the relayout until the current pass ends. Then the page, the
                // card's inner content and the pager are re-measured with the new page in place.
                container.post({
                    layout.requestLayout()
                    containerView.findViewById<LinearLayout>(R.id.inner_content).requestLayout()
                    container.requestLayout()
                    listener?.onPageLayoutRequested()
                })

                return layout
            }

            // Page 0 always holds the themes and pure-black rows. In list mode with `NewUser`,
            // page 1 adds the no-ads and audio rows. Outside list mode there is only one page, so
            // `fillTabletPageIfNeeded` appends those rows to page 0 instead.
            fun fillPage(layout: LinearLayout, position: Int) {
                if (position == 0) {
                    createFeatureView(layout).bindMoreThemes()
                    createFeatureView(layout).bindPureBlack()
                    fillTabletPageIfNeeded(layout)
                } else if (type == Type.NewUser) {
                    createFeatureView(layout).bindNoAds()
                    createFeatureView(layout).bindAudioBriefing()
                }
            }

            // Outside list mode, on an extra-large screen, page 0 ends with four rows: themes,
            // pure black, no ads and audio. On smaller screens the audio row is left out.
            private fun fillTabletPageIfNeeded(layout: LinearLayout) {
                if (!isListMode) {
                    createFeatureView(layout).bindNoAds()
                    if (isXLargeLayout) {
                        createFeatureView(layout).bindAudioBriefing()
                    }
                }
            }

            // Inflating with a null parent drops the root's layout attributes, so each row gets
            // this `LinearLayout`'s default params when added.
            private fun createFeatureView(layout: LinearLayout): ActionPromoSmallFeatureViewHolder {
                val view = LayoutInflater.from(layout.context).inflate(R.layout.action_promo_small_feature, null)
                layout.addView(view)
                return ActionPromoSmallFeatureViewHolder(view)
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                `object` as View
                `object`.setTag(null)
                container.removeView(`object`)
            }
        }

        // Keeps the indicator's selected dot in step with the pager's current page.
        containerView.findViewById<WrapViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i2: Int) {}

            override fun onPageSelected(position: Int) {
                containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).setSelectedPage(position)
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
    }

    /**
     * The indicator is shown only when there is more than one page. Its selected dot takes the
     * checked colour of the `ap_control_selector` list, and the other dots take that list's
     * default colour. Both dot radii are 3dp.
     */
    private fun initializePageIndicator() {
        if (pageCount > 1) {
            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).visibility = View.VISIBLE
            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).pageCount = pageCount
            val colorResource = context.resources.getColorStateList(R.color.ap_control_selector)
            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).setDotColors(ViewColorUtils.getCheckedColor(colorResource), colorResource.defaultColor)

            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).dotGap = resources.getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_gap)
            val value = UIUtils.convertDipToPixels(3f).toInt()
            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).setDotRadius(value, value)
        } else {
            containerView.findViewById<PageIndicatorView>(R.id.pageIndicator).visibility = View.GONE
        }
    }

    private fun bindCardWithType() {
        when (type) {
            Type.NewUser -> bindNewUser()
            Type.OldPremiumUser -> bindOldPremiumUser()
            Type.OldNonPremiumUser -> bindOldNonPremiumUser()
        }
    }

    /**
     * `NewUser` and `OldNonPremiumUser` share the button text, the green tint and the text colour;
     * they differ only in title.
     */
    private fun bindNewUser() {
        containerView.findViewById<TextView>(R.id.title).text = resources.getString(R.string.ap_premium_introduction_title_new_users)
        containerView.findViewById<TextView>(R.id.learnMoreButton).text = resources.getString(R.string.ap_premium_introduction_button)
        containerView.findViewById<TextView>(R.id.learnMoreButton).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.ap_premium_intro_button_green_bg_color))
        containerView.findViewById<TextView>(R.id.learnMoreButton).setTextColor(ColorStateList.valueOf(resources.getColor(R.color.ap_premium_button_text_color)))
    }

    /**
     * Only this type uses its own button text, the non-green tint and the accent text colour.
     */
    private fun bindOldPremiumUser() {
        containerView.findViewById<TextView>(R.id.title).text = resources.getString(R.string.ap_premium_introduction_title_old_premium)
        containerView.findViewById<TextView>(R.id.learnMoreButton).text = resources.getString(R.string.ap_premium_introduction_old_user_button)
        containerView.findViewById<TextView>(R.id.learnMoreButton).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.ap_premium_intro_button_bg_color))
        containerView.findViewById<TextView>(R.id.learnMoreButton).setTextColor(ColorStateList.valueOf(resources.getColor(R.color.accent_color)))
    }

    private fun bindOldNonPremiumUser() {
        containerView.findViewById<TextView>(R.id.title).text = resources.getString(R.string.ap_premium_introduction_title_old_non_premium)
        containerView.findViewById<TextView>(R.id.learnMoreButton).text = resources.getString(R.string.ap_premium_introduction_button)
        containerView.findViewById<TextView>(R.id.learnMoreButton).backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.ap_premium_intro_button_green_bg_color))
        containerView.findViewById<TextView>(R.id.learnMoreButton).setTextColor(ColorStateList.valueOf(resources.getColor(R.color.ap_premium_button_text_color)))
    }

    /**
     * On large and extra-large screens both spacers get weight 1, which centres the content.
     * Smaller screens get fixed 32dp spacers. Button margins always come from dimension resources.
     * The logo is hidden only on large screens, not extra-large ones.
     */
    override fun updateLayout() {
        val topSpacer =
            containerView.findViewById<View>(R.id.top_spacer).layoutParams as LinearLayout.LayoutParams
        if (isLargeLayout || isXLargeLayout) {
            updateParamsWeight(topSpacer, 1)
            val bottomSpacer =
                containerView.findViewById<View>(R.id.bottom_spacer).layoutParams as LinearLayout.LayoutParams
            updateParamsWeight(bottomSpacer, 1)
        } else {
            updateParamsHeight(topSpacer, UIUtils.convertDipToPixels(32f).toInt())
            val bottomSpacer =
                containerView.findViewById<View>(R.id.bottom_spacer).layoutParams as LinearLayout.LayoutParams
            updateParamsHeight(bottomSpacer, UIUtils.convertDipToPixels(32f).toInt())

        }
        val layoutParams =
            containerView.findViewById<TextView>(R.id.learnMoreButton).layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = dipFromDimen(R.dimen.ap_premium_intro_button_top_margin)
        layoutParams.leftMargin =
            dipFromDimen(R.dimen.ap_premium_intro_button_horizontal_margin)
        layoutParams.rightMargin =
            dipFromDimen(R.dimen.ap_premium_intro_button_horizontal_margin)
        containerView.findViewById<TextView>(R.id.learnMoreButton).layoutParams = layoutParams

        if (isLargeLayout) {
            containerView.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        }
    }

    /**
     * Returns whole pixels via `getDimensionPixelOffset`, which is assigned directly to the
     * margins.
     */
    private fun dipFromDimen(id: Int): Int {
        return resources.getDimensionPixelOffset(id)
    }

    /**
     * Selects the title, the button styling and whether page 1 exists.
     */
    enum class Type {
        NewUser,
        OldPremiumUser,
        OldNonPremiumUser
    }

    /**
     * Lets the host react when a page has requested a new layout.
     */
    interface Listener {
        fun onPageLayoutRequested()
    }
}
