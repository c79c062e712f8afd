/*
 * A Set view over a map whose behaviour is fixed by the mode byte given at construction. Mode 1
 * treats elements as Map.Entry objects and answers add, remove, contains and clear directly
 * against a SmallSortedMap. Other modes use the AbstractSet versions of those four operations,
 * which work through iterator() and size(). Those two methods pick the backing type by mode: 0
 * reads a LinkedEntryMap and any other value reads a SmallSortedMap, so the map passed in must
 * match the mode.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public final class MapViewSet extends AbstractSet {
    public final Map backing;
    public final byte mode;

    public MapViewSet(Map map, byte mode) {
        this.mode = mode;
        this.backing = map;
    }

    @Override
    public boolean add(Object object) {
        // Only mode 1 handles entries here; every other mode inherits AbstractSet.add.
        switch (this.mode) {
            case 1: {
                Map.Entry entry = (Map.Entry) object;
                // An entry that is already present with an equal value is refused, so add reports
                // no change.
                if (this.contains(entry)) {
                    return false;
                }
                SmallSortedMap map = (SmallSortedMap) this.backing;
                Object key = entry.getKey();
                // Only a null-keyed entry is inserted, through insertFirst with its value; a
                // non-null key goes to KeyTypeChecks.onNonNullKey and add returns false.
                if (key == null) {
                    map.insertFirst(entry.getValue());
                    return true;
                }
                KeyTypeChecks.onNonNullKey();
                return false;
            }
            default: {
                return super.add(object);
            }
        }
    }

    @Override
    public void clear() {
        switch (this.mode) {
            case 1: {
                ((SmallSortedMap) this.backing).clear();
                return;
            }
            default: {
                super.clear();
            }
        }
    }

    @Override
    public boolean contains(Object object) {
        switch (this.mode) {
            case 1: {
                Map.Entry entry = (Map.Entry) object;
                Object key = entry.getKey();
                Object current = ((SmallSortedMap) this.backing).get(key);
                Object value = entry.getValue();
                // Values match by identity or by equals, so two nulls count as equal, while a null
                // current value never matches a non-null entry value.
                return current == value || current != null && current.equals(value);
            }
            default: {
                return super.contains(object);
            }
        }
    }

    @Override
    public final Iterator iterator() {
        byte mode = this.mode;
        Map map = this.backing;
        switch (mode) {
            default: {
                return new ObjectMapIterator((SmallSortedMap) map);
            }
            case 0: {
                return new LinkedEntryIterator((LinkedEntryMap) map);
            }
        }
    }

    @Override
    public boolean remove(Object object) {
        switch (this.mode) {
            case 1: {
                Map.Entry entry = (Map.Entry) object;
                // Removal is gated on contains, so an entry whose value differs from the stored
                // one leaves the map untouched and returns false.
                if (this.contains(entry)) {
                    ((SmallSortedMap) this.backing).remove(entry.getKey());
                    return true;
                }
                return false;
            }
            default: {
                return super.remove(object);
            }
        }
    }

    @Override
    public final int size() {
        byte mode = this.mode;
        Map map = this.backing;
        switch (mode) {
            default: {
                return ((SmallSortedMap) map).size();
            }
            case 0: {
                return ((LinkedEntryMap) map).count;
            }
        }
    }
}
