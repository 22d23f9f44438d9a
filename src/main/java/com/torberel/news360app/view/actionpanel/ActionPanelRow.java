/*
 * A row view for ActionPanel that inflates action_panel_row into itself and holds its icon and
 * label. init finds both children and sets the default regular typeface. The XML constructors then
 * read the icon and text from the ActionPanelRow styleable, and updateColors, called by
 * ActionPanel, sets the label color from the main color scheme.
 */
package com.torberel.news360app.view.actionpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.settings.FontsManager;

public class ActionPanelRow extends FrameLayout {
	protected ImageView imageView;
	protected TextView textView;

	public ActionPanelRow(Context context) {
		super(context);
		// The code-only constructor skips attribute parsing, so the icon and text stay empty until
		// they are set through the getters.
		init();
	}
	
	public ActionPanelRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
		// parseAttributes must run after init because it writes into imageView and textView, which
		// init assigns; in the reverse order both are still null.
		parseAttributes(context, attrs);
	}
	
	public ActionPanelRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
		parseAttributes(context, attrs);
	}
	
	public void init() {
		/* Inflate the layout from XML */
		inflate(getContext(), R.layout.action_panel_row, this);
		
		/* Find children views */
		imageView = findViewById(R.id.image);
		textView = findViewById(R.id.text);

        FontsManager fontsManager = FontsManager.getInstance(getContext());

        Typeface typeface = fontsManager.getDefaultTypeface(FontsManager.FontStyle.Regular);
        textView.setTypeface(typeface);
	}

	private void parseAttributes(Context context, AttributeSet attrs) {
		// Indices 0 and 1 are positions in the ActionPanelRow styleable array, so they follow the
		// attribute order declared there.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionPanelRow);

		/* Extract and assign attributes to children views */
		imageView.setImageDrawable(ta.getDrawable(0));
		textView.setText(ta.getString(1));
		
		// recycle hands the TypedArray back for reuse, so it must not be read after this call.
		ta.recycle();
	}

	public void updateColors() {
        // Only the text color comes from the scheme; the icon keeps its own colors.
        int textColor = getMainColorScheme().getActionPanelTextColor();

        textView.setTextColor(textColor);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public TextView getTextView() {
		return textView;
	}

    private MainColorScheme getMainColorScheme(){
		Context context = getContext();

		return ColorSchemeManager.getInstance(context).getApplicationColorScheme().getMainColorScheme();
	}
}
