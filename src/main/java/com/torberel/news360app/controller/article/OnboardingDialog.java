/*
 * Shows a full-screen onboarding prompt with buttons to pick interests, sign in, or put it off
 * until later. The interests and sign-in buttons only forward to an OnboardingDialogListener set
 * by the caller and leave the dialog open; the later button dismisses it. Vertical placement comes
 * from two weighted spacer views whose weights depend on whether the device is a smartphone, and
 * they are reapplied after state restore and on configuration change. Text colours and the sign-in
 * tint are fixed values and resources, while the colour scheme getters resolve through
 * ColorSchemeManager.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.DeviceManager;

public class OnboardingDialog extends BaseDialogFragment {

	private View topSpacer, bottomSpacer;
	private TextView interestButton, signInButton, dismissButton, titleView, subtitleView;
	/**
	 * May stay null; both forwarding click handlers check it first.
	 */
	private OnboardingDialogListener onboardingDialogListener;

	/**
	 * Delegates to the application instance's own check, so callers can use it without creating a
	 * dialog.
	 */
	public static boolean needToInitializeProfile() {
		return GApp.instance.needToInitializeProfile();
	}
	
	public static OnboardingDialog createDialog() {
		OnboardingDialog dialog = new OnboardingDialog();
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}
	
	public void setOnboardingDialogListener(OnboardingDialogListener listener) {
		this.onboardingDialogListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.onboarding_blocker, container);
		this.topSpacer = view.findViewById(R.id.top_spacer_view);
		this.bottomSpacer = view.findViewById(R.id.bottom_spacer_view);
		this.interestButton = (TextView) view.findViewById(R.id.interest_button);
		this.signInButton = (TextView) view.findViewById(R.id.sign_in_button);
		this.dismissButton = (TextView) view.findViewById(R.id.dismiss_button);
		this.titleView = (TextView) view.findViewById(R.id.title);
		this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The window background comes from a colour resource and fills the whole screen once
		// onResume sets the layout to match the parent.
		getDialog().getWindow().setBackgroundDrawableResource(R.color.onboarding_dialog_background);
		
		dismissButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		interestButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does not dismiss; what happens to the dialog afterwards is up to the listener.
				if (onboardingDialogListener != null) {
					onboardingDialogListener.onClickSelectInterest();
				}
			}
		});
		
		signInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onboardingDialogListener != null) {
					onboardingDialogListener.onClickSignIn();
				}
			}
		});
		
		applyTypefaces(getContext());
		
		initializeColors();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume and stretches the window to fill the screen in both directions,
		// replacing the dialog's default size.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		updateMargins();
	}
	
	/**
	 * The weights split the free vertical space between the two spacers in proportion. On a
	 * smartphone the top spacer gets 142 against 80 below; other devices use 219 against 157. In
	 * both cases the top spacer takes the larger share.
	 */
	private void updateMargins() {
		float topWeight;
		float bottomWeight;
		if (!isSmartphone()) {
			topWeight = (float) 219.0;
			bottomWeight = (float) 157.0;
		} else {
			topWeight = (float) 142.0;
			bottomWeight = (float) 80.0;
		}
		
		LinearLayout.LayoutParams layoutTopParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
		layoutTopParams.weight = topWeight;
		topSpacer.setLayoutParams(layoutTopParams);
		
		LinearLayout.LayoutParams layoutBottomParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
		layoutBottomParams.weight = bottomWeight;
		bottomSpacer.setLayoutParams(layoutBottomParams);
	}
	
	private void applyTypefaces(Context context) {
		FontsManager fontsManager = FontsManager.getInstance(context);
		Typeface defaultTypeface = fontsManager.getDefaultTypeface();
		
		titleView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
		subtitleView.setTypeface(defaultTypeface);
		dismissButton.setTypeface(defaultTypeface);
		// The string resource is parsed as HTML, so any markup it contains is shown as styling
		// rather than as literal text.
		dismissButton.setText(Html.fromHtml(getResources().getString(R.string.onboarding_dialog_do_it_later)));
	}
	
	private void initializeColors() {
		// White at alpha 230 of 255, slightly translucent, shared by the title, subtitle and later
		// button.
		int baseWhiteColor = Color.argb(230, 255, 255, 255);
		titleView.setTextColor(baseWhiteColor);
		subtitleView.setTextColor(baseWhiteColor);
		dismissButton.setTextColor(baseWhiteColor);
		
		// Tints the existing background drawable with a fixed colour resource instead of replacing
		// it, so the button keeps its shape.
		ColorStateList signInButtonColor = ColorStateList.valueOf(getResources().getColor(R.color.blocker_signin_bg_dark));
		signInButton.setBackgroundTintList(signInButtonColor);
	}

	@Override
	protected MainColorScheme getMainColorScheme() {
		return getApplicationColorScheme().getMainColorScheme();
	}
	
	@Override
	protected ApplicationColorScheme getApplicationColorScheme() {
		return getColorSchemeManager().getApplicationColorScheme();
	}
	
	/**
	 * All three scheme getters end up at the ColorSchemeManager instance obtained for this
	 * fragment's context.
	 */
	@Override
	protected ColorSchemeManager getColorSchemeManager() {
		return ColorSchemeManager.getInstance(getContext());
	}

	public interface OnboardingDialogListener {
		void onClickSelectInterest();
		void onClickSignIn();
	}
}
