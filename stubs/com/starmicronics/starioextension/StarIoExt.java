// Stand-in for the Star Micronics StarIO Extension entry point (printer not available here).
// The command builder it returns collects the commands as bytes.
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Unlike StarIO Extension, this stub ignores the emulation, and its builder writes text markers
 * instead of printer commands for images, cuts and drawer pulses.
 */
public class StarIoExt {
    public enum Emulation { StarPRNT }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new ByteCommandBuilder();
    }

    private static class ByteCommandBuilder implements ICommandBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private void write(String marker) {
            byte[] b = marker.getBytes();
            out.write(b, 0, b.length);
        }

        @Override public void beginDocument() { }
        @Override public void endDocument() { }
        @Override public void append(byte[] data) { out.write(data, 0, data.length); }
        @Override public void append(byte data) { out.write(data); }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            write("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
        }

        @Override public void appendCutPaper(CutPaperAction action) { write("[cut]\n"); }
        @Override public void appendPeripheral(PeripheralChannel channel) { write("[drawer " + channel + "]\n"); }
        @Override public byte[] getCommands() { return out.toByteArray(); }
    }
}
