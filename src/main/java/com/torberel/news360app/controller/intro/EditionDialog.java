/*
 * Shows a dialog listing news editions and lets the user switch the profile's edition. onCreate
 * builds an edition data holder and an image loader, onCreateView binds the views, and
 * onViewCreated starts the asynchronous edition load and applies fonts and colors. When loading
 * succeeds, an EditionsAdapter is attached with this dialog as its listener. The adapter asks
 * which row is current, requests row images, and reports a selection, which updates the profile
 * and refreshes the list. Dismissal is forwarded to an optional listener, and onDestroy releases
 * the holder and the loader.
 */
package com.torberel.news360app.controller.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.editions.EditionsAdapter;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.edition.EditionDataHolder;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;

public class EditionDialog extends BaseDialogFragment implements EditionsAdapter.EditionsAdapterListener {

	private View root;
	private TextView titleView;
	private TextView subtitleView;
	private ListView listView;
	private TextView doneButton;
	private View bottomDivider;
	private View topDivider;

	private EditionDataHolder editionDataHolder;
	private ImageLoader imageLoader;
	private EditionsAdapter listAdapter;

	protected ProfileHolder getProfileHolder() {
		return BusinessApp.getProfileHolder(getActivity());
	}

	private Profile getProfile() {
		return getProfileHolder().getProfile();
	}

    /**
     * STYLE_NO_TITLE removes the framework title bar, so the inflated layout's own title and
     * subtitle views are the only heading shown.
     */
    public static EditionDialog createDialog() {
        EditionDialog dialog = new EditionDialog();
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	/**
	 * Called from onDismiss after the base class handles the dismissal. When no listener is set,
	 * dismissal notifies no one.
	 */
	public interface OnDismissListener {
		public void onDismiss();
	}

	private OnDismissListener onDismissListener;

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public OnDismissListener getOnDismissListener() {
		return onDismissListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers are created per dialog instance before any view exists. loadEditions and
		// loadImage depend on them being non-null.
		editionDataHolder = new EditionDataHolder();
		imageLoader = new ImageLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks let teardown run safely even if a helper was never created. Clearing the
		// fields drops the dialog's references to the released helpers.
		if (editionDataHolder != null) {
			editionDataHolder.destroy();
			editionDataHolder = null;
		}
		if(imageLoader != null) {
			imageLoader.destroy();
			imageLoader = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.edition_dialog, container);

		// Views are kept in fields because updateMargins, applyTypefaces, updateColors and the
		// adapter callbacks all use them after this method returns.
		root = view.findViewById(R.id.root);
		titleView = (TextView) view.findViewById(R.id.title);
		subtitleView = (TextView) view.findViewById(R.id.sub_title);
		listView = (ListView) view.findViewById(R.id.list_view);
		doneButton = (TextView) view.findViewById(R.id.done_button);
		topDivider = view.findViewById(R.id.top_divider);
		bottomDivider = view.findViewById(R.id.bottom_divider);

		return view;
	}

	private void loadEditions() {
		editionDataHolder.loadEditionsList(new EditionDataHolder.EditionCompletion() {
			@Override
			public void onLoaded(Exception e) {
				onEditionsLoaded(e);
			}
		});
	}

	private void onEditionsLoaded(Exception error) {
		// The adapter is built only on success. On an error, the list keeps no adapter and stays
		// empty, and the exception is not otherwise used.
		if(error == null) {
			listAdapter = new EditionsAdapter(getActivity(), editionDataHolder.getEditions(), R.layout.edition_dialog_row);
			listAdapter.setListener(this);
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading is only started here. The list gets its adapter later, in onEditionsLoaded, once
		// the holder's callback fires.
		loadEditions();

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// A transparent window lets the root view's color-scheme background and its margins from
		// updateMargins define the visible dialog shape.
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		applyTypefaces(getActivity());
		updateColors();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On non-smartphone devices the window width is fixed at 400 dp converted to pixels, and
		// the current height attribute is kept. Smartphones keep the default width and get side
		// margins instead.
		if (!isSmartphone()) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setLayout((int) UIUtils.convertDipToPixels(400), params.height);
		}
	}

	private boolean isSmartphone() {
		return DeviceManager.getInstance(getContext()).isSmartphone();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Margins depend on the device type and the activity's top padding, so they are recomputed
		// once the view state is restored.
		updateMargins();
	}

	@Override
	public ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can alter the activity's top padding, so margins are applied
		// again.
		updateMargins();
	}

	private void updateMargins() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
		int marginSize = getResources().getDimensionPixelOffset(R.dimen.mute_edge_offset);
		int horizontalMarginSize = isSmartphone() ? marginSize : 0;
		// The top margin is the larger of the edge offset and the activity's translucent top
		// padding. For example, an offset of 16 px and a padding of 24 px gives 24 px. Horizontal
		// margins are 0 on larger devices, which rely on the fixed width from onResume.
		params.topMargin = Math.max(marginSize, getBaseActivity().getTranslucentPopupTopPadding());
		params.bottomMargin = marginSize;
		params.leftMargin = horizontalMarginSize;
		params.rightMargin = horizontalMarginSize;
		root.setLayoutParams(params);
	}

	@Override
	protected MainColorScheme getMainColorScheme() {
		ColorSchemeManager colorSchemeManager = getColorSchemeManager();
		return colorSchemeManager.getApplicationColorScheme().getMainColorScheme();
	}

	private void applyTypefaces(Context context) {
		FontsManager fm = FontsManager.getInstance(context);
		Typeface typefaceSemibold = fm.getDefaultTypeface(FontsManager.FontStyle.SemiBold);

		titleView.setTypeface(typefaceSemibold);
		subtitleView.setTypeface(fm.getDefaultTypeface());
		doneButton.setTypeface(typefaceSemibold);
	}

	private void updateColors(){
		MainColorScheme colorScheme = getMainColorScheme();
		root.setBackgroundColor(colorScheme.getActionPanelBg());
		titleView.setTextColor(colorScheme.getMuteTitleTextColor());
		subtitleView.setTextColor(colorScheme.getMuteTitleTextColor());

		topDivider.setBackgroundColor(colorScheme.getDividerColor());
		bottomDivider.setBackgroundColor(colorScheme.getDividerColor());
		
		doneButton.setTextColor(colorScheme.getDialogButtonTextColor());
	}

	// implement EditionsAdapterListener
	@Override
	public boolean isCurrentEdition(Edition edition) {
		// Editions are matched by id, not by object identity. With no profile, no row is reported
		// as current.
		return getProfile() != null && getProfile().getEdition().getId() == edition.getId();
	}

	@Override
	public void onEditionsAdapterChangedEdition(Edition newEdition) {
		setNewEdition(newEdition);
	}

	private void setNewEdition(Edition newEdition) {
		if (getProfile() != null) {
			// The old edition is captured before updateEdition so the ids can be compared
			// afterwards. Reselecting the current edition still updates the profile but sends no
			// statistics event. Refreshing the adapter makes isCurrentEdition mark the new row.
			// Without a profile, nothing changes.
			Edition currentEdition = getProfile().getEdition();
			getProfile().updateEdition(newEdition);
			if (currentEdition.getId() != newEdition.getId()) {
				getStatisticsDispatcher().editionChange();
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
		// Row images go through this dialog's own loader, so their loading is tied to the dialog
		// and ends with the destroy call in onDestroy.
		ImageCommand command = new ImageCommand(image, size);
		imageLoader.loadImage(command, completion);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The base dismissal runs first, and the external listener is notified afterwards.
		if (getOnDismissListener() != null) {
			getOnDismissListener().onDismiss();
		}
	}
}
