/*
 * Exposes one shared instance, created when the class initializes, through INSTANCE.
 */
package unnamed;

public final class EmptyMaps {
    public static final EmptyMaps INSTANCE;

    static {
        INSTANCE = new EmptyMaps();
    }
}
