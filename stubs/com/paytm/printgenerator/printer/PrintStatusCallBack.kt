// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: print result callback.
package com.paytm.printgenerator.printer

interface PrintStatusCallBack {
    fun onSuccess(description: String)

    fun onFailure(description: String, status: PrintStatusEnum)
}
