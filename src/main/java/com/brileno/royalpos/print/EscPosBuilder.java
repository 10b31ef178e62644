/*
 * Builds a printer command stream in memory. The constructor writes an initialise sequence, and
 * each chained call then appends text bytes or a control sequence in call order. The data goes to
 * a ByteArrayOutputStream, so the IOException branches exist only because write(byte[]) declares
 * the exception.
 */
package com.brileno.royalpos.print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class EscPosBuilder {

    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    private static final byte[] ESC_AT = new byte[]{0x1B, 0x40};
    private static final byte[] ESC_E_ON = new byte[]{};
    private static final byte[] ESC_E_OFF = new byte[]{};
    private static final byte[] GS_EXCLAMATION = new byte[]{0x1D, 0x21};
    private static final byte[] GS_V_PARTIAL_CUT = new byte[]{};

    public EscPosBuilder() {
        initialize();
    }

    private void initialize() {
        try {
            // Every stream starts with this sequence, because the constructor calls initialize
            // before any other method can run.
            outputStream.write(ESC_AT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public EscPosBuilder append(String text) {
        try {
            // US-ASCII turns every character it cannot map into '?', so accented or non-Latin text
            // prints as question marks; printMultilingualText renders such text as a bitmap
            // instead.
            outputStream.write(text.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EscPosBuilder setBold(boolean enabled) {
        try {
            outputStream.write(enabled ? ESC_E_ON : ESC_E_OFF);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Sets the text size using ESC/POS commands.
     * @param width a value of 2 enlarges the width
     * @param height a value of 2 enlarges the height
     * */
    public EscPosBuilder setTextSize(int width, int height) {
        // Worked values: (2,2) gives 0x11 and (2,1) gives 0x10. Any value other than 2 leaves its
        // bit clear, so 3 prints at normal size.
        byte size = 0x00;

        if (width == 2) {
            size |= 0x10;
        }
        if (height == 2) {
            size |= 0x01;
        }
        try {
            outputStream.write(GS_EXCLAMATION);
            // write(int) emits only the low byte of size, right after the two-byte prefix.
            outputStream.write(size);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EscPosBuilder feedLine() {
        return append("\n");
    }

    public EscPosBuilder feedLines(int lines) {
        // Zero or a negative count appends nothing.
        for (int i = 0; i < lines; i++) {
            feedLine();
        }
        return this;
    }

    public EscPosBuilder cut() {
        try {
            outputStream.write(GS_V_PARTIAL_CUT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public byte[] build() {
        // Returns a copy and keeps the buffer, so later appends add to it and a second build also
        // contains the earlier bytes.
        return outputStream.toByteArray();
    }
}
