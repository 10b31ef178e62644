/*
 * Collects the elements of one printed row and supplies the width and weight total they size
 * themselves against. addElement registers the line as the element's parent and adds its weight to
 * the sum. totalWeight raises that sum to minWeight when the sum is smaller, e.g. minWeight 4 with
 * weights 1 and 1 gives 4, so each element takes a quarter. Reading height renders every element,
 * since it is the tallest element bitmap.
 */
package com.paytm.printgenerator.page

import com.paytm.printgenerator.PageColor

data class Line(
    val verticalSpacing: Int = 1,
    val parentWidth: Int,
    val minWeight: Int,
    val backgroundColor: PageColor,
    val elementsNullable: Boolean = false
) {
    /**
     * These are declared in the body, so the data class equals, hashCode and copy ignore the
     * elements and weights.
     */
    private val items: MutableList<Element> = mutableListOf()
    private var weightSum: Int = 0
    private var cachedHeight: Int = 0
    private var dirty: Boolean = false

    val elementCount: Int
        get() = items.size

    /**
     * Returns a copy, so callers cannot change the line's list through it.
     */
    val elements: List<Element>
        get() = items.toList()

    val height: Int
        get() {
            // Recomputed after any element is added or while nothing is cached; the value only
            // grows, since each height is compared with the previous maximum.
            if (dirty || cachedHeight == 0) {
                items.forEach {
                    if (it.imageHeight > cachedHeight) {
                        cachedHeight = it.imageHeight
                    }
                }
            }
            return cachedHeight
        }

    val totalWeight: Int
        get() = if (minWeight > 0 && weightSum >= minWeight) weightSum else if (minWeight > 0) minWeight else weightSum

    fun hasNull(): Boolean = items.any { it.isNull() }

    fun addElement(element: Element): Line {
        dirty = true
        element.setParent(this)
        items.add(element)
        // Negative weights count as 0.
        weightSum += if (element.widthWeight >= 0) element.widthWeight else 0
        return this
    }
}
