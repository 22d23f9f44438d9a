/*
 * Shows an overlay over the menu with two actions, setting up the home feed and signing in, and
 * forwards each press to a MenuBlockerFragmentListener. onViewCreated sets the fonts, binds the
 * two buttons, puts a no-op click handler on the root so taps do not pass through, takes the host
 * activity as listener when it implements the interface, and then sizes the text, padding and
 * buttons from dimension resources. The sizing runs again on every configuration change. Two of
 * the paddings switch to smaller resources when the screen is small and the window is short.
 */
package com.torberel.news360app.controller.menu;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class MenuBlockerFragment extends BaseFragment {
    //region Constants

    public static final String MENU_BLOCKER_FRAGMENT_TAG = "menuBlockerFragmentTag";

    //end region

    //region Interfaces

    public interface MenuBlockerFragmentListener {
        /**
         * Called from the setup button's click handler, and only while a listener is set.
         */
        void onSetupHomeFeedPressed();

        void onSignInPressed();
    }

    //endregion

    //region Setter / Getter

    private MenuBlockerFragmentListener listener;

    /**
     * These getters look the child view up on every call, so they are used only after
     * onViewCreated has a view to search.
     */
    private TextView getTitleView() {
        return (TextView) getChildView(R.id.title);
    }

    private TextView getSeparatorView() {
        return (TextView) getChildView(R.id.separator_text);
    }

    private TextView getSetupButton() {
        return (TextView) getChildView(R.id.setup_button);
    }

    private TextView getSignInButton() {
        return (TextView) getChildView(R.id.sign_in_button);
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_menu_blocker, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeTypeFaces();

        initializeButtonListeners();

        initializeTouchListener();

        initializeListener();

        updateLayoutByConfiguration();
    }

    private void initializeTypeFaces() {
        TextView title = getTitleView();
        TextView separator = getSeparatorView();

        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());
        separator.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void initializeButtonListeners() {
        bindIntroCellSetupHomeFeedButton();
        bindIntroCellSignInButton();
    }

    private void bindIntroCellSetupHomeFeedButton() {
        // The listener is read at click time, not at binding time, so a listener set later through
        // setListener still receives the press.
        View button = getView().findViewById(R.id.setup_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetupHomeFeedPressed();
                }
            }
        });
    }

    private void bindIntroCellSignInButton() {
        View button = getView().findViewById(R.id.sign_in_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignInPressed();
                }
            }
        });
    }

    private void initializeTouchListener() {
        // The root consumes clicks, so a tap on empty overlay space does not reach the views
        // beneath the fragment.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // never use this callback, just for locking a fragment
            }
        });
    }

    private void initializeListener() {
        // The host activity becomes the listener only if it implements the interface; otherwise
        // the field keeps whatever setListener gave it, which is null by default, and the presses
        // are ignored.
        if (getActivity() instanceof MenuBlockerFragmentListener) {
            setListener((MenuBlockerFragmentListener) getActivity());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        // Resources are read fresh on each call, so values specific to the new configuration (for
        // example landscape ones) are picked up after a rotation.
        Resources resources = getResources();

        updateTitleByConfiguration(resources);
        updateSetupByConfiguration(resources);
        updateSeparatorByConfiguration(resources);
        updateSignInByConfiguration(resources);
        updateTopPadding();
    }

    private void updateTopPadding() {
        DeviceManager deviceManager = DeviceManager.getInstance(getContext());

        // Only smartphones get the translucent top padding; on other devices the padding from the
        // layout stays as it is.
        if (deviceManager.isSmartphone()) {
            setTranslucentTopPadding(getView());
        }
    }

    private void updateTitleByConfiguration(Resources resources) {
        TextView title = getTitleView();

        float textSize = resources.getDimension(R.dimen.menu_blocker_title_size);
        int paddingBottom = getDimension(R.dimen.menu_blocker_title_bottom_padding, R.dimen.menu_blocker_title_bottom_padding_small);
        int paddingHorizontal = resources.getDimensionPixelSize(R.dimen.menu_blocker_horizontal_padding);

        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to keep the
        // text from being scaled by density a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The existing top padding is kept; only the horizontal and bottom padding come from
        // resources.
        title.setPadding(paddingHorizontal, title.getPaddingTop(), paddingHorizontal, paddingBottom);
    }

    private void updateSetupByConfiguration(Resources resources) {
        TextView setup = getSetupButton();

        float textSize = resources.getDimension(R.dimen.menu_blocker_text_size);
        int width = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_width);
        int height = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_height);

        setup.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The width and height are written into the existing layout params without calling
        // setLayoutParams, so they take effect on the next layout pass.
        setup.getLayoutParams().width = width;
        setup.getLayoutParams().height = height;
    }

    private void updateSeparatorByConfiguration(Resources resources) {
        TextView separator = getSeparatorView();

        float textSize = resources.getDimension(R.dimen.menu_blocker_text_size);
        int paddingVertical = getDimension(R.dimen.menu_blocker_text_vertical_padding, R.dimen.menu_blocker_text_vertical_padding_small);

        separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The left and right padding are kept; top and bottom both get the same
        // configuration-dependent value.
        separator.setPadding(separator.getPaddingLeft(), paddingVertical, separator.getPaddingRight(), paddingVertical);
    }

    private void updateSignInByConfiguration(Resources resources) {
        TextView signIn = getSignInButton();

        float textSize = resources.getDimension(R.dimen.menu_blocker_text_size);
        int width = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_width);
        int height = resources.getDimensionPixelSize(R.dimen.menu_blocker_button_height);

        signIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        signIn.getLayoutParams().width = width;
        signIn.getLayoutParams().height = height;
    }

    public void setListener(MenuBlockerFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the pixel size of smallerRes only when the screen layout size is SMALL and the
     * window is shorter than 300dp converted to pixels. For example, a small screen with a 280dp
     * window gets smallerRes, while a normal-size screen with the same height still gets res.
     */
    private int getDimension(int res, int smallerRes) {
        Resources resources = getResources();

        boolean isSmall = UIUtils.getScreenLayoutSizeParam(getContext()) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        boolean isSmallHeight = UIUtils.getWindowHeight(getContext()) < UIUtils.convertDipToPixels(300.0f);
        boolean needSmallResource = isSmall && isSmallHeight;

        return resources.getDimensionPixelSize(needSmallResource ? smallerRes : res);
    }
}
