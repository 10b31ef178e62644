// Stand-in for the StarPRNT sample's saved printer settings.
package com.starmicronics.starprntsdk;

public class PrinterSettings {
    private final int modelIndex;
    private final String portName;
    private final String portSettings;

    PrinterSettings(int modelIndex, String portName, String portSettings) {
        this.modelIndex = modelIndex;
        this.portName = portName;
        this.portSettings = portSettings;
    }

    public int getModelIndex() { return modelIndex; }
    public String getPortName() { return portName; }
    public String getPortSettings() { return portSettings; }
}
