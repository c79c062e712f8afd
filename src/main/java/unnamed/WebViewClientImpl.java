package unnamed;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordetor.NOAANow.SpaceView;
import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.SatelliteView;

/**
 * The page hooks of the WebView screens; kind tells which screen it serves.
 */
public final class WebViewClientImpl extends WebViewClient {

    public final Activity host;
    public final byte kind;

    public WebViewClientImpl(Activity host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        switch (kind) {
            // GOESView and SatelliteView: the loop page (an asset, not the unavailable notice) takes
            // the frames if they have come; the mark that it has loaded (ready in both) makes the
            // frames go in when they come.
            case 0: {
                if (!url.startsWith("file:")) {
                    break;
                }
                final GOESView goesView = (GOESView) host;
                goesView.ready = true;
                if (goesView.fetched) {
                    new SatelliteLoopTask(goesView, (byte) 7).run();
                }
                break;
            }
            case 2: {
                if (!url.startsWith("file:")) {
                    break;
                }
                final SatelliteView satelliteView = (SatelliteView) host;
                satelliteView.ready = true;
                if (satelliteView.fetched) {
                    new SatelliteLoopTask(satelliteView, (byte) 15).run();
                }
                break;
            }
            // OceanTempView, USRadarView and UVIndexView: fit the image once the page is there.
            case 1:
            case 4:
            case 5:
                view.loadUrl("javascript:adjustImage();");
                break;
            // SpaceView: a loop page takes the frame list if it came first; a still page its image.
            case 3: {
                final SpaceView space = (SpaceView) host;
                if (space.animated) {
                    space.ready = true;
                    if (space.fetched) {
                        view.loadUrl("javascript:loadImages(" + space.frameList + ");");
                    }
                } else if (!space.textMode) {
                    view.loadUrl("javascript:loadradar('" + space.url + "');");
                }
                break;
            }
            default:
                break;
        }
    }
}
