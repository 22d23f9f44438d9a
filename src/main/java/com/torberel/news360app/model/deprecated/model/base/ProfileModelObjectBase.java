/*
 * Declares the contract for loadable profile objects, each exposing a numeric id, a name, a
 * description and a NewsImage.
 */
package com.torberel.news360app.model.deprecated.model.base;

import com.torberel.news360app.model.deprecated.model.images.NewsImage;

public abstract class ProfileModelObjectBase extends LoadableModelObjectBase {

    private static final long serialVersionUID = -8507336717371301144L;


    public abstract long getId();
    public abstract String getName();
    public abstract String getDescription();
    public abstract NewsImage getImage();

}
