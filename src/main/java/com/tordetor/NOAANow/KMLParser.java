package com.tordetor.NOAANow;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * KMLParser class that downloads KML with the Okhttp client
 * and parses it with the VTDGen library
 */
public class KMLParser {

    /**
     * Both callbacks are called from OkHttp's background callback thread, not the UI thread.
     */
    public interface KMLParseListener {
        /**
         * Called upon parsing completion
         * @param kmlData JS compatible data
         */
        void onKMLParsed(Map<String, Object> kmlData);
        /**
         * An error occurred during parsing
         * @param message Error message
         */
        void onKMLParseFailed(String message);
    }

    public KMLParser() {}

    /**
     * Downloads KML and parses, converting to Map form to be passed to the javascript interface
     * @param url KML URL
     * @param listener Calback handler
     */
    public void downloadAndParse(String url, KMLParseListener listener) {
        var instance = NOAANowApp.getInstance();
        // Without the app instance nothing is fetched and neither callback is called.
        if (instance == null)
            return;
        // For a malformed URL, Request.Builder.url throws right away to the caller rather than
        // calling onKMLParseFailed.
        Request request = new Request.Builder().url(url).build();
        instance.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onKMLParseFailed("Download failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String kmlContent = response.body().string();
                    // A style error calls onKMLParseFailed inside this call and parsing continues,
                    // so the listener can get both callbacks.
                    Map<String, Object> kmlData = parseAndConvertToJson(kmlContent, listener);
                    listener.onKMLParsed(kmlData);
                } catch (VTDException | UnsupportedEncodingException | IllegalArgumentException e) {
                    listener.onKMLParseFailed("Parsing failed: " + e.getMessage());
                } catch (IOException e) {
                    listener.onKMLParseFailed("IO error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Parses a KML data and for converts it to the shape supported by the MapView
     * @param kmlString KML XML data
     * @param listener Parse event callback handler
     * @return Map object containing the GeoJSON and style data
     */
    private Map<String, Object> parseAndConvertToJson(String kmlString, KMLParseListener listener) throws VTDException, UnsupportedEncodingException {
        StringBuilder geoJsonBuilder  = new StringBuilder();

        // parse the KML with VTDGen
        var vg = new VTDGen();
        vg.setDoc(kmlString.getBytes(StandardCharsets.UTF_8));
        // Parsing is namespace-aware.
        vg.parse(true);
        VTDNav vn = vg.getNav();
        JSONObject styleObj = new JSONObject();
        // find the style data
        try {
            // Only Style elements that are direct children of the root's Document child are read.
            if (vn.toElement(VTDNav.FC, "Document")) {
                if (vn.toElement(VTDNav.FC, "Style")) {
                    do {
                        // getAttrVal gives -1 when id is absent, and such styles are skipped
                        // below.
                        int id = vn.getAttrVal("id");
                        // push/pop puts the cursor back on the Style, so NS moves on to the next
                        // Style sibling.
                        vn.push();
                        if (vn.toElement(VTDNav.FC)) {
                            do {
                                if (vn.matchElement("PolyStyle")) {
                                    if (vn.toElement(VTDNav.FC, "color")) {
                                        int index = vn.getText();
                                        if (index != -1 && id != -1) {
                                            var kmlColor = vn.toNormalizedString(index);
                                            var map = parseKmlColor(kmlColor);
                                            // Every matching Style writes the same keys, so the
                                            // last one wins. "weight" gets the opacity value.
                                            styleObj.put("color", map.get("fillColor"));
                                            styleObj.put("weight", map.get("fillOpacity"));
                                            styleObj.put("fillColor", map.get("fillColor"));
                                            styleObj.put("fillOpacity", map.get("fillOpacity"));
                                        }
                                        vn.toElement(VTDNav.P);
                                    }
                                    // Only the first PolyStyle in each Style is read.
                                    break;
                                }
                            } while (vn.toElement(VTDNav.NS));
                        }
                        vn.pop();
                    } while (vn.toElement(VTDNav.NS, "Style"));

                    vn.toElement(VTDNav.P);
                }
                vn.toElement(VTDNav.P);
            }
        } catch (Exception e) {
            // Parsing goes on with whatever style data was collected so far.
            listener.onKMLParseFailed("IO error: " + e.getMessage());
        }
        // extract coordinates
        geoJsonBuilder.append("{\"type\":\"FeatureCollection\",\"features\":[");
        boolean first = true;

        AutoPilot ap = new AutoPilot(vn);
        // Every non-empty coordinates element is output as a one-ring Polygon, whatever geometry
        // holds it.
        ap.selectXPath("//coordinates");

        // loop through all the coordinates elements in the document
        int i;
        while ((i = ap.evalXPath()) != -1) {
            // get the coordinates contents and split by white-space; a space after a comma stays
            // inside its tuple, and an empty coordinates element adds no feature
            final int text = vn.getText();
            final String coordStr = text == -1 ? "" : vn.toString(text).trim().replaceAll(",\\s+", ",");
            if (coordStr.isEmpty()) continue;
            if (!first) {
                geoJsonBuilder.append(",");
            }
            String[] coordPairs = coordStr.split("\\s+");
            // add the coordinates to the GeoJSON data in the shape required by the map view
            geoJsonBuilder.append("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[");
            boolean firstPair = true;
            for (String pair : coordPairs) {
                if (!firstPair) {
                    geoJsonBuilder.append(",");
                }
                // KML tuples are lon,lat[,alt], which is already GeoJSON order. "-80.1,25.7,0"
                // becomes [-80.1,25.7] and the altitude is dropped. Each tuple needs at least two
                // values.
                String[] lonLat = pair.split(",");
                geoJsonBuilder.append("[").append(lonLat[0]).append(",").append(lonLat[1]).append("]");
                firstPair = false;
            }
            geoJsonBuilder.append("]]}}");
            first = false;
        }
        geoJsonBuilder.append("]}");
        // add the coordinates and the style data so we can pass it all throug the javascript interface and draw on the map
        Map<String, Object> result = new HashMap<>();
        result.put("geoJson", geoJsonBuilder.toString());
        result.put("style", styleObj);
        return result;
    }

    /**
     * KML color order is aabbggrr. "7f0000ff" gives an opacity of 127/255 ≈ 0.498 and the color
     * "#ff0000". A non-hex value makes parseInt throw NumberFormatException.
     */
    private static Map<String, Object> parseKmlColor(String kmlColor) {
        if (kmlColor == null || kmlColor.length() != 8) {
            throw new IllegalArgumentException("KML color must be an 8-digit hex string (AABBGGRR).");
        }

        int alphaInt = Integer.parseInt(kmlColor.substring(0, 2), 16);
        String blue  = kmlColor.substring(2, 4);
        String green = kmlColor.substring(4, 6);
        String red   = kmlColor.substring(6, 8);

        double fillOpacity = alphaInt / 255.0;

        // Reorder into #RRGGBB format
        String fillColor = "#" + red + green + blue;

        Map<String, Object> result = new HashMap<>();
        result.put("fillColor", fillColor);
        result.put("fillOpacity", fillOpacity);

        return result;
    }
}
