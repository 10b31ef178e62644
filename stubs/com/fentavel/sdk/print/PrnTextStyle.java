// Stand-in for the Fentavel POS-terminal SDK text style (printer not available here).
package com.fentavel.sdk.print;

public enum PrnTextStyle { NORMAL, BOLD }
