/*
 * Defines the contract that every main color scheme implements: one abstract getter per themed
 * screen element, grouped by screen, plus shared helpers that load resources through a stored
 * application context. Concrete subclasses answer each getter from their own resources.
 * fromColorScheme maps a ColorScheme value to the matching subclass, so a caller can go from that
 * value to one object that answers every getter.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.settings.ColorScheme;

abstract public class MainColorScheme {

    /**
     * Package-private so subclasses in this package can call getResources on it directly; it holds
     * the application context of whatever context was passed in.
     */
    Context context;

    public MainColorScheme(Context context){
        // Keeping the application context means a scheme kept beyond an Activity's lifetime does
        // not keep that Activity reachable; a null context throws NullPointerException here.
        this.context = context.getApplicationContext();
    }

    /**
     * Each of the three helpers looks the resource up again on every call and caches nothing, so
     * repeated getter calls repeat the lookup.
     */
    protected int getColor(int resId){
        return context.getResources().getColor(resId);
    }

    protected ColorStateList getColorStateList(int resId){
        return context.getResources().getColorStateList(resId);
    }

    protected Drawable getDrawable(int resId){
        return context.getResources().getDrawable(resId);
    }

    /**
     * In the light base, the int color getters return resolved color values, while the methods
     * ending in Id or Image return drawable resource ids for the caller to resolve.
     */
    public abstract int getSettingsDividerColor();
    public abstract int getContainerTextColor();
    public abstract int getExplorerTextColor();
    public abstract Drawable getAvatarDrawable();
    public abstract Drawable getBigAvatarDrawable();
    public abstract int getActionPanelTextColor();
    public abstract int getActionPanelBg();
    public abstract int getBackgroundColor();
    public abstract int getDividerColor();
    public abstract Drawable getSearchBackground();
    public abstract Drawable getSearchIcon();

    public abstract Drawable getSearchCross();
    public abstract Drawable getSearchVoice();
    public abstract int getActionPanelMuteIconId();

    public abstract int getBlockerBackgroundColor();
    public abstract int getBlockerTextColor();
    public abstract int getBlockerSigninButtonBgColor();

    /* ActionBar */
    public abstract int getActionBarColor();
    public abstract int getActionBarTextColor();
    public abstract int getActionBarIconColor();
    public abstract Drawable getActionBarSearchBackground();
    public abstract int getSearchHintColor();
    public abstract int getSearchTextColor();
    public abstract int getActionBarOverflowId();

    /* Bottom Bar */
    public abstract int getBottomBarColor();

    // Main Container
    public abstract int getFragmentContainerBackgroundColor();
    public abstract int getFragmentContainerForegroundColor();

    // Side menu
    public abstract int getMenuDotColor();

    public abstract Drawable getPopupMenuBgDrawable();
    public abstract int getPopupMenuTextColor();

    // Settings
    public abstract int getSettingsSectionBg();
    public abstract int getSettingsTextColor();
    public abstract int getSettingsSubTextColor();
    public abstract int getSettingsSectionColor();
    public abstract int getSettingsInvitationTitleColor();
    public abstract int getSettingsInvitationDescriptionColor();

    public abstract int getPremiumLandingTextColor();

    // Audio Player
    public abstract int getAudioPlayerBackgroundColor();
    public abstract int getAudioPlayerSpeedTextColor();

    //Dialogs
    public abstract int getDialogTitleColor();
    public abstract ColorStateList getDialogButtonTextColor();
    public abstract int getDialogTextColor();
    public abstract int getEditTextHintColor();
    public abstract int getEditTextHighlightColor();
    public abstract int getEditTextColor();

    // Mute dialog
    public abstract int getMuteTitleTextColor();
    public abstract int getMuteSubtitleTextColor();

    // Sign mail dialog
    public abstract ColorStateList getEmailLinkTextColorList();
    public abstract ColorStateList getEmailPasswordToggleColorList();
    public abstract ColorStateList getEmailHintColorList();
    public abstract Drawable getSignDialogBg();
    public abstract int getEmailBoxBackgroundColor();
    public abstract int getEmailTextColor();

    public abstract ColorStateList getControlForegroundColorList();
    public abstract ColorStateList getControlBackgroundColorList();

    // Soccer Cell
    public abstract int getSoccerCellTitleColor();
    public abstract int getSoccerCellSubtitleColor();
    public abstract int getSoccerCellBackground();

    // Soccer RecommendationPicker
    public abstract int getSoccerHintHeaderColor();
    public abstract int getSoccerPopularHeaderColor();
    public abstract Drawable getSoccerRecommendationsBallDrawable();
    public abstract int getSoccerRecommendationsDividerColor();
    public abstract Drawable getSoccerPlaceholderDrawable();

    // Soccer League Cell
    public abstract int getSoccerLeagueCellBackground();
    public abstract int getSoccerLeagueCellTitleColor();
    public abstract int getSoccerRankingCellHighlightBackground();
    public abstract int getSoccerRankingCellDividerColor();

    // Soccer Comment
    public abstract int getSoccerCommentBackgroundColor();

    // Soccer Profile Manager
    public abstract StateListDrawable getSoccerProfileManagerButtonBg();

    // Error View
    public abstract int getErrorTextColor();
    public abstract int getConnectionErrorImage();
    public abstract int getServerErrorImage();
    public abstract int getEmptyErrorImage();

    // Icons
    public abstract int getActionBarAddIconId();
    public abstract int getActionBarBackIconId();
    public abstract int getActionBarMenuIconId();
    public abstract int getActionBarMuteIconId();
    public abstract int getActionBarRefreshIconId();
    public abstract int getActionBarSettingsIconId();
    public abstract int getActionBarTTSIconId();
    public abstract int getOverflowId();
    public abstract int getSearchIconId();

    /**
     * Tells callers whether explorer cells should use their dark style; the light base answers
     * false.
     */
    public abstract boolean useDarkExplorerCells();

    /**
     * Builds a new scheme object on every call, with one subclass for each listed ColorScheme
     * value, for example DarkGray gives a DarkGrayMainColorScheme.
     */
    public static MainColorScheme fromColorScheme(Context context, ColorScheme colorScheme){
        // Switching on a null colorScheme throws NullPointerException here, before any case is
        // tried.
        switch(colorScheme){
            case LightWhite:
                return new LightWhiteMainColorScheme(context);
            case LightBlue:
                return new LightBlueMainColorScheme(context);
            case LightSepia:
                return new LightSepiaMainColorScheme(context);
            case DarkBlue:
                return new DarkBlueMainColorScheme(context);
            case DarkGray:
                return new DarkGrayMainColorScheme(context);
            case DarkBlack:
                return new DarkBlackMainColorScheme(context);
            // Any value without its own case falls back to the light white scheme, the same result
            // as LightWhite.
            default:
                return new LightWhiteMainColorScheme(context);
        }
    }
}
