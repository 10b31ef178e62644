package com.brileno.royalpos.print.mswipeutil;

/**
 * Draws a bill onto a white bitmap, the same way the kitchen ticket is drawn.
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
}
