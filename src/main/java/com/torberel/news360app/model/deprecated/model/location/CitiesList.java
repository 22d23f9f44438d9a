/*
 * Looks up cities matching a name through the server. The constructor puts the name into a JSON
 * body. getUrl builds the city service address for the current user. loadFromJSON turns the
 * "LookupCitiesResult" array into City items. The body is part of the cache key, so each searched
 * name caches separately.
 */
package com.torberel.news360app.model.deprecated.model.location;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesList extends LoadableModelObjectBase {

    private static final long serialVersionUID = 7827675685556922852L;
    private static final String GET_CITIES_URL = "%s/service/city/%s";

    private List<City> items = new ArrayList<>();

    public CitiesList(String name) {
        this.setRequestMethod(2);
        this.setContentType("application/json");
        this.setCharset("UTF-8");
        this.setHttpBody(initHttpBody(name));
    }
    
    
    /**
     * Exceptions are swallowed here, so a failed build leaves the body at its initial value
     * instead of aborting the constructor.
     */
    private String initHttpBody(String name) {
        String body = "";
        
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            
            body = json.toString();
        } catch (Exception e) {}
        
        return body;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, "%s/%s/service/city", GlobalDefs.getV3Server(), getUID(context));
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("LookupCitiesResult");
            int size = jsonArray.length();

            // Replaces the list entirely instead of appending, so reloading does not mix results
            // from earlier responses.
            items = new ArrayList<City>(size);
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                City item = new City();
                item.isValid = true;
                item.id = jsonObject.getLong("Id");
                item.fullName = jsonObject.getString("Fullname");
                // The key is matched exactly as spelled here; a response spelled differently
                // throws a JSONException.
                item.longitude = jsonObject.getDouble("Longtitude");
                item.latitude = jsonObject.getDouble("Latitude");
                items.add(item);
            }
        } catch(JSONException e) {
            // Resets items before rethrowing, so getItems returns an empty list rather than the
            // cities parsed before the error.
            items = new ArrayList<City>();
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public List<City> getItems() {
        return items;
    }

    @Override
    public String getCacheUniqueHash(Context context) {
        // The URL holds only the server and user id, so the body must be hashed in or different
        // searches would share one cache entry.
        return StringUtil.md5(getUrl(context) + getHttpBody());
    }

}
