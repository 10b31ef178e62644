// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: page colours.
package com.paytm.printgenerator

import android.graphics.Color

enum class PageColor {
    WHITE;

    fun toColorInt(): Int = when (this) {
        WHITE -> Color.WHITE
    }
}
