package unnamed;

/**
 * Shows SpaceView's failure page in place of the forecast text: kind 0 when the response could
 * not be read, 1 when the request failed; nothing once the screen is destroyed.
 */
public final class PageStatusTask implements Runnable
{
    public final WebDataCallback callback;
    public final String backgroundColor;
    public final String textColor;
    public final byte kind;

    public PageStatusTask(final WebDataCallback callback, final String backgroundColor, final String textColor, final byte kind) {
        this.callback = callback;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (callback.spaceView.webView != null) {
            callback.spaceView.webView.loadDataWithBaseURL(null, LoopStatusTask.failurePage(backgroundColor, textColor, "forecast"), "text/html", "UTF-8", null);
        }
    }
}
