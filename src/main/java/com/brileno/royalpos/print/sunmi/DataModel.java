package com.brileno.royalpos.print.sunmi;

/**
 * What a command sent to the customer display asks for: show images, play videos, or drop the
 * received files.
 */
public enum DataModel {
    IMAGES, VIDEOS, CLEAN_FILES
}
