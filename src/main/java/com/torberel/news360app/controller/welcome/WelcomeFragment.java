/*
 * Shows a welcome screen with a promo area on top and a row of sign-in and skip buttons below, and
 * passes button taps to a Listener. onViewCreated adopts the hosting activity as the listener when
 * it implements Listener, builds the top promo holder, and stores the bottom container before
 * wiring the buttons, because every button getter searches inside that container. Each tap checks
 * the listener first, so taps made while no listener is set are dropped. Each resume locks
 * smartphones to portrait.
 */
package com.torberel.news360app.controller.welcome;

import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.controller.BaseFragment;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoListWelcomeViewHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

public class WelcomeFragment extends BaseFragment {

    /**
     * Callbacks for the hosting screen: one for a sign-in choice, carrying the chosen SignIn type,
     * and one for skipping sign-in.
     */
    public interface Listener {

        void onWelcomeSocialPressed(SettingsManager.SignIn signIn);

        void onWelcomeSkipPressed();

    }

    /**
     * Stays null until set here or by setListener; both click handlers check for null before
     * calling it.
     */
    private Listener listener;
    private ActionPromoListWelcomeViewHolder topViewHolder;
    private ViewGroup socialContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the view is returned unattached and the framework adds it to
        // the container itself.
        return inflater.inflate(R.layout.fragment_welcome, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only an activity that implements Listener is adopted; otherwise any listener passed
        // earlier to setListener is kept.
        if(getActivity() instanceof Listener) {
            setListener((Listener) getActivity());
        }

        topViewHolder = new ActionPromoListWelcomeViewHolder(view.findViewById(R.id.top_part), true);
        updateTopPartLayout();

        // Must be assigned before initializeButtons, since every button getter calls findViewById
        // on this container.
        socialContainer = view.findViewById(R.id.bottom_part);

        initializeButtons();

        // Consume clicks so they don't reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so portrait is requested again each time the
        // fragment returns to the foreground.
        requestPortraitOrientation();
    }

    private void updateTopPartLayout() {
        topViewHolder.updateLayout();
        // After the full-screen layout is applied, the card background image is cleared so only
        // the remaining content shows.
        topViewHolder.applyFullScreenLayout();
        ImageView promoBackgroundView = topViewHolder.itemView.findViewById(R.id.card_background);
        promoBackgroundView.setImageDrawable(null);
    }

    private void requestPortraitOrientation() {
        BaseActivity baseActivity = getBaseActivity();
        if(DeviceManager.getInstance(getContext()).isSmartphone()) {
            baseActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Each getter does a fresh lookup in socialContainer, so the skip button is looked up again in
     * initializeSkipTextView.
     */
    private void initializeButtons() {
        TextView facebookButton = getFacebookButton();
        TextView twitterButton = getTwitterButton();
        TextView googleButton = getGoogleButton();
        TextView mailButton = getMailButton();
        TextView skipButton = getSkipButton();

        applyButtonTypeface(facebookButton);
        applyButtonTypeface(twitterButton);
        applyButtonTypeface(googleButton);
        applyButtonTypeface(mailButton);
        applyButtonTypeface(skipButton);

        // Each sign-in button is bound to a fixed SignIn value; the skip button gets its own
        // handler below.
        bindListener(facebookButton, SettingsManager.SignIn.FACEBOOK);
        bindListener(twitterButton, SettingsManager.SignIn.TWITTER);
        bindListener(googleButton, SettingsManager.SignIn.GOOGLE_ID);
        bindListener(mailButton, SettingsManager.SignIn.MAIL);

        bindSkipButtonListener(skipButton);

        initializeSkipTextView();
    }

    private void applyButtonTypeface(TextView button) {
        Typeface typeface = FontsManager.getInstance(getContext()).getDefaultTypeface();
        button.setTypeface(typeface);
    }

    /**
     * The final type is captured by the click handler, so each button always reports the value it
     * was bound with.
     */
    private void bindListener(TextView button, final SettingsManager.SignIn type) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onWelcomeSocialPressed(type);
                }
            }
        });
    }

    private void bindSkipButtonListener(TextView button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onWelcomeSkipPressed();
                }
            }
        });
    }

    private void initializeSkipTextView() {
        TextView skipTextView = getSkipButton();
        // OR-ing the flag keeps any paint flags already set and adds underlining.
        skipTextView.setPaintFlags(skipTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public TextView getFacebookButton() {
        return socialContainer.findViewById(R.id.signin_facebook);
    }

    public TextView getTwitterButton() {
        return socialContainer.findViewById(R.id.signin_twitter);
    }

    public TextView getGoogleButton() {
        return socialContainer.findViewById(R.id.signin_google);
    }

    public TextView getMailButton() {
        return socialContainer.findViewById(R.id.signin_mail);
    }

    public TextView getSkipButton() {
        return socialContainer.findViewById(R.id.skip);
    }

    /**
     * Replaces any earlier listener; onViewCreated overwrites it when the activity implements
     * Listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
