package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordetor.NOAANow.ForecastView;

/**
 * Hands the forecast loop page its product code once the page has loaded.
 */
public final class ScriptHost extends WebViewClient {

    public final ForecastView owner;
    public final String url;

    public ScriptHost(ForecastView owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.runOnUiThread(new UiActionRunnable(this, this.url, (byte) 2));
    }
}
