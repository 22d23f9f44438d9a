/*
 * Shows a paged "more coverage" list in a panel beside a plain area, and relays list events
 * between its adapter and a host listener. The host pushes pages through updateList, which stores
 * the articles, paging flag and error and, once the view exists, refreshes the adapter and error
 * views. The adapter's loading row and the retry buttons call loadNextMoreCoverage, which forwards
 * the request to the host; row taps reach the host through openArticle. An impressions tracker is
 * updated with the visible rows on scroll, resume, pause, hide and list updates, and ended while
 * the fragment is not resumed or is hidden. The created view is also attached to a container in
 * the activity window and detached in onDestroyView.
 */
package com.torberel.news360app.controller.article.morecoverage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.helper.ImpressionsTracker;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.Constants;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.R;
import com.torberel.news360app.ui.utils.RecyclerUtils;
import com.torberel.news360app.ui.view.DividerDecorator;
import com.torberel.news360app.view.error.ConnectionErrorView;
import com.torberel.news360app.view.error.EmptyErrorView;
import com.torberel.news360app.view.error.ServerErrorView;

import java.util.ArrayList;
import java.util.List;

public class MoreCoverageFragment extends BaseFragment implements ArticleMoreAdapter.ArticleMoreAdapterListener  {

    public static final String MORE_FRAGMENT_TAG = "moreFragmentTag";

    private ArticleMoreAdapter adapter;
    private RecyclerView listView;
    private View plain;

    private ImpressionsTracker tracker;

    private MoreCoverageFragmentListener listener;

    /**
     * State last received from updateList. It is kept on the fragment so onViewCreated can push it
     * to a freshly created adapter.
     */
    private boolean isNextPageAvailable;
    private Exception error;
    private List<Article> articles;

    private ApplicationColorScheme getAppColorScheme() {
        return ColorSchemeManager.getInstance(getActivity()).getApplicationColorScheme();
    }

    public ArticleColorScheme getColorScheme() {
        return getAppColorScheme().getArticleColorScheme();
    }

    private View getContentView() {
        return getChildView(R.id.content);
    }

    private ServerErrorView getServerErrorView() {
        return (ServerErrorView) getChildView(com.torberel.news360app.R.id.server_error);
    }

    private ConnectionErrorView getConnectionErrorView() {
        return (ConnectionErrorView) getChildView(com.torberel.news360app.R.id.connection_error);
    }

