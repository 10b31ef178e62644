// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: element kinds.
package com.paytm.printgenerator

enum class ElementType { TEXT, IMAGE, DASH, GAP }
