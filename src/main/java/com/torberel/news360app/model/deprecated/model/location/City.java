/*
 * Plain holder for one city lookup result, filled field by field by CitiesList.
 */
package com.torberel.news360app.model.deprecated.model.location;

public class City {
    
    public long id;
    public String fullName;
    public double longitude;
    public double latitude;
    public boolean isValid;
    
}
