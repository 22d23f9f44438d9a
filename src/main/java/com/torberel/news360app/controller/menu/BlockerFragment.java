/*
 * Full-screen blocker view with a title, a subtitle and two buttons, setup and sign in, whose
 * presses are forwarded to a BlockerFragmentListener, which is the host activity when it
 * implements the interface. onCreateView finds the views and registers for color scheme changes.
 * onViewCreated then sets fonts, click handlers, sizes and colors, and that order matters because
 * the later steps use the fields and getView(). Sizes, spacer weights and texts are read again
 * from resources on each configuration change, and colors are read again on each scheme change.
 */
package com.torberel.news360app.controller.menu;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.settings.FontsManager;

public class BlockerFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {
    /**
     * Stays null unless the activity implements the interface or setListener is called, and button
     * presses are ignored while it is null.
     */
    private BlockerFragmentListener listener;
    private View topSpacer;
    private View bottomSpacer;
    private TextView title;
    private TextView subtitle;
    private TextView setupButton;
    private TextView signinButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_blocker, null);

        topSpacer = view.findViewById(R.id.space_top);
        bottomSpacer = view.findViewById(R.id.space_bottom);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        setupButton = (TextView) view.findViewById(R.id.interest_button);
        signinButton = (TextView) view.findViewById(R.id.sign_in_button);

        // Registration here is paired with removal in onDestroyView, so updateColor, which calls
        // getView(), is not run after the view is gone.
        getColorSchemeManager().addListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dismiss button in the shared layout is hidden, so the two actions are the only way
        // out.
        view.findViewById(R.id.dismiss_button).setVisibility(View.GONE);

        // These steps run after onCreateView has assigned the view fields and the fragment's root
        // view is available through getView().
        initializeTypeFaces();
        initializeButtonListeners();
        initializeTouchListener();
        initializeListener();

        updateLayoutByConfiguration();
        updateColor();
    }

    private void initializeTypeFaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subtitle.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
    }

    private void initializeButtonListeners() {
        bindSetupButton();
        bindSignInButton();
    }

    private void bindSetupButton() {
        // Looks up the same view that setupButton holds, and reads the listener field at click
        // time, so a later setListener call takes effect.
        getView().findViewById(R.id.interest_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSetupPressed();
                }
            }
        });
    }

    private void bindSignInButton() {
        getView().findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSignInPressed();
                }
            }
        });
    }

    // consumes clicks on the blocker so they don't reach the views beneath it
    private void initializeTouchListener() {
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Uses the host activity as the default listener only when it implements the interface;
     * otherwise the listener stays as it was.
     */
    private void initializeListener() {
        if (getActivity() instanceof BlockerFragmentListener) {
            setListener((BlockerFragmentListener) getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration-qualified resources such as landscape dimensions may differ, so sizes,
        // texts and spacer weights are applied again.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        Resources resources = getResources();

        updateText(resources);
        updateButton(resources, setupButton);
        updateButton(resources, signinButton);
        updateMargins(resources);
    }

    private void updateColor() {
        int textColor = getMainColorScheme().getBlockerTextColor();

        title.setTextColor(textColor);
        subtitle.setTextColor(textColor);

        // Only the sign-in button's background is tinted; the setup button keeps the background
        // set by its layout.
        ColorStateList tintColor = ColorStateList.valueOf(getMainColorScheme().getBlockerSigninButtonBgColor());
        signinButton.setBackgroundTintList(tintColor);

        getView().setBackgroundColor(getMainColorScheme().getBlockerBackgroundColor());
    }

    private void updateMargins(Resources resources) {
        int topSpacerWeight = resources.getInteger(R.integer.blocker_top_spacer_weight);
        int bottomSpacerWeight = resources.getInteger(R.integer.blocker_bottom_spacer_weight);

        // The cast requires the spacers to sit in a LinearLayout. If they are its only weighted
        // children, weights 1 and 2 give the top spacer a third and the bottom spacer two thirds
        // of the free space.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        layoutParams.weight = topSpacerWeight;
        // Setting the params back triggers a new layout pass for the changed weight.
        topSpacer.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        layoutParams.weight = bottomSpacerWeight;
        bottomSpacer.setLayoutParams(layoutParams);
    }

    private void updateText(Resources resources) {
        // getDimension returns pixels already scaled for the screen, so the size is set in
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        float titleSize = resources.getDimension(R.dimen.blocker_title_size);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        float subtitleSize = resources.getDimension(R.dimen.blocker_subtitle_size);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);

        // An experiment value of 0 selects the localized resource strings; any other value uses
        // fixed English text with non-breaking spaces that keep chosen words on one line.
        if(GApp.instance.getNavigationExperimentValue() == 0L) {
            subtitle.setText(resources.getString(R.string.blocker_subtitle));
            title.setText(resources.getString(R.string.blocker_title));
        } else {
            title.setText("Make News360 your own!");
            subtitle.setText("Since\u00a0you\u2019re\u00a0new\u00a0to\u00a0News360, we\u2019ll\u00a0need\u00a0to\u00a0set\u00a0up\u00a0your\u00a0interests to\u00a0help\u00a0us\u00a0tailor your newsfeed for you.");
        }

    }

    private void updateButton(Resources resources, TextView button) {
        float textSize = resources.getDimension(R.dimen.blocker_text_size);

        // Pixel sizes are rounded to whole pixels because LayoutParams width and height are ints,
        // while the text size stays a float.
        int width = resources.getDimensionPixelSize(R.dimen.blocker_button_width);
        int height = resources.getDimensionPixelSize(R.dimen.blocker_button_height);

        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        button.setLayoutParams(layoutParams);
    }

    public void setListener(BlockerFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorSchemeChanged() {
        updateColor();
    }

    /**
     * Implemented by whoever handles the two blocker actions; each method is called once per press
     * of its button.
     */
    public interface BlockerFragmentListener {

        void onSetupPressed();
        void onSignInPressed();
    }

}
