// Stand-in for the Sunmi dual-screen SDK packet builder: wraps a text for the other screen in a
// DataPacket addressed to the given package.
package sunmi.ds.data;

public class UPacketFactory {

    public static DataPacket buildShowText(String recPackageName, String text, Object callback) {
        return new DataPacket(recPackageName, text);
    }
}
