// Stand-in for the Sunmi dual-screen SDK data message.
package sunmi.ds.data;

public class DSData {
    public String data;
    public long fileId;
}
