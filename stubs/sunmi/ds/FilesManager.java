// Stand-in for the Sunmi dual-screen SDK store of files received from the main screen
// (nothing is ever received here, so every lookup finds an empty set).
package sunmi.ds;

import sunmi.ds.data.DSFiles;

public class FilesManager {
    private static final FilesManager INSTANCE = new FilesManager();

    public static FilesManager getInstance() {
        return INSTANCE;
    }

    public DSFiles getFiles(long fileId) {
        return new DSFiles();
    }
}
