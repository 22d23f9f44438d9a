/*
 * Opens a share dialog for a headline passed as a serialized intent extra and finishes when that
 * dialog is dismissed. onCreate sets an empty frame and reads the headline, and the base class's
 * onInitialized callback then starts sharing. The Share helper is cancelled before being replaced
 * and in onDestroy. Shares to other apps are recorded in statistics with the widget as the article
 * place.
 */
package com.torberel.news360app.controller.appwidget;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.share.Share;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.share.News360ShareProvider;
import com.torberel.news360app.statistics.N360Statistics;

@SuppressWarnings("deprecation")
public class WidgetShareActivity extends BaseActivity implements Share.ShareListener {

    /**
     * Transfer headline via intent
     */
    public static final String PARAM_HEADLINE = "PARAM_HEADLINE";

    /**
     * Current share helper; null when no dialog is tied to this activity.
     */
    private Share shareUtil;
    private Headline headline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty frame, so the dialog is the only visible content.
        setContentView(new FrameLayout(this));
        headline = (Headline) getIntent().getSerializableExtra(PARAM_HEADLINE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        // Sharing waits until the base activity reports that it is initialized, not just created.
        shareHeadline(headline);
    }
    /**
     * Show share dialog
     *
     * @param headline Headline object
     */
    private void shareHeadline(Headline headline) {
        // Cancelling the previous helper keeps at most one share dialog tied to this activity.
        if (shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }

        shareUtil = new Share(this, headline);
        shareUtil.setListener(this);
        shareUtil.setExcludeNews360Providers(true);
        shareUtil.showShareDialog();
        // Dismissing the dialog, whether or not an app was picked, finishes the activity.
        shareUtil.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (shareUtil != null) {
            shareUtil.cancel();
            shareUtil = null;
        }
    }

    @Override
    public void sharedForAppEvent(ResolveInfo resolveInfo) {
        // Records the chosen app's package and activity names for the helper's headline.
        trackSharing(shareUtil.getHeadline(), resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    }

    @Override
    public void shareWithNews360Selected(News360ShareProvider news360Provider, Headline headline) {
    }

    /**
     * Fixes the place reported to statistics to WIDGET.
     */
    void trackSharing(Headline headline, String shareId, String appName) {
        trackSharing(headline, shareId, appName, N360Statistics.ArticlePlace.WIDGET);
    }

}
