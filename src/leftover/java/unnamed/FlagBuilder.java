/*
 * Builder that sets a boolean flag and an int limit on its FlagTarget instance, calling
 * copyOnWrite before each change.
 */
package unnamed;

public final class FlagBuilder extends GeneratedBuilder {
    public final void setFlag(boolean value) {
        copyOnWrite();
        FlagTarget.setFlag((FlagTarget) this.instance, value);
    }

    public final void setLimit(int value) {
        copyOnWrite();
        FlagTarget.setLimit((FlagTarget) this.instance, value);
    }

    public FlagBuilder(GeneratedMessage base) {
        super(base);
    }
}
