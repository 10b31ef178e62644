/*
 * A ListView that sizes itself to the full height of all its rows instead of scrolling, for use
 * inside a scrolling parent.
 */
package com.brileno.royalpos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NonScrollListView extends ListView {
	public NonScrollListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public NonScrollListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(final Context context) {
		super(context);
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// measure with the largest possible height so every row is laid out
		final int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		// Fixes the layout height to the measured height so the parent gives the list room for
		// every row.
		getLayoutParams().height = getMeasuredHeight();
	}
}
