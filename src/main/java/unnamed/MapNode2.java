package unnamed;

import java.util.Map;

/**
 * A map entry node with prev and next links for chaining. Its key and value are fixed once built,
 * only the links change, and setValue always throws. Equality and hashing both use key and value,
 * with the hash being the value's hash XOR the key's hash.
 */
public final class MapNode2 implements Map.Entry {
    public final Object key;
    public MapNode2 next;
    public MapNode2 prev;
    public final Object value;

    public MapNode2(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MapNode2) {
            MapNode2 mapNode2 = (MapNode2) obj;
            // Only another MapNode2 can be equal, not an arbitrary Map.Entry; key and value must
            // be non-null here and in hashCode.
            if (this.key.equals(mapNode2.key) && this.value.equals(mapNode2.value)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode() ^ this.key.hashCode();
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        // Entries are read-only, so a value change must come from building a new node.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
