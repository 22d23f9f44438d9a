/*
 * Backs a list of tags the user can tick, with two header rows placed among the adapter positions.
 * Position 0 shows the sources header, position 2 shows the interests header, and every other
 * position maps to a tag. Checked state is keyed by tag index, not list position, so the dialog
 * can seed it with markAsChecked and read it with isChecked using plain tag indexes. Row clicks go
 * to toggleCell, which flips the state and repaints the clicked row in place. getView rebuilds
 * rows from the same state when they scroll back into view.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.utils.ViewColorUtils;

import java.util.List;

public class MuteAdapter extends ArrayAdapter<Tag> {
	
	/**
	 * Layout id for tag rows only; header rows always inflate their own fixed layout.
	 */
	private int resource;	
	private LayoutInflater inflater;

	/**
	 * Keyed by tag index, from 0 to the item count minus one; a key never put reads as false.
	 */
	private SparseBooleanArray checkList;
	
	public MuteAdapter(Context context, int resource, List<Tag> items) {
		super(context, resource, items);
		
		this.resource = resource;
		this.inflater = LayoutInflater.from(getContext());		
		this.checkList = new SparseBooleanArray();
		
		// Every tag starts unchecked; muted ones are marked afterwards through markAsChecked.
		for (int i = 0; i < items.size(); i++) {
			checkList.put(i, false);
		}
	}
	
	public ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getContext());
	}
	
	protected MainColorScheme getMainColorScheme() {
		return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
	}
	
	/**
	 * Takes a tag index, not a list position.
	 */
	public boolean isChecked(int position) {
		return checkList.get(position);
	}
	
	public void markAsChecked(int position) {
		checkList.put(position, true);
	}
	
	@Override
	public int getCount() {		
		// With 5 tags the list shows 7 rows, because both headers are counted.
		return super.getCount() + 2; // add 'sources' and 'interests' header views
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 is one of the two header rows at positions 0 and 2.
		boolean isHeader = getItemViewType(position) == 0;
		
		return isHeader ? getMuteRowHeader(convertView, parent, position) : getTagCell(convertView, parent, position);
	}
	
	private View getMuteRowHeader(View convertView, ViewGroup parent, int position) {
		View view = convertView;	
		if (convertView == null) {
			view = inflater.inflate(R.layout.mute_header_row, parent, false);
		}
		
		// Only positions 0 and 2 reach this method, so any position other than 0 is the interests
		// header.
		String name = position == 0 ? getContext().getResources().getString(R.string.mute_header_source) : getContext().getResources().getString(R.string.mute_header_interests);
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setTypeface(FontsManager.getInstance(getContext()).getDefaultTypeface(FontsManager.FontStyle.SemiBold));
		titleView.setText(name);
		titleView.setTextColor(getMainColorScheme().getMuteTitleTextColor());
		
		return view;
	}
	
	private View getTagCell(View convertView, ViewGroup parent, int position) {
		View view = convertView;
	    MuteRowHolder holder;
	    // The list recycles views per type because getViewTypeCount reports two types, so a
	    // convertView here comes from a tag row and carries the holder set below.
	    if (convertView == null) {	    	
	    	view = inflater.inflate(resource, parent, false);
	    	holder = new MuteRowHolder();	    	
	    	holder.title = (TextView) view.findViewById(R.id.title);	    	
	    	holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
	    	holder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);	    	
	    	// The checkbox ignores taps, so the tap goes to the row's item click, which toggles
	    	// the state through toggleCell.
	    	holder.checkBox.setClickable(false);
	    	
	    	Typeface defaultTypeface = FontsManager.getInstance(getContext()).getDefaultTypeface();
	    	holder.title.setTypeface(defaultTypeface);
	    	holder.subtitle.setTypeface(defaultTypeface);
	    	
	        view.setTag(holder);
	    } else { holder = (MuteRowHolder) convertView.getTag(); }
	    
	    int tagPosition = getTagPosition(position);
	    updateRow(tagPosition, holder);
	    
	    return view;
	}
	
	/**
	 * Takes a list position from the item click and ignores header positions. convertView must be
	 * the clicked tag row, because its holder is repainted directly without refreshing the whole
	 * list.
	 */
	public void toggleCell(int position, View convertView) {
	    int type = getItemViewType(position);
	    if (type == 1) {
	    	int tagPosition = getTagPosition(position);
	    	toggleTagCell(tagPosition, convertView);
	    }
	}
	
	private void toggleTagCell(int position, View convertView) {
	    boolean checked = !checkList.get(position);
	    checkList.put(position, checked);
	    updateRow(position, (MuteRowHolder) convertView.getTag());
	}
	
	/**
	 * Takes a tag index. Text is set only when it differs, so rebinding the same row does no
	 * needless work. A null or empty caption hides the subtitle with GONE, so the title sits
	 * alone.
	 */
	private void updateRow(int position, MuteRowHolder holder) {
		Tag t = getItem(position);
	    if (!holder.title.getText().equals(t.getName())) {
	        holder.title.setText(t.getName());
	    }

	    String caption = t.getCaption();
	    boolean hasCaption = caption != null && caption.length() > 0;
	    	    
	    holder.subtitle.setVisibility(hasCaption ? View.VISIBLE : View.GONE);	    
	    if (hasCaption) {
	    	if (!holder.subtitle.getText().equals(caption)) {
		        holder.subtitle.setText(caption);
		    }
	    }
	    
	    boolean isChecked = checkList.get(position);
	    if (holder.checkBox.isChecked() != isChecked) {
	    	holder.checkBox.setChecked(isChecked);
	    }
		
		updateTextColors(holder);
		
		ViewColorUtils.updateCheckboxColor(holder.checkBox);
	}
	
	private void updateTextColors(MuteRowHolder holder) {
		MainColorScheme mainColorScheme = getMainColorScheme();
		
		holder.title.setTextColor(mainColorScheme.getMuteTitleTextColor());
		holder.subtitle.setTextColor(mainColorScheme.getMuteSubtitleTextColor());
	}
	
	/**
	 * Converts a list position to a tag index by subtracting the headers above it. Position 1
	 * gives tag 0 (one header above), position 3 gives tag 1 and position 5 gives tag 3 (two
	 * headers above). This means exactly one tag sits between the two headers.
	 */
	private int getTagPosition(int position) {
		return (position < 2) ? (position - 1) : (position - 2);
	}
		
	@Override
	public int getItemViewType(int position) {
		// Headers are fixed at positions 0 and 2; every other position is a tag cell of type 1.
		return ((position == 0) || (position == 2)) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {		
		return 2; // header and tag cell
	}
	
	/**
	 * Stored as the row view's tag, so rebinding a recycled row skips findViewById.
	 */
	private class MuteRowHolder {	
		public TextView title;
		public TextView subtitle;
		public AppCompatCheckBox checkBox;
	}
}
