/*
 * Supplies dropdown rows from an ArrayAdapter backed by the given list, restyling each row's view
 * with a chosen typeface and the dialog text color from the application's main color scheme. Rows
 * keep the base styling when no typeface is set.
 */
package com.torberel.news360app.controller.localsettings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;

import java.util.List;

public class StyledArrayAdapter<T> extends ArrayAdapter<T> {
	private Typeface typeface;

	@NonNull
	public ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getContext());
	}

	@NonNull
	protected MainColorScheme getMainColorScheme() {
		return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
	}

	public StyledArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
		super(context, resource, objects);
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Typeface and color are both applied only when a typeface is set; the cast requires the
		// row layout's root view to be a TextView.
		if(typeface != null) {
			TextView tv = (TextView)view;
			tv.setTypeface(typeface);
			tv.setTextColor(getMainColorScheme().getDialogTextColor());
		}

		return view;
	}
}
