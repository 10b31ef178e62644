package com.brileno.royalpos.print.paytmscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;
import com.brileno.royalpos.print.newbluetooth.KitchenReceiptBitmap;

/**
 * Draws a bill onto a white bitmap, the same way the kitchen ticket is drawn, and turns a block of
 * text into a bitmap of a given width for the printers that take images.
 */
public class ReceiptBitmap extends KitchenReceiptBitmap {

    ReceiptBitmap mReceiptBitmap = null;

    /**
     * Returns the instance cached on this object, creating it on first use.
     */
    @Override
    public ReceiptBitmap getInstance() {
        if (mReceiptBitmap == null) {
            mReceiptBitmap = new ReceiptBitmap();
        }
        return mReceiptBitmap;
    }

    /**
     * Lays the text out over the given width (wrapping long lines) on a white bitmap. Arabic text uses
     * GlobalsNew.arabicfont; other text the monospace font narrowed as the receipt text is.
     */
    public Bitmap textToBitmap(Context context, String text, int size, int width, boolean bold) {
        if (text == null) {
            text = "";
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        if (PrintFormat.isProbablyArabic(text)) {
            paint.setTypeface(Typeface.create(GlobalsNew.arabicfont, bold ? Typeface.BOLD : Typeface.NORMAL));
        } else {
            paint.setTypeface(Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL));
            paint.setTextScaleX(0.7f);
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int height = Math.max(1, layout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        layout.draw(c);
        return bitmap;
    }
}
