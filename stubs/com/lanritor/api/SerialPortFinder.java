// Stand-in for the serial-port finder of the customer-display vendor's API: lists the tty device
// nodes of this machine (/dev/tty*), sorted by path.
package com.lanritor.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortFinder {
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("tty")) paths.add(f.getAbsolutePath());
            }
        }
        Collections.sort(paths);
        return paths.toArray(new String[0]);
    }
}
