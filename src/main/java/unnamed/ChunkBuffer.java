/*
 * Holds an item list together with offset and limit counters, both starting at zero.
 */
package unnamed;

import java.util.ArrayList;

public final class ChunkBuffer {
    public final ArrayList items = new ArrayList();
    public long offset = 0;
    public long limit = 0;
}
