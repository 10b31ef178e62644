// Stand-in for the Fentavel POS-terminal SDK text format (printer not available here).
package com.fentavel.sdk.print;

import android.text.Layout;

public class PrnStrFormat {
    private int textSize;
    private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;
    private PrnTextStyle style = PrnTextStyle.NORMAL;
    private PrnTextFont font = PrnTextFont.MONOSPACE;

    public PrnStrFormat() {
    }

    public void setTextSize(int textSize) { this.textSize = textSize; }
    public void setAli(Layout.Alignment ali) { this.ali = ali; }
    public void setStyle(PrnTextStyle style) { this.style = style; }
    public void setFont(PrnTextFont font) { this.font = font; }
}
