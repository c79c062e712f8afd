/*
 * Feeds map tiles to a Maply quad image layer, first from a Realm cache and otherwise over HTTP.
 * startFetchForTile builds a cache key from layer title, level, x, y and, for time layers, the
 * frame's time. A cache hit is decoded at once; a miss fills the URL template and is fetched with
 * the client from the app instance. Results reach the layer through loadedTile on its layer
 * thread, with null on failure, and downloads that decode are written back to the cache.
 */
package com.tordetor.NOAANow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyImageTile;
import com.mousebird.maply.MaplyTileID;
import com.mousebird.maply.QuadImageTileLayerInterface;
import com.mousebird.maply.RemoteTileInfo;
import com.mousebird.maply.RemoteTileSource;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WMSTTileSource extends RemoteTileSource {
    private final OkHttpClient okhttpClient;
    private final String baseURL;
    private final String ext;
    private final String layerName;
    private boolean keepTiles;
    /**
     * Times in frame order. A frame index picks its entry and a negative frame picks the last one,
     * so with times [t0, t1, t2] frame 1 gives t1 and frame -1 gives t2. The chosen time always
     * joins the cache key, and joins the URL only for non-negative frames.
     */
    public final ArrayList<String> tileTimes = new ArrayList<>();

    // Configuration of the realm file that caches tiles
    private RealmConfiguration baseConfig;

    public WMSTTileSource(MaplyBaseController baseController, RemoteTileInfo tileInfo, MapView mapView, LayerData layerData) {
        super(baseController, tileInfo);

        // Realm must be initialized before building a configuration
        try {
            // The catch runs Realm.init with the application context and then builds the same
            // configuration again. deleteRealmIfMigrationNeeded drops the cached tiles instead of
            // migrating them when the schema changes.
            baseConfig = new RealmConfiguration.Builder()
                    .name("baserealm.realm")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
        } catch(IllegalStateException e) {
            Realm.init(mapView.getApplicationContext());
            baseConfig = new RealmConfiguration.Builder()
                    .name("baserealm.realm")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
        }

        keepTiles = layerData.layerType.equals("base");
        layerName = layerData.title;
        baseURL = layerData.url;
        ext = "." + layerData.ext;

        okhttpClient = NOAANowApp.getInstance().getOkhttpClient();
    }

    @Override
    public void startFetchForTile(final QuadImageTileLayerInterface layer, final MaplyTileID tileID, final int frame) {
        String tileName;
        String timeString = "";
        // The URL uses a flipped row while the cache key keeps tileID.y; at level 3 there are 8
        // rows, so y 2 becomes 8 - 2 - 1 = 5.
        int yTile = ((1 << tileID.level) - tileID.y - 1);

        // tileTimes will be empty if this is not a time dimension layer
        if (tileTimes.isEmpty()) {
            tileName = layerName + "_" + tileID.level + "_" + tileID.x + "_" + tileID.y;
        } else {
            timeString = frame > -1 ? tileTimes.get(frame) : tileTimes.get(tileTimes.size() - 1);
            tileName = layerName + "_" + tileID.level + "_" + tileID.x + "_" + tileID.y + "_" + timeString;
        }

        // Closed at the end of the method. The cached bytes are decoded into a Bitmap before then,
        // so the Runnable holds no Realm object.
        Realm realm = Realm.getInstance(baseConfig);
        // tileName is the primary key, so at most one row matches; a row without bytes counts as a
        // miss.
        TileObject realmTile = realm.where(TileObject.class).equalTo("tileName", tileName).findFirst();
        if ((realmTile != null) && (realmTile.rawImage != null)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            final Bitmap bitmapImage = BitmapFactory.decodeByteArray(realmTile.rawImage, 0, realmTile.rawImage.length, options);
            Runnable run = () -> {
                MaplyImageTile tile = new MaplyImageTile(bitmapImage);
                layer.loadedTile(tileID, frame, tile);
            };

            // Avoids a wait on global lock
            layer.getLayerThread().addTask(run, true);
        } else {
            // Process url templates
            String tileURL = baseURL.replace("{x}", "" + tileID.x);
            tileURL = tileURL.replace("{y}", "" + yTile);
            tileURL = tileURL.replace("{z}", "" + tileID.level) + ext;
            if (frame > -1) {
                // The time goes right after "default" and replaces the one character that follows
                // it, so "a/default/b" with time T becomes "a/default/T/b". An index of 0 or -1
                // leaves the URL as is.
                int timeIndex = tileURL.indexOf("default");
                if (timeIndex > 0) {
                    tileURL = tileURL.substring(0, timeIndex + 7) + "/" + timeString + "/" + tileURL.substring(timeIndex + 8);
                }
            }

            // Only base-layer tiles below level 9 are kept. Level 8 of a base layer is stored with
            // layerName null, while level 9 or any tile of another layer is stored with "C".
            final boolean keepTile = (keepTiles) && (tileID.level < 9);
            // The lock covers building and enqueueing the request; the callbacks run later on an
            // OkHttp thread outside it.
            synchronized (this) {
                // Set up a callback that handles the response
                Request request = new Request.Builder().url(tileURL).build();
                okhttpClient.newCall(request).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Runnable run = () -> layer.loadedTile(tileID, frame, null);

                            // Avoids a wait on global lock
                            layer.getLayerThread().addTask(run, true);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Realm instances are confined to the thread that opens them, so the
                            // callback thread opens its own.
                            try (Realm realm = Realm.getInstance(baseConfig)) {
                                byte[] bodyBytes = response.body().bytes();
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inScaled = false;

                                final Bitmap bitmapImage = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length, options);
                                // Only bodies that decode as images are cached; an error page
                                // decodes to null and reaches the layer as a null tile.
                                if (bitmapImage != null) {
                                    TileObject tileObject = new TileObject();
                                    tileObject.tileName = tileName;
                                    tileObject.rawImage = bodyBytes;
                                    tileObject.tileDate = null;
                                    tileObject.layerName = keepTile ? null : "C";

                                    // copyToRealmOrUpdate replaces any row with the same tileName,
                                    // and the asynchronous transaction keeps the write off this
                                    // thread.
                                    realm.executeTransactionAsync(r -> r.copyToRealmOrUpdate(tileObject));
                                }

                                Runnable run = () -> {
                                    if (bitmapImage != null) {
                                        MaplyImageTile tile = new MaplyImageTile(bitmapImage);
                                        layer.loadedTile(tileID, frame, tile);
                                    } else {
                                        layer.loadedTile(tileID, frame, null);
                                    }
                                };

                                // Avoids a wait on global lock
                                layer.getLayerThread().addTask(run, true);
                            } catch (Exception ex) {
                                Runnable run = () -> layer.loadedTile(tileID, frame, null);

                                // Avoids a wait on global lock
                                layer.getLayerThread().addTask(run, true);
                            }
                        }
                    }
                );
            }
        }

        realm.close();
    }

}
