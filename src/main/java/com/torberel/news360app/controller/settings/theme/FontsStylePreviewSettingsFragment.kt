/*
 * Runs the font settings screen: a two-page preview pager with headline and article samples, two
 * rows that open a slide-up font chooser, and a slider that snaps to a font size. Choosing a
 * family in the chooser updates only the preview fragments' explicit families. Closing the chooser
 * writes the choice to FontsManager, but only for premium users or non-premium families, then
 * refreshes the row hints from the preview fragments. onViewCreated must set up pageFragments
 * first, because the preview font families, the pager, the indicator and the hints all read from
 * it.
 */
package com.torberel.news360app.controller.settings.theme

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.torberel.news360app.R
import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.settings.FontSize
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.utils.ViewColorUtils
import com.torberel.news360app.view.pageindicator.PageIndicatorView
import com.torberel.news360app.view.settings.SettingsFontSizeView
import com.torberel.news360app.view.settings.SettingsGroupView
import com.torberel.news360app.view.settings.SettingsRowView

/**
 * Receives the slider's callbacks itself and acts as the chooser's Listener, so changes made in
 * either one reach the previews directly.
 */
class FontsStylePreviewSettingsFragment : BaseStyleSettingsFragment(),
        SeekBar.OnSeekBarChangeListener, FontChooserFragment.Listener {

    /**
     * Implemented by the host activity when it can show the premium landing; restoreRouter picks
     * it up only if the activity implements it.
     */
    interface Router {
        fun showPremiumLanding()
    }

    private var router: Router? = null

    /**
     * Index 0 holds the headlines preview and index 1 the article preview; previewHeadlineFragment
     * and previewArticleFragment cast by these positions.
     */
    lateinit var pageFragments: Array<Fragment>

    lateinit var fontChooserFragment: FontChooserFragment
    lateinit var styleFormatter: StyleFormatter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fonts_style_preview, container, false)
    }

    /**
     * The order matters: pageFragments must exist before the font families, indicator and pager
     * use it, and updateHints needs styleFormatter and the preview families already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        styleFormatter = StyleFormatter(context!!, settingsManager() as com.torberel.news360app.settings.SettingsManager)

        intializePageFragments(savedInstanceState)
        initializePreviewFontFamilies()
        restoreRouter()
        initializeFontChooser()
        initializePageIndicator()
        initializeViewPager()
        initializeListeners()
        intializeFontSizeSlider()

        updateHints()
    }

    /**
     * On restore, the pager's earlier page fragments are still attached to childFragmentManager,
     * so they are reused rather than created again; that way the explicit families set next reach
     * the fragments that are actually shown.
     */
    private fun intializePageFragments(savedInstanceState: Bundle?) {
        lateinit var headlinePreviewFragment: FontsStylePreviewHeadlinesFragment
        lateinit var fontPreviewFragment: FontsStylePreviewArticleFragment

        if (savedInstanceState != null) {
            for (fragment in childFragmentManager.fragments) {
                if (fragment is FontsStylePreviewHeadlinesFragment) {
                    headlinePreviewFragment = fragment
                } else if (fragment is FontsStylePreviewArticleFragment) {
                    fontPreviewFragment = fragment
                }
            }
        } else {
            headlinePreviewFragment = FontsStylePreviewHeadlinesFragment()
            fontPreviewFragment = FontsStylePreviewArticleFragment()
        }

        pageFragments = arrayOf(headlinePreviewFragment, fontPreviewFragment)
    }

    /**
     * Seeds the previews with the saved families; from here on, the preview fragments hold the
     * working selection until the chooser closes.
     */
    private fun initializePreviewFontFamilies() {
        previewHeadlineFragment.explicitHeadlineFontFamily = fontsManager.headlineFontFamily
        previewArticleFragment.explicitHeadlineFontFamily = fontsManager.headlineFontFamily
        previewArticleFragment.explicitTextFontFamily = fontsManager.articleTextFontFamily
    }

    private fun restoreRouter() {
        val activity = activity
        if (activity is Router) {
            router = activity
        }
    }

    private fun initializeListeners() {
        view!!.findViewById<SettingsRowView>(R.id.fontRow1).setOnClickListener { showFontChooser(true) }
        view!!.findViewById<SettingsRowView>(R.id.fontRow2).setOnClickListener { showFontChooser(false) }
    }

    /**
     * The chooser is declared in the layout and starts INVISIBLE rather than GONE, so it keeps its
     * measured height for the slide animation.
     */
    private fun initializeFontChooser() {
        fontChooserFragment = childFragmentManager.findFragmentById(R.id.fontChooserContainer) as FontChooserFragment
        fontChooserFragment.view?.visibility = View.INVISIBLE
    }

    /**
     * Places the thumb at the saved size through the FontSize extension below; the listener is
     * attached only after that.
     */
    private fun intializeFontSizeSlider() {
        view!!.findViewById<AppCompatSeekBar>(R.id.fontSizeSlider).setProgress(settingsManager().fontSize)
        view!!.findViewById<AppCompatSeekBar>(R.id.fontSizeSlider).setOnSeekBarChangeListener(this)
    }

    /**
     * Hints reflect the preview fragments' selection, which may differ from what FontsManager
     * saved if a premium font was refused on close.
     */
    private fun updateHints() {
        val headlineFontFamily = previewArticleFragment.explicitHeadlineFontFamily
        val articleTextFontFamily = previewArticleFragment.explicitTextFontFamily

        view!!.findViewById<SettingsRowView>(R.id.fontRow1).textViewHint.text = styleFormatter.getFontFamilyName(headlineFontFamily)
        view!!.findViewById<SettingsRowView>(R.id.fontRow2).textViewHint.text = styleFormatter.getFontFamilyName(articleTextFontFamily)
    }

    private fun settingsManager(): SettingsManager = SettingsManager.getInstance(context)

    /**
     * Dot count follows pageFragments, and the selected dot colour is the checked state of the
     * scheme's control foreground list.
     */
    private fun initializePageIndicator() {
        view!!.findViewById<PageIndicatorView>(R.id.pageIndicator).setPageCount(pageFragments.size)
        
        val controlForegroundColorList = mainColorScheme.controlForegroundColorList
        view!!.findViewById<PageIndicatorView>(R.id.pageIndicator).setDotColors(ViewColorUtils.getCheckedColor(controlForegroundColorList),
                controlForegroundColorList.defaultColor)
        view!!.findViewById<PageIndicatorView>(R.id.pageIndicator).setDotGap(resources.getDimensionPixelOffset(R.dimen.ap_soccer_match_cell_indicator_gap))
        
        val indicatorDotRadius = UIUtils.convertDipToPixels(3f).toInt()
        view!!.findViewById<PageIndicatorView>(R.id.pageIndicator).setDotRadius(indicatorDotRadius, indicatorDotRadius)
    }

    /**
     * The adapter returns the same fragment instances every time, so the previews configured above
     * are the ones the pager attaches.
     */
    private fun initializeViewPager() {
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getCount(): Int {
                return pageFragments.size
            }

            override fun getItem(position: Int): Fragment {
                return pageFragments[position]
            }
        }

        view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the indicator dots in step with swipes; the other two callbacks do nothing.
            override fun onPageSelected(position: Int) {
                view!!.findViewById<PageIndicatorView>(R.id.pageIndicator).setSelectedPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun getScreenName(): String {
        return "Fonts Style Preview"
    }

    /**
     * Returns true when the back press was used up to close an open chooser, so the host should
     * not handle it too.
     */
    fun onBackPressed(): Boolean {
        if (fontChooserFragment.view?.visibility == View.VISIBLE) {
            closeFontChooser()
            return true
        }

        return false
    }

    /**
     * The chooser is filled with the title, style and current preview family before sliding in, so
     * it can scroll to the selected font.
     */
    private fun showFontChooser(headline: Boolean) {
        val title = resources.getString(if (headline)
            R.string.settings_fonts_chooser_title_headline
        else
            R.string.settings_fonts_chooser_title_article)

        fontChooserFragment.titleText = title
        fontChooserFragment.fontStyle = if (headline) headlineFontStyle else articleTextFontStyle
        fontChooserFragment.selectedFontFamily = if (headline) previewArticleFragment.explicitHeadlineFontFamily else previewArticleFragment.explicitTextFontFamily
        fontChooserFragment.scrollToSelectedFont()

        fontChooserFragment.view?.let {
            setChooserVisibility(it, true)
        }
    }

    /**
     * Slides the chooser between its own measured height below its resting spot and 0. The shadow
     * is hidden before a slide-out and shown only once a slide-in ends, so it never shows while
     * the chooser is moving.
     */
    private fun setChooserVisibility(chooser: View, visible: Boolean) {
        val startOffset = if (visible) chooser.measuredHeight else 0
        val endOffset = if (visible) 0 else chooser.measuredHeight

        chooser.translationY = startOffset.toFloat()

        if (visible) {
            chooser.visibility = View.VISIBLE
        } else {
            // Hide the shadow before the chooser slides out
            view!!.findViewById<ImageView>(R.id.fontChooserShadow).visibility = View.INVISIBLE
        }

        chooser.animate()
                .translationY(endOffset.toFloat())
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    // Uses view?. because the fragment's view may already be gone when the 300 ms
                    // animation ends.
                    override fun onAnimationEnd(animation: Animator) {
                        if (visible) {
                            view?.findViewById<ImageView>(R.id.fontChooserShadow)?.visibility = View.VISIBLE
                        } else {
                            chooser.visibility = View.INVISIBLE
                        }
                    }
                })
                .start()
    }

    /**
     * Recolours the rows and the pager divider after the base class applies the new scheme.
     */
    public override fun updateColorScheme() {
        super.updateColorScheme()

        view!!.findViewById<SettingsGroupView>(R.id.fontGroup).updateColors()
        view!!.findViewById<SettingsRowView>(R.id.fontRow1).updateColors()
        view!!.findViewById<SettingsRowView>(R.id.fontRow2).updateColors()
        view!!.findViewById<SettingsFontSizeView>(R.id.fontSizeRow).updateColors()

        view!!.findViewById<View>(R.id.pagerDivider).setBackgroundColor(headlineColorScheme.dividerColor)
    }

    /**
     * Whether this is the headline or the article choice comes from the chooser's style, since
     * showFontChooser set it to SemiBold for headlines. A headline change updates both previews,
     * because the article preview shows a headline too; nothing is saved here.
     */
    override fun onFontFamilySelected(fontFamily: FontsManager.FontFamily?) {
        val forHeadline = fontChooserFragment.fontStyle == headlineFontStyle
        statisticsDispatcher.updateFont(fontChooserFragment.selectedFontFamily, forHeadline)

        if (forHeadline) {
            previewArticleFragment.explicitHeadlineFontFamily = fontChooserFragment.selectedFontFamily
            previewHeadlineFragment.explicitHeadlineFontFamily = fontChooserFragment.selectedFontFamily
        } else {
            previewArticleFragment.explicitTextFontFamily = fontChooserFragment.selectedFontFamily
        }
    }

    override fun onDonePressed() {
        closeFontChooser()
    }

    private fun closeFontChooser() {
        // A premium family is saved only while the profile's premium is active; a missing profile
        // counts as not premium. In every case the hints are refreshed and the chooser slides out.
        val canClose = isPremiumActive || !GApp.instance.isFontFamilyPremium(fontChooserFragment.selectedFontFamily)

        if (canClose) {
            if (fontChooserFragment.fontStyle == headlineFontStyle) {
                FontsManager.getInstance(context).setHeadlineFontFamily(fontChooserFragment.selectedFontFamily)
            } else {
                FontsManager.getInstance(context).setArticleTextFontFamily(fontChooserFragment.selectedFontFamily)
            }
        }

        updateHints()
        hideFontsChooser()
    }

    private fun hideFontsChooser() {
        fontChooserFragment.view?.let {
            setChooserVisibility(it, false)
        }
    }

    override fun getViewTitle(): String {
        return getString(R.string.settings_style_fonts)
    }

    /**
     * Setting progress in code reports fromUser as false, so the snap below does not come back
     * into this branch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser && seekBar != null) {
            // Splits the track into 2*(n-1) half-steps, with n being the number of FontSize
            // values. For example, with max 99 and 5 sizes, rangeSize = 100/8 = 12. Progress 49
            // then gives (49+12)/24 = 2, and progress 99 gives 111/24 = 4.
            val rangeSize = (seekBar.max + 1) / ((FontSize.values().size - 1) * 2)
            val position = (progress + rangeSize) / (rangeSize * 2)

            val fontSize = FontSize.values()[position]

            // Moves the thumb to the exact spot for the chosen size before saving it, and only the
            // article preview is rebuilt.
            seekBar.setProgress(fontSize)
            settingsManager().fontSize = fontSize

            // Update preview
            previewArticleFragment.buildLayout()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Maps an ordinal back to progress. With max 99 and 5 sizes, ordinal 2 gives 100*2/4-1 = 49,
     * and ordinal 4 gives 99, which onProgressChanged maps back to the same ordinal.
     */
    private fun SeekBar.setProgress(fontSize: FontSize) {
        progress = (max + 1) * fontSize.ordinal / (FontSize.values().size - 1) - 1
    }

    /**
     * Checks the preview selection, not the saved one, so it also counts premium fonts that were
     * chosen but refused on close.
     */
    fun hasSelectedPremiumFonts() = GApp.instance.isFontFamilyPremium(previewArticleFragment.explicitHeadlineFontFamily) ||
            GApp.instance.isFontFamilyPremium(previewArticleFragment.explicitTextFontFamily)

    /**
     * Depends on the order set in intializePageFragments; any other order would fail with a cast
     * error here.
     */
    private val previewHeadlineFragment: FontsStylePreviewHeadlinesFragment
        get() = pageFragments[0] as FontsStylePreviewHeadlinesFragment

    private val previewArticleFragment: FontsStylePreviewArticleFragment
        get() = pageFragments[1] as FontsStylePreviewArticleFragment

    private val headlineFontStyle: FontsManager.FontStyle
        get() = FontsManager.FontStyle.SemiBold

    private val articleTextFontStyle: FontsManager.FontStyle
        get() = FontsManager.FontStyle.Regular

    /**
     * A missing profile counts as not premium.
     */
    private val isPremiumActive: Boolean
        get() = profile?.isPremiumActive ?: false

    private val profile: Profile?
        get() = ProfileHolder.getInstance(context).profile
}
