/*
 * Settings screen for push notifications: a master switch plus a list of push groups, each set to
 * never, auto or always. The header (the switch row and group view) is added in onCreateView,
 * before the adapter is attached in onViewCreated. Tapping a group row calls
 * onNotificationsAdapterSelectPushGroup, which rebinds a single shared RevealPopupWindow to that
 * group and places it so the current state's option lines up with the row. Choosing an option
 * writes the state to the profile, refreshes the adapter and dismisses the popup. Every change to
 * the push setting also calls FCMManager to update registration.
 */
package com.torberel.news360app.controller.settings.notifications;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.settings.theme.SettingsScreen;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.model.entity.PushGroup;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.settings.SettingsGroupView;
import com.torberel.news360app.view.settings.SettingsRowView;

import java.util.ArrayList;
import java.util.List;

public class NotificationsSettingsFragment extends BaseFragment implements
        ColorSchemeManager.ColorSchemeManagerListener,
        NotificationsListAdapter.NotificationsAdapterListener,
        SettingsScreen {

    protected View headerView;
    protected ListView listView;
    protected SwitchCompat notificationsSwitch;
    protected SettingsRowView notificationsSwitchContainer;
    protected SettingsGroupView groupView;

    private List<PushGroup> notificationsGroups;
    private NotificationsListAdapter notificationsListAdapter;

    /**
     * One popup instance is reused for every group; subscribeOnPushGroup rebinds its options
     * before each show.
     */
    private RevealPopupWindow popupWindow;
    /**
     * Height of one option row in the popup, measured once; it is used to shift the popup up by
     * whole rows.
     */
    private int popupRowDistance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notifications, null);
        listView = (ListView)root.findViewById(R.id.list_view);
        // Runs before the adapter is set in onViewCreated, so the header is in place as list
        // position 0.
        initializeListHeaderView();
        notificationsSwitch = (SwitchCompat)root.findViewById(R.id.push_notifications_switch);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeNotificationsList();

        notificationsSwitch.setChecked(getSettings().isPushEnabled());
        // Fires both for user taps on the switch and for setChecked calls from togglePush.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSettings().setPushEnabled(isChecked);
                updateFCMRegistration();
            }
        });

        // Tapping anywhere in the switch's row toggles push as if the switch itself were tapped.
        notificationsSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePush();
            }
        });

        // Needs an attached Activity, and must run before any group row can be tapped.
        initializePopupWindow();

        getColorSchemeManager().addListener(this);

        updateColorScheme();

        updateLayoutByConfiguration();
    }

    /**
     * Writes the settings first, then updates the switch so its display matches the stored value.
     */
    private void togglePush() {
        boolean enabled = getSettings().isPushEnabled();
        getSettings().setPushEnabled(!enabled);
        updateFCMRegistration();
        notificationsSwitch.setChecked(!enabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getColorSchemeManager().removeListener(this);
    }

    private void initializePopupWindow() {
        View contentView = View.inflate(getActivity(), R.layout.notification_group_popup_layout, null);

        // UNSPECIFIED lets the popup layout report its natural size before it is ever shown; both
        // the popup height and popupRowDistance depend on this measure.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupRowDistance = getPoupRowDistance(contentView);

        int height = contentView.getMeasuredHeight();
        int width = getResources().getDimensionPixelOffset(R.dimen.settings_popup_width);

        popupWindow = new RevealPopupWindow(contentView, width, height, true);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Combined with focusable=true in the constructor, taps outside the popup close it through
        // the overridden dismiss, which plays the reveal animation.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getMainColorScheme().getPopupMenuBgDrawable());
        // Without clipping, the popup may be placed partly outside the window, which the negative
        // y offsets below can require.
        popupWindow.setClippingEnabled(false);
    }

    /**
     * Assumes all three option rows are the same height as the "never" row.
     */
    private int getPoupRowDistance(View popupView) {
        return ((TextView)popupView.findViewById(R.id.never)).getMeasuredHeight();
    }

    protected void initializeListHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.fragment_notifications_header, null);
        groupView = (SettingsGroupView)headerView.findViewById(R.id.notification_group);
        notificationsSwitchContainer = (SettingsRowView) headerView.findViewById(R.id.notifications_switch_container);
        listView.addHeaderView(headerView);
    }

    private void updateListViewPaddings() {
        Resources res = getResources();
        int horPadding = res.getDimensionPixelOffset(R.dimen.settings_list_horizontal_padding);
        int vertPadding = res.getDimensionPixelOffset(R.dimen.settings_list_vertical_padding);
        listView.setPadding(horPadding, vertPadding, horPadding, vertPadding);
    }

    private void initializeNotificationsList() {
        notificationsGroups = new ArrayList<>(getProfile().getPushes());
        notificationsListAdapter = new NotificationsListAdapter(getActivity(), notificationsGroups);
        notificationsListAdapter.setListener(NotificationsSettingsFragment.this);
        listView.setAdapter(notificationsListAdapter);
    }

    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    public void updateFCMRegistration() {
        FCMManager.getInstance(getActivity()).updateRegistration();
    }

    // region NotificationsAdapterListener implementation

    @Override
    public void onNotificationsAdapterSelectPushGroup(NotificationsListAdapter adapter, View view, PushGroup pushGroup) {
        TextView groupTextView = adapter.getSelectedTextView(view);

        subscribeOnPushGroup(adapter, pushGroup);
        // getPositionForView counts the header, so this compares the row's list position with the
        // adapter count; when they are equal, index 2 is used instead of the group's state
        // ordinal.
        int itemCount = listView.getPositionForView(view) == notificationsListAdapter.getCount() ? 1 : 0;
        int index = itemCount == 1 ? 2 : pushGroup.getState().ordinal();
        int x = -groupTextView.getPaddingLeft();
        // Moves the popup up by the text height (less its bottom padding) and then by one row per
        // index, so the option at that index lands over the tapped text. Example: height 40,
        // padding 8, row distance 48, index 1 gives y = -40 + 8 - 48 = -80.
        int y = -groupTextView.getHeight() + groupTextView.getPaddingBottom() - popupRowDistance * index;

        Rect anchorFrame = new Rect();
        // The row's on-screen rectangle; the text view's offsets inside the row are then added to
        // reach the text's position.
        view.getGlobalVisibleRect(anchorFrame);

        anchorFrame.top += groupTextView.getTop();
        anchorFrame.left += groupTextView.getLeft();

        int screenHeight = UIUtils.getWindowHeight(getActivity());
        int bottomY = anchorFrame.top + y + popupWindow.getHeight();

        // Keeps the popup on screen by moving it up by the overflow. Example: top 1800, y -80 and
        // popup height 150 give a bottom of 1870; with a screen height of 1850 the shift is 20 and
        // y becomes -100.
        if (bottomY > screenHeight) {
            int shift = bottomY - screenHeight;
            y -= shift;
        }

        // The final y is also passed as the reveal origin, so the circle grows from about the
        // option that sits over the tapped row.
        popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, anchorFrame.left + x, anchorFrame.top + y, y);
    }

    private void subscribeOnPushGroup(final NotificationsListAdapter adapter, final PushGroup pushGroup) {
        View contentView = popupWindow.getContentView();
        TextView neverTextView = (TextView) contentView.findViewById(R.id.never);
        TextView autoTextView = (TextView) contentView.findViewById(R.id.auto);
        TextView alwaysTextView = (TextView) contentView.findViewById(R.id.always);

        // Relies on the State ordinals matching the popup's order: 0 never, 1 auto, 2 always.
        int selectedElementIndex = pushGroup.getState().ordinal();
        int color = getMainColorScheme().getSettingsTextColor();

        neverTextView.setTextColor(color);
        autoTextView.setTextColor(color);
        alwaysTextView.setTextColor(color);

        // All options are first dimmed so that only the current state is left fully opaque after
        // the switch.
        neverTextView.setAlpha(0.6f);
        autoTextView.setAlpha(0.6f);
        alwaysTextView.setAlpha(0.6f);

        switch (selectedElementIndex)
        {
            case 0:
                neverTextView.setAlpha(1.0f);
                break;
            case 1:
                autoTextView.setAlpha(1.0f);
                break;
            case 2:
                alwaysTextView.setAlpha(1.0f);
                break;
        }

        // Listeners are replaced on every show because the popup is shared and must act on the
        // group that was just tapped.
        neverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(adapter, 0, pushGroup);
            }
        });
        autoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(adapter, 1, pushGroup);
            }
        });
        alwaysTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(adapter, 2, pushGroup);
            }
        });
    }

    private void onItemSelected(NotificationsListAdapter adapter, int i, PushGroup pushGroup) {
        // State.byOrdinal uses the same 0/1/2 order as the popup options.
        pushGroup.setState(PushGroup.State.byOrdinal(i));
        getProfile().updatePushGroup(pushGroup);
        // Rebinds rows so the tapped group shows its new state; dismiss then plays the closing
        // reveal.
        adapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }

    // endregion

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();
        updateHeaderColor();
    }

    private void updateHeaderColor() {
        ViewColorUtils.updateSwitchColor(notificationsSwitch);
        notificationsSwitchContainer.updateColors();
        groupView.updateColors();
    }

    private void updateBackgroundColor() {
        MainColorScheme mainColorScheme = getMainColorScheme();
        int bgColor = mainColorScheme.getFragmentContainerBackgroundColor();
        listView.setBackgroundColor(bgColor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateListViewPaddings();
    }

    // region SettingsScreen implementation

    @Override
    public String getViewTitle() {
        return getString(R.string.settings_notifications);
    }

    @Override
    public String getScreenName() {
        return "Notification";
    }

    public void updateRowColor(View view) {}

    // endregion
}
