/*
 * Binds each PushGroup to a notifications_settings_row view through a holder. The holder is made
 * once per row and caches the name and state views with the regular typeface. bindHolder then
 * fills in the text, the scheme's text colour and a tap handler. The listener receives the tapped
 * row's root view, and can pass that view to getSelectedTextView to reach the row's state text.
 */
package com.torberel.news360app.controller.settings.notifications;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.adapter.BaseListAdapter;

import java.util.List;

/**
 * Lists the push groups: each row shows the group's name and its current state. Tapping the state
 * asks the listener to offer the states for that group.
 */
public class NotificationsListAdapter extends BaseListAdapter {

    /**
     * May stay null, and taps are then ignored. It is read when the tap happens, so setting it
     * late still reaches rows that are already bound.
     */
    private NotificationsAdapterListener listener;

    public NotificationsListAdapter(Context context, List<PushGroup> groups) {
        super(context, R.layout.notifications_settings_row, groups);
    }

    public void setListener(NotificationsAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The state text of a row made by this adapter.
     */
    public TextView getSelectedTextView(View view) {
        // Casts the row's tag to NotificationsViewHolder, so it only works for rows whose tag is
        // this adapter's holder.
        return ((NotificationsViewHolder) view.getTag()).state;
    }

    @Override
    protected ViewHolder createHolder(View view, int position) {
        return new NotificationsViewHolder(view);
    }

    @Override
    protected void bindHolder(ViewHolder iHolder) {
        final NotificationsViewHolder holder = (NotificationsViewHolder) iHolder;
        // holder.data is cast to PushGroup, so the list given to the constructor must hold
        // PushGroup items.
        final PushGroup pushGroup = (PushGroup) holder.data;

        holder.name.setText(pushGroup.getName());
        holder.state.setText(getStateName(pushGroup.getState()));
        // A fresh handler on every bind replaces the old one, so a reused row reports the group it
        // now shows.
        holder.state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotificationsAdapterSelectPushGroup(NotificationsListAdapter.this, holder.root, pushGroup);
                }
            }
        });

        // The colour is read from the current scheme on every bind, so rows bound after a scheme
        // change use the new colour.
        int textColor = getMainColorScheme().getSettingsTextColor();
        holder.name.setTextColor(textColor);
        holder.state.setTextColor(textColor);
    }

    private String getStateName(PushGroup.State state) {
        switch (state) {
            case AUTO:
                return context.getString(R.string.settings_notifications_auto);
            case ALWAYS:
                return context.getString(R.string.settings_notifications_always);
            // Any state other than AUTO and ALWAYS shows the "never" text.
            default:
                return context.getString(R.string.settings_notifications_never);
        }
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    private class NotificationsViewHolder extends ViewHolder {

        public View root;
        public TextView name;
        public TextView state;

        public NotificationsViewHolder(View view) {
            super();

            root = view;
            name = (TextView) view.findViewById(R.id.text_view);
            state = (TextView) view.findViewById(R.id.state_text_view);

            // Typefaces are set once per holder here, not on every bind.
            FontsManager fontsManager = FontsManager.getInstance(view.getContext());
            name.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
            state.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        }
    }

    public interface NotificationsAdapterListener {

        void onNotificationsAdapterSelectPushGroup(NotificationsListAdapter adapter, View view, PushGroup pushGroup);
    }
}
