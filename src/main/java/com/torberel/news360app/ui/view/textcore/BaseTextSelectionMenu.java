/*
 * Positions a floating copy and select-all popup above a text selection and keeps it there as the
 * view redraws. The constructor builds the popup through the subclass's createPopupView. show()
 * registers a pre-draw listener, so every frame calls updatePosition. That method reads the
 * selection's lines, decides whether the menu fits the visible window, and either moves the menu
 * or makes it transparent. Subclasses supply all text-layout geometry through the abstract
 * accessors, and topScreenOffset reserves space at the top of the visible area. hide(), or any
 * dismissal of the popup, removes the pre-draw listener.
 */
package com.torberel.news360app.ui.view.textcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class BaseTextSelectionMenu implements ViewTreeObserver.OnPreDrawListener {

    protected View textView;
    protected Context context;

    /**
     * Created once by createPopupWindow; mContentView is its content view, and all sizing reads
     * that view's measured size.
     */
    protected PopupWindow mPopupWindow;
    protected TextView mSelectAllButton;
    protected TextView mCopyButton;
    protected ViewGroup mContentView;

    /**
     * Menu position relative to the text view's location in its window, filled by
     * computeLocalPosition and added to that location in updatePosition(int, int).
     */
    protected int mPositionX;
    protected int mPositionY;

    /**
     * Lines holding the selection start and end, refreshed on every updatePosition(boolean) before
     * any positioning helper reads them.
     */
    protected int topLine;
    protected int bottomLine;
    /**
     * Space at the top of the visible window the menu must not cover; clipVertically and
     * needShowMenu both add it to the window's top edge.
     */
    protected int topScreenOffset;
    protected int bottomScreenOffset;

    TextViewContextMenuActionListener actionListener;

    /**
     * The popup is built here, so createPopupView runs from the base constructor, before any
     * subclass field initializers.
     */
    public BaseTextSelectionMenu(View textView, PopupWindow.OnDismissListener listener){
        this.textView = textView;
        this.context = textView.getContext();
        createPopupWindow(listener);

        final ViewGroup.LayoutParams wrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(wrapContent);
    }

    /**
     * Repositions only when the value actually changes; passing false keeps the menu visible only
     * if it is already showing and still fits.
     */
    public void setTopScreenOffset(int topScreenOffset){
        if(this.topScreenOffset != topScreenOffset){
            this.topScreenOffset = topScreenOffset;
            updatePosition(false);
        }
    }

    public void setBottomScreenOffset(int bottomScreenOffset){
        if(this.bottomScreenOffset != bottomScreenOffset){
            this.bottomScreenOffset = bottomScreenOffset;
            updatePosition(false);
        }
    }

    public void setActionListener(TextViewContextMenuActionListener actionListener){
        this.actionListener = actionListener;
    }

    /**
     * Must return the popup's root view and assign mCopyButton and mSelectAllButton, which
     * createPopupWindow dereferences right after this call.
     */
    protected abstract View createPopupView();

    public abstract void updateColor();

    /**
     * The null check sets up the popup, its click handlers and its colours only once.
     */
    protected void createPopupWindow(PopupWindow.OnDismissListener onDismissListener){
        if(mPopupWindow == null) {
            final View popupView = createPopupView();
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(){
                    // Calling hide here detaches the pre-draw listener even when the popup is
                    // dismissed other than through hide.
                    hide();
                    if(onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            }
            );

            mContentView = (ViewGroup) mPopupWindow.getContentView();

            mCopyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null){
                        actionListener.onCopyPressed();
                    }
                }
            }
            );
            mSelectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener != null){
                        actionListener.onSelectAllPressed();
                    }
                }
            }
            );

            updateColor();
        }
    }

    // -----------------------------------------------------------------------------
    // Positions

    protected int getTextOffset() {
        // Midpoint character index of the selection, used to centre a single-line menu; a
        // selection from 10 to 20 gives 15.
        return (getSelectionStart() + getSelectionEnd()) / 2;
    }

    protected int getVerticalLocalPosition(int line) {
        // Local y that puts the menu's bottom edge on the top of the given line, so the menu sits
        // just above that line.
        return getLineTop(line) - mContentView.getMeasuredHeight();
    }

    public void show() {
        if (!isShowing()) {
            // addOnPreDrawListener does not deduplicate. Removing any earlier copy first keeps
            // repeated show() calls from adding this listener more than once.
            textView.getViewTreeObserver().removeOnPreDrawListener(this);
            textView.getViewTreeObserver().addOnPreDrawListener(this);
        }
        // Passing true forces the menu visible and placed even where needShowMenu would reject the
        // spot.
        updatePosition(true);
    }

    @Override
    public boolean onPreDraw() {
        updatePosition(false);
        // Returning true lets the frame draw; the listener only follows scrolling and layout
        // changes.
        return true;
    }

    protected void measureContent() {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // AT_MOST with the display size lets the menu wrap its buttons while never measuring wider
        // or taller than the screen.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
    }

    public void updatePosition(boolean show) {
        // Without a text layout the line lookups cannot run, so nothing is placed until the
        // subclass reports one.
        if (!hasLayout()) {
            return;
        }

        final int[] coords = new int[2];
        textView.getLocationInWindow(coords);
        final int x = coords[0];
        final int y = coords[1];

        topLine = getLineForOffset(getSelectionStart());
        bottomLine = getLineForOffset(getSelectionEnd());

        // A showing menu that no longer fits is made transparent instead of dismissed, so it
        // reappears in place once the selection scrolls back into view.
        if (show || (isShowing() && needShowMenu(x, y))) {
            mContentView.setAlpha(1.0f);
            computeLocalPosition();
            updatePosition(x, y);
        } else {
            mContentView.setAlpha(0.0f);
        }
    }

    private void computeLocalPosition() {
        measureContent();
        final int width = mContentView.getMeasuredWidth();
        final int offset = getTextOffset();
        // A single-line selection centres the menu on its midpoint: with the midpoint at x 300 and
        // a menu 200 wide, mPositionX starts at 200. A selection over several lines is centred on
        // the whole view instead.
        if(topLine == bottomLine){
            mPositionX = (int) (getPrimaryHorizontal(offset) - width / 2.0f);
        }
        else {
            mPositionX = (int) (textView.getWidth() / 2.0f - width / 2.0f);
        }
        mPositionX += viewportToContentHorizontalOffset();

        mPositionY = getVerticalLocalPosition(topLine);
        mPositionY += viewportToContentVerticalOffset();
    }

    private void updatePosition(int parentPositionX, int parentPositionY) {
        int positionX = parentPositionX + mPositionX;
        int positionY = parentPositionY + mPositionY;

        positionY = clipVertically(positionY);

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int width = mContentView.getMeasuredWidth();
        // Clamps x so the menu stays on screen: with a 1080 pixel display and a 200 pixel menu, x
        // ends between 0 and 880.
        positionX = Math.max(0, Math.min(displayMetrics.widthPixels - width, positionX));

        if (isShowing()) {
            // A width and height of -1 tell PopupWindow.update to keep the current size.
            mPopupWindow.update(positionX, positionY, -1, -1);
        } else {
            mPopupWindow.showAtLocation(textView, Gravity.NO_GRAVITY, positionX, positionY);
        }
    }

    protected int clipVertically(int positionY) {
        final Rect visibleRect = getVisibleWindowRect();
        // When the menu would cross the top margin it is shifted down by the selection's height,
        // and if it then still crosses the margin or runs past the visible bottom it is centred
        // vertically. Example: line top 40, line bottom 100, menu height 50 and view at y 0 give
        // -10, shifted by 60 to 50, which fits a window 800 high; otherwise it would become 375.
        if((positionY-topScreenOffset-visibleRect.top) < 0){
            positionY += getLineBottom(bottomLine)-getLineTop(topLine);
            if(((positionY-topScreenOffset-visibleRect.top) < 0) || ((positionY+mContentView.getMeasuredHeight()) > visibleRect.bottom)){
                positionY = (int) (visibleRect.height()/2.0f-mContentView.getMeasuredHeight()/2.0f);
            }
        }
        return positionY;
    }

    private Rect getVisibleWindowRect() {
        final Rect rect = new Rect();
        // Outside an Activity the rectangle stays empty, with every edge at zero.
        if(context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        return rect;
    }

    public void hide(){
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        mPopupWindow.dismiss();
    }

    private boolean needShowMenu(int parentPositionX, int parentPositionY) {
        // Two candidates: the menu ending at the selection's top edge and the menu ending at its
        // bottom edge. The menu shows if either candidate clears the top margin and either ends
        // above the visible bottom.
        int positionTopY = (parentPositionY + getVerticalSelectionLocalPosition(true)) - mContentView.getMeasuredHeight();
        int positionBottomY = (parentPositionY + getVerticalSelectionLocalPosition(false)) - mContentView.getMeasuredHeight();

        Rect visibleRect = getVisibleWindowRect();
        return (positionTopY >= visibleRect.top + topScreenOffset || positionBottomY >= visibleRect.top + topScreenOffset) &&
                (positionTopY + mContentView.getMeasuredHeight() <= visibleRect.bottom || positionBottomY + mContentView.getMeasuredHeight() <= visibleRect.bottom);
    }

    private int getVerticalSelectionLocalPosition(boolean top){
        int localPositionY = (top ? getLineTop(topLine) : getLineBottom(bottomLine)) + viewportToContentVerticalOffset();
        return localPositionY;
    }

    // -----------------------------------------------------------------------------
    // Utils

    protected abstract int getLineForOffset(int offset);
    /**
     * Geometry hooks: the line and selection accessors return layout coordinates, and the two
     * viewport offsets are added to them to get positions inside the view.
     */
    protected abstract int getSelectionStart();
    protected abstract int getSelectionEnd();
    protected abstract int getLineTop(int line);
    protected abstract int getLineBottom(int line);
    protected abstract int viewportToContentHorizontalOffset();
    protected abstract int viewportToContentVerticalOffset();
    protected abstract float getPrimaryHorizontal(int offset);
    protected abstract boolean hasLayout();

    public boolean isShowing(){
        return mPopupWindow.isShowing();
    }

    /**
     * Receives taps from the two popup buttons; with no listener set the taps do nothing.
     */
    public interface TextViewContextMenuActionListener {

        void onSelectAllPressed();

        void onCopyPressed();

    }

}
