/*
 * Describes one map layer with its titles, abstract, time and dimension text, and lists of
 * coordinate systems, styles and bounding boxes. A child is constructed from its parent and starts
 * with copies of the parent's three lists. Its crs and styles then grow, while the first bounding
 * box added directly replaces all the inherited ones.
 */
package com.tordetor.NOAANow;

import java.util.ArrayList;

public class WMSLayer {
    public String layerTitle;
    public String layerName;
    public String layerAbstract;
    public String parentTitle;
    public String grandparentTitle;
    public String requestTime;
    public String layerDimension;

    public ArrayList<String> coordRefSystems;
    public ArrayList<WMSStyle> styles;
    public ArrayList<WMSLayerBoundingBox> boundingBoxes;

    /**
     * True while boundingBoxes holds only the parent's entries; it is set whenever the parent had
     * a list, even an empty one.
     */
    private boolean boundingBoxesInheritedFromParent = false;

    public WMSLayer(WMSLayer inheritedValues) {
        // Make sure the local lists of bounding boxes, crs and styles exist, copying
        // the parent's entries into them rather than sharing the parent's lists.
        try {
            if (inheritedValues != null) {
                if (coordRefSystems == null) {
                    coordRefSystems = new ArrayList<>();
                }

                if (inheritedValues.coordRefSystems != null) {
                    coordRefSystems.addAll(inheritedValues.coordRefSystems);
                }

                if (boundingBoxes == null) {
                    boundingBoxes = new ArrayList<>();
                }

                if (inheritedValues.boundingBoxes != null) {
                    // addAll copies references, so the list belongs to the child but the box
                    // objects in it are the parent's.
                    boundingBoxes.addAll(inheritedValues.boundingBoxes);
                    boundingBoxesInheritedFromParent = true;
                }

                if (styles == null) {
                    styles = new ArrayList<>();
                }

                if (inheritedValues.styles != null) {
                    styles.addAll(inheritedValues.styles);
                }
            } else {
                coordRefSystems = new ArrayList<>();
                styles = new ArrayList<>();
                boundingBoxes = new ArrayList<>();
            }
        } catch(OutOfMemoryError e) {
            throw new OutOfMemoryError(e.toString());
        }
    }

    public void addBoundingBox(WMSLayerBoundingBox boundingBox) {
        // Bounding boxes of this layer replace those inherited from the parent
        if (boundingBoxesInheritedFromParent) {
            boundingBoxes.clear();
            boundingBoxesInheritedFromParent = false;
        }

        // Parent boxes [A, B], then C and D added: the first call clears the list to [C], and the
        // second gives [C, D].
        boundingBoxes.add(boundingBox);
    }

}
