/*
 * Builds a titleless dialog in code: a padded vertical column with the message above a row of
 * three buttons, all created hidden. Callers fill a slot with setButtonEnabled and empty it with
 * setButtonDisabled, and setOrientation lays the buttons out side by side or stacked. The initial
 * layout follows the context's orientation and can be changed later by calling setOrientation
 * again.
 */
package com.torberel.news360app.view.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.tools.UIUtils;

/**
 * The feedback and rate dialogs: a message over up to three answer buttons (slots 0 to 2). A slot
 * that is not enabled stays hidden. The buttons sit in a row in landscape and in a column in
 * portrait.
 */
public class CustomFeedbackDialog extends Dialog {

    /**
     * Fixes the slot count; an index outside 0 to 2 in the button setters throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int BUTTONS_COUNT = 3;
    private static final int CONTENT_PADDING_DP = 16;

    private final TextView messageView;
    private final LinearLayout buttonsLayout;
    private final Button[] buttons = new Button[BUTTONS_COUNT];

    public CustomFeedbackDialog(Context context) {
        super(context);
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is given in dp and converted, so it keeps the same physical size on every
        // screen density.
        int padding = (int) UIUtils.convertDipToPixels(CONTENT_PADDING_DP);
        content.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        content.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonsLayout = new LinearLayout(context);
        for (int i = 0; i < BUTTONS_COUNT; i++) {
            buttons[i] = new Button(context);
            // Every slot starts hidden, so a dialog shows only the buttons a caller enables.
            buttons[i].setVisibility(View.GONE);
            buttonsLayout.addView(buttons[i]);
        }
        content.addView(buttonsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setOrientation(UIUtils.isLandscape(context));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setButtonEnabled(int index, CharSequence text, View.OnClickListener listener) {
        Button button = buttons[index];
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setButtonDisabled(int index) {
        Button button = buttons[index];
        // The listener is cleared as well as the button hidden, so an emptied slot keeps no
        // reference to the caller's handler.
        button.setOnClickListener(null);
        button.setVisibility(View.GONE);
    }

    public void setOrientation(boolean isLandscape) {
        buttonsLayout.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (Button button : buttons) {
            // In landscape each button gets width 0 and weight 1, so the visible buttons split the
            // row equally; gone buttons take no share, so two enabled buttons get half each.
            LinearLayout.LayoutParams params = isLandscape
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // New params are set for all three buttons, hidden ones included, so a slot enabled
            // later already fits the current orientation.
            button.setLayoutParams(params);
        }
    }
}
