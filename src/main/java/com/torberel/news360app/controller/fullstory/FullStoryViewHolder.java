/*
 * Drives one full-story page in a Leanback presenter. onBind stores the headline, and
 * onAttachToWindow creates an ArticlesDataHolder for that article, fetching the full HTML text
 * first when the headline lacks it and its source allows it. The text layout is then built on the
 * async queue and shown on the main thread with a fade. onBind must come before onAttachToWindow,
 * because initFullStory reads the headline. The dataHolder and headline fields are shared state: a
 * finished layout is applied only if both are still the instances that requested it. As the
 * WrappingTextView listener, the class also supplies views for image insertions and loads or
 * clears their bitmaps as they scroll in and out of view.
 */
package com.torberel.news360app.controller.fullstory;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.text.TextPaint;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.fullstory.builder.FullStoryLayoutBuilder;
import com.torberel.news360app.managers.textcore.LayoutRunnable;
import com.torberel.news360app.managers.textcore.insertions.ImageInsertion;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.articles.ArticlesDataHolder;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;
import com.torberel.news360app.tools.DateTools;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.view.ScrollTrackingScrollView;
import com.torberel.news360app.ui.view.textcore.Insertion;
import com.torberel.news360app.ui.view.textcore.Layout;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;
import com.torberel.news360app.view.fullstory.FullStoryScrollView;

import java.util.List;

