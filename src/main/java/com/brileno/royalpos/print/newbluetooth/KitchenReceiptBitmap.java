/*
 * Draws a receipt line by line onto an in-memory bitmap. One of the init methods must run first,
 * since it creates the white canvas and the shared paint that every draw method uses. Each text or
 * image call moves the shared vertical cursor ypos down by the measured height plus yoffset, so
 * lines stack in call order. Size, typeface and scale set by the setters or by the sized draw
 * methods stay on the paint and carry into later calls. getReceiptBitmap returns the canvas
 * bitmap, and getReceiptHeight returns how far the cursor has moved.
 */
package com.brileno.royalpos.print.newbluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class KitchenReceiptBitmap {
    /**
     * Vertical cursor in pixels. Every change to it adds a non-negative amount, and init does not
     * reset it, so reusing an instance continues below the earlier content.
     */
    int ypos=0;
    /**
     * Left x for left-aligned text; the right-aligned methods change it only while they draw and
     * then set it back to 0.
     */
    int xpos=0;
    /**
     * Gap in pixels added below each drawn line.
     */
    int yoffset=6;
    Bitmap canvasbitmap=null;
    Canvas canvas=null;
    Paint paintText=null;
    /**
     * Horizontal squeeze passed to setTextScaleX; 0.7 draws glyphs at 70% of their normal width.
     */
    double scale=0.7;
    KitchenReceiptBitmap mReceiptBitmap = null;
    Typeface tf=Typeface.MONOSPACE;

    /**
     * Lazily creates a second instance and caches it in this object's field, so repeated calls on
     * the same object return that same cached instance.
     */
    public KitchenReceiptBitmap getInstance() {
        if (mReceiptBitmap == null) {
            mReceiptBitmap = new KitchenReceiptBitmap();
        }
        return mReceiptBitmap;
    }

    /**
     * Fixed 370 px width, with 30 px bold monospace text and anti-aliasing turned off; canvas and
     * paintText stay null until an init runs.
     */
    public void init(int  height) {
        canvasbitmap= Bitmap.createBitmap(370, height, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(canvasbitmap);
        canvas.drawARGB(255, 255, 255,255);
        paintText = new Paint();
        paintText= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paintText.setTextScaleX((float) scale);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#FF000000"));
        paintText.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setAntiAlias(false);
        paintText.setTextSize(30);

    }
    /**
     * Same setup with a caller-chosen width, 40 px text, the tf typeface and anti-aliasing on.
     */
    public void init(int width, int height) {
        canvasbitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(canvasbitmap);
        canvas.drawARGB(255, 255, 255,255);
        paintText = new Paint();
        paintText= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.parseColor("#FF000000"));
        paintText.setTextScaleX((float) scale);
        paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setAntiAlias(true);
        paintText.setTextSize(40);

    }

    public void setTextSize(int fontSize) {
        paintText.setTextSize(fontSize);
    }

    public void setTypeface(Typeface typeface) {
        paintText.setTypeface(typeface);
    }

    public void drawCenterText(String text) {
        paintText.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height() + yoffset;
        // (descent + ascent) / 2 is negative because ascent is negative; with ascent -28 and
        // descent 8 it is -10, so the baseline sits 10 px above ypos and the text is centred on
        // the cursor.
        canvas.drawText(text, (canvas.getWidth() /2), (((paintText.descent() + paintText.ascent()) / 2) + ypos), paintText);
    }
    public void drawadvCenterText(String text, int size, boolean flag) {
        paintText.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paintText.setTextSize(size);
        // For Arabic text the flag is ignored and the Arabic font with a 0.65 scale is used; that
        // font and scale stay on the paint for later calls.
        if (isProbablyArabic(text)) {
            paintText.setTypeface(Typeface.create(GlobalsNew.arabicfont, Typeface.NORMAL));
            paintText.setTextScaleX((float) 0.65);
        }else{
            paintText.setTextScaleX((float) scale);
            if(!flag){
                paintText.setTypeface(Typeface.create(tf, Typeface.NORMAL));
            }else
            {
                paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
            }
        }
        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height() + yoffset;
        canvas.drawText(text, (canvas.getWidth() /2), (((paintText.descent() + paintText.ascent()) / 2) + ypos), paintText);
    }
    // True if any code point lies in the Arabic range U+0600..U+06E0
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length();) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            // Steps by charCount so a surrogate pair is read as one code point.
            i += Character.charCount(c);
        }
        return false;
    }

    public void drawNewLine(int width) {
        Paint myPaint = new Paint();
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        myPaint.setTextSize(5f);
        // Draws a rule from x=20 to the given width at the cursor without moving ypos.
        canvas.drawLine(20,ypos,width,ypos,myPaint);
    }
    public void drawImage(Bitmap mBitmap) {
        // Places the image at x=100 with the same centring offset as text, then moves the cursor
        // down by the image height.
        canvas.drawBitmap(mBitmap,100,(((paintText.descent() + paintText.ascent()) / 2) + ypos), paintText);
        ypos += mBitmap.getHeight() + yoffset;
    }
    public void drawSignaturImage(Bitmap mBitmap) {
        // Stretches to 400x200 whatever the source aspect ratio is, then moves the cursor down 200
        // + 36 px.
        Bitmap b2= Bitmap.createScaledBitmap(mBitmap, 400, 200, false);
        canvas.drawBitmap(b2,xpos-10,ypos, null);
        ypos += b2.getHeight() + (yoffset+30);
    }
    public boolean isPersian(String persianString) {
        // (?s) lets . match newlines, so a multi-line string matches when any character falls in
        // the listed ranges.
        String persianPattern = "(?s).*[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FF].*";
        if (persianString.matches(persianPattern)) {
            return true;
        }
        return false;
    }
    public void drawLineText(String text) {
        paintText.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height()+yoffset;
        // Adds 20 px of extra space above this line.
        ypos += 20;
        canvas.drawText(text, (canvas.getWidth() /2), (((paintText.descent() + paintText.ascent()) / 2) + ypos), paintText);
    }
    public void drawLeftText(String text) {
        paintText.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height() + yoffset;
        // Uses ypos directly as the baseline, so the text sits above the cursor rather than being
        // centred on it.
        canvas.drawText(text, xpos, ypos, paintText);
    }
    public void drawLeftText(String text, int size, boolean flag) {
        paintText.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        if(!flag){
            paintText.setTypeface(Typeface.create(tf, Typeface.NORMAL));
        }else
        {
            paintText.setTypeface(Typeface.create(tf, Typeface.BOLD));
        }
        // A fixed 0.8 scale replaces the scale field's value and stays on the paint for later
        // calls.
        paintText.setTextScaleX((float) 0.8);

        paintText.setTextSize(size);

        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height() + yoffset;

        canvas.drawText(text, xpos, ypos, paintText);
    }

    public void drawRightText(String text) {
        paintText.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        ypos += bounds.height() + yoffset;
        // Ends the text at the bitmap's right edge. For example, on a 384 px bitmap a 100 px wide text starts at 284.
        xpos = canvas.getWidth() - bounds.width();
        canvas.drawText(text, xpos, ypos, paintText);
        // Resets so later left-aligned text starts at x=0 again.
        xpos=0;
    }
    public void drawLeftAndRightText(String leftAlignText, String rightAlignText) {
        paintText.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paintText.getTextBounds(leftAlignText, 0, leftAlignText.length(), bounds);
        // Only the left text's height moves the cursor, and both strings share this baseline.
        ypos += bounds.height() + yoffset;
        xpos =  0;
        canvas.drawText(leftAlignText, 0, ypos, paintText);
        paintText.getTextBounds(rightAlignText, 0, rightAlignText.length(), bounds);
        xpos = canvas.getWidth() - bounds.width();
        canvas.drawText(rightAlignText, xpos, ypos, paintText);
        xpos=0;
    }
    public Bitmap getReceiptBitmap() {
        return canvasbitmap;
    }

    public int getReceiptHeight() {
        // The cursor position, i.e. the height used so far.
        return ypos;
    }
}
