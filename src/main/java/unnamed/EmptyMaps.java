package unnamed;

import java.util.Collections;
import java.util.Map;

public final class EmptyMaps {
    public static final EmptyMaps INSTANCE;

    static {
        EmptyMaps instance = new EmptyMaps();
        Map map = Collections.EMPTY_MAP;
        INSTANCE = instance;
    }
}
