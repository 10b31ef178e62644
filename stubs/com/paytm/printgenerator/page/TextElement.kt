// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: a text element.
package com.paytm.printgenerator.page

import android.graphics.Bitmap

import com.paytm.printgenerator.Alignment
import com.paytm.printgenerator.ElementBitmapFactory
import com.paytm.printgenerator.ElementType
import com.paytm.printgenerator.FontSize

class TextElement(
    val dispInvert: Boolean,
    val bold: Boolean,
    val textSize: FontSize,
    val text: String?,
    alignment: Alignment,
    width: Int,
    widthWeight: Int,
    height: Int,
    paddingLeft: Int,
    paddingRight: Int
) : Element(
    elementType = ElementType.TEXT,
    alignment = alignment,
    width = width,
    widthWeight = widthWeight,
    height = height,
    paddingLeft = paddingLeft,
    paddingRight = paddingRight
) {
    override fun generateBitmap(): Bitmap = ElementBitmapFactory.renderText(this)

    override fun isNull(): Boolean = text == null
}
