/*
 * Resolves a longitude/latitude pair to a place name from the server. getUrl builds the lookup
 * address from both coordinates, and loadFromJSON stores the returned name, which stays null until
 * a response has been loaded.
 */
package com.torberel.news360app.model.deprecated.model.categories;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

public class GeoLocation extends LoadableModelObjectBase {
    private static final long serialVersionUID = -5013174233980082430L;
    private static final String GEO_LOCATION_NAME_ROOT = "GetGeoLocationNameResult";
    private static final String GEO_LOCATION_NAME_URL = "%s/%s/geo/location/%s/%s";
    
    private String longitude;
    private String latitude;
    private String name;
    
    public GeoLocation(String longitude, String latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
    
    @Override
    public void loadFromJSON(JSONObject json) {
        // optString does not throw when the key is absent, so a missing result leaves an empty
        // name rather than failing the load.
        name = json.optString(GEO_LOCATION_NAME_ROOT);
    }

    @Override
    public String getUrl(Context context) {
        // Coordinates are inserted as the strings given to the constructor, longitude first; for
        // example ("30.3", "59.9") ends the URL in "/geo/location/30.3/59.9".
        return String.format(Locale.US, GEO_LOCATION_NAME_URL, GlobalDefs.getV3Server(), getUID(context), longitude, latitude);
    }
    
    public String getName() {
        return name;
    }
    
    public String getLongitude() {
        return longitude;
    }
    
    public String getLatitude() {
        return latitude;
    }
    
}
