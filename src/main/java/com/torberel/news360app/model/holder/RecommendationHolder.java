/*
 * Keeps one recommendation type's loaded groups and fetches them in pages through the inherited
 * loader. loadGroups asks for a page that starts at the current result size and appends it on
 * success; loadAllGroups repeats this from each completion until a page fails, comes back empty or
 * the total is reached. loadGroup appends the next page of themes to one group and marks its
 * loading page while the request runs. Each completion writes to the list captured when the
 * request was made, so a response arriving after reset fills the discarded list, not the new one.
 */
package com.torberel.news360app.model.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.torberel.news360app.model.command.json.Recommendation.RecommendationCommand;
import com.torberel.news360app.model.command.json.Recommendation.RecommendationPageCommand;
import com.torberel.news360app.model.command.json.Recommendation.RecommendationType;
import com.torberel.news360app.model.entity.RecommendationGroup;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.loader.Loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for recommendations
 */
public class RecommendationHolder extends Holder implements Parcelable {

    /***
     * Callback for recommendation groups loading
     */
    public interface OnRecommendationGroupsLoadCallback {
        /**
         * Informs callback about loaded groups
         *
         * @param newGroups new loaded groups
         * @param totalGroupsCount current total count of groups
         * @param error loading error
         */
        void onRecommendationGroupsLoaded(List<RecommendationGroup> newGroups,
                                          int totalGroupsCount, Exception error);
    }

    /***
     * Callback for recommendation group loading
     */
    public interface OnRecommendationGroupLoadCallback {
        /**
         * Informs callback about loaded themes
         *
         * @param newThemes new loaded themes
         * @param totalThemesCount current total count of themes
         * @param error loading error
         */
        void onRecommendationGroupLoaded(List<Theme> newThemes,
                                         int totalThemesCount, Exception error);
    }

    /**
     * Sent with every command and parcelled by ordinal, so reordering the RecommendationType
     * constants changes how parcelled holders are read back.
     */
    private RecommendationType type;
    private List<RecommendationGroup> result;

    /**
     * Constructs recommendation holder
     */
    public RecommendationHolder(final RecommendationType type) {
        super();
        this.type = type;

        // The result list and loader must both exist before any load call, since each load reads
        // result.size() and getLoader().
        initialize();
    }

    /**
     * Rebuilds a holder in the order writeToParcel writes it: type ordinal, then the typed group
     * list.
     */
    public RecommendationHolder(Parcel source) {
        super();
        // Must run before readTypedList, which fills the existing result list rather than creating
        // one.
        initialize();

        // The stored ordinal indexes values(); an ordinal outside the current constants throws
        // ArrayIndexOutOfBoundsException.
        this.type = RecommendationType.values()[source.readInt()];

        source.readTypedList(this.result, RecommendationGroup.CREATOR);
    }

    private void initialize() {
        initializeResult();
        reinitializeLoader();
    }

    private void initializeResult() {
        result = new ArrayList<RecommendationGroup>();
    }

    /**
     * Loads all groups
     *
     * @param pageSize groups per page
     * @param pageThemesSize themes per group
     * @param callback callback
     */
    public void loadAllGroups(final int pageSize, final int pageThemesSize, final OnRecommendationGroupsLoadCallback callback) {
        loadNextGroups(pageSize, pageThemesSize, callback);
    }

    /**
     * Chains one loadGroups call per page, each started from the previous page's completion, so at
     * most one page request of this chain is running at a time.
     */
    private void loadNextGroups(final int pageSize, final int pageThemesSize, final OnRecommendationGroupsLoadCallback callback) {
        final List<RecommendationGroup> loadedResult = result;
        loadGroups(pageSize, pageThemesSize, new OnRecommendationGroupsLoadCallback() {
            @Override
            public void onRecommendationGroupsLoaded(List<RecommendationGroup> newGroups, int totalGroupsCount, Exception error) {
                if (null != callback) {
                    // The caller hears about each page before the next page is requested.
                    callback.onRecommendationGroupsLoaded(newGroups, totalGroupsCount, error);
                }

                // Example with 12 groups and pageSize 5: pages at offsets 0, 5 and 10 bring the
                // size to 12, which is not below 12, so the chain stops. After an error loadGroups
                // reports the loaded size as the total, so the chain stops there too.
                if (null == error && null != newGroups && !newGroups.isEmpty()
                        && loadedResult.size() < totalGroupsCount) {
                    loadNextGroups(pageSize, pageThemesSize, callback);
                }
            }
        });
    }

