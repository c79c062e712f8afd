/*
 * Mutable holder for one vector feature's display attributes; the constructors set only date and
 * type, or only type, leaving the other fields at Java defaults.
 */
package com.tordetor.NOAANow;

import java.util.Date;

import org.json.JSONObject;

class VectorAttributes {
    public int type;
    public Date date;
    public String textColor;
    public String description;
    public String url;
    public int bgColor;
    public long time;
    public String objectTitle;
    public JSONObject properties;

    public VectorAttributes() { }

    public VectorAttributes(Date date, int type) {
        this.date = date;
        this.type = type;
    }

    public VectorAttributes(int type) { this.type = type; }

}
