/*
 * Lists a fixed set of font families as radio rows, each name drawn in its own family and the
 * current style. The selected family and the style are held here, and changing either rebinds
 * every row. Clicking a row with an unselected family moves the selection and reports the new and
 * old positions to the listener. Families marked premium show a badge while the stored profile
 * lacks active premium, and row names come from a StyleFormatter built on first bind.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView

import com.torberel.news360app.R
import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.settings.FontsManager.FontFamily
import com.torberel.news360app.settings.FontsManager.FontStyle
import com.torberel.news360app.settings.SettingsManager
import com.torberel.news360app.utils.ViewColorUtils

class FontChooserAdapter : RecyclerView.Adapter<FontChooserAdapter.ViewHolder>() {
    /**
     * Setting it rebinds all rows through notifyDataSetChanged, so every preview picks up the new
     * style.
     */
    var fontStyle: FontStyle = FontStyle.Regular
        set(fontStyle) {
            field = fontStyle
            notifyDataSetChanged()
        }
    var styleFormatter: StyleFormatter? = null

    var selectedFontFamily: FontFamily = FontFamily.Rubik
        set(fontFamily) {
            field = fontFamily
            notifyDataSetChanged()
        }

    /**
     * Array order defines row positions: Rubik is 0 and OpenDyslexic is 6, giving seven rows.
     */
    val fontFamilies: Array<FontFamily> = arrayOf(FontFamily.Rubik, FontFamily.Proxima,
            FontFamily.Lora, FontFamily.Vollkorn, FontFamily.Nunito, FontFamily.Lato, FontFamily.OpenDyslexic)

    var listener: Listener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fontchooser_cell, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fontFamilies.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: with Rubik selected, tapping Lora at position 2 sets the selection, which
        // rebinds everything, and then calls onFontSelected(2, 0); tapping the already selected
        // row does nothing.
        holder.itemView.setOnClickListener {
            if (fontFamilyForPosition(position) !== selectedFontFamily) {
                val oldPosition = positionForFontFamily(selectedFontFamily)
                selectedFontFamily = fontFamilyForPosition(position)
                if (listener != null) {
                    listener!!.onFontSelected(position, oldPosition)
                }
            }
        }
        bindRadioButton(holder, position)
        holder.updateColors()
        // Built lazily because the adapter only reaches a context through a bound row; later binds
        // reuse it.
        if (styleFormatter == null) {
            val settingsManager = SettingsManager.getInstance(holder.itemView.context)
            val context = holder.itemView.context
            styleFormatter = StyleFormatter(context, settingsManager)
        }
        val context = holder.itemView.context
        val fontFamily = fontFamilyForPosition(position)
        // The badge appears only when the family is premium and the user lacks active premium.
        val isPremiumBadgeRequired = GApp.instance.isFontFamilyPremium(fontFamily) && !isPremiumActive(context)
        val unlockedIcon = if (isPremiumBadgeRequired) AppCompatResources.getDrawable(context, R.drawable.settings_premium_badge) else null
        holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, unlockedIcon, null)
        val typeface: Typeface = FontsManager.getInstance(holder.itemView.context).getTypeface(fontFamilyForPosition(position), fontStyle)
        holder.nameTextView.setTypeface(typeface)
        holder.nameTextView.text = styleFormatter?.getFontFamilyName(fontFamilyForPosition(position))
    }

    fun bindRadioButton(holder: FontChooserAdapter.ViewHolder, position: Int) {
        val radioButton = holder.radioButton
        radioButton.isChecked = selectedFontFamily === fontFamilyForPosition(position)
    }

    private fun resources(holder: FontChooserAdapter.ViewHolder): Resources {
        return holder.itemView.context.resources
    }

    fun fontFamilyForPosition(position: Int): FontFamily {
        return fontFamilies[position]
    }

    /**
     * indexOf yields -1 for a family that is not in the array.
     */
    fun positionForFontFamily(fontFamily: FontFamily): Int {
        return fontFamilies.indexOf(fontFamily)
    }

    private fun isPremiumActive(context: Context): Boolean {
        val profile = getProfile(context)
        // A missing profile counts as not premium.
        return profile?.isPremiumActive ?: false
    }

    private fun getProfile(context: Context): Profile? {
        val profileHolder = ProfileHolder.getInstance(context)
        return profileHolder.profile
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Rows start with the default typeface, and onBindViewHolder later swaps in each row's
            // own family.
            updateTypefaces()
            updateColors()

            val radioButton = radioButton
            // Direct taps on the radio button are ignored, so selection changes only through the
            // row click handler.
            radioButton.isClickable = false
        }

        private fun updateTypefaces() {
            val fontsManager = FontsManager.getInstance(itemView.context)
            nameTextView.typeface = fontsManager.defaultTypeface
        }

        fun updateColors() {
            nameTextView.setTextColor(colorScheme.settingsTextColor)
            ViewColorUtils.updateRadioButtonColor(radioButton)
        }

        /**
         * Resolved with findViewById on each access rather than cached.
         */
        val radioButton: AppCompatRadioButton
            get() = itemView.findViewById(R.id.radioButton)

        val nameTextView: TextView
            get() = itemView.findViewById(R.id.name)

        /**
         * Read fresh from ColorSchemeManager each time, so updateColors applies the current theme
         * whenever a row is rebound.
         */
        val colorScheme: MainColorScheme
            get() {
                val colorSchemeManager = ColorSchemeManager.getInstance(itemView.context)
                return colorSchemeManager.applicationColorScheme.mainColorScheme
            }
    }

    /**
     * Gets the newly selected position and the previous one, which is -1 if the old family was not
     * in the list.
     */
    interface Listener {
        fun onFontSelected(position: Int, oldPosition: Int)
    }
}
