/*
 * Fetches a NOAA nowCOAST WMS GetCapabilities document, turns its layers into LayerData entries
 * and tells the host when it is done. The host creates the fragment through newInstance, and
 * onAttach stores the host as the ParserCallback. onCreate starts one asynchronous OkHttp request
 * only when arguments and a callback are both present. The response is parsed by
 * NowcoastCapabilities, each WMSLayer title is tidied, and its numeric code is looked up in
 * argisMap before being appended to layerList. Success, network failure and parse errors all end
 * the same way: loadedData becomes true and onTaskCompleted fires if the fragment is still added.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.parceler.Parcels;

public class NowcoastParserFragment extends Fragment {

    /**
     * Appended from OkHttp's callback thread in the order wmsCapabilities.layers yields them, one
     * entry per layer; hosts should read it after onTaskCompleted.
     */
    public final ArrayList<LayerData> layerList = new ArrayList<>();

    /**
     * Reset to false when a request starts and set to true on every completion path, including
     * failures, so it says the attempt ended, not that layers were found.
     */
    public boolean loadedData;
    /**
     * Keyed by service base URL plus "_" plus the WMS layer name; the value becomes LayerData's
     * arcGIS code.
     */
    private final HashMap<String, Integer> argisMap = new HashMap<>(14);
    /**
     * Set from the host in onAttach and cleared in onDetach, so a late network response finds it
     * null and skips the notification.
     */
    private ParserCallback mCallback;

    public NowcoastParserFragment() {
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_1", 55);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_5", 51);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_9", 47);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_13", 43);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_17", 39);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_21", 35);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_25", 31);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_29", 27);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_33", 23);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_37", 19);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_41", 15);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_45", 11);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_49", 7);
        argisMap.put("forecast_meteoceanhydro_sfc_ndfd_time_53", 3);

        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_2", 41);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_5", 38);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_8", 35);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_11", 32);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_18", 26);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_21", 23);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_25", 19);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_28", 16);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_32", 12);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_35", 9);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_39", 5);
        argisMap.put("wwa_meteoceanhydro_longduration_hazards_time_42", 2);

        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_2", 9);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_3", 8);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_4", 7);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_6", 5);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_7", 4);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_8", 3);
        argisMap.put("wwa_meteocean_tropicalcyclones_trackintensityfcsts_time_9", 2);

        argisMap.put("sat_meteo_imagery_time_1", 27);
        argisMap.put("sat_meteo_imagery_time_5", 23);
        argisMap.put("sat_meteo_imagery_time_9", 19);
        argisMap.put("sat_meteo_imagery_time_13", 15);
        argisMap.put("sat_meteo_imagery_time_17", 11);
        argisMap.put("sat_meteo_imagery_time_21", 7);
        argisMap.put("sat_meteo_imagery_time_25", 3);
    }

    public static NowcoastParserFragment newInstance(String url, int title, boolean grandparent, boolean animated, Parcelable layerNames) {
        NowcoastParserFragment nowcoastParserFragment = new NowcoastParserFragment();

        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putInt("TITLE", title);
        args.putBoolean("GRANDPARENT", grandparent);
        args.putBoolean("ANIMATED", animated);
        args.putParcelable("LAYERNAMES", layerNames);

        nowcoastParserFragment.setArguments(args);

        return nowcoastParserFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // On API 23 and later this overload handles attachment; a host that does not implement
        // ParserCallback leaves the callback null, and onCreate then sends no request.
        mCallback = context instanceof ParserCallback ? (ParserCallback) context : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Older framework fragments only receive the Activity overload, so the callback is
        // assigned here; the cast throws if the activity does not implement ParserCallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mCallback = (ParserCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); //Survive across orientation changes

        final Bundle args = getArguments();

        // Because the instance is retained, onCreate does not run again after a rotation, so the
        // capabilities are fetched once per fragment.
        if(args != null && mCallback != null) {

            loadedData = false;
            final boolean isAnimated = args.getBoolean("ANIMATED", false);
            final String baseURL = args.getString("URL", "");

            // For a base URL of "sat_meteo_imagery_time", the request goes to
            // .../nowcoast/sat_meteo_imagery_time/MapServer/WMSServer with a WMS 1.3.0
            // GetCapabilities query.
            final String capabilitiesURL = "https://nowcoast.noaa.gov/arcgis/services/nowcoast/" + baseURL + "/MapServer/WMSServer?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities";

            final WeakReference<NowcoastParserFragment> weakFragment = new WeakReference<>(this);

            Callback okCall = new Callback() {
                final NowcoastParserFragment fragment = weakFragment.get();

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    if(fragment != null) {
                        if (fragment.isAdded() && fragment.mCallback != null) {
                            loadedData = true;
                            fragment.mCallback.onTaskCompleted();
                        }
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if(fragment != null) {
                        try {
                            byte[] xmlFile = response.body().bytes();
                            // Chooses how titles are built: with the grandparent prefix, or with
                            // the plain title and the parent fallback.
                            boolean grandparent = args.getBoolean("GRANDPARENT");

                            NowcoastCapabilities wmsCapabilities = new NowcoastCapabilities();

                            @SuppressWarnings({"unchecked", "ConstantConditions"})
                            HashSet<String> layerNames = Parcels.unwrap(args.getParcelable("LAYERNAMES"));

                            wmsCapabilities.parseWMSCapabilities(xmlFile, layerNames);

                            for (WMSLayer layer : wmsCapabilities.layers) {
                                String layerTitle = layer.layerTitle;

                                //If Sourced, trim the source out of the Name
                                int openParen = layerTitle.indexOf('(');
                                // Cuts the parenthesised source and the character before it. For
                                // "Radar (NWS)", openParen is 6, so the title becomes substring(0,
                                // 5), "Radar". A title starting with '(' is left whole.
                                if (openParen > 0) {
                                    layerTitle = layerTitle.substring(0, openParen - 1);
                                }

                                if (grandparent) {
                                    //In this case, we want Grandparent layer names prefixed, and ignore the parents.
                                    layerTitle = layer.grandparentTitle + " - " + layerTitle;
                                } else {
                                    // A bare "Image" title gives no useful label, so the parent's
                                    // title is used when there is one.
                                    if (layerTitle.equals("Image") && layer.parentTitle != null) {
                                        layerTitle = layer.parentTitle;
                                    }
                                }

                                // For base URL "sat_meteo_imagery_time" and layer name "5", the
                                // key is "sat_meteo_imagery_time_5", which maps to 23.
                                String mapCapString = baseURL + "_" + layer.layerName;
                                // A key missing from argisMap makes the unboxing throw, so control
                                // jumps to the catch below; layers added before that point stay in
                                // layerList.
                                int arcGISCode = argisMap.get(mapCapString);

                                LayerData layerData = new LayerData(layerTitle, baseURL, layer.layerName, arcGISCode, isAnimated);

                                fragment.layerList.add(layerData);
                            }

                            // isAdded and the callback check keep the host from being called after
                            // detach; this runs on OkHttp's background thread, not the main
                            // thread.
                            if (fragment.isAdded() && fragment.mCallback != null) {
                                loadedData = true;
                                fragment.mCallback.onTaskCompleted();
                            }
                        } catch (Exception ex) {
                            // Parse or lookup errors are reported like a normal completion, so the
                            // host cannot tell them apart except by what is in layerList.
                            if (fragment.isAdded() && fragment.mCallback != null) {
                                loadedData = true;
                                fragment.mCallback.onTaskCompleted();
                            }
                        }
                    }
                }
            };

            final Request request = new Request.Builder().url(capabilitiesURL).build();
            // enqueue returns at once; the outcome arrives only through okCall's onFailure or
            // onResponse.
            NetworkSingleton.getInstance().okhttpClient.newCall(request).enqueue(okCall);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null; //Prevent memory leak
    }

    /**
     * The host implements this to learn that loading has ended. It is called once per request on
     * any outcome, from a background thread.
     */
    interface ParserCallback {
        void onTaskCompleted();
    }
}
