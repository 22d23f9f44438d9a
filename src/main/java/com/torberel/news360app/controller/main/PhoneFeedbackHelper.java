/*
 * Builds and shows the phone versions of four prompts on top of FeedbackHelper: a three-choice
 * feedback prompt, a rate prompt, a criticism prompt that offers email, and a rate-after-update
 * prompt. Each show...Internal override creates a fresh CustomFeedbackDialog, keeps it in its own
 * field, fills or disables its three button slots and shows it. Every button handler dismisses its
 * dialog and then nulls the field. onConfigurationChanged reads those fields to pass the new
 * orientation to whichever dialogs are still showing.
 */
package com.torberel.news360app.controller.main;

import android.app.Activity;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.feedback.CustomFeedbackDialog;

public class PhoneFeedbackHelper extends FeedbackHelper {
    /**
     * Each dialog field is null until its dialog is first built, and is set back to null when one
     * of that dialog's buttons closes it.
     */
    private CustomFeedbackDialog feedbackDialog;
    private CustomFeedbackDialog rateDialog;
    private CustomFeedbackDialog criticismDialog;

    private CustomFeedbackDialog rateAfterUpdateDialog;

    public PhoneFeedbackHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // Orientation is read once and applied to every open dialog, so all of them end up with
        // the same layout.
        boolean isLandscape = UIUtils.isLandscape(getContext());

        // The null check covers dialogs never shown or closed by a button, and isShowing skips a
        // held dialog that is no longer on screen.
        if(feedbackDialog != null && feedbackDialog.isShowing()) {
            feedbackDialog.setOrientation(isLandscape);
        }

        if(rateDialog != null && rateDialog.isShowing()) {
            rateDialog.setOrientation(isLandscape);
        }

        if(criticismDialog != null && criticismDialog.isShowing()) {
            criticismDialog.setOrientation(isLandscape);
        }

        if(rateAfterUpdateDialog != null && rateAfterUpdateDialog.isShowing()) {
            rateAfterUpdateDialog.setOrientation(isLandscape);
        }
    }

    @Override
    protected void showFeedbackDialogInternal() {
        // A new dialog is built on each call, and the field is overwritten with it.
        feedbackDialog = new CustomFeedbackDialog(getContext());
        feedbackDialog.setMessage(getString(R.string.feedback_dialog_text));
        // Slot 0 leads into the criticism path; the next prompt is requested before this one is
        // dismissed, and the handler reads the field, so it must not be nulled earlier.
        feedbackDialog.setButtonEnabled(0, getString(R.string.feedback_dialog_negative), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCriticismDialog();
                feedbackDialog.dismiss();
                // Clearing the reference keeps onConfigurationChanged from touching a closed
                // dialog.
                feedbackDialog = null;
            }
        });
        feedbackDialog.setButtonEnabled(1, getString(R.string.feedback_dialog_positive), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        // Slot 2 only closes the prompt, with no follow-up dialog and no other action.
        feedbackDialog.setButtonEnabled(2, getString(R.string.feedback_dialog_indifferent), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
                feedbackDialog = null;
            }
        });
        // Tapping outside does not close the prompt, so the dialog stays up until one of its
        // buttons is pressed.
        feedbackDialog.setCanceledOnTouchOutside(false);
        feedbackDialog.show();
    }

    @Override
    protected void showRateDialogInternal() {
        rateDialog = new CustomFeedbackDialog(getContext());
        rateDialog.setMessage(getString(R.string.rate_dialog_text));
        rateDialog.setButtonEnabled(0, getString(R.string.rate_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is started before the dialog is dismissed and its field cleared.
                rateApplication();
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        rateDialog.setButtonEnabled(1, getString(R.string.rate_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                rateDialog = null;
            }
        });
        // Slot 2 is disabled, which leaves only the yes and no choices in slots 0 and 1.
        rateDialog.setButtonDisabled(2);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.show();
    }

    @Override
    protected void showCriticismDialogInternal() {
        criticismDialog = new CustomFeedbackDialog(getContext());
        criticismDialog.setMessage(getString(R.string.criticism_dialog_text));
        // This prompt uses slots 1 and 2 instead, so slot 0 is disabled.
        criticismDialog.setButtonDisabled(0);
        criticismDialog.setButtonEnabled(1, getString(R.string.criticism_dialog_email), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback mail through the base class and then closes the prompt.
                openFeedBackMail();
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setButtonEnabled(2, getString(R.string.criticism_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                criticismDialog.dismiss();
                criticismDialog = null;
            }
        });
        criticismDialog.setCanceledOnTouchOutside(false);
        criticismDialog.show();
    }

    @Override
    protected void showRateAfterUpdateDialogInternal() {
        // Has the same layout as the rate prompt, with its own message and button text, and its
        // own field so that both can be tracked apart.
        rateAfterUpdateDialog = new CustomFeedbackDialog(getContext());
        rateAfterUpdateDialog.setMessage(getString(R.string.rate_after_update_dialog_text));
        rateAfterUpdateDialog.setButtonEnabled(0, getString(R.string.rate_after_update_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApplication();
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonEnabled(1, getString(R.string.rate_after_update_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAfterUpdateDialog.dismiss();
                rateAfterUpdateDialog = null;
            }
        });
        rateAfterUpdateDialog.setButtonDisabled(2);
        rateAfterUpdateDialog.setCanceledOnTouchOutside(false);
        rateAfterUpdateDialog.show();
    }
}
