/*
 * Handles the reply to one HTTP request for a SpaceView in one of two ways, chosen by kind. Kind 0
 * reads a JSON array of objects with url fields, samples it, and stores the absolute URLs on the
 * view as a bracketed, quoted list. Any other kind HTML-escapes a text body and wraps it in a
 * styled page under the view's image. Each result or error state is posted to the UI thread as a
 * task built with this callback.
 */
package unnamed;

import android.text.TextUtils;

import com.tordetor.NOAANow.SpaceView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class WebDataCallback implements Callback
{
    public final byte kind;
    public final SpaceView spaceView;
    public final String textColor;
    public final SpaceView referencedView;
    public final String backgroundColor;
    
    public WebDataCallback(final SpaceView spaceView, final WeakReference weakReference, final String backgroundColor, final String textColor, final byte kind) {
        this.kind = kind;
        // Both branches assign the same fields; kind only changes what the callback methods do.
        switch (kind) {
            case 1: {
                this.backgroundColor = backgroundColor;
                this.textColor = textColor;
                this.spaceView = spaceView;
                // The weak reference is read once here and kept as a strong field, so later null
                // checks only tell whether the view was still reachable when this callback was
                // built.
                this.referencedView = (SpaceView)weakReference.get();
                return;
            }
            default: {
                this.backgroundColor = backgroundColor;
                this.textColor = textColor;
                this.spaceView = spaceView;
                this.referencedView = (SpaceView)weakReference.get();
                return;
            }
        }
    }

    @Override
    public final void onFailure(final Call call, final IOException ex) {
        // A network failure posts a status task: LoopStatusTask with 0 for kind 0, and
        // PageStatusTask with 1 otherwise.
        switch (kind) {
            case 0: {
                if (referencedView != null) {
                    spaceView.runOnUiThread(new LoopStatusTask(this, backgroundColor, textColor, (byte)0));
                }
                return;
            }
            default: {
                if (referencedView != null) {
                    spaceView.runOnUiThread(new PageStatusTask(this, backgroundColor, textColor, (byte)1));
                }
                return;
            }
        }
    }

    @Override
    public final void onResponse(final Call call, final Response response) {
        switch (kind) {
            case 0: {
                try {
                    final String body = response.body().string();
                    final JSONArray array = new JSONArray(body);
                    final StringBuilder sb = new StringBuilder("[");
                    final int length = array.length();
                    // Larger lists are sampled with a wider step.
                    int n;
                    // For example, 120 entries give a step of 3, so indices 0, 3, ..., 117 are
                    // kept, 40 URLs in all.
                    if (length > 200) {
                        n = 5;
                    }
                    else if (length > 150) {
                        n = 4;
                    }
                    else if (length > 100) {
                        n = 3;
                    }
                    else if (length > 50) {
                        n = 2;
                    }
                    else {
                        n = 1;
                    }
                    for (int i = 0; i < length; i += n) {
                        final String url = "'https://services.swpc.noaa.gov" + array.getJSONObject(i).getString("url");
                        String item;
                        // Only the last kept index is at least length minus n, since one more step
                        // would pass the end, so exactly that item closes the list. With 120
                        // entries and n of 3, index 117 is not below 117 and gets the bracket.
                        if (i < length - n) {
                            item = url + "',";
                        }
                        else {
                            item = url + "']";
                        }
                        sb.append(item);
                    }
                    spaceView.frameList = sb.toString();
                    // An empty array leaves just the opening bracket, and a single entry forms a
                    // full list, but neither counts as fetched; both post LoopStatusTask with 1.
                    if (length > 1) {
                        spaceView.fetched = true;
                        // When the view is not ready, only frameList and fetched are updated
                        // here.
                        if (spaceView.ready) {
                            spaceView.runOnUiThread(new Receiver(this, (byte)19));
                        }
                    }
                    else {
                        spaceView.runOnUiThread(new LoopStatusTask(this, backgroundColor, textColor, (byte)1));
                    }
                }
                catch (Exception ex) {
                    // Any failure above, whether reading the body, parsing the JSON or a missing
                    // url key, posts LoopStatusTask with 2.
                    if (referencedView != null) {
                        spaceView.runOnUiThread(new LoopStatusTask(this, backgroundColor, textColor, (byte)2));
                    }
                }
                return;
            }
            default: {
                try {
                    // Escaping turns characters such as < and & into entities, so the body shows
                    // as literal text inside the pre block.
                    final String text = TextUtils.htmlEncode(response.body().string());
                    final String html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"><style type=\"text/css\">@font-face{font-family:veramono;src:url(\"file:///android_asset/VeraMono-Bold.ttf\");font-weight:bold;}body{font-family:veramono;font-size:100%;line-height:1.25em;background-color:" + backgroundColor + ";}" + "img{display:block;max-width:100%;height:auto;margin:0 auto;}" + "pre{white-space:pre-wrap;overflow:hidden;font-family:veramono;font-size:1em;color:" + textColor + ";}" + "a{max-width:95%;word-wrap:break-word;text-decoration:none;color:" + textColor + ";-webkit-tap-highlight-color:" + textColor + ";}" + "</style></head><body>" + "<img src=\"" + spaceView.url + "\" alt=\"Image is not available\"></ br>" + "<pre>" + text + "</pre></bode></html>";
                    // Hands the page to UiActionRunnable kind 7, which loads it into this view's
                    // web view only if that web view still exists.
                    spaceView.runOnUiThread(new UiActionRunnable(this, html, (byte)7));
                }
                catch (Exception ex2) {
                    if (referencedView != null) {
                        spaceView.runOnUiThread(new PageStatusTask(this, backgroundColor, textColor, (byte)0));
                    }
                }
                return;
            }
        }
    }
}
