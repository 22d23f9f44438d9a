/*
 * Shows the signed-in user's profile: a name, an avatar loaded over the network, and a sign-out
 * row that shows a loader while it works. User data is read from the GApp profile holder on each
 * call. The avatar is fetched by a Loader, and ApplicationManager decodes the bytes into a bitmap;
 * the scheme's default avatar is used whenever there is no avatar or a step fails. Sign-out goes
 * through UserDataHolder: on success the listener is told and the fragment manager pops its back
 * stack, and on failure a snackbar appears. Color updates follow ColorSchemeManager from
 * onViewCreated until onDestroyView.
 */
package com.torberel.news360app.controller.settings.profile;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.ApplicationManager;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.command.binary.UserPicCommand;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserSignOut;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsRowView;
import com.torberel.news360app.view.snackbar.SnackbarToast;

//******************************************************************************
//**************************** ProfileSettingsFragment ****************************
//******************************************************************************
public class ProfileSettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener {

    //*************************************** Views *****************************************
    protected TextView accountNameTextView;
    protected SettingsRowView signOutContainer;
    protected ImageView accountAvatarImageView;

    protected View bottomDivider;
    /**
     * Overlay shown during sign-out. It is hidden with INVISIBLE, so it keeps its space in the
     * layout.
     */
    protected View loaderContainer;
    protected View content;
    protected View accountAvatarFrame;

    protected FragmentViewContainer rootView;

    //********************************** Data Controllers **************************************
    private UserDataHolder userDataHolder;
    /**
     * Created in onViewCreated together with userDataHolder, so both are null until then.
     */
    private Loader imageLoader;

    //******************************* ColorSchemeManager *********************************
    public ColorSchemeManager getColorSchemeManager() {
        return ColorSchemeManager.getInstance(getActivity());
    }

    protected MainColorScheme getMainColorScheme() {
        return getColorSchemeManager().getApplicationColorScheme().getMainColorScheme();
    }

    //************************************** Listener *******************************************
    private ProfileSettingsFragmentListener listener;

