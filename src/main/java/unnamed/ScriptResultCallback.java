package unnamed;

import android.webkit.ValueCallback;

import com.tordetor.NOAANow.MapJsInterface;

/**
 * Called once the map page has run createMap: the page can now take a layer, so a layer whose
 * data came first is put on it now.
 */
public final class ScriptResultCallback implements ValueCallback<String> {

    public final MapJsInterface owner;
    public final byte kind;

    public ScriptResultCallback(MapJsInterface owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        owner.activity.hasLoaded = true;
        owner.activity.loadTileLayer();
    }
}
