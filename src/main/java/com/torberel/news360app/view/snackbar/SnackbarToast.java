/*
 * Shows a Snackbar layout inside a system Toast, so the message appears without animation or an
 * action. The constructor inflates the layout, forces alpha to 1 because Snackbar's own show is
 * never called, removes the icon, writes the message straight into the text view and places the
 * toast full-width at the bottom.
 */
package com.torberel.news360app.view.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torberel.news360app.R;

public class SnackbarToast extends Toast {

    public SnackbarToast(Context context, int message, int duration) {
        this(context, context.getString(message), duration);
    }

    public SnackbarToast(Context context, CharSequence message, int duration) {
        // The application context lets the toast outlive the caller's context.
        super(context.getApplicationContext());

        Snackbar snackbar = (Snackbar) View.inflate(context, R.layout.snackbar_with_action, null);
        snackbar.setAlpha(1f);
        snackbar.setIconView(null);

        TextView textView = snackbar.findViewById(androidx.media.R.id.text);
        textView.setText(message);

        setView(snackbar);
        setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        setDuration(duration);
    }
}
