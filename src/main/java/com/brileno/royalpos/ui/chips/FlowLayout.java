/*
 * Measures and places children in left-to-right rows, starting a new row when the next child plus
 * the spacing would pass the content width. onMeasure and onLayout apply the same wrapping rule,
 * so the rows that are measured are the rows that get placed. layoutLine positions one finished
 * row. The package-private setters store a value and request a new layout.
 */
package com.brileno.royalpos.ui.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out in rows, wrapping to a new row when the next child does not fit. Rows
 * start at the left or are centred (Gravity); children keep at least minHorizontalSpacing between
 * them and rows are verticalSpacing apart.
 */
public class FlowLayout extends ViewGroup {

    public enum Gravity {
        LEFT,
        CENTER
    }

    protected Gravity gravity = Gravity.LEFT;
    protected int minHorizontalSpacing = 0;
    protected int verticalSpacing = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setGravity(Gravity gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    void setMinimumHorizontalSpacing(int spacing) {
        this.minHorizontalSpacing = spacing;
        requestLayout();
    }

    void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        // Children may be no wider than the content width, and their height is unrestricted.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int lineWidth = 0, lineHeight = 0, widest = 0, totalHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(childWidthSpec, childHeightSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Spacing goes only between children. Example: with maxWidth 300, spacing 10 and
            // children 120 wide, the second child needs 250 and the third needs 380, so the third
            // starts a new row.
            int needed = lineWidth == 0 ? cw : lineWidth + minHorizontalSpacing + cw;
            // The lineWidth check places a child wider than the row alone on its own row instead
            // of leaving an empty row before it.
            if (lineWidth > 0 && needed > maxWidth) {
                widest = Math.max(widest, lineWidth);
                // Vertical spacing is added before every row except the first.
                totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
                firstLine = false;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // Closes the last row. With no visible children the height is just the padding.
        if (lineWidth > 0) {
            widest = Math.max(widest, lineWidth);
            totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
        }

        // An EXACTLY width is used as given. Otherwise the widest row plus padding is used, capped
        // at the AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST)
            width = Math.min(width, widthSize);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually assigned, which can differ from the width measured.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        List<View> line = new ArrayList<>();
        int lineWidth = 0, lineHeight = 0;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int cw = child.getMeasuredWidth();
            int needed = lineWidth == 0 ? cw : lineWidth + minHorizontalSpacing + cw;
            if (lineWidth > 0 && needed > maxWidth) {
                layoutLine(line, lineWidth, top, maxWidth);
                // The next row starts below the tallest child of this row; children within a row
                // are top-aligned.
                top += lineHeight + verticalSpacing;
                line.clear();
                lineWidth = cw;
                lineHeight = child.getMeasuredHeight();
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            line.add(child);
        }
        if (!line.isEmpty())
            layoutLine(line, lineWidth, top, maxWidth);
    }

    private void layoutLine(List<View> line, int lineWidth, int top, int maxWidth) {
        int left = getPaddingLeft();
        // Centring adds half the unused width, e.g. 25 px for a 250 px row in 300 px. Math.max
        // keeps an over-wide single child at the left edge instead of shifting it left.
        if (gravity == Gravity.CENTER)
            left += Math.max(0, (maxWidth - lineWidth) / 2);
        for (View child : line) {
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + minHorizontalSpacing;
        }
    }
}
