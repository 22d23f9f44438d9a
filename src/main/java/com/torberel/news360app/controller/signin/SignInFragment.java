/*
 * Shows the sign-in screen: three social-network buttons, a mail button, and a terms-of-use line
 * with two tappable links. A social button asks the host activity (SignInFragmentListener) to
 * authorize a Service, then sends that service's credential pair to UserDataHolder.signIn. The
 * mail button swaps this fragment for a mail sign-in, sign-up or reset fragment in
 * fragmentContainer, and those fragments call back here with email and password. A successful
 * sign-in is reported to the host only after ProfileHolder signals a state change; a failure goes
 * through SignErrorPresenter on the host's snackbar. The host must call setFragmentContainer
 * before any mail screen opens, and should set setSignUp/setPremiumSignUp before the view is
 * created.
 */
package com.torberel.news360app.controller.signin;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.model.deprecated.model.user.UserDataHolder;
import com.torberel.news360app.model.deprecated.model.user.UserResetPasswordCommand;
import com.torberel.news360app.model.deprecated.model.user.UserSignIn;
import com.torberel.news360app.model.deprecated.social.Credentials;
import com.torberel.news360app.model.deprecated.social.Service;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.thread.ThreadManager;
import com.torberel.news360app.ui.span.TapStateClickableSpan;
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod;
import com.torberel.news360app.view.snackbar.Snackbar;

/**
 * Acts as listener for three sources: colour-scheme changes, the mail fragments' button callbacks,
 * and profile-holder state changes after a successful sign-in.
 */
public class SignInFragment extends BaseFragment implements ColorSchemeManager.ColorSchemeManagerListener, MailAuthFragment.SignInMailFragmentListener, ProfileHolder.StateListener {

    public static final String SOCIAL_SIGNIN_TAG           = "socialSignIn";
    public static final String BACKSTACK_RECORD_SOCIAL      = "Sign In";
    /**
     * needNextButton and hasFragment compare back-stack entry names against these; the sign-in and
     * sign-up names also serve as fragment tags, while the reset name is used only as a back-stack
     * name.
     */
    public static final String BACKSTACK_RECORD_MAIL_SIGNIN = "mailSignIn";
    public static final String BACKSTACK_RECORD_MAIL_SIGNUP = "mailSignUp";
    public static final String BACKSTACK_RECORD_MAIL_RESET  = "mailReset";

    /**
     * Implemented by the host activity. getListener returns null when the activity does not
     * implement it, so every call in this class is null-checked.
     */
    interface SignInFragmentListener {

        void onStartLoading();

        Snackbar getSnackbar();

        void onSignInCompleted(boolean isNew, String userName, Exception exception);

        void onUserPasswordReset(UserResetPasswordCommand command, Exception error);

        /**
         * The host runs the authorization and must invoke callback with the authorized Service,
         * whose credentials are then sent to the server.
         */
        void authorizeForSignIn(SocialManager.ServiceType type, Service.AuthorizationCompletion callback);
    }

    private TextView facebookButton;
    private TextView twitterButton;
    private TextView googleButton;
    private TextView mailButton;
    private TextView termsOfUseTextView;
    private TextView headerTextView;

    /**
     * Selects between sign-up and sign-in: it changes the header text, which mail screen opens,
     * and the createUser flag sent for social sign-in.
     */
    private boolean isSignUp;
    /**
     * Read only when isSignUp is true, to choose the premium header text.
     */
    private boolean isPremiumSignUp;

