/*
 * Shows a settings screen where the user picks one of three colour schemes for either the dark or
 * the light mode, chosen by the IsDarkArgument flag, next to a headline preview drawn in the
 * chosen scheme that cannot be tapped. onCreate builds the cell factory and a colour scheme read
 * from the stored settings. onViewCreated then renders the preview and binds three rows, each
 * mapped to a scheme by getColorSchemeForRow and mapped back by getRowIndexForColorScheme. A row
 * click rebuilds currentApplicationColorScheme, recolours the group, rows, radio buttons and
 * preview, and reports the colour mode, but saves the choice only when premium is active. Views
 * are looked up again on every access, so anything that uses requireView must run after
 * onCreateView.
 */
package com.torberel.news360app.controller.settings.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatRadioButton

import com.torberel.news360app.R
import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactoryListenerAdapter
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.controller.main.ActionBarClient
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.model.deprecated.model.images.NewsImage
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.settings.ColorScheme
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.utils.ViewColorUtils
import com.torberel.news360app.view.settings.SettingsGroupView
import com.torberel.news360app.view.settings.SettingsRowView

class ThemeStylePreviewSettingsFragment : BaseStyleSettingsFragment(), ActionBarClient {

    /**
     * The scheme being previewed, which is not always the stored one; the action bar getters,
     * backgroundColor and updatePreviewColor all read it, so they fail if called before onCreate
     * sets it.
     */
    lateinit var currentApplicationColorScheme: ApplicationColorScheme

