package unnamed;

/**
 * The "NOAANOW" JavaScript interface of GOESView's loop page (kind 10). The loop page needs
 * nothing from it: GOESView hands the page its frames through loadImages.
 */
public final class SizeTreatment {

    public final byte kind;

    public SizeTreatment(byte kind) {
        this.kind = kind;
    }
}
