/*
 * Supplies the article-specific choices for a LayoutBuilder that lays out article fragments into a
 * WrappingLayout: list indentation, vertical offsets between blocks, spacing around insertions,
 * image captions, and the builders used for text and insertions. The base class calls these
 * overrides while laying out. Text spans come from ArticleLayoutTextBuilder and embedded items
 * from ArticleLayoutInsertionBuilder. When the text ends, optional "continue in reader" and "open
 * web" buttons are appended in that order as insertions, each frame's height depending on whether
 * the other button is shown. The flags and list inset only matter if set before the base class
 * reaches these calls.
 */
package com.torberel.news360app.model.article.builder;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.managers.textcore.LayoutInsertionBuilder;
import com.torberel.news360app.managers.textcore.LayoutTextBuilder;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.article.ContinueInReaderInsertion;
import com.torberel.news360app.model.article.OpenWebInsertion;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment.Block;
import com.torberel.news360app.model.deprecated.fragments.BlockFragment.BlockType;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.GroupFragment;
import com.torberel.news360app.model.deprecated.fragments.ListFragment;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.ui.span.TextStyleSpan;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.WrappingLayout;

import java.util.List;
import java.util.Set;

public class ArticleLayoutBuilder extends LayoutBuilder {
	private Context context;

	/**
	 * Left indent applied to list fragments only; other groups get none, and right insets are
	 * always 0.
	 */
	private int leftListInset;
	private boolean showContinueInReader;
	private boolean showOpenWeb;

    public ArticleLayoutBuilder(List<Fragment> fragments, int textWidth, TextPaint paint, Context context) {
		super(fragments, textWidth, paint);
        this.context = context;
	}

    private Resources getResources() {
        return context.getResources();
    }

    private int getDimension(int resid){
        return getResources().getDimensionPixelSize(resid);
    }

    /**
     * Reads a fraction resource with base values of 1, so the raw fraction is returned.
     */
    private float getFraction(int resid){
        return getResources().getFraction(resid, 1, 1);
    }

	public void setLeftListInset(int leftInset) {
		this.leftListInset = leftInset;
	}

	public void setShowContinueInReader(boolean value) {
		this.showContinueInReader = value;
	}

	public void setShowOpenWeb(boolean value) {
		this.showOpenWeb = value;
	}

	@Override
	protected int getLeftGroupInset(GroupFragment groupFragment) {
		int insert = 0;
		
		if (groupFragment instanceof ListFragment) {
			insert = leftListInset;
		}
		
		return insert;
	}

    @Override
    protected LayoutTextBuilder getTextBuilder() {
        return getArticleLayoutTextBuilder();
    }

	@Override
	protected int getRightGroupInset(GroupFragment groupFragment) {
		return 0;
	}
	
	@Override
	protected void onTextEnd(WrappingLayout textLayout, List<Fragment> fragments) {
		// Base end-of-text handling runs first, so the buttons come after whatever it appends.
		super.onTextEnd(textLayout, fragments);
		
		if (showContinueInReader) {
			addContinueReaderButton(textLayout);
		}
		
		if (showOpenWeb) {
			addOpenWebButton(textLayout);
		}
	}

    protected ArticleLayoutTextBuilder getArticleLayoutTextBuilder() {
        return new ArticleLayoutTextBuilder();
    }

    protected LayoutInsertionBuilder getInsertionBuilder(final int articleWidth) {
        int parentLayoutWidth = articleWidth;

        // When this resource flag is true, insertions are sized to the text column rather than the
        // full width: 1000 px with insets of 40 and 40 gives 920 px.
        if(getResources().getBoolean(R.bool.article_insertions_include_text_insets)) {
            parentLayoutWidth -= (leftTextInset + rightTextInset);
        }

        return new ArticleLayoutInsertionBuilder(articleWidth, parentLayoutWidth, context);
    }

    private void addContinueReaderButton(WrappingLayout parentLayout) {
        // The frame is taller than the button: its height is the button height, the top margin,
        // and either the gap before the open-web button or a bottom margin. With height 48, margin
        // 16 and gap 8 that is 72 px with the open-web button and 80 px without.
        int h = context.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.article_button_padding);
        int bottomMargin = 0;

        bottomMargin += h;
        bottomMargin += margin;

