// Stand-in for the socsi smart-POS printer alignment (printer not available here).
package com.socsi.smartposapi.printer;

public enum Align { LEFT, CENTER }
