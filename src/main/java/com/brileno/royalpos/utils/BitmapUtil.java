/*
 * Turns text into a black-on-white barcode or QR bitmap: ZXing's MultiFormatWriter encodes the
 * content into a bit matrix, which is then copied pixel by pixel into an ARGB_8888 bitmap.
 */
package com.brileno.royalpos.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws barcodes and QR codes as black-on-white bitmaps.
 */
public class BitmapUtil {

    /**
     * format 8 is a one-dimensional CODE 128 barcode and 9 a QR code. Returns null when the content
     * cannot be encoded.
     */
    public static Bitmap generateBitmap(String content, int format, int width, int height) {
        // Null or empty content returns null before the encoder is called.
        if (content == null || content.isEmpty()) {
            return null;
        }
        BarcodeFormat barcodeFormat;
        // Any format other than 8, including unknown values, falls through to QR code.
        switch (format) {
            case 8:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case 9:
            default:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The quiet zone around the code is set to 1 instead of the writer's default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, barcodeFormat, width, height, hints);
            // The matrix can come out larger than the requested width and height, so the bitmap is
            // sized from the matrix.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index, so with w = 200 the module at x = 3, y = 2 lands at 2*200+3
                    // = 403.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
