/*
 * Fetches the NASA GIBS WMTS capabilities document when the retained fragment is created and fills
 * the two lists with one entry per usable layer. onAttach and onDetach keep mCallback pointing at
 * the current host, and onCreate starts the download only if a ParserCallback host is already
 * attached. Parsing runs on an OkHttp worker thread and adds to the lists there. It then posts to
 * the main thread to set loadedData and call onTaskCompleted, so readers of the lists should wait
 * for that call.
 */
package com.tordetor.NOAANow;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Retained fragment that downloads the GIBS WMTS capabilities and adds a FeedItem to itemList, and
 * a LayerData to layerList, for each layer whose tile matrix set name contains "Google". Each link
 * is a tile template using {z}, {y} and {x}.
 */
public class NASAParserFragment extends Fragment {

    /**
     * Implemented by the host activity. It is called on the main thread after the download
     * finishes, fails or cannot be parsed, but only if a callback is set when the posted task
     * runs.
     */
    interface ParserCallback {
        void onTaskCompleted();
    }
    /**
     * Set in onAttach only when the host implements ParserCallback and cleared in onDetach, so it
     * is null between a detach and the next attach.
     */
    private ParserCallback mCallback;
    /**
     * Filled from the OkHttp worker thread. Entries line up index by index with layerList, because
     * each qualifying layer adds to both lists together.
     */
    public final ArrayList<FeedItem> itemList;
    /**
     * The same layers for WMSTLayerListView, with extension, zoom, dates and legend.
     */
    public final ArrayList<LayerData> layerList;

    /**
     * Stays false while the download is in flight. It is set true on the main thread when an
     * outcome is reported to a host, and stays false if no host was there to be told.
     */
    public boolean loadedData;

    public static NASAParserFragment newInstance() {
        return new NASAParserFragment();
    }

