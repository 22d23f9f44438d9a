/*
 * Shows the digest frequency choices as a radio-button list, one row per Profile.Digest value
 * handed to the base adapter. Which row is checked and what a tap does are both left to a
 * DigestAdapterListener: the adapter asks isCurrentDigest while binding each row and reports taps
 * through onDigestChanged. The owner must call notifyDataSetChanged after changing the digest for
 * the check to move. Row text and radio colours are taken from the application colour scheme on
 * every bind.
 */
package com.torberel.news360app.controller.settings.digest;

import android.content.Context;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.SettingsRowViewHolder;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.ui.adapter.BaseListAdapter;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.Arrays;

public class DigestAdapter extends BaseListAdapter {

    /**
     * Contract for whoever owns the digest setting; isCurrentDigest is asked once per row on each
     * bind, and onDigestChanged fires only from rows that were not current when bound.
     */
    public interface DigestAdapterListener {
        void onDigestChanged(Profile.Digest digest);
        boolean isCurrentDigest(Profile.Digest digest);
    }

    /**
     * May be null; then no row is checked and taps report nothing.
     */
    private DigestAdapterListener listener;

    public DigestAdapter(Context context) {
        // Rows appear in list order, NEVER first and DAILY second, and each row's holder data is
        // its Digest value.
        super(context, R.layout.settings_radiobutton_row, Arrays.asList(Profile.Digest.NEVER, Profile.Digest.DAILY));
    }

    public DigestAdapterListener getListener() {
        return listener;
    }

    public void setListener(DigestAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindHolder(ViewHolder holder) {
        SettingsRowViewHolder rHolder = (SettingsRowViewHolder)holder;

        final Profile.Digest digest = (Profile.Digest)holder.data;
        rHolder.name.setText(getDigestString(digest));

        // Without a listener every row counts as not current.
        boolean isCurrentDigest = listener != null && listener.isCurrentDigest(digest);
        rHolder.radioButton.setChecked(isCurrentDigest);
        // The radio button itself ignores touches, so only the container click below can change
        // the choice, and the check always mirrors the listener's answer.
        rHolder.radioButton.setClickable(false);

        // Rows are recycled, so the click listener is replaced or cleared on every bind; clearing
        // it on the current row keeps a tap on the already chosen option from reporting a change.
        if (!isCurrentDigest) {
            rHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDigestChanged(digest);
                    }
                }
            });
        } else {
            rHolder.container.setOnClickListener(null);
        }

        updateColors(rHolder);
    }

    /**
     * Maps a digest to its localized label; a value that matches none of the cases yields an empty
     * string.
     */
    private String getDigestString(Profile.Digest digest) {
        String digestStr = "";
        switch (digest) {
            case NEVER:
                digestStr = context.getString(R.string.settings_digest_off);
                break;
            case DAILY:
                digestStr = context.getString(R.string.settings_digest_daily);
                break;
            case WEEKLY:
                digestStr = context.getString(R.string.settings_digest_weekly);
                break;
        }
        return digestStr;
    }

    /**
     * The hint text is coloured here too, although createHolder hides it for every row.
     */
    public void updateColors(SettingsRowViewHolder rHolder) {
        int textColor = getMainColorScheme().getSettingsTextColor();
        int hintColor = getMainColorScheme().getSettingsSubTextColor();

        rHolder.name.setTextColor(textColor);
        rHolder.hint.setTextColor(hintColor);

        ViewColorUtils.updateRadioButtonColor(rHolder.radioButton);
    }

    private MainColorScheme getMainColorScheme() {
        return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
    }

    @Override
    protected ViewHolder createHolder(View view, int position) {
        SettingsRowViewHolder holder = new SettingsRowViewHolder(view);
        // The hint line is hidden for each row created by this adapter.
        holder.hint.setVisibility(View.GONE);

        return holder;
    }
}
