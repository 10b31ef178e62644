// Stand-in for the StarPRNT sample helper that maps a printer model to its emulation.
package com.starmicronics.starprntsdk;

import com.starmicronics.starioextension.StarIoExt;

public class ModelCapability {
    public static StarIoExt.Emulation getEmulation(int modelIndex) {
        return StarIoExt.Emulation.StarPRNT;
    }
}
