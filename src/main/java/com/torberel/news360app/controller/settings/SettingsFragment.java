/*
 * Builds the settings screen and keeps its rows in step with the user's profile, sign-in state and
 * colour scheme. onCreateView inflates the layout and caches every row. onViewCreated then wires
 * the click handlers, decides once which rows exist from boolean resources and screen size, fills
 * the state-dependent rows through updateViews and paints them through updateColorScheme.
 * updateViews runs again when the fragment is unhidden and whenever the ProfileHolder reports a
 * change. A row click does one of four things: toggles a switch and writes the setting, hands a
 * new fragment and back-stack tag to the SettingsFragmentListener, starts an activity for result
 * through Router, or opens a URL. The profile-holder and colour-scheme registrations are made with
 * the view and removed in onDestroyView, so they last exactly as long as the view.
 */
package com.torberel.news360app.controller.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torberel.news360app.R;
import com.torberel.news360app.Router;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.main.PhoneFeedbackHelper;
import com.torberel.news360app.controller.premium.PremiumFeaturePopupPresenter;
import com.torberel.news360app.controller.settings.contentdensity.ContentDensityFragment;
import com.torberel.news360app.controller.settings.digest.DigestEmailActivity;
import com.torberel.news360app.controller.settings.digest.DigestFragment;
import com.torberel.news360app.controller.settings.editions.EditionsSettingsFragment;
import com.torberel.news360app.controller.settings.imagequality.ImageQualityFragment;
import com.torberel.news360app.controller.settings.muted.MutedSettingsFragment;
import com.torberel.news360app.controller.settings.notifications.NotificationsSettingsFragment;
import com.torberel.news360app.controller.settings.pinsignin.PinSigninActivity;
import com.torberel.news360app.controller.settings.theme.FontsStylePreviewSettingsFragment;
import com.torberel.news360app.controller.settings.theme.StyleFormatter;
import com.torberel.news360app.controller.settings.theme.ThemeStyleSettingsFragment;
import com.torberel.news360app.controller.share.InvitationShare;
import com.torberel.news360app.controller.share.TellFriends;
import com.torberel.news360app.controller.signin.SignInActivity;
import com.torberel.news360app.managers.gcm.FCMManager;
import com.torberel.news360app.model.command.binary.UserPicCommand;
import com.torberel.news360app.model.entity.User;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.model.loader.ImageLoader;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.utils.ViewColorUtils;
import com.torberel.news360app.view.FragmentViewContainer;
import com.torberel.news360app.view.settings.SettingsGroupView;
import com.torberel.news360app.view.settings.SettingsInvitationView;
import com.torberel.news360app.view.settings.SettingsPremiumView;
import com.torberel.news360app.view.settings.SettingsRowView;
import com.torberel.news360app.view.settings.SettingsVersionView;

import java.util.List;
import java.util.Locale;

/**
 * Implements ColorSchemeManagerListener so the whole screen is repainted on a scheme change, and
 * ProfileHolder.StateListener so profile-driven rows are rebuilt when the profile changes.
 */
public class SettingsFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, ProfileHolder.StateListener {

    /**
     * Request codes for activities started through Router. onActivityResult acts only on
     * SIGNIN_REQUEST_CODE; a result for either of the other two codes only triggers
     * trackCurrentScreen.
     */
    private static final int SIGNIN_REQUEST_CODE = 10002;
    private static final int PIN_SIGNIN_REQUEST_CODE = 10003;
    private static final int DIGEST_EMAIL_REQUEST_CODE = 10004;

    /**
     * Back-stack tags passed with each sub-screen fragment to onSettingsOpenFragment, so the host
     * can name the transaction; isSettingsScreen recognises the same set of strings.
     */
    public static final String BACKSTACK_RECORD_EDITIONS = "editions";
    public static final String BACKSTACK_RECORD_NOTIFICATIONS = "notification";
    public static final String BACKSTACK_RECORD_DIGEST = "digest";
    public static final String BACKSTACK_RECORD_MUTED = "muted";
    public static final String BACKSTACK_RECORD_IMAGE_QUALITY = "image_quality";
    public static final String BACKSTACK_RECORD_CONTENT_DENSITY = "content_density";
    public static final String BACKSTACK_RECORD_THEME_STYLE = "theme_style";
    public static final String BACKSTACK_RECORD_THEME_STYLE_PREVIEW = "theme_style_preview";
    public static final String BACKSTACK_RECORD_FONTS_STYLE_PREVIEW = "fonts_style_preview";

    /**
     * Returns true only when key equals one of the nine tag constants, for example "digest" gives
     * true and "settings" gives false. equals is called on the constants, so a null key returns
     * false instead of throwing.
     */
    public static boolean isSettingsScreen(String key) {
        return BACKSTACK_RECORD_THEME_STYLE.equals(key)
                || BACKSTACK_RECORD_THEME_STYLE_PREVIEW.equals(key)
                || BACKSTACK_RECORD_FONTS_STYLE_PREVIEW.equals(key)
                || BACKSTACK_RECORD_DIGEST.equals(key)
                || BACKSTACK_RECORD_EDITIONS.equals(key)
                || BACKSTACK_RECORD_NOTIFICATIONS.equals(key)
                || BACKSTACK_RECORD_IMAGE_QUALITY.equals(key)
                || BACKSTACK_RECORD_MUTED.equals(key)
                || BACKSTACK_RECORD_CONTENT_DENSITY.equals(key);
    }

    /**
     * Popup presenter created with the fragment and dismissed on every layout pass in
     * updateLayoutByConfiguration, so a popup never outlives a rotation.
     */
    private PremiumFeaturePopupPresenter featurePopupPresenter = new PremiumFeaturePopupPresenter();
    /**
     * Built in onCreate, which the fragment lifecycle runs before onViewCreated, so bindThemesHint
     * and bindFontsHint can always use it.
     */
    private StyleFormatter styleFormatter;
    /**
     * Created in onViewCreated before initializeBlocks, because updateViews reaches
     * loadAvatarImage through updateSignInRow and needs a loader by then.
     */
    private ImageLoader imageLoader;
    /**
     * Taken from the host activity in onCreate or set through setListener. Most callers null-check
     * it, and isListMode treats a missing listener as not being in list mode.
     */
    protected SettingsFragmentListener listener;