    private EmptyErrorView getEmptyResultView() {
        return (EmptyErrorView) getChildView(com.torberel.news360app.R.id.empty_result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeTracker();
    }

    /**
     * The tracker asks this listener for a context and a place; every impression from this screen
     * is reported as MORE_COVERAGE.
     */
    private void initializeTracker() {
        tracker = new ImpressionsTracker();
        tracker.setListener(new ImpressionsTracker.Listener() {
            @Override
            public Context getContext() {
                return MoreCoverageFragment.this.getContext();
            }

            @Override
            public N360Statistics.ArticlePlace getStatisticsPlace() {
                return N360Statistics.ArticlePlace.MORE_COVERAGE;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.torberel.news360app.R.layout.fragment_more_coverage, null);

        plain = v.findViewById(com.torberel.news360app.R.id.plain);

        // The fragment is the adapter's listener, so row taps and loading-row binds arrive at
        // openArticle and loadNextMoreCoverage below.
        adapter = new ArticleMoreAdapter(getActivity());
        adapter.setListener(this);

        listView = (RecyclerView)v.findViewById(com.torberel.news360app.R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This decoration is the first one added, which is why updateDividerColor can find it at
        // index 0.
        listView.addItemDecoration(new DividerDecorator(getDividerDrawable()));
        listView.setAdapter(adapter);

        // Each scroll step refreshes impressions for the rows now visible.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                MoreCoverageFragment.this.onScrolled();
            }
        });

        // The overlay takes the status bar height; its color is set later in updateColors.
        getOverlay(v).getLayoutParams().height = UIUtils.getStatusBarHeight(getActivity());
        listView.setBackgroundColor(Color.WHITE);

        return v;
    }

    private View getOverlay(View v) {
        return  v.findViewById(com.torberel.news360app.R.id.status_bar_overlay);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps that reach the root view, rather than a clickable child, go to the activity's back
        // handling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreCoverageFragment.this.getActivity().onBackPressed();
            }
        });

        // The order matters: layout weights and colors need the views from onCreateView, and the
        // error views are hidden before the list is rebuilt so onCoverageListUpdated can show the
        // right one.
        updateLayoutByOrientation(UIUtils.isLandscape(getActivity()));

        updateColors();
        initializeErrors();

        // Only a fresh start requests the first page. After a restore, no request is made here and
        // the list shows whatever articles the fragment holds.
        if (savedInstanceState == null) {
            loadNextMoreCoverage();
        }

        onCoverageListUpdated();

        // The view is also added to a container found in the activity window; clearView removes it
        // again when the view is destroyed.
        ViewGroup root = (ViewGroup)getActivity().getWindow().findViewById(2131362392);
        root.addView(view);
    }

    private void initializeErrors() {
        hideErrors();
        prepareTryAgainButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearView(getView());
    }

    @Override
    public void onPause() {
        super.onPause();

        // When paused, updateImpressions ends tracking because the fragment no longer counts as
        // resumed.
        updateImpressions();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateImpressions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding or showing the fragment starts or ends tracking without a pause.
        updateImpressions();
    }

    /**
     * Drops the click listener set in onViewCreated and detaches the view from its current parent.
     */
    private void clearView(View view) {
        view.setOnClickListener(null);
        ((ViewGroup) view.getParent()).removeView(view);
    }

    private void updateColors() {
        getContentView().setBackgroundColor(getColorScheme().getBgColor());

        View overlay = getOverlay(getView());
        // The overlay follows the main scheme's action bar color only when
        // Constants.SUPPORT_MARSHMALLOW is set; otherwise it uses the fixed status bar color
        // resource.
        if (Constants.SUPPORT_MARSHMALLOW) {
            overlay.setBackgroundColor(getMainColorScheme().getActionBarColor());
        } else {
            overlay.setBackgroundColor(ContextCompat.getColor(getContext(), com.torberel.news360app.R.color.status_bar_color));
        }

        // This replaces the white background set in onCreateView with the scheme color.
        listView.setBackgroundColor(getColorScheme().getBgColor());

        updateDividerColor();
        updateErrorColors();
    }

    /**
     * Swaps the drawable of the decoration at index 0, the one added in onCreateView, so dividers
     * follow the current scheme.
     */
    private void updateDividerColor() {
        if (listView != null) {
            ((DividerDecorator) listView.getItemDecorationAt(0)).setDrawable(getDividerDrawable());
        }
    }

    private void updateErrorColors() {
        MainColorScheme scheme = getMainColorScheme();

        getServerErrorView().applyColorScheme(scheme);
        getConnectionErrorView().applyColorScheme(scheme);
        getEmptyResultView().applyColorScheme(scheme);
    }

    /**
     * Builds a 1dp-tall shape filled with the scheme's divider color, for use by DividerDecorator.
     */
    private Drawable getDividerDrawable() {
        int color = getColorScheme().getDividerColor();
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicHeight((int) UIUtils.convertDipToPixels(1.0f));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout weights are recomputed whenever this fragment receives a configuration change.
        updateLayoutByOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Splits the weight between the content panel and the plain area so the two sum to 1.
     * getFraction with base 1 returns the raw fraction. Example: a landscape fraction of 0.6 gives
     * the content 0.6 and the plain area 0.4.
     */
    private void updateLayoutByOrientation(boolean landscape) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) plain.getLayoutParams();
        LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) getContentView().getLayoutParams();

        float weight;
        if (landscape) {
            weight = getResources().getFraction(com.torberel.news360app.R.fraction.article_more_coverage_weight_l, 1, 1);
        } else {
            weight = getResources().getFraction(com.torberel.news360app.R.fraction.article_more_coverage_weight_p, 1, 1);
        }

        paramsContent.weight = weight;
        params.weight = 1 - weight;
    }

    /**
     * May be called before the view exists; in that case only the state is stored, and
     * onViewCreated shows it later. Error views are hidden first so a stale one does not stay over
     * new results.
     */
    public void updateList(List<Article> list, boolean isNextPageAvailable, Exception error) {
        articles = list;
        this.isNextPageAvailable = isNextPageAvailable;
        this.error = error;

        if (adapter != null) {
            hideErrors();
            onCoverageListUpdated();
            updateImpressions();
        }
    }

    /**
     * The adapter gets the loading row only when needLoadingRow allows it. An empty but non-null
     * list shows the connection or server error when an error was given, and the empty-result view
     * otherwise; a null list shows none of them.
     */
    private void onCoverageListUpdated() {
        adapter.setArticlesList(articles, needLoadingRow());

        if (articles != null && articles.size() == 0) {
            if (error != null) {
                showError(error);
            } else {
                showEmptyResultView();
            }
        }
    }

    /**
     * With an error, no loading row is shown, so binding cannot trigger another request. Paging
     * then resumes through the retry buttons or a later updateList without an error.
     */
    private boolean needLoadingRow() {
        return error == null && isNextPageAvailable;
    }

    public void setListener(MoreCoverageFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void openArticle(Headline headline, N360Statistics.ArticleViewData stats) {
        if (listener != null) {
            listener.showMoreCoverageHeadline(this, headline, stats);
        }
    }

    @Override
    public void loadNextMoreCoverage() {
        if (listener != null) {
            listener.loadNextMoreCoverage(this);
        }
    }

    /**
     * Retry forces the loading row back and asks the host for the next page. Only the server and
     * connection views get this listener; the empty-result view has none.
     */
    private void prepareTryAgainButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrors();
                adapter.setArticlesList(articles, true);
                loadNextMoreCoverage();
            }
        };

        getServerErrorView().setOnTryAgainClick(listener);
        getConnectionErrorView().setOnTryAgainClick(listener);
    }

    private void showError(Exception error) {
        // GApp decides whether the exception counts as a connection failure; any other exception
        // shows the server error view.
        if (GApp.instance.isConnectionError(error)) {
            showConnectionError();
        } else {
            showServerError();
        }
    }

    private void setServerErrorVisible(boolean visible) {
        setViewVisible(getServerErrorView(), visible);
    }

    private void setConnectionErrorVisible(boolean visible) {
        setViewVisible(getConnectionErrorView(), visible);
    }

    private void setEmptyResultVisible(boolean visible) {
        setViewVisible(getEmptyResultView(), visible);
    }

    /**
     * Each show method calls this first, so at most one of the three views is visible.
     */
    private void hideErrors() {
        setServerErrorVisible(false);
        setConnectionErrorVisible(false);
        setEmptyResultVisible(false);
    }

    private void showServerError() {
        hideErrors();
        setServerErrorVisible(true);
    }

    private void showConnectionError() {
        hideErrors();
        setConnectionErrorVisible(true);
    }

    private void showEmptyResultView() {
        hideErrors();
        setEmptyResultVisible(true);
    }

    private void onScrolled() {
        updateImpressions();
    }

    private void endImpressions() {
        tracker.end();
    }

    /**
     * The tracker receives updates only while the fragment is resumed and not hidden; otherwise
     * the current impressions are ended.
     */
    private void updateImpressions() {
        if (!isResumed() || isHidden()) {
            endImpressions();
        } else {
            updateCurrentImpressions();
        }
    }

    /**
     * Only article rows are counted and the loading row is skipped. The headline and stats lists
     * stay index-aligned, with one entry per visible article row.
     */
    private void updateCurrentImpressions() {
        List<RecyclerView.ViewHolder> holders = RecyclerUtils.getVisibleHolders(listView);

        List<Headline> visibleHeadlines = new ArrayList<>();
        List<N360Statistics.ArticleViewData> stats = new ArrayList<>();

        for (RecyclerView.ViewHolder holder: holders) {
            if (holder instanceof MoreCoverageHolder) {
                MoreCoverageHolder coverageHolder = (MoreCoverageHolder) holder;

                visibleHeadlines.add(adapter.getHolderHeadline(coverageHolder));
                stats.add(coverageHolder.getStats());
            }
        }

        tracker.update(visibleHeadlines, stats);
    }

    /**
     * Host callbacks: a tapped row with its view statistics, and a request for the next page.
     */
    public interface MoreCoverageFragmentListener {
        void showMoreCoverageHeadline(MoreCoverageFragment fragment, Headline headline, N360Statistics.ArticleViewData stats);
        void loadNextMoreCoverage(MoreCoverageFragment fragment);
    }

}
