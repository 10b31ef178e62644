/*
 * Describes a bitmap to print, with optional rotation, shrinking to fit the padded width and
 * element height, a background colour, alignment and padding, while renderImage does the drawing.
 * A null image still renders as a 1x1 source, but isNull reports it so that Line.hasNull can
 * detect lines with missing images.
 */
package com.paytm.printgenerator.page

import android.graphics.Bitmap

import com.paytm.printgenerator.Alignment
import com.paytm.printgenerator.ElementBitmapFactory
import com.paytm.printgenerator.ElementType
import com.paytm.printgenerator.PageColor
import com.paytm.printgenerator.Rotation

class ImageElement(
    val image: Bitmap?,
    val rotate: Rotation = Rotation.NO_ROTATION,
    val shrinkToFit: Boolean = false,
    val backgroundColor: PageColor = PageColor.WHITE,
    alignment: Alignment = Alignment.CENTER,
    width: Int = 0,
    widthWeight: Int = 0,
    height: Int = 0,
    paddingLeft: Int = 0,
    paddingRight: Int = 0
) : Element(
    elementType = ElementType.IMAGE,
    alignment = alignment,
    width = width,
    widthWeight = widthWeight,
    height = height,
    paddingLeft = paddingLeft,
    paddingRight = paddingRight
) {
    override fun generateBitmap(): Bitmap = ElementBitmapFactory.renderImage(this)

    override fun isNull(): Boolean = image == null
}
