package com.tordetor.NOAANow;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A retained headless fragment. It fetches the NRL tropical cyclone page given as its URL and lists
 * each storm link there as a LayerData (title, url) in layerList, then notifies the host activity.
 */
public class KMLParserFragment extends Fragment {

    interface ParserCallback {
        void onTaskCompleted();
    }

    /**
     * A storm link names its storm with a STORM_NAME query parameter; its text is the row title.
     */
    private static final Pattern STORM_LINK = Pattern.compile(
            "<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*STORM_NAME=[^\"']*)[\"'][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private ParserCallback mCallback;
    public final ArrayList<LayerData> layerList = new ArrayList<>();

    public static KMLParserFragment newInstance(String url) {
        KMLParserFragment fragment = new KMLParserFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a ParserCallback host, onCreate fetches nothing.
        mCallback = (context instanceof ParserCallback) ? (ParserCallback) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so a recreated NowCoastFeedView finds layerList again by tag.
        setRetainInstance(true);

        NOAANowApp app = NOAANowApp.getInstance();
        Bundle args = getArguments();
        final HttpUrl pageUrl = (args == null) ? null : HttpUrl.parse(args.getString("URL", ""));
        if (app == null || mCallback == null || pageUrl == null)
            return;

        WeakReference<KMLParserFragment> weakFragment = new WeakReference<>(this);
        Request request = new Request.Builder().url(pageUrl).build();
        app.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(weakFragment.get());
            }

            @Override
            public void onResponse(Call call, Response response) {
                KMLParserFragment fragment = weakFragment.get();
                try (ResponseBody body = response.body()) {
                    Matcher link = STORM_LINK.matcher(body.string());
                    while (fragment != null && link.find()) {
                        // Links are relative to the TC page, e.g. "TC.php?...&STORM_NAME=05L.DORIAN".
                        HttpUrl stormUrl = pageUrl.resolve(link.group(1).replace("&amp;", "&"));
                        String title = link.group(2).replaceAll("<[^>]*>", "").trim();
                        if (stormUrl != null && !title.isEmpty())
                            fragment.layerList.add(new LayerData(title, stormUrl.toString(), null, 0, 0, null, null));
                    }
                } catch (Exception e) {
                    // The storms found so far stay listed.
                }
                report(fragment);
            }
        });
    }

    /**
     * Completion is reported on the network thread, on success and on failure alike, while the
     * fragment is still attached.
     */
    private static void report(KMLParserFragment fragment) {
        if (fragment != null && fragment.mCallback != null && fragment.isAdded()) {
            fragment.mCallback.onTaskCompleted();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late response does not call into a detached activity.
        mCallback = null;
    }
}
