// Stand-in for the Star Micronics StarIO Extension command builder (printer not available here).
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {
    enum CutPaperAction { PartialCutWithFeed }

    enum PeripheralChannel { No1, No2 }

    void beginDocument();

    void endDocument();

    void append(byte[] data);

    void append(byte data);

    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendCutPaper(CutPaperAction action);

    void appendPeripheral(PeripheralChannel channel);

    byte[] getCommands();
}
