/*
 * Gson target for DSKernel commands: dataModel selector plus string argument.
 */
package com.brileno.royalpos.print.sunmi;

public class Data {

    public DataModel dataModel;
    public String data;
}
