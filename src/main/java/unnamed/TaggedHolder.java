/*
 * Handles OkHttp results for two satellite screens, chosen by the kind byte each constructor sets.
 * One branch cuts an animation frame array out of a fetched HTML page into a GOESView, and the
 * other collects image file names matched in a listing into a SatelliteView. Each success path
 * writes its result into fields of screen, sets fetched, and posts a UI task only if the view's
 * ready flag is already set. heldScreen is captured once from the weak reference at construction,
 * and a null there stops any task from being posted.
 */
package unnamed;

import android.app.Activity;

import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.SatelliteView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

/**
 * The satellite screens' response callbacks, by kind: 13 cuts the GOES loop out of the STAR page
 * for GOESView, 25 reads SatelliteView's image name list.
 */
public class TaggedHolder implements Callback {

    /**
     * Set to 13 or 25 by the constructors; both callbacks send 13 to the GOES branch and every
     * other value to the SatelliteView branch.
     */
    public final byte kind;

    /**
     * Used as a null check, and for kind 13 as the activity a successful update is posted on.
     */
    public Object heldScreen;

    /**
     * Cast back to GOESView or SatelliteView according to kind, so it must match the constructor
     * that set kind.
     */
    public Object screen;

    @Override
    public void onFailure(Call call, IOException e) {
        // Neither branch changes view fields on failure; each only posts its failure task to the
        // screen's UI thread when heldScreen was non-null.
        switch (kind) {
            case 13:
                if (heldScreen != null) {
                    ((GOESView) screen).runOnUiThread(new GoesLoopFailureTask(this, (byte) 0));
                }
                return;
            default:
                if (heldScreen != null) {
                    ((SatelliteView) screen).runOnUiThread(new SatelliteLoopTask(this, (byte) 16));
                }
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 13: {
                // heldScreen is whatever the weak reference held at construction and may be null.
                // screen is the view that gets updated.
                Activity current = (GOESView) heldScreen;
                GOESView view = (GOESView) screen;

                try {
                    ResponseBody body = response.body();

                    // Reads the whole page into memory; a failure here or below lands in the catch
                    // and posts failure task 2.
                    String page = body.string();

                    String startStr = "animationImages =";
                    int startInd = page.indexOf(startStr);

                    if (startInd > 0) {
                        // Skips the 17-character marker plus one more character, so with the
                        // marker at index 100 extraction starts at 118.
                        startInd += 18;
                        String endStr = "];";
                        int endInd = page.indexOf(endStr, startInd);
                        if (endInd > 0) {
                            // indexOf gives the position of the "]" in "];", so stepping past it
                            // keeps the bracket in the slice; with "]" at 250 the slice is 118 to
                            // 251.
                            ++endInd; // include the closing bracket

                            if (endInd > startInd) {
                                String anim = page.substring(startInd, endInd);
                                anim = anim.replace("\n", "");
                                anim = anim.replace("\t", "");
                                anim = anim.replace(" ", "");
                                // Once whitespace is gone, a trailing comma before the bracket is
                                // dropped so the slice reads as a plain bracketed list.
                                anim = anim.replace(",]", "]");
                                view.loopContent = anim;
                                view.fetched = true;
                                // ready marks that the loop page has loaded: then the
                                // frames go in now, else the page takes them when it loads.
                                if (view.ready && current != null) {
                                    current.runOnUiThread(new SatelliteLoopTask(current, (byte) 7));
                                }
                            }
                        }
                    } else {
                        // Reached when the marker is missing or sits at index 0.
                        if (current != null) {
                            view.runOnUiThread(new GoesLoopFailureTask(this, (byte) 1));
                        }
                    }
                } catch (Exception ex) {
                    if (current != null) {
                        view.runOnUiThread(new GoesLoopFailureTask(this, (byte) 2));
                    }
                }

                return;
            }
            default: {
                SatelliteView view = (SatelliteView) screen;
                if (heldScreen != null) {
                    StringBuilder urlsJson = new StringBuilder("[");

                    try {
                        JSONArray urlsArray;
                        // The lookbehind requires "img/" before each name, so only the file name
                        // after that path segment is captured.
                        Pattern pattern = Pattern.compile("(?<=img/)[0-9]*_*[0-9a-z]*\\.(?:jpg|gif|png)");
                        String body;
                        // For himawari pages the instrument text is swapped for "img" so the same
                        // pattern matches, and swapped back once the list is built.
                        if (view.himawari) {
                            body = response.body().string()
                                    .replace(view.instrument, "img");
                        } else {
                            body = response.body().string();
                        }
                        Matcher matcher = pattern.matcher(body);
                        urlsArray = new JSONArray();

                        while (matcher.find()) {
                            urlsArray.put(matcher.group(0));
                        }

                        int length = urlsArray.length();
                        String urls;
                        // With 12 matches, i runs from 4 to 11 and a comma follows every entry
                        // except index 11, giving the last 8 names.
                        if (length > 8) {
                            // keep only the last 8 images
                            int lastIndex = length - 1;
                            for (int i = length - 8; i < length; i++) {
                                urlsJson.append('"');
                                urlsJson.append(urlsArray.getString(i));
                                urlsJson.append('"');
                                if (i != lastIndex) {
                                    urlsJson.append(',');
                                }
                            }
                            urls = urlsJson.append("]").toString();
                        } else {
                            // Lists of 8 or fewer names use JSONArray's own serialization.
                            urls = urlsArray.toString();
                        }
                        if (view.himawari) {
                            urls = urls.replace("img", view.instrument);
                        }

                        // A result of 50 characters or fewer, such as the empty list "[]", is
                        // treated as having no images.
                        if (urls.length() > 50) {
                            view.frameNames = urls;
                            view.unavailable = false;
                        } else {
                            view.unavailable = true;
                        }
                        // fetched is set even when no images were found, but the UI update is
                        // posted only once the view has loaded.
                        view.fetched = true;
                        if (view.ready) {
                            view.runOnUiThread(new SatelliteLoopTask(view, (byte) 15));
                        }
                    } catch (Exception ex) {
                        // On error only unavailable is set; fetched stays unchanged and nothing is
                        // posted.
                        view.unavailable = true;
                    }
                }
                return;
            }
        }

    }

    /**
     * heldScreen is whatever the weak reference holds now and may be null; the callbacks check it
     * before posting.
     */
    public TaggedHolder(GOESView view, WeakReference ref) {
        kind = 13;
        this.screen = view;
        this.heldScreen = ref.get();
    }

    /**
     * Captures the reference the same way as the GOES constructor, but selects the SatelliteView
     * branch with kind 25.
     */
    public TaggedHolder(SatelliteView view, WeakReference ref) {
        kind = 25;
        this.screen = view;
        this.heldScreen = ref.get();
    }

}
