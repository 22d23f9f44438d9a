/*
 * Drives the final step of the personalized intro through the profile holder. startIntroFinishing
 * shows the loader view and asks the profile holder to finish the intro. The callback hides the
 * loader and then, on success, records the number of themes and tells the listener the intro is
 * complete. On error it shows a dialog whose message depends on whether the error is a connection
 * error. The dialog's retry button repeats the whole finishing step. The listener supplies the
 * context and loader view and must be set before these methods run.
 */
package com.torberel.news360app.controller.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class IntroHelper {

    public interface Listener {

        Context getContext();

        void onComplete ();

        View getIntroLoaderView ();
    }

    /**
     * Package-private; every lookup and UI step below reads context or views from it.
     */
    Listener listener;

    public N360Statistics getStatisticsDispatcher () {
        return N360StatisticsDispatcher.getProxy(listener.getContext());
    }

    public ProfileHolder getProfileHolder () {
        return GApp.getProfileHolder(listener.getContext());
    }

    public SettingsManager getSettings () {
        return SettingsManager.getInstance(listener.getContext());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startIntro () {
        getProfileHolder().startIntro();
    }

    public void startIntroFinishing () {
        setIntroLoaderVisible(true);
        sendFinishIntro();
    }

    public boolean shouldBlockClosing () {
        // Returns true whenever the settings report a signed-in user.
        return getSettings().isUserSignedIn();
    }

    private void sendFinishIntro () {
        ProfileHolder profileHolder = getProfileHolder();
        // The theme count is captured before the request, so the statistic reflects the themes
        // present when finishing began.
        final int themeCount = profileHolder.getProfile().getThemes().size();
        profileHolder.finishIntro(new ProfileHolder.ProfileCallback() {
            @Override
            public void finished(Exception error) {
                setIntroLoaderVisible(false);
                if (error == null) {
                    onIntroFinishCompleted(themeCount);
                }
                else {
                    onIntroFinishFailed(error);
                }
            }
        });
    }

    private void onIntroFinishCompleted (int themeCount) {
        getStatisticsDispatcher().buildProfile(themeCount);
        listener.onComplete();
    }

    private void onIntroFinishFailed (Exception error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.getContext(), R.style.AlertDialogStyle);
        builder.setMessage(getIntroFinishErrorId(error));
        builder.setPositiveButton(R.string.personalized_intro_repeat_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRepeatIntroFinish();
            }
        });
        // Cancel only closes the dialog: the loader is already hidden and the listener gets no
        // completion call.
        builder.setNegativeButton(R.string.personalized_intro_cancel_title, null);
        builder.show();
    }

    private int getIntroFinishErrorId (Exception error) {
        return GApp.instance.isConnectionError(error) ? R.string.base_connection_error : R.string.personalized_intro_server_error;
    }

    private void onRepeatIntroFinish () {
        startIntroFinishing();
    }

    private void setIntroLoaderVisible (boolean visible) {
        // INVISIBLE rather than GONE, so the loader keeps its space in the layout.
        listener.getIntroLoaderView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
