/*
 * Lists the three content density modes as radio rows and reports a tap on a row to a listener.
 * bindHolder sets each row's label, optional hint, checked state and colors. The listener both
 * answers which mode is current and receives the new choice. A listener that stores the choice and
 * then calls notifyDataSetChanged therefore makes every row read its checked state again. Without
 * a listener no row is checked and taps do nothing.
 */
package com.torberel.news360app.controller.settings.contentdensity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class ContentDensityAdapter extends BaseListAdapter {

    /**
     * Implemented by the hosting screen, which owns the stored mode; the adapter keeps no
     * selection of its own.
     */
    public interface ContentDensityAdapterListener {
        boolean isCurrentDensityMode(SettingsManager.ContentDensityMode contentDensityMode);
        void onContentDensityModeChanged(SettingsManager.ContentDensityMode contentDensityMode);
    }

    private ContentDensityAdapterListener listener;

    public ContentDensityAdapter(Context context) {
        // Rows appear on screen in this list's order: AUTO, HIGH, LOW.
        super(context, R.layout.settings_radiobutton_row, Arrays.asList(
                SettingsManager.ContentDensityMode.AUTO,
                SettingsManager.ContentDensityMode.HIGH,
                SettingsManager.ContentDensityMode.LOW
        ));
    }

    public ContentDensityAdapterListener getListener() {
        return listener;
    }

    public void setListener(ContentDensityAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        SettingsRowViewHolder settingsRowViewHolder = (SettingsRowViewHolder) holder;
        SettingsManager.ContentDensityMode contentDensityMode = (SettingsManager.ContentDensityMode) holder.data;

        settingsRowViewHolder.name.setText(getContentDensityModeString(contentDensityMode));

        String hint = getContentDensityModeHintString(contentDensityMode);
        // AUTO has no hint, so its name uses the full row text size. HIGH and LOW shrink the name
        // to the sub-row size so the hint fits below it.
        int textSize = hint == null ? R.dimen.settings_row_text_size : R.dimen.settings_subrow_text_size;
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        float textSizeHint = context.getResources().getDimensionPixelSize(textSize);
        settingsRowViewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeHint);

        settingsRowViewHolder.hint.setText(hint);
        settingsRowViewHolder.hint.setVisibility(hint == null ? View.GONE : View.VISIBLE);

        boolean isCurrentMode = listener != null ? listener.isCurrentDensityMode(contentDensityMode) : false;

        settingsRowViewHolder.radioButton.setChecked(isCurrentMode);
        // The radio button only shows state; taps are handled by the row container instead.
        settingsRowViewHolder.radioButton.setClickable(false);

        // Only rows other than the current one get a click handler, so tapping the checked row
        // does nothing. Setting null in the else branch also removes a handler left over from an
        // earlier bind of the same view.
        if (!isCurrentMode) {
            settingsRowViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentDensityModeChanged(contentDensityMode);
                    }
                }
            });
        } else {
            settingsRowViewHolder.container.setOnClickListener(null);
        }

        updateColors(settingsRowViewHolder);
    }

    private String getContentDensityModeString(SettingsManager.ContentDensityMode contentDensityMode) {
        switch (contentDensityMode) {
            case HIGH: return context.getString(R.string.settings_content_density_high);
            case LOW: return context.getString(R.string.settings_content_density_low);
            // AUTO falls to the default branch and shows the mixed label.
            default: return context.getString(R.string.settings_content_density_mixed);
        }
    }

    private String getContentDensityModeHintString(SettingsManager.ContentDensityMode contentDensityMode) {
        switch (contentDensityMode) {
            case HIGH: return context.getString(R.string.settings_content_density_high_hint);
            case LOW: return context.getString(R.string.settings_content_density_low_hint);
        }

        // A null hint both hides the hint view and selects the larger name size in bindHolder.
        return null;
    }

    /**
     * Runs on every bind, so rows pick up the current scheme whenever the list is redrawn.
     */
    public void updateColors(SettingsRowViewHolder holder) {
        @ColorInt int primaryColor = getMainColorScheme().getSettingsTextColor();
        @ColorInt int accentColor = getMainColorScheme().getSettingsSubTextColor();

        holder.name.setTextColor(primaryColor);
        holder.hint.setTextColor(accentColor);
        ViewColorUtils.updateRadioButtonColor(holder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        ColorSchemeManager manager = ColorSchemeManager.getInstance(context);
        return manager.getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        return new SettingsRowViewHolder(view);
    }
}
