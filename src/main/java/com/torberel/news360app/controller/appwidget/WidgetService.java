/*
 * Feeds the rows of a collection app widget from the widget model that the update manager keeps
 * for one widget id. onDataSetChanged copies that model's cluster list and theme name, then
 * getCount and getViewAt turn each position into a cell with title, category tag, date and source
 * line, button states, click fill-in intents and an image read from the file cache. A null list
 * gives a loading cell, and a loaded list with no headline at that position gives a "no new
 * stories" cell. Image downloads are started through a private data holder, and getViewAt blocks
 * until they finish.
 */
package com.torberel.news360app.controller.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.model.deprecated.cache.CacheSettings;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Service to export widgets list to collection view widget
 */
@SuppressWarnings("CanBeFinal")
public class WidgetService extends RemoteViewsService {

    /**
     * Picks which widget update manager supplies models and the reload timer; a subclass can
     * return another receiver class to reuse this rendering for a different widget.
     */
    protected Class<? extends WidgetReceiverBase> getWidgetReceiverClass() {
        return WidgetReceiver.class;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory gets the application context and the widget id carried by the intent the
        // host used to bind this service.
        return new StackRemoteViewsFactory(GApp.instance.getApplicationContext(), intent);
    }

    /**
     * RemoteViewsFactory factory to look for existing images in the cache, bind views and
     * cold start image loading
     */
    @SuppressWarnings("deprecation")
    private class StackRemoteViewsFactory implements RemoteViewsFactory {

        /**
         * Anonymous holder used only to start image downloads; onDestroy shuts it down and drops
         * it.
         */
        private BaseDataHolder dataHolder = new BaseDataHolder() {
        };

        private Context mContext;
        /**
         * INVALID_APPWIDGET_ID when the binding intent lacks the extra; used for every model
         * lookup and stamped on every click intent.
         */
        private int mAppWidgetId;

        /**
         * Snapshot taken in onDataSetChanged; null means no data yet, which getViewAt renders as
         * the loading cell rather than the empty cell.
         */
        private List<Cluster> clusters;
        /**
         * Theme name from the model, shown as the tag when a headline has no elements.
         */
        private String categoryName;

        public StackRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
            // The null check makes a repeated onDestroy call do nothing.
            if (dataHolder != null) {
                dataHolder.shutdown();
                dataHolder = null;
            }
        }

        @Override
        public int getCount() {
            int count = clusters != null ? clusters.size() : 0;
            // Never reports zero rows, so with a null or empty list the single row 0 becomes the
            // loading or empty cell in getViewAt.
            return Math.max(count, 1);
        }

        /**
         * Per-row part of a click intent that the host merges into the collection's click
         * template; the headline id, marker flag and widget id tell the receiver which row, widget
         * and action fired.
         */
        private Intent getFillInActionIntent(long headlineId, String action) {
            Intent fillInIntent = new Intent(action);
            fillInIntent.putExtra("PARAM_HEADLINE_ID", headlineId);
            fillInIntent.putExtra("customActionMarker", true);
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            return fillInIntent;
        }

