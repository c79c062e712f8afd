/*
 * Immutable pair of a value and an isList flag: the no-argument form holds a one-element list
 * containing null, and the ArrayList form always sets isList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public final class ValueHolder {
    public final boolean isList;
    public final Object value;

    public ValueHolder() {
        this.isList = true;
        this.value = Collections.singletonList(null);
    }

    public ValueHolder(String value, boolean isList) {
        this.value = value;
        this.isList = isList;
    }

    public ValueHolder(ArrayList value) {
        isList = true;
        this.value = value;
    }
}
