/*
 * Builds article text layouts for headlines and caches them per headline, running the work either
 * on a three-thread pool or on the calling thread. A request first checks the headline's cache. On
 * a miss it configures an ArticleLayoutBuilder from the LayoutOptions and runs a LayoutRunnable.
 * The runnable's callback is posted to the main looper, where the fragments and layout are stored
 * before the caller's completion receives the layout. The singleton keeps the first Context it is
 * given, and cancel replaces the pool with a fresh one.
 */
package com.torberel.news360app.model.article.layoutmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.torberel.news360app.R;
import com.torberel.news360app.managers.textcore.LayoutBuilder;
import com.torberel.news360app.model.article.builder.ArticleLayoutBuilder;
import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LayoutManager {

    public interface CancelCompletion {
        void onCancel();
    }

    public interface LayoutCompletion {
        void onLayout(Layout layout);
    }
	
	/**
	 * Volatile is needed for the double-checked locking in getInstance, so another thread never
	 * sees a partly constructed instance.
	 */
	private static volatile LayoutManager instance;


    private Context context;
    /**
     * Keys are held weakly, so a headline's entry and its cached layouts can be dropped once
     * nothing else holds that headline. New entries are added only in onLayout, which runs on the
     * main thread.
     */
    private Map<Headline, LayoutContainer> containerMap;
    private ExecutorService queue;
    private Handler mainHandler;

    /**
     * Only the first call's context is kept; later callers get the same instance whatever context
     * they pass.
     */
    public static LayoutManager getInstance(Context context) {
        if(instance == null) {
            synchronized (LayoutManager.class) {
                if(instance == null) {
                    instance = new LayoutManager(context);
                }
            }
        }
        return instance;
    }

    private LayoutManager(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        initializeHandler();
        initializeMap();
        initializeQueue();
    }

    private void initializeHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void initializeMap() {
        containerMap = new WeakHashMap<>();
    }

    private void initializeQueue() {
        // With three threads, a fourth concurrent operation waits in the pool's queue until a
        // thread frees up.
        queue = Executors.newFixedThreadPool(3);
    }

    private Context getContext() {
        return context;
    }

    private void shutdownQueue() {
        queue.shutdownNow();
    }

    /**
     * shutdownNow interrupts running operations and drops queued ones, so a new pool must be
     * created or later layout calls would be rejected. Callbacks already posted by finished
     * operations can still arrive, but the cancel callback goes to the front of the main queue,
     * ahead of them.
     */
    public void cancel(CancelCompletion completion) {
        shutdownQueue();
        initializeQueue();
        postCancelCompletion(completion);
    }

    public void layout(final Headline headline, final LayoutOptions options, final LayoutCompletion completion) {
        // A headline that is not ready still gets a callback, with a null layout, so callers
        // always hear back.
        if(headline.isReadyForLayout()) {
            Layout layout = getLayout(headline, options);
            if(layout != null) {
                // Even a cache hit is delivered asynchronously on the main thread, at the front of
                // its queue, never inside this call.
                postCompletion(completion, layout);
            } else {
                LayoutRunnable operation;
                operation = createOperation(headline, options, completion);
                queue.execute(operation);
            }
        } else {
            postCompletion(completion, null);
        }
    }

    /**
     * Runs the operation on the calling thread and returns its layout, or null when the headline
     * is not ready. The runnable's callback still posts the caching step to the main looper, so
     * the cache is filled after this returns, not before.
     */
    public Layout layout(final Headline headline, final LayoutOptions options) {
        Layout result = null;
        if(headline.isReadyForLayout()) {
            result = getLayout(headline, options);
            if(result == null) {
                LayoutRunnable operation = createOperation(headline, options, null);
                operation.run();
                result = operation.getLayout();
            }
        }
        return result;
    }

    private Layout getLayout(Headline headline, LayoutOptions options) {
        LayoutContainer container = containerMap.get(headline);
        return container != null ? container.getLayout(options) : null;
    }

    private List<Fragment> getFragments(Headline headline) {
        LayoutContainer container = containerMap.get(headline);
        return container != null ? container.getFragments() : null;
    }

    private LayoutRunnable createOperation(final Headline headline, final LayoutOptions options, final LayoutCompletion layoutCompletion) {
        LayoutRunnable layoutRunnable = new LayoutRunnable(headline, createBuilder(options));

        // Fragments kept from an earlier layout of the same headline are handed to the runnable;
        // on the first layout this is null.
        layoutRunnable.setFragments(getFragments(headline));
        layoutRunnable.setNeedBanner(options.isNeedBanner());
        layoutRunnable.setCompletion(new com.torberel.news360app.managers.textcore.LayoutRunnable.Completion() {
            @Override
            public void onLayout(final List<Fragment> fragments, final Layout layout) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is cached before the completion runs, and both steps happen
                        // on the main thread.
                        LayoutManager.this.onLayout(headline, fragments, options, layout);
                        LayoutManager.this.execute(layoutCompletion, layout);
                    }
                });
            }
        });

        return layoutRunnable;
    }

    private LayoutBuilder createBuilder(LayoutOptions options) {
        ArticleLayoutBuilder builder;
        builder = new ArticleLayoutBuilder(null, options.getWidth(), createPaint(options.getFontSize(), options.getFontFamily()), getContext());
        builder.setTextInsets(options.getLeftInset(), options.getRightInset());
        builder.setLeftListInset(getDimension(R.dimen.article_left_list_inset));

        // No extra spacing is added, only a multiplier chosen by font family: Lato gives 1.3, and
        // a family not listed in the switch gets 1.2.
        builder.setLineSpacing(0, getLineSpacingMultiplier(options.getFontFamily()));
        builder.setShowContinueInReader(options.isNeedContinueReading());
        builder.setShowOpenWeb(options.isNeedOpenWeb());
        builder.setDefaultTextFontFamily(options.getFontFamily());
        return builder;
    }

    private float getLineSpacingMultiplier(final FontsManager.FontFamily family) {
        switch (family) {
            case Nunito:
            case Vollkorn: return 1.1f;
            case Lato: return 1.3f;
            case OpenDyslexic: return 1.4f;
            default: return 1.2f;
        }
    }

    private TextPaint createPaint(FontSize fontSize, FontsManager.FontFamily fontFamily) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);		
		// The density is copied from the display metrics so the paint measures text for this
		// screen.
		textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTypeface(FontsManager.getInstance(context).getTypeface(fontFamily, FontsManager.FontStyle.Regular));
        textPaint.setTextSize(getScaledFontSize(fontSize));
        return textPaint;
    }

    protected int getScaledFontSize(FontSize fontSize) {
        // The base article font size and its step, both read from dimension resources in pixels,
        // are handed to FontSize, which computes the final size.
        return fontSize.getScaledFontSize(getResources().getDimensionPixelSize(R.dimen.article_text_font), getResources().getDimensionPixelSize(R.dimen.article_font_delta));
    }

    /**
     * The first result for a headline creates its container with that run's fragments. Later
     * results for other options only add a layout and keep the first fragments.
     */
    private void onLayout(Headline headline, List<Fragment> fragments, LayoutOptions options, Layout layout) {
        LayoutContainer container = containerMap.get(headline);
        if(container == null) {
            container = new LayoutContainer(fragments);
            containerMap.put(headline, container);
        }
        container.put(options, layout);
    }
	
    private Resources getResources() {
        return getContext().getResources();
    }

    private int getDimension(int dimensionId) {
        return getResources().getDimensionPixelSize(dimensionId);
    }

    private void postCancelCompletion(final LayoutManager.CancelCompletion completion) {
        // Posting to the front of the queue makes the cancel callback run before main-thread work
        // that is already waiting.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(completion != null) {
                    completion.onCancel();
                }
            }
        });
    }

    private void postCompletion(final LayoutManager.LayoutCompletion completion, final Layout layout) {
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                execute(completion, layout);
            }
        });
    }

    private void execute(LayoutManager.LayoutCompletion completion, Layout layout) {
        // A null completion is skipped, which lets the synchronous layout pass null.
        if((completion != null)) {
            completion.onLayout(layout);
        }
    }
}
