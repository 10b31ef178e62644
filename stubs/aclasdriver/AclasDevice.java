// Stand-in for the Aclas device driver (customer LCD; device not available here). What is written
// is kept in AclasDevice.written so a test can read it.
package aclasdriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AclasDevice {
    public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

    public void AclasWrite(byte[] data, int length, int command) {
        written.add(Arrays.copyOf(data, Math.min(Math.max(length, 0), data.length)));
    }

    public void AclasClose() {
    }
}
