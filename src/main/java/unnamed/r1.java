package unnamed;

import android.webkit.WebView;

import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.SatelliteView;

/**
 * The satellite loop pages' UI-thread steps, by kind: 7 hands GOESView's page its frames, 15 hands
 * SatelliteView's page its image names, 16 shows SatelliteView's failed fetch.
 */
public final class r1 implements Runnable {

    public final Object target;
    public final byte kind;

    public r1(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Replaces the loop page with the notice that the loop is unavailable; does nothing once the
     * screen is destroyed.
     */
    public static void showUnavailable(WebView webView) {
        if (webView != null) {
            final String content = "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:#F9F9F9;}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:#4A4A4A;}</style></head><body><h2>The Satellite view is currently unavailable.<br />Please try again later.</h2></body></html>";
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                final GOESView view = (GOESView) target;
                if (view.webView != null) {
                    view.webView.loadUrl("javascript:loadImages(" + view.loopContent + ")");
                }
                break;
            }
            case 15: {
                final SatelliteView view = (SatelliteView) target;
                if (view.stale) {
                    showUnavailable(view.webView);
                } else if (view.webView != null) {
                    // Himawari keeps its images in a folder named after the instrument, the others
                    // in img/.
                    final String folder = view.baseUrl + (view.himawari ? view.instrument : "img") + "/";
                    view.webView.loadUrl("javascript:loadImages('" + folder + "'," + view.sourceLabel + ")");
                }
                break;
            }
            default:
                showUnavailable(((SatelliteView) ((TaggedHolder) target).obj2).webView);
                break;
        }
    }
}
