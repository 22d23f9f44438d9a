package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that ends text longer than its maximum lines with an ellipsis, when enabled.
 * Styled (spannable) text is shown without it, since ellipsizing would drop its spans.
 */
public class EllipsizingTextView extends AppCompatTextView
{
	public EllipsizingTextView(Context context)
	{
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setEllipsizeEnabled(true);
	}

	public void setEllipsizeEnabled(boolean enabled)
	{
		setEllipsize(enabled ? TextUtils.TruncateAt.END : null);
	}
}
