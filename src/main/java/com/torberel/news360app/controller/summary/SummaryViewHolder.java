/*
 * Shows one headline's summary as a ListView with a header row (title, date and source), summary
 * rows and a footer holding either a full-text or a web button, and drives D-pad navigation across
 * it. Each window attach builds a fresh ArticlesDataHolder. If the headline is already ready for
 * layout, content binds at once; otherwise a progress view shows while the article loads.
 * mainArticleLoaded then binds content or shows a connection or server error, and the error's
 * try-again button reloads. Header and footer must be set before attach, because binding writes
 * into their views.
 */
package com.torberel.news360app.controller.summary;

import androidx.leanback.widget.Presenter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticlesDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

public class SummaryViewHolder extends Presenter.ViewHolder implements ArticlesDataHolder.ArticleLoadedListener {

    public interface ScrollListener {
        void onViewScrolledVertically(float percents);
    }

    public interface KeyListener {
        void onLeftPressed();
        void onRightPressed();
    }

    /**
     * Starts as the bound headline and is replaced by the loaded Article in onArticleResult, so
     * later reads see the loaded data.
     */
    private Headline headline;

    private ListView listView;

    private TextView headerTitle;
    private TextView headerSource;
    private TextView headerSummary;

    private View footerView;
    private TextView fullTextButton;
    private TextView webButton;

    private View progress;
    private View serverError;
    private View connectionError;

    private ScrollListener scrollListener;
    private KeyListener keyListener;

    private ArticlesDataHolder dataHolder;

    public View getFullTextButton() {
        return fullTextButton;
    }

    public View getWebButton() {
        return webButton;
    }

    public Headline getHeadline() {
        return headline;
    }

    public SummaryViewHolder(View view) {
        super(view);
        initialize(view);
    }

    private void initialize(View view) {
        parseViews(view);
        initializeListeners(view);
    }

