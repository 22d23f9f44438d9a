/*
 * Configures full-story text layout for LayoutBuilder. It supplies the text builder and an
 * insertion builder sized to the width left after the text insets, indents list groups by a
 * settable inset, and picks each block's vertical offset from dimension resources.
 * setLeftListInset must be called before building, or lists get no indent. When a set of blocks
 * contains any non-paragraph block, paragraphs get no offset and only the other blocks count. A
 * set of paragraphs alone uses the paragraph offset.
 */
package com.torberel.news360app.controller.fullstory.builder;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.GroupFragment;
import com.torberel.news360app.model.deprecated.fragments.ListFragment;

import java.util.List;
import java.util.Set;

public class FullStoryLayoutBuilder extends LayoutBuilder {

    private static final int CONTINUE_IN_READER_BOTTOM_MARGIN = 0;

    private int leftListInset;
    private Context context;

    public FullStoryLayoutBuilder(Context c, List<Fragment> fragments, int textBoxWidth, TextPaint textPaint) {
        super(fragments, textBoxWidth, textPaint);
        // Keeps the application context, since this builder is used from the async queue away from
        // the view.
        context = c.getApplicationContext();
    }

    private Resources getResources(){
        return context.getResources();
    }

    private int getDimension(int res){
        return getResources().getDimensionPixelSize(res);
    }

    private float getFraction(int res){
        return getResources().getFraction(res, 1, 1);
    }

    public void setLeftListInset(int leftListInset){
        this.leftListInset = leftListInset;
    }

    @Override
    protected LayoutTextBuilder getTextBuilder() {
        return getArticleLayoutTextBuilder();
    }

    @Override
    protected LayoutInsertionBuilder getInsertionBuilder(int width) {
        // The maximum insertion width excludes the text insets from the superclass. For example, a
        // width of 1000 with insets of 40 and 40 gives 920.
        int maxWidth = width - (leftTextInset + rightTextInset);
        return new FullStoryLayoutInsertionBuilder(context, width, maxWidth);
    }

    protected FullStoryLayoutTextBuilder getArticleLayoutTextBuilder(){
        return new FullStoryLayoutTextBuilder(context);
    }

    @Override
    protected int getLeftGroupInset(GroupFragment groupFragment) {
        int result = 0;
        // Only list groups are indented. Every other group gets 0.
        if(groupFragment instanceof ListFragment){
            result = leftListInset;
        }
        return result;
    }

    @Override
    protected int getRightGroupInset(GroupFragment groupFragment) {
        return 0;
    }

    @Override
    protected int getInsertionSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.fullstory_insertions_vertical_spacing);
    }

    @Override
    protected int getInsertionCaptionSpacing() {
        return 0;
    }

    @Override
    protected int getBlockOffsetSize(BlockFragment.Block block, Set<BlockFragment.Block> blocksSet) {
        int result = 0;

        // For example, a set of {Header, Paragraph} gives the Paragraph 0 and the Header its
        // header offset, while a set of {Paragraph} alone gives the paragraph offset.
        if(hasNonParagraphBlock(blocksSet)){
            if(block.type != BlockFragment.BlockType.Paragraph){
                result = getBlockOffset(block);
            }
        }
        else{
            result = getBlockOffset(block);
        }

        return result;
    }

    private int getBlockOffset(BlockFragment.Block block){
        int result = 0;

        // Header and ListItem choose by isBlockStart, and a list item start gets 0. Paragraph
        // shares the preformatted dimension. A type not listed here yields 0.
        switch (block.type){
            case Header:
                if(block.isBlockStart){
                    result = getDimension(R.dimen.fullstory_text_header_before_block_offset);
                }
                else{
                    result = getDimension(R.dimen.fullstory_text_header_after_block_offset);
                }
                break;
            case Paragraph:
            case Preformatted:
                result = getDimension(R.dimen.fullstory_text_preformatted_block_offset);
                break;
            case Insertion:
                result = getDimension(R.dimen.fullstory_text_insertion_offset);
                break;
            case List:
                result = getDimension(R.dimen.fullstory_text_list_block_offfset);
                break;
            case ListItem:
                if(block.isBlockStart){
                    result = 0;
                }
                else{
                    result = getDimension(R.dimen.fullstory_text_list_item_after_offset);
                }
                break;
        }

        return result;
    }

    /**
     * Stops at the first non-paragraph block. An empty set returns false.
     */
    private boolean hasNonParagraphBlock(Set<BlockFragment.Block> blocks){
        boolean result = false;

        for(BlockFragment.Block block: blocks){
            if(block.type != BlockFragment.BlockType.Paragraph){
                result = true;
                break;
            }
        }

        return result;
    }
}
