package unnamed;

import com.tordetor.NOAANow.GOESView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * GOESView's CDN callback: reads the folder listing of one sector and band, and makes the newest
 * frames the loop. (The band popup itself is androidx.appcompat.widget.PopupMenu.)
 */
public final class PopupMenuWrapper implements Callback {

    /**
     * Frame files are named by their time (year, day of year, hour, minute) and end with their
     * size, e.g. 20251231201_GOES19-ABI-CONUS-14-1250x750.jpg.
     */
    public static final Pattern FRAME = Pattern.compile("href=\"(\\d{11}_GOES[^\"]*-(\\d+)x\\d+\\.jpg)\"");

    public final GOESView view;
    public final GOESView current;
    public final String url;

    public PopupMenuWrapper(GOESView view, WeakReference<GOESView> ref, String url) {
        this.view = view;
        this.current = ref.get();
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (current != null) {
            view.runOnUiThread(() -> SatelliteLoopTask.showUnavailable(view.webView));
        }
    }

    /**
     * Takes the 12 newest frames (as many as the STAR page loops) in the largest size under 2000
     * pixels wide. The listing is sorted by name, so the newest come last.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final Matcher matcher = FRAME.matcher(response.body().string());
        final List<String> names = new ArrayList<>();
        final List<Integer> widths = new ArrayList<>();
        int width = 0;
        while (matcher.find()) {
            final int w = Integer.parseInt(matcher.group(2));
            names.add(matcher.group(1));
            widths.add(w);
            if (w < 2000 && w > width) {
                width = w;
            }
        }
        final List<String> frames = new ArrayList<>();
        for (int i = names.size() - 1; i >= 0 && frames.size() < 12; i--) {
            if (widths.get(i) == width) {
                frames.add(0, "'" + url + names.get(i) + "'");
            }
        }
        if (frames.isEmpty()) {
            onFailure(call, null);
            return;
        }
        view.loopContent = "[" + String.join(",", frames) + "]";
        view.fetched = true;
        if (view.ready && current != null) {
            view.runOnUiThread(new SatelliteLoopTask(view, (byte) 7));
        }
    }
}
