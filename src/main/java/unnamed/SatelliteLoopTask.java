package unnamed;

import android.webkit.WebView;

import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.SatelliteView;

/**
 * The satellite loop pages' UI-thread steps, by kind: 7 hands GOESView's page its frames, 15 hands
 * SatelliteView's page its image names, 16 shows SatelliteView's failed fetch.
 */
public final class SatelliteLoopTask implements Runnable {

    public final Object target;
    public final byte kind;

    public SatelliteLoopTask(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Replaces the loop page with the notice that the loop is unavailable, and tags the WebView so
     * that frames coming later load the loop page again; does nothing once the screen is destroyed.
     */
    public static void showUnavailable(WebView webView) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, LoopStatusTask.failurePage("#F9F9F9", "#4A4A4A", "Satellite view"),
                    "text/html", "UTF-8", null);
            webView.setTag("unavailable");
        }
    }

    /** Loads the loop page in place of the notice; it takes the frames when it has loaded. */
    private static void reloadLoopPage(WebView webView, String page) {
        webView.setTag(null);
        webView.loadUrl("file:///android_asset/" + page + ".html");
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                final GOESView view = (GOESView) target;
                if (view.webView != null && view.webView.getTag() != null) {
                    view.ready = false;
                    reloadLoopPage(view.webView, view.darkMode ? "goesloop_dark" : "goesloop");
                } else if (view.webView != null) {
                    view.webView.loadUrl("javascript:loadImages(" + view.loopContent + ")");
                }
                break;
            }
            case 15: {
                final SatelliteView view = (SatelliteView) target;
                if (view.unavailable) {
                    showUnavailable(view.webView);
                } else if (view.webView != null && view.webView.getTag() != null) {
                    view.ready = false;
                    reloadLoopPage(view.webView, view.darkMode ? "satloop_dark" : "satloop");
                } else if (view.webView != null) {
                    // Himawari keeps its images in a folder named after the instrument, the others
                    // in img/.
                    final String folder = view.baseUrl + (view.himawari ? view.instrument : "img") + "/";
                    view.webView.loadUrl("javascript:loadImages('" + folder + "'," + view.frameNames + ")");
                }
                break;
            }
            default:
                showUnavailable(((SatelliteView) ((TaggedHolder) target).screen).webView);
                break;
        }
    }
}
