// Stand-in for the missing half of the Paytm EDC receipt "print generator" library: image rotation.
package com.paytm.printgenerator

enum class Rotation { NO_ROTATION }
