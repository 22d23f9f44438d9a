/*
 * Shows a dialog that lists the editions of an action-promo card and passes the user's choice and
 * image requests on to a listener. setCard must be called before the view is created, because
 * onCreateView reads card.getEditions() to build the adapter. The fragment is the adapter's
 * listener: a changed edition goes to Listener.onChangeEdition together with the card, and image
 * requests go to Listener.loadImage. The listener is cleared on dismiss and on cancel, so later
 * adapter callbacks do nothing. The root view's margins are recomputed when view state is restored
 * and again on each configuration change.
 */
package com.torberel.news360app.controller.actionpromo;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseDialogFragment;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.settings.editions.EditionsAdapter;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.actionpromo.EditionsCard;
import com.torberel.news360app.model.entity.Edition;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoEditionsDialog extends BaseDialogFragment implements EditionsAdapter.EditionsAdapterListener {
    private ActionPromoEditionsDialog.Listener listener;
    private ListView editionsList;
    private EditionsAdapter adapter;
    private View root;
    private EditionsCard card;


    public ActionPromoEditionsDialog() {
    }

    public void setCard(EditionsCard card) {
        this.card = card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area, and a theme of 0 keeps the default
        // dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent. It is kept in root so updateMargins can adjust it
        // later.
        View view = View.inflate(getActivity(), R.layout.ap_editions_dialog, null);
        this.editionsList = (ListView) view.findViewById(R.id.list_view);
        this.adapter = new EditionsAdapter(getActivity(), card.getEditions(), R.layout.edition_dialog_row);
        this.adapter.setListener(this);
        this.editionsList.setAdapter(this.adapter);
        root = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the list.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        this.updateMargins();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateMargins();
    }

    /**
     * The cast needs the root's layout params to already be MarginLayoutParams. The top margin
     * comes from the base activity's translucent popup padding, and the other three sides share
     * local_edge_offset. setLayoutParams is called again so the changed margins are applied.
     */
    private void updateMargins() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.root.getLayoutParams();
        int popOffset = getActivity().getResources().getDimensionPixelOffset(R.dimen.local_edge_offset);
        lp.topMargin = getBaseActivity().getTranslucentPopupTopPadding();
        lp.bottomMargin = popOffset;
        lp.leftMargin = popOffset;
        lp.rightMargin = popOffset;
        this.root.setLayoutParams(lp);
    }

    @Override
    public void onEditionsAdapterChangedEdition(Edition edition) {
        if (listener != null) {
            listener.onChangeEdition(card, edition);
        }
    }

    @Override
    public boolean isCurrentEdition(Edition edition) {
        // Editions are matched by id against the profile's current edition, not by object
        // identity.
        return GApp.getProfile(getActivity()).getEdition().getId() == edition.getId();
    }

    @Override
    public void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion) {
        if (listener != null) {
            // The size the adapter asks for is ignored, and SMALL is always requested.
            listener.loadImage(image, ImageCommand.ImageSize.SMALL, completion);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the listener here stops any further callbacks once the dialog is gone.
        this.listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.listener = null;
    }

    public interface Listener {
        void onChangeEdition(EditionsCard card, Edition edition);
        void loadImage(Image image, ImageCommand.ImageSize imageSize, ImageCompletion completion);
    }
}
