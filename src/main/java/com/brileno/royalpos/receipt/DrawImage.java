/*
 * Receipt element that draws one bitmap with its top edge at the given y. It places the bitmap
 * left, centred or right across the full canvas width, using an alignment kept in its Paint, and
 * reports the bitmap's pixel height as its own height.
 */
package com.brileno.royalpos.receipt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawImage implements IDrawItem {

    private Bitmap bitmap;
    private Paint paint;

    public DrawImage(Bitmap bm) {
        paint = new Paint();
        bitmap = bm;
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    public Paint.Align getAlign() {
        return paint.getTextAlign();
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float x, float y) {

        canvas.drawBitmap(bitmap, getX(canvas, x), getY(y), paint);

    }

    private float getY(float y) {
        return y;
    }

    private float getX(Canvas canvas, float x) {

        // Offsets use integer division and are measured from the whole canvas width. For example,
        // on a 384 px canvas with a 100 px bitmap, CENTER adds 142 to x and RIGHT adds 284.
        if (paint.getTextAlign().equals(Paint.Align.CENTER))
            return x + (canvas.getWidth() - bitmap.getWidth()) / 2;
        else if (paint.getTextAlign().equals(Paint.Align.RIGHT))
            return x + (canvas.getWidth() - bitmap.getWidth());
        return x;
    }
}
