/*
 * Shows each theme as a row with a name and a switch that reflects whether the theme is muted. The
 * adapter does not track muted state itself: on every bind it asks the optional
 * MutedListAdapterListener. When a row is tapped, the owning screen calls setCellMuted to flip
 * that row's switch in place. Colors come from the application color scheme, and the typeface
 * comes from FontsManager.
 */
package com.torberel.news360app.controller.settings.muted;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class MutedListAdapter extends BaseListAdapter {

    /**
     * Supplies the muted state for each bound theme; when null, every row binds with its switch
     * off.
     */
    private MutedListAdapterListener listener;

    public MutedListAdapter(Context context, List<Theme> items) {
        super(context, R.layout.muted_settings_row, items);
    }

    public MutedListAdapterListener getListener() {
        return listener;
    }
    public void setListener(MutedListAdapterListener listener) {
        this.listener = listener;
    }
    // region Binding

    @Override
    protected void bindHolder(ViewHolder holder) {
        // The cast holds because createHolder only ever builds MutedViewHolder instances.
        MutedViewHolder Holder = (MutedViewHolder) holder;
        Theme theme = (Theme) holder.data;
        Holder.text.setText(theme.getName());
        boolean isInBookmarks = listener != null ? listener.isMuted(theme) : false;
        // Binding passes animate=false so recycled rows show the right state at once instead of
        // sliding the thumb from the previous row's position.
        setCheckBoxState(Holder, isInBookmarks, false);
        updateColor(Holder);

    }

    /**
     * Precondition: the row's tag must be the MutedViewHolder created for it, or the cast fails.
     * This path animates because it responds to a tap on a visible row.
     */
    public void setCellMuted(View view, boolean isMuted) {
        MutedListAdapter.MutedViewHolder holder = (MutedListAdapter.MutedViewHolder) view.getTag();
        setCheckBoxState(holder, isMuted, true);
    }

    /**
     * When not animating, the switch is detached from its parent while its checked state changes.
     * SwitchCompat only animates the thumb while attached, so the new state is applied directly.
     * addView then puts the switch back as the root's last child.
     */
    private void setCheckBoxState(MutedViewHolder holder, boolean isMuted, boolean animate) {

        if (!animate) {
            holder.root.removeView(holder.unmuteSwitch);
        }

        holder.unmuteSwitch.setChecked(isMuted);
        if (!animate) {
            holder.root.addView(holder.unmuteSwitch);
        }
    }

    /**
     * Runs on every bind, so a color-scheme change reaches rows as they are rebound.
     */
    private void updateColor(MutedViewHolder holder) {
        MainColorScheme mainColorScheme = getMainColorScheme();
        int textColor = mainColorScheme.getSettingsTextColor();
        holder.text.setTextColor(textColor);

        ViewColorUtils.updateSwitchColor(holder.unmuteSwitch);
    }

    private MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(context);
    }

    // endregion

    // region BaseListAdapter implementation

    @Override
    protected ViewHolder createHolder(View view, int position) {
        return new MutedViewHolder(view);
    }

    // endregion

    // region Inner classes

    private class MutedViewHolder extends ViewHolder {

        /**
         * The inflated row itself; setCheckBoxState detaches and reattaches the switch through it.
         */
        public ViewGroup root;
        public TextView text;
        public SwitchCompat unmuteSwitch;

        public MutedViewHolder(View view) {
            super();

            root = (ViewGroup)view;

            text = (TextView) view.findViewById(R.id.text_view);
            unmuteSwitch = (SwitchCompat) view.findViewById(R.id.switch_view);

            text.setTypeface(FontsManager.getInstance(view.getContext()).getDefaultTypeface(FontsManager.FontStyle.Regular));
        }
    }

    /**
     * Implemented by the screen that owns the profile, so the adapter can read muted state without
     * touching the profile directly.
     */
    public interface MutedListAdapterListener {

        boolean isMuted(Theme theme);
    }

    // endregion
}
