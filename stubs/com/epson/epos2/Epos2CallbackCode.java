// Stand-in for the Epson ePOS2 SDK's callback result codes (device not available here).
package com.epson.epos2;

public class Epos2CallbackCode {
    public static final int CODE_SUCCESS = 0;
}
