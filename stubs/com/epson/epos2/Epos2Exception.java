// Stand-in for the Epson ePOS2 SDK exception (device not available here).
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public Epos2Exception(String message) {
        super(message);
    }
}
