package com.torberel.news360app.model.share;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;

/**
 * The internal OneNote target. It uses the OneNote app's package name as its id, so it takes the
 * place (and the saved use counts) of the external OneNote app that ShareHolder hides.
 */
public class OneNoteShareProvider extends News360ShareProvider {

    private static final String SHARE_ID = "com.microsoft.office.onenote";

    @Override
    public String getShareId() {
        return SHARE_ID;
    }

    @Override
    public String getLabel() {
        return GApp.instance.getString(R.string.share_onenote);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(GApp.instance, R.drawable.share_onenote);
    }
}