    private void parseViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);

        progress = view.findViewById(R.id.progress);
        serverError = view.findViewById(R.id.server_error);
        connectionError = view.findViewById(R.id.connection_error);

        // Both error overlays get the same background color from resources.
        int colorFilter = view.getContext().getResources().getColor(R.color.error_overlay);

        serverError.setBackgroundColor(colorFilter);
        connectionError.setBackgroundColor(colorFilter);
    }

    private void initializeListeners(View view) {
        // Besides onDetachFromWindow, this also shuts down loading when the view leaves its
        // window; destroyDataHolder nulls the field, so the second call does nothing.
        view.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {

            }

            @Override
            public void onWindowDetached() {
                destroyDataHolder();
            }
        });

        serverError.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgain();
            }
        });

        connectionError.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryAgain();
            }
        });
    }

    public void setHeaderView(View headerView) {
        parseHeaderView(headerView);
        addHeaderView(headerView);
    }

    private void addHeaderView(View headerView) {
        listView.addHeaderView(headerView);
    }

    private void parseHeaderView(View headerView) {
        headerTitle = (TextView) headerView.findViewById(R.id.title);
        headerSource = (TextView) headerView.findViewById(R.id.source);
        headerSummary = (TextView) headerView.findViewById(R.id.text_view);
    }

    public void setFooterView(View footerView) {
        parseFooterView(footerView);
        addFooterView(footerView);
    }

    private void addFooterView(View footerView) {
        listView.addFooterView(footerView);
    }

    private void parseFooterView(View footerView) {
        this.footerView = footerView;
        this.fullTextButton = (TextView)  footerView.findViewById(R.id.text_view);
        this.webButton = (TextView) footerView.findViewById(R.id.web_vew);
    }

    /**
     * Shuts down and forgets the holder; calling it again or with no holder does nothing.
     */
    private void destroyDataHolder() {
        if (dataHolder != null) {
            dataHolder.shutdown();
            dataHolder = null;
        }
    }

    /**
     * Keeps at most one holder per view, keyed by the current headline's article id. This needs
     * onBind to have set a non-null headline before attach.
     */
    private void reinitializeDataHolder() {
        destroyDataHolder();

        dataHolder = new ArticlesDataHolder(headline.getArticleId());
        dataHolder.setListener(this);
    }

    public void onBind(Headline headline) {
        this.headline = headline;
    }

    public void onUnbind() {
        headline = null;
    }

    public void onAttachToWindow() {
        initStory();
    }

    public void onDetachFromWindow() {
        destroyDataHolder();
    }

    private boolean isHeadlineReadyForLayout() {
        return headline != null && headline.isReadyForLayout();
    }

    private void initStory() {
        reinitializeDataHolder();

        // A headline already ready for layout is shown directly, with no load.
        if (isHeadlineReadyForLayout()) {
            onArticleReady();
        } else {
            showLoading();
            loadArticle();
        }
    }

    private void loadArticle() {
        // The Article is built from the current headline, which after a failed load is the object
        // returned by that load.
        Article article = new Article(headline);
        dataHolder.loadArticle(article);
    }

    @Override
    public void mainArticleLoaded(ArticlesDataHolder dataHolder, Article article, Exception e) {
        onArticleResult(article, e);
    }

    private void onArticleResult(Article article, Exception e) {
        // The headline is replaced before the error check, so a retry after an error starts from
        // the returned article.
        headline = article;
        if (e == null) {
            onArticleSuccess();
        } else {
            onArticleError(e);
        }
    }

    private void onArticleSuccess() {
        onArticleReady();
    }

    private void onArticleError(Exception e) {
        showErrors(e);
    }

    private void onArticleReady() {
        showResult();
        bindUI();
    }

    /**
     * Header text and footer button visibility are set before the adapter is attached; the key
     * handlers are installed last.
     */
    private void bindUI() {
        bindHeader(headline);
        bindFooter(headline);
        bindAdapter(headline);
        bindListeners();
    }

    private void bindHeader(Headline headline) {
        bindTitle(headline);
        bindSource(headline);
    }

    private void bindTitle(Headline headline) {
        headerTitle.setText(headline.getTitle());
    }

    private void bindSource(Headline headline) {
        // The text is the relative publish date, followed by a space and the filled source
        // template when the headline has a source, otherwise the date alone.
        String source = DateTools.createRelativeDate(headline.getPublishDate());

        if(headline.getSource() != null) {
            source += " " + headerSource.getContext().getString(R.string.grid_source_template, headline.getSource().getName());
        }

        headerSource.setText(source);
    }

    private void bindFooter(Headline headline) {
        // Exactly one footer button is visible: the full-text button unless the headline is
        // web-only.
        boolean showTextButton = !headline.isOnlyWebView();

        fullTextButton.setVisibility(showTextButton ? View.VISIBLE : View.GONE);
        webButton.setVisibility(showTextButton ? View.GONE : View.VISIBLE);
    }

    private void bindAdapter(Headline headline) {
        SummaryAdapter adapter = new SummaryAdapter(listView.getContext(), R.layout.summary_row, headline.getSummary());
        adapter.setViewHolder(this);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        listView.setOnKeyListener(getKeyHandler());
        fullTextButton.setOnKeyListener(getKeyHandler());
        webButton.setOnKeyListener(getKeyHandler());
    }

    /**
     * Without a scroll listener an unselected page stops reporting scroll progress, and making the
     * list unfocusable keeps D-pad focus off it.
     */
    public void unSelectView() {
        listView.setOnScrollListener(null);
        listView.clearFocus();
        listView.setFocusable(false);
    }

    public void selectView() {
        listView.setOnScrollListener(createOnScrollListener());

        // With items unfocusable and the list focused before its descendants, the list itself
        // takes D-pad keys instead of the footer buttons; selectFooterIfNeeded flips both settings
        // to reach the buttons.
        listView.setItemsCanFocus(false);
        listView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
        listView.setFocusable(true);
        listView.requestFocus();
    }

    private void showLoading() {
        hideContent();
        hideErrors();
        showProgress();
    }

    private void showResult() {
        hideProgress();
        hideErrors();
        showContent();
    }

    private void showErrors(Exception exception) {
        hideProgress();
        hideContent();

        // An offline device counts as a connection error whatever the exception is. The chosen
        // overlay is tracked, then shown and focused so its try-again button can be reached.
        if (isConnectionError(exception)) {
            trackError(N360Statistics.ErrorType.ErrorTypeConnection);
            showConnectionError();
        } else {
            trackError(N360Statistics.ErrorType.ErrorTypeServer);
            showServerError();
        }
    }

    private void trackError(N360Statistics.ErrorType errorType) {
        N360StatisticsDispatcher.getProxy(listView.getContext()).showError(errorType);
    }

    private boolean isConnectionError(Exception exception) {
        return !ConnectivityManager.getInstance().isDeviceOnline() || exception instanceof ConnectionError;
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // INVISIBLE rather than GONE keeps the layout size unchanged while views swap.
        progress.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        listView.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        listView.setVisibility(View.INVISIBLE);
    }

    private void showServerError() {
        serverError.setVisibility(View.VISIBLE);
        serverError.requestFocus();
    }

    private void showConnectionError() {
        connectionError.setVisibility(View.VISIBLE);
        connectionError.requestFocus();
    }

    private void hideErrors() {
        serverError.setVisibility(View.INVISIBLE);
        connectionError.setVisibility(View.INVISIBLE);
    }

    private void onTryAgain() {
        showLoading();
        loadArticle();
    }

    private AbsListView.OnScrollListener createOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fraction is of rows seen so far: with firstVisibleItem 2, visibleItemCount 4
                // and totalItemCount 12, it reports 0.5, and it reaches 1.0 once the last row (the
                // footer) is on screen.
                if (scrollListener != null && visibleItemCount != 0) {
                    float percents = (float) (firstVisibleItem + visibleItemCount) / totalItemCount;
                    scrollListener.onViewScrolledVertically(percents);
                }
            }
        };
    }

    private View.OnKeyListener getKeyHandler() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Up, down and enter act on key release; left and right act on key press. Other
                // keys, and the other action, return false so default handling runs.
                boolean handled = false;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            handled = onUpPressed();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            handled = onDownPressed();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            handled = onLeftPressed();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            handled = onRightPressed();
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            handled = onEnterPressed();
                        }
                        break;
                }

                return handled;
            }
        };
    }

    /**
     * If the footer is the last visible row, selectView takes focus back from the footer buttons
     * before scrolling up.
     */
    private boolean onUpPressed() {
        unselectFooterIfNeeded();
        scrollUp(listView);

        return true;
    }

    private boolean onDownPressed() {
        // Scrolling first lets the footer check see whether the footer row has come into view.
        scrollDown(listView);
        selectFooterIfNeeded(true);

        return true;
    }

    private boolean onLeftPressed() {
        // When the web button is focused and the full-text button is visible, false lets normal
        // focus movement go between the buttons; otherwise focus returns to the list and the left
        // key is passed on.
        boolean handled = true;
        if (webButton.isFocused() && fullTextButton.getVisibility() == View.VISIBLE) {
            handled = false;
        } else {
            unselectFooterIfNeeded();
            if (keyListener != null) {
                keyListener.onLeftPressed();
            }
        }

        return handled;
    }

    private boolean onRightPressed() {
        boolean handled = true;

        // Mirrors the left-key case: false lets focus move from the full-text button to a visible
        // web button.
        if (fullTextButton.isFocused() && webButton.getVisibility() == View.VISIBLE) {
            handled = false;
        } else {
            unselectFooterIfNeeded();
            if (keyListener != null) {
                keyListener.onRightPressed();
            }
        }

        return handled;
    }

    private boolean onEnterPressed() {
        boolean handled = true;

        // When a button is focused, false leaves the click to the button's own handling; from the
        // list, enter clicks whichever footer button is visible.
        if (fullTextButton.isFocused() || webButton.isFocused()) {
            handled = false;
        } else {
            if (fullTextButton.getVisibility() == View.VISIBLE) {
                fullTextButton.performClick();
            } else {
                webButton.performClick();
            }
        }

        return handled;
    }

    private void unselectFooterIfNeeded() {
        // The last child is the bottom row on screen; the footer counts only when it is actually
        // visible.
        View lastVisibleView = listView.getChildAt(listView.getChildCount() - 1);
        if (lastVisibleView == footerView) {
            selectView();
        }
    }

    private boolean selectFooterIfNeeded(boolean needSelectButton) {
        View lastVisibleView = listView.getChildAt(listView.getChildCount() - 1);

        // A footer button is selected only when none is already focused and the footer is the
        // bottom visible row.
        boolean needSetButtonFocus = !fullTextButton.isFocused() && !webButton.isFocused();
        boolean isLastRowFooter = lastVisibleView == footerView;

        boolean needSelect = needSetButtonFocus && isLastRowFooter;
        if (needSelect) {
            listView.setItemsCanFocus(true);
            listView.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

            // restoreFocus passes false because it requests focus on its own target; otherwise the
            // footer row is selected and its visible button focused.
            if (needSelectButton) {
                listView.setSelection(listView.getPositionForView(lastVisibleView));
                if (fullTextButton.getVisibility() == View.VISIBLE) {
                    selectFullTextButton();
                } else {
                    selectWebButton();
                }
            }
        }

        return needSelect;
    }

    private void selectFullTextButton() {
        selectButton(fullTextButton);
    }

    private void selectWebButton() {
        selectButton(webButton);
    }

    private void selectButton(View button) {
        button.requestFocus();
    }

    public void scrollDown(ListView listView) {
        // Each step moves a sixth of the list height over 150 ms: for a 900 px list, 150 px per
        // key press.
        listView.smoothScrollBy(listView.getHeight() / 6, 150);
    }

    private void scrollUp(ListView listView) {
        listView.smoothScrollBy(-listView.getHeight() / 6, 150);
    }

    public void restoreFocus(int focusId) {
        // The id is looked up under the list, and the list itself is used when it is not found
        // there.
        View view = listView.findViewById(focusId);
        if (view == null) {
            view = listView;
        }

        // Footer buttons need the list switched to allow item focus first; any other target gets
        // the normal list selection.
        boolean needSelectFooterButton = view == fullTextButton || view == webButton;

        if (needSelectFooterButton) {
            selectFooterIfNeeded(false);
        } else {
            selectView();
        }

        view.requestFocus();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setKeyListener(KeyListener listener) {
        this.keyListener = listener;
    }
}
