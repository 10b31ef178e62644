// Stand-in for the socsi smart-POS printer font sizes (printer not available here).
package com.socsi.smartposapi.printer;

public enum FontLattice { TWENTY_FOUR, THIRTY_TWO, FORTY_EIGHT }
