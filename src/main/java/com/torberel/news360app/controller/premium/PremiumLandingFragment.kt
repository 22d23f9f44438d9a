/*
 * A Fragment acting as the passive view of a premium subscription screen: it builds its presenter
 * at construction, starts it in onCreate, destroys it in onDestroy, and after inflation wires
 * listeners, colors and typefaces before calling presenter.onViewReady. User actions such as
 * product taps, retry, manage subscription, invite, links and dialog buttons are forwarded to the
 * presenter. The presenter drives the screen back through the overridden setters and show methods,
 * which look views up with requireView on every call, so they only work while a view exists. Three
 * product buttons are addressed by index 0 to 2, and the sign-up flow reports back through
 * onActivityResult.
 */
package com.torberel.news360app.controller.premium

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.controller.settings.SettingsInvitationViewBinder
import com.torberel.news360app.controller.share.InvitationShare
import com.torberel.news360app.controller.signin.SignInActivity
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.model.subscription.SubscriptionManager
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.settings.GlobalDefs
import com.torberel.news360app.statistics.N360Statistics
import com.torberel.news360app.statistics.N360StatisticsDispatcher
import com.torberel.news360app.tools.UIUtils
import com.torberel.news360app.tools.connectivity.ConnectivityManager
import com.torberel.news360app.ui.span.TapStateClickableSpan
import com.torberel.news360app.ui.span.TapStateLinkMovementMethod
import com.torberel.news360app.utils.ViewColorUtils
import com.torberel.news360app.view.settings.SettingsInvitationView

/**
 * The dependency constructor lets callers inject collaborators, so the lint check on non-default
 * fragment constructors is suppressed; the no-argument constructor below fetches the same
 * dependencies from GApp and is the one the framework can use when it recreates the fragment.
 */