    public NASAParserFragment() {
        itemList = new ArrayList<>();
        layerList = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ParserCallback leaves mCallback null, and then onCreate
        // never starts the download.
        mCallback = (context instanceof ParserCallback) ? (ParserCallback) context : null;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // retain this fragment
        setRetainInstance(true);

        // With setRetainInstance(true), onCreate runs once and not again on configuration changes,
        // so the request is not repeated on rotation.
        NOAANowApp app = NOAANowApp.getInstance();
        if (app != null && mCallback != null) {
            loadedData = false;
            // The callback holds only a weak reference, so a fragment that is removed and
            // collected before the response arrives is not kept alive. If the reference is empty,
            // list updates and notification are skipped.
            WeakReference<NASAParserFragment> weakFragment = new WeakReference<>(this);
            String fullUrl = "https://gibs.earthdata.nasa.gov/wmts/epsg3857/best/1.0.0/WMTSCapabilities.xml";
            Request request = new Request.Builder().url(fullUrl).build();
            app.getOkhttpClient().newCall(request).enqueue(new Callback() {
                // onTaskCompleted is called on the main thread, where the fragment is detached
                // and attached again, so a host that comes back during a recreation is told.
                final Handler main = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Call call, IOException e) {
                    NASAParserFragment fragment = weakFragment.get();
                    main.post(() -> {
                        // isAdded and mCallback are checked when the posted task runs, because the
                        // host may have changed since the failure was posted.
                        if (fragment != null && fragment.isAdded() && fragment.mCallback != null) {
                            loadedData = true;
                            fragment.mCallback.onTaskCompleted();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    NASAParserFragment fragment = weakFragment.get();
                    // try-with-resources closes the body on every path, including the early return
                    // for a missing body.
                    try (ResponseBody body = response.body()) {
                        if (body == null) {
                            main.post(() -> {
                                if (fragment != null && fragment.mCallback != null) {
                                    loadedData = true;
                                    fragment.mCallback.onTaskCompleted();
                                }
                            });
                            return;
                        }
                        byte[] xmlDoc = body.bytes();
                        VTDGen vg = new VTDGen();
                        vg.setDoc(xmlDoc);
                        vg.parse(true);
                        VTDNav vn = vg.getNav();
                        vn.toElement(VTDNav.ROOT);
                        int attrIndex;
                        // tileMatrixSet and linkStr outlive each pass of the loop.
                        // hasTileMatrixSet and hasURL are reset for each layer, so a value left
                        // over from an earlier layer is never used for a layer that lacks that
                        // element.
                        String tileMatrixSet = "";
                        String linkStr = "";
                        String title = "";
                        boolean google = false;
                        vn.toElement(VTDNav.FC, "Contents");
                        vn.toElement(VTDNav.FC, "Layer");
                        // Each child block below enters with FC and leaves with P, so every pass
                        // ends on the Layer element and NS can step to the next sibling Layer.
                        // Because FC searches by name, the order of children inside a Layer does
                        // not matter.
                        do {
                            title = "";
                            boolean hasURL = false;
                            boolean hasTileMatrixSet = false;
                            int maxZoom = 0;
                            String extension = null;
                            String legendURL = null;
                            String firstTime = null;
                            String lastTime = null;
                            if (vn.toElement(VTDNav.FC, "ows:Title")) // Title
                            {
                                int index = vn.getText();
                                if (index != -1)
                                    title = vn.toNormalizedString(index);
                                vn.toElement(VTDNav.P); // jump back to parent, to keep depth constant
                            }
                            if (vn.toElement(VTDNav.FC, "Metadata")) {
                                attrIndex = vn.getAttrVal("xlink:href");
                                if (attrIndex != -1) {
                                    String url = vn.toNormalizedString(attrIndex);
                                }
                                vn.toElement(VTDNav.P);
                            }
                            if (vn.toElement(VTDNav.FC, "Style")) {
                                if (vn.toElement(VTDNav.FC, "LegendURL")) {
                                    attrIndex = vn.getAttrVal("xlink:href");
                                    if (attrIndex != -1)
                                        legendURL = vn.toNormalizedString(attrIndex);
                                    vn.toElement(VTDNav.P);
                                }
                                vn.toElement(VTDNav.P);
                            }
                            // Each time Value reads "start/end/period", e.g. "2000-02-24/2024-01-01/P1D".
                            if (vn.toElement(VTDNav.FC, "Dimension")) {
                                if (vn.toElement(VTDNav.FC, "Value")) {
                                    // When there are several Value elements, the first non-empty
                                    // one is kept as firstTime and the last as lastTime. The layer
                                    // then spans from the start of the first range to the end of
                                    // the last.
                                    do {
                                        int index = vn.getText();
                                        if (index != -1) {
                                            lastTime = vn.toNormalizedString(index);
                                            if (firstTime == null)
                                                firstTime = lastTime;
                                        }
                                    } while (vn.toElement(VTDNav.NS, "Value"));
                                    vn.toElement(VTDNav.P);
                                }
                                vn.toElement(VTDNav.P);
                            }
                            if (vn.toElement(VTDNav.FC, "TileMatrixSetLink")) {
                                // TileMatrixSet
                                if (vn.toElement(VTDNav.FC, "TileMatrixSet")) {
                                    int index = vn.getText();
                                    if (index != -1) {
                                        tileMatrixSet = vn.toNormalizedString(index);
                                        hasTileMatrixSet = true;
                                    }
                                    vn.toElement(VTDNav.P); // jump back to parent, to keep depth constant
                                }
                                vn.toElement(VTDNav.P);
                            }
                            if (vn.toElement(VTDNav.FC, "ResourceURL")) {
                                attrIndex = vn.getAttrVal("template");
                                if (attrIndex != -1) {
                                    linkStr = vn.toNormalizedString(attrIndex);
                                    hasURL = true;
                                }
                                vn.toElement(VTDNav.P);
                            }
                            // only layers with a Google tile matrix set are used
                            google = false;
                            // Layers whose matrix set is not Google-based are still walked but add
                            // nothing to either list.
                            if (hasTileMatrixSet && tileMatrixSet.contains("Google")) {
                                google = true;
                                // The search finds the "Level" suffix. A name without it, or a
                                // suffix that is not a number, leaves maxZoom at 0.
                                int i = tileMatrixSet.indexOf("vel");
                                if (i > 0) {
                                    try {
                                        maxZoom = Integer.parseInt(tileMatrixSet.substring(i + 3));
                                    } catch(Exception e) {}
                                }
                            }
                            if (google && hasURL) {
                                // Take off the {Time}/
                                // Slippy tile naming scheme is z/y/x'.png
                                // TileMatrix -> {z}
                                // {TileRow} -> {y}, TileCol -> {x}
                                linkStr = linkStr.replace("{Time}/", "");
                                // Worked example:
                                // ".../default/{Time}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.jpg"
                                // with set "GoogleMapsCompatible_Level9" becomes
                                // ".../default/GoogleMapsCompatible_Level9/{z}/{y}/{x}.jpg", and
                                // tiles are then requested without a date segment.
                                linkStr = linkStr.replace("{TileMatrixSet}", tileMatrixSet);
                                linkStr = linkStr.replace("{TileMatrix}", "{z}");
                                linkStr = linkStr.replace("{TileRow}", "{y}");
                                linkStr = linkStr.replace("{TileCol}", "{x}");
                                // Cutting at "{x}." leaves the link ending in "{x}" and the
                                // extension without its dot, for example "jpg". A template without
                                // "{x}." keeps its full text, and the extension stays null.
                                int i = linkStr.indexOf("{x}.");
                                if (i > 0) {
                                    extension = linkStr.substring(i + 4);
                                    linkStr = linkStr.substring(0, i + 3);
                                }
                            }
                            // A layer is listed only if it has a title, a Google matrix set and a
                            // template. Both lists get an entry together or neither does.
                            if (fragment != null && google && hasURL && !title.isEmpty()) {
                                FeedItem item = new FeedItem();
                                item.title = title;
                                item.link = linkStr;
                                fragment.itemList.add(item);
                                // The zoom range ends at the set's level, e.g. 9 for
                                // "GoogleMapsCompatible_Level9"; the extension is "jpg" or "png".
                                LayerData layer = new LayerData(title, linkStr, extension, 0, maxZoom, null, null);
                                // legendURL stays null when Style, LegendURL or its xlink:href is
                                // missing.
                                layer.legendURL = legendURL;
                                if (firstTime != null) {
                                    String[] first = firstTime.split("/");
                                    // lastTime is set in the same step as firstTime, so it is not
                                    // null here. A single date such as "2020-01-01" splits into
                                    // one part, which makes it both the start and the end date and
                                    // leaves dateInterval unset.
                                    String[] last = lastTime.split("/");
                                    layer.startDate = first[0];
                                    layer.endDate = last[last.length > 1 ? 1 : 0];
                                    // The period's unit letter: "P1D" gives 'D'.
                                    if (last.length > 2)
                                        layer.dateInterval = last[2].charAt(last[2].length() - 1);
                                }
                                fragment.layerList.add(layer);
                            }
                        } while (vn.toElement(VTDNav.NS, "Layer"));
                        // Completion is reported only while the fragment is attached.
                        main.post(() -> {
                            if (fragment != null && fragment.mCallback != null && fragment.isAdded()) {
                                loadedData = true;
                                fragment.mCallback.onTaskCompleted();
                            }
                        });
                    }
                    catch (Exception e) {
                        // Parse errors are not passed on. The host gets the same onTaskCompleted
                        // as on success, with whatever layers were added before the error.
                        main.post(() -> {
                            if (fragment != null && fragment.mCallback != null && fragment.isAdded()) {
                                loadedData = true;
                                fragment.mCallback.onTaskCompleted();
                            }
                        });
                    }
                }
            });
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here keeps posted completions from reaching an activity that is being
        // torn down. The retained fragment gets its new host through onAttach.
        mCallback = null;
    }
}
