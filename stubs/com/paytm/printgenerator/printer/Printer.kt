// Stand-in for the Paytm EDC terminal printer behind the "print generator" library (printer not
// available here). Every page printed is kept in Printer.printed, so a test can read the receipt.
package com.paytm.printgenerator.printer

import android.content.Context

import com.paytm.printgenerator.page.Page

class Printer {
    companion object {
        @JvmField
        val printed: MutableList<Page> = java.util.Collections.synchronizedList(mutableListOf<Page>())

        fun print(page: Page, jobId: String, context: Context, callBack: PrintStatusCallBack) {
            printed.add(page)
            callBack.onSuccess(jobId)
        }
    }
}