    /**
     * Loads groups
     *
     * @param pageSize groups per page
     * @param pageThemesSize themes per group
     * @param callback callback
     */
    public void loadGroups(final int pageSize, final int pageThemesSize, final OnRecommendationGroupsLoadCallback callback) {
        // The offset is the number of groups already held; with 10 loaded, the request starts at
        // 10.
        final RecommendationCommand recommendation = new RecommendationCommand(type, result.size(), pageSize, pageThemesSize);
        final List<RecommendationGroup> loadedResult = result;
        getLoader().get(recommendation, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                List<RecommendationGroup> newGroups = recommendation.getResult();
                int totalGroupsCount = recommendation.getTotalCount();

                if (null == error) {
                    loadedResult.addAll(recommendation.getResult());
                } else {
                    // On failure the total is cut to what is already loaded, so callers see no
                    // further groups to fetch.
                    totalGroupsCount = loadedResult.size();
                }

                if (null != callback) {
                    callback.onRecommendationGroupsLoaded(newGroups, totalGroupsCount, error);
                }
            }
        });
    }

    /**
     * Loads themes to group
     *
     * @param group group where themes should be appended
     * @param pageThemesSize themes per group page
     * @param callback callback
     */
    public void loadGroup(final RecommendationGroup group, final int pageThemesSize, final OnRecommendationGroupLoadCallback callback) {
        // Marks the request in flight as the page after the loaded ones; with 2 loaded pages this
        // sets 3.
        group.setLoadingPage(group.getLoadedPages() + 1);

        // The offset is the number of themes the group already holds, so the new page continues
        // after them.
        int themeOffset = themeOffsetForGroup(group);

        final RecommendationPageCommand recommendation = new RecommendationPageCommand(type, group, themeOffset, pageThemesSize);

        getLoader().get(recommendation, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                // Cleared to 0 when the request finishes, whether it succeeded or failed.
                group.setLoadingPage(0);

                List<Theme> themes = themesForGroup(group);
                if (null == error) {
                    themes.addAll(recommendation.getResult());
                } else {
                    // Cutting the total to the loaded theme count makes isNextPageAvailable return
                    // false for this group.
                    group.setTotalCount(themes.size());
                }

                if (null != callback) {
                    // Only the newly fetched page is passed on; the whole list stays in the group.
                    callback.onRecommendationGroupLoaded(recommendation.getResult(), group.getTotalCount(), error);
                }
            }
        });
    }

    private List<Theme> themesForGroup(RecommendationGroup group) {
        return group.getThemes();
    }

    /**
     * Returns 0 when the group has no theme list.
     */
    private int themeOffsetForGroup(RecommendationGroup group) {
        int themeOffset = 0;
        List<Theme> themes = themesForGroup(group);
        if (null != themes) {
            themeOffset = themes.size();
        }

        return themeOffset;
    }

    /**
     * Clear model data
     */
    public void reset() {
        // A new loader and an empty list replace the old ones; earlier completions still hold the
        // old list.
        reinitializeLoader();
        initializeResult();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parcel constructor's read order.
        dest.writeInt(this.type.ordinal());
        dest.writeTypedList(this.result);
    }

    /**
     * Loaded recommendation groups
     * @return loaded recommendation groups
     */
    public List<RecommendationGroup> getResult() {
        return result;
    }

    public static final Parcelable.Creator<RecommendationHolder> CREATOR = new Parcelable.Creator<RecommendationHolder>() {
        public RecommendationHolder createFromParcel(Parcel source) {
            return new RecommendationHolder(source);
        }

        public RecommendationHolder[] newArray(int size) {
            return new RecommendationHolder[size];
        }
    };
}
