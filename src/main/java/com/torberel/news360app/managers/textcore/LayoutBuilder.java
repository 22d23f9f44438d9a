/*
 * Turns a list of parsed fragments into a WrappingLayout. processFragments walks the fragments in
 * order: each run of consecutive text fragments becomes one spannable from a subclass text
 * builder. Runs of insertions become views separated by spacing margins, with optional captions.
 * Groups recurse with widened insets, block fragments add a vertical margin, and marker text is
 * appended with its marker. After each step checkTextEnd tests whether any text remains at top
 * level; the first time none does, it adds a small margin and calls onTextEnd, which by default
 * marks the text bottom. Subclasses supply the spacing values, insets, block offsets and the text
 * and insertion builders.
 */
package com.torberel.news360app.managers.textcore;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.GroupFragment;
import com.torberel.news360app.model.deprecated.fragments.InsertionFragment;
import com.torberel.news360app.model.deprecated.fragments.MarkerTextFragment;
import com.torberel.news360app.model.deprecated.fragments.TextFragment;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class LayoutBuilder {

    /**
     * All setters write into this one object, so changes made between builds apply to the next
     * layout.
     */
    protected final Layout.LayoutParams layoutParams;

    private final TextPaint textPaint;
    private List<Fragment> fragments;
    private FontsManager.FontFamily defaultTextFontFamily;

    /**
     * True only while the outermost fragment list is being processed; isTextEnd always answers
     * false inside groups.
     */
    private boolean isTopLevelFragments;
    /**
     * Ensures the end-of-text margin and onTextEnd happen at most once per build.
     */
    private boolean isTextEndProcessed;

    protected int leftTextInset;
    protected int rightTextInset;

    public LayoutBuilder(List<Fragment> fragments, int viewWidth, TextPaint textPaint) {
        this.layoutParams = new Layout.LayoutParams(viewWidth);
        this.fragments = fragments;
        this.textPaint = textPaint;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setAlignment(android.text.Layout.Alignment alignment) {
        layoutParams.alignment = alignment;
    }

    public void setLineSpacing(float add, float mult) {
        layoutParams.spacingAdd = add;
        layoutParams.spacingMult = mult;
    }

    public void setTextInsets(int left, int right) {
        this.leftTextInset = left;
        this.rightTextInset = right;
    }

    public void setDefaultTextFontFamily(FontsManager.FontFamily defaultTextFontFamily) {
        this.defaultTextFontFamily = defaultTextFontFamily;
    }

    public Layout build() {
        // Reset at the start of each build so a rebuilt layout gets its own end-of-text handling.
        isTextEndProcessed = false;

        WrappingLayout layout = new WrappingLayout(textPaint, layoutParams);
        layout.setTextInset(leftTextInset, rightTextInset);

        if (fragments != null) {
            isTopLevelFragments = true;
            processFragments(fragments, layout);
        }

        // Runs after every append, once the layout is complete.
        layout.releaseTemporaryResources();
        return layout;
    }

    private void processFragments(List<Fragment> fragments, WrappingLayout layout) {
        // A copy is needed because the slicing below removes elements; the caller's list and each
        // group's fragment list are left unchanged.
        fragments = new ArrayList<Fragment>(fragments);

        // Also checked before the loop, so a list with no text at all gets end-of-text handling
        // before anything is appended.
        checkTextEnd(layout, fragments);

        // Every branch removes at least the head fragment, so the loop always terminates.
        while (fragments.size() > 0) {
            Fragment fragment = fragments.get(0);
            if (fragment instanceof TextFragment) {
                List<TextFragment> textFragments = sliceSerialTextFragments(fragments);
                appendText(textFragments, layout);
            } else if (fragment instanceof InsertionFragment) {
                // Insertions and groups always begin on a fresh line.
                startNewLine(layout);

                List<InsertionFragment> insertionFragments = sliceSerialInsertionFragments(fragments);
                appendInsertions(insertionFragments, layout);
            } else if (fragment instanceof GroupFragment) {
                startNewLine(layout);

                fragments.remove(0);
                GroupFragment group = (GroupFragment) fragment;
                processGroupFragment(group, layout);
            } else if (fragment instanceof BlockFragment) {
                fragments.remove(0);
                BlockFragment block = (BlockFragment) fragment;
                processBlockFragment(block, layout);
            } else if (fragment instanceof MarkerTextFragment) {
                fragments.remove(0);
                MarkerTextFragment markerText = (MarkerTextFragment) fragment;
                processMarkerTextFragment(markerText, layout);
            } else {
                fragments.remove(0);
            }

            checkTextEnd(layout, fragments);
        }
        // On Amazon builds, text that is empty or ends in a newline gets a trailing space. This
        // also runs at the end of every nested group.
        if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore && isNewLine(layout)) {
            layout.append(new SpannableString(" "));
        }
    }

    private boolean isNewLine(WrappingLayout layout) {
        int len = layout.getText().length();
        // Empty text counts as being at the start of a line, so startNewLine adds nothing at the
        // very beginning of a layout.
        return len == 0 || layout.getText().charAt(len - 1) == '\n';
    }

    private void startNewLine(WrappingLayout layout) {
        if (!isNewLine(layout)) {
            layout.append(new SpannableString("\n"));
        }
    }

    private void processMarkerTextFragment(MarkerTextFragment fragment, WrappingLayout layout) {
        LayoutTextBuilder textBuilder = getTextBuilder();
        textBuilder.setHrefListener(layout);
        textBuilder.setStyleListener(layout);
        textBuilder.setDefaultTextFontFamily(defaultTextFontFamily);

        textBuilder.append(fragment.fragments);
        Spannable span = textBuilder.build();

        layout.append(fragment.marker, span);
    }

    private void processBlockFragment(BlockFragment fragment, WrappingLayout layout) {
        int blockOffsetSize = getBlockOffsetSize(fragment.outerBlocks);
        addMargin(blockOffsetSize, layout);
    }

    private void addMargin(int height, WrappingLayout layout) {
        startNewLine(layout);

        if (height > 0) {
            SpannableString span = new SpannableString("\n");
            span.setSpan(new AbsoluteSizeSpan(height, false), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            layout.append(span);
        }
    }

    private void processGroupFragment(GroupFragment fragment, WrappingLayout layout) {
        // The insets are saved and restored so nested groups accumulate: a group adding 10 inside
        // one adding 10 lays out at 20, then returns to 10.
        int prevLeftInset = layout.getLeftInset();
        int prevRightInset = layout.getRightInset();
        layout.setTextInset(prevLeftInset + getLeftGroupInset(fragment), prevRightInset + getRightGroupInset(fragment));

        // Nested content never counts as top level, so isTextEnd cannot fire inside a group; the
        // flag is restored after the recursion.
        boolean isTopLevel = isTopLevelFragments;
        isTopLevelFragments = false;
        processFragments(fragment.fragments, layout);
        if (isTopLevel) {
            isTopLevelFragments = true;
        }

        layout.setTextInset(prevLeftInset, prevRightInset);
    }

    /**
     * Removes matching fragments from the head of the given list and stops at the first non-text
     * fragment.
     */
    private List<TextFragment> sliceSerialTextFragments(List<Fragment> fragments) {
        List<TextFragment> result = new ArrayList<TextFragment>();
        while (fragments.size() > 0 &&
                fragments.get(0) instanceof TextFragment) {

            TextFragment fragment = (TextFragment) fragments.remove(0);
            result.add(fragment);
        }
        return result;
    }

    private List<InsertionFragment> sliceSerialInsertionFragments(List<Fragment> fragments) {
        List<InsertionFragment> result = new ArrayList<InsertionFragment>();
        while (fragments.size() > 0 &&
                fragments.get(0) instanceof InsertionFragment) {

            InsertionFragment fragment = (InsertionFragment) fragments.remove(0);
            result.add(fragment);
        }
        return result;
    }

    private void appendText(List<TextFragment> textFragments, WrappingLayout layout) {
        LayoutTextBuilder textBuilder = getTextBuilder();
        textBuilder.setHrefListener(layout);
        textBuilder.setStyleListener(layout);
        textBuilder.setDefaultTextFontFamily(defaultTextFontFamily);

        textBuilder.append(textFragments);
        Spannable span = textBuilder.build();
        layout.append(span);
    }

    private void appendInsertions(List<InsertionFragment> insertionFragments, WrappingLayout layout) {
        LayoutInsertionBuilder insertionBuilder = getInsertionBuilder(layoutParams.width);
        insertionBuilder.append(insertionFragments);
        List<Insertion> insertions = insertionBuilder.build();

        if (insertions.size() > 0) {
            // Spacing goes only between insertions, never before the first. Three insertions get
            // two spacing margins, plus a caption margin before each caption.
            boolean skipSpacing = true;
            for (Insertion insertion : insertions) {
                if (!skipSpacing) {
                    int spacing = getInsertionSpacing();
                    addMargin(spacing, layout);
                }

                layout.append(insertion);
                skipSpacing = false;

                Spannable caption = getInsertionCaption(insertion);
                if (caption != null) {
                    int padding = getInsertionCaptionSpacing();
                    addMargin(padding, layout);

                    layout.append(caption);
                }
            }
        }
    }

    /**
     * By default insertions have no caption; subclasses may override this.
     */
    protected Spannable getInsertionCaption(Insertion insertion) {
        return null;
    }

    private int getBlockOffsetSize(Set<BlockFragment.Block> outerBlocks) {
        // Starting at 1 means an empty set of outer blocks still gives a 1px margin; otherwise the
        // result is the largest subclass offset over all outer blocks.
        int result = 1;
        for (BlockFragment.Block innerBlock : outerBlocks) {
            result = Math.max(result, getBlockOffsetSize(innerBlock, outerBlocks));
        }
        return result;
    }

    /**
     * Subclasses that override this without calling super lose markTextBottom.
     */
    protected void onTextEnd(WrappingLayout layout, List<Fragment> fragments) {
        layout.markTextBottom();
    }

    private void checkTextEnd(WrappingLayout layout, List<Fragment> fragments) {
        if (!isTextEndProcessed && isTextEnd(fragments)) {
            isTextEndProcessed = true;
            startNewLine(layout);

            // A fixed 1px margin is added before the text end is marked.
            final int SMALL_PADDING = 1; // magic!
            addMargin(SMALL_PADDING, layout);
            onTextEnd(layout, fragments);
        }
    }

    // True when no text remains in the given fragments (including nested groups)
    private boolean isTextEnd(List<Fragment> fragments) {
        // This also returns false while the list begins with a block whose containsStart() is
        // false, directly or inside a leading group. That block is processed and its margin added
        // before the end is marked.
        if (!isTopLevelFragments || isStartsWithClosingBlock(fragments)) {
            return false;
        }

        // Any TextFragment or MarkerTextFragment, directly or inside a group, means text remains;
        // insertions and blocks do not count.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof GroupFragment) {
                GroupFragment group = (GroupFragment) fragment;
                if (!isTextEnd(group.fragments)) {
                    return false;
                }
            } else if (isTextFragment(fragment)) {
                return false;
            }
        }
        return true;
    }

    private boolean isStartsWithClosingBlock(List<Fragment> fragments) {
        boolean result = false;
        if (fragments.size() > 0) {
            Fragment fragment = fragments.get(0);
            if (fragment instanceof BlockFragment) {
                BlockFragment block = (BlockFragment) fragment;
                result = !block.containsStart();
            } else if (fragment instanceof GroupFragment) {
                GroupFragment group = (GroupFragment) fragment;
                result = isStartsWithClosingBlock(group.fragments);
            }
        }
        return result;
    }

    private boolean isTextFragment(Fragment fragment) {
        return fragment instanceof TextFragment ||
                fragment instanceof MarkerTextFragment;
    }

    protected abstract int getInsertionSpacing();

    protected abstract int getInsertionCaptionSpacing();

    protected abstract int getLeftGroupInset(GroupFragment fragment);

    protected abstract int getRightGroupInset(GroupFragment fragment);

    /**
     * Returns the offset for one block; getBlockOffsetSize(Set) takes the maximum of these over
     * all outer blocks.
     */
    protected abstract int getBlockOffsetSize(BlockFragment.Block block, Set<BlockFragment.Block> outerBlocks);

    /**
     * LayoutTextBuilder never clears its fragments, so each call must return a builder that is not
     * reused; otherwise earlier runs would be appended again.
     */
    protected abstract LayoutTextBuilder getTextBuilder();

    protected abstract LayoutInsertionBuilder getInsertionBuilder(int maxWidth);

}
