/*
 * Gives every theme cell callback a default, so a subclass overrides only what it needs. Click and
 * image callbacks do nothing, and every yes/no query returns false: themes are not large or
 * subscribed, long clicks aren't handled, and the subscribe, settings, delete and description
 * controls stay hidden.
 */
package com.torberel.news360app.controller.cellfactory.theme;

import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.theme.Theme;

public abstract class ThemeCellFactoryListenerAdapter implements ThemeCellFactory.ThemeCellFactoryListener
{
    @Override
    public boolean isThemeLarge(Theme theme)
    {
        return false;
    }

    @Override
    public void loadImage(Theme theme, ImageCompletion completion)
    {

    }

    @Override
    public String localNewsName(Theme theme)
    {
        // By default the local news label is just the theme's own name.
        return theme.getName();
    }

    @Override
    public SocialManager.ServiceType getThemeNetwork(Theme theme)
    {
        // No network by default; callers get null.
        return null;
    }

    @Override
    public boolean isThemeSubscribed(Theme theme)
    {
        return false;
    }

    @Override
    public boolean canHandleLongClick(Theme theme)
    {
        return false;
    }

    @Override
    public boolean isThemeSubscribeVisible(Theme theme)
    {
        return false;
    }

    @Override
    public boolean isThemeSettingsVisible(Theme theme)
    {
        return false;
    }

    @Override
    public void onThemeSettingsClick(Theme theme)
    {

    }

    @Override
    public void onThemeSubscribeClick(Theme theme)
    {

    }

    @Override
    public void onThemeClick(Theme theme)
    {

    }

    @Override
    public void onThemeLongClick(Theme theme)
    {

    }

    @Override
    public boolean isThemeDeleteVisible(Theme theme)
    {
        return false;
    }

    @Override
    public void onThemeDeleteClick(Theme theme)
    {

    }

    @Override
    public boolean isThemeDescriptionVisible(Theme theme)
    {
        return false;
    }
}
