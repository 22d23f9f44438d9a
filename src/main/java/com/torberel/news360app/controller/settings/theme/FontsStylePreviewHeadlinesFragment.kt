/*
 * Shows three sample headlines as they would look in the feed, so the chosen font and colour
 * scheme can be previewed. onCreate builds the HeadlineCellFactory before any view exists.
 * onViewCreated fills the three containers, applies the font and registers for colour-scheme
 * changes. That registration is removed again in onDestroyView. The font family can be changed
 * from outside at any time; it is reapplied to the previews found in the containers, and the
 * divider colours are refreshed whenever the scheme changes.
 */
package com.torberel.news360app.controller.settings.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactory
import com.torberel.news360app.controller.cellfactory.headline.HeadlineCellFactoryListenerAdapter
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.model.deprecated.model.images.NewsImage
import com.torberel.news360app.model.headline.builder.HeadlineLayoutPage
import com.torberel.news360app.settings.FontsManager

class FontsStylePreviewHeadlinesFragment : BaseFragment(), ColorSchemeManager.ColorSchemeManagerListener {

    /**
     * Created in onCreate, so it is ready before onViewCreated builds the previews.
     */
    lateinit var cellFactory: HeadlineCellFactory

    /**
     * Before the view exists the setter only stores the value; onViewCreated applies the stored
     * family once the previews are built.
     */
    var explicitHeadlineFontFamily: FontsManager.FontFamily = FontsManager.FontFamily.Rubik
        set(value) {
            field = value

            if (view != null) {
                updateHeadlineTypeface(value)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory outlives each view; its parent is looked up lazily, so building it here,
        // before the view exists, is fine.
        initializeCellFactory()
    }

    private fun initializeCellFactory() {
        cellFactory = HeadlineCellFactory(context, 1)
        cellFactory.setListener(object: HeadlineCellFactoryListenerAdapter() {
            override fun getParent(): ViewGroup {
                // requireView throws if there is no view, so the factory may only ask for its
                // parent while the view is alive.
                return requireView().findViewById<LinearLayout>(R.id.content)
            }

            override fun loadNewsImage(image: NewsImage?) {
                // The image bitmap is already decoded in memory, so the load callback is invoked
                // at once instead of fetching anything.
                image?.onLoadCallback?.onNewsImageLoaded(image)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.view_fonts_style_preview_headlines_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty click listener plus a touch listener that returns true consume every touch on
        // the content, so the preview cells cannot be tapped.
        requireView().findViewById<LinearLayout>(R.id.content).setOnClickListener {}
        requireView().findViewById<LinearLayout>(R.id.content).setOnTouchListener { _, _ -> true }
        // Previews must be added before the typeface update, because the update finds its view
        // holders as the first child of each container.
        addPreviews()
        updateHeadlineTypeface(explicitHeadlineFontFamily)
        colorSchemeManager.addListener(this)
        updateColors()
    }

    private fun addPreviews() {
        val headlineContainer = getHeadlineContainers()
        // Headlines and containers are paired by index; both lists have three entries in the same
        // order, and a longer headline list would index past the containers.
        createPreviewHeadlines().forEachIndexed() { index, headline ->
            headlineContainer[index].addView(createPreview(headline))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so updateColors, which needs the view, is not
        // called after the view is gone.
        colorSchemeManager.removeListener(this)
    }

    private fun createPreview(headline: Headline): View {
        // List mode is set before the holder is requested, so the cell is built in list layout.
        cellFactory.setListMode(true)

        val listHolder = cellFactory.getListHolder(HeadlineLayoutPage.CellType.Normal)
        cellFactory.bindListHolder(listHolder, headline, HeadlineLayoutPage.CellType.Normal)
        cellFactory.setClickable(listHolder.itemView, false)

        return listHolder.itemView
    }

    private fun createPreviewHeadlines(): List<Headline> {
        val headlineFactory = PreviewHeadlineFactory()
        val previewImages = listOf(
                headlineFactory.previewImageRes1,
                headlineFactory.previewImageRes2,
                headlineFactory.previewImageRes3
        )
        val previewHeadlines = ArrayList<Headline>()
        for (previewImageRes in previewImages) {
            // Each call decodes a fresh bitmap from the drawable resource, giving one headline per
            // preview image.
            previewHeadlines.add(headlineFactory.createHeadline(headlineFactory.createImage(previewImageRes, resources), resources))
        }

        return previewHeadlines
    }

    private fun updateHeadlineTypeface(family: FontsManager.FontFamily) {
        // Containers without a child are skipped, so before addPreviews runs this loop does
        // nothing.
        for (headline in getHeadlinePreviews()) {
            cellFactory.updateHeadlineTypeface(headline, family)
        }
    }

    // ColorSchemeManagerListener

    override fun onColorSchemeChanged() {
        updateColors()
    }

    private fun updateColors() {
        val dividers = listOf<View>(
                requireView().findViewById<View>(R.id.divider1),
                requireView().findViewById<View>(R.id.divider2))

        for (divider in dividers) {
            divider.setBackgroundColor(headlineColorScheme.dividerColor)
        }
    }

    // Accessors

    private fun getHeadlinePreviews(): List<HeadlineViewHolder> {
        val headlinePreview = arrayListOf<HeadlineViewHolder>()

        getHeadlineContainers().forEach { container ->
            if (container.childCount > 0) {
                // Only the first child is read, because addPreviews puts exactly one cell into
                // each container.
                headlinePreview.add(cellFactory.getViewHolder(container.getChildAt(0)) as HeadlineViewHolder)
            }
        }

        return headlinePreview
    }

    private fun getHeadlineContainers(): List<FrameLayout> = listOf(
            requireView().findViewById<FrameLayout>(R.id.headlineContainer1),
            requireView().findViewById<FrameLayout>(R.id.headlineContainer2),
            requireView().findViewById<FrameLayout>(R.id.headlineContainer3))
}
