/*
 * Realm model for one cached map tile, keyed by the required unique tileName and holding encoded
 * image bytes.
 */
package com.tordetor.NOAANow;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class TileObject extends RealmObject {
    @PrimaryKey @Required
    public String tileName;
    public String layerName;
    public byte[] rawImage;
    public Date tileDate;
}
