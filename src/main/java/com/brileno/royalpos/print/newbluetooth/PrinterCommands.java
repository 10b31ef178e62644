package com.brileno.royalpos.print.newbluetooth;

/**
 * ESC/POS command bytes used by the advanced (bitmap) printer paths.
 */
public class PrinterCommands {

    // ESC @ : reset the printer
    public static final byte[] INIT = {27, 64};
    // LF : print the buffer and feed one line
    public static final byte[] FEED_LINE = {10};
    // GS V 66 0 : feed to the cutter and cut
    public static final byte[] FEED_PAPER_AND_CUT = {0x1D, 0x56, 66, 0x00};
    // ESC a 1 : centre alignment
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1b, 'a', 0x01};
}
