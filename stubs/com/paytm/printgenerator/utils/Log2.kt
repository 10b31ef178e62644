// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: its debug log.
package com.paytm.printgenerator.utils

import android.util.Log

object Log2 {
    fun log(message: String) {
        Log.d("PrintGenerator", message)
    }
}
