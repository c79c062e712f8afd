package unnamed;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.tordetor.NOAANow.ForecastView;
import com.tordetor.NOAANow.OceanConditionsView;

/**
 * The date button of the loop pages: kind 0 steps ForecastView's days, kind 1 pauses or steps
 * OceanConditionsView's chart loop.
 */
public final class DateClickListener implements View.OnClickListener {

    public final Activity host;
    public final byte kind;

    public DateClickListener(Activity host, byte kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final WebView webView;
        if (kind == 0) {
            webView = ((ForecastView) host).webView;
        } else {
            webView = ((OceanConditionsView) host).webView;
        }
        webView.loadUrl("javascript:stepLoop();");
    }
}
