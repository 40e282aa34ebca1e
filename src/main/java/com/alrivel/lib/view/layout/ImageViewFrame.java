/*
 * An ImageView that, after the normal ImageView measurement, sets its measured size to those same
 * width and height values.
 */
package com.alrivel.lib.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewFrame extends ImageView {
	public ImageViewFrame(Context context) {
		super(context);
		
	}

	public ImageViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Re-applies the width and height that super.onMeasure just produced.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

	}
}
