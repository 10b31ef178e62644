// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: text sizes.
package com.paytm.printgenerator

enum class FontSize(private val size: Int) {
    FONT_NORMAL(22),
    FONT_BIG(32);

    fun pixels(): Int = size
}
