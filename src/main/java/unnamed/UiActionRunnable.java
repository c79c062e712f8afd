/*
 * Performs one UI action, chosen by kind, on a target with one argument, and is meant to run on
 * the UI thread, as WebDataCallback posts it. Kind 2 calls loadradar in the owner's web view,
 * kinds 3 and 7 load HTML into a web view, and any other kind shows a short toast.
 */
package unnamed;

import android.widget.Toast;

import com.tordetor.NOAANow.ImageView;
import com.tordetor.NOAANow.TitleView;

public final class UiActionRunnable implements Runnable
{
    public final byte kind;
    public final Object target;
    public final Object argument;
    
    public UiActionRunnable(final Object target, final Object argument, final byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                ((ScriptHost)target).owner.webView.loadUrl("javascript:loadradar('" + (String)argument + "');");
                return;
            }
            case 3: {
                // Does nothing once the screen is destroyed, like the steps below.
                final ImageView imageView = (ImageView)((OverlayHost)target).activity;
                if (imageView.webView != null) {
                    // The base URL serves as the page's origin, so relative links in the HTML
                    // resolve against that site.
                    imageView.webView.loadDataWithBaseURL("https://www.nesdis.noaa.gov/", ((StringBuilder)argument).toString(), "text/html", "UTF-8", null);
                }
                return;
            }
            case 7: {
                final WebDataCallback webDataCallback = (WebDataCallback)target;
                if (webDataCallback.spaceView.webView != null) {
                    webDataCallback.spaceView.webView.loadDataWithBaseURL("https://services.swpc.noaa.gov/", (String)argument, "text/html", "UTF-8", null);
                }
                return;
            }
            default: {
                // The target doubles as the Context the toast needs, so it must be a TitleView for
                // these kinds.
                final TitleView view = (TitleView)target;
                final String message = (String)argument;
                Toast.makeText(view, message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
