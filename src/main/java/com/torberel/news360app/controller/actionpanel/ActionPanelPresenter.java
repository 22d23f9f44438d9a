/*
 * Shows an action panel built by an ActionPanelBinder, either as a bottom sheet dialog on
 * smartphones or as a popup anchored to a view on other devices. In both cases createView inflates
 * the binder's layout, routes row clicks back here and lets the binder fill it. A row click
 * forwards the row's view id to the Listener and then dismisses whichever container was created.
 * The window and dialog fields keep the last shown container, and dismiss() checks the window
 * first.
 */
package com.torberel.news360app.controller.actionpanel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torberel.news360app.R;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.view.actionpanel.ActionPanel;

public class ActionPanelPresenter implements ActionPanel.Listener {
    private PopupWindow window;
    private BottomSheetDialog dialog;

    /**
     * Optional; a null listener means clicks and dismissals are not reported.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the container by device type, then records the menu opening for the given place
     * after the panel is shown.
     */
    public void present(ActionPanelBinder binder, View anchorView, N360Statistics.ArticlePlace place) {
        Context context = anchorView.getContext();

        if (DeviceManager.getInstance(context).isSmartphone()) {
            showBottomSheetDialog(binder, context);
        } else {
            showPopup(binder, anchorView);
        }

        N360StatisticsDispatcher.getProxy(context).openActionMenu(place);
    }

    private void showBottomSheetDialog(ActionPanelBinder binder, Context context) {
        dialog = new BottomSheetDialog(context);
        ActionPanel panel = createView(binder, context);
        panel.applyTopRoundedCorners();
        dialog.setContentView(panel);
        // Touch-outside or back dismissals arrive here and reach only the protected onDismissed
        // hook, not Listener.onDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissed();
            }
        });

        // Called after setContentView, because only then does the panel have the bottom sheet
        // container as its parent; fully expanded, the whole panel shows at once.
        expandBottomSheet(panel);

        dialog.show();
    }

    private void expandBottomSheet(ActionPanel panel) {
        View parent = (View) panel.getParent();

        if (parent != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    private void showPopup(ActionPanelBinder binder, View anchorView) {
        createPopupWindow(binder, anchorView);
        showPopupWindow(anchorView);
    }

    private void createPopupWindow(ActionPanelBinder binder, View anchorView) {
        ActionPanel panel = createView(binder, anchorView.getContext());
        panel.applyRoundedCorners();
        // A zero MeasureSpec is UNSPECIFIED, so the panel measures to its natural size, which
        // becomes the popup's width and height.
        panel.measure(0, 0);

        window = new PopupWindow(panel, panel.getMeasuredWidth(), panel.getMeasuredHeight(), true);
        // A background drawable lets outside touches dismiss the popup, and a transparent one
        // leaves the panel's rounded corners visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });

        // The content view must be focusable to receive key events such as the menu key below.
        window.getContentView().setFocusableInTouchMode(true);
        window.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // The dismissal is posted so that it runs after this key event has been
                    // handled.
                    window.getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            window.dismiss();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        window.setAnimationStyle(R.style.popups_animation_style);
    }

    private void showPopupWindow(View anchorView) {
        View parentView = anchorView.getRootView();

        Rect anchorRect = new Rect();
        anchorView.getGlobalVisibleRect(anchorRect);

        int windowHeight = UIUtils.getWindowHeight(anchorView.getContext());

        // The popup drops below the anchor's top when it fits; otherwise its bottom lines up with
        // the anchor's bottom. Example: top 1500, anchor height 100, popup height 600, window 1920
        // gives 2100 > 1920, so y = -500 and the popup spans 1000 to 1600.
        int y = anchorRect.top + window.getHeight() > windowHeight ? -window.getHeight() + anchorView.getHeight() : 0;
        // A negative offset lines up the popup's right edge with the anchor's right edge.
        int x = -window.getWidth() + anchorView.getWidth();

        // If that would run off the left screen edge, the popup lines up with the anchor's left
        // edge instead. Example: left 50, anchor width 100, popup width 400 gives x = -300, and
        // since 50 - 300 < 0, x becomes 0.
        x = anchorRect.left + x < 0 ? 0 : x;

        window.showAtLocation(parentView, Gravity.NO_GRAVITY, anchorRect.left + x, anchorRect.top + y);
    }

    private ActionPanel createView(ActionPanelBinder binder, Context context) {
        // With a null root, the layout's own root layout params are not applied.
        ActionPanel panel = (ActionPanel) LayoutInflater.from(context).inflate(binder.getActionPanelId(), null);
        // The listener is set before the binder runs, so every row click reaches onRowClicked.
        panel.setListener(this);
        binder.bindPanel(panel);

        return panel;
    }

    @Override
    public void onRowClicked(View view) {
        if (listener != null) {
            listener.onClicked(view.getId());
        }

        dismiss();
    }

    /**
     * Reports Listener.onDismissed only when a container exists.
     */
    public void dismiss() {
        boolean dismissed = true;

        if (window != null) {
            window.dismiss();
        } else if (dialog != null) {
            dialog.dismiss();
        } else {
            dismissed = false;
        }

        if (dismissed && listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Empty hook, called when a popup or dialog closes; subclasses may override it.
     */
    protected void onDismissed() {

    }

    public interface Listener {
        void onClicked(int id);
        void onDismissed();
    }
}
