package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordetor.NOAANow.OceanConditionsView;

/**
 * Hands the ocean chart's URL to the loop page or the still page once it has loaded.
 */
public final class OceanWebViewClient extends WebViewClient {

    public final OceanConditionsView owner;
    public final boolean animated;
    public final String imageURL;

    public OceanWebViewClient(OceanConditionsView owner, boolean animated, String imageURL) {
        this.owner = owner;
        this.animated = animated;
        this.imageURL = imageURL;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (animated) {
            view.loadUrl("javascript:loadloop('" + imageURL + "');");
        } else {
            view.loadUrl("javascript:loadradar('" + imageURL + "');");
        }
    }
}
