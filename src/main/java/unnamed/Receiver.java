package unnamed;

import com.tordetor.NOAANow.SpaceView;

/**
 * Runs on the UI thread; kind 19 hands SpaceView's frame list (frameList, a JavaScript array) to
 * the loop page once both the page and the list are there, unless the screen is destroyed.
 */
public final class Receiver implements Runnable
{
    public final Object target;
    public final byte kind;

    public Receiver(final Object target, final byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 19: {
                final SpaceView spaceView = ((WebDataCallback)target).spaceView;
                if (spaceView.webView != null) {
                    spaceView.webView.loadUrl("javascript:loadImages(" + spaceView.frameList + ");");
                }
                return;
            }
        }
    }
}
