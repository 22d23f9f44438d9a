/*
 * Shows a feedback screen with a header and two rows: one asks the hosting MainActivity to open a
 * feedback mail, the other opens the app's store page. onCreateView looks up the views and sets
 * the header text. onViewCreated applies colors, registers with ColorSchemeManager, wires the row
 * clicks and sets the row margins, and onDestroyView unregisters. The store link is built from a
 * string resource and the package name, chosen by the build's market setting.
 */
package com.torberel.news360app.controller.settings.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.SettingsHeaderViewHolder;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;

//******************************************************************************
//*************************** FeedbackSettingsFragment ***************************
//******************************************************************************
public class FeedbackSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    //************************************* Views ****************************************
    protected SettingsRowView feedbackContainer;
    protected SettingsRowView rateOurAppContainer;

    protected FragmentViewContainer rootView;

    protected View scrollView;
    /**
     * Parent of the rows; its horizontal margins are reset from resources on each configuration
     * change.
     */
    protected View rowContainer;

    //************************************** Header *************************************
    private SettingsHeaderViewHolder headerViewHolder;

    //******************************* ColorSchemeManager *********************************
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    //******************************* Created ********************************
    @Override
    @SuppressWarnings({"deprecation"})
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up here, and onViewCreated and the color
        // updates depend on them.
        View view = inflater.inflate(R.layout.fragment_feedback, null);

        scrollView = view.findViewById(R.id.scroll_view);
        rowContainer = view.findViewById(R.id.row_container);

        rootView = (FragmentViewContainer) view.findViewById(R.id.root);

        feedbackContainer = (SettingsRowView) view.findViewById(R.id.send_feedback_container);
        rateOurAppContainer = (SettingsRowView) view.findViewById(R.id.rate_our_app_container);

        headerViewHolder = new SettingsHeaderViewHolder(view.findViewById(R.id.header_view));
        // The header text is set only here, never on scheme or configuration changes.
        headerViewHolder.textView.setText(R.string.settings_feedback_header);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null listener still marks the root clickable, so taps on empty space do not fall
        // through to views behind the fragment.
        view.setOnClickListener(null);

        updateColorScheme();
        // Colors are applied once first; the registration made here is undone in onDestroyView.
        getColorSchemeManager().addListener(this);

        initListeners();

        updateLayoutByConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    //******************************** Listeners ************************************
    private void initListeners() {
        // The mail click casts the activity to MainActivity, so this fragment has to be hosted by
        // that activity.
        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openFeedBackMail();
            }
        });

        rateOurAppContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateApp();
            }
        });
    }

    private void openRateApp() {
        // Only two market values are handled. Each substitutes the package name into its own link
        // string resource through String.format. Any other market value makes the click do
        // nothing.
        if (GlobalDefs.MARKET == GlobalDefs.Market.AndroidMarket) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format(getActivity().getString(R.string.marketLink), getActivity().getPackageName())));
            startStoreActivity(intent);
        } else if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(getActivity().getString(R.string.amazonMarketLink), getActivity().getPackageName())));
            // Only this branch adds FLAG_ACTIVITY_NEW_TASK, so the store activity is started in a
            // new task rather than on this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startStoreActivity(intent);
        }
    }

    private void startStoreActivity(Intent intent) {
        // If no installed app can handle the store URI, startActivity throws
        // ActivityNotFoundException. It is caught and ignored, so the tap does nothing instead of
        // crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open the store link.
        }
    }

    //********************************* Color Scheme ***********************************

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Updates the container colors first, then both rows, then the header.
     */
    private void updateColorScheme() {
        updateBackgroundColor();

        feedbackContainer.updateColors();
        rateOurAppContainer.updateColors();

        headerViewHolder.updateColor();
    }

    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();

        rootView.setColors(backgroundColor, foregroundColor);

    }

    //******************************** Configuration ***********************************

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        // The row container is the only view in this screen whose layout depends on configuration.
        updateRowContainerLayout();
    }

    private void updateRowContainerLayout() {
        // getDimensionPixelSize rounds, and it keeps any non-zero size at least one pixel, unlike
        // getDimensionPixelOffset, which truncates.
        int horizontalMargins = getResources().getDimensionPixelSize(R.dimen.settings_row_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rowContainer.getLayoutParams();
        lp.leftMargin = horizontalMargins;
        lp.rightMargin = horizontalMargins;
    }
}
