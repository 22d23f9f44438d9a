package com.torberel.news360app.model.deprecated.model.location;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.deprecated.model.categories.GeoLocation;
import com.torberel.news360app.model.entity.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the user's city for local news: cities matching a typed name (CitiesList), or the place
 * name of detected coordinates (GeoLocation).
 */
public class GeoLocationHolder extends BaseDataHolder {

	public interface GeoLocationCompletion {
		void onLoaded(Exception e);
	}

	private List<Location> locations = new ArrayList<>();
	private Location location;

	/**
	 * On success the locations are replaced by the cities found, in the server's order.
	 */
	public void search(String name, final GeoLocationCompletion completion) {
		final CitiesList citiesList = new CitiesList(name);
		getLoader().doLoad(citiesList, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				if (exception == null) {
					List<Location> result = new ArrayList<>();
					for (City city : citiesList.getItems()) {
						Location item = new Location();
						item.setId((int) city.id);
						item.setName(city.fullName);
						item.setLocation(city.latitude, city.longitude);
						result.add(item);
					}
					locations = result;
				}
				completion.onLoaded(exception);
			}
		});
	}

	/**
	 * On success getLocation gives the place at these coordinates, named by the server.
	 */
	public void loadLocation(final double longitude, final double latitude, final GeoLocationCompletion completion) {
		final GeoLocation geoLocation = new GeoLocation(String.format(Locale.US, "%f", longitude),
				String.format(Locale.US, "%f", latitude));
		getLoader().doLoad(geoLocation, new CompletionBlock<AsyncServerCommand, Exception>() {
			@Override
			public void completed(AsyncServerCommand command, Exception exception) {
				if (exception == null) {
					Location result = new Location();
					result.setName(geoLocation.getName());
					result.setLocation(latitude, longitude);
					location = result;
				}
				completion.onLoaded(exception);
			}
		});
	}

	public List<Location> getLocations() {
		return locations;
	}

	public Location getLocation() {
		return location;
	}

	public void destroy() {
		shutdown();
	}
}
