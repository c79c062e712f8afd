/*
 * Callback that writes a pair of objects and may fail with IOException.
 */
package unnamed;

import java.io.IOException;

public interface ObjectPairWriter {
    void write(Object obj, Object obj2) throws IOException;
}
