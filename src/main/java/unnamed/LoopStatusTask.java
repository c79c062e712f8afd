package unnamed;

/**
 * Shows SpaceView's failure page in place of a loop: kind 0 when the request failed, 1 when the
 * list held fewer than two frames, 2 when it could not be read; nothing once the screen is destroyed.
 */
public final class LoopStatusTask implements Runnable
{
    public final WebDataCallback callback;
    public final String backgroundColor;
    public final String textColor;
    public final byte kind;

    public LoopStatusTask(final WebDataCallback callback, final String backgroundColor, final String textColor, final byte kind) {
        this.callback = callback;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.kind = kind;
    }

    /** The page both status tasks show, in the screen's colours. */
    public static String failurePage(final String backgroundColor, final String textColor, final String what) {
        return "<!DOCTYPE html><html><head><style type=\"text/css\">body{font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}h2{text-align:center;font-family:\"Droid Sans\",sans-serif;font-weight:bold;font-size:1.25em;color:" + textColor + ";}</style></head><body><h2>The " + what + " is currently unavailable.<br />Please try again later.</h2></body></html>";
    }

    @Override
    public final void run() {
        if (callback.spaceView.webView != null) {
            callback.spaceView.webView.loadDataWithBaseURL(null, failurePage(backgroundColor, textColor, "animation"), "text/html", "UTF-8", null);
        }
    }
}
