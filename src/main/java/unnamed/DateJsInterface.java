package unnamed;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Button;

/**
 * The "NOAANOW" object of the ocean loop page: shows the label of the chart the loop shows.
 */
public final class DateJsInterface {

    public final Activity host;
    public final Button button;

    public DateJsInterface(Activity host, Button button) {
        this.host = host;
        this.button = button;
    }

    /** Called by the page with the label of the chart shown. */
    @JavascriptInterface
    public void setDate(final String label) {
        host.runOnUiThread(() -> button.setText(label));
    }
}
