/*
 * Keeps map entries in a 16-slot array of MapNode counted by count, with spill going to an
 * overflow map that starts empty and becomes a TreeMap through sortedOverflow. In the shown code
 * only the null key is stored: putNullKey shifts the array right, puts the new node at index 0 and
 * pushes a displaced last node into overflow. get, containsKey and remove look up null in
 * overflow. Non-null keys go to KeyHelper.handleNonNullKey, after which the method reports null or
 * false.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmallSortedMap extends AbstractMap {
    public static final int NO_INDEX;
    public Object[] entries;
    public boolean immutable;
    public volatile MapViewSet entrySetCache;
    public Map overflow;
    /**
     * Both fields start as the same Collections.EMPTY_MAP through the chained assignment;
     * sortedOverflow later swaps in a TreeMap and its descendingMap, a live reverse view.
     */
    public Map descendingView = overflow = Collections.EMPTY_MAP;
    public int count;

    static {
        NO_INDEX = 0;
    }

    public final Set getOverflowEntries() {
        if (this.overflow.isEmpty()) {
            return Collections.EMPTY_SET;
        }
        return this.overflow.entrySet();
    }

    public final void putNullKey(Object value) {
        this.checkMutable();
        this.checkBounds();
        this.checkMutable();
        Object[] entries = this.entries;
        if (entries == null) {
            entries = new Object[16];
            this.entries = entries;
        }
        // With count at 16, the node in slot 15 moves into overflow under the null key and count
        // drops to 15; after the insert below, count is back at 16.
        if (this.count == 16) {
            // the array is full: its last entry moves to the overflow map
            MapNode last = (MapNode) entries[15];
            this.count = 15;
            Map map = this.sortedOverflow();
            map.put(null, last.value);
        }
        Object[] current = this.entries;
        // Always copies 15 slots one place to the right, whatever count is, which frees slot 0 for
        // the new node.
        System.arraycopy(current, 0, current, 1, 15);
        this.entries[0] = new MapNode(this, value);
        this.count++;
    }

    public final MapNode getNode(int index) {
        // Only the upper bound is checked here; a negative index is left to the array access,
        // which also throws.
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return (MapNode) this.entries[index];
    }

    @Override
    public final void clear() {
        this.checkMutable();
        if (this.count != 0) {
            this.entries = null;
            this.count = 0;
        }
        if (!this.overflow.isEmpty()) {
            this.overflow.clear();
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        if (key == null) {
            this.checkBounds();
            return this.overflow.containsKey(null);
        }
        KeyHelper.handleNonNullKey();
        return false;
    }

    // a null key cannot be compared with stored entries
    public final void checkBounds() {
        int last = this.count - 1;
        if (last >= 0) {
            ((MapNode) this.entries[last]).getClass();
            throw null;
        }
        if (last >= 0) {
            int middle = last / 2;
            ((MapNode) this.entries[middle]).getClass();
            throw null;
        }
    }

    public final SortedMap sortedOverflow() {
        this.checkMutable();
        // A TreeMap is installed only while overflow is empty and not already a TreeMap, so no
        // entries are lost. In the shown code overflow is only ever the empty map or a TreeMap, so
        // the cast holds.
        if (this.overflow.isEmpty() && !(this.overflow instanceof TreeMap)) {
            TreeMap sorted = new TreeMap();
            this.overflow = sorted;
            this.descendingView = sorted.descendingMap();
        }

        return (SortedMap) this.overflow;
    }

    @Override
    public final Set entrySet() {
        if (this.entrySetCache == null) {
            this.entrySetCache = new MapViewSet(this, (byte) 1);
        }
        return this.entrySetCache;
    }

    @Override
    public final boolean equals(Object o) {
        // Two SmallSortedMaps of equal size and equal count are compared slot by slot and then by
        // overflow; otherwise entry sets are compared. Example: two maps of size 18 and count 16
        // check 16 node pairs and then the overflow maps.
        if (this != o) {
            if (!(o instanceof SmallSortedMap)) {
                return super.equals(o);
            }
            SmallSortedMap other = (SmallSortedMap) o;
            int size = size();
            if (size == other.size()) {
                int count = this.count;
                if (count == other.count) {
                    for (int i = 0; i < count; i++) {
                        if (!getNode(i).equals(other.getNode(i))) {
                            return false;
                        }
                    }
                    if (count != size) {
                        return this.overflow.equals(other.overflow);
                    }
                    return true;
                }
                return entrySet().equals(other.entrySet());
            }
            return false;
        }
        return true;
    }

    public final void checkMutable() {
        if (this.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(Object key) {
        if (key == null) {
            this.checkBounds();
            return this.overflow.get(null);
        }
        KeyHelper.handleNonNullKey();
        return null;
    }

    @Override
    public final int hashCode() {
        int count = this.count;
        int hash = 0;
        // Sums entry hashes as Map.hashCode defines, so slot order does not affect the result.
        for (int i = 0; i < count; i++) {
            hash += this.entries[i].hashCode();
        }
        if (this.overflow.size() > 0) {
            return this.overflow.hashCode() + hash;
        }
        return hash;
    }

    @Override
    public final Object put(Object key, Object value) {
        if (key == null) {
            this.putNullKey(value);
        } else {
            KeyHelper.handleNonNullKey();
        }
        return null;
    }

    @Override
    public final Object remove(Object key) {
        this.checkMutable();
        if (key == null) {
            this.checkBounds();
            if (this.overflow.isEmpty()) {
                return null;
            }
            return this.overflow.remove(null);
        }
        KeyHelper.handleNonNullKey();
        return null;
    }

    @Override
    public final int size() {
        int count = this.count;
        return this.overflow.size() + count;
    }
}
