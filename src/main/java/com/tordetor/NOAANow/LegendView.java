/*
 * Shows a map-layer legend inside a WebView, either as a remote image wrapped in a small page or
 * as a color bar built from an XML color-map document. For the color-map path,
 * createLegendWithColorMap starts a LegendParser on the thread pool. Its background step downloads
 * and parses the XML and returns an HTML table string, and onPostExecute loads that string into
 * the view on the UI thread. The view stays transparent until a legend is loaded, then turns
 * white. The public shouldShow flag gates both resizing and whether a finished color-map parse is
 * displayed.
 */
package com.tordetor.NOAANow;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class LegendView extends WebView {
    /**
     * Holds the view only weakly, so a pending download does not keep a detached view alive; the
     * result is dropped if the view is gone by the time it finishes.
     */
    private static class LegendParser extends AsyncTask<String, Void, String> {
        private final WeakReference<LegendView> viewReference;

        public LegendParser(LegendView view) {
            viewReference = new WeakReference<>(view);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns null on any failure (bad URL, network error, parse error), which
            // onPostExecute treats as nothing to show.
            String urlString = params[0];
            HttpURLConnection urlConnection = null;
            InputStream urlStream = null;
            String legendContent = null;
            try {
                URL requestUrl = new URL(urlString);
                urlConnection = (HttpURLConnection) requestUrl.openConnection();
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setReadTimeout(10 * 1000);
                int statusCode = urlConnection
                        .getResponseCode();
                // Follows one 301, 302 or 303 redirect by hand, using the Location header; any
                // other non-200 status reaches getInputStream on the original connection.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {

                        // get redirect url from "location" header field
                        String newUrl = urlConnection.getHeaderField("Location");

                        // open the new connection again
                        urlConnection.disconnect();
                        requestUrl = new URL(newUrl);
                        urlConnection = (HttpURLConnection) requestUrl.openConnection();
                    }

                }
                urlStream = urlConnection.getInputStream();

                // The whole body is read into memory because VTDGen parses from a byte array.
                byte[] docBuffer = IOUtils.toByteArray(urlStream);

                VTDGen vg = new VTDGen(); //create a VTDGen object
                vg.setDoc(docBuffer);
                // Passing true makes the parse namespace aware.
                vg.parse(true); //parse the document
                VTDNav vn = vg.getNav(); //create VTDNav object

                String titleText="";
                String minLabelText="", maxLabelText="";
                int entryCount=0, layerCount=0;
                int i;
                // Picks which ColorMap child of the root supplies the legend: the first one,
                // unless its title is "No Data", then the next sibling, and if that one is titled
                // "Classifications", the one after it. layerCount records how many siblings were
                // skipped (0, 1 or 2) so the same element can be found again later. Example:
                // titles No Data, Classifications, Rainfall give layerCount 2 and the title
                // Rainfall.
                if(vn.toElement(VTDNav.FC, "ColorMap")) {
                    i = vn.getAttrVal("title");
                    if(i != -1)
                        titleText = vn.toNormalizedString(i);
                    if(titleText.equals("No Data")) {
                        if (vn.toElement(VTDNav.NS, "ColorMap")) {
                            i = vn.getAttrVal("title");
                            if(i != -1)
                                titleText = vn.toNormalizedString(i);
                            if(titleText.equals("Classifications")) {
                                if (vn.toElement(VTDNav.NS, "ColorMap")) {
                                    i = vn.getAttrVal("title");
                                    if(i != -1)
                                        titleText = vn.toNormalizedString(i);
                                    layerCount=2;
                                } else
                                    layerCount = 1;
                            } else
                                layerCount = 1;
                        }
                    }
                }
                String unitText = "";
                // Read from whatever element the cursor was left on above, normally the chosen
                // ColorMap; a units value of mm becomes " (mm)" after the title.
                i = vn.getAttrVal("units");
                if(i != -1) {
                    String unit = vn.toNormalizedString(i);
                    unitText = String.format(Locale.US, " (%s)", TextUtils.htmlEncode(unit));
                }

                // Legend is looked up as the first child of the chosen ColorMap; labels that are
                // missing stay empty.
                if(vn.toElement(VTDNav.FC, "Legend")) {
                    i = vn.getAttrVal("minLabel");
                    if(i != -1)
                        minLabelText = vn.toNormalizedString(i);
                    i = vn.getAttrVal("maxLabel");
                    if(i != -1)
                        maxLabelText = vn.toNormalizedString(i);
                }
                // The Legend lookup moved the cursor into a child, so navigation restarts at the
                // root and replays the same number of sibling steps to land back on the chosen
                // ColorMap before its entries are read.
                vn.toElement(VTDNav.ROOT);
                vn.toElement(VTDNav.FC, "ColorMap");
                for(i=0; i<layerCount; i++) {
                    vn.toElement(VTDNav.NS, "ColorMap");
                }
                // This opening row tag is closed by the "</tr>" appended after it in the final
                // page.
                StringBuilder entryBuilder = new StringBuilder("<tr style=\"height:12px;\">");
                if(vn.toElement(VTDNav.FC, "Entries") && vn.toElement(VTDNav.FC, "ColorMapEntry")) {
                    do {
                        // Every ColorMapEntry is counted, including any without an rgb attribute,
                        // which adds no cell; the count sets the column spans below.
                        entryCount++;
                        i = vn.getAttrVal("rgb");
                        if(i != -1) {
                            String rgb = vn.toNormalizedString(i);
                            entryBuilder.append("<td style=\"background-color:rgb(");
                            // Attribute values are HTML-encoded before insertion; an rgb of
                            // 255,0,0 yields background-color:rgb(255,0,0).
                            entryBuilder.append(TextUtils.htmlEncode(rgb));
                            entryBuilder.append(");\"></td>");
                        }
                    } while(vn.toElement(VTDNav.NS, "ColorMapEntry"));
                }
                StringBuilder htmlString = new StringBuilder();
                htmlString.append("<!DOCTYPE html><html><head>" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                        "<style type=\"text/css\">" +
                        "body{padding:0;margin:0;top:0;left:0;width:100%;height:100%;}" +
                        "table{border-collapse:collapse;table-layout:fixed;width:95%;height:95%;margin:auto;}" +
                        "td{text-align:center;font-family:\"Droid Sans\",sans-serif;font-size:10px;line-height:10px;color:#000000;}" +
                        "</style>" +
                        "</head><body><div id=\"content\"><table>");
                // The title row spans all entry columns and is left out when the title is
                // "Unknown".
                if(!titleText.equals("Unknown")) {
                    htmlString.append("<tr><td colspan=\"");
                    htmlString.append(entryCount);
                    htmlString.append("\">");
                    htmlString.append(TextUtils.htmlEncode(titleText));
                    htmlString.append(unitText);
                    htmlString.append("</td></tr>");
                }
                // The min and max labels each span half the entries, left and right aligned; with
                // 10 entries each spans 5 columns, with 9 entries each spans 4.
                int space = entryCount/2;
                htmlString.append("<tr><td colspan=\"");
                htmlString.append(space);
                htmlString.append("\" style=\"text-align:left;\">");
                htmlString.append(TextUtils.htmlEncode(minLabelText));
                htmlString.append("</td><td colspan=\"");
                htmlString.append(space);
                htmlString.append("\" style=\"text-align:right;\">");
                htmlString.append(TextUtils.htmlEncode(maxLabelText));
                htmlString.append("</td></tr>");
                htmlString.append(entryBuilder);
                htmlString.append("</tr></table></div></body></html>");
                legendContent = htmlString.toString();
            } catch (Exception e) {
            }
            finally {
                // Stream and connection are released whether parsing succeeded or not; errors
                // while closing are ignored so they cannot replace the result.
                try {
                    if(urlStream != null)
                        urlStream.close();
                } catch (Exception ignored) {
                }
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }
            return legendContent;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a null result means the parse failed and the view keeps its
            // current content.
            if (result != null && viewReference != null) {
                final LegendView wv = viewReference.get();
                // shouldShow is checked at delivery time, so clearing it while a download is in
                // flight keeps that legend from appearing.
                if (wv != null && wv.shouldShow) {
                    wv.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
                    wv.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * When false, setFrameSize does nothing and finished color-map legends are not loaded;
     * createLegendWithUrl does not check it.
     */
    public boolean shouldShow = true;
    public LegendView(Context context) {
        super(context);
        // Starts transparent so nothing shows until a legend is loaded, at which point the
        // background is set to white.
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public LegendView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Requires the view to already have layout params, normally from being placed in a parent,
     * since they are changed in place.
     */
    public void setFrameSize(int width, int height) {
        if(shouldShow) {
            ViewGroup.LayoutParams requestedParams = this.getLayoutParams();
            requestedParams.width = width;
            requestedParams.height = height;
            this.requestLayout();
        }
    }


    /**
     * Wraps the given URL in an img element scaled to fit the view, with pinch zoom on and the
     * on-screen zoom buttons hidden. The URL is inserted as is, so it must already be valid inside
     * an HTML attribute.
     */
    public void createLegendWithUrl(String urlString) {
        WebSettings settings = this.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        StringBuilder htmlString = new StringBuilder();
        htmlString.append("<!DOCTYPE html><html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "<style type=\"text/css\">" +
                "body{padding:0;margin:0;top:0;left:0;width:100%;height:100%;}" +
                "img{display:block;max-width:100%;max-height:100%;}" +
                "</style>" +
                "</head><body><div id=\"content\"><img src=\"");
        htmlString.append(urlString);
        htmlString.append("\" /></div></body></html>");
        this.loadDataWithBaseURL(null, htmlString.toString(), "text/html", "UTF-8", null);
        this.setBackgroundColor(Color.WHITE);
    }

    public void createLegendWithColorMap(String urlString) {
        LegendParser lp = new LegendParser(this);
        // THREAD_POOL_EXECUTOR lets several legends download in parallel instead of queueing
        // behind other AsyncTasks on the default serial executor.
        lp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
    }
}