        /**
         * The full layout is used only when the minimum height is strictly above the threshold:
         * with a threshold of 200 px, a height of 200 picks the minimized layout. Without a model
         * it falls back to the full layout.
         */
        private int getCellLayoutId() {
            WidgetUpdateManagerBase manager = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass());
            WidgetModel model = manager.getWidgetModel(mAppWidgetId);
            if (model == null) {
                return R.layout.appwidget_cell;
            }
            int height = model.getMinHeight();
            int threshold = mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_minimize_threshold);
            return height > threshold ? R.layout.appwidget_cell : R.layout.appwidget_cell_minimized;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Top bar and title are INVISIBLE, keeping their space, while the image is GONE and
            // only the progress bar shows.
            RemoteViews cellView = new RemoteViews(mContext.getPackageName(), getCellLayoutId());

            cellView.setViewVisibility(R.id.topbar, View.INVISIBLE);
            cellView.setViewVisibility(R.id.image_content, View.GONE);
            cellView.setViewVisibility(R.id.title_container, View.INVISIBLE);
            cellView.setViewVisibility(R.id.progress_bar, View.VISIBLE);

            return cellView;
        }

        /**
         * Used when the list is loaded but has nothing at the requested position; only the title
         * area shows, holding the "no new stories" text.
         */
        public RemoteViews getEmptyView() {
            RemoteViews cellView = new RemoteViews(mContext.getPackageName(), getCellLayoutId());

            cellView.setViewVisibility(R.id.topbar, View.INVISIBLE);
            cellView.setViewVisibility(R.id.image_content, View.GONE);
            cellView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
            cellView.setViewVisibility(R.id.title_container, View.VISIBLE);
            cellView.setViewVisibility(R.id.tag, View.INVISIBLE);
            cellView.setViewVisibility(R.id.bottom_container, View.INVISIBLE);

            cellView.setTextViewText(androidx.media.R.id.title, mContext.getString(R.string.no_new_stories));

            return cellView;
        }

        /**
         * Starts with every content part visible; the overload below then hides the tag or image
         * depending on size and image state.
         */
        private RemoteViews getHeadlineView() {
            RemoteViews cellView = new RemoteViews(mContext.getPackageName(), getCellLayoutId());
            cellView.setViewVisibility(R.id.topbar, View.VISIBLE);
            cellView.setViewVisibility(R.id.image_content, View.VISIBLE);
            cellView.setViewVisibility(R.id.title_container, View.VISIBLE);
            cellView.setViewVisibility(R.id.tag, View.VISIBLE);
            cellView.setViewVisibility(R.id.bottom_container, View.VISIBLE);
            cellView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
            return cellView;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.d("Widget", StringUtil.getClassSimpleName(WidgetService.this) + " getViewAt position: " + position);
            WidgetUpdateManagerBase appWidgetsUpdateManager = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass());
            // Every row request stops the manager's auto reload timer for this service.
            appWidgetsUpdateManager.stopAutoReloadTimer(WidgetService.this);
            // Positions past the end yield null, so row 0 of an empty list, which getCount still
            // reports, falls through to a placeholder.
            Headline headline = clusters != null && clusters.size() > position ? clusters.get(position) : null;

            if (headline != null) {
                return getHeadlineView(appWidgetsUpdateManager, headline, position);
            }
            // A non-null list means data arrived but has no item here; null means onDataSetChanged
            // has produced no list.
            return clusters != null ? getEmptyView() : getLoadingView();
        }

        private RemoteViews getHeadlineView(WidgetUpdateManagerBase appWidgetsUpdateManager, Headline headline, final int position) {

            WidgetModel widgetModel = appWidgetsUpdateManager.getWidgetModel(mAppWidgetId);
            RemoteViews cellView = getHeadlineView();

            // Compactness uses appwidget_min_height, a different dimension from the threshold that
            // chooses the layout; compact cells hide the category tag.
            boolean isCompact = widgetModel.getMinHeight() < mContext.getResources().getDimensionPixelSize(R.dimen.appwidget_min_height);
            if (isCompact) {
                cellView.setViewVisibility(R.id.tag, View.INVISIBLE);
            } else {
                cellView.setTextViewText(R.id.tag, getCategoryName(headline));
            }
            // The row body and each action button get their own action string, all carrying this
            // headline's id.
            assignActionIntents(cellView, headline.getId());

            // Check selection state buttons
            updateButtonsSelection(cellView, headline);

            String title = headline.getTitle();
            cellView.setTextViewText(androidx.media.R.id.title, title);

            bindTimeAndDate(headline, cellView);

            NewsImage image = headline.getImage();

            // Images marked with a server error are not loaded again; they and invalid images
            // leave the image area hidden.
            if (image != null && image.isValid() && image.getErrorType() != AsyncServerCommand.ErrorType.SERVER_ERROR) {
                // Returns only once no download of this image is running, so the cache lookup
                // below can find a freshly written file.
                waitForImageLoading(image);
                cellView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);

                // The file must exist and be unexpired under the image's cache rule, otherwise the
                // image area is hidden.
                File file = Cache.getInstance(mContext).getNotExpiredFile(image.getCacheUniqueHash(mContext),
                        CacheSettings.getCacheRule(image));
                if (file != null) {
                    // The widget host renders these views in its own process, so it reads the
                    // cached file through the content provider registered under this authority,
                    // with the file path as the URI path.
                    cellView.setImageViewUri(R.id.image,
                            new Uri.Builder()
                                    .scheme(ContentResolver.SCHEME_CONTENT)
                                    .authority("com.torberel.news360app.widgetimagecontentprovider")
                                    .path(file.getPath())
                                    .build());

                    cellView.setViewVisibility(R.id.image_content, View.VISIBLE);
                } else {
                    cellView.setViewVisibility(R.id.image_content, View.INVISIBLE);
                }
            } else {
                cellView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
                cellView.setViewVisibility(R.id.image_content, View.INVISIBLE);
            }

            return cellView;
        }

        /**
         * Assign click action intents to the widget
         *
         * @param cellView   widget host
         * @param headlineId id of the headline
         */
        private void assignActionIntents(RemoteViews cellView, long headlineId) {
            cellView.setOnClickFillInIntent(R.id.headline_topcontainer, getFillInActionIntent(headlineId, "ACTION_OPEN_ARTICLE"));
            cellView.setOnClickFillInIntent(R.id.share_button, getFillInActionIntent(headlineId, "ACTION_SHARE"));
            cellView.setOnClickFillInIntent(R.id.save_button, getFillInActionIntent(headlineId, "ACTION_SAVE"));
            cellView.setOnClickFillInIntent(R.id.like_button, getFillInActionIntent(headlineId, "ACTION_LIKE"));
            cellView.setOnClickFillInIntent(R.id.dislike_button, getFillInActionIntent(headlineId, "ACTION_DISLIKE"));
        }

        /**
         * A null headline leaves the button icons as the layout defines them.
         */
        private void updateButtonsSelection(RemoteViews cellView, Headline headline) {
            if (headline == null) {
                return;
            }

            boolean isLiked = AppStorage.getInstance(mContext).isArticleSaved(headline.getId(), ArticleStorage.SyncType.Liked);
            boolean isLiking = AppStorage.getInstance(mContext).isSavingArticle(headline.getId(), ArticleStorage.SyncType.Liked);
            // Like and save show the active icon while the action is still pending as well as once
            // stored; dislike checks only the stored state.
            cellView.setImageViewResource(R.id.like_button, isLiking || isLiked ? R.drawable.actionbar_like_active : R.drawable.widget_like);

            boolean isDisliked = AppStorage.getInstance(mContext).isArticleDisliked(headline.getId());
            cellView.setImageViewResource(R.id.dislike_button, isDisliked ? R.drawable.actionbar_dislike_active : R.drawable.widget_dislike);

            boolean isSaving = AppStorage.getInstance(mContext).isSavingArticle(headline.getId(), ArticleStorage.SyncType.Saved);
            boolean isSaved = AppStorage.getInstance(mContext).isArticleSaved(headline.getId(), ArticleStorage.SyncType.Saved);
            cellView.setImageViewResource(R.id.save_button, isSaving || isSaved ? R.drawable.actionbar_saved : R.drawable.widget_save);
        }

        /**
         * Start image loading or wait for loading to finish
         *
         * @param image Headline image
         */
        private void waitForImageLoading(NewsImage image) {
            // Only when no download is running does it set full sample rate, large size and mixed
            // soft references, and it downloads only when no unexpired cache file exists.
            if (!image.isLoading()) {
                image.setSampleRate(1);
                image.setImageSize(ImageCommand.ImageSize.LARGE);
                image.setUseMixedSoftReferenceImage(true);

                File cacheFile = Cache.getInstance(mContext).getNotExpiredFile(image.getCacheUniqueHash(mContext),
                        CacheSettings.getCacheRule(image));
                if (cacheFile == null) {
                    dataHolder.loadImage(image);
                }
            }

            // Polls every 250 ms; an interrupt is swallowed, so the loop keeps going until
            // isLoading turns false.
            while (image.isLoading()) {
                try {
                    Thread.sleep(250);
                } catch (Exception ignored) {
                }
            }
            // The cell shows the image through the cache-file URI, not from memory, so the
            // in-memory copy is released here.
            image.clearImageIfMixedSoftReferenceImage();
        }

        private String getRelativeDate(Headline headline) {
            return DateTools.createRelativeDateShort(headline.getPublishDate());
        }

        /**
         * Bind time and date in the widget
         *
         * @param headline  headline object
         * @param cellView widget host
         */
        private void bindTimeAndDate(Headline headline, RemoteViews cellView) {

            String date = getRelativeDate(headline);

            // Without a source name the time line shows only the relative date and the
            // more-sources text is set empty.
            if (headline.getSource() == null || StringUtil.isNullOrEmpty(headline.getSource().getName())) {
                cellView.setTextViewText(R.id.time, date);
                cellView.setTextViewText(R.id.more, "");
                return;
            }

            // Empty when there are no other sources; otherwise a leading space plus the template
            // filled with the count, e.g. a count of 3 gives " " followed by the template
            // formatted with 3.
            String moreSources = headline.getMoreSourcesCount() == 0 ? "" :
                    " " + mContext.getResources().getString(R.string.grid_more_sources_template, headline.getMoreSourcesCount());

            //source text part
            SpannableStringBuilder sb = new SpannableStringBuilder(date);
            String source = headline.getSource().getName();
            String fromSourceText = mContext.getResources().getString(R.string.from_source_short_template, source);
            // Text becomes date, space, then the from-source template; the spans below assume that
            // template ends with the source name.
            sb.append(" " + fromSourceText);
            setSourceSpans(sb, source);
            cellView.setTextViewText(R.id.time, sb);
            cellView.setTextViewText(R.id.more, moreSources);
        }

        /**
         * Assign text spans in the source part text
         *
         * @param sb     Source part text part
         * @param source source name
         */
        private void setSourceSpans(SpannableStringBuilder sb, String source) {
            // Styles the source name with the dark headline-source color and a medium sans-serif
            // face.
            int txtPrimaryColor = mContext.getResources().getColor(R.color.headline_source_dark);
            addSourceSpan(new ForegroundColorSpan(txtPrimaryColor), sb, source);
            addSourceSpan(new TypefaceSpan("sans-serif-medium"), sb, source);
        }

        /**
         * Assign text span in the source part text
         *
         * @param span txtStyleSpan span object
         * @param sb   Source part text part
         * @param txt  text string
         */
        private void addSourceSpan(Object span, SpannableStringBuilder sb, String txt) {
            // Covers the last txt.length() characters: for a 20-character builder and a
            // 6-character source the span runs from 14 to 20. Inclusive-inclusive lets text
            // inserted at either edge take the span too.
            sb.setSpan(span, sb.length() - txt.length(), sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        @Override
        public void onDataSetChanged() {
            WidgetUpdateManagerBase widgetsUpdateManager = GApp.instance.getWidgetsUpdateManager(getWidgetReceiverClass());
            // Widget images are cleaned before the model is read for the new snapshot.
            widgetsUpdateManager.cleanWidgetImages(mAppWidgetId);
            WidgetModel model = widgetsUpdateManager.getWidgetModel(mAppWidgetId);

            // Reset first so a missing model or list leaves the loading state.
            clusters = null;

            if (model != null) {
                categoryName = model.getThemeName();

                if (model.getClustersList() != null) {
                    // A copy, so later changes to the model's list cannot shift rows between
                    // getCount and getViewAt.
                    clusters = new ArrayList<>(model.getClustersList());
                }
            }
        }

        private String getCategoryName(Headline headline) {
            if (headline != null && headline.getElements().size() > 0) {
                // The first element is cast to Tag, and its name takes precedence over the theme
                // name.
                return ((Tag) headline.getElements().get(0)).getName();
            }
            return categoryName;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching the full and minimized cell layouts getCellLayoutId chooses
            // from.
            return 2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
