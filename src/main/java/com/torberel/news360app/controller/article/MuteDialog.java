/*
 * Shows a dialog where the user ticks which of the given tags to mute, using MuteAdapter for the
 * list. createDialog supplies the tags, and they are saved to and restored from the instance
 * bundle. When the view is created, the adapter is built and tags the profile already mutes are
 * pre-ticked. The Done button sets isConfirmed before dismissing; onDismiss then calls the
 * registered listener, which can read isConfirmed along with getCheckedTags or getUncheckedTags.
 * Margins are recalculated after state restore and on configuration changes, and on non-smartphone
 * devices the window is narrowed in onResume.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Tag;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MuteDialog extends BaseDialogFragment {

	private static final String TAGS_STATE_KEY = "TAGS_STATE_KEY";
	
	private View root;
	private TextView titleView, doneButton, subtitleView;
	private View backgroundView;
	private View topDivider, bottomDivider;
	private ListView listView;
	
	/**
	 * Created in onViewCreated, so the checked and unchecked getters work only after the view
	 * exists.
	 */
	MuteAdapter listAdapter;	
	/**
	 * Set only by the Done button, so any other way of dismissing leaves it false.
	 */
	boolean isConfirmed;

	private OnDismissListener onDismissListener;

	/**
	 * Indexed the same way as the adapter's check state, so index i here matches isChecked(i).
	 */
	private List<Tag> tags;

	protected ProfileHolder getProfileHolder() {
		return BusinessApp.getProfileHolder(getActivity());
	}
	
	private Profile getProfile() {
		return getProfileHolder().getProfile();
	}

	public static MuteDialog createDialog(List<Tag> tags) {
		MuteDialog dialog = new MuteDialog();
		// STYLE_NO_TITLE removes the framework title bar; the layout has its own title view.
		dialog.setStyle(STYLE_NO_TITLE, 0);
		dialog.setTags(tags);
		return dialog;
	}
	
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
	
	public OnDismissListener getOnDismissListener() {
		return this.onDismissListener;
	}
	
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
	
	/**
	 * Walks tag indexes, which line up with the adapter's check indexes. Each tag lands in exactly
	 * one of this list or the unchecked list.
	 */
	public List<Tag> getCheckedTags() {
		List<Tag> checkedTags = new ArrayList<Tag>();
		for (int i = 0; i < tags.size(); i++) {
			if(listAdapter.isChecked(i)) {
				checkedTags.add(this.tags.get(i));
			}
		}
		
		return checkedTags;
	}
	
	public List<Tag> getUncheckedTags() {
		List<Tag> uncheckedTags = new ArrayList<Tag>();
		for (int i = 0; i < tags.size(); i++) {
			if(!listAdapter.isChecked(i)) {
				uncheckedTags.add(this.tags.get(i));
			}
		}
		
		return uncheckedTags;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// When the framework recreates the fragment, setTags from createDialog has not run on
			// the new instance, so the tags come back from the bundle instead.
			this.tags = savedInstanceState.getParcelableArrayList(TAGS_STATE_KEY);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because the bundle method takes one; the tags are stored as
		// Parcelables.
		outState.putParcelableArrayList(TAGS_STATE_KEY, new ArrayList<Tag>(this.tags));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {				
		View view = View.inflate(getActivity(), R.layout.mute_dialog, container);
		this.root = view.findViewById(R.id.root_panel);
		this.titleView = (TextView) view.findViewById(R.id.title);
		this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
		this.backgroundView = view.findViewById(R.id.container_view);
		this.listView = (ListView) view.findViewById(R.id.list_view);
		this.doneButton = (TextView) view.findViewById(R.id.done_button);
		this.topDivider = view.findViewById(R.id.top_divider);
		this.bottomDivider = view.findViewById(R.id.bottom_divider);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listAdapter = new MuteAdapter(getActivity(), R.layout.mute_row, this.tags);
		
		 // Pre-ticks tags the profile already mutes. This check state is rebuilt from the profile
		 // every time the view is created.
		 for (int i = 0; i < tags.size(); i++) {
			 Tag t = this.tags.get(i);
			 if (getProfile().isThemeMuted(t)) {
				listAdapter.markAsChecked(i);
			 }
		 }
		
		listView.setAdapter(listAdapter);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isConfirmed = true;
				dismiss();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
				// Passes the list position unchanged; the adapter skips headers and converts it to
				// a tag index itself.
				MuteDialog.this.listAdapter.toggleCell(position, view);								
		    } 
		});
		
		// A transparent window lets the layout's container view, coloured in updateColors, act as
		// the visible dialog surface.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		applyTypefaces(getActivity());
		
		updateColors();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (!isSmartphone()) {
			Window window = getDialog().getWindow();
			// On non-smartphones the width is fixed at 400dp converted to pixels, and the window's
			// current height is kept.
			window.setLayout((int) UIUtils.convertDipToPixels(400), window.getAttributes().height);
		}
	}
	
	private boolean isSmartphone() {
		DeviceManager deviceManager = DeviceManager.getInstance(getContext());
		return deviceManager.isSmartphone();
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		updateMargins();
	}
	
	@Override
	public ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getActivity());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		updateMargins();
	}
	
	private void updateMargins() {
		// The cast assumes root's parent gives it margin-capable layout params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();		
		int edgeOffset = getResources().getDimensionPixelOffset(R.dimen.mute_edge_offset);
		// Side margins apply only on smartphones; elsewhere onResume already fixes the window
		// width.
		int horizontalOffset = isSmartphone() ? edgeOffset : 0;
		int toolbarHeight = getBaseActivity().getTranslucentPopupTopPadding();
		
		// Keeps the panel clear of the translucent top bar. With an edge offset of 16px and a bar
		// height of 56px, the top margin becomes 56px.
		layoutParams.topMargin = Math.max(edgeOffset, toolbarHeight);
		layoutParams.bottomMargin = edgeOffset;
		layoutParams.leftMargin = horizontalOffset;
		layoutParams.rightMargin = horizontalOffset;
		
		root.setLayoutParams(layoutParams);
	}
	
	@Override
	protected MainColorScheme getMainColorScheme() {
		return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
	}
	
	private void applyTypefaces(Context context) {
		FontsManager fontsManager = FontsManager.getInstance(context);
		Typeface defaultTypeface = fontsManager.getDefaultTypeface();
		
		titleView.setTypeface(defaultTypeface);
		subtitleView.setTypeface(defaultTypeface);
		doneButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
	}
	
	private void updateColors() {
		MainColorScheme mainColorScheme = getMainColorScheme();
		
		backgroundView.setBackgroundColor(mainColorScheme.getActionPanelBg());
		titleView.setTextColor(mainColorScheme.getMuteTitleTextColor());
		subtitleView.setTextColor(mainColorScheme.getMuteSubtitleTextColor());
		
		int dividerColor = mainColorScheme.getDividerColor();
		topDivider.setBackgroundColor(dividerColor);
		bottomDivider.setBackgroundColor(dividerColor);
		
		doneButton.setTextColor(mainColorScheme.getDialogButtonTextColor());
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getOnDismissListener() != null) {
			getOnDismissListener().onDismiss();
		}
	}
	
	public interface OnDismissListener {
		
		void onDismiss();
	}
}
