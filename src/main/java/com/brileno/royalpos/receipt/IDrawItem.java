/*
 * Contract for receipt elements: draw at given canvas coordinates and report vertical height.
 */
package com.brileno.royalpos.receipt;

import android.graphics.Canvas;

public interface IDrawItem {

    void drawOnCanvas(Canvas canvas, float x, float y);

    int getHeight();

}
