// Stand-in for the Fentavel POS-terminal SDK font choice (printer not available here).
package com.fentavel.sdk.print;

public enum PrnTextFont { MONOSPACE, SANS_SERIF }
