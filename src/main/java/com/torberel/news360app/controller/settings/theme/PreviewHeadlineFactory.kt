/*
 * Builds sample Headline objects for the theme and font previews from string resources and bundled
 * drawables. No network data is involved.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.res.Resources
import android.graphics.BitmapFactory
import com.torberel.news360app.R
import com.torberel.news360app.model.deprecated.model.headline.Headline
import com.torberel.news360app.model.deprecated.model.images.NewsImage
import com.torberel.news360app.model.entity.profile.theme.Object
import com.torberel.news360app.model.entity.profile.theme.Source
import java.util.Date

class PreviewHeadlineFactory {

    val previewImageRes1 = R.drawable.theme_style_preview_image_1
    val previewImageRes2 = R.drawable.theme_style_preview_image_2
    val previewImageRes3 = R.drawable.theme_style_preview_image_3
    /**
     * The paragraphs are joined with <p> tags, so the text is treated as HTML when it is shown as
     * the article body.
     */
    val previewHtmlText = "Typography is the art and technique of arranging type to make written language legible, readable, and appealing when displayed. The arrangement of type involves selecting typefaces, point sizes, line lengths, line-spacing (leading), and letter-spacing (tracking), and adjusting the space between pairs of letters (kerning)." +
                "<p>The term typography is also applied to the style, arrangement, and appearance of the letters, numbers, and symbols created by the process. Type design is a closely related craft, sometimes considered part of typography; most typographers do not design typefaces, and some type designers do not consider themselves typographers." +
                "<p>Typography also may be used as a decorative device, unrelated to communication of information."

    /**
     * Shortcut that always uses the first preview image.
     */
    fun createHeadline(resources: Resources): Headline =
            createHeadline(createImage(previewImageRes1, resources), resources)

    fun createHeadline(image: NewsImage?, resources: Resources): Headline = Headline().apply {
        title = resources.getString(R.string.settings_style_preview_headline_title)
        // 3_600_000 ms is 60 × 60 × 1000, so the headline always appears to be one hour old.
        publishDate = Date(Date().time - 3_600_000L)
        source = Source().apply {
            name = resources.getString(R.string.settings_style_preview_headline_source)
        }
        elements.addAll(listOf(
                Object().apply { name = resources.getString(R.string.settings_style_preview_headline_tag1) },
                Object().apply { name = resources.getString(R.string.settings_style_preview_headline_tag2)}
        ))
        this.image = image
    }

    /**
     * Reuses the list headline without an image, then replaces its title and adds a body text for
     * the article preview.
     */
    fun createArticleHeadline(resources: Resources): Headline = createHeadline(null, resources).apply {
        title = resources.getString(R.string.settings_fonts_preview_article_preview_title)
        htmlText = previewHtmlText
    }

    fun createImage(resourceId: Int, resources: Resources): NewsImage = NewsImage().apply {
        // A fixed placeholder serverUrl; the bitmap is set directly, so no download is needed.
        serverUrl = "previewImage"
        // Decodes synchronously on the calling thread; BitmapFactory returns null if the resource
        // cannot be decoded.
        image = BitmapFactory.decodeResource(resources, resourceId)
    }
}
