/*
 * Renders receipt content onto an in-memory ARGB bitmap that callers take with getReceiptBitmap.
 * An init overload must run first to create the white canvas and the shared text Paint. The text
 * and image draw methods then move the running cursor ypos down by the measured height plus
 * yoffset before or after drawing, so items stack top to bottom in call order. Size, scale and
 * typeface set by one draw call stay on the shared Paint for later calls that don't set them, and
 * init resets neither ypos nor xpos.
 */
package com.brileno.royalpos.print.mswipeutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.brileno.royalpos.print.newbluetooth.GlobalsNew;

public class KitchenReceiptBitmap {
    /**
     * Vertical cursor in pixels; it starts at 0 and only grows.
     */
    int ypos = 0;
    /**
     * Left x for left-aligned text; the right-aligned methods set it for one draw and put it back
     * to 0.
     */
    int xpos = 0;
    /**
     * Extra pixels added to each advance of ypos.
     */
    int yoffset = 6;
    Bitmap canvasbitmap = null;
    Canvas canvas = null;
    Paint paintText = null;
    /**
     * Horizontal text squeeze; 0.7 draws each glyph at 70% of its width.
     */
    double scale = 0.7;


    /**
     * The cache field is per object, not static, so each new KitchenReceiptBitmap hands out its
     * own separate nested instance.
     */
    KitchenReceiptBitmap mReceiptBitmap = null;
    Typeface tf = Typeface.MONOSPACE;

    public KitchenReceiptBitmap getInstance() {
        if (mReceiptBitmap == null) {
            mReceiptBitmap = new KitchenReceiptBitmap();
        }
        return mReceiptBitmap;
    }

    /**
     * Fixed 370-pixel width; the height must cover everything drawn later, since nothing grows the
     * bitmap and drawing below it is cut off.
     */
    public void init(int size) {
        canvasbitmap = Bitmap.createBitmap(370, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasbitmap);
        canvas.drawARGB(255, 255, 255, 255);
        paintText = new Paint();
        paintText = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paintText.setTextScaleX((float) scale);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#FF000000"));
        paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintText.setTextAlign(Align.CENTER);
        // Anti-aliasing is turned off after the constructor flags enabled it, giving hard-edged
        // text at size 30; the two-argument init keeps it on at size 40.
        paintText.setAntiAlias(false);
        paintText.setTextSize(30);
    }

