package unnamed;

import android.webkit.WebViewClient;

/**
 * A WebView with a client of its own opens the links tapped in its page itself, instead of handing
 * them to a browser.
 */
public final class LoadingWebViewClient extends WebViewClient
{
    public final byte kind;

    public LoadingWebViewClient(final byte kind) {
        this.kind = kind;
    }
}
