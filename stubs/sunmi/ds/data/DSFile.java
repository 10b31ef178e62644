// Stand-in for the Sunmi dual-screen SDK received file.
package sunmi.ds.data;

public class DSFile {
    public String path;
}
