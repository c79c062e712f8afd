package unnamed;

import com.tordetor.NOAANow.GOESView;

/**
 * GOESView's failed loop fetch, on the UI thread: kind 0 the request failed, 1 the page held no
 * frames, 2 the page could not be read. Each shows that the loop is unavailable.
 */
public final class GoesLoopFailureTask implements Runnable {

    public final TaggedHolder holder;
    public final byte kind;

    public GoesLoopFailureTask(TaggedHolder holder, byte kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        SatelliteLoopTask.showUnavailable(((GOESView) holder.screen).webView);
    }
}
