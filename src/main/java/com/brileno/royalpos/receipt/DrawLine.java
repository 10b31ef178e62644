/*
 * Receipt element that draws a horizontal rule `size` pixels long, 5 px below the given y. It is
 * aligned the same way as DrawImage, through its Paint's text-align setting, and always reports a
 * fixed height of 6 px.
 */
package com.brileno.royalpos.receipt;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawLine implements IDrawItem {

    private Paint paint;
    private int size;

    public DrawLine(int size)
    {
        paint = new Paint();

        this.size = size;
    }

    @Override
    public void drawOnCanvas(Canvas canvas, float x, float y) {

        x = getX(canvas, x);
        // Moving the rule 5 px down keeps it inside the 6 px band that getHeight reports.
        y = y + 5f;

        // Both end points share the same y, so `size` is the line's length in pixels.
        canvas.drawLine(x, y, x + size, y, paint);
    }

    @Override
    public int getHeight() {
        return 6;
    }

    private float getX(Canvas canvas, float x) {

        // Example on a 384 px canvas with size 200: CENTER starts the line at x + 92 and RIGHT
        // starts it at x + 184.
        if (paint.getTextAlign().equals(Paint.Align.CENTER))
            return x + (canvas.getWidth() - size) / 2;
        else if (paint.getTextAlign().equals(Paint.Align.RIGHT))
            return x + (canvas.getWidth() - size);
        return x;
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    public Paint.Align getAlign() {
        return paint.getTextAlign();
    }
}
