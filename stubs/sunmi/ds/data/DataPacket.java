// Stand-in for the Sunmi dual-screen SDK packet sent to the customer display.
package sunmi.ds.data;

public class DataPacket {
    public final String recPackageName;
    public final String data;

    public DataPacket(String recPackageName, String data) {
        this.recPackageName = recPackageName;
        this.data = data;
    }
}