        if (showOpenWeb) {
            bottomMargin += context.getResources().getDimensionPixelOffset(R.dimen.article_buttons_space);
        } else {
            bottomMargin += margin;
        }

        Insertion.Frame frame = new Insertion.Frame(layoutParams.width, bottomMargin, false);

        ContinueInReaderInsertion button = new ContinueInReaderInsertion(frame);
        button.setTopPadding(margin);
        parentLayout.append(button);
    }

    private void addOpenWebButton(WrappingLayout parentLayout) {
        int h = context.getResources().getDimensionPixelOffset(R.dimen.article_button_height);
        int topPadding = context.getResources().getDimensionPixelOffset(R.dimen.article_button_padding);
        int bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.article_button_padding);
        int bottomMargin = 0;

        if(showContinueInReader) {
            // The continue button's frame already holds the space above this one, so its top
            // padding is dropped: with height 48 and padding 16 the frame is 64 px after that
            // button and 80 px alone.
            topPadding = 0;
        }

        bottomMargin += h;
        bottomMargin += topPadding;
        bottomMargin += bottomPadding;

        Insertion.Frame frame = new Insertion.Frame(layoutParams.width, bottomMargin, false);

        OpenWebInsertion button = new OpenWebInsertion(frame);
        button.setTopPadding(topPadding);
        parentLayout.append(button);
    }


    @Override
    protected int getInsertionSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.article_insertions_vertical_spacing);
    }

    @Override
    protected int getInsertionCaptionSpacing() {
        return getResources().getDimensionPixelSize(R.dimen.article_insertions_caption_spacing);
    }

    @Override
    protected int getBlockOffsetSize(Block block, Set<Block> nextBlocks) {
        int offset = 0;
        boolean hasNonParagraphNextBlock = hasNonParagraphBlock(nextBlocks);

        if (hasNonParagraphNextBlock) {
            if (block.type != BlockType.Paragraph) {
                offset = getBlockOffset(block);
            }
        } else {
            offset = getBlockOffset(block);
        }

        return offset;
    }

    private int getBlockOffset(Block block) {
        int result = 0;

        // Types without a case get 0.
        switch (block.type) {
            // Headers use one offset at the start of their block and another at its end.
            case Header:
                result = getDimension(block.isBlockStart ? R.dimen.article_text_header_before_block_offset :
                        R.dimen.article_text_header_after_block_offset);
                break;

            case ListItem:
                // List items add space only at their end, not at their start.
                if(!block.isBlockStart) {
                    result = getDimension(R.dimen.article_text_list_item_after_offset);
                }
                break;

            // Paragraph shares the preformatted offset dimension.
            case Paragraph:
                result = getDimension(R.dimen.article_text_preformatted_block_offset);
                break;

            case Preformatted:
                result = getDimension(R.dimen.article_text_preformatted_block_offset);
                break;

            case List:
                result = getDimension(R.dimen.article_text_list_block_offfset);
                break;

            case Insertion:
                result = getDimension(R.dimen.article_text_insertion_offset);
                break;
        }

        return result;
    }

    private boolean hasNonParagraphBlock(Set<Block> blocks) {
        boolean result = false;

        for (Block block : blocks) {
            if(block.type != BlockType.Paragraph) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    protected Spannable getInsertionCaption(Insertion insertion) {
        Spannable result = null;

        if (insertion instanceof ImageInsertion) {
            result = getImageCaption((ImageInsertion) insertion);
        }

        return result;
    }

    private Spannable getImageCaption(ImageInsertion imageInsertion) {
        Spannable spannable = null;
        String caption = imageInsertion.getImage().getCaption();

        // An empty or missing caption gives null, the same as no caption.
        if (!StringUtil.isNullOrEmpty(caption)) {
            spannable = new SpannableString(caption);
            spannable.setSpan(getCaptionStyleSpan(), 0, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    private TextStyleSpan getCaptionStyleSpan() {
        // Captions are drawn italic in the caption colour at 87.5% of the text size.
        TextStyleSpan result = new TextStyleSpan();
        result.setTypeface(FontsManager.getInstance(context).getDefaultTextTypeface(FontsManager.FontStyle.Italic));
        result.setTextColor(getResources().getColor(R.color.article_text_caption_normal));
        result.setTextScaleFactor(0.875f);
        return result;
    }

}
