// Stand-in for the Epson ePOS2 SDK printer status (device not available here).
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int connection;
    private final int online;

    PrinterStatusInfo(boolean connected) {
        this.connection = connected ? Printer.TRUE : Printer.FALSE;
        this.online = connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    /**
     * These return fixed values here; the SDK reports what the printer sent.
     */
    public int getCoverOpen() { return Printer.FALSE; }
    public int getPaper() { return Printer.PAPER_OK; }
    public int getPaperFeed() { return Printer.FALSE; }
    public int getPanelSwitch() { return Printer.SWITCH_OFF; }
    public int getErrorStatus() { return Printer.NO_ERR; }
    public int getAutoRecoverError() { return Printer.NO_ERR; }
    public int getBatteryLevel() { return Printer.BATTERY_LEVEL_FULL; }
}
