// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: a receipt page,
// a list of lines as wide as the printer's paper.
package com.paytm.printgenerator.page

import com.paytm.printgenerator.PageColor

class Page {
    private val items: MutableList<Line> = mutableListOf()

    val lines: List<Line>
        get() = items.toList()

    fun addLine(verticalSpacing: Int, minWeight: Int, backgroundColor: PageColor): Line {
        val line = Line(
            verticalSpacing = verticalSpacing,
            parentWidth = PAPER_WIDTH,
            minWeight = minWeight,
            backgroundColor = backgroundColor
        )
        items.add(line)
        return line
    }

    companion object {
        /** Printable width of the 58 mm paper, in dots. */
        const val PAPER_WIDTH = 384
    }
}
