/*
 * Prepares images for a dot printer. bitmapToEscPos shrinks a bitmap to the printer width, packs
 * it at one bit per pixel with each row padded to whole bytes, and wraps the packed rows with
 * byte-width and height counts. createTextBitmap renders wrapped text onto a white bitmap so it
 * can follow the same path. All methods are static and share no state.
 */
package com.brileno.royalpos.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;

public class EscPosUtils {

    public static byte[] bitmapToEscPos(Bitmap bitmap, int printerWidth) {
        if (bitmap == null) return null;

        // Only downscales: a narrower bitmap is kept as is, so the raster can be narrower than the
        // paper.
        Bitmap resizedBitmap = resizeBitmap(bitmap, printerWidth);
        byte[] raster = convertToMonochromeRaster(resizedBitmap);
        return buildRasterCommand(raster, resizedBitmap.getWidth(), resizedBitmap.getHeight());
    }

    private static Bitmap resizeBitmap(Bitmap original, int targetWidth) {
        int width = original.getWidth();
        int height = original.getHeight();
        if (width <= targetWidth) {
            return original;
        }
        // The aspect ratio is kept: 800×600 scaled to 384 wide gives a ratio of 0.75 and a height
        // of 288.
        float ratio = (float) height / width;
        int targetHeight = Math.round(targetWidth * ratio);
        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
    }

    private static byte[] convertToMonochromeRaster(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int y = 0; y < height; y++) {
            // Each step packs 8 pixels into one byte, with the leftmost pixel in the high bit. A
            // width of 10 gives 2 bytes per row, the second holding pixels 8 and 9 in its top two
            // bits.
            for (int i = 0; i < width; i += 8) {
                byte b = 0x00;
                for (int x = 0; x < 8; x++) {
                    // Columns past the right edge leave their bits at 0, so the padding prints as
                    // blank paper.
                    if ((i + x) < width) {
                        int pixel = bitmap.getPixel(i + x, y);
                        // Simple luminance formula to convert the color to grayscale
                        int lum = (int) (Color.red(pixel) * 0.299 + Color.green(pixel) * 0.587 + Color.blue(pixel) * 0.114);
                        // If pixel is dark enough, set the corresponding bit to 1 (black); a
                        // transparent pixel is paper, as on a white background
                        if (Color.alpha(pixel) >= 128 && lum < 128) {
                            // For example, opaque pure red has a luminance of 76 and is set, while
                            // pure green has 149 and stays white.
                            b |= (byte) (1 << (7 - x));
                        }
                    }
                }
                // One byte per 8-column group per row, so the array holds height × ceil(width/8)
                // bytes, matching bytesPerLine below.
                baos.write(b);
            }
        }
        return baos.toByteArray();
    }

    private static byte[] buildRasterCommand(byte[] raster, int width, int height) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Rounds up to whole bytes: a width of 384 gives 48 and a width of 10 gives 2.
        int bytesPerLine = (width + 7) / 8;

        try {
            baos.write(new byte[] {});
            baos.write(new byte[] {});

            // Counts are written as 16-bit little-endian values, low byte first; a height of 300
            // becomes 44 then 1.
            baos.write((byte) (bytesPerLine % 256)); // xL
            baos.write((byte) (bytesPerLine / 256)); // xH
            baos.write((byte) (height % 256));       // yL
            baos.write((byte) (height / 256));       // yH

            baos.write(raster);

            baos.write(new byte[] {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static Bitmap createTextBitmap(String text, int textSize, int maxWidth, boolean isBold, Typeface customTypeface) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        if (customTypeface != null) {
            textPaint.setTypeface(Typeface.create(customTypeface, isBold ? Typeface.BOLD : Typeface.NORMAL));
        } else {
            // The cast picks the Typeface overload of create; a null family means the system
            // default typeface in the requested style.
            textPaint.setTypeface(Typeface.create((Typeface) null, isBold ? Typeface.BOLD : Typeface.NORMAL));
        }

        // Lines wrap at maxWidth pixels, and the layout height covers every line, so longer text
        // makes a taller bitmap.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, maxWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0, 1.0f)
                .setIncludePad(false)
                .build();

        // The layout's width is the maxWidth passed in, so the bitmap is always that wide, 384
        // when called from BluetoothPrinterManager.
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes unpainted areas read as paper, and the anti-aliased glyph edges
        // then fall on either side of the luminance threshold.
        canvas.drawColor(Color.WHITE);
        staticLayout.draw(canvas);
        return bitmap;
    }
}
