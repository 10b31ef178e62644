// Stand-in for the Sunmi dual-screen SDK set of received files with its description.
package sunmi.ds.data;

import java.util.ArrayList;
import java.util.List;

public class DSFiles {
    public static class FilesDescribe {
        public String msg;
    }

    public List<DSFile> files = new ArrayList<>();
    public FilesDescribe filesDescribe = new FilesDescribe();
}
