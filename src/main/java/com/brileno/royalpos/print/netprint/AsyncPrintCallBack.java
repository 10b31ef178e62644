/*
 * Callbacks for connection status changes and print outcome reports.
 */
package com.brileno.royalpos.print.netprint;

public interface AsyncPrintCallBack {

    public void printErrorResult(String error);
    public void printResult(String out);
    public void statusChange();

}
