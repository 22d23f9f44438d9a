/*
 * Shows a vertical list of font families with radio buttons, lets the user pick one and passes
 * that choice and the done tap to a parent fragment that implements Listener. titleText, fontStyle
 * and selectedFontFamily can be set before the view exists; their setters only store the value
 * until then, and onViewCreated copies the stored values into the title and a newly built adapter.
 * Colors follow the color scheme manager, whose listener is added in onViewCreated and removed in
 * onDestroyView.
 */
package com.torberel.news360app.controller.settings.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.settings.FontsManager

class FontChooserFragment : BaseFragment(), ColorSchemeManager.ColorSchemeManagerListener, FontChooserAdapter.Listener {

    /**
     * Implemented by the parent fragment; getListener casts parentFragment, so if the parent does
     * not implement this, selections and done taps are silently dropped.
     */
    interface Listener {

        fun onFontFamilySelected(fontFamily: FontsManager.FontFamily?)

        fun onDonePressed()
    }

    var titleText: String = ""
        set(value) {
            field = value
            // Before the view exists this only stores the value; onViewCreated writes it to the
            // title.
            view?.findViewById<TextView>(R.id.title)?.text = value
        }

    var fontStyle: FontsManager.FontStyle = FontsManager.FontStyle.Regular
        set(value) {
            field = value
            // getAdapter is null until initializeAdapter runs, so the field holds the value and
            // initializeAdapter copies it in.
            getAdapter()?.fontStyle = value
        }

    var selectedFontFamily = FontsManager.FontFamily.Rubik
        set(value) {
            field = value
            getAdapter()?.selectedFontFamily = value
        }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_font_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        colorSchemeManager.addListener(this)

        view.findViewById<TextView>(R.id.done).setOnClickListener { onDonePressed() }

        val titleView = view.findViewById<TextView>(R.id.title)
        titleView.text = titleText

        // updateColors runs before the adapter is created, so its notifyDataSetChanged is a no-op
        // on this first call.
        applyTypefaces()
        updateColors()

        initializeAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this the manager would keep calling updateColors after the view is gone, where
        // requireView throws.
        colorSchemeManager.removeListener(this)
    }

    private fun initializeAdapter() {
        val layoutManager = LinearLayoutManager(requireContext()).apply { orientation = LinearLayoutManager.VERTICAL }
        requireView().findViewById<RecyclerView>(R.id.fonts).layoutManager = layoutManager

        val adapter = FontChooserAdapter()
        adapter.listener = this
        adapter.fontStyle = fontStyle
        adapter.selectedFontFamily = selectedFontFamily

        requireView().findViewById<RecyclerView>(R.id.fonts).adapter = adapter

        // Runs after the adapter is attached, because scrollToSelectedFont does nothing while
        // getAdapter is null.
        scrollToSelectedFont()
    }

    private fun applyTypefaces() {
        val titleView = requireView().findViewById<TextView>(R.id.title)
        titleView.typeface = FontsManager.getInstance(requireContext()).defaultTypeface

        val doneView = requireView().findViewById<TextView>(R.id.done)
        doneView.typeface = FontsManager.getInstance(requireContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold)
    }

    private fun onDonePressed() {
        getListener()?.onDonePressed()
    }

    fun scrollToSelectedFont() {
        val adapter = getAdapter()
        // getAdapter is null whenever there is no view, so this check also keeps requireView from
        // throwing.
        if (adapter != null)
            requireView().findViewById<RecyclerView>(R.id.fonts)?.scrollToPosition(adapter.positionForFontFamily(selectedFontFamily))
    }

    override fun onColorSchemeChanged() {
        updateColors()
    }

    private fun updateColors() {
        requireView().findViewById<LinearLayout>(R.id.content).setBackgroundColor(mainColorScheme.getBackgroundColor())
        requireView().findViewById<View>(R.id.divider).setBackgroundColor(mainColorScheme.getDividerColor())
        requireView().findViewById<TextView>(R.id.done).setTextColor(mainColorScheme.getDialogButtonTextColor())
        requireView().findViewById<TextView>(R.id.title).setTextColor(mainColorScheme.getSettingsSubTextColor())

        getAdapter()?.notifyDataSetChanged()
    }

    /**
     * Rebinds only the radio buttons of rows that are on screen; rows without a holder get
     * notifyItemChanged so they bind correctly when shown. Example: moving from 0 to 3 with row 0
     * scrolled off gives notifyItemChanged(0) and bindRadioButton for row 3.
     */
    override fun onFontSelected(position: Int, oldPosition: Int) {
        val fontsAdapter = getAdapter() ?: throw NullPointerException()

        val oldFontHolder = requireView().findViewById<RecyclerView>(R.id.fonts).findViewHolderForAdapterPosition(oldPosition) as? FontChooserAdapter.ViewHolder
        val newFontHolder = requireView().findViewById<RecyclerView>(R.id.fonts).findViewHolderForAdapterPosition(position) as? FontChooserAdapter.ViewHolder

        if (oldFontHolder != null) {
            fontsAdapter.bindRadioButton(oldFontHolder, oldPosition)
        } else {
            fontsAdapter.notifyItemChanged(oldPosition)
        }

        if (newFontHolder != null) {
            fontsAdapter.bindRadioButton(newFontHolder, position)
        } else {
            fontsAdapter.notifyItemChanged(position)
        }

        // The setter also writes the new family back to the adapter.
        selectedFontFamily = fontsAdapter.fontFamilyForPosition(position)

        getListener()?.onFontFamilySelected(selectedFontFamily)
    }

    private fun getListener(): Listener? {
        return parentFragment as? Listener
    }

    private fun getAdapter(): FontChooserAdapter? {
        return view?.findViewById<RecyclerView>(R.id.fonts)?.adapter as? FontChooserAdapter
    }
}
