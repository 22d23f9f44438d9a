/*
 * Shows a dialog that lets the user pick a location, either by accepting one found from the device
 * position or by typing a city name and choosing from a dropdown. On view creation it checks the
 * fine-location permission and location services. If both are available it registers with
 * LocalManager and asks for the current position, which GeoLocationHolder resolves to a Location
 * shown as a suggestion; otherwise it switches to the manual search pane. Typing three or more
 * characters runs a holder search whose results rebuild the dropdown adapter. Both confirm buttons
 * dismiss the dialog and mark the selection confirmed only when a Location is selected, and the
 * dismiss listener is then notified so callers can read getSelectedLocation and
 * isSelectionConfirmed.
 */
package com.torberel.news360app.controller.localsettings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.deprecated.model.location.GeoLocationHolder;
import com.torberel.news360app.model.entity.Location;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.location.LocalManager;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with LocalManager as a location listener in detectCurrentPosition and
 * unregisters in onDestroyView.
 */
public class LocalSettingsDialog extends BaseDialogFragment implements LocalManager.OnLocationDetectedListener {
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
	 * with any other code are ignored there.
	 */
	private static final int PERMISSION_REQUEST = 1;

	private OnDismissListener onDismissListener;

	/**
	 * Use this factory rather than the constructor so the dialog is created without a title bar.
	 */
	public static LocalSettingsDialog createDialog() {
		LocalSettingsDialog dialog = new LocalSettingsDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        return dialog;
	}

	public OnDismissListener getOnDismissListener() {
		return onDismissListener;
	}

