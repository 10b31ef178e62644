// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: the bitmap
// helpers ElementBitmapFactory calls (rotate, scale to fit).
package com.paytm.printgenerator

import android.graphics.Bitmap

fun rotate(bitmap: Bitmap, rotation: Rotation): Bitmap? = when (rotation) {
    Rotation.NO_ROTATION -> bitmap
}

/**
 * Scales the bitmap down, keeping its aspect ratio, so it fits in width (and in height when
 * height is above 0). A bitmap that already fits is returned as it is.
 */
fun createBitmapToFit(bitmap: Bitmap, height: Int, width: Int): Bitmap? {
    if (bitmap.width <= 0 || bitmap.height <= 0 || width <= 0) return null
    var scale = 1f
    if (bitmap.width > width) scale = width.toFloat() / bitmap.width
    if (height > 0 && bitmap.height * scale > height) scale = height.toFloat() / bitmap.height
    if (scale >= 1f) return bitmap
    val w = (bitmap.width * scale).toInt().coerceAtLeast(1)
    val h = (bitmap.height * scale).toInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(bitmap, w, h, true)
}
