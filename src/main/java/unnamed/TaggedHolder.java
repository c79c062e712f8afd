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
 * for GOESView, 25 reads SatelliteView's image name list. The other kinds of the first commit are
 * under src/leftover.
 */
public class TaggedHolder implements Callback {

    /**
     * Set by the constructor and never changed; it selects the branch in the switch-based methods.
     */
    public final byte kind;

    public Object obj;

    public Object obj2;

    @Override
    public void onFailure(Call call, IOException e) {
        switch (kind) {
            case 13:
                if ((GOESView) obj != null) {
                    ((GOESView) obj2).runOnUiThread(new qm(this, (byte) 0));
                }
                return;
            default:
                if ((SatelliteView) obj != null) {
                    ((SatelliteView) obj2).runOnUiThread(new r1(this, (byte) 16));
                }
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 13: {
                // obj is whatever the weak reference held at construction and may be null. obj2 is
                // the view that gets updated.
                Activity mPanel = (GOESView) obj;
                GOESView mMapView = (GOESView) obj2;

                try {
                    ResponseBody mResponse = response.body();

                    String ctx = mResponse.string();

                    // The +18 below skips the 17-character marker plus one following character. A
                    // marker found at index 0 counts as missing because of the > 0 test.
                    String startStr = "animationImages =";
                    int startInd = ctx.indexOf(startStr);

                    if (startInd > 0) {
                        startInd += 18;
                        String endStr = "];";
                        int endInd = ctx.indexOf(endStr, startInd);
                        if (endInd > 0) {
                            ++endInd; // include the closing bracket

                            if (endInd > startInd) {
                                String anim = ctx.substring(startInd, endInd);
                                // Strips layout whitespace and a trailing comma so the list reads
                                // as an array. For example, "[\n\t'a',\n\t'b',\n]" becomes
                                // "['a','b']".
                                anim = anim.replace("\n", "");
                                anim = anim.replace("\t", "");
                                anim = anim.replace(" ", "");
                                anim = anim.replace(",]", "]");
                                mMapView.loopContent = anim;
                                mMapView.fetched = true;
                                // ready marks that the loop page has loaded: then the
                                // frames go in now, else the page takes them when it loads.
                                if (mMapView.ready && mPanel != null) {
                                    mPanel.runOnUiThread(new r1(mPanel, (byte) 7));
                                }
                            }
                        }
                    } else {
                        if (mPanel != null) {
                            mMapView.runOnUiThread(new qm(this, (byte) 1));
                        }
                    }
                } catch (Exception ex) {
                    if (mPanel != null) {
                        mMapView.runOnUiThread(new qm(this, (byte) 2));
                    }
                }

                return;
            }
            default: {
                SatelliteView mInfo = (SatelliteView) obj2;
                if ((SatelliteView) obj != null) {
                    StringBuilder urlsJson = new StringBuilder("[");

                    try {
                        JSONArray urlsArray;
                        // The lookbehind keeps "img/" out of the match, so only file names such as
                        // 123_abc.jpg are collected.
                        Pattern pattern = Pattern.compile("(?<=img/)[0-9]*_*[0-9a-z]*\\.(?:jpg|gif|png)");
                        String body;
                        // When himawari is set, the instrument path is first rewritten to "img" so
                        // the same pattern matches.
                        if (mInfo.himawari) {
                            body = response.body().string()
                                    .replace(mInfo.instrument, "img");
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
                        if (length > 8) {
                            // keep only the last 8 images
                            int lastIndex = length - 1;
                            // Example: 12 matches give indices 4 to 11.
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
                            urls = urlsArray.toString();
                        }
                        if (mInfo.himawari) {
                            // Puts back the instrument path that was replaced with "img"
                            // above.
                            urls = urls.replace("img", mInfo.instrument);
                        }

                        // A result of 50 characters or fewer, such as an empty "[]", is treated as
                        // having no usable images.
                        if (urls.length() > 50) {
                            mInfo.frameNames = urls;
                            mInfo.unavailable = false;
                        } else {
                            mInfo.unavailable = true;
                        }
                        // fetched is set even when no images were found, but the UI update is
                        // posted only once the view has loaded.
                        mInfo.fetched = true;
                        if (mInfo.ready) {
                            mInfo.runOnUiThread(new r1(mInfo, (byte) 15));
                        }
                    } catch (Exception ex) {
                        mInfo.unavailable = true;
                    }
                }
                return;
            }
        }

    }

    /**
     * obj is whatever the weak reference holds now and may be null; the callbacks check it before
     * posting.
     */
    public TaggedHolder(GOESView view, WeakReference startUpdate) {
        kind = 13;
        this.obj2 = view;
        this.obj = (GOESView) startUpdate.get();
    }

    public TaggedHolder(SatelliteView view, WeakReference startUpdate) {
        kind = 25;
        this.obj2 = view;
        this.obj = (SatelliteView) startUpdate.get();
    }

}
