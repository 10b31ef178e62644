// Stand-in for the BBPOS SimplyPrint controller; only its result enums are used here.
package com.bbpos.simplyprint;

public class SimplyPrintController {
    public enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum Error {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID,
        CRC_ERROR, FAIL_TO_START_BTV2, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED
    }
}
