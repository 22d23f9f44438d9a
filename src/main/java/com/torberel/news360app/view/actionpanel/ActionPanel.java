/*
 * A FrameLayout that wires up the ActionPanelRow children of its inflated layout. After inflation
 * it paints the view with id content in the scheme's action panel background, recolors each direct
 * child that is an ActionPanelRow, and routes their clicks to a single Listener. It also switches
 * the RoundedFrameLayout with id borders between rounding the top corners and rounding all
 * corners.
 */
package com.torberel.news360app.view.actionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.ui.R;
import com.torberel.news360app.ui.view.rounded.RoundedFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ActionPanel extends FrameLayout {
	public static interface Listener {
		public void onRowClicked(View view);
	}
	
	private Listener listener;
	/**
	 * Only one listener is held: setting another replaces it, and null stops forwarding. The field
	 * is read at click time, so it may be set before or after inflation.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public ActionPanel(Context context) {
		super(context);
	}
	
	public ActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Binding waits for inflation because the rows from XML exist only once it has finished; a
		// panel built by the Context-only constructor is not bound through this path.
		bindRows();
	}
	
	private void bindRows() {
        View view = getContentView();
        view.setBackgroundColor(getMainColorScheme(getContext()).getActionPanelBg());

		for(ActionPanelRow row : getRows()) {
			bindRow(row);
		}
	}

	/**
	 * Only direct children of content are scanned, so rows nested deeper are not returned; a new
	 * list is built on each call.
	 */
	public List<ActionPanelRow> getRows(){
        ViewGroup group = getContentView();
		List<ActionPanelRow> rows = new ArrayList<>();
		
		for(int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);

			if(view instanceof ActionPanelRow) {
                rows.add((ActionPanelRow) view);
			}
		}
		
		return rows;
	}

    private ViewGroup getContentView(){
        // content is resolved from the ui module's R, while borders comes from the app's R; if
        // either id is missing, findViewById returns null and the callers fail.
        return (ViewGroup) findViewById(R.id.content);
    }

    private RoundedFrameLayout getBorderView(){
        return findViewById(com.torberel.news360app.R.id.borders);
    }

    public void applyTopRoundedCorners() {
        getBorderView().setRoundType(RoundedFrameLayout.RoundType.RoundTopCorners);
    }

    public void applyRoundedCorners() {
        RoundedFrameLayout frameLayout = getBorderView();

        frameLayout.setRoundType(RoundedFrameLayout.RoundType.RoundAllCorners);
        // Rounding all corners also raises the border view by 2 dp and pads it by 2 dp on each
        // side; applyTopRoundedCorners resets neither value.
        frameLayout.setElevation(UIUtils.convertDipToPixels(2));

        // The cast drops any fraction, so a result of 5.25 pixels becomes a padding of 5.
        int padding = (int) UIUtils.convertDipToPixels(2);
        frameLayout.setPadding(padding, padding, padding, padding);
    }

	protected void bindRow(ActionPanelRow row) {
		row.updateColors();
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks pass through the protected onRowClicked, so subclasses can handle them
				// before the listener does.
				onRowClicked(view);
			} 
		});
	}
	
	protected void onRowClicked(View view) {
		if(listener != null) {
			listener.onRowClicked(view);
		}
	}

    protected MainColorScheme getMainColorScheme(Context context) {
        return getColorSchemeManager(context).getApplicationColorScheme().getMainColorScheme();
    }

    public ColorSchemeManager getColorSchemeManager(Context context){
        return ColorSchemeManager.getInstance(context);
    }
}