    //******************************* Create ********************************
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity that implements the listener interface is kept. Otherwise listener
        // keeps its current value, which setListener may already have set.
        restoreListener(activity);
    }

    private void restoreListener(Activity activity) {
        if (activity instanceof ProfileSettingsFragmentListener) {
            listener = (ProfileSettingsFragmentListener) activity;
        }
    }

    @Override
    @SuppressWarnings({"deprecation"})
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; findViews stores every view that the later setup and update
        // methods use.
        View view = inflater.inflate(R.layout.fragment_profile, null);

        findViews(view);

        return view;
    }

    private void findViews(View view) {
        accountNameTextView = (TextView) view.findViewById(R.id.account_name_text_view);
        signOutContainer = (SettingsRowView) view.findViewById(R.id.account_sign_out_container);
        accountAvatarImageView = (ImageView) view.findViewById(R.id.account_avatar_image_view);

        rootView = (FragmentViewContainer) view.findViewById(R.id.root);

        bottomDivider = view.findViewById(R.id.bottom_divider);
        loaderContainer = view.findViewById(R.id.loader_view);
        content = view.findViewById(R.id.content);
        accountAvatarFrame = view.findViewById(R.id.account_avatar_frame);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setOnClickListener(null);
        // While visible, the clickable loader overlay swallows taps, so the rows under it cannot
        // be pressed during sign-out.
        loaderContainer.setOnClickListener(null);

        // A new holder and loader are made for each created view; both have to exist before
        // initListeners and updateAvatar run below.
        userDataHolder = new UserDataHolder(GApp.instance);
        imageLoader = new Loader();

        showDivider();

        initListeners();

        updateAccountName();
        // May start an asynchronous fetch. The image view keeps its current content until the
        // callback sets a bitmap or the default.
        updateAvatar();

        // Runs after updateAvatar. When the user has no avatar it sets the default drawable again;
        // when an avatar exists, the network load is left to finish.
        updateColorScheme();
        getColorSchemeManager().addListener(this);
    }

    private void showDivider() {
        signOutContainer.getDivider().setVisibility(View.VISIBLE);
    }

    private void setLoaderVisibility(boolean visible) {
        // INVISIBLE rather than GONE, so hiding the loader does not shift the content.
        loaderContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    //********************************* Stop *****************************
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getColorSchemeManager().removeListener(this);
    }

    //********************************* Configuration ****************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Margins are read from resources again, so values for the new configuration apply.
        updateLayoutByConfiguration();
    }

    private void updateLayoutByConfiguration() {
        updateContentLayout();

        updateAvatarLayout();
        updateAccountNameLayout();
    }

    private void updateContentLayout() {
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.settings_row_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
    }

    private void updateAvatarLayout() {
        // Avatar spacing comes from dimension resources, so it can differ per configuration.
        int avatarTopMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_avatar_top_margin);
        int avatarBottomMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_avatar_bottom_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) accountAvatarFrame.getLayoutParams();
        lp.topMargin = avatarTopMargin;
        lp.bottomMargin = avatarBottomMargin;
    }

    private void updateAccountNameLayout() {
        int accountNameBottomMargin = getResources().getDimensionPixelOffset(R.dimen.settings_profile_account_name_bottom_margin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) accountNameTextView.getLayoutParams();
        lp.bottomMargin = accountNameBottomMargin;
    }


    //*************************************** User Data ****************************************
    public ProfileHolder getProfileHolder() {
        // Resolved through GApp on every call, so the name and avatar reflect the holder's profile
        // at the time of the call.
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    public User getUser() {
        // Returns null when no profile is loaded; callers then fall back to the default name and
        // the default avatar.
        return getProfile() == null ? null : getProfile().getUser();
    }

    //*********************************** Avatar ********************************
    private void updateAvatar() {
        // A null avatar, from either no user or a user without one, applies the default drawable
        // at once without any network call.
        Image avatar = getAvatar();
        if (avatar != null) {
            loadAvatarImage(avatar);
        } else {
            applyDefaultAvatar();
        }
    }

    private Image getAvatar() {
        Image avatar = null;

        User user = getUser();
        if (user != null) {
            avatar = user.getAvatar();
        }

        return avatar;
    }

    private void applyDefaultAvatar() {
        // The drawable comes from the current scheme, so updateColorScheme reapplies it after a
        // scheme change when there is no avatar.
        accountAvatarImageView.setImageDrawable(getMainColorScheme().getBigAvatarDrawable());
    }

    private void loadAvatarImage(Image avatar) {
        ImageCommand command = new UserPicCommand(avatar);
        // Two asynchronous steps: fetch the bytes, then decode them. A fetch error, or a decode
        // error or null bitmap, falls back to the default avatar.
        imageLoader.get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception error) {
                if (error == null) {
                    ApplicationManager.getInstance().decodeImage(data, new ImageCompletion() {
                        @Override
                        public void invoke(Bitmap bitmap, Exception error) {
                            if (error == null && bitmap != null) {
                                accountAvatarImageView.setImageBitmap(bitmap);
                            } else {
                                applyDefaultAvatar();
                            }
                        }
                    });
                } else {
                    applyDefaultAvatar();
                }
            }
        });
    }

    //************************************** Listeners ******************************************
    private void initListeners() {
        signOutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    //****************************** Sign Out *****************************

    private void signOut() {
        // The loader is shown before the request and is hidden again in onUserSignedOut on both
        // success and error.
        setLoaderVisibility(true);
        userDataHolder.signOut(new UserDataHolder.UserSignOutCallback() {
            @Override
            public void onUserSignOutLoad(UserSignOut cmd, Exception error) {
                onUserSignedOut(cmd, error);
            }
        });
    }

    //****************************  User Name  ****************************

    private String getUserName(User user) {
        // Falls back in order: full name, then short name, then the settings_profile string. For
        // example, a user with an empty full name and the name reader1 shows reader1, and a null
        // user shows the settings_profile text.
        String name = null;
        if (user != null) {
            name = user.getFullName();

            if (StringUtil.isNullOrEmpty(name)) {
                name = user.getName();
            }
        }

        if (StringUtil.isNullOrEmpty(name)) {
            name = getString(R.string.settings_profile);
        }

        return name;
    }

    private void updateAccountName() {
        String name = getUserName(getUser());
        accountNameTextView.setText(name);
    }

    //******************************* Command Callbacks ****************************
    public void onUserSignedOut(UserSignOut cmd, Exception error) {
        setLoaderVisibility(false);

        if (error == null) {
            // On success the listener, if any, is told first, then the back stack is popped. The
            // null check skips the pop when getFragmentManager returns null, as it does once the
            // fragment is detached.
            if (listener != null) {
                listener.onSignOutCompleted();
            }

            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else {
            // An error leaves the fragment open and shows the signin_mail_error message.
            new SnackbarToast(getActivity(), R.string.signin_mail_error, 1).show();
        }
    }

    //********************************* Color Scheme ***********************************

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    private void updateColorScheme() {
        updateBackgroundColor();

        updateDividerColors();

        updateTextColor();

        // The default avatar depends on the scheme, so it is reapplied only when no user avatar
        // exists; a loaded bitmap is left alone.
        if (getAvatar() == null) {
            applyDefaultAvatar();
        }
    }

    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();

        rootView.setColors(backgroundColor, foregroundColor);
    }

    private void updateDividerColors() {
        int dividerColor = getMainColorScheme().getSettingsDividerColor();
        bottomDivider.setBackgroundColor(dividerColor);

        // The row repaints its own colors, including the divider made visible in onViewCreated.
        signOutContainer.updateColors();
    }

    private void updateTextColor() {
        int textColor = getMainColorScheme().getSettingsTextColor();
        accountNameTextView.setTextColor(textColor);
    }

    //********************************  Listener Functions *********************************
    public void setListener(ProfileSettingsFragmentListener listener) {
        // Replaces any listener taken from the activity. A later onAttach with an activity that
        // implements the interface overrides this value.
        this.listener = listener;
    }

    //********************************* Listener **********************************
    public interface ProfileSettingsFragmentListener {

        /**
         * Called once for each sign-out that finishes without an error, before the back stack is
         * popped.
         */
        void onSignOutCompleted();
    }
}
