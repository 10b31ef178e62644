/*
 * A text view that sets one of three app fonts from an int code: from the typeface XML attribute,
 * or later through setfontTypeface. Typefaces are loaded through AppConst on first use and kept in
 * static fields of the nested font class, so every instance shares one object per style.
 * Constructors skip font setup in the layout editor.
 */
package com.brileno.royalpos.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brileno.royalpos.R;
import com.brileno.royalpos.helper.AppConst;

public class MyTextView extends AppCompatTextView {


	public MyTextView(final Context context) {
		super(context);
		// In the layout preview, font loading is skipped and the default font is shown.
		if (this.isInEditMode()) return;
		parseAttributes(null);
	}

	public MyTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode()) return;
		parseAttributes(attrs);
	}

	public MyTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (this.isInEditMode()) return;
		parseAttributes(attrs);
	}

	private void parseAttributes(final AttributeSet attrs) {
		// 1 is font.regular; it is used when there are no attributes or the attribute is not set.
		int typeface = 1;
		if (attrs != null) {
			final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);

			// parse the typeface and store for later
			typeface = ta.getInt(R.styleable.MyTextView_typeface, 1);

			// A TypedArray must be recycled after reading so the system can reuse it.
			ta.recycle();
		}

		// apply a typeface if there is one
		setTypeface(getfont(typeface));
	}

	/**
	 * Takes font.regular, font.medium or font.italic.
	 */
	public void setfontTypeface(final int typeface) {
		setTypeface(getfont(typeface));
	}


	private Typeface getfont(final int typeface) {
		return getfont(getContext(), typeface);
	}


	public static Typeface getfont(Context context, final int typeface) {
		// Example: the first call with 2 loads the medium font through AppConst and stores it;
		// later calls return that same object.
		switch (typeface) {
			case font.regular:
				if (font.fontRegular == null)
					font.fontRegular = AppConst.font_regular(context);
				return font.fontRegular;

			case font.medium:
				if (font.fontMedium == null)
					font.fontMedium = AppConst.font_medium(context);
				return font.fontMedium;

			case font.italic:
				if (font.fontItalic == null)
					font.fontItalic = AppConst.font_italic(context);
				return font.fontItalic;

			default:
				return font.fontRegular;
		}
	}


	/**
	 * Holds the int codes used in XML and code and the shared typeface cache.
	 */
	public static class font {

		public static final int regular = 1;
		public static final int medium = 2;
		public static final int italic = 3;
		private static Typeface fontRegular;
		private static Typeface fontMedium;
		private static Typeface fontItalic;

	}

}
