/*
 * Keeps one clickable chip per label in a FlowLayout and tracks which chips are selected. A chip's
 * click goes to the cloud's own chipSelected or chipDeselected, which recolour the chips and then
 * pass the index on to the outside ChipListener. Configure copies only the options that were set
 * onto the cloud and then rebuilds every chip. Each chip reads its style when it is created, so
 * style changes made after build do not reach existing chips.
 */
package com.brileno.royalpos.ui.chips;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A cloud of selectable chips, one per label, laid out by FlowLayout. In SINGLE mode selecting a
 * chip deselects the others; in MULTI mode each chip toggles on its own. Set up with
 * {@code new ChipCloud.Configure().chipCloud(cc)...build()}; selections are reported to the
 * ChipListener with the chip's index.
 */
public class ChipCloud extends FlowLayout implements ChipListener {

    public enum Mode {
        SINGLE,
        MULTI
    }

    private Mode mode = Mode.SINGLE;
    private ChipListener chipListener;
    private Typeface typeface;
    private boolean allCaps = false;
    private int textSize = 0;
    private int selectedFontColor = Color.WHITE;
    private int deselectedFontColor = Color.DKGRAY;
    /**
     * Filled in init from the theme's accent colour.
     */
    private int selectedColor;
    private int deselectedColor = 0xFFE0E0E0;
    private int selectTransitionMS = 500;
    private int deselectTransitionMS = 250;

    public ChipCloud(Context context) {
        super(context);
        init(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChipCloud(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Index 0 of the TypedArray is colorAccent, the only attribute requested. The fallback
        // colour is used when the theme has none, and the array must be recycled after use.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        selectedColor = a.getColor(0, 0xFF3F51B5);
        a.recycle();
    }

    /** Selects the chip at index (deselecting the others in SINGLE mode) and tells the listener. */
    public void setSelectedChip(int index) {
        // An out-of-range index is ignored, and the listener is not told.
        if (index >= 0 && index < getChildCount())
            chipSelected(index);
    }

    @Override
    public void chipSelected(int index) {
        // In SINGLE mode every other chip is cleared before the chosen one is set, so at most one
        // stays selected.
        if (mode == Mode.SINGLE) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index)
                    ((Chip) getChildAt(i)).setChipSelected(false);
            }
        }
        if (index >= 0 && index < getChildCount())
            ((Chip) getChildAt(index)).setChipSelected(true);
        if (chipListener != null)
            chipListener.chipSelected(index);
    }

    @Override
    public void chipDeselected(int index) {
        // Clicking the selected chip deselects it, so even in SINGLE mode the cloud can end up
        // with nothing selected.
        if (index >= 0 && index < getChildCount())
            ((Chip) getChildAt(index)).setChipSelected(false);
        if (chipListener != null)
            chipListener.chipDeselected(index);
    }

    private void addChips(String[] labels) {
        // Rebuilding replaces all old chips; null labels leave an empty cloud. Each chip's index
        // equals its child position, which getChildAt(index) in the select methods relies on.
        removeAllViews();
        if (labels == null)
            return;
        for (int i = 0; i < labels.length; i++)
            addView(new Chip(getContext(), i, labels[i]));
    }

    /** One label of the cloud; a click toggles it. */
    private class Chip extends TextView {
        private final int index;
        private boolean chipSelected = false;
        private final GradientDrawable background = new GradientDrawable();

        Chip(Context context, int index, String label) {
            super(context);
            this.index = index;
            // Density converts dp to pixels: padding of 12 by 6 dp and a 16 dp corner radius
            // become 24 by 12 px and 32 px at density 2.
            float density = context.getResources().getDisplayMetrics().density;
            setText(label);
            setGravity(android.view.Gravity.CENTER);
            // allCaps, typeface and textSize are read from the cloud at creation time, so they
            // must be set before addChips runs.
            setAllCaps(allCaps);
            if (typeface != null)
                setTypeface(typeface);
            // textSize 0, the default, keeps the TextView's own size; any other value is in
            // pixels.
            if (textSize > 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
            background.setCornerRadius(16 * density);
            setBackground(background);
            setClickable(true);
            // The chip toggles from its own flag, so the same click selects or deselects it.
            setOnClickListener(v -> {
                if (chipSelected)
                    chipDeselected(this.index);
                else
                    chipSelected(this.index);
            });
            // Paints the initial unselected colours.
            show();
        }

        void setChipSelected(boolean selected) {
            chipSelected = selected;
            show();
        }

        private void show() {
            background.setColor(chipSelected ? selectedColor : deselectedColor);
            setTextColor(chipSelected ? selectedFontColor : deselectedFontColor);
            // Keeps the View's own selected state in step with the chip's flag.
            setSelected(chipSelected);
        }
    }

    /** Builder that styles a ChipCloud and fills it with one chip per label. */
    public static class Configure {
        private ChipCloud chipCloud;
        private Mode mode;
        private String[] labels;
        private Typeface typeface;
        /**
         * Boxed fields use null to mean "not set". The int fields use -1 for this instead, so -1
         * itself cannot be applied.
         */
        private Boolean allCaps;
        private FlowLayout.Gravity gravity;
        private int textSize = -1;
        private int minHorizontalSpacing = -1;
        private int verticalSpacing = -1;
        private Integer selectedFontColor;
        private Integer deselectedFontColor;
        private int selectTransitionMS = -1;
        private int deselectTransitionMS = -1;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Configure textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Configure minHorizontalSpacing(int spacing) {
            this.minHorizontalSpacing = spacing;
            return this;
        }

        public Configure verticalSpacing(int spacing) {
            this.verticalSpacing = spacing;
            return this;
        }

        public Configure selectedFontColor(int color) {
            this.selectedFontColor = color;
            return this;
        }

        public Configure deselectedFontColor(int color) {
            this.deselectedFontColor = color;
            return this;
        }

        public Configure selectTransitionMS(int ms) {
            this.selectTransitionMS = ms;
            return this;
        }

        public Configure deselectTransitionMS(int ms) {
            this.deselectTransitionMS = ms;
            return this;
        }

        public Configure chipListener(ChipListener chipListener) {
            this.chipListener = chipListener;
            return this;
        }

        /**
         * chipCloud must be set before build; otherwise the first field write fails with a
         * NullPointerException.
         */
        public void build() {
            ChipCloud cc = chipCloud;
            if (mode != null) cc.mode = mode;
            if (typeface != null) cc.typeface = typeface;
            if (allCaps != null) cc.allCaps = allCaps;
            if (gravity != null) cc.setGravity(gravity);
            if (textSize != -1) cc.textSize = textSize;
            if (minHorizontalSpacing != -1) cc.setMinimumHorizontalSpacing(minHorizontalSpacing);
            if (verticalSpacing != -1) cc.setVerticalSpacing(verticalSpacing);
            if (selectedFontColor != null) cc.selectedFontColor = selectedFontColor;
            if (deselectedFontColor != null) cc.deselectedFontColor = deselectedFontColor;
            if (selectTransitionMS != -1) cc.selectTransitionMS = selectTransitionMS;
            if (deselectTransitionMS != -1) cc.deselectTransitionMS = deselectTransitionMS;
            // The listener is always replaced, so a build with no chipListener call clears any
            // earlier one.
            cc.chipListener = chipListener;
            // Labels are added last because each chip takes its style from the fields set above.
            cc.addChips(labels);
        }
    }
}