    public void init(int width, int height) {
        canvasbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasbitmap);
        canvas.drawARGB(255, 255, 255, 255);
        paintText = new Paint();
        paintText = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#FF000000"));
        paintText.setTextScaleX((float) scale);
        paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintText.setTextAlign(Align.CENTER);
        paintText.setAntiAlias(true);
        paintText.setTextSize(40);
    }

    public void setTextSize(int size) {
        paintText.setTextSize(size);
    }

    public void setTypeface(Typeface tf) {
        paintText.setTypeface(tf);
    }


    public Bitmap getReceiptBitmap() {
        return canvasbitmap;
    }

    public int getReceiptHeight() {
        return ypos;
    }

    public void drawCenterText(String text) {
        paintText.setTextAlign(Align.CENTER);
        Rect rect = new Rect();
        paintText.getTextBounds(text, 0, text.length(), rect);
        // The advance uses the tight bounds of this text, so text without tall letters or
        // descenders advances less; for example, bounds 22 high move ypos by 28.
        ypos += rect.height() + yoffset;
        // Adding (descent + ascent) / 2, which is negative because ascent is negative, raises the
        // baseline to centre the text on ypos; for example, ascent -28 and descent 7 put the
        // baseline 10.5 pixels above ypos.
        canvas.drawText(text, (canvas.getWidth() / 2), ypos + ((paintText.descent() + paintText.ascent()) / 2), paintText);
    }

    /**
     * Bounds are measured after the size and typeface are set, so the line advance follows the
     * text as drawn.
     */
    public void drawadvCenterText(String text, int size, boolean asbold) {
        paintText.setTextAlign(Align.CENTER);
        Rect rect = new Rect();
        paintText.setTextSize(size);
        // Arabic text uses GlobalsNew.arabicfont with a narrower 0.65 scale and ignores asbold.
        if (isProbablyArabic(text)) {
            paintText.setTypeface(Typeface.create(GlobalsNew.arabicfont, Typeface.NORMAL));
            paintText.setTextScaleX((float) 0.65);
        } else {
            paintText.setTextScaleX((float) scale);
            if (asbold) {
                paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
            } else {
                paintText.setTypeface(Typeface.create(tf, Typeface.NORMAL));
            }
        }

        paintText.getTextBounds(text, 0, text.length(), rect);
        ypos += rect.height() + yoffset;
        canvas.drawText(text, (canvas.getWidth() / 2), ypos + ((paintText.descent() + paintText.ascent()) / 2), paintText);
    }


    // true if any code point falls in the Arabic block range U+0600..U+06E0
    public static boolean isProbablyArabic(String s) {
        // Stepping by Character.charCount reads a surrogate pair as one code point.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            // Returns at the first match; an empty string returns false.
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }


    /**
     * The line is drawn at the current ypos, from x = 20 to the argument. The
     * argument shadows the field.
     */
    public void drawNewLine(int xpos) {
        // The default stroke width of 0 draws a one-pixel hairline, and the text size has no
        // effect on the line; ypos is unchanged, so the next text advance places that text below
        // the line.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(5);
        canvas.drawLine(20, ypos, xpos, ypos, paint);
    }

    public void drawImage(Bitmap bitmap) {
        // The image is drawn at a fixed x of 100, with its top edge offset from ypos by the same
        // centring shift used for text.
        canvas.drawBitmap(bitmap, 100, ypos + ((paintText.descent() + paintText.ascent()) / 2), paintText);
        ypos += bitmap.getHeight() + yoffset;
    }

    public void drawSignaturImage(Bitmap bitmap) {

        // The image is scaled to 400x200, and ypos advances by the drawn height plus 36.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 400, 200, false);
        // xpos is 0 outside the right-text methods, so the image starts at x = -10.
        canvas.drawBitmap(resizedBitmap, xpos - 10, ypos, null);
        ypos += resizedBitmap.getHeight() + yoffset + 30;
    }

    public boolean isPersian(String string) {
        // (?s) lets . match newlines, so the character may sit anywhere in multi-line text;
        // U+0660..U+0669 and U+06F0..U+06F9 are left out, so a string made only of those
        // characters returns false.
        return string.matches("(?s).*[\\u0600-\\u065f\\u066a-\\u06ef\\u06fa-\\u06ff].*");
    }

    public void drawLineText(String text) {
        paintText.setTextAlign(Align.CENTER);
        Rect rect = new Rect();
        paintText.getTextBounds(text, 0, text.length(), rect);
        // Adds 20 pixels beyond the normal advance for extra spacing.
        ypos += rect.height() + yoffset + 20;
        canvas.drawText(text, (canvas.getWidth() / 2), ypos + ((paintText.descent() + paintText.ascent()) / 2), paintText);
    }


    /*
     * left text that is print from left side to right side
     * */
    public void drawLeftText(String text) {
        paintText.setTextAlign(Align.LEFT);
        Rect rect = new Rect();
        paintText.getTextBounds(text, 0, text.length(), rect);
        ypos += rect.height() + yoffset;
        // Unlike the centred methods, the baseline sits exactly at ypos.
        canvas.drawText(text, xpos, ypos, paintText);
    }

    public void drawLeftText(String text, int size, boolean asbold) {
        paintText.setTextAlign(Align.LEFT);
        Rect rect = new Rect();
        if (asbold) {
            paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        } else {
            paintText.setTypeface(Typeface.create(tf, Typeface.NORMAL));
        }

        // The 0.8 scale and the typeface stay on the paint for later calls that don't reset them.
        paintText.setTextScaleX((float) 0.8);
        paintText.setTextSize(size);
        paintText.getTextBounds(text, 0, text.length(), rect);
        ypos += rect.height() + yoffset;
        canvas.drawText(text, xpos, ypos, paintText);
    }


    public void drawRightText(String text) {
        paintText.setTextAlign(Align.LEFT);
        Rect rect = new Rect();
        paintText.getTextBounds(text, 0, text.length(), rect);
        ypos += rect.height() + yoffset;
        // Right-aligns against the canvas width. On a 384-pixel canvas a 100-pixel-wide text starts
        // at x = 284. xpos is reset afterwards so later left text starts at 0.
        xpos = canvas.getWidth() - rect.width();
        canvas.drawText(text, xpos, ypos, paintText);
        xpos = 0;
    }


    /**
     * Both texts share one baseline, and the advance uses only the left text's height; for
     * example, on a 384-pixel canvas a right text 80 pixels wide starts at x = 304.
     */
    public void drawLeftAndRightText(String leftText, String rightText) {
        paintText.setTextAlign(Align.LEFT);
        Rect rect = new Rect();
        paintText.getTextBounds(leftText, 0, leftText.length(), rect);
        ypos += rect.height() + yoffset;
        xpos = 0;
        canvas.drawText(leftText, xpos, ypos, paintText);

        paintText.getTextBounds(rightText, 0, rightText.length(), rect);
        xpos = canvas.getWidth() - rect.width();
        canvas.drawText(rightText, xpos, ypos, paintText);
        xpos = 0;
    }
}
