/*
 * Base dialog fragment that gives subclasses the host cast to BaseActivity, a statistics proxy for
 * the host activity, and the current application color scheme with its main, headline and article
 * parts. Each color scheme getter looks the scheme up again through ColorSchemeManager on every
 * call instead of caching it.
 */
package com.torberel.news360app.controller;

import androidx.fragment.app.DialogFragment;

import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class BaseDialogFragment extends DialogFragment {

    protected BaseActivity getBaseActivity(){
        // The cast requires the host to be a BaseActivity. Before attach, getActivity returns
        // null.
        return (BaseActivity) getActivity();
    }

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(getActivity());
    }

    protected ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getContext());
    }

    protected MainColorScheme getMainColorScheme() {
        return getApplicationColorScheme().getMainColorScheme();
    }

    protected HeadlineColorScheme getHeadlineColorScheme() {
        return getApplicationColorScheme().getHeadlineColorScheme();
    }

    protected ArticleColorScheme getArticleColorScheme() {
        return getApplicationColorScheme().getArticleColorScheme();
    }

    protected ApplicationColorScheme getApplicationColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme();
    }
}
