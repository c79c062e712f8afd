package unnamed;

import android.view.View;

import com.tordetor.NOAANow.MapView;

/**
 * Puts the MapView's layer on the map page: the buoy points (layerConfig), the KML polygons with
 * their style (layers) or the tile layer (tileOptions). It waits for both the page (hasLoaded)
 * and the data: whichever comes second calls loadTileLayer again.
 */
public final class LayerRunnable implements Runnable {

    public final MapView mapView;
    public final byte kind;

    public LayerRunnable(MapView mapView, byte kind) {
        this.mapView = mapView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!mapView.hasLoaded || mapView.mapWebView == null || mapView.tilesReady) {
            return;
        }
        final String script;
        if (mapView.layerConfig != null) {
            script = "addMarkers(" + mapView.layerConfig + ")";
        } else if (mapView.layers != null) {
            script = "addPolygons(" + mapView.layers.get("geoJson") + ", " + mapView.layers.get("style") + ")";
        } else if (mapView.tileOptions != null) {
            script = "addTileLayer(" + mapView.tileOptions + ")";
        } else {
            return;
        }
        mapView.tilesReady = true;
        mapView.mapWebView.evaluateJavascript(script, null);
        mapView.spinnerWebView.setVisibility(View.GONE);
    }
}