    /**
     * Header and footer strips that updateBackgroundColor paints with the foreground colour.
     */
    protected View header;
    protected View footer;

    protected SettingsGroupView profileGroup;
    protected SettingsGroupView premiumGroup;
    protected SettingsGroupView appGroup;
    protected SettingsGroupView news360Group;
    protected SettingsInvitationView invitationView;
    protected SettingsPremiumView premiumView;

    /**
     * Row views looked up once in initUI. Their visibility is decided either once in
     * initializeBlocks or on every updateViews pass, depending on the row.
     */
    protected SettingsRowView createAccountContainer;
    protected SettingsRowView editionsContainer;
    protected SettingsRowView mutedContainer;
    protected SettingsRowView notificationsContainer;
    protected SettingsRowView digestEmailContainer;
    protected SettingsRowView notificationsSwitchContainer;
    protected SettingsRowView shareWithFriendsContainer;
    protected SettingsRowView faqContainer;
    protected SettingsRowView feedbackContainer;
    protected SettingsRowView rateContainer;
    protected SettingsRowView privacyPolicyContainer;
    protected SettingsRowView termsOfUseContainer;
    protected SettingsRowView signOutContainer;
    protected SettingsVersionView versionContainer;
    protected SettingsRowView userRulesContainer;
    protected SettingsRowView themesContainer;
    protected SettingsRowView fontsContainer;
    protected SettingsRowView nightModeContainer;
    protected SettingsRowView contentDensityContainer;
    protected SettingsRowView javascriptContainer;
    protected SettingsRowView digestContainer;
    protected SettingsRowView imageQualityContainer;
    protected SettingsRowView pinSignInContainer;

    /**
     * Switches that mirror stored settings. The row click handlers flip them by hand, so the
     * stored value and the switch state change together.
     */
    protected SwitchCompat notificationsSwitch;
    protected SwitchCompat javascriptSwitch;

    protected FragmentViewContainer rootView;
    protected ImageView accountAvatarImageView;

