/*
 * Checks how ArticleLayoutInsertionBuilder turns image fragments parsed from HTML into insertions
 * for a 600 px layout. Each test passes HTML to build, which parses it with Fragmentator and hands
 * the fragments to a fresh builder. The test then checks the kind, count and size of the
 * insertions that come back: for one large image, a row of small images, and rows of large ones.
 */
package com.torberel.news360app.model.article.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.article.MediaCollectionInsertion;
import com.torberel.news360app.model.article.SmallImagesInsertion;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.Fragmentator;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.ui.view.textcore.Insertion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the images of an article's text become insertions of a 600 px wide layout. */
@RunWith(RobolectricTestRunner.class)
public class ArticleLayoutInsertionBuilderTest {

    @Test
    public void aLargeImageIsScaledDownToTheLayoutWidthKeepingItsProportions() {
        // The 1200 x 800 image scaled to the 600 width keeps its 3:2 ratio, so 800 * 600 / 1200 =
        // 400 is the expected height.
        List<Insertion> insertions = build("<img src=\"https://i.example/a\" width=\"1200\" height=\"800\">");

        assertEquals(1, insertions.size());
        ImageInsertion image = (ImageInsertion) insertions.get(0);
        assertEquals(600, image.getViewWidth());
        assertEquals(400, image.getFrame().height);
    }

    @Test
    public void smallImagesInARowShareOneInsertionAsHighAsTheHighest() {
        // Two small images in a row go into one insertion; their heights 80 and 90 give it a
        // height of 90, the larger of the two.
        List<Insertion> insertions = build("<img src=\"https://i.example/a\" width=\"100\" height=\"80\">"
                + "<img src=\"https://i.example/b\" width=\"120\" height=\"90\">");

        assertEquals(1, insertions.size());
        assertEquals(2, ((SmallImagesInsertion) insertions.get(0)).getImages().size());
        assertEquals(90, insertions.get(0).getFrame().height);
    }

    @Test
    public void largeImagesInARowMakeACollectionThatScrollsWhenWiderThanTheLayout() {
        // Two 250 px images take 500 px, within the 600 px layout, so that collection does not
        // scroll; three take 750 px, wider than the layout, so that one does.
        List<Insertion> two = build("<img src=\"https://i.example/a\" width=\"250\" height=\"200\">"
                + "<img src=\"https://i.example/b\" width=\"250\" height=\"200\">");
        List<Insertion> three = build("<img src=\"https://i.example/a\" width=\"250\" height=\"200\">"
                + "<img src=\"https://i.example/b\" width=\"250\" height=\"200\"><img src=\"https://i.example/c\" width=\"250\" height=\"200\">");

        assertEquals(2, ((MediaCollectionInsertion) two.get(0)).getContent().size());
        assertFalse(((MediaCollectionInsertion) two.get(0)).isScrollable());
        assertTrue(((MediaCollectionInsertion) three.get(0)).isScrollable());
    }

    private static List<Insertion> build(String html) {
        // Every fragment is cast to InsertionFragment, so the HTML passed in must hold only
        // images; a text fragment would make the cast throw.
        List<InsertionFragment> images = new ArrayList<>();
        for (Fragment fragment : new Fragmentator().getHtmlFragments(html)) {
            images.add((InsertionFragment) fragment);
        }
        // A new builder for each call, so insertions never carry over from one build to the next.
        ArticleLayoutInsertionBuilder builder = new ArticleLayoutInsertionBuilder(600, 600, RuntimeEnvironment.getApplication());
        builder.append(images);
        return builder.build();
    }
}
