package com.brileno.royalpos.print.paytmscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.brileno.royalpos.print.PrintFormat;
import com.brileno.royalpos.print.newbluetooth.GlobalsNew;

/**
 * Draws a receipt onto a bitmap from top to bottom. ypos is the running vertical cursor, and each
 * draw moves it down by the drawn height plus yoffset.
 */
public class ReceiptBitmap {
    int ypos=0;
    int xpos=0;
    int yoffset=6;
    Bitmap canvasbitmap=null;
    Canvas canvas=null;
    /**
     * This one Paint is shared by all draw calls, so any size, typeface, scale or alignment a call
     * sets stays in effect for the calls after it.
     */
    Paint paintText=null;
    double scale=0.7;
    ReceiptBitmap mReceiptBitmap = null;
    Typeface tf=Typeface.MONOSPACE;

    public ReceiptBitmap getInstance() {
        if (mReceiptBitmap == null) {
            mReceiptBitmap = new ReceiptBitmap();
        }
        return mReceiptBitmap;
    }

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

    public void drawNewLine(int width) {
        Paint myPaint = new Paint();
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        myPaint.setTextSize(5f);
        canvas.drawLine(20,0,width,0,myPaint);
    }

    public Bitmap getReceiptBitmap() {
        return canvasbitmap;
    }

    /**
     * Renders one text line, wrapped to the page width, as black text on a white bitmap of that
     * width. Spaces keep their width (monospace), so padded columns stay aligned; Arabic text uses
     * GlobalsNew.arabicfont.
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
            paint.setTypeface(Typeface.create(tf, bold ? Typeface.BOLD : Typeface.NORMAL));
            paint.setTextScaleX((float) scale);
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
