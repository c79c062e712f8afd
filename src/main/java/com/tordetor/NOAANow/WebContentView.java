/*
 * WebView subclass that wraps content in a complete HTML page colored for light or dark mode. The
 * mode is read once from shared preferences in the constructor. loadHTMLString puts raw markup in
 * a centered block, and loadProperties renders a JSON object as a table of escaped keys and
 * values.
 */
package com.tordetor.NOAANow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;

import org.json.JSONObject;

public class WebContentView extends WebView {
    /**
     * Fixed at construction, so a later change to the DARK preference affects only views created
     * afterward.
     */
    private final boolean darkModeEnabled;

    public WebContentView(Context context) {
        super(context);

        SharedPreferences settings = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        darkModeEnabled = settings.getBoolean("DARK", false);
    }

    public void loadHTMLString(String htmlString) {
        String htmlStart;
        String htmlMiddle;
        String htmlEnd;
        String bgColor;
        String textColor;

        // The two colors swap roles between background and text depending on the mode.
        if (darkModeEnabled) {
            bgColor = "#4A4A4A";
            textColor = "#F9F9F9";
        } else {
            bgColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        htmlStart = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">body{top:0;left:0;width:100%;height:100%;font-family:\"Roboto Bold\",\"Droid Sans\",sans-serif;font-size:100%;line-height:1.2em;background-color:";
        htmlMiddle = ";}#holder{min-width:100%;min-height:100%;text-align:center;}h1,h2,h3,h4{text-align:left;color:" + textColor + ";}p{color:" + textColor;

        // Limit size of images and center them in available area
        htmlMiddle += ";}img{margin:0 auto;max-width:98%;height:auto;}#content{display:inline-block;}";

        // htmlString is inserted unescaped, so its tags render, unlike the escaped text in
        // loadProperties.
        htmlEnd = "</style></head><body><div id=\"holder\"><div id=\"content\"><p>" + htmlString + "</p></div></div></body></html>";

        // Order matters: htmlStart ends with "background-color:" and htmlMiddle begins with the
        // ";" that closes it, so bgColor must go between them.
        String fullHtml =  htmlStart + bgColor + htmlMiddle + htmlEnd;
        // With a null base URL, relative links and image paths have nothing to resolve against,
        // while absolute ones still load.
        loadDataWithBaseURL(null, fullHtml, "text/html", "UTF-8", null);
    }

    public void loadProperties(JSONObject properties) {
        String htmlStart, htmlMiddle, bgColor, textColor;
        if (darkModeEnabled) {
            bgColor = "#4A4A4A";
            textColor = "#F9F9F9";
        } else {
            bgColor = "#F9F9F9";
            textColor = "#4A4A4A";
        }

        htmlStart = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
        htmlMiddle = "<style type=\"text/css\">body{top:0;left:0;width:100%;height:100%;background-color:" + bgColor +
                ";}table{display:block;border-collapse:collapse;color:" + textColor + ";}tr{color:" + textColor +
                ";}td{padding:3px;}td.key{padding-right:8px;}#content{font-size:1em;}</style></head><body>";
        htmlMiddle += "<div id=\"content\">";

        StringBuilder htmlPropertyString = new StringBuilder("<table>");
        // Rows follow the order in which JSONObject.keys() yields the keys, which is not a sorted
        // order.
        Iterator<String> propertyKeys = properties.keys();

        while (propertyKeys.hasNext()) {
            String key = propertyKeys.next();
            try {
                // Null values are skipped and other values are converted by getString: {"a": 1,
                // "b": null} gives one row, with key a and value 1.
                if ((properties.has(key)) && (!properties.isNull(key))) {
                    htmlPropertyString.append("<tr><td class=\"key\">");
                    htmlPropertyString.append(TextUtils.htmlEncode(key));
                    htmlPropertyString.append("</td><td>");
                    htmlPropertyString.append(TextUtils.htmlEncode(properties.getString(key)));
                    htmlPropertyString.append("</td></tr>");
                }
            } catch (Exception ignored) { }
        }

        String fullHTML = htmlStart + htmlMiddle + htmlPropertyString + "</table></div></body></html>";
        loadDataWithBaseURL(null, fullHTML, "text/html", "UTF-8", null);
    }

}
