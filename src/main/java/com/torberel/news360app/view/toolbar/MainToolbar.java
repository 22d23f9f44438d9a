/*
 * AppCompat Toolbar that sends navigation icon, title, subtitle and navigation clicks to its own
 * child views instead of the built-in ones. The children are looked up in onFinishInflate, so
 * every setter here needs the toolbar to have been inflated from a layout that contains those ids.
 * Each overridden setter first clears the superclass value (null or empty text) so the built-in
 * views stay empty, then writes to the custom view. Logo and right icon are set through
 * ToolbarImageStyle, a small chained builder that holds a drawable and a width.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.torberel.news360app.R;

public class MainToolbar extends Toolbar {

    /**
     * Chained builder: buildStyle() starts with no drawable and WRAP_CONTENT width, and drawable()
     * and width() set their field and return the same instance.
     */
    public static class ToolbarImageStyle {
        public Drawable  drawable;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        private ToolbarImageStyle() {
        }

        public static ToolbarImageStyle buildStyle() {
            return new ToolbarImageStyle();
        }

        public ToolbarImageStyle drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public ToolbarImageStyle width(int width) {
            this.width = width;
            return this;
        }
    }

    private ImageView navigationIconView;
    private ImageView logoView;
    private ViewGroup titleContainer;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconRightView;
    private ViewGroup customContainer;

    public ImageView getNavigationIconView() {
        return navigationIconView;
    }

    public ImageView getLogoView() {
        return logoView;
    }

    public ViewGroup getTitleContainer() {
        return titleContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getIconRightView() {
        return iconRightView;
    }

    public ViewGroup getCustomContainer() {
        return customContainer;
    }

    public MainToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the start content inset to 0 and keeps the current right inset, so custom children
        // can start at the left edge.
        setContentInsetsAbsolute(0, getContentInsetRight());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        navigationIconView = (ImageView)findViewById(R.id.icon);
        logoView = (ImageView)findViewById(R.id.logo);
        titleContainer = (ViewGroup)findViewById(R.id.title_container);
        titleView = (TextView)findViewById(R.id.title);
        subtitleView = (TextView)findViewById(R.id.subtitle);
        iconRightView = (ImageView)findViewById(R.id.icon_right);
        customContainer = (ViewGroup)findViewById(R.id.custom_container);

        titleContainer.setTextAlignment(TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public void setNavigationIcon(int resId) {
        // Clearing the built-in navigation icon keeps Toolbar from adding its own button next to
        // the custom icon view.
        super.setNavigationIcon(null);

        // Resource id 0 hides the icon with INVISIBLE rather than GONE, so it keeps its space and
        // the title does not shift.
        int visibility = (resId == 0) ? View.INVISIBLE : View.VISIBLE;
        navigationIconView.setVisibility(visibility);
        navigationIconView.setImageResource(resId);
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(null);

        int visibility = (icon == null) ? View.INVISIBLE : View.VISIBLE;
        navigationIconView.setVisibility(visibility);
        navigationIconView.setImageDrawable(icon);
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The listener goes to the custom icon view, because the built-in navigation button is
        // kept empty.
        navigationIconView.setOnClickListener(listener);
    }

    public void setTitleContainerGravity(int gravity) {
        LayoutParams layoutParams = (LayoutParams) titleContainer.getLayoutParams();
        // CENTER_HORIZONTAL is always kept and the caller supplies the other axis; for example,
        // passing Gravity.TOP gives top-centered placement.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | gravity;
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle("");
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle("");
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(int resId) {
        super.setSubtitle("");
        subtitleView.setText(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle("");
        subtitleView.setText(subtitle);

        // An empty subtitle collapses the view with GONE. The subtitle must be non-null because
        // length() is called on it.
        int visibility = (subtitle.length() == 0) ? View.GONE : View.VISIBLE;
        subtitleView.setVisibility(visibility);
    }

    public void setCustomView(View view) {
        // A new view is needed when clearing (null) or when the view is not already the first
        // child. Passing the same view again keeps it without removing and re-adding it.
        boolean needSetNewView = view == null || view != customContainer.getChildAt(0);
        if (needSetNewView) {
            customContainer.removeAllViews();
        }

        // The parent check avoids adding a view that is already in the container, such as the one
        // kept above.
        if (view != null && view.getParent() != customContainer) {
            customContainer.addView(view);
        }

        // The container is hidden whenever it ends up with no children.
        int visibility = (customContainer.getChildCount() <= 0) ? View.GONE : View.VISIBLE;
        customContainer.setVisibility(visibility);
    }

    public void updateDrawablesAlpha(float alpha) {
        Drawable[] drawables = { logoView.getDrawable(), iconRightView.getDrawable() };
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                // Alpha in 0..1 is scaled to the drawable's 0..255 range, so 0.5 gives 127. Only
                // the logo and right-icon drawables change here; the custom container uses view
                // alpha instead.
                drawables[i].setAlpha((int)(255 * alpha));
            }
        }
    }

    public void updateCustomViewAlpha(float alpha) {
        customContainer.setAlpha(alpha);
    }

    public void setLogoStyle(ToolbarImageStyle style) {
        applyToolbarImageStyle(logoView, style);
    }

    public void setIconRightStyle(ToolbarImageStyle style) {
        applyToolbarImageStyle(iconRightView, style);
    }

    private void applyToolbarImageStyle(ImageView view, ToolbarImageStyle style) {
        if (style != null) {
            view.setImageDrawable(style.drawable);
            view.getLayoutParams().width = style.width;
        }

        // A null style hides the view and leaves its drawable and width unchanged.
        int visibility = (style != null) ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
    }
}