@SuppressLint("ValidFragment")
class PremiumLandingFragment constructor(
    subscriptionManager: SubscriptionManager,
    profileHolder: ProfileHolder,
    statistics: N360Statistics,
    settingsManager: SettingsManager
) : BaseFragment(), PremiumLandingContract.View<PremiumLandingPresenter<*>> {
    /**
     * Request code for the sign-up activity; onActivityResult only reacts to results carrying this
     * value.
     */
    val SIGN_IN_REQUEST_CODE = 10005

    /**
     * Assigned in init, so the presenter exists before onCreate or any other lifecycle callback
     * can reach it.
     */
    val presenter: PremiumLandingPresenter<PremiumLandingFragment>

    /**
     * Resolves every dependency from the GApp singleton, so a fragment recreated by the system
     * gets the same kind of presenter as one built with explicit arguments.
     */
    constructor() : this(
        GApp.instance.getSubscriptionManager(),
        GApp.getProfileHolder(GApp.instance),
        N360StatisticsDispatcher.getProxy(GApp.instance),
        SettingsManager.getInstance(GApp.instance)
    )

    /**
     * The presenter receives this fragment as its view while no layout exists yet; view setters
     * here call requireView and only work after onCreateView.
     */
    init {
        presenter = PremiumLandingPresenter(
            this, subscriptionManager, profileHolder,
            statistics = statistics, settingsManager = settingsManager
        )
    }

    /**
     * start runs before the layout is inflated, so it always precedes the onViewReady call made in
     * onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.start()
    }

    /**
     * Paired with start in onCreate, so the presenter lives exactly as long as the fragment
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_premium_landing, null)
    }

    /**
     * All listeners, colors, typefaces and loader setup finish before presenter.onViewReady, so
     * anything the presenter shows at that point lands on a fully prepared layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Swallow clicks so they don't reach views underneath
        view.setOnClickListener { }
        bindProductErrorView()
        bindProductsListeners(productButtons())
        bindManageSubscription()
        updateColors()
        applyTypefaces()
        initInvitationView()
        initLoaderView()

        presenter.onViewReady()
    }

    /**
     * The retry button inside the products error block asks the presenter to load the products
     * again.
     */
    private fun bindProductErrorView() {
        requireView().findViewById<TextView>(R.id.productsTryAgainButton)
            .setOnClickListener { view -> presenter.onLoadProductsPressed() }
    }

    /**
     * The same invitation view is looked up three times: to route invite taps to the presenter, to
     * hide its divider, and to hand it to a SettingsInvitationViewBinder.
     */
    private fun initInvitationView() {
        requireView().findViewById<SettingsInvitationView>(R.id.invitation).inviteButton
            .setOnClickListener { view -> presenter.onClickInvite() }
        requireView().findViewById<SettingsInvitationView>(R.id.invitation).setDividerVisible(false)

        val binder = SettingsInvitationViewBinder()
        val invitationView: SettingsInvitationView = requireView().findViewById(R.id.invitation)
        binder.bind(invitationView, true)
    }

    /**
     * The invite section and the unlockFeature block are mutually exclusive: when one is VISIBLE
     * the other is GONE, so exactly one of them takes space.
     */
    fun showInviteSection(visible: Boolean) {
        val invitationView: SettingsInvitationView = requireView().findViewById(R.id.invitation)
        invitationView.visibility = if (visible) View.VISIBLE else View.GONE

        val unlockFeatureView: FrameLayout = requireView().findViewById(R.id.unlockFeature)
        unlockFeatureView.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun initLoaderView() {
        // Swallow clicks while the loader covers the screen
        requireView().findViewById<FrameLayout>(R.id.fullScreenLoading)
            .setOnClickListener { }
    }

    /**
     * Margins are set in code as 10dp top and 16dp bottom, converted to pixels; the cast needs the
     * container's layout params to be MarginLayoutParams or it throws ClassCastException.
     */
    private fun bindManageSubscription() {
        val container: View = requireView().findViewById(R.id.manageSubscription)
        val layoutParams: ViewGroup.MarginLayoutParams =
            container.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = UIUtils.convertDipToPixels(10f).toInt()
        layoutParams.bottomMargin = UIUtils.convertDipToPixels(16f).toInt()

        // The manage-subscription row reuses the R.id.text child layout that the product buttons
        // also use, so its label is set here rather than in XML.
        val textView: TextView =
            requireView().findViewById<View>(R.id.manageSubscription).findViewById(R.id.text)

        textView.text = getString(R.string.premium_landing_manage_subscription)

        requireView().findViewById<View>(R.id.manageSubscription)
            .setOnClickListener(View.OnClickListener { v -> presenter.onManageSubscriptionPressed() })
    }

    /**
     * Headings get the settings text color and body lines the premium landing text color, both
     * read from the main color scheme; the five title and feature pairs follow that split.
     */
    private fun updateColors() {
        val titleColor: Int = getMainColorScheme().getSettingsTextColor()
        val textColor: Int = getMainColorScheme().getPremiumLandingTextColor()
        ViewColorUtils.updateProgressBarColor(requireView().findViewById(R.id.productsLoader))

        requireView().findViewById<LinearLayout>(R.id.root)
            .setBackgroundColor(getMainColorScheme().getBackgroundColor())

        requireView().findViewById<TextView>(R.id.unlockFeatureTitle).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.unlockFeatureDescription).setTextColor(textColor)

        requireView().findViewById<TextView>(R.id.premiumLandingTitle).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.titleOne).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.titleTwo).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.titleThree).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.titleFour).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.titleFive).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.featureOne).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.featureTwo).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.featureThree).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.featureFour).setTextColor(textColor)
        requireView().findViewById<TextView>(R.id.featureFive).setTextColor(textColor)

        requireView().findViewById<TextView>(R.id.currentProductTitle).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.currentProductDescription).setTextColor(textColor)

        requireView().findViewById<TextView>(R.id.productsTitle).setTextColor(titleColor)
        requireView().findViewById<TextView>(R.id.productsErrorText).setTextColor(textColor)
    }

    /**
     * Each listener captures its own index, so a tap on the first button in the list reports 0,
     * the second 1 and the third 2, matching the order productButtons returns.
     */
    private fun bindProductsListeners(
        productButtons: List<View>
    ) {
        val count: Int = productButtons.size
        for (index in 0 until count) {
            productButtons[index]
                .setOnClickListener(View.OnClickListener { view -> presenter.onProductPressed(index) })
        }
    }

    /**
     * Headings use the SemiBold default typeface and body text the regular one; both come from
     * FontsManager and are passed to setTypeface as they are.
     */
    private fun applyTypefaces() {
        val fontsManager: FontsManager = FontsManager.getInstance(getContext())
        val regularTypeface: Typeface? = fontsManager.getDefaultTypeface()
        val boldTypeface: Typeface? = fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold)

        requireView().findViewById<TextView>(R.id.premiumLandingTitle).setTypeface(boldTypeface)

        requireView().findViewById<TextView>(R.id.unlockFeatureTitle).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.unlockFeatureDescription)
            .setTypeface(regularTypeface)

        requireView().findViewById<TextView>(R.id.titleOne).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.titleTwo).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.titleThree).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.titleFour).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.titleFive).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.featureOne).setTypeface(regularTypeface)
        requireView().findViewById<TextView>(R.id.featureTwo).setTypeface(regularTypeface)
        requireView().findViewById<TextView>(R.id.featureThree).setTypeface(regularTypeface)
        requireView().findViewById<TextView>(R.id.featureFour).setTypeface(regularTypeface)
        requireView().findViewById<TextView>(R.id.featureFive).setTypeface(regularTypeface)

        requireView().findViewById<TextView>(R.id.productsTitle).setTypeface(boldTypeface)
        requireView().findViewById<View>(R.id.product1).findViewById<TextView>(R.id.text)
            .setTypeface(regularTypeface)
        requireView().findViewById<View>(R.id.product2).findViewById<TextView>(R.id.text)
            .setTypeface(regularTypeface)
        requireView().findViewById<View>(R.id.product3).findViewById<TextView>(R.id.text)
            .setTypeface(regularTypeface)

        requireView().findViewById<TextView>(R.id.productsErrorText).setTypeface(regularTypeface)
        requireView().findViewById<TextView>(R.id.productsTryAgainButton)
            .setTypeface(regularTypeface)

        requireView().findViewById<View>(R.id.manageSubscription).findViewById<TextView>(R.id.text)
            .setTypeface(regularTypeface)

        requireView().findViewById<TextView>(R.id.currentProductTitle).setTypeface(boldTypeface)
        requireView().findViewById<TextView>(R.id.currentProductDescription)
            .setTypeface(regularTypeface)
    }

    /**
     * Shares currentProductTitle with setCurrentProductIsManagedByAnotherPlatform, so whichever of
     * the two runs last decides whether that title is shown.
     */
    override fun setManageSubscriptionVisible(visible: Boolean) {
        val isVisibleAsInt: Int = getVisibleOrGone(visible)
        requireView().findViewById<TextView>(R.id.currentProductTitle).setVisibility(isVisibleAsInt)
        requireView().findViewById<View>(R.id.manageSubscription)
            .setVisibility(isVisibleAsInt)
    }

    /**
     * When visible, the full message comes from one string resource and the substring given by a
     * second resource becomes a tappable link; the link text must occur inside the message for the
     * span range to be valid. When hidden, the old description text stays in place.
     */
    override fun setCurrentProductIsManagedByAnotherPlatform(visible: Boolean) {
        val isVisibleAsInt: Int = getVisibleOrGone(visible)
        requireView().findViewById<TextView>(R.id.currentProductTitle).setVisibility(isVisibleAsInt)
        requireView().findViewById<TextView>(R.id.currentProductDescription)
            .setVisibility(isVisibleAsInt)
        if (visible) {
            val applicationName: String =
                getString(R.string.premium_landing_current_subscription_from_ios)
            val link: String = getString(R.string.premium_landing_ios_subscription_link)
            val spannableText: SpannableStringBuilder = SpannableStringBuilder(applicationName)
            val linkIndex: Int = spannableText.indexOf(link)
            spannableText.setSpan(
                getLinkSpan(link),
                linkIndex,
                linkIndex + link.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            requireView().findViewById<TextView>(R.id.currentProductDescription)
                .setText(spannableText)
            // A highlight color of 0 removes the tap highlight, and the link movement method is
            // what lets the ClickableSpan receive taps at all.
            requireView().findViewById<TextView>(R.id.currentProductDescription).setHighlightColor(0)
            requireView().findViewById<TextView>(R.id.currentProductDescription)
                .setMovementMethod(TapStateLinkMovementMethod.getInstance())
        }
    }

    /**
     * productIndex must be 0, 1 or 2, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun setProductVisible(productIndex: Int, visible: Boolean) {
        productButtons().get(productIndex)
            .setVisibility(getVisibleOrGone(visible))
    }

    /**
     * A non-empty discountText is drawn at 14sp inside the name. Example: name "Yearly $29.99 Save
     * 40%" with discount "Save 40%" gives indexOf 14, so the span covers 14 to 22. An empty
     * discount leaves the name plain, and a non-empty one must occur in the name.
     */
    override fun setProductName(
        productIndex: Int,
        name: String,
        discountText: String
    ) {
        var productName: CharSequence = name
        if (discountText.length > 0) {
            val spannableText: SpannableStringBuilder = SpannableStringBuilder(productName)
            val discountTextIndex: Int = productName.indexOf(discountText)
            spannableText.setSpan(
                AbsoluteSizeSpan(
                    UIUtils.convertSpToPixels(14f).toInt()
                ),
                discountTextIndex,
                discountTextIndex + discountText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            productName = spannableText
        }
        productButtons().get(productIndex)
            .findViewById<TextView>(R.id.text)
            .setText(productName)
    }

    /**
     * getVisibility hides with INVISIBLE, so the products block keeps its space and the layout
     * does not jump when loading, error and product states swap.
     */
    override fun setProductsVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.products)
            .setVisibility(getVisibility(visible))
    }

    override fun setProductsErrorVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.productsError)
            .setVisibility(getVisibility(visible))
    }

    override fun setProductsLoadingVisible(visible: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.productsLoader)
            .setVisibility(getVisibility(visible))
    }

    override fun setPurchaseLoaderVisible(visible: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.fullScreenLoading)
            .setVisibility(getVisibility(visible))
    }

    /**
     * A null text hides the title with GONE and keeps its previous text; an empty string still
     * shows the title, just with nothing in it.
     */
    override fun setProductsTitle(text: String?) {
        val visible: Boolean = text != null

        requireView().findViewById<TextView>(R.id.productsTitle)
            .setVisibility(getVisibleOrGone(visible))

        if (visible) {
            requireView().findViewById<TextView>(R.id.productsTitle).setText(text)
        }
    }

    /**
     * Same null rule as setProductsTitle: null hides the description, any other value, empty
     * included, is shown.
     */
    override fun setCurrentProductDescription(text: String?) {
        val visible: Boolean = text != null

        requireView().findViewById<TextView>(R.id.currentProductDescription)
            .setVisibility(getVisibleOrGone(visible))

        if (visible) {
            requireView().findViewById<TextView>(R.id.currentProductDescription).setText(text)
        }
    }

    /**
     * The spinner and the label swap within the same button, both using INVISIBLE so the button
     * keeps its size; while loading, the button is made unclickable so further taps on it are not
     * dispatched.
     */
    override fun setPurchaseLoadingVisible(visible: Boolean, productIndex: Int) {
        val productButton: FrameLayout = productButtons().get(productIndex)

        productButton.findViewById<ProgressBar>(R.id.progress)
            .setVisibility(getVisibility(visible))
        productButton.findViewById<TextView>(R.id.text)
            .setVisibility(getVisibility(!visible))

        productButton.setClickable(!visible)
    }

    /**
     * The span is tinted with the article color scheme's source color, and a tap sends the link
     * string to the presenter instead of opening it here.
     */
    private fun getLinkSpan(link: String): ClickableSpan {
        return object : TapStateClickableSpan(
            getArticleColorScheme()
                .getSourceColor()
        ) {
            override fun onClick(widget: View) {
                presenter.onLinkClicked(link)
            }
        }
    }

    /**
     * Tapping Cancel and cancelling the dialog with back or an outside touch both report
     * onTryAgainCancelled; a button tap only dismisses, so each route fires one callback. The
     * retry button is added only when tryAgainVisible is true.
     */
    override fun showPurchaseError(isNetworkErrorPossible: Boolean, tryAgainVisible: Boolean) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(getContext(), R.style.AlertDialogStyle)
        builder.setMessage(getErrorTitle(isNetworkErrorPossible))
            .setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialogInterface, i -> presenter.onTryAgainCancelled() })
        if (tryAgainVisible) {
            builder.setPositiveButton(R.string.error_try_again_button,
                DialogInterface.OnClickListener { dialogInterface, i -> presenter.onTryAgainPressed() })
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface ->
            presenter.onTryAgainCancelled()
        })
        alertDialog.show()
    }

    /**
     * getActivity is null once the fragment is detached, so InvitationShare receives a nullable
     * activity.
     */
    override fun showInvitationView(profile: Profile) {
        InvitationShare(getActivity() as Activity?).showShareDialogIfNeeded(profile)
    }

    /**
     * Opens the link with a generic ACTION_VIEW intent, so whatever app handles that URI scheme
     * shows it.
     */
    override fun openUrl(link: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /**
     * The listener is set right after show and reports the popover's dismissal to the presenter.
     */
    override fun showPremiumPopover() {
        val dialog: PremiumSubscriptionDialog = PremiumSubscriptionDialog.createDialog()
        dialog.show(getFragmentManager()!!, "PremiumPopover")
        dialog.listener = object : PremiumSubscriptionDialog.Listener {
            override fun onDismiss() {
                presenter.onPremiumPopoverDismissed()
            }
        }
    }

    /**
     * The Done button has no handler of its own; dismissal by that button or by back goes through
     * the dismiss listener, so the presenter hears about it once.
     */
    override fun showSubscriptionChangedDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(getContext(), R.style.AlertDialogStyle)

        builder.setMessage(R.string.premium_subscription_change)
            .setPositiveButton(R.string.done, null)

        builder.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface ->
            presenter.onSubscriptionChangedDialogDismissed()
        })

        builder.create().show()
    }

    /**
     * The result is set before finish so the calling activity receives it; both steps are skipped
     * when the fragment is no longer attached.
     */
    override fun finish(resultCode: Int) {
        if (getActivity() != null) {
            getActivity()!!.setResult(resultCode)
        }
        if (getActivity() != null) {
            getActivity()!!.finish()
        }
    }

    /**
     * Lets the presenter check that the layout exists before calling setters that rely on
     * requireView.
     */
    override fun isViewReady(): Boolean {
        return getView() != null
    }

    /**
     * The cast throws when the fragment is not attached, so this is only valid between attach and
     * detach.
     */
    override fun getViewActivity(): Activity {
        return super.getActivity() as Activity
    }

    /**
     * Both extras flag a premium sign-up for SignInActivity; the outcome returns to
     * onActivityResult under SIGN_IN_REQUEST_CODE.
     */
    override fun openSignUp() {
        val intent: Intent = Intent(getActivity(), SignInActivity::class.java)
        intent.putExtra("IS_SIGN_UP_PARAM", true)
        intent.putExtra("IS_PREMIUM_SIGN_UP_PARAM", true)
        startActivityForResult(intent, SIGN_IN_REQUEST_CODE)
    }

    /**
     * RESULT_OK becomes true; any other code, cancellation included, becomes false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SIGN_IN_REQUEST_CODE) {
            presenter.onSignUpComplete(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * The connection message is chosen only when the presenter allows a network cause and the
     * device is offline; otherwise the generic purchase error is used. Both messages are formatted
     * with the app name.
     */
    private fun getErrorTitle(isNetworkErrorPossible: Boolean): String {
        return if (isNetworkErrorPossible && !ConnectivityManager.getInstance().isDeviceOnline()) {
            getString(R.string.premium_landing_purchase_connection_error, GlobalDefs.APP_NAME)
        } else {
            getString(R.string.premium_landing_purchase_error, GlobalDefs.APP_NAME)
        }
    }

    /**
     * Returns INVISIBLE rather than GONE, so hidden views still take up layout space.
     */
    private fun getVisibility(isVisible: Boolean): Int {
        return if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Returns GONE, removing the view from layout so siblings close the gap.
     */
    private fun getVisibleOrGone(isVisible: Boolean): Int {
        return if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A fresh list is built on every call from the current view; positions 0, 1 and 2 map to
     * product1, product2 and product3, and each must be a FrameLayout or the cast throws.
     */
    private fun productButtons(): List<FrameLayout> {
        return listOf(
            requireView().findViewById<View>(R.id.product1) as FrameLayout,
            requireView().findViewById<View>(R.id.product2) as FrameLayout,
            requireView().findViewById<View>(R.id.product3) as FrameLayout
        )
    }
}
