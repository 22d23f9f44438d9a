/*
 * A TextView that draws a dashed horizontal line across its padded width, near the bottom, after
 * the text. Dash color, length, gap, thickness and offset are read from styled attributes once in
 * the constructor, and a single Paint is reused; only the color is re-evaluated on each draw.
 */
package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class DashlineTextView extends TextView {

	private ColorStateList dashColor;
	private float dashGap;
	private float dashWidth;
	private float dashHeight;
	private float dashMarginTop;
	private Paint paint;
	
	public DashlineTextView(Context context) {
		this(context, null);
	}
	
	public DashlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Defaults when attributes are absent: 4 dp dashes and gaps, 1 dp thickness and a 2 dp
		// margin. A missing dashColor leaves the list null, which onDraw treats as black.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashlineTextView);
		dashColor = a.getColorStateList(R.styleable.DashlineTextView_dashColor);
		dashGap = a.getDimension(R.styleable.DashlineTextView_dashGap, UIUtils.convertDipToPixels(4));
		dashWidth = a.getDimension(R.styleable.DashlineTextView_dashWidth, UIUtils.convertDipToPixels(4));
		dashHeight = a.getDimension(R.styleable.DashlineTextView_dashHeight, UIUtils.convertDipToPixels(1));
		dashMarginTop = a.getDimension(R.styleable.DashlineTextView_dashMarginTop, UIUtils.convertDipToPixels(2));
		a.recycle();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dashHeight);
		// The intervals alternate on and off lengths, so each dash is dashWidth long followed by a
		// dashGap space; the stroke width sets the thickness.
		paint.setPathEffect(new DashPathEffect(new float[] { dashWidth, dashGap}, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The color follows the view's drawable state, such as pressed or disabled, and falls back
		// to the list's default for states it does not name.
		int dashColorInt = dashColor != null ? dashColor.getColorForState(getDrawableState(), dashColor.getDefaultColor()) : Color.BLACK;
		paint.setColor(dashColorInt);
		
		// The offset is the bottom padding minus dashMarginTop, floored at zero and truncated to
		// whole pixels: 10 px of padding with a 3 px margin gives 7, and a 12 px margin gives 0.
		// The line's y is then height - dashHeight - offset.
		int paddingBottom = (int)Math.max(0, getPaddingBottom() - dashMarginTop);
		
		canvas.drawLine(
					getPaddingLeft(), 
					getHeight() - dashHeight - paddingBottom, 
					getWidth() - getPaddingRight(), 
					getHeight() - dashHeight - paddingBottom, 
					paint
				);
	}
	
}
