/*
 * Checks what Fragmentator.getHtmlFragments yields for article HTML. Paragraphs give text and
 * block-boundary fragments, images give image fragments with their attributes, and lists give list
 * fragments whose items carry markers. describe flattens a fragment list into one readable string
 * of texts and "block" entries, so a single assertion checks the whole shape.
 */
package com.torberel.news360app.model.deprecated.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the text engine reads an article's HTML into fragments. */
@RunWith(RobolectricTestRunner.class)
public class FragmentatorTest {

    @Test
    public void paragraphsAreBlocksOfTextWithCollapsedSpaceAndDecodedEntities() {
        List<Fragment> fragments = new Fragmentator().getHtmlFragments("<p>Rain  and\n wind &amp; <b>snow</b></p><p>Next</p>");

        // The expected shape is a block, then "Rain and wind & " (two spaces and the newline
        // become one space, &amp; becomes &), then the bold "snow" as its own fragment at index 2,
        // then one block between the paragraphs, then "Next", then a closing block.
        assertEquals("[block, Rain and wind & , snow, block, Next, block]", describe(fragments));
        assertTrue(((TextFragment) fragments.get(2)).style.isBold());
        // the end of one paragraph and the start of the next are one boundary
        assertTrue(((BlockFragment) fragments.get(3)).containsEnd(BlockFragment.BlockType.Paragraph));
        assertTrue(((BlockFragment) fragments.get(3)).containsStart());
    }

    @Test
    public void anImageKeepsItsSourceSizeAndCaptionAndOneWithoutSourceIsDropped() {
        // The height "400px" still reads as 400, and &quot; in alt decodes to a quote; the second
        // img has no src, so only one fragment comes back.
        List<Fragment> fragments = new Fragmentator().getHtmlFragments(
                "<img src=\"https://img.example/a.jpg\" width=\"640\" height=\"400px\" alt=\"A &quot;wafer&quot;\"><img alt=\"none\">");

        assertEquals(1, fragments.size());
        ImageFragment image = (ImageFragment) fragments.get(0);
        assertEquals("https://img.example/a.jpg", image.src);
        assertEquals(640, image.width);
        assertEquals(400, image.height);
        assertEquals("A \"wafer\"", image.alt);
    }

    @Test
    public void listItemsGetNumbersInOrderedListsAndBulletsOtherwise() {
        List<Fragment> fragments = new Fragmentator().getHtmlFragments("<ol><li>one</li><li>two</li></ol><ul><li>dot</li></ul>");

        // Markers are gathered from the MarkerTextFragment items inside each ListFragment and
        // joined with the item's first text, so "1." and "one" give "1.one"; the unordered item
        // gets the bullet U+2022.
        List<String> markers = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ListFragment) {
                for (Fragment item : ((ListFragment) fragment).fragments) {
                    if (item instanceof MarkerTextFragment) {
                        markers.add(((MarkerTextFragment) item).marker + ((MarkerTextFragment) item).fragments.get(0).text);
                    }
                }
            }
        }
        assertEquals(List.of("1.one", "2.two", "\u2022dot"), markers);
    }

    /**
     * Any fragment that is not a TextFragment, block or otherwise, is shown as "block".
     */
    private static String describe(List<Fragment> fragments) {
        List<String> parts = new ArrayList<>();
        for (Fragment fragment : fragments) {
            parts.add(fragment instanceof TextFragment ? ((TextFragment) fragment).text : "block");
        }
        return parts.toString();
    }
}
