package com.brileno.royalpos.universalprinter;

/**
 * ESC/POS command bytes for the plain-text printer paths.
 */
public class PrinterCommands {

    // ESC @ : reset the printer to its power-on state
    public static final byte[] INIT = {27, 64};
    public static final byte[] INITIALIZE_PRINTER = {0x1B, 0x40};

    // FF : print the page buffer and feed to the next label/page
    public static final byte[] FORM_FEED = {0x0C};
}