    protected TextView signInTextView;
    protected FrameLayout avatarContainer;
    protected LinearLayout signInContainer;
    protected SwitchCompat nightModeSwitch;
    protected SwitchCompat contentDensitySwitch;
    protected LinearLayout scrollViewContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeThemeStyleFormatter();
        restoreListener();
    }

    /**
     * The formatter reads the current settings to produce the combined colour-scheme and font
     * names shown as row hints.
     */
    private void initializeThemeStyleFormatter() {
        styleFormatter = new StyleFormatter(getContext(), getSettings());
    }

    /**
     * Adopts the host activity as listener when it implements the interface, so a fragment
     * recreated by the system gets a listener without an explicit setListener call.
     */
    private void restoreListener() {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof SettingsFragmentListener))
            this.setListener((SettingsFragmentListener) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_* attributes are not
        // resolved against the container. The returned view is then attached by the fragment
        // machinery.
        View view = inflater.inflate(R.layout.fragment_settings, null);
        initUI(view);
        return view;
    }

    /**
     * The casts rely on the layout's element types. The night-mode, JavaScript and content-density
     * switches are looked up inside their own rows rather than in the whole tree.
     */
    private void initUI(View rootView) {
        scrollViewContent = (LinearLayout) rootView.findViewById(R.id.scroll_view_content);
        header = rootView.findViewById(R.id.header);
        footer = rootView.findViewById(R.id.footer);
        profileGroup = (SettingsGroupView) rootView.findViewById(R.id.profile_group);
        premiumGroup = (SettingsGroupView) rootView.findViewById(R.id.premium_group);
        appGroup = (SettingsGroupView) rootView.findViewById(R.id.app_group);
        news360Group = (SettingsGroupView) rootView.findViewById(R.id.news360_group);
        invitationView = (SettingsInvitationView) rootView.findViewById(R.id.invitation_view);
        premiumView = (SettingsPremiumView) rootView.findViewById(R.id.premium_view);
        createAccountContainer = (SettingsRowView) rootView.findViewById(R.id.create_account_container);
        editionsContainer = (SettingsRowView) rootView.findViewById(R.id.editions_container);
        mutedContainer = (SettingsRowView) rootView.findViewById(R.id.muted_container);
        notificationsContainer = (SettingsRowView) rootView.findViewById(R.id.notifications_container);
        digestEmailContainer = (SettingsRowView) rootView.findViewById(R.id.digest_email_container);
        notificationsSwitchContainer = (SettingsRowView) rootView.findViewById(R.id.notifications_switch_container);
        notificationsSwitch = (SwitchCompat) rootView.findViewById(R.id.notifications_switch);
        shareWithFriendsContainer = (SettingsRowView) rootView.findViewById(R.id.share_with_friends_container);
        faqContainer = (SettingsRowView) rootView.findViewById(R.id.faq_container);
        feedbackContainer = (SettingsRowView) rootView.findViewById(R.id.feedback_container);
        rateContainer = (SettingsRowView) rootView.findViewById(R.id.rate_container);
        signInContainer = (LinearLayout) rootView.findViewById(R.id.sign_in_container);
        avatarContainer = (FrameLayout) rootView.findViewById(R.id.avatar_container);
        privacyPolicyContainer = (SettingsRowView) rootView.findViewById(R.id.privacy_policy_container);
        termsOfUseContainer = (SettingsRowView) rootView.findViewById(R.id.terms_of_use_container);
        signOutContainer = (SettingsRowView) rootView.findViewById(R.id.sign_out_container);
        versionContainer = (SettingsVersionView) rootView.findViewById(R.id.version_number_container);
        userRulesContainer = (SettingsRowView) rootView.findViewById(R.id.user_rules_container);
        accountAvatarImageView = (ImageView) rootView.findViewById(R.id.account_avatar_image_view);
        signInTextView = (TextView) rootView.findViewById(R.id.sign_in_text_view);
        // The parameter shadows the field of the same name, so this. is required to store the
        // FragmentViewContainer in the field.
        this.rootView = (FragmentViewContainer) rootView.findViewById(R.id.container_fragment_root);
        nightModeContainer = (SettingsRowView) rootView.findViewById(R.id.night_mode_container);
        nightModeSwitch = (SwitchCompat) nightModeContainer.findViewById(R.id.night_mode_switch);
        themesContainer = (SettingsRowView) rootView.findViewById(R.id.themes_container);
        fontsContainer = (SettingsRowView) rootView.findViewById(R.id.fonts_container);
        pinSignInContainer = (SettingsRowView) rootView.findViewById(R.id.pin_signin_container);
        javascriptContainer = (SettingsRowView) rootView.findViewById(R.id.javascript_container);
        javascriptSwitch = (SwitchCompat) javascriptContainer.findViewById(R.id.javascript_switch);
        contentDensityContainer = (SettingsRowView) rootView.findViewById(R.id.content_density_mode_container);
        contentDensitySwitch = (SwitchCompat) contentDensityContainer.findViewById(R.id.content_density_switch);
        imageQualityContainer = (SettingsRowView) rootView.findViewById(R.id.image_quality_container);
        digestContainer = (SettingsRowView) rootView.findViewById(R.id.digest_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must happen before initializeBlocks, since updateViews can start an avatar load on the
        // first pass.
        imageLoader = new ImageLoader();

        // Setting any click listener, even null, marks the view clickable, so taps on empty parts
        // of the screen are consumed here instead of reaching views underneath.
        view.setOnClickListener(null);

        // Order matters: listeners first, then row setup and state, then colours and the fonts
        // hint, and the colour-scheme registration last, once every view it repaints is ready.
        initListeners();
        initializeBlocks();
        updateColorScheme();
        bindFontsHint();
        getColorSchemeManager().addListener(this);
    }

    /**
     * The init* calls make one-time visibility decisions and must precede updateViews.
     * updateContentDensityView checks the switch visibility set by initContentDensityView, and
     * updateInvitationView checks the visibility set by initInvitationView.
     */
    private void initializeBlocks() {
        initPinSignInView();
        initUserRulesView();
        initContentDensityView();
        initImageQualityView();
        initDigestView();
        initEditionView();
        initNotificationsSettings();
        initInvitationView();
        initShareView();
        initVersionView();
        initRateView();
        initAboutGroup();

        updateNightModeView();
        updateJavascriptView();
        updateViews();
        updateLayoutByConfiguration();
    }

    /**
     * When premium is supported the row keeps its layout-defined visibility and is not synced
     * here. Otherwise it is shown, and checked means the current scheme is DarkBlue.
     */
    private void updateNightModeView() {
        if(!getResources().getBoolean(R.bool.is_premium_supported)) {
            nightModeContainer.setVisibility(View.VISIBLE);
            nightModeSwitch.setChecked(getColorScheme() == ColorScheme.DarkBlue);
        }
    }

    private void updateJavascriptView() {
        javascriptSwitch.setChecked(getSettings().isJavaScriptEnabled());
    }

    /**
     * Shown or hidden once, from a boolean resource read through an overridable check.
     */
    private void initPinSignInView() {
        boolean shouldShowHint = needShowPinSignIn();
        pinSignInContainer.setVisibility(shouldShowHint ? View.VISIBLE : View.GONE);
    }

    /**
     * Protected so a subclass can change whether the PIN sign-in row appears.
     */
    protected boolean needShowPinSignIn() {
        return getResources().getBoolean(R.bool.settings_pin_supported);
    }

    /**
     * Formats with Locale.US so the version text does not change with the device locale's digits.
     */
    private void initVersionView() {
        String appVersionName = DeviceManager.getInstance(getContext()).appVersionName;
        String versionTemplate = getResources().getString(R.string.settings_about_version_template);
        versionContainer.setText(String.format(Locale.US, versionTemplate, appVersionName));
    }

    /**
     * Builds the group title by inserting the news group name into the about format string.
     */
    private void initAboutGroup() {
        String newsGroupName = getResources().getString(R.string.settings_news360_group);
        String aboutFormat = getResources().getString(R.string.settings_about_format);

        news360Group.setText(String.format(aboutFormat, newsGroupName));
    }

    private void initRateView() {
        // Picks the store name by market: the Amazon store string for AmazonAppStore, the Play
        // store string for every other market. The rate text then combines the app name and that
        // store name.
        int storeNameRes = GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore ? R.string.settings_amazon_store : R.string.settings_play_store;
        String rateText = getResources().getString(R.string.settings_rate, GlobalDefs.APP_NAME, getResources().getString(storeNameRes));
        rateContainer.setText(rateText);
    }

    /**
     * The user-rules row follows a boolean resource through the overridable needShowUserRules.
     */
    private void initUserRulesView() {
        boolean shouldShowHint = needShowUserRules();
        userRulesContainer.setVisibility(shouldShowHint ? View.VISIBLE : View.GONE);
    }

    /**
     * The invitation view appears only when both the resource flag and the service-side
     * advertisement setting allow it. The invite button listener and divider change are applied
     * only in that case.
     */
    private void initInvitationView() {
        boolean isServiceSupported = SettingsManager.getInstance(getContext()).isServiceSettingsSupportAdvertisement();
        boolean inviteSupported = getResources().getBoolean(R.bool.is_invitation_supported) && isServiceSupported;
        invitationView.setVisibility(inviteSupported ? View.VISIBLE : View.GONE);
        if(inviteSupported) {
            invitationView.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInvite();
                }
            });
            invitationView.setDividerVisible(false);
        }
    }

    /**
     * The share row label embeds the app name.
     */
    private void initShareView() {
        String shareText = getString(R.string.settings_share, GlobalDefs.APP_NAME);
        shareWithFriendsContainer.setText(shareText);
    }

    protected boolean needShowUserRules() {
        return getResources().getBoolean(R.bool.settings_user_rules_supported);
    }

    /**
     * Exactly one notifications row is visible: the inline switch row when simple push settings
     * are enabled, or the row that opens NotificationsSettingsFragment.
     */
    private void initNotificationsSettings() {
        if (needShowSimplePushSettings())  {
            notificationsContainer.setVisibility(View.GONE);
            notificationsSwitchContainer.setVisibility(View.VISIBLE);

            // The switch starts from the stored push flag; onNotificationsSwitchClick keeps the
            // two in step afterwards.
            boolean pushEnabled = getSettings().isPushEnabled();
            notificationsSwitch.setChecked(pushEnabled);
        } else {
            notificationsContainer.setVisibility(View.VISIBLE);
            notificationsSwitchContainer.setVisibility(View.GONE);
        }
    }

    protected boolean needShowSimplePushSettings() {
        return getResources().getBoolean(R.bool.settings_simple_push_supported);
    }

    /**
     * Decides once how content density is offered, based on the screen-layout size class (SMALL 1,
     * NORMAL 2, LARGE 3, XLARGE 4).
     */
    private void initContentDensityView() {
        boolean isListMode = isListMode();

        int screenSize = UIUtils.getSystemScreenLayoutSizeParam();
        // XLARGE screens and list mode hide the row entirely. For example, a LARGE screen (3) not
        // in list mode shows the row.
        boolean sizeAllowed = screenSize < Configuration.SCREENLAYOUT_SIZE_XLARGE;

        boolean contentDensityContainerVisible = sizeAllowed && !isListMode;
        contentDensityContainer.setVisibility(contentDensityContainerVisible ? View.VISIBLE : View.GONE);

        // Only screens above NORMAL get an inline switch. LARGE (3) gets the switch, while SMALL
        // and NORMAL rows open ContentDensityFragment instead.
        boolean shouldUseSwitch = screenSize > Configuration.SCREENLAYOUT_SIZE_NORMAL;
        contentDensitySwitch.setVisibility(shouldUseSwitch ? View.VISIBLE : View.GONE);

        // The help text set here stays only while the switch is shown; without the switch,
        // updateContentDensityView replaces it with the current mode.
        TextView textViewHint = contentDensityContainer.getTextViewHint();
        textViewHint.setVisibility(View.VISIBLE);
        textViewHint.setText(getString(R.string.settings_content_density_help));

        // With a switch, 150 dp of right padding keeps the hint text from running under the
        // switch. Without one the padding is 0.
        int hintPaddingRight = shouldUseSwitch ? (int)UIUtils.convertDipToPixels(150) : 0;
        textViewHint.setPadding(textViewHint.getPaddingLeft(),
                textViewHint.getPaddingTop(), hintPaddingRight,
                textViewHint.getPaddingBottom());
    }

    /**
     * A null listener counts as not list mode, so content density is still offered.
     */
    private boolean isListMode() {
        return listener != null && listener.isListMode();
    }

    /**
     * Makes the hint line visible; its text is filled by updateImageQualityView on each
     * updateViews pass.
     */
    private void initImageQualityView() {
        TextView textViewHint = imageQualityContainer.getTextViewHint();
        textViewHint.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the hint visible; updateDigestHint supplies the text once a profile is loaded.
     */
    private void initDigestView() {
        TextView textViewHint = digestContainer.getTextViewHint();
        textViewHint.setVisibility(View.VISIBLE);
    }

    private void updateDigestEmailView() {
        updateDigestEmailViewVisibility();
        updateDigestEmailHint();
    }

    /**
     * Records an invitation-sharing statistic with the Settings place, then lets InvitationShare
     * decide from the profile whether to show its dialog.
     */
    public void sendInvite() {
        getStatisticsDispatcher().invitationSharingOpen(N360Statistics.InvitationSharingOpenPlace.Settings);
        InvitationShare target = new InvitationShare(getActivity());
        target.showShareDialogIfNeeded(getProfile());
    }

    /**
     * The digest-email row is offered only to signed-in users.
     */
    private void updateDigestEmailViewVisibility() {
        int visibility = isSignedIn() ? View.VISIBLE : View.GONE;
        digestEmailContainer.setVisibility(visibility);
    }

    /**
     * Label and hint are chosen separately from the email and the sign-in type.
     */
    private void updateDigestEmailHint() {
        String email = getDigestEmail();
        TextView textView = digestEmailContainer.getTextView();
        TextView textViewHint = digestEmailContainer.getTextViewHint();

        // Users who signed in by mail get the plain change label; any other sign-in type gets the
        // social variant.
        if(isSignInWithMail())
            textView.setText(R.string.settings_digest_email_change);
        else
            textView.setText(R.string.settings_digest_email_change_social);

        // A null or empty digest email hides the hint line instead of showing a blank one.
        if (StringUtil.isNullOrEmpty(email)) {
            textViewHint.setVisibility(View.GONE);
        } else {
            textViewHint.setVisibility(View.VISIBLE);
            textViewHint.setText(email);
        }
    }

    /**
     * The enum belongs to the settings-package SettingsManager, a different class from the
     * imported controller SettingsManager, hence the full name.
     */
    private boolean isSignInWithMail() {
        return SettingsManager.getInstance(getContext()).getUserSignIn()
                == com.torberel.news360app.settings.SettingsManager.SignIn.MAIL;
    }

    /**
     * Rebinds only when initInvitationView left the view visible, so a disabled invitation block
     * is never populated.
     */
    private void updateInvitationView() {
        if(invitationView.getVisibility() != View.GONE) {
            SettingsInvitationViewBinder viewBinder = new SettingsInvitationViewBinder();
            viewBinder.bind(invitationView, false);
        }
    }

    /**
     * The premium group and premium view share one visibility, taken from GApp's premium support
     * flag.
     */
    private void updatePremiumGroup() {
        int visibility = GApp.instance.isPremiumSupported() ? View.VISIBLE : View.GONE;

        premiumGroup.setVisibility(visibility);
        premiumView.setVisibility(visibility);

        // The binder runs even when the premium views are hidden; it only requires a loaded
        // profile.
        updatePremiumView();
    }

    /**
     * Skipped while no profile is loaded, so the premium view keeps whatever it showed before.
     */
    private void updatePremiumView() {
        Profile profile = getProfile();
        if(profile != null) {
            PremiumBinder premiumBinder = new PremiumBinder();
            premiumBinder.bind(premiumView, profile);
        }
    }

    /**
     * The row's hint is made visible only when editions can be changed; updateCurrentEdition fills
     * its text.
     */
    private void initEditionView() {
        boolean showEditionsContainer = canChangeEdition();
        int visibility = showEditionsContainer ? View.VISIBLE : View.GONE;
        editionsContainer.setVisibility(visibility);
        if(showEditionsContainer)
            editionsContainer.getTextViewHint().setVisibility(View.VISIBLE);
    }

    /**
     * Protected so a subclass can change whether the editions row appears.
     */
    protected boolean canChangeEdition() {
        return getResources().getBoolean(R.bool.editions_supported);
    }

    /**
     * An unset mode is passed on as null, which lets the help text stand in for a real choice.
     */
    private void updateContentDensityView() {
        SettingsManager.ContentDensityMode contentDensityMode = getSettings().isContentDensityModeSet() ? getSettings().getContentDensityMode() : null;

        // With the switch shown, any mode except LOW checks it, including null. An unset mode
        // therefore displays as checked.
        if (contentDensitySwitch.getVisibility() == View.VISIBLE)
            contentDensitySwitch.setChecked(contentDensityMode != SettingsManager.ContentDensityMode.LOW);
        else
            contentDensityContainer.getTextViewHint().setText(getContentDensityModeString(contentDensityMode));
    }

    /**
     * Shows the stored image quality as a readable label in the row hint.
     */
    private void updateImageQualityView() {
        TextView textViewHint = imageQualityContainer.getTextViewHint();
        com.torberel.news360app.settings.SettingsManager.ImageQuality imageQuality = getSettings().getImageQuality();
        textViewHint.setText(getImageQualityString(imageQuality));
    }

    /**
     * Maps null to the help text, HIGH and LOW to their labels, and every other mode, AUTO
     * included, to the mixed label.
     */
    private String getContentDensityModeString(SettingsManager.ContentDensityMode contentDensityMode) {
        String string;
        if (contentDensityMode == null)
            string = getString(R.string.settings_content_density_help);
        else {
            switch (contentDensityMode) {
                case HIGH:
                    string = getString(R.string.settings_content_density_high);
                    break;
                case LOW:
                    string = getString(R.string.settings_content_density_low);
                    break;
                default:
                    string = getString(R.string.settings_content_density_mixed);
                    break;
            }
        }
        return string;
    }

    /**
     * Hint first, then visibility, which depends only on whether a digest email exists.
     */
    private void updateDigestView() {
        updateDigestHint();
        updateDigestVisibility();
    }

    /**
     * Skipped with no profile, so the hint keeps its previous text until a profile arrives.
     */
    private void updateDigestHint() {
        if (getProfile() != null) {
            Profile.Digest digest = getProfile().getDigest();
            TextView textViewHint = digestContainer.getTextViewHint();
            textViewHint.setText(getDigestString(digest));
        }
    }

    /**
     * The digest row is shown only when the profile has a non-empty digest email, independent of
     * the sign-in check used for the digest-email row.
     */
    private void updateDigestVisibility() {
        boolean digestEmailSet = !StringUtil.isNullOrEmpty(getDigestEmail());
        setDigestVisibility(digestEmailSet);
    }

    /**
     * Null when no profile is loaded, which callers treat like an empty email.
     */
    private String getDigestEmail() {
        String digestEmail = getProfile() != null ? getProfile().getDigestEmail() : null;
        return digestEmail;
    }

    private void setDigestVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        digestContainer.setVisibility(visibility);
    }

    /**
     * NEVER, DAILY and WEEKLY get their labels; any other enum value leaves the empty string.
     */
    private String getDigestString(Profile.Digest digest) {
        String digestString = "";
        switch (digest) {
            case NEVER:
                digestString = getString(R.string.settings_digest_off);
                break;
            case DAILY:
                digestString = getString(R.string.settings_digest_daily);
                break;
            case WEEKLY:
                digestString = getString(R.string.settings_digest_weekly);
                break;
        }
        return digestString;
    }

    /**
     * TEXT_ONLY, LOW and HIGH get their own labels, and every other quality falls back to the auto
     * label.
     */
    private String getImageQualityString(com.torberel.news360app.settings.SettingsManager.ImageQuality imageQuality) {
        String string;
        switch (imageQuality) {
            case TEXT_ONLY :
                string = getString(R.string.settings_image_quality_text_only);
                break;
            case LOW:
                string = getString(R.string.settings_image_quality_low);
                break;
            case HIGH:
                string = getString(R.string.settings_image_quality_high);
                break;
            default:
                string = getString(R.string.settings_image_quality_auto);
                break;
        }
        return string;
    }

    /**
     * The colour scheme lives on the GApp instance rather than in this fragment.
     */
    private ColorScheme getColorScheme() {
        return GApp.instance.getColorScheme();
    }

    private void setColorScheme(ColorScheme scheme) {
        GApp.instance.setColorScheme(scheme);
    }

    /**
     * The notifications row is enabled only while a profile is loaded, so it cannot open its
     * sub-screen without one.
     */
    private void updateNotifications() {
        boolean enabled = getProfile() != null;
        notificationsContainer.setEnabled(enabled);
    }

    /**
     * With a profile the row shows the edition name and is enabled. Without one it is disabled and
     * its hint cleared, so no stale name remains.
     */
    private void updateCurrentEdition() {
        if (getProfile() != null) {
            String editionName = getProfile().getEdition().getName();
            editionsContainer.getTextViewHint().setText(editionName);
            editionsContainer.setEnabled(true);
        } else {
            editionsContainer.setEnabled(false);
            editionsContainer.getTextViewHint().setText("");
        }
    }

    /**
     * The muted row appears only when the profile has at least one muted theme; a null or empty
     * list, or no profile, hides it.
     */
    private void updateMutedRow() {
        boolean hasMuted = false;

        Profile profile = getProfile();
        if(profile != null) {
            List<Theme> mutedList = getProfile().getMuted();
            hasMuted = mutedList != null && mutedList.size() > 0;
        }

        mutedContainer.setVisibility(hasMuted ? View.VISIBLE : View.GONE);
    }

    /**
     * Signed in: shows the name in bold, makes the row non-clickable, and shows the avatar and
     * sign-out rows. Signed out: shows the sign-in prompt in regular weight and makes the row
     * clickable.
     */
    private void updateSignInRow() {
        boolean signedIn = isSignedIn();
        int visibility = signedIn ? View.VISIBLE : View.GONE;

        if (signedIn) {
            String userName = getUserName(getUser());
            // For example "First Middle Last" becomes "First" and "Middle Last" on two lines. A
            // name with no space is left as it is.
            userName = userName.replaceFirst(" ", "\n"); // puts the first word and the rest of the name on separate lines

            signInTextView.setText(userName);
            signInContainer.setClickable(false);

            setSignInTypeface(FontsManager.FontStyle.Bold);
        } else {
            signInTextView.setText(getResources().getText(R.string.settings_sign_in));
            signInContainer.setClickable(true);

            setSignInTypeface(FontsManager.FontStyle.Regular);
        }

        // The avatar and sign-out rows share the signed-in visibility.
        avatarContainer.setVisibility(visibility);
        signOutContainer.setVisibility(visibility);

        updateAvatar();
    }

    /**
     * The inverse of the sign-out row: create account is shown only while signed out.
     */
    private void updateCreateAccountRow(){
        boolean signedIn = isSignedIn();
        int visibility = signedIn ? View.GONE : View.VISIBLE;
        createAccountContainer.setVisibility(visibility);
    }

    /**
     * Bold marks a signed-in name and regular weight the sign-in prompt, using the app's default
     * typeface for that style.
     */
    private void setSignInTypeface(FontsManager.FontStyle fontStyle) {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        signInTextView.setTypeface(fontsManager.getDefaultTypeface(fontStyle));
    }

    /**
     * Falls back from full name to short name to the generic profile string, so the result is
     * never null or empty and replaceFirst in updateSignInRow always has text.
     */
    private String getUserName(User user) {
        String userName = null;
        if (user != null) {
            userName = user.getFullName();
            if (StringUtil.isNullOrEmpty(userName)) {
                userName = user.getName();
            }
        }
        if (StringUtil.isNullOrEmpty(userName))
            userName = getString(R.string.settings_profile);
        return userName;
    }

    /**
     * Uses the user's avatar image when one exists, otherwise the scheme's default drawable.
     */
    private void updateAvatar() {
        Image image = getAvatar();

        if (image != null) {
            loadAvatarImage(image);
        } else {
            applyDefaultAvatar();
        }
    }

    /**
     * Null when there is no profile, no user, or the user has no avatar.
     */
    private Image getAvatar() {
        User user = getUser();
        return user == null? null : user.getAvatar();
    }

    /**
     * Re-tints all four switches for the current scheme; called from updateColorScheme.
     */
    private void updateControlsColor() {
        ViewColorUtils.updateSwitchColor(javascriptSwitch);
        ViewColorUtils.updateSwitchColor(nightModeSwitch);
        ViewColorUtils.updateSwitchColor(contentDensitySwitch);
        ViewColorUtils.updateSwitchColor(notificationsSwitch);
    }

    /**
     * The holder is obtained through GApp for the current activity. getProfile on it may return
     * null before a profile loads, which many callers check.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(getActivity());
    }

    public Profile getProfile() {
        return getProfileHolder().getProfile();
    }

    /**
     * Null whenever no profile is loaded.
     */
    public User getUser(){
        return getProfile() != null ? getProfile().getUser() : null;
    }

    /**
     * Sign-in comes from stored settings, not from the profile, so a profile can be present while
     * the user is signed out.
     */
    public boolean isSignedIn() {
        return getSettings().isUserSignedIn();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getProfileHolder().removeStateListener(this);
        getColorSchemeManager().removeListener(this);
    }

    /**
     * The shared refresh for every profile- and sign-in-dependent row. It runs from
     * initializeBlocks, from onHiddenChanged when the fragment is shown, and from
     * onProfileHolderStateChanged.
     */
    public void updateViews() {
        updateNotifications();
        updateCurrentEdition();
        updateSignInRow();
        updateCreateAccountRow();
        updateMutedRow();
        updateContentDensityView();
        updateImageQualityView();
        updateDigestView();
        updateDigestEmailView();
        updateInvitationView();
        updatePremiumGroup();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden)
            updateViews();
    }

    /**
     * Registers with the profile holder before any click handler; every handler only forwards to a
     * named method.
     */
    protected void initListeners() {
        getProfileHolder().addStateListener(this);

        editionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditionSettings();
            }
        });

        mutedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMutedSettings();
            }
        });

        notificationsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationsSettings();
            }
        });

        notificationsSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotificationsSwitchClick();
            }
        });

        premiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPremiumViewClick();
            }
        });

        createAccountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCreateAccountClick();
            }
        });

        // Attaching a listener makes the row clickable again, so the later updateSignInRow call is
        // what sets its final clickability.
        signInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-checks sign-in at tap time, since the state can change between updateViews
                // passes.
                if (!isSignedIn()) {
                    openSignIn();
                }
            }
        });

        privacyPolicyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicySettings();
            }
        });

        termsOfUseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUseSettings();
            }
        });

        signOutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        userRulesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserRulesSettings();
            }
        });

        shareWithFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTellFriendsDialog();
            }
        });

        faqContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFAQSettings();
            }
        });

        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendFeedbackClick();
            }
        });

        rateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClick();
            }
        });

        nightModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNightModeClick();
            }
        });

        contentDensityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentDensityClick();
            }
        });

        javascriptContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJavascriptClick();
            }
        });

        imageQualityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageQualitySettings();
            }
        });

        digestContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDigestSettings();
            }
        });

        digestEmailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDigestEmailSettings();
            }
        });

        pinSignInContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPinSignIn();
            }
        });

        themesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThemeStyleFragment();
            }
        });

        fontsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFontsStyleFragment();
            }
        });
    }

    /**
     * Shows the share dialog and tracks a "Share with friends" screen. Dismissing the dialog
     * tracks the Settings screen again, so analytics return to this screen afterwards.
     */
    public void showTellFriendsDialog() {
        FragmentActivity activity = getActivity();
        TellFriends target = new TellFriends(activity);
        target.showShareDialog();
        target.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                trackCurrentScreen();
            }
        });

        getStatisticsDispatcher().trackScreen(activity, "Share with friends");
    }

    /**
     * Reads the stored push flag, stores its inverse, asks FCMManager to update the registration,
     * and then mirrors the new value on the switch. The stored setting, not the switch state, is
     * the source of truth.
     */
    private void onNotificationsSwitchClick() {
        boolean push = getSettings().isPushEnabled();
        getSettings().setPushEnabled(!push);

        FCMManager.getInstance(getActivity()).updateRegistration();
        notificationsSwitch.setChecked(!push);
    }

    /**
     * Flips the switch first and derives the scheme from it: checked gives DarkBlue, unchecked
     * gives LightWhite. It then reports the matching colour-mode type to statistics.
     */
    private void onNightModeClick() {
        boolean isChecked = !nightModeSwitch.isChecked();
        nightModeSwitch.setChecked(isChecked);

        ColorScheme colorSchemeClass = isChecked? ColorScheme.DarkBlue : ColorScheme.LightWhite;
        setColorScheme(colorSchemeClass);

        getStatisticsDispatcher().updateColorMode(ColorSchemeManager.getColorModeType(colorSchemeClass));
    }

    /**
     * Asks the listener to show the premium landing. On smartphones the activity transition is
     * replaced by a slide-from-right animation.
     */
    private void onPremiumViewClick() {
        listener.showPremiumLanding(true);
        if (DeviceManager.getInstance(getContext()).isSmartphone()) {
            getActivity().overridePendingTransition(R.anim.smart_screen_slide_from_right, R.anim.smart_screen_slide_to_left);
        }
    }

    /**
     * With the inline switch, a tap toggles between HIGH (checked) and LOW (unchecked) and stores
     * it. Without the switch, the tap opens ContentDensityFragment.
     */
    private void onContentDensityClick() {
        if (contentDensitySwitch.getVisibility() == View.VISIBLE) {
            boolean isChecked = !contentDensitySwitch.isChecked();
            contentDensitySwitch.setChecked(isChecked);

            SettingsManager.ContentDensityMode contentDensityMode = isChecked ? SettingsManager.ContentDensityMode.HIGH : SettingsManager.ContentDensityMode.LOW;
            getSettings().setContentDensityMode(contentDensityMode);
        } else {
            openContentDensitySettings();
        }
    }

    /**
     * The lint suppression covers the JavaScript setting. The tap flips the switch and stores the
     * same boolean.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void onJavascriptClick() {
        boolean isChecked = !javascriptSwitch.isChecked();
        javascriptSwitch.setChecked(isChecked);

        getSettings().setJavaScriptEnabled(isChecked);
    }

    /**
     * Tracks this screen by name; used after the share dialog closes and after each activity
     * result.
     */
    public void trackCurrentScreen() {
        getStatisticsDispatcher().trackScreen(getActivity(), "Settings");
    }

    /**
     * The default drawable comes from the main colour scheme, which is why updateColorScheme
     * reapplies it when there is no avatar.
     */
    private void applyDefaultAvatar() {
        accountAvatarImageView.setImageDrawable(getMainColorScheme().getAvatarDrawable());
    }

    /**
     * Loads the avatar asynchronously. A successful load shows the bitmap, and any exception falls
     * back to the default avatar.
     */
    private void loadAvatarImage(Image image) {
        UserPicCommand command = new UserPicCommand(image);
        imageLoader.loadImage(command, new ImageCompletion() {
            @Override
            public void invoke(Bitmap bitmap, Exception exception) {
                if (exception == null) {
                    accountAvatarImageView.setImageBitmap(bitmap);
                } else {
                    applyDefaultAvatar();
                }
            }
        });
    }

    /**
     * Like the other sub-screen openers: build a new fragment and hand it to the listener with its
     * back-stack tag. With no listener nothing happens.
     */
    public void openEditionSettings() {
        Fragment fragment = new EditionsSettingsFragment();
        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_EDITIONS);
        }
    }

    public void openMutedSettings() {
        Fragment fragment = new MutedSettingsFragment();
        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_MUTED);
        }
    }

    public void openNotificationsSettings() {
        Fragment fragment = new NotificationsSettingsFragment();
        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_NOTIFICATIONS);
        }
    }

    /**
     * Sign-out itself is left to the listener; this fragment only forwards the tap.
     */
    private void signOut() {
        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSignOut();
        }
    }

    /**
     * Opens the FAQ URL with an ACTION_VIEW intent, so a browser or other handler of the link is
     * launched.
     */
    public void openFAQSettings() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.FAQ_URL));
        startActivity(intent);
    }

    private void onSendFeedbackClick() {
        PhoneFeedbackHelper phoneFeedbackHelper = new PhoneFeedbackHelper(getActivity());
        phoneFeedbackHelper.openFeedBackMail();
    }

    private void onRateClick() {
        PhoneFeedbackHelper phoneFeedbackHelper = new PhoneFeedbackHelper(getActivity());
        phoneFeedbackHelper.rateApplication();
    }

    /**
     * Reuses SignInActivity with the sign-up flag and the sign-in request code, so a new account's
     * result is handled exactly like a sign-in.
     */
    private void onCreateAccountClick() {
        Intent intent = new Intent(getActivity(), SignInActivity.class);
        intent.putExtra("IS_SIGN_UP_PARAM", true);
        Router.getInstance().startPopupForResult(this, intent, SIGNIN_REQUEST_CODE);
    }

    public void openPrivacyPolicySettings() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.PRIVACY_POLICY_URL));
        startActivity(intent);
    }

    public void openTermsOfUseSettings() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.TERMS_OF_USE_URL));
        startActivity(intent);
    }

    public void openUserRulesSettings() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalDefs.USER_RULES_URL));
        startActivity(intent);
    }

    /**
     * Stores AUTO when no mode has been chosen yet, so the sub-screen starts from a set mode. On
     * return, updateContentDensityView then shows the mixed label instead of the help text.
     */
    public void openContentDensitySettings() {
        if (!getSettings().isContentDensityModeSet())
            getSettings().setContentDensityMode(SettingsManager.ContentDensityMode.AUTO);

        Fragment fragment = new ContentDensityFragment();

        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_CONTENT_DENSITY);
        }
    }

    public void openImageQualitySettings() {
        Fragment fragment = new ImageQualityFragment();

        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_IMAGE_QUALITY);
        }
    }

    public void openDigestSettings() {
        Fragment fragment = new DigestFragment();

        SettingsFragmentListener settingsFragmentListener = getListener();
        if (settingsFragmentListener != null) {
            settingsFragmentListener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_DIGEST);
        }
    }

    /**
     * Sign-in opens as a popup, while PIN sign-in and digest email open as full screens; all three
     * are started for a result.
     */
    public void openSignIn() {
        Router.getInstance().startPopupForResult(this, SignInActivity.class, SIGNIN_REQUEST_CODE);
    }

    private void openPinSignIn() {
        Router.getInstance().startScreenForResult(this, PinSigninActivity.class, PIN_SIGNIN_REQUEST_CODE);
    }

    public void openDigestEmailSettings() {
        Router.getInstance().startScreenForResult(this, DigestEmailActivity.class, DIGEST_EMAIL_REQUEST_CODE);
    }

    public void openThemeStyleFragment() {
        ThemeStyleSettingsFragment fragment = new ThemeStyleSettingsFragment();

        SettingsFragmentListener listener = getListener();
        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_THEME_STYLE);
        }
    }

    public void openFontsStyleFragment() {
        FontsStylePreviewSettingsFragment fragment = new FontsStylePreviewSettingsFragment();

        SettingsFragmentListener listener = getListener();
        if (listener != null) {
            listener.onSettingsOpenFragment(fragment, BACKSTACK_RECORD_FONTS_STYLE_PREVIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        trackCurrentScreen();

        if (requestCode == SIGNIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && this.listener != null) {
                boolean newUser = data.getBooleanExtra("NEW_USER_PARAM", false);
                String userName = data.getStringExtra("USER_NAME_PARAM");
                listener.onSignInCompleted(newUser, userName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutByConfiguration();
    }

    /**
     * Also runs once from initializeBlocks, so the first layout matches the starting
     * configuration.
     */
    private void updateLayoutByConfiguration() {
        updateScrollContentLayout();
        updateSignInLayout();
        featurePopupPresenter.dismiss();
    }

    /**
     * Keeps the side padding, zeroes top and bottom padding, and sets both side margins from the
     * settings_row_margin dimension, which resources can vary by configuration.
     */
    private void updateScrollContentLayout() {
        int paddingTop;
        int paddingLeft;
        int paddingRight;

        paddingTop = 0;
        paddingLeft = scrollViewContent.getPaddingLeft();
        paddingRight = scrollViewContent.getPaddingRight();
        scrollViewContent.setPadding(paddingLeft, paddingTop, paddingRight, 0);

        int margin =  getResources().getDimensionPixelSize(R.dimen.settings_row_margin);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)scrollViewContent.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    /**
     * Gives the avatar a left margin and the sign-in text both side margins, all from the
     * settings_row_padding dimension.
     */
    private void updateSignInLayout() {
        int margin =  getResources().getDimensionPixelSize(R.dimen.settings_row_padding);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)avatarContainer.getLayoutParams();
        layoutParams.leftMargin = margin;

        layoutParams = (ViewGroup.MarginLayoutParams)signInTextView.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    /**
     * Re-reads both style hints from the formatter so the theme and font rows show the current
     * values after the back stack changes.
     */
    public void onBackStackChanged() {
        bindThemesHint();
        bindFontsHint();
    }

    @Override
    public void onColorSchemeChanged() {
        updateColorScheme();
    }

    /**
     * Repaints backgrounds and text colours, re-syncs the night-mode switch and switch tints, and
     * refreshes the themes hint. The default avatar is reapplied only when there is no user
     * avatar, so a loaded photo is kept.
     */
    private void updateColorScheme() {
        updateBackgroundColor();
        updateDividerColors();

        updateNightModeView();

        updateControlsColor();

        bindThemesHint();

        if (getAvatar() == null)
            applyDefaultAvatar();
    }

    /**
     * Shows the combined colour-scheme name from the formatter in the themes row hint.
     */
    private void bindThemesHint() {
        String text = styleFormatter.getCombinedColorSchemeName();
        themesContainer.getTextViewHint().setText(text);
    }

    /**
     * Shows the combined font name in the fonts row hint.
     */
    private void bindFontsHint() {
        String text = styleFormatter.getCombinedFontName();
        fontsContainer.getTextViewHint().setText(text);
    }

    /**
     * The foreground colour goes to the root container, header and footer; the background colour
     * goes to the sign-in block and scroll content.
     */
    private void updateBackgroundColor() {
        int foregroundColor = getMainColorScheme().getFragmentContainerForegroundColor();
        int backgroundColor = getMainColorScheme().getFragmentContainerBackgroundColor();

        signInContainer.setBackgroundColor(backgroundColor);
        scrollViewContent.setBackgroundColor(backgroundColor);

        rootView.setColors(foregroundColor, foregroundColor);

        header.setBackgroundColor(foregroundColor);
        footer.setBackgroundColor(foregroundColor);
    }

    /**
     * Sets the sign-in text colour, then asks every group and row to recolour itself.
     */
    protected void updateDividerColors() {
        int textColor = getMainColorScheme().getSettingsTextColor();
        signInTextView.setTextColor(textColor);

        profileGroup.updateColors();
        premiumGroup.updateColors();
        appGroup.updateColors();
        news360Group.updateColors();
        premiumView.updateColors();

        nightModeContainer.updateColors();
        themesContainer.updateColors();
        fontsContainer.updateColors();

        createAccountContainer.updateColors();
        contentDensityContainer.updateColors();
        editionsContainer.updateColors();
        javascriptContainer.updateColors();
        mutedContainer.updateColors();
        notificationsContainer.updateColors();
        notificationsSwitchContainer.updateColors();
        shareWithFriendsContainer.updateColors();
        faqContainer.updateColors();
        feedbackContainer.updateColors();
        privacyPolicyContainer.updateColors();
        termsOfUseContainer.updateColors();
        userRulesContainer.updateColors();
        digestContainer.updateColors();
        digestEmailContainer.updateColors();
        imageQualityContainer.updateColors();
        rateContainer.updateColors();
        pinSignInContainer.updateColors();
        invitationView.updateColors();
        versionContainer.updateColors();
        signOutContainer.updateColors();
        // Set after signOutContainer.updateColors(), so this fixed sign-out colour is the last one
        // applied to that text view.
        signOutContainer.getTextView().setTextColor(getResources().getColor(R.color.settings_signout_text_color));
    }

    /**
     * Lets a host supply the listener explicitly, replacing the one restoreListener took from the
     * activity.
     */
    public void setListener(SettingsFragmentListener listener) {
        this.listener = listener;
    }

    public SettingsFragmentListener getListener() {
        return listener;
    }

    @Override
    public void onProfileHolderStateChanged() {
        if(getActivity() != null && !getActivity().isFinishing())
            this.updateViews();
    }

    /**
     * Scrolls the inner ScrollView back to the top. It relies on getView, so it works only while
     * the fragment's view exists.
     */
    public void smoothScrollToTop() {
        ((ScrollView)this.getView().findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
    }

    /**
     * Implemented by the host, normally the activity, to handle sign-in results, sign-out,
     * sub-screen navigation, the premium landing and the list-mode query.
     */
    public interface SettingsFragmentListener {
        void onSignInCompleted(boolean newUser, String userName);
        void onSignOut();
        void onSettingsOpenFragment(Fragment fragment, String tag);
        void showPremiumLanding(Boolean userCanceled);
        boolean isListMode();
    }
}