	@NonNull
	@Override
	public ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getActivity());
	}

	@NonNull
	@Override
	protected MainColorScheme getMainColorScheme() {
		return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 * Created in onViewCreated and destroyed and nulled in onDestroyView; search, getLocations and
	 * the location callbacks dereference it, so they rely on the view being alive.
	 */
	private GeoLocationHolder holder;

	protected ViewGroup rootLayout;
	protected View loadingView;
	protected TextView titleTextView;
	protected View suggestView;
	protected TextView suggestedCityView;
	protected View searchView;
	protected AutoCompleteTextView searchTextView;
	protected View separator;
	protected TextView setupManually;
	protected TextView confirmSuggestedLocation;
	private TextView confirmSearchView;
	/**
	 * Set true only when a confirm button is pressed while a Location is selected; nothing in this
	 * class sets it back to false.
	 */
	private boolean isSelectionConfirmed;

	public boolean isSelectionConfirmed() {
		return isSelectionConfirmed;
	}

	protected int screenLayoutSize;

	/**
	 * Set by a pick from the dropdown or by a resolved detected position, and cleared by every
	 * change to the search text, so any edit after a pick needs a new pick.
	 */
	private Location selectedLocation;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_local, null);

		rootLayout = view.findViewById(R.id.local_root_layout);
		titleTextView = view.findViewById(R.id.title);
		loadingView = view.findViewById(R.id.location_loading);

		suggestView = view.findViewById(R.id.suggested_location);
		suggestedCityView = view.findViewById(R.id.suggested_city);

		searchView = view.findViewById(R.id.search_location);
		searchTextView = view.findViewById(R.id.search);

		separator = view.findViewById(R.id.separator);

		setupManually = view.findViewById(R.id.set_up_manually);
		confirmSuggestedLocation = view.findViewById(R.id.suggest_confirm);
		confirmSearchView = view.findViewById(R.id.search_confirm);

		setupManually.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetup();
			}
		});
		confirmSuggestedLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing confirm with nothing selected still closes the dialog but leaves
				// isSelectionConfirmed false.
				if (selectedLocation != null) {
					LocalSettingsDialog.this.isSelectionConfirmed = true;
				}
				LocalSettingsDialog.this.dismiss();
			}
		});
		confirmSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedLocation != null) {
					LocalSettingsDialog.this.isSelectionConfirmed = true;
				}
				LocalSettingsDialog.this.dismiss();
			}
		});

		initializeSearchTextView();

		// Both panes start hidden; prepare, run from onViewCreated, decides which one appears, and
		// the loading view stays until then.
		suggestView.setVisibility(View.INVISIBLE);
		searchView.setVisibility(View.INVISIBLE);

		applyTypeface();

		return view;
	}

	private void initializeSearchTextView() {
		// Add listener for search text changes.
		TextWatcher watcher = new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			// Every text change clears the selection and disables confirm, but only text of three
			// or more characters starts a search: typing "Par" searches, "Pa" only clears.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(shouldSearch(s)) {
					search( s.toString() );
				}
				selectedLocation = null;
				confirmSearchView.setEnabled(false);
			}
		};
		searchTextView.addTextChangedListener(watcher);

		// Set on item click listener.
		searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions index the holder's location list, which processCitiesListLoaded copies
				// into the adapter in the same order, so a row maps to its Location; the bounds
				// check skips positions past the end of that list.
				List<Location> locations = getLocations();
				if( position < locations.size() ) {
					Location location = locations.get(position);
					onLocationPressed(location);
				}
			}
		});

		// On click, search again if there are no suggestions yet, otherwise refresh them.
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when focused with the dropdown closed: if there are no results yet and
				// the text is long enough it re-runs the search, otherwise it notifies a non-empty
				// adapter of a change.
				if(searchTextView.hasFocus() && !searchTextView.isPopupShowing()) {
					if(citiesAdapter.isEmpty()) {
						CharSequence text = searchTextView.getText();
						if(shouldSearch(text)) {
							search(searchTextView.getText().toString());
							return;
						}
					}

					if(!citiesAdapter.isEmpty()) {
						citiesAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Results arrive asynchronously through the completion; processCitiesListLoaded drops them if
	 * the fragment is no longer resumed.
	 */
	public void search(String search) {
		holder.search(search, new GeoLocationHolder.GeoLocationCompletion(){
			public void onLoaded(Exception e) {
				processCitiesListLoaded(e);
			}
		});
	}

	public void onLocationPressed(Location location) {
		selectedLocation = location;
		confirmSearchView.setEnabled(true);
	}

	private List<Location> getLocations() {
		return holder.getLocations();
	}

	/**
	 * Three characters, the same minimum as the setThreshold(3) applied to the search view in
	 * onViewCreated.
	 */
	private boolean shouldSearch(CharSequence text) {
		return text.length() >= 3;
	}

	private void applyTypeface() {
		FontsManager fontsManager = FontsManager.getInstance(getActivity());

		// The title style comes from an integer resource mapped by FontStyle.fromTypeValue; the
		// other text views use Regular.
		FontsManager.FontStyle headerFontStyle = FontsManager.FontStyle.fromTypeValue(getResources().getInteger(R.integer.dialog_title_style));
		titleTextView.setTypeface(fontsManager.getDefaultTypeface(headerFontStyle));

		FontsManager.FontStyle defaultFont = FontsManager.FontStyle.Regular;

		suggestedCityView.setTypeface(fontsManager.getDefaultTypeface(defaultFont));

		searchTextView.setTypeface(fontsManager.getDefaultTypeface(defaultFont));

		setupManually.setTypeface(fontsManager.getDefaultTypeface(defaultFont));
		confirmSuggestedLocation.setTypeface(fontsManager.getDefaultTypeface(defaultFont));
		confirmSearchView.setTypeface(fontsManager.getDefaultTypeface(defaultFont));
	}

	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The holder must exist before prepare, because the location callbacks started there use
		// it.
		this.holder = new GeoLocationHolder();
		// A transparent window background leaves only rootLayout's background drawable, set in
		// updateColors, visible.
		this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		prepare();
		updateMargins();

		citiesAdapter = createAdapter();
		searchTextView.setAdapter(citiesAdapter);
		searchTextView.setThreshold(3);

		updateColors();
		updateScreenLayoutSize();
	}

	private void prepare() {
		// Three cases: permission and services available detects the position; no permission asks
		// for it, with the outcome handled in onRequestPermissionsResult; permission without
		// services goes straight to manual search.
		if (hasPermission() && isLocationServicesAvailable()) {
			detectCurrentPosition();
		} else if (!hasPermission()) {
			requestPermission();
		} else {
			showSetup();
		}
	}

	private boolean hasPermission() {
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	private boolean isLocationServicesAvailable() {
		return LocalManager.getInstance(getActivity()).isLocationServicesAvailable();
	}

	private void requestPermission() {
		String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION};
		requestPermissions(permission, PERMISSION_REQUEST);
	}

	private void detectCurrentPosition() {
		LocalManager.getInstance(getActivity()).addListener(this);
		LocalManager.getInstance(getActivity()).detectCurrentPosition(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST: {
				// Only the first result is read because only one permission is requested; an empty
				// array, as from a cancelled request, counts as denied.
				boolean granted = grantResults.length > 0 && grantResults[0] ==
						PackageManager.PERMISSION_GRANTED;
				if (granted && isLocationServicesAvailable()) {
					detectCurrentPosition();
				} else {
					showSetup();
				}
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Margins are recomputed only when the screen layout size value differs from the one last
		// recorded by updateScreenLayoutSize.
		if (isScreenLayoutInvalid()) {
			updateScreenLayoutSize();
			updateMargins();
		}
	}

	public void updateScreenLayoutSize() {
		screenLayoutSize = UIUtils.getScreenLayoutSizeParam(getContext());
	}

	private boolean isScreenLayoutInvalid() {
		return (screenLayoutSize != UIUtils.getScreenLayoutSizeParam(getContext()));
	}

	private void updateMargins() {
		updateRootMargins();
		updateTitleMargins();
	}

	private void updateRootMargins() {
		// Assumes rootLayout's parent supplies MarginLayoutParams; any other params type makes the
		// cast throw.
		ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams());
		int offset = getResources().getDimensionPixelOffset(R.dimen.local_edge_offset);
		params.leftMargin = params.rightMargin = offset;
		rootLayout.setLayoutParams(params);
	}

	private void updateTitleMargins() {
		ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams());
		// The params are changed in place without setLayoutParams, so the new margin applies at
		// the next layout pass.
		params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.local_title_bottom_margin);
	}

	private StyledArrayAdapter<String> citiesAdapter;

	private StyledArrayAdapter<String> createAdapter() {
		FragmentActivity context = getActivity();
		// Backed by a fresh empty list; names are added only in processCitiesListLoaded, which
		// builds a new adapter for each result set.
		StyledArrayAdapter<String> adapter = new StyledArrayAdapter<>(context, R.layout.local_suggestion_row, new ArrayList<String>());

		Typeface tf = FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.Regular);
		adapter.setTypeface(tf);

		return adapter;
	}

	private void updateColors() {
		rootLayout.setBackgroundDrawable(getMainColorScheme().getPopupMenuBgDrawable());
		titleTextView.setTextColor(getMainColorScheme().getDialogTitleColor());
		suggestedCityView.setTextColor(getMainColorScheme().getDialogTextColor());
		searchTextView.setTextColor(getMainColorScheme().getEditTextColor());
		searchTextView.setHintTextColor(getMainColorScheme().getEditTextHintColor());
		searchTextView.setDropDownBackgroundDrawable(getMainColorScheme().getPopupMenuBgDrawable());
		separator.setBackgroundColor(getMainColorScheme().getEditTextHintColor());
		setupManually.setTextColor(getMainColorScheme().getDialogButtonTextColor());
		confirmSuggestedLocation.setTextColor(getMainColorScheme().getDialogButtonTextColor());
		confirmSearchView.setTextColor(getMainColorScheme().getDialogButtonTextColor());
		ViewColorUtils.updateProgressBarColor(((ProgressBar) loadingView.findViewById(R.id.progress_bar)));
	}

	public void onDestroyView() {
		super.onDestroyView();

		if (holder != null) {
			holder.destroy();
			holder = null;
		}
		// Called even if detection never started, so the listener is removed on every path out of
		// the view.
		LocalManager.getInstance(getActivity()).removeListener(this);

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The dropdown is a separate popup, so it is closed explicitly when the dialog goes away.
		if(searchTextView.isPopupShowing()) {
			searchTextView.dismissDropDown();
		}

		if (getOnDismissListener() != null) {
			getOnDismissListener().onDismiss();
		}
	}

	public Location getSelectedLocation() {
		return selectedLocation;
	}

	private void hideViews() {
		loadingView.setVisibility(View.INVISIBLE);
		suggestView.setVisibility(View.INVISIBLE);
		searchView.setVisibility(View.INVISIBLE);
	}

	private void showSetup() {
		hideViews();
		searchView.setVisibility(View.VISIBLE);
		confirmSearchView.setEnabled(false);
		searchTextView.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		GApp.instance.showKeyboard(searchTextView);
	}

	private void showSuggestResult(String location) {
		hideViews();
		String suggestedLocationFormat = getActivity().getResources().getString(R.string.local_suggestion_format);
		// Locale.US keeps the formatting of the suggestion independent of the device locale.
		suggestedCityView.setText(String.format(Locale.US, suggestedLocationFormat, location));
		suggestView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationDetected(LocalManager.LocationParams param) {
		if (!param.isError) {
			// Coordinates are taken from LocalManager's last detected location rather than the
			// param passed in, and longitude is passed before latitude.
			LocalManager.LocationParams lastParam = LocalManager.getInstance(getActivity()).getLastDetectedLocation();
			holder.loadLocation(lastParam.longitude, lastParam.latitude, new GeoLocationHolder.GeoLocationCompletion() {
				@Override
				public void onLoaded(Exception e) {
					processGeoLocationLoaded(e);
				}
			});
		} else {
			showSetup();
		}
	}

	private void processCitiesListLoaded(Exception e) {
		// Results arriving after the fragment stopped being resumed are dropped, so views and the
		// holder are not touched after the dialog is gone.
		if (!isResumed()) return;

		if(e == null) {
			// A new adapter is built and reattached for each result set so the dropdown shows only
			// the latest names; on error the previous adapter stays.
			citiesAdapter = createAdapter();
			List<Location> locations = holder.getLocations();
			for (Location location : locations) {
				citiesAdapter.add(location.getName());
			}
			searchTextView.setAdapter(citiesAdapter);
			citiesAdapter.notifyDataSetChanged();
		}
	}

	private void processGeoLocationLoaded(Exception error) {
		if(error == null) {
			// The detected Location is selected at once, so the suggestion's confirm button can
			// confirm it without further input.
			selectedLocation = holder.getLocation();
			showSuggestResult(selectedLocation.getName());
		} else {
			showSetup();
		}
	}

	/**
	 * Fired from onDismiss after the dropdown is closed.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
}
