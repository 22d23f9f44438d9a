/*
 * Feeds a RecyclerView with "more coverage" article rows, followed by a single placeholder loading
 * row when another page exists. setArticlesList copies the list and calls buildItems, which
 * appends the placeholder and notifies the view. Binding that placeholder asks the listener for
 * the next page once, and asks again only after the next list arrives. Article rows show the title
 * and a relative date plus a styled source name; a tap passes the headline and a fresh
 * view-statistics snapshot to the listener. The headline bound to a row is kept as a view tag so
 * getHolderHeadline can read it back.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.ui.span.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ArticleMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host callbacks: openArticle on a row tap, and loadNextMoreCoverage when the loading row is
     * bound.
     */
    public interface ArticleMoreAdapterListener {
        void openArticle(Headline headline, N360Statistics.ArticleViewData stats);
        void loadNextMoreCoverage();
    }

    private static final int TYPE_LOAD_MORE = 0;
    private static final int TYPE_ARTICLE = 1;

    private Context context;
    private List<Article> articles;
    /**
     * Display list for the adapter: the articles in order, plus an optional trailing placeholder
     * Object. Its size is the item count, and for article rows a position here is the same index
     * in articles.
     */
    private List<Object> objects = new ArrayList<>();

    /**
     * A single span instance, created in the constructor and reused for the source name in every
     * row.
     */
    private Object span;

    /**
     * Set after a page request so the loading row triggers only one request; cleared each time
     * buildItems runs.
     */
    private boolean isLoadingNextPage;
    private boolean isNextPageAvailable = true;

    private ArticleMoreAdapterListener listener;

    public ArticleMoreAdapter(Context context) {
        this.context = context;
        this.span = createSourceSpan();
    }

    /**
     * The span gets a semi-bold typeface and the article source color. The color is read once
     * here, so it stays fixed for the adapter's lifetime.
     */
    private Object createSourceSpan() {
        Typeface typeface = FontsManager
                .getInstance(context)
                .getDefaultTypeface(FontsManager.FontStyle.SemiBold);
        int color = getArticleColorScheme().getSourceColor().getDefaultColor();

        CustomTypefaceSpan span = new CustomTypefaceSpan(typeface);
        span.setColor(color);
        return span;
    }

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    protected MainColorScheme getMainColorScheme() {
        return getAppColorScheme().getMainColorScheme();
    }

    private ArticleColorScheme getArticleColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View v) {
            super(v);
        }
    }

    /**
     * The caller's list is copied into a new ArrayList, so later changes to it do not affect the
     * adapter; a null list becomes an empty one. The flag decides whether the loading row is
     * appended.
     */
    public void setArticlesList(List<Article> list, boolean isNextPageAvailable) {
        if (list != null) {
            this.articles = new ArrayList<>(list);
            Collections.copy(this.articles, list);
        } else {
            this.articles = new ArrayList<>();
        }
        this.isNextPageAvailable = isNextPageAvailable;

        buildItems();
    }

    /**
     * Clearing isLoadingNextPage here lets the next bind of the loading row request another page.
     * Example: 10 articles with a next page give 11 items, the last being the loading row.
     */
    private void buildItems() {
        isLoadingNextPage = false;

        objects.clear();
        objects.addAll(articles);

        if (isNextPageAvailable) {
            objects.add(new Object());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Article rows are recognised as Headline instances (Article is passed as a Headline when
        // binding). The placeholder is a bare Object, so it maps to the loading type.
        return objects.get(position) instanceof Headline ? TYPE_ARTICLE : TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {
            // Any unknown type falls through to the loading row layout.
            default:
            case TYPE_LOAD_MORE: {
                View v = inflater.inflate(R.layout.smart_listitem_loading_row, parent, false);
                return new LoadingHolder(v);
            }
            case TYPE_ARTICLE: {
                View v = inflater.inflate(R.layout.view_more_coverage_item, parent, false);
                return createMoreCoverageHolder(v);
            }
        }
    }

    /**
     * The source text uses the default typeface, while the title uses the semi-bold style of the
     * headline font family from the font settings.
     */
    private MoreCoverageHolder createMoreCoverageHolder(View v) {
        MoreCoverageHolder holder = new MoreCoverageHolder(v);

        FontsManager manager = FontsManager.getInstance(v.getContext());

        holder.source.setTypeface(manager.getDefaultTypeface());

        FontsManager.FontFamily family = FontsManager.getInstance(context).getHeadlineFontFamily();
        holder.title.setTypeface(manager.getTypeface(family, FontsManager.FontStyle.SemiBold));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
        if (hold instanceof MoreCoverageHolder) {
            // Article rows come before the placeholder, so position indexes articles directly.
            bindMoreCoverageHolder((MoreCoverageHolder) hold, articles.get(position));
        } else {
            bindLoadMoreHolder();
        }
    }

    /**
     * Runs whenever the loading row is bound, typically when the list is scrolled to its end. If
     * no listener is set, no request is made and the flag stays false.
     */
    private void bindLoadMoreHolder() {
        if (!isLoadingNextPage && listener != null) {
            listener.loadNextMoreCoverage();
            isLoadingNextPage = true;
        }
    }

    private void bindMoreCoverageHolder(final MoreCoverageHolder holder, final Headline headline) {
        if (holder != null && headline != null) {
            // The stats are taken at tap time, so they reflect the row's current size and
            // displayed title.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.openArticle(headline, holder.getStats());
                    }
                }
            });

            holder.title.setText(headline.getTitle());

            String sourceName = null;
            if (headline.getSource() != null) {
                sourceName = headline.getSource().getName();
            }
            String dateStr = DateTools.createRelativeDateShort(headline.getPublishDate());

            SpannableStringBuilder sb = new SpannableStringBuilder(dateStr);

            // The formatted template is appended after a space, and the span covers its last
            // sourceName.length() characters, which marks the name when the template ends with it.
            // Example: date "5m" plus a 10-character formatted text ending in a 4-character name
            // gives length 13, so the span runs from 9 to 13.
            if (!StringUtil.isNullOrEmpty(sourceName)) {
                String format = context.getResources().getString(R.string.from_source_short_template, sourceName);
                sb.append(" " + format);
                int end = sb.length();
                int start = end - sourceName.length();
                sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.source.setText(sb);

            updateColors(holder);
            // getHolderHeadline reads this tag back when impressions are collected.
            holder.root.setTag(R.id.tag_data_binding, headline);
        }
    }

    /**
     * Unlike the span color, these colors are read from the current scheme on every bind.
     */
    private void updateColors(MoreCoverageHolder holder) {
        holder.title.setTextColor(getColorScheme().getTextColor());
        holder.source.setTextColor(getColorScheme().getTimeColor());
    }

    /**
     * Returns null for a holder whose view was never bound, because the tag is then unset.
     */
    public Headline getHolderHeadline(MoreCoverageHolder holder) {
        return (Headline) holder.root.getTag(R.id.tag_data_binding);
    }

    public void setListener(ArticleMoreAdapterListener listener) {
        this.listener = listener;
    }

}
