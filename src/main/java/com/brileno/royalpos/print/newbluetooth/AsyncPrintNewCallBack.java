/*
 * Callbacks for reporting printer status changes, print results and error text.
 */
package com.brileno.royalpos.print.newbluetooth;

public interface AsyncPrintNewCallBack
{
    void statusChange();
    void printResult(String txt);
    void printErrorResult(String errorTxt);
}
