/*
 * Shows editions as radio-button rows, checking the one the listener reports as current and
 * passing a tap on any other row to the listener. The listener also handles image requests: the
 * ImageBinder calls loadImage, which forwards to whichever listener is set at that moment, so the
 * listener may be attached after construction. The adapter keeps no selection of its own, so the
 * listener decides which edition is current and handles every change.
 */
package com.torberel.news360app.controller.settings.editions;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.loader.ImageBinder;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class EditionsAdapter extends BaseListAdapter {

    private EditionsAdapterListener listener;
    /**
     * The listener is read when each request arrives, not captured here, so setListener can come
     * after construction. With no listener set, the request is not passed on.
     */
    private ImageBinder imageBinder = new ImageBinder(new ImageBinder.Listener() {
        @Override
        public void loadImage(Image image, ImageCommand.ImageSize imageSize, final ImageCompletion completion) {
            if (listener != null) {
                listener.loadImage(image, imageSize, completion);
            }
        }
    });

    public EditionsAdapter(Context context, List<Edition> data, int layoutId) {
        super(context, layoutId, data);
    }

    public EditionsAdapterListener getListener() {
        return listener;
    }

    public void setListener(EditionsAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        final SettingsRowViewHolder rowViewHolder = (SettingsRowViewHolder) holder;
        final Edition edition = (Edition) holder.data;

        rowViewHolder.name.setText(edition.getName());
        // With no listener, no row counts as current, so every row gets a click handler.
        boolean isCurrent = listener != null && listener.isCurrentEdition(edition);
        rowViewHolder.radioButton.setChecked(isCurrent);
        // The radio button only shows state, and taps are taken by the container row.
        rowViewHolder.radioButton.setClickable(false);

        if (!isCurrent) {
            rowViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEditionsAdapterChangedEdition(edition);
                    }
                }
            });
        } else {
            // Clearing the handler matters when a holder is bound again for another edition, so
            // the current row does not keep a handler from an earlier bind and a tap on it does
            // nothing.
            rowViewHolder.container.setOnClickListener(null);
        }

        updateColors(rowViewHolder);
        bindImage(rowViewHolder, edition.getImage());
    }

    public void updateColors(SettingsRowViewHolder rowViewHolder) {
        MainColorScheme mainCS = getMainColorScheme();
        int textColor = mainCS.getSettingsTextColor();
        rowViewHolder.name.setTextColor(textColor);
        ViewColorUtils.updateRadioButtonColor(rowViewHolder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    private void bindImage(SettingsRowViewHolder rowViewHolder, Image image) {
        imageBinder.bind(rowViewHolder.image, null, image, ImageCommand.ImageSize.SMALL);
    }

    @Override
    protected ViewHolder createHolder(View view, int viewType) {
        SettingsRowViewHolder rowViewHolder = new SettingsRowViewHolder(view);

        // Edition rows have no hint text, so the hint view is hidden once, when the holder is
        // made.
        rowViewHolder.hint.setVisibility(View.GONE);
        return rowViewHolder;
    }

    public interface EditionsAdapterListener extends ImageBinder.Listener {
        void onEditionsAdapterChangedEdition(Edition edition);
        boolean isCurrentEdition(Edition edition);
    }
}
