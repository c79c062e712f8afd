/*
 * Layer extent as min and max x and y in crs.
 */
package com.tordetor.NOAANow;

class WMSLayerBoundingBox {
    public String crs;
    public double minx;
    public double miny;
    public double maxx;
    public double maxy;

    WMSLayerBoundingBox() { }

}
