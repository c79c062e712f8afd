/*
 * Layer style with legend URL; legend size defaults to zero.
 */
package com.tordetor.NOAANow;

class WMSStyle {
    public String name;
    public String title;
    public String legendURL;
    public int legendWidth = 0;
    public int legendHeight = 0;

    public WMSStyle() { }

}
