/*
 * Lists the four image quality options as radio rows, each with a title and a hint. It checks the
 * one the listener reports as current and sends a tap on any other row to the listener. Row text
 * comes from string resources chosen by a switch on the option, and colours are read from the
 * application colour scheme on every bind. The adapter holds no selection of its own, so the owner
 * must refresh it after a change for the check mark to move.
 */
package com.torberel.news360app.controller.settings.imagequality;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class ImageQualityAdapter extends BaseListAdapter {

    private ImageQualityAdapterListener listener;

    public ImageQualityAdapter(Context context) {
        // This list fixes the row order as AUTO, HIGH, LOW, TEXT_ONLY, and every row uses the same
        // layout.
        super(context, R.layout.settings_radiobutton_row, Arrays.asList(SettingsManager.ImageQuality.AUTO,
                SettingsManager.ImageQuality.HIGH, SettingsManager.ImageQuality.LOW,
                SettingsManager.ImageQuality.TEXT_ONLY));
    }

    public ImageQualityAdapterListener getListener() {
        return listener;
    }

    public void setListener(ImageQualityAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        final SettingsRowViewHolder rowViewHolder = (SettingsRowViewHolder) holder;
        final SettingsManager.ImageQuality imageQuality = (SettingsManager.ImageQuality) holder.data;

        rowViewHolder.name.setText(getImageQualityString(imageQuality));
        rowViewHolder.hint.setText(getImageQualityHintString(imageQuality));
        // Without a listener, nothing is checked and every row is tappable.
        boolean isCurrent = listener != null && listener.isCurrentImageQuality(imageQuality);
        rowViewHolder.radioButton.setChecked(isCurrent);
        // Taps go to the container, and the radio button is only an indicator.
        rowViewHolder.radioButton.setClickable(false);

        if (!isCurrent) {
            rowViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onImageQualityChanged(imageQuality);
                    }
                }
            });
        } else {
            // Clears any handler left from an earlier bind of this holder, so tapping the current
            // option does nothing.
            rowViewHolder.container.setOnClickListener(null);
        }

        // Colours are applied on each bind, so rows bound after a scheme change pick up the new
        // colours.
        updateColors(rowViewHolder);
    }

    private String getImageQualityString(SettingsManager.ImageQuality imageQuality) {
        String imageQualityString;
        switch (imageQuality) {
            // default shares the AUTO branch, so any value not listed shows the auto text, and the
            // local variable is assigned on every path.
            case AUTO:
            default:
                imageQualityString = context.getString(R.string.settings_image_quality_auto);
                break;

            case HIGH:
                imageQualityString = context.getString(R.string.settings_image_quality_high);
                break;

            case LOW:
                imageQualityString = context.getString(R.string.settings_image_quality_low);
                break;

            case TEXT_ONLY:
                imageQualityString = context.getString(R.string.settings_image_quality_text_only);
                break;
        }
        return imageQualityString;
    }

    private String getImageQualityHintString(SettingsManager.ImageQuality imageQuality) {
        String imageQualityHintString;
        switch (imageQuality) {
            // Falls back to the auto hint in the same way as the title.
            case AUTO:
            default:
                imageQualityHintString = context.getString(R.string.settings_image_quality_auto_hint);
                break;

            case HIGH:
                imageQualityHintString = context.getString(R.string.settings_image_quality_high_hint);
                break;

            case LOW:
                imageQualityHintString = context.getString(R.string.settings_image_quality_low_hint);
                break;

            case TEXT_ONLY:
                imageQualityHintString = context.getString(R.string.settings_image_quality_text_only_hint);
                break;
        }
        return imageQualityHintString;
    }

    /**
     * The title takes the main settings text colour and the hint the sub-text colour, so the hint
     * reads as secondary.
     */
    public void updateColors(SettingsRowViewHolder rowViewHolder) {
        MainColorScheme mainCS = getMainColorScheme();
        int textColor = mainCS.getSettingsTextColor();
        int settingsSubTextColor = mainCS.getSettingsSubTextColor();
        rowViewHolder.name.setTextColor(textColor);
        rowViewHolder.hint.setTextColor(settingsSubTextColor);
        ViewColorUtils.updateRadioButtonColor(rowViewHolder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorScheme().getApplicationColorScheme().getMainColorScheme();
    }

    /**
     * Returns the manager itself, from which getMainColorScheme reads the current application
     * scheme on each call.
     */
    private ColorSchemeManager getColorScheme() {
        return ColorSchemeManager.getInstance(context);
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        // The hint view stays visible because every row here has hint text.
        return new SettingsRowViewHolder(view);
    }

    public interface ImageQualityAdapterListener {
        void onImageQualityChanged(SettingsManager.ImageQuality imageQuality);
        boolean isCurrentImageQuality(SettingsManager.ImageQuality imageQuality);
    }
}
