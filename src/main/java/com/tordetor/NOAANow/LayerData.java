package com.tordetor.NOAANow;

/**
 * One layer the older lists show: a map tile template with its zoom range, dates, legend and
 * attribution, or just a titled page URL. It is a FeedItem, so FeedRecyclerViewAdapter lists it
 * by title.
 */
public class LayerData extends FeedItem {
    public String url;
    public String ext;
    public int minZoom;
    public int maxZoom;
    public String layerType;
    public String layerAttribution;
    public String legendURL;
    public String startDate;
    public String endDate;
    /**
     * Unit letter of the step between the dates ("P1D" gives 'D'); 0 when none is given.
     */
    public char dateInterval;

    public LayerData(String title, String url, String ext, int minZoom, int maxZoom, String layerType, String layerAttribution) {
        this.title = title;
        this.url = url;
        this.ext = ext;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.layerType = layerType;
        this.layerAttribution = layerAttribution;
    }
}
