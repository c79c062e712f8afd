/*
 * Shows a map with an OpenStreetMap base layer and puts one chosen overlay on top of it: a
 * time-animated tile layer, a nowCOAST multi-frame layer, a KML document or marine data. Once the
 * map controller starts, controlHasStarted adds the base tiles and calls loadLayer, which branches
 * on the layer type; some branches finish later in callbacks or in onActivityResult. The fields
 * are shared state: the map view size and the legend and overlay heights feed the legend and
 * overlay sizing and the slide animation, and the stored position and zoom drive moveMap and
 * zoomMap. For animated KML, three daily vector sets are cycled by a delayed handler chain that
 * togglePlayPause stops and restarts.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mousebird.maply.ComponentObject;
import com.mousebird.maply.CoordSystem;
import com.mousebird.maply.GlobeMapFragment;
import com.mousebird.maply.LabelInfo;
import com.mousebird.maply.MapController;
import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MarkerInfo;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.Point3d;
import com.mousebird.maply.QuadImageTileLayer;
import com.mousebird.maply.RemoteTileInfo;
import com.mousebird.maply.ScreenLabel;
import com.mousebird.maply.ScreenMarker;
import com.mousebird.maply.SelectedObject;
import com.mousebird.maply.SphericalMercatorCoordSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MapFragment extends GlobeMapFragment {
    /**
     * Request code passed to startActivityForResult for the animation date dialog;
     * onActivityResult does not check it.
     */
    private static final int DATE_RANGE = 101;
    /**
     * The layer that loadLayer and onActivityResult read, and that onStop uses to find a folder to
     * delete; several methods use it without a null check.
     */
    public LayerData layerData;
    /**
     * True while the day animation runs; loadAnimationVectors stops scheduling itself when this is
     * false.
     */
    private boolean dayButtonShowsPause = true;
    /**
     * Map centre in radians; moveMap and zoomMap animate from these values, not from the
     * controller's live position.
     */
    private double latitude, longitude;
    /**
     * Height value passed to the map controller; smaller means closer in, and zoomMap keeps it at
     * 0.002 or above.
     */
    public double zoomLevel = 1.0;
    /**
     * π/2 and 3π/4 rounded, used as latitude and longitude limits in radians.
     */
    private static final double HALF_PI = 1.5708;
    private static final double THREE_QUARTERS_PI = 2.3562;
    /**
     * Time scale for moveMap: at zoom 1, crossing π/2 of latitude or π of longitude takes this
     * long.
     */
    private static final double HALF_GLOBE_TIME = 3.0;
    public static final double MAX_ZOOM = 2.0;
    /**
     * Full US English weekday names for today and the next two days, set by setupDateButton and
     * used in the date button text.
     */
    private String dayOne, dayTwo, dayThree;
    public boolean isMapReady = false;
    /**
     * Map view size in pixels, captured once after the first layout; it stays 0 until then.
     */
    private int mapViewWidth, mapViewHeight;
    /**
     * Last computed legend height and screen overlay height in pixels; toggleLabel uses them to
     * slide each view fully out of sight.
     */
    private float legendHeight, labelHeight;
    /**
     * Index into dailyVectors of the day shown now; it wraps to 0 when it runs past the last day.
     */
    private int animationDayIndex = 0;
    /**
     * One list of KML vectors per day, filled in order by the animated KML branch of loadLayer.
     */
    private final ArrayList<ArrayList> dailyVectors = new ArrayList<>(3);
    /**
     * Components added to the map for the day shown now, kept so the next step can remove them.
     */
    private final ArrayList<ComponentObject> currentDayObjects = new ArrayList<>();
    /**
     * Main-thread handler that runs the 3-second day steps, so its callbacks can touch views and
     * the controller.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper());
    /**
     * The date-range tile layer last added by onActivityResult, kept so that a new date range
     * replaces it.
     */
    private QuadImageTileLayer animatedLayer;

    @Override
    protected void controlHasStarted() {
        if (mapControl == null)
            return;
        // Makes this fragment the controller's gesture delegate, which is what routes taps to
        // userDidSelect.
        mapControl.gestureDelegate = this;

        MapView mapView = (MapView) getActivity();
        if (mapView == null)
            return;

        // base map layer data
        LayerData ld = new LayerData("OpenStreetMap-HOT",
                "https://c.tile.openstreetmap.fr/hot/{z}/{x}/{y}",
                "png", 0, 20,
                "base", "Map © OpenStreetMap Contributors Tiles © HOT");
        // add the base layer
        RemoteTileInfo rti = new RemoteTileInfo(ld.url, ld.ext, ld.minZoom, ld.maxZoom);
        // The base layer covers zoom 0 to 20 and is never animated, so it gets an image depth of
        // 1.
        WMSTTileSource baseSource = new WMSTTileSource(mapControl, rti, mapView, ld);
        SphericalMercatorCoordSystem baseWebMercCoordSystem = new SphericalMercatorCoordSystem();
        // create the base map layer
        QuadImageTileLayer baseLayer = new QuadImageTileLayer(mapControl, baseWebMercCoordSystem, baseSource);

        baseLayer.setImageDepth(1);
        baseLayer.setSingleLevelLoading(false);
        baseLayer.setUseTargetZoomLevel(false);
        baseLayer.setCoverPoles(false);
        baseLayer.setHandleEdges(false);
        mapControl.addLayer(baseLayer);

        // The base attribution goes into the attribution text first; later setLabels calls add
        // their own attribution above it.
        setLabels(ld);

        // Set before loadLayer so that code checking isMapReady sees the map as usable.
        isMapReady = true;

        // load the selected layer
        if (layerData != null && mapView.layerType != 2) {
            // Type 2 (nowCOAST) is not loaded from here, so that layer appears only through a
            // direct loadLayer call.
            loadLayer(mapView.layerType, null);
        }

        // set map position
        SharedPreferences settings = mapView.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        // Saved positions are in degrees; dividing by 57.296 (180/π) gives radians, so the default
        // of 30° becomes about 0.5236.
        latitude = settings.getFloat("LATITUDE", 30.0f) / 57.296;
        longitude = settings.getFloat("LONGITUDE", -95.0f) / 57.296;
        zoomLevel = 1.0;
        // Flies to the saved centre at zoom 1 over 1 second.
        mapControl.animatePositionGeo(longitude, latitude, zoomLevel, 1.0);

        // A global layout listener is used because the view's size is still 0 until it has been
        // laid out.
        final View mapview = mapView.findViewById(R.id.mapview);
        ViewTreeObserver vto = mapview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapViewWidth = mapview.getWidth();
                mapViewHeight = mapview.getHeight();
                // Removed after the first call so the size is captured once and the listener does
                // not fire on every later layout.
                mapview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStop() {
        // Stops the controller before the activity is stopped; after this, mapControl must not be
        // used by later callbacks.
        mapControl.shutdown();
        if (layerData != null) {
            String connectID = layerData.stormName;
            Context context = getActivity();
            MapView mapView = (MapView) context;
            if (connectID != null && mapView != null) {
                try {
                    // The folder name is the storm name with dots turned into underscores, so
                    // "storm.one" maps to files/storm_one; any failure while deleting is
                    // swallowed.
                    String fixedName = connectID.replace('.', '_');
                    String path = new File(mapView.getFilesDir(), fixedName).getCanonicalPath();
                    deleteRecursive(new File(path));
                } catch (Exception ignored) {
                }
            }
        }
        super.onStop();
    }

    @Override
    protected MapDisplayType chooseDisplayType() {
        return MapDisplayType.Map;
    }

    @Override
    public void userDidSelect(MapController mapController, SelectedObject[] selObjects, Point2d loc, Point2d screenLoc) {
        final Context context = getActivity();
        // Only the first selected object is used, and only screen markers and screen labels open a
        // dialog with content; any other type gets an empty web view.
        SelectedObject sel = selObjects[0];
        if (sel != null) {
            // The web view's client keeps link taps inside the dialog's own view and shows load
            // errors as a short toast.
            final WebContentView wv = new WebContentView(context);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ad.setPositiveButton(R.string.close, (dialog, which) -> dialog.dismiss());
            if (sel.selObj instanceof ScreenMarker) {
                ScreenMarker screenMarker = (ScreenMarker) sel.selObj;
                VectorAttributes vecAttr = (VectorAttributes) screenMarker.userObject;
                String desc = vecAttr.description;
                // With no HTML description, a marker falls back to its raw properties; a label in
                // the same case shows nothing.
                if (desc == null) {
                    if (vecAttr.properties != null)
                        wv.loadProperties(vecAttr.properties);
                } else {
                    // When "<table " appears after the start, everything before it is dropped; for
                    // "<b>Name</b><table ...>" only the table is kept. At index 0 or when it is
                    // absent, the text is used unchanged.
                    int index = desc.indexOf("<table ");
                    if (index > 0) {
                        desc = desc.substring(index);
                    }
                    wv.loadHTMLString(desc);
                }
                ad.setTitle(vecAttr.objectTitle);
            } else if (sel.selObj instanceof ScreenLabel) {
                ScreenLabel screenLabel = (ScreenLabel) sel.selObj;
                VectorAttributes vecAttr = (VectorAttributes) screenLabel.userObject;
                String desc = vecAttr.description;
                if (desc != null) {
                    int index = desc.indexOf("<table ");
                    if (index > 0) {
                        desc = desc.substring(index);
                    }
                    wv.loadHTMLString(desc);
                }
                ad.setTitle(vecAttr.objectTitle);
            }
            ad.setView(wv);
            ad.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Context context = getActivity();
        MapView mapView = (MapView) context;
        if (mapView == null || mapView.isDestroyed()) {
            return;
        }
        if (mapControl == null)
            return;

        if (resultCode == Activity.RESULT_OK) {
            if (mapView.loading != null) {
                mapView.loading.setVisibility(View.VISIBLE);
                mapView.loading.loadUrl("file:///android_asset/loading.html");
            }
            final Bundle extras = data.getExtras();
            if (extras == null)
                return;
            ArrayList<String> datesList = extras.getStringArrayList("DATES");
            if (datesList == null)
                return;

            // Start and end arrive as epoch milliseconds; a missing key turns into the epoch
            // itself because of the default of 0.
            layerData.currentStartDateSetting = new Date(extras.getLong("CURRENTSTARTDATE", 0));
            layerData.currentEndDateSetting = new Date(extras.getLong("CURRENTENDDATE", 0));
            // The time label shows the chosen range in the short date format of the default
            // locale.
            addValidLabel(DateFormat.getDateInstance(DateFormat.SHORT).format(layerData.currentStartDateSetting) + " - " +
                    DateFormat.getDateInstance(DateFormat.SHORT).format(layerData.currentEndDateSetting));

            // add the layer
            RemoteTileInfo rti = new RemoteTileInfo(layerData.url, layerData.ext, layerData.minZoom,
                    layerData.maxZoom);
            WMSTTileSource source = new WMSTTileSource(mapControl, rti, mapView, layerData);
            // Each date string becomes one time slice of the tile source, in list order.
            source.tileTimes.addAll(datesList);

            SphericalMercatorCoordSystem webMercCoordSystem = new SphericalMercatorCoordSystem();
            QuadImageTileLayer layer = new QuadImageTileLayer(mapControl, webMercCoordSystem, source);

            // Image depth and animation period both equal the number of dates, so five dates give
            // five frames cycled over a period of 5.
            int count = datesList.size();
            layer.setImageDepth(count);
            layer.setSingleLevelLoading(false);
            // The 16-bit 5551 pixel format is used here, as in the animated nowCOAST branch.
            layer.setImageFormat(QuadImageTileLayer.ImageFormat.MaplyImageUShort5551);
            layer.setAnimationPeriod(count);
            layer.setCoverPoles(false);
            layer.setHandleEdges(false);
            // New dates replace the animated layer of the last ones.
            if (animatedLayer != null)
                mapControl.removeLayer(animatedLayer);
            // The reference is kept so the next date range can remove this layer before adding its
            // own.
            animatedLayer = layer;
            mapControl.addLayer(layer);
            setLabels(layerData);

            if (mapView.loading != null)
                mapView.loading.setVisibility(View.GONE);
        } else {
            // Any result other than OK, such as a cancelled dialog, closes the whole map activity.
            mapView.finish();
        }
    }

    public MapController getMapControl() {
        return mapControl;
    }

    public void changeAnimationDates(MapView mapView) {
        Intent dialogIntent = new Intent(mapView, AnimationDateDialog.class);
        Bundle extras = new Bundle();
        // Only ranges that are already set are passed on; onActivityResult later reads these keys
        // back.
        if (layerData.currentStartDateSetting != null)
            extras.putLong("CURRENTSTARTDATE", layerData.currentStartDateSetting.getTime());
        if (layerData.currentEndDateSetting != null)
            extras.putLong("CURRENTENDDATE", layerData.currentEndDateSetting.getTime());
        // The interval character from the layer data is passed to the dialog unchanged.
        extras.putChar("INTERVAL", layerData.dateInterval);
        dialogIntent.putExtras(extras);
        startActivityForResult(dialogIntent, DATE_RANGE);
    }

    /**
     * Branches on the layer type: 1 opens the date dialog, 2 loads a nowCOAST layer, 3 starts the
     * marine parser and 4 parses KML. Any other value does nothing.
     */
    public void loadLayer(int layerType, LayerItem layerItem) {
        Context context = getActivity();
        MapView mapView = (MapView) context;
        if (mapView == null || mapView.isDestroyed()) {
            return;
        }
        boolean animate;
        switch (layerType) {
            // Nothing is added here; the layer is built in onActivityResult once the user has
            // picked dates.
            case 1: // animation date range
                animate = layerData.isAnimated;
                Intent dialogIntent = new Intent(mapView, AnimationDateDialog.class);
                Bundle extras = new Bundle();
                extras.putString("STARTDATE", layerData.startDate);
                extras.putString("ENDDATE", layerData.endDate);
                extras.putChar("INTERVAL", layerData.dateInterval);
                dialogIntent.putExtras(extras);
                startActivityForResult(dialogIntent, DATE_RANGE);
                break;
            case 2: // nowcoast
                // A given layer item takes priority over the fragment's own layerData.
                LayerData layerData2;
                if (layerItem != null)
                    layerData2 = layerItem.layerData;
                else
                    layerData2 = layerData;

                setLabels(layerData2);

                animate = layerData2.isAnimated;
                final NowcoastMultiTileSource nowcoast_source = new NowcoastMultiTileSource(mapView, layerData2);
                final CoordSystem webMercCoordSystem = nowcoast_source.getCoordSystem();
                // The layer is built only after the source reports its frame count; by then the
                // activity may be gone or the controller shut down, hence the guard.
                nowcoast_source.getTimes(totalNumFrames -> {
                    MapView mapView1 = (MapView) getActivity();
                    if (mapView1 == null || mapView1.isDestroyed() || mapControl == null) {
                        return;
                    }

                    final QuadImageTileLayer nowcoast_layer = new QuadImageTileLayer(mapControl, webMercCoordSystem, nowcoast_source);
                    // The layer animates only with more than one frame and an animated layer; a
                    // single frame or a static layer gets a depth of 1.
                    if (totalNumFrames > 1 && animate) {
                        nowcoast_layer.setImageDepth(totalNumFrames);
                        nowcoast_layer.setImageFormat(QuadImageTileLayer.ImageFormat.MaplyImageUShort5551);
                        nowcoast_layer.setAnimationPeriod(totalNumFrames);
                    } else
                        nowcoast_layer.setImageDepth(1);

                    nowcoast_layer.setCoverPoles(false);
                    nowcoast_layer.setHandleEdges(false);
                    nowcoast_layer.setSingleLevelLoading(false);

                    mapControl.addLayer(nowcoast_layer);

                    WMSStyle style = nowcoast_source.layerStyle;
                    // The legend comes from the source's style only for static layers; setLabels
                    // already ran for this layer, so these values are only shown on a later
                    // setLabels call.
                    if (style != null && !animate) {
                        layerData2.legendURL = style.legendURL;
                        layerData2.legendWidth = style.legendWidth;
                        layerData2.legendHeight = style.legendHeight;
                    }
                });
                break;
            case 4: // KML
                // The loading page stays visible until parsing finishes, and is hidden on the UI
                // thread in either branch.
                if (mapView.loading != null) {
                    mapView.loading.setVisibility(View.VISIBLE);
                    mapView.loading.loadUrl("file:///android_asset/loading.html");
                }
                animate = layerData.isAnimated;
                setLabels(layerData);
                final KMLParser kmlParser = new KMLParser(mapView, layerData);
                // parseData calls back after parsing, not always on the UI thread, so every view
                // or map change below goes through runOnUiThread.
                kmlParser.parseData(() -> {
                    if (animate) {
                        // Animated KML is read as three daily files in a row; each result is
                        // copied before clear() because the parser reuses its vector list.
                        // String.replace changes every "1" in the URL to the next day's digit, not
                        // only the first.
                        dailyVectors.add(new ArrayList<>(kmlParser.maplyVectors));
                        kmlParser.maplyVectors.clear();
                        // get next day data
                        kmlParser.parseData(layerData.url.replace("1", "2"), () -> {
                            dailyVectors.add(new ArrayList<>(kmlParser.maplyVectors));
                            kmlParser.maplyVectors.clear();
                            // get next day data
                            kmlParser.parseData(layerData.url.replace("1", "3"), () -> {
                                dailyVectors.add(new ArrayList<>(kmlParser.maplyVectors));
                                // Only after all three days are stored does the date button get
                                // set up and the day loop begin.
                                mapView.runOnUiThread(() -> {
                                    // turn off daily loading
                                    if (mapView.loading != null)
                                        mapView.loading.setVisibility(View.GONE);
                                    setupDateButton();
                                    loadAnimationVectors();
                                });
                            });
                        });
                    } else {
                        // A static document is added in order: markers, vectors, labels, then an
                        // optional flight to fit its position.
                        mapView.runOnUiThread(() -> {
                            if (kmlParser.name != null)
                                addValidLabel(kmlParser.name);
                            // add the markers
                            if (mapControl != null && !kmlParser.maplyMarkers.isEmpty()) {
                                // Default marker settings; each marker carries its own look.
                                MarkerInfo markerInfo = new MarkerInfo();
                                mapControl.addScreenMarkers(kmlParser.maplyMarkers, markerInfo, MaplyBaseController.ThreadMode.ThreadAny);
                            }

                            // then the vectors
                            if (mapControl != null && !kmlParser.maplyVectors.isEmpty()) {
                                // Vectors are added one by one so each keeps its own vector
                                // settings.
                                for (KMLObject kmlObject : kmlParser.maplyVectors) {
                                    mapControl.addVector(kmlObject.object, kmlObject.vectorInfo, MaplyBaseController.ThreadMode.ThreadAny);
                                }
                            }

                            // then the labels
                            if (mapControl != null && !kmlParser.maplyLabels.isEmpty()) {
                                LabelInfo labelInfo = new LabelInfo();
                                labelInfo.setFontSize(14);
                                labelInfo.setTextColor(Color.WHITE);
                                labelInfo.setTypeface(Typeface.SERIF);
                                labelInfo.setLayoutPlacement(LabelInfo.LayoutAbove);
                                labelInfo.setOutlineColor(Color.BLACK);
                                labelInfo.setOutlineSize(1f);
                                mapControl.addScreenLabels(kmlParser.maplyLabels, labelInfo, MaplyBaseController.ThreadMode.ThreadAny);
                            }

                            // animate to fit if needed
                            if (mapControl != null && kmlParser.animatePosition != null) {
                                // Flies to the position the parser chose, at zoom 0.5, over 1.5
                                // seconds.
                                mapControl.animatePositionGeo(kmlParser.animatePosition.getX(),
                                        kmlParser.animatePosition.getY(), .5, 1.5);
                            }

                            // turn off loading
                            if (mapView.loading != null)
                                mapView.loading.setVisibility(View.GONE);
                        });
                    }

                    // Runs after the first parse in both branches, so for animated KML the overlay
                    // comes from the first day's file.
                    mapView.runOnUiThread(() -> {
                        // add screen overlay
                        if (kmlParser.screenOverlay != null && kmlParser.screenOverlay.icon != null)
                            addOverlay(kmlParser.screenOverlay);
                    });
                });
                break;
            case 3: // marine
                // The marine parser runs on the shared thread pool so parsing stays off the UI
                // thread.
                MarineParser parser = new MarineParser(mapView);
                parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The attribution is set before setLabels so it goes into the attribution text.
                layerData.layerAttribution = "Marine data from NDBC";
                setLabels(layerData);
                break;
        }
    }

    private void loadAnimationVectors() {
        if (mapControl == null)
            return;
        // Once paused, the pending step that is already running ends here without scheduling
        // another.
        if (!dayButtonShowsPause)
            return;

        // remove current day
        if (!currentDayObjects.isEmpty()) {
            // The previous day's components are removed first, so at most one day is on the map at
            // a time.
            mapControl.removeObjects(currentDayObjects, MaplyBaseController.ThreadMode.ThreadCurrent);
            currentDayObjects.clear();
        }

        // reset index
        if (animationDayIndex >= dailyVectors.size())
            animationDayIndex = 0;

        // load daily vectors
        ArrayList<KMLObject> dailyVector = dailyVectors.get(animationDayIndex);
        // With three days, the index runs 0, 1, 2 and then wraps back to 0 on the next step.
        if (!dailyVector.isEmpty()) {
            for (KMLObject kmlObject : dailyVector) {
                // The returned handles are kept so this day can be removed on the next step.
                ComponentObject ob = mapControl.addVector(kmlObject.object, kmlObject.vectorInfo, MaplyBaseController.ThreadMode.ThreadCurrent);
                currentDayObjects.add(ob);
            }
        }

        // set the label
        String newLabel;
        // The button shows the day name for the index, with any index other than 1 or 2 showing
        // the first day.
        switch (animationDayIndex) {
            case 1:
                newLabel = dayTwo + " " + getString(R.string.pause);
                break;
            case 2:
                newLabel = dayThree + " " + getString(R.string.pause);
                break;
            default:
                newLabel = dayOne + " " + getString(R.string.pause);
                break;
        }
        // The activity may already be gone by the time a delayed step runs, so the button is only
        // updated when it exists.
        MapView mapView = (MapView) getActivity();
        if (mapView != null) {
            Button dateButton = mapView.findViewById(R.id.datebutton);
            dateButton.setText(newLabel);
        }

        // wait then add the next day (repeat recursively)
        animationHandler.postDelayed(() -> {
            // Each step advances the day and schedules the next, so one call keeps the loop going
            // until a pause removes the pending step.
            animationDayIndex++;
            loadAnimationVectors();
        }, 3000);

    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete removes a directory only
        // when it is empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    private void setupDateButton() {
        MapView mapView = (MapView) getActivity();
        if (mapView == null)
            return;

        Button dateButton = mapView.findViewById(R.id.datebutton);
        // Makes the button fully opaque and hooks its click to play and pause.
        dateButton.setAlpha(1.0f);
        dateButton.setOnClickListener(v -> {
            // call Play/Pause in this Fragment
            togglePlayPause();
        });
        // Today, tomorrow and the day after, in the device's default time zone.
        Calendar cal = new GregorianCalendar();
        Date day1 = cal.getTime();
        cal.add(Calendar.DATE, 1);
        Date day2 = cal.getTime();
        cal.add(Calendar.DATE, 1);
        Date day3 = cal.getTime();

        // Fixed to US English, so the names stay English whatever the device language is.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.US);
        String day1Str = formatter.format(day1); // returns name of day in full format
        String day2Str = formatter.format(day2); // returns name of day in full format
        String day3Str = formatter.format(day3); // returns name of day in full format

        // save
        dayOne = day1Str;
        dayTwo = day2Str;
        dayThree = day3Str;

        dateButton.setText(dayOne + " " + getString(R.string.pause));
    }

    public void togglePlayPause() {
        MapView mapView = (MapView) getActivity();
        if (mapView == null)
            return;
        Button dateButton = mapView.findViewById(R.id.datebutton);

        // The text is split at the first full-width vertical bar; the part from the bar on is
        // compared with the play string to decide the state. Text without the bar, or with the bar
        // first, makes the tap do nothing.
        String curText = dateButton.getText().toString();
        int spaceIndex = curText.indexOf('｜');
        if (spaceIndex > 0) {
            String lastText = curText.substring(0, spaceIndex);
            String curState = curText.substring(spaceIndex);
            String newState;
            // Showing play means the loop is paused, so this branch resumes it at the current day
            // and shows the pause text.
            if (curState.equals(getString(R.string.play))) {
                dayButtonShowsPause = true;
                switch (animationDayIndex) {
                    case 0:
                        newState = dayOne + " " + getString(R.string.pause);
                        break;
                    case 1:
                        newState = dayTwo + " " + getString(R.string.pause);
                        break;
                    case 2:
                        newState = dayThree + " " + getString(R.string.pause);
                        break;
                    default:
                        newState = dayOne + " " + getString(R.string.pause);
                        break;
                }
                // resume animating days
                loadAnimationVectors();
            } else {
                // Pausing keeps the text before the bar and adds the play text, so the day on the
                // button stays as it was.
                dayButtonShowsPause = false;
                newState = lastText + getString(R.string.play);
                // stop animating days: the pending step goes, so a quick resume starts one chain
                animationHandler.removeCallbacksAndMessages(null);
            }
            // Copied into a final variable so the lambda can capture it.
            final String newText = newState;
            mapView.runOnUiThread(() -> dateButton.setText(newText));

        }
    }

    /**
     * With move set, the legend and the screen overlay slide down to y = 0; otherwise each moves
     * up by its height plus 2 pixels. With a legend height of 57.6 that is y = -59.
     */
    public void toggleLabel(boolean move) {
        MapView mapView = (MapView) getActivity();
        if (mapView != null) {
            LegendView legendWV = mapView.findViewById(R.id.legendview);
            if (legendWV != null) {
                if (move) {
                    // slide into view
                    legendWV.animate().y(0).setDuration(500);
                } else {
                    // slide up out of view
                    legendWV.animate().y(-((int) legendHeight) - 2).setDuration(500);
                }
            }
            // The screen overlay uses labelHeight, which addOverlay sets.
            WebView labelWV = mapView.findViewById(R.id.screenLabel);
            if (labelWV != null) {
                if (move) {
                    // slide into view
                    labelWV.animate().y(0).setDuration(500);
                } else {
                    // slide up out of view
                    labelWV.animate().y(-((int) labelHeight) - 2).setDuration(500);
                }
            }
        }
    }

    private void setLabels(LayerData ld) {
        MapView mapView = (MapView) getActivity();
        if (mapView == null)
            return;

        LegendView wv = mapView.findViewById(R.id.legendview);
        // The legend is cleared and hidden first, so a layer without a legend does not keep the
        // last one.
        wv.shouldShow = false;
        wv.loadUrl("about:blank");
        wv.setBackgroundColor(Color.TRANSPARENT);
        // setup the legend
        if (ld.legendURL != null && !ld.legendURL.isEmpty()) {
            // Sizing: width and height in dp with defaults of 200 by 40, widened to at least 100
            // dp with the height scaled to match, then turned into pixels, then capped at 40% of
            // the map width and 8 pixels less than the map height.
            WindowManager wm = (WindowManager) mapView.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);

                // Before the first layout the map's size is not known yet; the screen's is used.
                float maxWidth = (mapViewWidth > 0 ? mapViewWidth : dm.widthPixels) / (float) 2.5;
                // The height cap keeps an 8-pixel margin below the full map height.
                float maxHeight = (mapViewHeight > 0 ? mapViewHeight : dm.heightPixels) - 8;

                // A size of 0 or below means none was given, so the defaults apply.
                float legendWidth = 200; // default if no legend set
                if (ld.legendWidth > 0)
                    legendWidth = ld.legendWidth;

                legendHeight = 40f; // default if no legend set
                if (ld.legendHeight > 0)
                    legendHeight = ld.legendHeight;

                // Aspect ratio is kept: 80 by 40 dp becomes 100 by 50 dp.
                if (legendWidth < 100) {
                    legendHeight *= (100f / legendWidth); // scale height
                    legendWidth = 100f; // minimum width
                }
                // At density 2, the 100 by 50 dp legend becomes 200 by 100 pixels.
                legendWidth *= dm.density;
                legendHeight *= dm.density;

                wv.shouldShow = true;
                // On a 1080-pixel-wide map the cap is 432; a 900-pixel-wide legend is scaled by
                // 0.48, so a height of 120 becomes 57.6.
                if (legendWidth > maxWidth) {
                    float scale = maxWidth / legendWidth;
                    legendHeight *= scale;
                    legendWidth = maxWidth;
                }
                // Past this cap only the height is cut, and the width is left as it is.
                if (legendHeight > maxHeight) {
                    wv.shouldShow = true;
                    legendHeight = maxHeight;
                }
                // Fractional pixel sizes are truncated when cast to int.
                wv.setFrameSize((int) legendWidth, (int) legendHeight);

                // A URL containing ".xml" is drawn from a color map; any other URL is loaded as a
                // legend source.
                if (ld.legendURL.contains(".xml"))
                    wv.createLegendWithColorMap(ld.legendURL);
                else if (wv.shouldShow)
                    wv.createLegendWithUrl(ld.legendURL);
            }
        } else {
            wv.shouldShow = false;
            wv.loadUrl("about:blank");
            wv.setBackgroundColor(Color.TRANSPARENT);
        }

        // The flag is only ever set to true here, and the options menu is rebuilt to reflect it.
        if (wv.shouldShow) {
            mapView.legendIsVisible = true;
            mapView.invalidateOptionsMenu();
        }
        // Attribution lines stack with the newest on top, and a layer's text is added only once.
        TextView attTV = mapView.findViewById(R.id.attribution);
        String string = attTV.getText().toString();

        // With "Map © …" shown and "Marine data from NDBC" added, the text becomes "Marine data
        // from NDBC\nMap © …". If the text already contains the new attribution, or is empty, it
        // is replaced by that attribution alone.
        if (!string.isEmpty() && !string.contains(ld.layerAttribution)) {
            String text = ld.layerAttribution + "\n" + string;
            attTV.setText(text);
        } else {
            attTV.setText(ld.layerAttribution);
        }
    }

    public void addOverlay(KMLScreenOverlay kmlScreenOverlay) {
        // The overlay size comes from the KML size element when it is positive; otherwise the
        // image's own size is used, and with no image a fallback of 250 by 240.
        Bitmap image = kmlScreenOverlay.icon.image;
        // scale size if set
        float labelWidth = kmlScreenOverlay.size.x;
        // Units of 1 mean a fraction of the map view: x = 0.25 on a 1080-pixel view gives 270
        // pixels. Any other unit keeps the number as pixels.
        if (labelWidth > 0) {
            if (kmlScreenOverlay.size.xUnits == 1)
                labelWidth *= mapViewWidth;
        } else if (image != null)
            labelWidth = image.getWidth();
        else
            labelWidth = 250;

        // Stored in the field so toggleLabel can slide the overlay by its real height.
        labelHeight = kmlScreenOverlay.size.y;
        if (labelHeight > 0) {
            if (kmlScreenOverlay.size.yUnits == 1)
                labelHeight *= mapViewHeight;
        } else if (image != null)
            labelHeight = image.getHeight();
        else
            labelHeight = 240;

        // With no image reference nothing is shown, but labelHeight has still been updated.
        String imagePath = kmlScreenOverlay.icon.href;

        if (imagePath != null) {
            MapView mapView = (MapView) getActivity();
            if (mapView == null)
                return;

            // The overlay web view is resized to the computed size before its content loads.
            WebView labelWV = mapView.findViewById(R.id.screenLabel);
            ViewGroup.LayoutParams params = labelWV.getLayoutParams();
            params.width = (int) labelWidth;
            params.height = (int) labelHeight;
            labelWV.requestLayout();


            // The image fills the body as a background with cover sizing over black, so it fills
            // the view and may be cropped.
            String html = "<!DOCTYPE html><html><head><style type=\"text/css\">body{padding:0;margin:0;" +
                    "top:0;left:0;width:100%;height:100%;background-image:url(" +
                    imagePath + ");background-color:#000000;background-size:cover;}</style></head><body></body></html>";
            // No base URL is given, so the image path is used exactly as the KML supplied it.
            labelWV.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // show view

            mapView.legendIsVisible = true;
            mapView.invalidateOptionsMenu();
        }
    }

    /**
     * Writes the text into the time label, if the activity and the view exist.
     */
    public void addValidLabel(String label) {
        MapView mapView = (MapView) getActivity();
        if (mapView != null) {
            TextView dateTV = mapView.findViewById(R.id.timeLabel);
            if (dateTV != null)
                dateTV.setText(label);
        }

    }

    public void shareScreen() {
        MapView mapView = (MapView) getActivity();
        if (mapView == null)
            return;
        // The screenshot arrives in a callback; the PNG is written on a separate thread.
        mapControl.takeScreenshot(image -> {
            // Nothing is written or shared unless external storage reports it is mounted.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    // The file goes into internal app storage under a fixed name, so each share
                    // overwrites the last one.
                    final File file = new File(mapView.getFilesDir(), "NOAANow.png");
                    // Writes at quality 100, a value the PNG format ignores since it is lossless,
                    // through an 8 KB buffer; any write error is swallowed.
                    Thread thread = new Thread(() -> {
                        try (FileOutputStream out = new FileOutputStream(file);
                             BufferedOutputStream bos = new BufferedOutputStream(out, 8192)) {
                            image.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                        } catch (Exception ignored) {
                        }
                    });
                    thread.start();
                    // The share intent is built and started right after the writer thread starts,
                    // without waiting for it.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // The content URI is the provider's URI string with the file name appended.
                    String auth = DataProvider.CONTENT_URI.toString() + "NOAANow.png";
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(auth));
                    share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title));
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_with)));
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void moveMap(int direction) {
        // Directions 1 to 4 move up, down, left and right at a speed that depends on the remaining
        // distance and the zoom; any other value resyncs the stored position from the controller.
        // Only that last branch updates latitude and longitude.
        double upDuration;
        switch (direction) {
            case 1: // up
                // From latitude 0.5236 at zoom 1: (1.5708 − 0.5236) × (3 / 1.5708) ≈ 2.0 seconds.
                // Closer in, the zoom is smaller, so the duration gets longer.
                upDuration = Math.abs(HALF_PI - latitude) * (HALF_GLOBE_TIME / HALF_PI) / zoomLevel;
                // The targets are ±1.5 radians, just short of the poles.
                mapControl.animatePositionGeo(longitude, 1.5, zoomLevel, upDuration);
                break;
            case 2: // down
                upDuration = Math.abs(-HALF_PI - latitude) * (HALF_GLOBE_TIME / HALF_PI) / zoomLevel;
                mapControl.animatePositionGeo(longitude, -1.5, zoomLevel, upDuration);
                break;
            case 3: // left
                // Duration is the distance to −π scaled so that π takes 3 units at zoom 1.
                double leftDuration = Math.abs(-Math.PI - longitude) * (HALF_GLOBE_TIME / Math.PI) / zoomLevel;
                // The target depends on where the map is: from (0, π/2) it goes to −π/2, below
                // −3π/4 it goes to 3π/4, from the rest of the positive side to 0, and otherwise to
                // −π. From −95° (−1.658) it goes to −π over about 1.42 at zoom 1.
                if (longitude < HALF_PI && longitude > 0)
                    mapControl.animatePositionGeo(-HALF_PI, latitude, zoomLevel, leftDuration);
                else if (longitude < -THREE_QUARTERS_PI)
                    mapControl.animatePositionGeo(THREE_QUARTERS_PI, latitude, zoomLevel, leftDuration);
                else if (longitude > 0)
                    mapControl.animatePositionGeo(0, latitude, zoomLevel, leftDuration);
                else
                    mapControl.animatePositionGeo(-Math.PI, latitude, zoomLevel, leftDuration);
                break;
            case 4: // right
                // Mirrors the left case, with the distance measured to +π.
                double rightDuration = Math.abs(Math.PI - longitude) * (HALF_GLOBE_TIME / Math.PI) / zoomLevel;
                // From (−π/2, 0) it goes to π/2, above 3π/4 to −3π/4, from the rest of the
                // negative side to 0, and otherwise to π.
                if (longitude > -HALF_PI && longitude < 0)
                    mapControl.animatePositionGeo(HALF_PI, latitude, zoomLevel, rightDuration);
                else if (longitude > THREE_QUARTERS_PI)
                    mapControl.animatePositionGeo(-THREE_QUARTERS_PI, latitude, zoomLevel, rightDuration);
                else if (longitude < 0)
                    mapControl.animatePositionGeo(0, latitude, zoomLevel, rightDuration);
                else
                    mapControl.animatePositionGeo(Math.PI, latitude, zoomLevel, rightDuration);
                break;
            default:
                // check current position and set if changed
                Point3d pos = mapControl.getPositionGeo();
                // Taking the controller's position again keeps later moves and zooms from jumping
                // back to an old centre.
                if (pos != null) {
                    longitude = pos.getX();
                    latitude = pos.getY();
                    mapControl.setPositionGeo(longitude, latitude, zoomLevel);
                }
                break;
        }

    }

    public void zoomMap(int direction) {
        // Direction 6 raises zoomLevel and 7 lowers it, in steps that grow with the level: 0.002
        // below 0.01, 0.01 below 0.1, otherwise 0.05.
        switch (direction) {
            case 6: // up
                // Raising stops once the level reaches 1.5: from 1.48 one step gives 1.53, and
                // after that it stays put.
                if (zoomLevel < 0.01) {
                    zoomLevel += 0.002;
                } else if (zoomLevel < 0.1) {
                    zoomLevel += 0.01;
                } else if (zoomLevel < 1.5) {
                    zoomLevel += 0.05;
                }
                break;
            case 7: // down
                // Lowering from 0.003 gives 0.001, which is then raised to the floor of 0.002.
                if (zoomLevel < 0.01) {
                    zoomLevel -= 0.002;
                } else if (zoomLevel < 0.1) {
                    zoomLevel -= 0.01;
                } else {
                    zoomLevel -= 0.05;
                }
                if (zoomLevel < 0.002) {
                    zoomLevel = 0.002;
                }
                break;
            default:
                break;
        }
        // Always animates over 1 second to the stored centre, including for unknown directions, so
        // a stale stored centre makes the map jump back.
        mapControl.animatePositionGeo(longitude, latitude, zoomLevel, 1.0);
    }
}
