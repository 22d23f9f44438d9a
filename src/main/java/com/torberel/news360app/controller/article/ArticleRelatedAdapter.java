/*
 * Shows up to three related articles as cards, each with a title, a relative time plus source
 * line, an optional image and an optional source logo. The articles are copied into headlines when
 * the adapter is built. The host sets the cell width and divider size, and these are applied to
 * each card's content view at bind time. Image loading, the placeholder and click handling go to
 * the listener, so it should be set before binding. The bound headline is stored as a view tag so
 * getHolderHeadline can recover it from a holder.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.ParcelUtils;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.view.image.AlignedImageView;

import java.util.ArrayList;
import java.util.List;

public class ArticleRelatedAdapter extends RecyclerView.Adapter<ArticleRelatedAdapter.HeadlineHolder> {

    /**
     * Cap on shown items: with five articles passed in, len = min(3, 5) = 3, and only the first
     * three are kept in order.
     */
    private static final int MAX_COUNT = 3;

    private final List<Headline> headlines = new ArrayList<>();
    private final Context context;

    /**
     * Optional; while null, clicks do nothing, no placeholder background is set and no image or
     * logo is loaded, though image and logo visibility are still updated.
     */
    private ArticleRelatedAdapterListener listener;

    /**
     * Width applied to each card's content view; it stays zero until setCellWidth is called.
     */
    private int width;
    private int divider;

    /**
     * An empty article list gives an adapter with zero items.
     */
    public ArticleRelatedAdapter(Context context, List<Article> articles) {
        this.context = context;

        int len = Math.min(MAX_COUNT, articles.size());
        for(int i = 0; i < len; i++) {
            headlines.add(ParcelUtils.copy(articles.get(i)));
        }
    }

    public void setListener(ArticleRelatedAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return headlines.size();
    }

    @Override
    public HeadlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView attaches the view to itself later.
        View v = View.inflate(context, R.layout.view_article_related_article_item, null);
        return new HeadlineHolder(v);
    }

    @Override
    public void onBindViewHolder(HeadlineHolder holder, int position) {
        final Headline headline = headlines.get(position);
        bindHeadlineHolder(holder, headline);

        // The params are changed in place. The last card gets no right margin, so gaps only sit
        // between cards: with three items and divider 8, positions 0 and 1 get 8 and position 2
        // gets 0.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.content.getLayoutParams();
        layoutParams.width = width;
        layoutParams.rightMargin = position == getItemCount() - 1 ? 0 : divider;
    }

    /**
     * Rebinds every item only when the width really changes, so repeated calls with the same value
     * cost nothing.
     */
    public void setCellWidth(int cellWidth) {
        if(cellWidth != width) {
            this.width = cellWidth;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setCellWidth, this does not refresh anything; the new size takes effect on the next
     * bind.
     */
    public void setDividerSize(int dividerSize) {
        this.divider = dividerSize;
    }

    private void bindHeadlineHolder(final HeadlineHolder holder, final Headline headline) {
        holder.title.setText(headline.getTitle());

        // The placeholder is set first so it shows behind the image while the listener loads it.
        bindBgPlaceHolder(holder.image);

        // Source name stays empty when the headline has no source, so the info line then shows
        // only the relative time; otherwise it is the time, a space, then the filled source
        // template.
        String sourceName = "";
        if(headline.getSource() != null) {
            sourceName = headline.getSource().getName();
        }

        CharSequence time = DateTools.createRelativeDateShort(headline.getPublishDate());
        StringBuilder sb = new StringBuilder();
        sb.append(time);
        if(!StringUtil.isNullOrEmpty(sourceName)) {
            sb.append(" ").append(context.getString(R.string.from_source_short_template, sourceName));
        }
        holder.info.setText(sb);

        bindImage(holder.image, headline.getImage());
        bindLogoImage(holder, headline.getSource() != null ? headline.getSource().getImage() : null);

        // The listener is read at click time, so one set after binding still receives clicks; the
        // stats are measured from the views at that moment.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.showRelatedHeadline(headline, holder.getStats());
                }
            }
        });

        holder.updateColors();

        // Read back by getHolderHeadline.
        holder.root.setTag(R.id.tag_data_binding, headline);
    }

    public Headline getHolderHeadline(final HeadlineHolder holder) {
        return (Headline) holder.root.getTag(R.id.tag_data_binding);
    }

    /**
     * A missing image hides the view with GONE so its space collapses, unlike the logo, which uses
     * INVISIBLE and keeps its space. Size and face rects are set on the image before the listener
     * loads it.
     */
    private void bindImage(AlignedImageView imageView, NewsImage image) {
        boolean hasRelatedImage = image != null;
        imageView.setVisibility(hasRelatedImage ? View.VISIBLE : View.GONE);
        if(hasRelatedImage) {
            image.setImageSize(ImageCommand.ImageSize.MEDIUM);
            image.setUseMixedSoftReferenceImage(true);
            imageView.setRects(image.getFaces());

            if(listener != null) {
                listener.bindArticleRelatedAdapterImage(image, imageView);
            }
        }
    }

    private void bindLogoImage(final HeadlineHolder holder, Image image) {
        // Only a source image of type LOGO counts; any other type is treated as no logo.
        boolean hasLogo = image != null && image.getType() == Image.Type.LOGO;
        holder.logo.setVisibility(hasLogo ? View.VISIBLE : View.INVISIBLE);
        if(hasLogo && listener != null) {
            listener.loadLogoImage(holder.logo, image);
        }
    }

    private void bindBgPlaceHolder(View view) {
        if(listener != null) {
            view.setBackgroundResource(listener.getRelatedImagePlaceHolder());
        }
    }

    public static class HeadlineHolder extends RecyclerView.ViewHolder {

        View root;
        AlignedImageView image;
        View textContainer;
        TextView title;
        TextView info;
        View content;
        ImageView logo;

        public HeadlineHolder(View itemView) {
            super(itemView);

            root = itemView;
            image = (AlignedImageView) root.findViewById(R.id.image);
            textContainer = root.findViewById(R.id.text_container);
            title = (TextView) root.findViewById(androidx.media.R.id.title);
            info = (TextView) root.findViewById(R.id.info);
            content = root.findViewById(com.torberel.news360app.ui.R.id.content);
            logo = root.findViewById(R.id.logo);

            // The title uses the semi-bold weight of the headline font family; the info line uses
            // the default typeface.
            FontsManager.FontFamily family = FontsManager.getInstance(itemView.getContext()).getHeadlineFontFamily();
            FontsManager fontsManager = FontsManager.getInstance(itemView.getContext());
            title.setTypeface(fontsManager.getTypeface(family, FontsManager.FontStyle.SemiBold));
            info.setTypeface(fontsManager.getDefaultTypeface());
        }

        /**
         * Colors are read from the current application scheme on every bind, so a changed scheme
         * shows once items are rebound.
         */
        private void updateColors() {
            ArticleColorScheme colorScheme = getArticleColorScheme();

            root.findViewById(R.id.bg).setBackgroundColor(colorScheme.getBgColor());
            title.setTextColor(colorScheme.getTitleColor());
            info.setTextColor(colorScheme.getTimeColor());
        }

        private ArticleColorScheme getArticleColorScheme() {
            return getApplicationColorScheme().getArticleColorScheme();
        }

        private ApplicationColorScheme getApplicationColorScheme() {
            return ColorSchemeManager.getInstance(root.getContext()).getApplicationColorScheme();
        }

        /**
         * Snapshot of what the user saw: card size, image size only while the image is shown, and
         * the title text as displayed. There is no preview, and the meta size is fixed to
         * "normal".
         */
        public N360Statistics.ArticleViewData getStats() {
            N360Statistics.ArticleViewData viewData = new N360Statistics.ArticleViewData();
            viewData.viewSize = UIUtils.getViewSize(root);
            viewData.imageViewSize = image.isShown() ? UIUtils.getViewSize(image) : null;
            viewData.shownTitle = UIUtils.getDisplayedText(title);
            viewData.shownPreview = null;
            viewData.metaSize = "normal";

            return viewData;
        }
    }

    public interface ArticleRelatedAdapterListener {
        void showRelatedHeadline(Headline headline, N360Statistics.ArticleViewData stats);
        int getRelatedImagePlaceHolder();
        void bindArticleRelatedAdapterImage(NewsImage newsImage, ImageView imageView);
        void loadLogoImage(ImageView view, Image image);
    }
}