    /**
     * Its id is the container that mail fragments replace this fragment in; while it is null every
     * mail show method throws.
     */
    private View       fragmentContainer;
    /**
     * Cached from a successful sign-in so onProfileHolderStateChanged can report them later; the
     * failure path also passes userName, which then holds whatever an earlier success left there,
     * or null.
     */
    private boolean    isNewUser;
    private String    userName;
    /**
     * Created in onCreate and shut down in onDestroy; any sign-in or reset request after onDestroy
     * would hit a null holder.
     */
    private UserDataHolder dataHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.dataHolder = new UserDataHolder(GApp.instance);
    }

    public void setFragmentContainer(View fragmentContainer) {
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public void onDestroy() {
        if (this.dataHolder != null) {
            this.dataHolder.shutdown();
            this.dataHolder = null;
        }

        // Removes the profile listener in case a sign-in succeeded but no state change arrived
        // before destruction.
        this.getProfileHolder().removeStateListener(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout_ attributes are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_signin, null);

        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeViews();

        view.setOnClickListener(null);

        // The listener is added here and removed in onDestroyView, so scheme changes are never
        // applied to a destroyed view; the immediate update applies the current scheme once.
        this.getColorSchemeManager().addListener(this);
        this.updateColorScheme();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.getColorSchemeManager().removeListener(this);
    }

    private void bindViews(View view) {

        facebookButton = view.findViewById(R.id.signin_facebook);
        twitterButton  = view.findViewById(R.id.signin_twitter);
        googleButton   = view.findViewById(R.id.signin_google);
        mailButton     = view.findViewById(R.id.signin_mail);

        termsOfUseTextView = view.findViewById(R.id.terms_of_use);
        headerTextView = view.findViewById(R.id.signin_text);
    }

    /**
     * Each link span starts at the first indexOf match of its highlight inside the message and
     * runs for the highlight's length; for example, a highlight found at index 27 with 12
     * characters covers 27 to 39 exclusive. Both highlight strings must occur in the message,
     * since a -1 start is not accepted by setSpan.
     */
    private void buildInIntroTermsOfUseText() {

        String message      = this.getActivity().getResources().getString(R.string.signin_termsofuse_and_privacypolicy);
        String termsOfUse   = this.getActivity().getResources().getString(R.string.signin_termsofuse_highlight);
        String privacyPolicy = this.getActivity().getResources().getString(R.string.signin_privacypolicy_highlight);
        ColorStateList color = ContextCompat.getColorStateList(this.getContext(), R.color.signin_link_color);

        int positionOfTerms = message.indexOf(termsOfUse);
        int positionOfPrivacy = message.indexOf(privacyPolicy);

        SpannableStringBuilder span = new SpannableStringBuilder(message);
        TapStateClickableSpan termsOfUseConnector = new TapStateClickableSpan(color) {
            @Override
            public void onClick(View view) {
                openTermsOfUseSettings();
            }
        };

        TapStateClickableSpan privacyPolicyConnector = new TapStateClickableSpan(color) {
            @Override
            public void onClick(View view) {
                openPrivacyPolicySettings();
            }
        };

        span.setSpan(termsOfUseConnector, positionOfTerms, positionOfTerms + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(privacyPolicyConnector, positionOfPrivacy, positionOfPrivacy + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsOfUseTextView.setText(span);
        // Hides the TextView's default tap highlight; the spans receive the ColorStateList
        // instead.
        termsOfUseTextView.setHighlightColor(Color.TRANSPARENT);
        // Without a link movement method, a TextView never delivers clicks to its ClickableSpans.
        termsOfUseTextView.setMovementMethod(TapStateLinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also built from updateColorScheme, so on first display the text is built twice: once in
        // onViewCreated and again here.
        buildInIntroTermsOfUseText();
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW; startActivity is not guarded against
     * no handler being installed.
     */
    public void openTermsOfUseSettings() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(GlobalDefs.TERMS_OF_USE_URL));
        startActivity(i);
    }

    public void openPrivacyPolicySettings() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(GlobalDefs.PRIVACY_POLICY_URL));
        startActivity(i);
    }

    private void initializeViews() {

        // Only sign-up changes the header; sign-in keeps the layout's text. The lookup by
        // R.id.signin_text finds the same view as headerTextView.
        if (this.isSignUp) {
            int resId = isPremiumSignUp ? R.string.signin_header_text_premium_signup : R.string.signin_header_text_signup;
            ((TextView) this.getView().findViewById(R.id.signin_text)).setText(resId);
        }

        // One default typeface is applied to the header, the terms text and all four buttons.
        Typeface typeface = FontsManager.getInstance(this.getContext()).getDefaultTypeface();

        this.headerTextView.setTypeface(typeface);
        this.termsOfUseTextView.setTypeface(typeface);

        this.applyButtonTypeface(facebookButton);
        this.applyButtonTypeface(twitterButton);
        this.applyButtonTypeface(googleButton);
        this.applyButtonTypeface(mailButton);

        this.initializeListeners();
    }

    private void applyButtonTypeface(TextView button) {
        button.setTypeface(FontsManager.getInstance(this.getContext()).getDefaultTypeface());
    }

    private void initializeListeners() {

        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onServiceSignInClick(SocialManager.ServiceType.Facebook);
            }
        });

        this.twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onServiceSignInClick(SocialManager.ServiceType.Twitter);
            }
        });

        this.googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onServiceSignInClick(SocialManager.ServiceType.Google);
            }
        });

        this.mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMail();
            }
        });
    }

    /**
     * Opens the animated mail screen that matches isSignUp, with an empty email prefill.
     */
    private void showMail() {

        if (this.isSignUp) {
            showMailSignUp("");
        } else {
            showMailSignIn("");
        }

    }

    /**
     * Authorization is the host's job; if the activity does not implement the listener, the click
     * does nothing.
     */
    private void onServiceSignInClick(SocialManager.ServiceType type) {

        SignInFragmentListener listener = this.getListener();
        if (listener != null) {
            listener.authorizeForSignIn(type, new Service.AuthorizationCompletion() {
                @Override
                public void invoke(Service service, Exception exception) {
                    onServiceAuthorized(service, exception);
                }
            });
        }
    }

    /**
     * The exception argument is not examined; isSignUp becomes the createUser flag of the server
     * call.
     */
    private void onServiceAuthorized(Service service, Exception exception) {
        this.startSignInProcess(service, isSignUp);
    }

    /**
     * Maps the service type to the lowercase name sent to the server; any other type leaves the
     * name empty. The credentials' token and secret become token1 and token2.
     */
    protected void startSignInProcess(final Service service, boolean createUser) {
        final Credentials credentials = service.getCredentials();
        String serviceName = "";
        switch (service.getType()) {
            case Facebook: {
                serviceName = "facebook";
                break;
            }
            case Twitter: {
                serviceName = "twitter";
                break;
            }
            case Google: {
                serviceName = "google";
                break;
            }
            default: {
                break;
            }
        }

        signIn(service, serviceName, credentials.token, credentials.secret, createUser);
    }

    /**
     * Public entry for a host that opens mail sign-in directly: no animation and no email prefill.
     */
    public void showMailOnlySignIn() {
        MailAuthFragment mailSignInFragment = new MailSignInFragment();
        mailSignInFragment.setListener(this);

        this.startTransaction(false)
                .replace(this.fragmentContainer.getId(), mailSignInFragment, BACKSTACK_RECORD_MAIL_SIGNIN)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNIN)
                .commit();

    }

    /**
     * Same as showMailOnlySignIn, but opens the sign-up form.
     */
    public void showMailOnlySignUp() {
        MailAuthFragment mailSignUpFragment = new MailSignUpFragment();
        mailSignUpFragment.setListener(this);

        this.startTransaction(false)
                .replace(this.fragmentContainer.getId(), mailSignUpFragment, BACKSTACK_RECORD_MAIL_SIGNUP)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNUP)
                .commit();
    }

    @Override
    public void onMailShowSignInPressed(String email) {
        this.showMailSignIn(email);
    }

    private void showMailSignIn(String email) {
        MailAuthFragment mailSignInFragment = new MailSignInFragment();
        mailSignInFragment.setListener(this);

        this.startTransaction(true)
                .replace(this.fragmentContainer.getId(), mailSignInFragment, BACKSTACK_RECORD_MAIL_SIGNIN)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNIN)
                .commit();

        // commit is asynchronous; executing pending transactions here attaches the new fragment
        // now, so setEmailText reaches a created fragment.
        this.getActivity().getSupportFragmentManager().executePendingTransactions();

        mailSignInFragment.setEmailText(email);
    }

    @Override
    public void onMailShowSignUpPressed(String email) {
        this.showMailSignUp(email);
    }

    private void showMailSignUp(String email) {
        MailAuthFragment mailSignUpFragment = new MailSignUpFragment();
        mailSignUpFragment.setListener(this);

        this.startTransaction(true)
                .replace(this.fragmentContainer.getId(), mailSignUpFragment, BACKSTACK_RECORD_MAIL_SIGNUP)
                .addToBackStack(BACKSTACK_RECORD_MAIL_SIGNUP)
                .commit();

        // Forces the commit to run so setEmailText reaches an attached fragment.
        this.getActivity().getSupportFragmentManager().executePendingTransactions();

        mailSignUpFragment.setEmailText(email);
    }

    @Override
    public void onMailShowResetPasswordPressed(String email) {
        MailAuthFragment mailResetPasswordFragment = new MailResetPasswordFragment();
        mailResetPasswordFragment.setListener(this);

        // Unlike sign-in and sign-up, the reset fragment is added without a tag and is found later
        // only by container id.
        this.startTransaction(true)
                .replace(this.fragmentContainer.getId(), mailResetPasswordFragment)
                .addToBackStack(BACKSTACK_RECORD_MAIL_RESET)
                .commit();

        this.getActivity().getSupportFragmentManager().executePendingTransactions();

        mailResetPasswordFragment.setEmailText(email);
    }

    /**
     * Detaching this fragment while it is added tears down its view (onDestroyView removes the
     * colour listener) but keeps it in the FragmentManager, and popping the back stack reattaches
     * it. The four animations are, in order, enter, exit, pop-enter and pop-exit.
     */
    private FragmentTransaction startTransaction(boolean hasAnimation) {

        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();

        if (hasAnimation) {
            transaction.setCustomAnimations(R.anim.slide_from_bottom_fade, R.anim.fade_exit, R.anim.fade_enter, R.anim.slide_to_bottom_fade);
        }

        if (this.isAdded()) {
            transaction.detach(this);
        }

        return transaction;
    }

    @Override
    public void onMailSignInPressed(String email, String password) {

        // The host shows its loading state before the request starts; the false below means no new
        // user is created.
        SignInFragmentListener listener = this.getListener();
        if (listener != null) {
            listener.onStartLoading();
        }

        this.mailSignIn(email, password, false);
    }

    @Override
    public void onMailSignUpPressed(String email, String password) {

        // Same as mail sign-in, except the true flag asks the server to create the user.
        SignInFragmentListener listener = this.getListener();
        if (listener != null) {
            listener.onStartLoading();
        }

        this.mailSignIn(email, password, true);
    }

    private void mailSignIn(String email, String password, boolean isSignUp) {
        // A null service makes the retry action in onUserSignedIn do nothing for mail. The email
        // goes in as token1 and the password as token2.
        this.signIn(null, "news360", email, password, isSignUp);
    }

    /**
     * The anonymous listener captures service, so a failed social sign-in can be retried with the
     * same authorized service.
     */
    private void signIn(final Service service, String serviceName, String token1, String token2, boolean isSignUp) {
        this.dataHolder.signIn(service, serviceName, null, token1, token2, null, isSignUp, null, new UserDataHolder.UserSignInListener() {
            @Override
            public void onUserSignedIn(UserDataHolder dataHolder, UserSignIn userSignIn, Exception e) {
                SignInFragment.this.onUserSignedIn(service, userSignIn, e);
            }
        });
    }

    @Override
    public void onMailResetPasswordPressed(String email) {

        SignInFragmentListener listener = this.getListener();
        if (listener != null) {
            listener.onStartLoading();
        }

        // On completion the result goes to onUserPasswordReset, which informs the host and, on
        // success, returns to the previous mail screen.
        this.dataHolder.resetUserPassword(email, new UserDataHolder.UserPasswordResetCallback() {
            @Override
            public void onComplete(UserResetPasswordCommand command, Exception error) {
                onUserPasswordReset(command, error);
            }
        });

    }

    private void onUserSignedIn(final Service service, final UserSignIn signIn, final Exception exception) {

        // On success, completion waits for the profile holder to change, so the host is notified
        // only after the profile reflects the new account.
        if (exception == null && signIn.isSuccessful()) {
            this.isNewUser = signIn.isNew();
            this.userName = signIn.getName();

            this.getProfileHolder().addStateListener(this);

        } else {
            SignInFragmentListener listener = this.getListener();
            if (listener != null) {

                SignErrorPresenter presenter = new SignErrorPresenter();

                presenter.show(listener.getSnackbar(), signIn, new SignErrorPresenter.ErrorCallbackAdapter() {
                    @Override
                    public void onAction() {
                        if (service != null) {
                            // The retry inverts createUser: a first attempt sent with createUser
                            // true is retried with false, and the reverse.
                            startSignInProcess(service, !signIn.isCreateUser());
                        }
                    }

                    @Override
                    public void onFinish(boolean actionExecuted) {

                        SignInFragmentListener listener = getListener();
                        // When the snackbar action ran, a new attempt is already under way and
                        // will report its own result, so completion is reported only when no
                        // action was taken.
                        if (listener != null && !actionExecuted) {
                            listener.onSignInCompleted(signIn.isNew(), userName, exception);
                        }

                    }
                });
            }
        }
    }

    /**
     * The host always hears the result first. On success the reset screen is popped at once, so
     * the container again holds the previous mail fragment. That fragment is cast to
     * MailAuthFragment and given the email.
     */
    public void onUserPasswordReset(UserResetPasswordCommand command, Exception error) {

        SignInFragmentListener listener = this.getListener();
        if (listener != null) {
            listener.onUserPasswordReset(command, error);
        }

        if (error == null && command.isSuccess()) {

            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            fragmentManager.popBackStackImmediate();

            MailAuthFragment mailAuthFragment = (MailAuthFragment) fragmentManager.findFragmentById(this.fragmentContainer.getId());
            mailAuthFragment.onResetPasswordSuccess(command.getEmail());
        }
    }

    @Override
    public void onProfileHolderStateChanged() {

        // Posting to the main handler runs the host callback on the UI thread, whichever thread
        // reports the change. The listener removes itself so completion is reported once; with no
        // host listener it stays registered for the next change.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SignInFragmentListener listener = getListener();
                if (listener != null) {
                    getProfileHolder().removeStateListener(SignInFragment.this);

                    listener.onSignInCompleted(isNewUser, userName, null);
                }
            }
        });
    }

    /**
     * Reads the name of the top back-stack entry and requires a non-empty stack. Top mailSignIn
     * with no mailSignUp anywhere gives true; a stack of [mailSignUp, mailSignIn] gives false; any
     * other top entry gives false.
     */
    @Override
    public boolean needNextButton() {
        FragmentManager manager = this.getFragmentManager();
        // getName is called on the result, so the top entry needs a non-null name; every entry
        // added in this class has one.
        String name = manager.getBackStackEntryAt(manager.getBackStackEntryCount() -1).getName();

        if (name.equals(BACKSTACK_RECORD_MAIL_SIGNIN)) {
            return !hasFragment(BACKSTACK_RECORD_MAIL_SIGNUP);
        } else if (name.equals(BACKSTACK_RECORD_MAIL_SIGNUP)) {
            return !hasFragment(BACKSTACK_RECORD_MAIL_SIGNIN);
        } else {
            return false;
        }
    }

    /**
     * Scans every back-stack entry; calling equals on fragmentName makes entries with null names
     * count as no match.
     */
    private boolean hasFragment(String fragmentName) {

        FragmentManager manager = this.getFragmentManager();
        for (int i = 0, N = manager.getBackStackEntryCount(); i< N; i++) {
            FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(i);
            if (fragmentName.equals(backStackEntry.getName())) {
                return true;
            }
        }

        return false;
    }

    public void setSignUp(boolean isSignUp) {
        this.isSignUp = isSignUp;
    }

    public void setPremiumSignUp(boolean isPremiumSignUp) {
        this.isPremiumSignUp = isPremiumSignUp;
    }

    /**
     * Depends on getActivity, so it must be called only while the fragment is attached to an
     * activity.
     */
    public ProfileHolder getProfileHolder() {
        return GApp.getProfileHolder(this.getActivity());
    }

    public SignInFragmentListener getListener() {
        return this.getActivity() instanceof SignInFragmentListener ? (SignInFragmentListener) this.getActivity() : null;
    }

    /**
     * Satisfies the mail fragments' listener by passing the host's snackbar through; returns null
     * when there is no host listener.
     */
    @Override
    public Snackbar getSnackbar() {
        SignInFragmentListener listener = this.getListener();
        return listener != null ? listener.getSnackbar() : null;
    }

    @Override
    public void onColorSchemeChanged() {
        this.updateColorScheme();
    }

    /**
     * The header gets the blocker text colour of the current main scheme, and the terms text with
     * its link spans is rebuilt as well.
     */
    private void updateColorScheme() {
        this.updateHeaderColor();

        this.buildInIntroTermsOfUseText();
    }

    private void updateHeaderColor() {
        this.headerTextView.setTextColor(this.getMainColorScheme().getBlockerTextColor());
    }
}
