/*
 * Describes a blank block, white or black when inverted and 1 by 1 pixel by default, that renders
 * through ElementBitmapFactory.renderGap and never reports itself null. renderDash also builds
 * one, attached to no line, to draw its stroke.
 */
package com.paytm.printgenerator.page

import android.graphics.Bitmap

import com.paytm.printgenerator.Alignment
import com.paytm.printgenerator.ElementBitmapFactory
import com.paytm.printgenerator.ElementType

class GapElement(
    val dispInvert: Boolean = false,
    width: Int = 1,
    widthWeight: Int = 0,
    height: Int = 1
) : Element(
    elementType = ElementType.GAP,
    alignment = Alignment.CENTER,
    width = width,
    widthWeight = widthWeight,
    height = height,
    paddingLeft = 0,
    paddingRight = 0
) {
    override fun generateBitmap(): Bitmap = ElementBitmapFactory.renderGap(this)

    override fun isNull(): Boolean = false
}
