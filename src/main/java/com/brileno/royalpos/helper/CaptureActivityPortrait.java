package com.brileno.royalpos.helper;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen, kept in portrait (screenOrientation is set in the manifest).
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
