/*
 * Builds the text layout for a headline as a Runnable. run parses the headline's HTML into
 * fragments unless fragments were already set, lets subclasses adjust them in afterParsing, and
 * has the LayoutBuilder build the layout. It then reports the fragments and layout to the
 * Completion on the thread running the task. Thread interruption counts as cancellation and is
 * checked before and after each step; once cancelled, the completion is not called.
 */
package com.torberel.news360app.managers.textcore;

import com.torberel.news360app.model.deprecated.fragments.Fragment;
import com.torberel.news360app.model.deprecated.fragments.Fragmentator;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.ui.view.textcore.Layout;

import java.util.List;

public class LayoutRunnable implements Runnable {

    private Headline headline;
    private List<Fragment> fragments;
    private Layout layout;
    private LayoutBuilder builder;
    public Completion completion;

    public LayoutRunnable(Headline headline, LayoutBuilder builder) {
        this.headline = headline;
        this.builder = builder;
    }

    public Headline getHeadline() {
        return headline;
    }

    public void setHeadline(Headline headline) {
        this.headline = headline;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public Layout getLayout() {
        return layout;
    }

    public LayoutBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(LayoutBuilder builder) {
        this.builder = builder;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    /**
     * Reads the interrupt flag without clearing it, so every later check also sees the
     * cancellation.
     */
    private boolean isCancelled() {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }

        // Fragments that are already set skip both parsing and afterParsing.
        if (fragments == null) {
            buildFragments();
        }

        if (isCancelled()) {
            return;
        }

        buildLayout();

        if (isCancelled()) {
            return;
        }

        if (completion != null) {
            completion.onLayout(fragments, layout);
        }
    }

    private void buildFragments() {
        String html = headline.getHtmlText();
        Fragmentator fragmentator = new Fragmentator();

        List<Fragment> fragments = fragmentator.getHtmlFragments(html);
        afterParsing(fragments);

        this.fragments = fragments;
    }

    /**
     * A no-op hook that runs before the list is stored; subclasses may change the list in place.
     */
    protected void afterParsing(List<Fragment> fragments) {

    }

    private void buildLayout() {
        // The builder's fragment list is replaced with this task's fragments before each build.
        builder.setFragments(fragments);
        layout = builder.build();
    }

    public interface Completion {
        void onLayout(List<Fragment> fragments, Layout layout);
    }
}
