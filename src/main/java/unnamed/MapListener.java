package unnamed;

import android.view.View;

import com.tordetor.NOAANow.KMLParser;
import com.tordetor.NOAANow.MapView;
import com.tordetor.NOAANow.MarineParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives the parsed buoys or KML polygons of a MapView (on OkHttp's thread), stores them in the
 * MapView and puts the layer on the map; a failure or an empty result shows the "no items" dialog.
 */
public final class MapListener implements KMLParser.KMLParseListener, MarineParser.MarineParseListener {

    public final MapView mapView;
    public final byte kind;

    public MapListener(MapView mapView, byte kind) {
        this.mapView = mapView;
        this.kind = kind;
    }

    @Override
    public void onKMLParsed(Map<String, Object> kmlData) {
        // The GeoJSON text ends with an empty features array when the KML held no coordinates.
        if (String.valueOf(kmlData.get("geoJson")).endsWith("\"features\":[]}")) {
            onKMLParseFailed("no polygons");
            return;
        }
        mapView.layers = new HashMap<>(kmlData);
        mapView.loadTileLayer();
    }

    @Override
    public void onKMLParseFailed(String message) {
        mapView.runOnUiThread(this::showNoItems);
    }

    @Override
    public void onMarineParsed(JSONObject featuresCollection) {
        if (featuresCollection.optJSONArray("features").length() == 0) {
            onMarineParseFailed("no buoys");
            return;
        }
        mapView.layerConfig = featuresCollection;
        mapView.loadTileLayer();
    }

    @Override
    public void onMarineParseFailed(String errorMessage) {
        mapView.runOnUiThread(this::showNoItems);
    }

    private void showNoItems() {
        mapView.showNoItemsDialog();
        // onDestroy nulls the WebViews when the screen closed before the answer came.
        if (mapView.spinnerWebView != null) {
            mapView.spinnerWebView.setVisibility(View.GONE);
        }
    }
}