public class FullStoryViewHolder extends Presenter.ViewHolder implements ArticlesDataHolder.ArticleLoadedListener,
                                                                    BaseDataHolder.ImageLoadedListener,
                                                                    WrappingTextView.WrappingTextViewListener{

    /**
     * Recreated on every attach and nulled on detach. Its identity is compared in buildLayout to
     * discard layouts started by an earlier holder.
     */
    private ArticlesDataHolder dataHolder;

    private Headline headline;
    /**
     * Optional outside listener, called after the focus update on every scroll change.
     */
    private ScrollTrackingScrollView.OnScrollChangedListener onScrollListener;

    private WrappingTextView textView;
    private TextView openWebViewButton;
    private FullStoryScrollView scrollView;
    private TextView title;
    private TextView source;
    private View progress;

    private View root;

    private Context context;

    public Headline getHeadline() {
        return headline;
    }

    public TextView getOpenWebViewButton() {
        return openWebViewButton;
    }

    public FullStoryViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View root){
        this.root = root;
        context = root.getContext();
        // A window detach also shuts the data holder down, so loading stops even when
        // onDetachFromWindow is not called. The attach callback does nothing.
        root.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                destroyDataHolder();
            }
        });

        progress = root.findViewById(R.id.progress);
        scrollView = (FullStoryScrollView) root.findViewById(R.id.scroll_view);

        title = (TextView)root.findViewById(R.id.title);
        source = (TextView)root.findViewById(R.id.source);
        textView = (WrappingTextView) root.findViewById(R.id.text);
        textView.setListener(this);

        openWebViewButton = (TextView)root.findViewById(R.id.web_button);

        scrollView.setOnScrollChangedListener(new ScrollTrackingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                updateFocus();

                if(onScrollListener != null){
                    onScrollListener.onScrollChanged(l,t,oldl,oldt);
                }
            }
        });
    }

    private void updateFocus(){
        // True once the visible bottom (scroll offset plus root height) passes the button's bottom
        // coordinate. For example, with scrollY 900 and height 1080 the sum is 1980, so a button
        // bottom of 1950 gives the button focus and 2100 keeps focus on the scroll view.
        if(scrollView.getScrollY() + root.getHeight() > openWebViewButton.getBottom()){
            requestFocusOpenWebViewButton();
        }
        else{
            requestFocusScrollView();
        }
    }

    private void requestFocusScrollView(){
        // Making the button non-focusable keeps D-pad focus on the scrolling text until the end of
        // the page is reached.
        getOpenWebViewButton().setFocusable(false);
        scrollView.requestFocus();
    }

    private void requestFocusOpenWebViewButton(){
        // The button must be made focusable first, or requestFocus on it has no effect.
        getOpenWebViewButton().setFocusable(true);
        getOpenWebViewButton().requestFocus();
    }

    private void setOpenWebViewVisible(boolean visible){
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the content height
        // does not change when it appears.
        openWebViewButton.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Only stores the headline. Loading starts in onAttachToWindow.
     */
    public void onBind(Headline headline){
        this.headline = headline;
    }

    public void onUnbind(){
        headline = null;
    }

    public void onAttachToWindow(){
        initFullStory();
    }

    /**
     * Resets the page for reuse: it stops loading, hides the button, scrolls to the top and clears
     * the layout so a recycled holder never shows the previous article's text.
     */
    public void onDetachFromWindow(){
        destroyDataHolder();
        setOpenWebViewVisible(false);
        scrollView.scrollTo(0, 0);
        requestFocusScrollView();
        textView.setLayout(null);
    }

    private void destroyDataHolder(){
        if(dataHolder != null){
            dataHolder.shutdown();
            dataHolder = null;
        }
    }

    /**
     * Requires a non-null headline. The old holder is shut down and replaced, which also makes any
     * layout it started stale for the check in buildLayout.
     */
    private void reinitializeDataHolder(){
        destroyDataHolder();

        dataHolder = new ArticlesDataHolder(headline.getArticleId());
        dataHolder.setListener(this);
        dataHolder.setImageLoadedListener(this);
    }

    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        setOpenWebViewVisible(false);
    }

    private void initFullStory(){
        reinitializeDataHolder();

        // There are two paths. Missing full text that the source allows triggers a fetch, and
        // mainArticleLoaded then builds the layout. Otherwise the layout is built from the
        // headline's current content at the next pre-draw, when textView has a measured width for
        // buildLayout.
        if(!headline.isFullText() && isFullTextAllowed()){
            showProgress();
            loadFullText();
        }
        else{
            textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed first so it runs once. Returning false skips drawing
                    // this frame, since the text is not laid out yet.
                    textView.getViewTreeObserver().removeOnPreDrawListener(this);

                    buildLayout();

                    return false;
                }
            });
        }
    }

    private boolean isFullTextAllowed(){
        // A headline with no source counts as allowed.
        return headline.getSource() == null || headline.getSource().isShowReaderWithArticle();
    }

    private void loadFullText(){
        dataHolder.loadArticle(headline, true);
    }

    @Override
    public void mainArticleLoaded(ArticlesDataHolder holder, Article article, Exception error) {
        // The error type is copied even when loading failed. HTML and the full-text flag are set
        // only on success. The layout is built in both cases so the progress view is replaced.
        headline.setErrorType(article.getErrorType());

        if(error == null){
            headline.setHtmlText(article.getHtmlText());
            headline.setFullText(true);
        }

        buildLayout();
    }

    @Override
    public void imageLoaded(BaseDataHolder holder, NewsImage newsImage, Exception error) {
        // Runs the one-shot callback that loadInsertionImage attached, then clears it so a later
        // load of the same image does not call it again.
        if(newsImage.getOnLoadCallback() != null){
            newsImage.getOnLoadCallback().onNewsImageLoaded(newsImage);
            newsImage.setOnLoadCallback(null);
        }

        newsImage.clearImageIfMixedSoftReferenceImage();
    }

    private void buildLayout(){
        // The paint is built from resources on each call. Line spacing is 1.3 times the title's
        // multiplier, so a title multiplier of 1.0 gives 1.3.
        TextPaint paint = new TextPaint();
        paint.setColor(context.getResources().getColor(R.color.fullstory_text));
        paint.setTextSize(context.getResources().getDimension(R.dimen.fullstory_text_size));
        paint.setAntiAlias(true);

        // The width comes from textView, so this call needs a laid-out view. The fragments
        // argument is null here, and the headline is passed to LayoutRunnable below.
        FullStoryLayoutBuilder builder = new FullStoryLayoutBuilder(context, null, textView.getWidth(), paint);
        builder.setLeftListInset(context.getResources().getDimensionPixelSize(R.dimen.fullstory_left_list_inset));
        builder.setLineSpacing(0, 1.3f * title.getLineSpacingMultiplier());

        LayoutRunnable layoutRunnable = new LayoutRunnable(headline, builder);
        // Snapshot of the requesting holder and headline, compared when the result comes back.
        final ArticlesDataHolder requestHolder = dataHolder;
        final Headline requestHeadline = headline;
        layoutRunnable.setCompletion(new LayoutRunnable.Completion() {
            @Override
            public void onLayout(List<Fragment> fragments, final Layout layout) {
                // The completion is reached from the async queue, so it posts to the main handler
                // before touching any views.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale results are dropped. For example, a detach sets dataHolder to
                        // null, so requestHolder no longer matches and the layout is never shown.
                        // A headline replaced by onBind or cleared by onUnbind is caught the same
                        // way.
                        if(requestHolder != dataHolder || requestHeadline != headline || headline == null){
                            return;
                        }
                        displayLayout(layout);
                    }
                });
            }
        });
        ThreadManager.getAsyncQueue().execute(layoutRunnable);
    }

    private void displayLayout(Layout layout){
        title.setText(headline.getTitle());

        // The source line is the relative date, followed by the formatted source name when the
        // headline has a source.
        String sourceString = DateTools.createRelativeDate(headline.getPublishDate());
        if(headline.getSource() != null){
            sourceString += " " + context.getString(R.string.grid_source_template, headline.getSource().getName());
        }
        source.setText(sourceString);

        textView.setLayout(layout);

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new Fade(Fade.IN));
        transitionSet.addTransition(new Fade(Fade.OUT));
        transitionSet.setDuration(200);
        // beginDelayedTransition must run before the visibility changes below so that they fade
        // over 200 ms.
        TransitionManager.beginDelayedTransition((ViewGroup) root, transitionSet);

        scrollView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.INVISIBLE);
        setOpenWebViewVisible(true);
        // Focus is updated after the new text has been measured, because the button's position
        // depends on the text height.
        textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                textView.getViewTreeObserver().removeOnPreDrawListener(this);

                updateFocus();

                return false;
            }
        });
    }

    @Override
    public void onLayoutInvalidated() {

    }

    @Override
    public View getViewForInsertion(Insertion insertion) {
        // Only image insertions get a view. Any other insertion gets null.
        View result = null;
        if(insertion instanceof ImageInsertion){
            result = getImageInsertionView((ImageInsertion)insertion);
        }
        return result;
    }

    private View getImageInsertionView(ImageInsertion imageInsertion){
        // The view shows a placeholder color until a bitmap arrives. The image view takes the
        // insertion's view width, which can be narrower than the full-width frame.
        FrameLayout result = (FrameLayout)View.inflate(context, R.layout.view_fullstory_image_insertion, null);
        final View imageView = result.findViewById(R.id.image_view);
        imageView.setBackgroundResource(R.color.fullstory_image_placeholder);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = imageInsertion.getViewWidth();
        return result;
    }

    @Override
    public void onInsertionVisibilityChanged(Insertion insertion, View view, boolean visible) {
        if(insertion instanceof ImageInsertion){
            onImageInsertionVisibilityChanged((ImageInsertion) insertion, view, visible);
        }
    }

    @Override
    public void onStartSelecting() {

    }

    /**
     * The view is the one returned by getViewForInsertion, so it contains R.id.image_view.
     */
    public void onImageInsertionVisibilityChanged(ImageInsertion imageInsertion, View view, boolean visible){
        ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
        onImageVisibilityChanged(imageInsertion.getImage(), imageView, visible);
    }

    private void onImageVisibilityChanged(final NewsImage image, final ImageView imageView, boolean visible) {
        // A visible insertion loads its image only when the image exists and is valid. A hidden
        // one drops its bitmap.
        if(visible) {
            if(image != null) {
                if(image.isValid()) {
                    loadInsertionImage(image, imageView);
                }
            }
        }
        else {
            clearImageView(imageView);
        }
    }

    private void loadInsertionImage(final NewsImage image, final ImageView imageView){
        // A bitmap already in memory is shown at once, and any pending callback is dropped.
        if(image.getImage() != null){
            imageView.setImageBitmap(image.getImage());
            image.setOnLoadCallback(null);
        }
        else{
            // Tagging the view with the image's hash lets a late callback skip a view that has
            // since been cleared (tag null) or now shows another image.
            imageView.setTag(image.hashCode());

            // For an image in error, no load or callback is started and the placeholder stays.
            if(!image.isError()) {
                image.setOnLoadCallback(new NewsImage.OnLoadCallback() {
                    @Override
                    public void onNewsImageLoaded(NewsImage newsImage) {
                        //check image hash code
                        if(Integer.valueOf(newsImage.hashCode()).equals(imageView.getTag())){
                            imageView.setImageBitmap(newsImage.getImage());
                        }
                    }
                });

                // A load starts when none is in progress, or when the image counts as loaded but
                // has no bitmap. A load already in progress is not restarted, and its completion
                // reaches the new callback through imageLoaded.
                if (!image.isLoading() || image.isLoaded()) {
                    // starting the load image
                    image.setUseMixedSoftReferenceImage(true);
                    dataHolder.loadImage(image);
                }
            }
        }
    }

    private void clearImageView(ImageView view) {
        view.setImageBitmap(null);
        view.setTag(null);
    }

    public void setScrollListerner(ScrollTrackingScrollView.OnScrollChangedListener listener){
        onScrollListener = listener;
    }

    public int getHeight(){
        return scrollView.getHeight();
    }

    /**
     * Adds root's top to the text view's bottom. For example, 0 plus 2400 gives 2400. Returns 0
     * when root is null.
     */
    public int getArticleTextBottom(){
        int result = 0;
        if(root != null) {
            result = root.getTop() + textView.getBottom();
        }
        return result;
    }

    public int getArticleTextTop(){
        int result = 0;
        if(root != null) {
            result = root.getTop() + textView.getTop();
        }
        return result;
    }
}
