/*
 * A TextView that measures normally, then sets its height to its measured width, so it always lays
 * out as a square sized by the width constraint.
 */
package com.jallelia.prowordial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView that keeps its height equal to its width

public class SquareEditText extends TextView {

	public SquareEditText(Context context) {
		super(context);
	}
	
	public SquareEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is replaced by the width, so a 120 px by 40 px measure becomes 120
		// px by 120 px.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

}
