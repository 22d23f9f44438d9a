/*
 * Runs city searches through BaseHandler's loading and keeps the most recent CitiesList request
 * for reading its results.
 */
package com.torberel.news360app.model.deprecated.model.location;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.BaseHandler;

public class CityHandler extends BaseHandler {
    
    private CitiesList citiesList;

    public CityHandler(Context context) {
        super(context);
    }
    
    public void find(String name) {
        // Each search replaces the stored list before loading, so getCitiesList returns only the
        // latest request's object.
        citiesList = new CitiesList(name);
        doLoad(citiesList);
    }
    
    public CitiesList getCitiesList() {
        return citiesList;
    }

}