    lateinit var cellFactory: HeadlineCellFactory
    /**
     * One fixed cell type, used both for list holders and for standalone headline cells.
     */
    val viewType: HeadlineLayoutPage.CellType = HeadlineLayoutPage.CellType.Normal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeCellFactory()
        currentApplicationColorScheme = createApplicationColorScheme()
    }

    private fun initializeCellFactory() {
        cellFactory = HeadlineCellFactory(context, 1)
        cellFactory.setListener(
            object : HeadlineCellFactoryListenerAdapter() {
                // The parent is resolved lazily, so it works only once the fragment's view exists.
                override fun getParent(): ViewGroup? {
                    return requireView().findViewById(R.id.previewContainer)
                }
                // The image's own loaded callback is called at once with the same image; a null
                // image or a missing callback does nothing.
                override fun loadNewsImage(image: NewsImage?) {
                    if(image != null) {
                        image.onLoadCallback?.onNewsImageLoaded(image)
                    }
                }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_theme_style_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty click listener plus a touch listener that returns true consume every touch, so
        // the preview cannot be tapped or scrolled.
        requireView().findViewById<FrameLayout>(R.id.previewContainer).setOnClickListener {  }
        requireView().findViewById<FrameLayout>(R.id.previewContainer).setOnTouchListener { _, _ -> true }

        addPreview()
        bindRows()
    }

    private fun onRowClicked(rowIndex: Int) {
        // Each read of the property builds a new array with fresh lookups, so it is read once
        // here.
        val radioButtons = radioButtons

        // All three are cleared and then the clicked one is checked, so exactly one radio button
        // stays checked.
        for (radioButton in radioButtons) {
            radioButton.isChecked = false
        }

        radioButtons[rowIndex].isChecked = true

        // The preview switches even for users without premium; only the saving step below depends
        // on premium.
        val colorScheme = getColorSchemeForRow(rowIndex)
        setColorScheme(colorScheme)

        statisticsDispatcher.updateColorMode(ColorSchemeManager.getColorModeType(colorScheme))

        // Without premium the choice lives only in currentApplicationColorScheme, so reopening the
        // screen shows the stored scheme again.
        if (isPremiumActive) {
            storeColorScheme(colorScheme)
        }
    }

    private fun addPreview() {

        // Clearing first keeps repeated calls from stacking previews, since updatePreviewColor
        // recolours only child 0.
        requireView().findViewById<FrameLayout>(R.id.previewContainer).removeAllViews()

        val headlineFactory = PreviewHeadlineFactory()
        val preview = createPreview(headlineFactory.createHeadline(resources))
        preview.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<FrameLayout>(R.id.previewContainer).addView(preview)

        updatePreviewColor()

    }

    private fun updatePreviewColor() {
        // Guards against recolouring before addPreview has inserted a child.
        if(requireView().findViewById<FrameLayout>(R.id.previewContainer).childCount > 0) {
            cellFactory.updateHeadlineViewColors(requireView().findViewById<FrameLayout>(R.id.previewContainer).getChildAt(0), currentApplicationColorScheme)
        }
    }

    private fun createPreview(headline: Headline): View {
        // The global list-mode flag decides between a list holder and a standalone headline cell.
        val listMode = isListMode

        cellFactory.setListMode(listMode)

        var view: View
        if (listMode) {
            val viewHolder = cellFactory.getListHolder(viewType)
            cellFactory.bindListHolder(viewHolder, headline, viewType)
            view = viewHolder.itemView
        } else {
            // The !! throws if the factory returns no cell for this type.
            view = cellFactory.getHeadlineCell(viewType, null, headline)!!
        }

        cellFactory.setClickable(view, false)

        return view
    }

    private fun bindRows() {
        val styleFormatter = StyleFormatter(context!!, settings as com.torberel.news360app.settings.SettingsManager)
        val rows = rows

        var colorScheme: ColorScheme
        var textRes: Int
        var row: SettingsRowView

        // Row index maps to a scheme by mode; for example, on the dark screen i = 1 gives
        // DarkGray, and on the light screen it gives LightBlue.
        for (i in rows.indices) {
            colorScheme = getColorSchemeForRow(i)
            textRes = styleFormatter.getResForSchemeName(colorScheme)
            row = rows[i]
            row.textView.text = getString(textRes)
            rows[i].textView.typeface = fontsManager.defaultTypeface
            // The badge marks premium schemes only for users whose premium is not active.
            if (!isPremiumActive && GApp.instance.isPremiumColorScheme(colorScheme)) {
                setPremiumBadge(rows[i].textView)
            }
            // Each listener captures its own i, so a click on row 2 calls onRowClicked(2).
            rows[i].setOnClickListener{ onRowClicked(i) }
        }

        val colorScheme1 = currentApplicationColorScheme.colorScheme
        // For example, a stored LightSepia gives index 2, while DarkBlue, LightWhite or any
        // unlisted scheme gives 0.
        val index = getRowIndexForColorScheme(colorScheme1)
        val radioButton = radioButtons[index]
        radioButton.isChecked = true
    }

    private fun setPremiumBadge(view: TextView) {
        val drawable = AppCompatResources.getDrawable(
            view.context, R.drawable.settings_premium_badge
        )
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // A padding of 6 dp is converted to pixels so the badge sits the same distance from the
        // text on any screen density.
        view.compoundDrawablePadding = UIUtils.convertDipToPixels(6f).toInt()
    }

    private fun setColorScheme(colorScheme: ColorScheme) {
        currentApplicationColorScheme = createApplicationColorScheme(colorScheme)
        updateColorScheme()
    }

    private fun storeColorScheme(colorScheme: ColorScheme) {
        // The choice goes into the dark or the light slot to match this screen, and the manager is
        // then asked to resolve the active scheme again.
        if (isDark) {
            settingsManager.darkColorScheme = colorScheme
        } else {
            settingsManager.lightColorScheme = colorScheme
        }
        colorSchemeManager.requestResolveScheme()
    }

    override fun updateColorScheme() {
        // The base colours are applied first; the calls below then recolour the group, rows, radio
        // buttons and preview with the previewed main scheme.
        super.updateColorScheme()

        val colorScheme = currentApplicationColorScheme.mainColorScheme

        //Set container color
        requireView().findViewById<SettingsGroupView>(R.id.themeGroup).updateColors(colorScheme)

        //Set rows color
        requireView().findViewById<SettingsRowView>(R.id.themeRow1).updateColors(colorScheme)
        requireView().findViewById<SettingsRowView>(R.id.themeRow2).updateColors(colorScheme)
        requireView().findViewById<SettingsRowView>(R.id.themeRow3).updateColors(colorScheme)

        //Set radio buttons color
        ViewColorUtils.updateRadioButtonColor(requireView().findViewById(R.id.radioButton1), colorScheme)
        ViewColorUtils.updateRadioButtonColor(requireView().findViewById(R.id.radioButton2), colorScheme)
        ViewColorUtils.updateRadioButtonColor(requireView().findViewById(R.id.radioButton3), colorScheme)

        //Set preview color
        updatePreviewColor()
    }

    /**
     * The action bar follows the previewed scheme, so it changes as soon as a row is clicked, even
     * if nothing is saved.
     */
    override val actionBarColor: Int get() {
        return currentApplicationColorScheme.mainColorScheme.actionBarColor
    }

    override val actionBarTextColor: Int get() {
        return currentApplicationColorScheme.mainColorScheme.actionBarTextColor
    }

    override val actionBarBackIconId: Int get() {
        return currentApplicationColorScheme.mainColorScheme.actionBarBackIconId
    }

    override fun getViewTitle(): String {
        // The title resource depends on whether this screen edits the dark or the light scheme.
        val titleId = if (isDark) R.string.settings_style_preview_title_dark else R.string.settings_style_preview_title_light
        return resources.getString(titleId)
    }

    override fun getScreenName(): String {
        // These fixed names tell the dark and light versions of the screen apart.
        return if (isDark) "Theme Style Preview Dark" else "Theme Style Preview Light"
    }

    /**
     * Reads the stored scheme for this screen's mode, used once in onCreate as the starting
     * selection.
     */
    private fun createApplicationColorScheme(): ApplicationColorScheme {
        val colorScheme: ColorScheme
        if (isDark) {
            colorScheme = settingsManager.darkColorScheme
        } else {
            colorScheme = settingsManager.lightColorScheme
        }
        return createApplicationColorScheme(colorScheme)
    }

    private fun createApplicationColorScheme(colorScheme: ColorScheme): ApplicationColorScheme {
        return ApplicationColorScheme(context, colorScheme)
    }

    private val rows: Array<SettingsRowView>
        get() = arrayOf(
            requireView().findViewById(R.id.themeRow1),
            requireView().findViewById(R.id.themeRow2),
            requireView().findViewById(R.id.themeRow3)
        )

    private val radioButtons: Array<AppCompatRadioButton>
        get() = arrayOf(
            requireView().findViewById(R.id.radioButton1),
            requireView().findViewById(R.id.radioButton2),
            requireView().findViewById(R.id.radioButton3)
        )

    /**
     * Any index outside 0–2 falls back to the first scheme of the mode.
     */
    private fun getColorSchemeForRow(rowIndex: Int): ColorScheme {
        return if (isDark) {
            when (rowIndex) {
                0 -> ColorScheme.DarkBlue
                1 -> ColorScheme.DarkGray
                2 -> ColorScheme.DarkBlack
                else -> ColorScheme.DarkBlue
            }
        } else {
            when (rowIndex) {
                0 -> ColorScheme.LightWhite
                1 -> ColorScheme.LightBlue
                2 -> ColorScheme.LightSepia
                else -> ColorScheme.LightWhite
            }
        }
    }

    /**
     * This reverses getColorSchemeForRow; it does not check the mode, so LightBlue and DarkGray
     * both give 1.
     */
    private fun getRowIndexForColorScheme(colorScheme: ColorScheme): Int {
        var index = 0

        when (colorScheme) {
            ColorScheme.LightSepia -> {
                index = 2
            }
            ColorScheme.LightBlue -> {
                index = 1
            }
            ColorScheme.DarkBlack -> {
                index = 2
            }
            ColorScheme.DarkGray -> {
                index = 1
            }
            else -> {
            }
        }
        return index
    }

    /**
     * The screen background takes the headline background colour of the previewed scheme.
     */
    override val backgroundColor: Int
        get() = currentApplicationColorScheme.headlineColorScheme.backgroundColor

    private val isDark: Boolean
        get() = if (arguments != null) {
            requireArguments().getBoolean(IsDarkArgument, false)
        } else false

    /**
     * The manager is fetched again from the current context on every access.
     */
    private val settingsManager: SettingsManager
        get() = SettingsManager.getInstance(context)

    private val isPremiumActive: Boolean
        get() {
            val profile = profile
            // No profile counts as premium not active.
            return profile?.isPremiumActive ?: false
        }

    private val isListMode: Boolean
        get() = GApp.instance.isListMode()

    private val profile: Profile?
        get() = ProfileHolder.getInstance(context).profile

    companion object {
        /**
         * Key for the Boolean fragment argument that picks the dark screen when true.
         */
        @JvmStatic
        val IsDarkArgument: String = "IsDarkArgument"
    }
}
