// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: element alignment.
package com.paytm.printgenerator

enum class Alignment { CENTER, LEFT, RIGHT }
