/*
 * Downloads the NDBC marine observation KML and turns each placemark into a GeoJSON Point feature,
 * which it hands to a MarineParseListener. parseMarine enqueues one OkHttp request. Its callback
 * walks the XML with a VTD cursor from Document through the nested Folders to their Placemarks. It
 * builds one feature for each placemark that has usable coordinates. The FeatureCollection is a
 * field shared by every call, so each successful parse overwrites its "type" and "features" keys
 * and passes the same instance on. Listener methods run on OkHttp's callback thread, not the main
 * thread.
 */
package com.tordetor.NOAANow;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarineParser {
    /**
     * Reused across calls: a later parseMarine replaces the "features" array, so a listener still
     * holding the object from an earlier call sees the change.
     */
    private final JSONObject featureCollection;

    /**
     * onMarineParsed receives a GeoJSON FeatureCollection. onMarineParseFailed receives either the
     * network error text or "Parsing failed: " followed by the exception message.
     */
    public interface MarineParseListener {
        void onMarineParsed(JSONObject featuresCollection);
        void onMarineParseFailed(String errorMessage);
    }

    public MarineParser() {
        featureCollection = new JSONObject();
    }

    public void parseMarine(MarineParseListener listener) {
        NOAANowApp app = NOAANowApp.getInstance();
        // With no application instance the request is never made and neither listener method is
        // called.
        if (app == null) return;

        Request request = new Request.Builder().url("https://www.ndbc.noaa.gov/kml/marineobs_as_kml.php?sort=owner").build();
        app.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message of an IOException can be null, so the listener may get null here.
                listener.onMarineParseFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    byte[] responseBytes = response.body().bytes();
                    VTDGen vg = new VTDGen();
                    vg.setDoc(responseBytes);
                    // Namespace-aware parse. Malformed XML throws here and is reported through the
                    // catch at the end.
                    vg.parse(true);
                    VTDNav vn = vg.getNav();
                    featureCollection.put("type", "FeatureCollection");
                    JSONArray features = new JSONArray();

                    vn.toElement(VTDNav.ROOT);
                    // Without a Document element the method returns here and the listener is never
                    // notified.
                    if (!vn.toElement(VTDNav.FC, "Document")) return;
                    // Folder
                    if (vn.toElement(VTDNav.FC, "Folder") && vn.toElement(VTDNav.FC, "Folder")) {
                        // The condition above descends two levels, Document > Folder > Folder, so
                        // this loop walks the sibling folders inside the first top-level Folder.
                        // Placemarks placed directly in that top-level Folder are not read.
                        do {
                            if (vn.toElement(VTDNav.FC, "Placemark")) {
                                do {
                                    // Each child lookup below moves down with FC and back up with
                                    // P, so the cursor is on the Placemark again when NS looks for
                                    // the next one. Because FC searches by name, the order of
                                    // Snippet, description, Style and Point inside a Placemark
                                    // does not matter.
                                    JSONObject feature = new JSONObject();
                                    feature.put("type", "Feature");
                                    JSONObject geometry = new JSONObject();
                                    JSONObject properties = new JSONObject();
                                    String title = null;
                                    String description = null;
                                    // Default icon, kept when the Style/IconStyle/Icon/href chain
                                    // is missing or the href matches none of the keywords below.
                                    String icon = "reddot.png";

                                    if (vn.toElement(VTDNav.FC, "Snippet")) {
                                        int index = vn.getText();
                                        if (index != -1) {
                                            title = vn.toNormalizedString(index);
                                        }
                                        vn.toElement(VTDNav.P);
                                    }
                                    if (vn.toElement(VTDNav.FC, "description")) {
                                        int index = vn.getText();
                                        if (index != -1) {
                                            description = vn.toNormalizedString(index);
                                        }
                                        vn.toElement(VTDNav.P);
                                    }
                                    if (vn.toElement(VTDNav.FC, "Style")) {
                                        if (vn.toElement(VTDNav.FC, "IconStyle")) {
                                            if (vn.toElement(VTDNav.FC, "Icon")) {
                                                if (vn.toElement(VTDNav.FC, "href")) {
                                                    int index = vn.getText();
                                                    if (index != -1) {
                                                        String iconHref = vn.toNormalizedString(index);
                                                        // Keywords are tested in order and the first match
                                                        // wins, so an href containing both "fixed" and
                                                        // "ship" maps to lighthouse.png. iconUrl is written
                                                        // only when href has text, while "icon" is written
                                                        // for every emitted feature.
                                                        if (iconHref.contains("oilrig")) icon = "oilrig.png";
                                                        else if (iconHref.contains("mooredbuoy")) icon = "buoy.png";
                                                        else if (iconHref.contains("tsunami")) icon = "tsunami.png";
                                                        else if (iconHref.contains("fixed")) icon = "lighthouse.png";
                                                        else if (iconHref.contains("taoicon")) icon = "taoicon.png";
                                                        else if (iconHref.contains("ship")) icon = "ship.png";
                                                        properties.put("iconUrl", icon);
                                                    }
                                                    vn.toElement(VTDNav.P); // href
                                                }
                                                vn.toElement(VTDNav.P); // Icon
                                            }
                                            vn.toElement(VTDNav.P); // IconStyle
                                        }
                                        vn.toElement(VTDNav.P); // Style
                                    }
                                    if (vn.toElement(VTDNav.FC, "Point")) {
                                        if (vn.toElement(VTDNav.FC, "coordinates")) {
                                            int index = vn.getText();
                                            if (index != -1) {
                                                // Split the comma-separated string into an array
                                                String[] coordsArray = vn.toNormalizedString(index).split("\\s*,\\s*");
                                                List<String> coordsList = Arrays.asList(coordsArray);
                                                // Coordinates read "lon,lat[,alt]" with optional
                                                // spaces around the commas: "-70.65, 42.35, 0"
                                                // splits into three parts. Text with fewer than two
                                                // parts drops the placemark without any error.
                                                if (coordsList.size() > 1) {
                                                    String lon = coordsList.get(0);
                                                    double lonD = CoordinateConverter.convertToDecimal(lon);
                                                    String lat = coordsList.get(1);
                                                    double latD = CoordinateConverter.convertToDecimal(lat);
                                                    // KML and GeoJSON both put longitude first, so the
                                                    // two values keep their order.
                                                    JSONArray coord = new JSONArray().put(lonD).put(latD);

                                                    geometry.put("type", "Point");
                                                    geometry.put("coordinates", coord);

                                                    // org.json removes a key when put is given null, so
                                                    // a placemark without Snippet or description has no
                                                    // title or description key at all.
                                                    properties.put("title", title);
                                                    properties.put("description", description);
                                                    properties.put("icon", icon);
                                                    properties.put("icon_size", new JSONArray().put(20).put(20));

                                                    feature.put("properties", properties);
                                                    feature.put("geometry", geometry);
                                                    features.put(feature);
                                                }
                                            }
                                            vn.toElement(VTDNav.P); // coordinates
                                        }
                                        vn.toElement(VTDNav.P); // Point
                                    }
                                } while (vn.toElement(VTDNav.NS, "Placemark"));
                                // The Placemark loop ends with the cursor on the last Placemark.
                                // Moving to the parent puts it back on the Folder, so NS can reach
                                // the next Folder. A Folder with no Placemark already has the
                                // cursor on it.
                                vn.toElement(VTDNav.P); // Folder
                            }
                        } while (vn.toElement(VTDNav.NS, "Folder"));
                    }
                    // Features from all folders go into one array. An empty array is still
                    // delivered when no placemark qualifies.
                    featureCollection.put("features", features);

                    listener.onMarineParsed(featureCollection);
                }
                catch (Exception e) {
                    // Any exception from reading the body, moving the VTD cursor or building JSON
                    // ends up here, so the listener never receives a half-built collection.
                    listener.onMarineParseFailed("Parsing failed: " + e.getMessage());
                }
            }
        });
    }
}
