/*
 * Grid-style RecyclerView whose column count follows its measured width. The constructors pass any
 * XML attributes to init, which reads an optional android:columnWidth and installs a one-span
 * GridLayoutManager. Each measure pass then resets the span count to the number of whole columns
 * that fit.
 */
package com.brileno.royalpos.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * Column width in pixels. -1 or any value of zero or less turns off automatic spans, so the
     * grid keeps one span.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // -1 is the fallback when the attribute is absent, which leaves automatic spans off.
            columnWidth = array.getDimensionPixelSize(0, -1);
            // example:
            // columnWidth=60dp
            // columnWidth=@dimen/my_column_width
            array.recycle();
        }

        // Starts with one span; onMeasure raises it once a width is known.
        manager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0) {
            // Integer division rounds down, so a 1080 px width with 300 px columns gives 3 spans.
            // Math.max keeps at least one span when the view is narrower than a column.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }
    }
}
