// Stand-in for the Fentavel POS-terminal SDK device manager (terminal not available here).
package com.fentavel.sdk;

public class DriverManager {
    private static final DriverManager INSTANCE = new DriverManager();
    private final Printer printer = new Printer();

    public static DriverManager getInstance() {
        return INSTANCE;
    }

    public Printer getPrinter() {
        return printer;
    }
}
