/*
 * Collects the four corner styles, four edge styles and four corner sizes of a shape and turns
 * them into a ShapeAppearance. The no-argument constructor fills all twelve with defaults, and
 * build then copies them across.
 */
package unnamed;

public final class ShapeAppearanceBuilder
{
    public CornerStyle topLeftCorner;
    public CornerStyle topRightCorner;
    public CornerStyle bottomRightCorner;
    public CornerStyle bottomLeftCorner;
    public EdgeStyle topLeftEdge;
    public EdgeStyle topRightEdge;
    public EdgeStyle bottomRightEdge;
    public EdgeStyle bottomLeftEdge;
    public SizeTreatment topLeftCornerSize;
    public SizeTreatment topRightCornerSize;
    public SizeTreatment bottomRightCornerSize;
    public SizeTreatment bottomLeftCornerSize;
    
    public ShapeAppearanceBuilder() {
        // Each position gets its own new instance, so replacing or altering one corner's object
        // leaves the others untouched.
        this.topLeftCorner = new RoundCornerStyle();
        this.topRightCorner = new RoundCornerStyle();
        this.bottomRightCorner = new RoundCornerStyle();
        this.bottomLeftCorner = new RoundCornerStyle();
        // Edges start from a fixed style built with 0.0f, the same for all four positions.
        this.topLeftEdge = new FixedEdgeStyle(0.0f);
        this.topRightEdge = new FixedEdgeStyle(0.0f);
        this.bottomRightEdge = new FixedEdgeStyle(0.0f);
        this.bottomLeftEdge = new FixedEdgeStyle(0.0f);
        this.topLeftCornerSize = new SizeTreatment((byte)0);
        this.topRightCornerSize = new SizeTreatment((byte)0);
        this.bottomRightCornerSize = new SizeTreatment((byte)0);
        this.bottomLeftCornerSize = new SizeTreatment((byte)0);
    }

    /**
     * Copies references, not objects: the result shares each treatment with this builder, and two
     * builds give two appearances holding the same instances. After the int constructor, any field
     * not set since is copied as null.
     */
    public final ShapeAppearance build() {
        final ShapeAppearance shapeAppearance = new ShapeAppearance();
        shapeAppearance.topLeftCorner = this.topLeftCorner;
        shapeAppearance.topRightCorner = this.topRightCorner;
        shapeAppearance.bottomRightCorner = this.bottomRightCorner;
        shapeAppearance.bottomLeftCorner = this.bottomLeftCorner;
        shapeAppearance.topLeftEdge = this.topLeftEdge;
        shapeAppearance.topRightEdge = this.topRightEdge;
        shapeAppearance.bottomRightEdge = this.bottomRightEdge;
        shapeAppearance.bottomLeftEdge = this.bottomLeftEdge;
        shapeAppearance.topLeftCornerSize = this.topLeftCornerSize;
        shapeAppearance.topRightCornerSize = this.topRightCornerSize;
        shapeAppearance.bottomRightCornerSize = this.bottomRightCornerSize;
        shapeAppearance.bottomLeftCornerSize = this.bottomLeftCornerSize;
        return shapeAppearance;
    }

    // Leaves every part unset.
    public ShapeAppearanceBuilder(final int unused) {
    }
}
