/*
 * Base fragment that logs each lifecycle callback to the Android log under the tag LifeCycle,
 * using the class simple name plus hash code. It also gives subclasses helpers that forward to the
 * host BaseActivity. The padding helpers return 0 or do nothing when there is no host, while the
 * orientation helpers call the host directly. The remaining members are null-tolerant view
 * shortcuts and per-call lookups of settings, fonts, statistics and color schemes.
 */
package com.torberel.news360app.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.StringUtil;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses android.util.Log directly, unlike BaseActivity, which logs through DeveloperLog.
        Log.d("LifeCycle", "onCreate: " + getLogName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("LifeCycle", "onViewCreated: " + getLogName() + ", state: " + savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LifeCycle", "onPause: " + getLogName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle", "onResume: " + getLogName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle", "onStart: " + getLogName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle", "onStop: " + getLogName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("LifeCycle", "onDestroyView: " + getLogName());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LifeCycle", "onDestroy: " + getLogName());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.d("LifeCycle", "onSaveInstanceState: " + getLogName() + ", bundle: " + bundle);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("LifeCycle", "onViewStateRestored: " + getLogName() + ", bundle: " + savedInstanceState);
    }

    protected BaseActivity getBaseActivity(){
        // Null before attach or after detach. The cast requires a BaseActivity host.
        return (BaseActivity) getActivity();
    }

    /**
     * Also true when the fragment has no host activity, so callers treat a detached fragment as
     * finishing.
     */
    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    private String getLogName() {
        return StringUtil.getClassSimpleName(this) + '@' + hashCode();
    }

/*
 *   Start ActionBar Padding
 */
    protected void setTranslucentTopPadding(View view) {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // A no-op when there is no host. Otherwise the host decides both the padding and
            // whether to include the status bar height.
            baseActivity.setTranslucentTopPadding(view);
        }
    }

    /**
     * Covers the action bar height only, and is 0 without a host.
     */
    protected int getTranslucentPopupTopPadding() {
        int topPadding = 0;
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            topPadding = baseActivity.getTranslucentPopupTopPadding();
        }
        return topPadding;
    }

    protected int getTranslucentTopPadding() {
        int topPadding = 0;
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            // Unlike the activity's no-argument variant, this passes true, so the status bar
            // height is added even in multi-window mode, as long as the host applies top padding
            // at all.
            topPadding = baseActivity.getTranslucentTopPadding(true);
        }
        return topPadding;
    }

/*
 *   End ActionBar Padding
 */


/*
 *   Start Orientation
 */
    public void lockOrientation() {
        // Needs an attached BaseActivity host. It changes orientation only where can_rotate is
        // true.
        getBaseActivity().lockOrientationIfNeeded();
    }

    public void unlockOrientation() {
        getBaseActivity().unlockOrientationIfNeeded();
    }

/*
 *   End Orientation
 */


    public SettingsManager getSettings() {
        return SettingsManager.getInstance(getActivity());
    }

    public N360Statistics getStatisticsDispatcher() {
        return N360StatisticsDispatcher.getProxy(getActivity());
    }

    protected View getChildView(int viewId) {
        View view = getView();
        // Null before the view exists or after it is destroyed, so callers must check the result.
        return view != null ? view.findViewById(viewId) : null;
    }

    protected View inflateViewStub(ViewStub viewStub) {
        // A null stub yields null. A stub that has already been inflated is no longer in the
        // layout and cannot be inflated again.
        return viewStub != null ? viewStub.inflate() : null;
    }

    protected boolean isViewShown(View view) {
        // isShown also needs every ancestor to be visible and attached, not just this view.
        return view != null && view.isShown();
    }

    protected void setViewVisible(View view, boolean isVisible) {
        if (view != null) {
            // Hidden views use INVISIBLE rather than GONE, so they still take up layout space.
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected FontsManager getFontsManager() {
        return FontsManager.getInstance(getContext());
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
        // Looked up again on each call, so a scheme change in ColorSchemeManager is picked up by
        // the next call.
        return getColorSchemeManager().getApplicationColorScheme();
    }
}
