package com.brileno.royalpos.universalprinter;

import android.graphics.Bitmap;

import com.brileno.royalpos.print.newbluetooth.Utils;

/**
 * Bitmap to printer bytes for the label path.
 */
public class BitmapHelper {

    /**
     * Returns the raster command for the bitmap, or no bytes for a missing bitmap.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        return Utils.decodeBitmap(bitmap);
    }
}
