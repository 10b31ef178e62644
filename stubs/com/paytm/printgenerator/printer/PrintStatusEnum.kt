// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: print failure kinds.
package com.paytm.printgenerator.printer

enum class PrintStatusEnum { IMAGE_PATH_INVALID }
