package unnamed;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import java.util.ArrayList;

/**
 * The "NOAANOW" object of the forecast loop page: shows the date of the day the loop shows.
 */
public final class DateSelector {

    public final Activity host;
    public final ArrayList<String> dates;
    public final Button button;

    public DateSelector(Activity host, ArrayList<String> dates, Button button) {
        this.host = host;
        this.dates = dates;
        this.button = button;
    }

    /** Called by the page with the day shown, 0 for today. */
    @JavascriptInterface
    public void setDate(final int day) {
        host.runOnUiThread(() -> button.setText(dates.get(day)));
    }
}
