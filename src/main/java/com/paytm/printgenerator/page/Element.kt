/*
 * Holds the layout settings shared by every printable element and lazily renders and caches its
 * bitmap through the subclass's generateBitmap. Width calculations read the Line set by setParent.
 * An element should therefore be added to its line before its bitmap, imageHeight or imageWidth is
 * first read, because a later change of parent does not redraw it.
 */
package com.paytm.printgenerator.page

import android.graphics.Bitmap

import com.paytm.printgenerator.Alignment
import com.paytm.printgenerator.ElementType

abstract class Element(
    val elementType: ElementType,
    val alignment: Alignment,
    val width: Int,
    val widthWeight: Int,
    val height: Int,
    val paddingLeft: Int,
    val paddingRight: Int
) {

    private var parentLine: Line? = null

    private var cachedBitmap: Bitmap? = null

    abstract fun generateBitmap(): Bitmap

    // Generated once and cached afterwards
    val bitmap: Bitmap?
        get() {
            return cachedBitmap ?: generateBitmap().also { cachedBitmap = it }
        }

    val imageHeight: Int
        get() = bitmap?.height ?: 0

    val imageWidth: Int
        get() = bitmap?.width ?: 0

    /**
     * Without a line the weight total is 1, so a weighted element takes parentWidth times its
     * weight.
     */
    val parentTotalWeight: Int
        get() = parentLine?.totalWeight ?: 1

    /**
     * Without a line the element measures against itself: its positive width, otherwise 1 pixel.
     */
    val parentWidth: Int
        get() = parentLine?.parentWidth ?: if (width <= 0) 1 else width

    abstract fun isNull(): Boolean

    fun setParent(parent: Line) {
        parentLine = parent
    }
}
