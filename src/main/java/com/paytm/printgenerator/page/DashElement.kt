/*
 * Describes a horizontal dash with no padding, where dashHeight and dashWidth size the stroke and
 * height and width size the surrounding bitmap. Rendering is delegated to
 * ElementBitmapFactory.renderDash, and Element caches the result.
 */
package com.paytm.printgenerator.page

import android.graphics.Bitmap

import com.paytm.printgenerator.Alignment
import com.paytm.printgenerator.ElementBitmapFactory
import com.paytm.printgenerator.ElementType

class DashElement(
    val dashHeight: Int = 1,
    val dashWidth: Int = 0,
    val dispInvert: Boolean = false,
    alignment: Alignment = Alignment.CENTER,
    width: Int = 0,
    widthWeight: Int = 0,
    height: Int = 0
) : Element(
    elementType = ElementType.DASH,
    alignment = alignment,
    width = width,
    widthWeight = widthWeight,
    height = height,
    paddingLeft = 0,
    paddingRight = 0
) {
    override fun generateBitmap(): Bitmap = ElementBitmapFactory.renderDash(this)

    /**
     * A dash always has content, so it never counts as null for Line.hasNull.
     */
    override fun isNull(): Boolean = false
}
