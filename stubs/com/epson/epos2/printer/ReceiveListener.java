// Stand-in for the Epson ePOS2 SDK print-job listener (device not available here).
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
