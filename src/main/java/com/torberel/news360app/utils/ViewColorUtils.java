/*
 * Tints AppCompat and framework widgets with colors from the application's main color scheme,
 * which is looked up through ColorSchemeManager for the widget's context. Switches take the
 * scheme's full foreground and background state lists, and radio buttons and checkboxes take the
 * foreground state list. Seek bars, progress bars and images get one fixed color instead: the
 * foreground list's color for the checked state. Each method reads the scheme at call time, so
 * picking up a different scheme means calling it again.
 */
package com.torberel.news360app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;

public class ViewColorUtils {
    public static int getCheckedColor(ColorStateList stateList){
        // The state set holds only state_checked; getColorForState returns the matching entry's
        // color, or 0 (transparent) when no entry matches.
        int[] state = {android.R.attr.state_checked};

        return stateList.getColorForState(state, 0);
    }

    public static void updateSwitchColor(SwitchCompat cmp){
        Context context = cmp.getContext();
        MainColorScheme scheme = getApplicationColorScheme(context).getMainColorScheme();

        ColorStateList foreground = scheme.getControlForegroundColorList();
        ColorStateList background = scheme.getControlBackgroundColorList();

        // The thumb follows the foreground list and the track the background list, so both change
        // color with the checked state.
        DrawableCompat.setTintList(cmp.getThumbDrawable(), foreground);
        DrawableCompat.setTintList(cmp.getTrackDrawable(), background);
    }

    public static void updateSeekBarColor(AppCompatSeekBar cmp) {
        int color = getCheckedForegroundColor(cmp.getContext());

        // A fresh thumb drawable is loaded from the AppCompat material resource on each call;
        // SRC_ATOP keeps its alpha shape and paints it in the single color.
        Drawable thumbDrawable = cmp.getContext().getResources().getDrawable(R.drawable.abc_seekbar_thumb_material);
        thumbDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        cmp.setThumb(thumbDrawable);
        // Unlike the thumb, the progress drawable is filtered in place rather than replaced.
        cmp.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void updateRadioButtonColor(AppCompatRadioButton cmp) {
        MainColorScheme scheme = getApplicationColorScheme(cmp.getContext()).getMainColorScheme();

        updateRadioButtonColor(cmp, scheme);
    }

    /**
     * This overload lets callers tint against a scheme passed in, not only the current application
     * scheme.
     */
    public static void updateRadioButtonColor(AppCompatRadioButton cmp, MainColorScheme scheme) {
        ColorStateList stateList = getMainForegroundStateList(scheme);

        cmp.setSupportButtonTintList(stateList);
    }

    public static void updateCheckboxColor(AppCompatCheckBox cmp) {
       ColorStateList stateList = getMainForegroundStateList(cmp.getContext());

       cmp.setSupportButtonTintList(stateList);
    }

    public static void updateProgressBarColor(ProgressBar progressBar) {
        // Only this entry point tolerates null; the two-argument overload and the other update
        // methods use their argument directly.
        if(progressBar != null) {
            Context context = progressBar.getContext();
            int color = getCheckedForegroundColor(context);

            updateProgressBarColor(progressBar, color);
        }
    }

    public static void updateProgressBarColor(ProgressBar pb, int color) {
        // Only the indeterminate drawable is tinted, so the progress drawable of a determinate bar
        // keeps its colors.
        Drawable drawable = pb.getIndeterminateDrawable();
        DrawableCompat.setTint(drawable, color);
    }

    public static void updateVectorImageColor(ImageView imageView) {
        int color = getCheckedForegroundColor(imageView.getContext());
        // setColorFilter(int) applies the color in SRC_ATOP mode, recoloring the image's visible
        // pixels and keeping its transparency.
        imageView.setColorFilter(color);
    }

    private static int getCheckedForegroundColor(Context context) {
        ColorStateList foreground = getMainForegroundStateList(context);

        return getCheckedColor(foreground);
    }

    private static ColorStateList getMainForegroundStateList(Context context) {
        MainColorScheme scheme = getApplicationColorScheme(context).getMainColorScheme();

        return getMainForegroundStateList(scheme);
    }

    /**
     * This is the one place that picks the foreground list, shared by radio buttons, checkboxes
     * and the single-color helpers.
     */
    private static ColorStateList getMainForegroundStateList(MainColorScheme scheme) {
        return scheme.getControlForegroundColorList();
    }

    private static ApplicationColorScheme getApplicationColorScheme(Context context){
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme();
    }
}
