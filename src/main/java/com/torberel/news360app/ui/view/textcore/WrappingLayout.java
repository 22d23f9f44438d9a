/*
 * Keeps one growing text and a running height, the bottom of everything laid out so far. Each
 * closed block gets its own StaticLayout over a slice of that text, placed at the height when it
 * closed, and insertions get rectangles in the same layout coordinates. Callers append text,
 * insets and insertions in reading order, may call markTextBottom, and finish with
 * releaseTemporaryResources, which lays out the last block. Text still in the open block is not
 * drawn or found by the queries. Offset, line and point queries scan the closed blocks to pick
 * one, then ask its StaticLayout and shift the answer by the block's left and top.
 */
package com.torberel.news360app.ui.view.textcore;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torberel.news360app.ui.span.HrefSpan;
import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a Layout by appending: text runs join the current text block, an inset change or an
 * insertion closes it. Each closed block is broken into lines at once (on the builder's thread),
 * so drawing only reads what is ready. Lines beside a floating insertion are shortened to wrap
 * around it. The layout is the link and style listener of the spans appended to it and passes
 * those calls to its LayoutListener.
 */
public class WrappingLayout implements Layout, HrefSpan.HrefSpanListener, TextStyleSpan.TextStyleSpanListener {

    /**
     * start is the block's first offset in the shared text, and left is the left inset when it
     * opened. top is its y, and firstLine is the whole-layout index of its first line. The two
     * marker lists run in parallel.
     */
    private static class TextBlock {
        int start;
        int left;
        int top;
        int firstLine;
        StaticLayout lines;
        final List<Integer> markerOffsets = new ArrayList<Integer>();
        final List<String> markers = new ArrayList<String>();
    }

    private final TextPaint paint;
    private final LayoutParams params;
    /**
     * Every StaticLayout is built over this same builder, so the offsets it returns are already
     * offsets in the whole text.
     */
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final List<TextBlock> blocks = new ArrayList<TextBlock>();
    /**
     * Keeps insertions in the order they were appended.
     */
    private final Map<Insertion, Rect> insertions = new LinkedHashMap<Insertion, Rect>();

    /**
     * Null whenever no text has been appended since the last close.
     */
    private TextBlock openBlock;
    private int leftInset;
    private int rightInset;
    /**
     * Bottom of the laid-out content, not counting the bottom of a float that text still wraps
     * beside.
     */
    private int height;
    /**
     * Stays -1 until markTextBottom is called.
     */
    private int textBottom = -1;
    private int lineCount;
    /**
     * The floating insertion that following text still wraps around, or null.
     */
    private Rect floatRect;

    private LayoutListener listener;

    public WrappingLayout(TextPaint paint, LayoutParams params) {
        this.paint = paint;
        this.params = params;
    }

    @Override
    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Closing first keeps the text already appended at the old insets. The next append opens a
     * block at the new left inset.
     */
    public void setTextInset(int left, int right) {
        if (left != leftInset || right != rightInset) {
            closeText();
            leftInset = left;
            rightInset = right;
        }
    }

    @Override
    public int getLeftInset() {
        return leftInset;
    }

    @Override
    public int getRightInset() {
        return rightInset;
    }

    /**
     * The first text after a close opens a block, which takes its start and left inset at this
     * moment.
     */
    public void append(Spannable span) {
        if (openBlock == null) {
            openBlock = new TextBlock();
            openBlock.start = text.length();
            openBlock.left = leftInset;
        }
        text.append(span);
    }

    /**
     * Appends a list item: the marker is drawn in the inset before its first line.
     */
    public void append(String marker, Spannable span) {
        append(span);
        openBlock.markers.add(marker);
        // The offset where this span starts. With 40 chars of text after appending a 10-char span,
        // it is 30.
        openBlock.markerOffsets.add(text.length() - span.length());
    }

    /**
     * Closing first puts the pending text above the insertion. Any earlier float is cleared so the
     * two never overlap.
     */
    public void append(Insertion insertion) {
        closeText();
        Insertion.Frame frame = insertion.getFrame();
        if (frame.isFloating) {
            clearFloat();
            // A float sits at the left inset and does not advance height, so the next text block
            // wraps beside it.
            floatRect = new Rect(leftInset, height, leftInset + frame.width, height + frame.height);
            insertions.put(insertion, floatRect);
        } else {
            clearFloat();
            // Centred in the full width, not the insets. With width 1000 and frame 600, left is
            // 200.
            int left = (params.width - frame.width) / 2;
            insertions.put(insertion, new Rect(left, height, left + frame.width, height + frame.height));
            height += frame.height;
        }
    }

    public void markTextBottom() {
        closeText();
        // Still-active floats are not counted in the recorded text bottom.
        textBottom = height;
    }

    /**
     * Must follow the last append, or that text is never laid out. It also settles any float into
     * height.
     */
    public void releaseTemporaryResources() {
        closeText();
        clearFloat();
    }

    private void clearFloat() {
        if (floatRect != null) {
            // Moves height below the float so later content starts after it.
            height = Math.max(height, floatRect.bottom);
            floatRect = null;
        }
    }

    private void closeText() {
        TextBlock block = openBlock;
        openBlock = null;
        // A block with no text appended since it opened is dropped.
        if (block == null || block.start == text.length()) {
            return;
        }
        int end = text.length();
        // A line break that ends the block only closes its last line; it adds no empty line.
        if (text.charAt(end - 1) == '\n' && end - 1 > block.start) {
            end--;
        }
        // Width between the block's left inset and the current right inset, at least 1.
        int width = Math.max(1, params.width - block.left - rightInset);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, block.start, end, paint, width)
                .setAlignment(params.alignment)
                .setLineSpacing(params.spacingAdd, params.spacingMult)
                .setIncludePad(false);
        if (floatRect != null && floatRect.bottom > height) {
            // Lines that stand beside the floating insertion start after it.
            int lineHeight = Math.max(1, Math.round(paint.getFontMetricsInt(null) * params.spacingMult + params.spacingAdd));
            int count = (floatRect.bottom - height + lineHeight - 1) / lineHeight;
            // The extra last entry stays 0. StaticLayout uses the last indent for every line past
            // the array, so the lines after the float are not indented.
            int[] left = new int[count + 1];
            // Indents by the float's right edge minus the block's left. For example, 300 - 0 gives
            // 300.
            Arrays.fill(left, 0, count, Math.max(0, floatRect.right - block.left));
            builder.setIndents(left, null);
        }
        block.lines = builder.build();
        block.top = height;
        // Gives the block's lines global numbers following the blocks before it.
        block.firstLine = lineCount;
        lineCount += block.lines.getLineCount();
        height += block.lines.getHeight();
        blocks.add(block);
        // The float ends only once the text passes its bottom. Otherwise it keeps indenting the
        // next block.
        if (floatRect != null && height >= floatRect.bottom) {
            floatRect = null;
        }
    }

    @Override
    public Spannable getText() {
        return text;
    }

    @Override
    public TextPaint getPaint() {
        return paint;
    }

    @Override
    public int getWidth() {
        return params.width;
    }

    @Override
    public int getHeight() {
        // Includes a still-active float, which may reach below the last text.
        return floatRect != null ? Math.max(height, floatRect.bottom) : height;
    }

    @Override
    public int getTextBottom() {
        // Falls back to the full height when markTextBottom was never called.
        return textBottom >= 0 ? textBottom : getHeight();
    }

    @Override
    public Collection<Insertion> getInsertions() {
        return insertions.keySet();
    }

    @Override
    public Rect getInsertionRect(Insertion insertion) {
        return insertions.get(insertion);
    }

    @Override
    public void draw(Canvas canvas, Path highlight, Paint highlightPaint) {
        // The highlight is drawn first, so it lies under the text.
        if (highlight != null && highlightPaint != null) {
            canvas.drawPath(highlight, highlightPaint);
        }
        for (TextBlock block : blocks) {
            canvas.save();
            canvas.translate(block.left, block.top);
            block.lines.draw(canvas);
            for (int i = 0; i < block.markers.size(); i++) {
                String marker = block.markers.get(i);
                int line = block.lines.getLineForOffset(block.markerOffsets.get(i));
                // Marker x is negative, so the marker lands in the inset to the left of the block,
                // one space width before its text.
                float x = -paint.measureText(marker) - paint.measureText(" ");
                canvas.drawText(marker, x, block.lines.getLineBaseline(line), paint);
            }
            canvas.restore();
        }
    }

    /**
     * Blocks are in increasing start order, so this returns the last block starting at or before
     * the offset. An offset before the first block gives null, and callers then return 0.
     */
    private TextBlock getBlockForOffset(int offset) {
        TextBlock result = null;
        for (TextBlock block : blocks) {
            if (block.start <= offset) {
                result = block;
            }
        }
        return result;
    }

    private TextBlock getBlockForLine(int line) {
        TextBlock result = null;
        for (TextBlock block : blocks) {
            if (block.firstLine <= line) {
                result = block;
            }
        }
        return result;
    }

    @Override
    public int getLineForOffset(int offset) {
        TextBlock block = getBlockForOffset(offset);
        return block != null ? block.firstLine + block.lines.getLineForOffset(offset) : 0;
    }

    @Override
    public int getLineTop(int line) {
        TextBlock block = getBlockForLine(line);
        // line - firstLine turns a global line number into the block's own numbering.
        return block != null ? block.top + block.lines.getLineTop(line - block.firstLine) : 0;
    }

    @Override
    public int getLineBottom(int line) {
        TextBlock block = getBlockForLine(line);
        return block != null ? block.top + block.lines.getLineBottom(line - block.firstLine) : 0;
    }

    @Override
    public float getPrimaryHorizontal(int offset) {
        TextBlock block = getBlockForOffset(offset);
        return block != null ? block.left + block.lines.getPrimaryHorizontal(offset) : 0;
    }

    /**
     * The text offset nearest to the point; a point between blocks belongs to the block above.
     */
    @Override
    public int getOffsetForPosition(float x, float y) {
        // Starts from the first block so a point above all text still hits it. For blocks with
        // tops 0 and 200, y 250 picks the second and y -5 the first.
        TextBlock result = blocks.isEmpty() ? null : blocks.get(0);
        for (TextBlock block : blocks) {
            if (block.top <= y) {
                result = block;
            }
        }
        if (result == null) {
            return 0;
        }
        int line = result.lines.getLineForVertical((int) y - result.top);
        return result.lines.getOffsetForHorizontal(line, x - result.left);
    }

    @Override
    public void getSelectionPath(int start, int end, Path dest) {
        dest.reset();
        Path path = new Path();
        for (TextBlock block : blocks) {
            // The block's end is the end of its last line. Each block adds only its part of the
            // selection, shifted into layout coordinates.
            int blockEnd = block.lines.getLineEnd(block.lines.getLineCount() - 1);
            int from = Math.max(start, block.start);
            int to = Math.min(end, blockEnd);
            if (from < to) {
                block.lines.getSelectionPath(from, to, path);
                path.offset(block.left, block.top);
                dest.addPath(path);
            }
        }
    }

    @Override
    public void onHrefClick(String href) {
        // Link clicks from appended HrefSpans are dropped when no listener is set.
        if (listener != null) {
            listener.onLayoutHrefClick(href);
        }
    }

    @Override
    public int getSpanTextColor(TextStyleSpan span) {
        // 0 with no listener, meaning the span keeps the paint's colour.
        return listener != null ? listener.getLayoutSpanTextColor(span) : 0;
    }
}
