package com.torberel.news360app.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torberel.news360app.R;
import com.torberel.news360app.utils.ViewColorUtils;

/**
 * The font size row of the fonts settings: holds the size slider given in its layout.
 */
public class SettingsFontSizeView extends FrameLayout {

    public SettingsFontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateColors() {
        AppCompatSeekBar slider = (AppCompatSeekBar) findViewById(R.id.fontSizeSlider);
        if (slider != null) {
            ViewColorUtils.updateSeekBarColor(slider);
        }
    }
}
