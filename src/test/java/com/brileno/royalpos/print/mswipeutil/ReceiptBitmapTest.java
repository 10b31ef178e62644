/*
 * Checks, through Robolectric's canvas shadow, that ReceiptBitmap draws a bill row centred on a
 * 370-dot width. It works out the midpoint of the first recorded text draw from its x, measured
 * width and paint alignment.
 */
package com.brileno.royalpos.print.mswipeutil;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** The Neo's bill rows are drawn centred on its 370-dot paper, so no column falls off an edge. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptBitmapTest {

    @Test
    public void billRowIsCentredOnThePaper() {
        ReceiptBitmap bitmap = new ReceiptBitmap();
        bitmap.init(60);
        bitmap.drawCenterText("Tea      2    40.00");
        ShadowCanvas.TextHistoryEvent row = ((ShadowCanvas) Shadow.extract(bitmap.canvas)).getDrawnTextEvent(0);
        float width = row.paint.measureText(row.text);
        // The meaning of x depends on the alignment: for LEFT it is the left edge, so half the
        // width is added; for RIGHT it is the right edge, so half is taken off; for CENTER it is
        // already the middle. For example, LEFT with x=100 and width 170 gives 185, which is
        // 370/2.
        float middle = row.x + (row.paint.getTextAlign() == Paint.Align.LEFT ? width / 2
                : row.paint.getTextAlign() == Paint.Align.RIGHT ? -width / 2 : 0);
        assertEquals(370 / 2f, middle, 0.5f);
    }
}
