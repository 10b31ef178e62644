// Stand-in for the NYX printer-service text format (printer not available here).
package net.nyx.printerservice.print;

public class PrintTextFormat {
    private int font;
    private int ali;
    private int style;
    private int textSize;

    public PrintTextFormat() {
    }

    public void setFont(int font) { this.font = font; }
    public void setAli(int ali) { this.ali = ali; }
    public void setStyle(int style) { this.style = style; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
}
