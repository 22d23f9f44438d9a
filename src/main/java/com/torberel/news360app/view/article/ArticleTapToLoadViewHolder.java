/*
 * Builds a tap-to-load overlay inside a given ViewGroup: a full-size label and a centred progress
 * spinner that starts hidden. createTapToLoadUI must run first, because fadeOutLoadingText and
 * setOnClickListener dereference the label and spinner without null checks. fadeOutLoadingText
 * starts the loading visuals, hideLoadUI ends them, and showTapToLoadError switches the label to
 * its retry text. The label and spinner state are shared by all of these methods.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.news360app.R;

public class ArticleTapToLoadViewHolder {

    public ViewGroup view;
    public TextView loadText;
    public ProgressBar loadingProgress;

    /**
     * When false, updateTapToLoadText sets empty text in every state, so the label shows no words
     * but still covers the area and takes clicks.
     */
    private boolean withText;

    public ArticleTapToLoadViewHolder(ViewGroup view) {
        this.view = view;
        // Stores the holder on the view under R.id.tap_to_load_holder, so code that has only the
        // view can reach the holder.
        this.view.setTag(R.id.tap_to_load_holder, this);
    }

    public void createTapToLoadUI(boolean withText, boolean withError) {
        Context context = view.getContext();

        // The label must exist before updateTapToLoadText, which reads its context; withText must
        // also be set before that call reads it.
        addLoadTextView(context);
        this.withText = withText;
        updateTapToLoadText(withError);

        addLoadingProgress(context);
    }

    public boolean isLoadTextVisible()
    {
        return loadText != null && loadText.getVisibility() == View.VISIBLE;
    }

    public void fadeOutLoadingText()
    {
        // Only alpha reaches 0 here; visibility stays VISIBLE, so isLoadTextVisible still returns
        // true and the label still receives clicks.
        loadText.animate().setDuration(300).alpha(0).start();
        // Each call stamps the spinner with a fresh token. The delayed runnable reveals the
        // spinner only if the tag still matches, so hideLoadingProgress (tag set to null) or a
        // newer fade cancels a pending reveal. For example, a fade at 0 s followed by a hide at 1
        // s leaves the spinner hidden at 2 s.
        final Long timestamp = System.nanoTime();
        loadingProgress.setTag(timestamp);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timestamp.equals(loadingProgress.getTag()))
                {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }

    public void hideLoadUI() {
        if (loadText != null) {
            loadText.setVisibility(View.INVISIBLE);
        }

        hideLoadingProgress();
    }

    private void hideLoadingProgress() {
        if (loadingProgress != null) {
            loadingProgress.setTag(null);
            loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void showTapToLoadError() {
        hideLoadingProgress();
        if (loadText != null) {
            // Restores full opacity, because fadeOutLoadingText may have left the label at alpha
            // 0.
            loadText.setAlpha(1);
            updateTapToLoadText(true);
        }
    }

    private void updateTapToLoadText(boolean withError) {
        Context context = loadText.getContext();
        String text = "";
        if (withText) {
            if (withError) {
                // The error text is two resource strings joined by a newline, so it shows on two
                // lines.
                text = context.getResources().getString(R.string.load_image_error) + "\n" + context.getResources().getString(R.string.article_image_tap_to_retry);
            } else {
                text = context.getResources().getString(R.string.article_image_tap_to_load);
            }
        }
        loadText.setText(text);
    }

    private void addLoadTextView(Context context) {
        loadText = new TextView(context);
        loadText.setGravity(Gravity.CENTER);
        loadText.setTextColor(Color.WHITE);
        // These are RelativeLayout params; the CENTER_IN_PARENT rule used for the spinner only
        // takes effect when the container is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(loadText, layoutParams);
    }

    private void addLoadingProgress(Context context) {
        loadingProgress = new ProgressBar(context);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.addView(loadingProgress, progressLayoutParams);
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    public void setOnClickListener(final View.OnClickListener listener)
    {
        // Clicks register only on the label, which fills the container.
        loadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
