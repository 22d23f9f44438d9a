/*
 * Backs one home-screen widget by reading its theme, location and minimum size from
 * WidgetPreferences and loading that theme's headlines through a ClustersDataHolder. It keeps a
 * filtered cluster list with a wrapping cursor over it. The constructor reads settings and builds
 * a first holder. reload() discards that holder and starts a fresh headline load, and
 * headlinesLoaded() rebuilds visibleClusters from the results, dropping promoted headlines and
 * ones the widget has marked seen. Finished headline loads and finished image loads both go to the
 * single listener field.
 */
package com.torberel.news360app.model.appwidget;

import android.content.Context;
import android.util.Log;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.headline.HeadlinesDataHolder;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.model.deprecated.model.stories.Cluster;
import com.torberel.news360app.model.deprecated.model.stories.ClustersDataHolder;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.model.entity.profile.theme.GeoCategory;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WidgetModel implements BaseDataHolder.ImageLoadedListener, HeadlinesDataHolder.HeadlinesDataHolderListener  {

    protected final static String TAG = WidgetModel.class.getSimpleName();

    protected Context context;
    protected final int widgetID;
    protected int minWidth;
    protected int minHeight;
    protected int widgetType;

    protected Theme theme;
    protected Location location;

    /**
     * Index into visibleClusters of the cluster the widget shows; reset to 0 on every accepted
     * load and wrapped by moveNext/movePrevious.
     */
    protected int currentClusterIndex;
    /**
     * Theme id of the most recent load request; headlinesLoaded ignores results for any other
     * theme, and reload uses it to avoid rebuilding a released holder for the same theme.
     */
    protected long loadingClustersThemeId;

    private ClustersDataHolder holder;

    /**
     * Headlines kept for display after filtering; null until the first accepted load.
     */
    private List<Cluster> visibleClusters;

    /**
     * Receives completed work: the holder's cluster-list command after headlines load, or a
     * NewsImage after an image loads, together with any exception.
     */
    public interface WidgetModelListener {
        void onCommandLoaded(WidgetModel model, AsyncServerCommand command, Exception e);
    }

    public WidgetModelListener listener;

    public WidgetModel(Context context, int widgetID) {
        // Keeps the application context rather than the caller's, so a short-lived context is not
        // retained by the model.
        this.context = context.getApplicationContext();
        this.widgetID = widgetID;

        // Settings must be read before the holder is built, because the holder is created for the
        // theme read here.
        readSettings();

        holder = new ClustersDataHolder(theme);
        holder.setListener(this);
        holder.setImageLoadedListener(this);
    }


    public long getThemeID() {
        // 0 means no theme; reload() treats any id of 0 or less as nothing to load.
        return (theme != null) ? theme.getId() : 0;
    }

    public boolean isGeoCategory() {
        return theme != null && theme instanceof GeoCategory;
    }


    public void readSettings() {
        theme = WidgetPreferences.getTheme(widgetID);
        location = WidgetPreferences.getLocation(widgetID);

        int minWidth = WidgetPreferences.getMinWidth(widgetID);
        int minHeight = WidgetPreferences.getMinHeight(widgetID);

        // A stored 0 means no size was saved; both dimensions then fall back to the resource
        // defaults together, so a stored width 300 with height 0 becomes the default width and
        // height.
        if(minWidth == 0 || minHeight == 0) {
            minWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_min_width);
            minHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_min_height);
        }

        setMinWidth(minWidth);
        setMinHeight(minHeight);
    }

    public int getWidgetID() {
        return widgetID;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    private void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    private void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Updates the in-memory size and persists it, so the next readSettings() returns the same
     * values.
     */
    public void setMinSize(int minWidth, int minHeight) {
        setMinWidth(minWidth);
        setMinHeight(minHeight);

        WidgetPreferences.setMinWidth(widgetID, minWidth);
        WidgetPreferences.setMinHeight(widgetID, minHeight);
    }

    public int getWidgetType() {
        return widgetType;
    }

    public Cluster getCluster(int index) {
        Cluster result = null;
        List<Cluster> clusters = getClustersList();

        if (clusters != null && index >= 0 && index < clusters.size()) {
            result = clusters.get(index);
        }

        return result;
    }

    public Cluster getClusterWithId(long articleId) {
        Cluster result = null;
        // Looks in visibleClusters, the same list getCluster reads; returns null when the id is
        // absent or no list exists yet.
        int index = clusterIndexWithId(articleId);

        if (index != -1) {
            result = visibleClusters.get(index);
        }

        return result;
    }


    public boolean hasArticleId(long id) {
        return clusterIndexWithId(id) != -1;
    }

    /**
     * Linear scan returning the first match's position, or -1 when nothing matches or the list is
     * null.
     */
    public int clusterIndexWithId(long id) {
        int result = -1;

        if (visibleClusters != null) {
            int size = visibleClusters.size();
            for (int i = 0; i < size; ++i) {
                if (visibleClusters.get(i).getId() == id) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public Cluster getCurrentCluster() {
        return getCluster(currentClusterIndex);
    }

    public Cluster getNextCluster() {
        // Unlike moveNext, this does not wrap: on the last cluster it returns null.
        return getCluster(currentClusterIndex + 1);
    }


    public String getThemeName() {
        return (theme != null) ? theme.getName() : "";
    }

    /**
     * Both directions need at least two clusters; with one the cursor stays put.
     */
    public boolean canMoveNext() {
        return getClustersList() != null && getClustersList().size() > 1;
    }

    public boolean canMovePrevious() {
        return getClustersList() != null && getClustersList().size() > 1;
    }

    public void moveNext() {
        if(canMoveNext()) {
            List<Cluster> clusters = getClustersList();

            // Wraps to the start; the >= also resets an index left beyond the end after a shorter
            // list loaded. With 3 clusters, index 2 becomes 0.
            if(currentClusterIndex >= (clusters.size() - 1)) {
                currentClusterIndex = 0;
            } else {
                currentClusterIndex++;
            }
        }
    }

    public void movePrevious() {
        if(canMovePrevious()) {
            List<Cluster> clusters = getClustersList();

            // Wraps backwards: with 3 clusters, index 0 becomes 2.
            if(currentClusterIndex > 0) {
                currentClusterIndex--;
            } else {
                currentClusterIndex = clusters.size() - 1;
            }
        }
    }

    public List<Cluster> getClustersList() {
        return visibleClusters;
    }

    public void loadImage(NewsImage newsImage, ImageCommand.ImageSize imageSize) {
        // Skipped after shutdown(), when holder is null; otherwise the result arrives later
        // through imageLoaded().
        if(newsImage != null && holder != null) {
            newsImage.setUseMixedSoftReferenceImage(true);
            newsImage.setImageSize(imageSize);
            holder.loadImage(newsImage);
        }
    }

    public void shutdown() {
        if (holder != null) {
            holder.shutdown();
            holder = null;
        }
    }

    /**
     * False until the holder reports loaded, so an empty list during loading does not count as
     * having no stories.
     */
    public boolean isNoStories() {
        return holder != null
                && holder.isLoaded()
                && (visibleClusters == null || visibleClusters.isEmpty());
    }


    public void reload() {

        Log.d("widgets", "IN WIDGETSMODEL: Reload model for widgetId " + getWidgetID());

        // No load happens without a user id or a valid theme; the existing holder and list are
        // kept.
        if (SettingsManager.getInstance(context).getUID() == null) {
            return;
        }

        Log.d("widgets", "IN WIDGETSMODEL: (theme.getId() <= 0) :" + (getThemeID() <= 0));

        if(getThemeID() <= 0) {
            return;
        }

        Log.d("widgets", "IN WIDGETSMODEL: (holder == null && loadingClustersThemeId == theme.getId()) :" + (holder == null && loadingClustersThemeId == theme.getId()));


        // A holder released by shutdown() is not rebuilt when the last requested load was already
        // for the current theme.
        if (holder == null && loadingClustersThemeId == theme.getId()) {
            return;
        }

        // Recorded before the old holder is shut down, so a late callback for a previous theme
        // fails the check in headlinesLoaded.
        loadingClustersThemeId = theme.getId();

        shutdown();

        holder = new ClustersDataHolder(theme);
        holder.setImageLoadedListener(this);
        holder.setListener(this);
        holder.reloadHeadlines(false);
    }

    @Override
    public void headlinesLoaded(HeadlinesDataHolder holder, boolean refresh, Exception exception) {

        Log.d("widgets", "headlines loaded for widgetId " + getWidgetID());

        // Logged at error level when the load failed.
        Log.println(exception == null ?
                Log.DEBUG : Log.ERROR, TAG, "headlinesLoaded " + holder);

        if (holder instanceof ClustersDataHolder) {
            ClustersDataHolder clustersHolder = (ClustersDataHolder) holder;
            long clustersCategoryId = clustersHolder.getTheme().getId();

            Log.d("widgets", "(clustersCategoryId != loadingClustersThemeId) : " + (clustersCategoryId != loadingClustersThemeId));

            // Results for a theme other than the latest request are dropped without notifying the
            // listener.
            if (clustersCategoryId != loadingClustersThemeId) {
                return;
            }

            currentClusterIndex = 0;

            // The name from the holder's theme replaces the stored one and is saved to
            // preferences; an empty name leaves the stored name unchanged.
            String themeName = this.holder.getTheme().getName();
            if (!StringUtil.isNullOrEmpty(themeName) && theme != null) {
                theme.setName(themeName);
                WidgetPreferences.setTheme(widgetID, theme);
            }

            visibleClusters = new ArrayList<>();
            Collection<? extends Headline> headlines = this.holder.getHeadlines();
            // Ids the widget has already shown; a null list hides nothing.
            List<Long> hiddenArticles = GApp.instance.getWidgetArticlesSeen(widgetID);

            for (Headline headline : headlines) {
                if (!(headline).isPromoted() &&
                        !(hiddenArticles != null &&
                                hiddenArticles.contains(headline.getId()))) {

                    visibleClusters.add((Cluster) headline);
                }
            }
        }

        // Notified with the holder's cluster list whether or not the load failed, and also when
        // the callback's holder is not a ClustersDataHolder.
        if (listener != null) {
            listener.onCommandLoaded(this, this.holder.getClusterList(), exception);
        }
    }

    /**
     * Per-item changes are ignored; the visible list is rebuilt only in headlinesLoaded().
     */
    @Override
    public void headlineAdded(HeadlinesDataHolder headlinesDataHolder, int i) {

    }

    @Override
    public void headlineRemoved(HeadlinesDataHolder headlinesDataHolder, int i) {

    }

    @Override
    public void imageLoaded(BaseDataHolder baseDataHolder, NewsImage newsImage, Exception exception) {
        // The NewsImage is passed where a command is expected, so listeners tell image results
        // from headline results by type.
        if (listener != null) {
            listener.onCommandLoaded(this, newsImage, exception);
        }
    }

}
