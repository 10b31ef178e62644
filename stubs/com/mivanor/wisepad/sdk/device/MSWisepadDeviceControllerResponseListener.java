// Stand-in for the mSwipe SDK card-reader/printer device listener.
package com.mivanor.wisepad.sdk.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;

public interface MSWisepadDeviceControllerResponseListener {
    enum CheckCardProcessResults { }

    enum DisplayText { }

    enum CheckCardProcess { }

    enum Error { }

    enum WispadNetwrokSetting { }

    enum FunctionKeyResult { }

    enum NfcDetectCardResult { }

    enum PrintResult {
        PRINT_SUCCESS, PRINT_NO_PAPER_OR_COVER_OPENED, PRINT_WRONG_PRINTER_COMMAND, PRINT_OVERHEAT,
        PRINT_PRINTER_ERROR
    }

    void onReturnWisepadConnection(WisePadConnection connection, BluetoothDevice device);

    void onReturnWisePadOfflineCardTransactionResults(CheckCardProcessResults results, Hashtable<String, Object> data);

    void onRequestDisplayWispadStatusInfo(DisplayText text);

    void onRequestWisePadCheckCardProcess(CheckCardProcess process, ArrayList<String> data);

    void onReturnDeviceInfo(Hashtable<String, String> info);

    void onError(Error error, String message);

    void onReturnWispadNetwrokSettingInfo(WispadNetwrokSetting setting, boolean status, Hashtable<String, Object> info);

    void onReturnFunctionKeyResult(FunctionKeyResult result);

    void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data);

    void onReturnNfcDataExchangeResult(boolean status, Hashtable<String, String> data);

    void onPrintResult(PrintResult result);
}
