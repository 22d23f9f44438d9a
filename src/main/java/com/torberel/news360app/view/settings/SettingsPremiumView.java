package com.torberel.news360app.view.settings;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The premium row of settings: the title and the subscription status below it, both filled by
 * PremiumBinder.
 */
public class SettingsPremiumView extends SettingsRowView {

    public SettingsPremiumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
