/*
 * Gives the article screen its own popup for text selection, built on WrappingTextSelectionMenu.
 * createPopupView inflates the article menu layout, binds the copy and select-all buttons, and
 * applies the default regular typeface to both. updateColor then paints the popup background and
 * the button text from the article color scheme that ColorSchemeManager currently holds.
 */
package com.torberel.news360app.view.article;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ApplicationColorScheme;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.article.ArticleColorScheme;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.ui.view.textcore.WrappingTextSelectionMenu;
import com.torberel.news360app.ui.view.textcore.WrappingTextView;

public class ArticleTextSelectionMenu extends WrappingTextSelectionMenu {

    public ArticleTextSelectionMenu(WrappingTextView parent, PopupWindow.OnDismissListener listener)
    {
        super(parent, listener);
    }

    @Override
    protected View createPopupView() {
        // Inflated with no parent, so root layout params in the XML are not applied. The context
        // and button fields come from the superclass.
        View view = View.inflate(context, R.layout.article_selection_menu, null);
        mCopyButton = (TextView)view.findViewById(R.id.copy);
        mSelectAllButton = (TextView)view.findViewById(R.id.select_all);

        FontsManager fontsManager = FontsManager.getInstance(context);
        mSelectAllButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));
        mCopyButton.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular));

        return view;
    }

    public ArticleColorScheme getColorScheme()
    {
        // The scheme is looked up again on every call, so a scheme change shows at the next
        // updateColor.
        return getAppColorScheme().getArticleColorScheme();
    }

    private ApplicationColorScheme getAppColorScheme()
    {
        ColorSchemeManager colorSchemeManager = ColorSchemeManager.getInstance(context);
        return colorSchemeManager.getApplicationColorScheme();
    }

    @Override
    public void updateColor()
    {
        // Calling this before the popup view and both buttons exist does nothing.
        if (mContentView == null || mCopyButton == null || mSelectAllButton == null)
            return;

        ArticleColorScheme colorScheme = getColorScheme();

        mContentView.setBackgroundDrawable(colorScheme.getActionBarMenuBgDrawable());

        mCopyButton.setTextColor(colorScheme.getActionBarTextColor());
        mSelectAllButton.setTextColor(colorScheme.getActionBarTextColor());
    }
}
