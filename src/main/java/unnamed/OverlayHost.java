package unnamed;

import android.app.Activity;
import android.webkit.WebSettings;

import com.tordetor.NOAANow.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Completes ImageView's page, which ends with an open "<img ", from the fetched article: the
 * article's first image and the paragraphs after it. The page is then loaded on the UI thread by
 * UiActionRunnable kind 3. A failed fetch completes the page with a notice instead.
 */
public final class OverlayHost implements Callback
{
    public String backgroundColor;
    public String textColor;
    public StringBuilder html;
    public WebSettings webSettings;
    public Activity activity;
    public ImageView owner;

    @Override
    public final void onFailure(final Call call, final IOException e) {
        finish(null);
    }

    @Override
    public final void onResponse(final Call call, final Response response) throws IOException {
        try (final ResponseBody body = response.body()) {
            finish(response.isSuccessful() ? body.string() : null);
        }
    }

    private void finish(final String page) {
        if (page == null) {
            html.append("alt=\"\"><p>The information is not currently available.<br />Please try again later.</p>");
        } else {
            // The article element holds the story; a page without one is read whole.
            final int start = Math.max(0, page.indexOf("<article"));
            int end = page.indexOf("</article>", start);
            if (end < 0)
                end = page.length();
            final String article = page.substring(start, end);
            int i = article.indexOf("<img");
            final int src = i < 0 ? -1 : article.indexOf("src=\"", i);
            final int srcEnd = src < 0 ? -1 : article.indexOf('"', src + 5);
            if (srcEnd > 0)
                html.append(article, src, srcEnd + 1).append('>');
            else
                html.append("alt=\"\">");
            // Each <p> or <p ...> element after the image, as it is.
            i = Math.max(i, 0);
            while ((i = article.indexOf("<p", i)) >= 0) {
                final int close = article.indexOf("</p>", i);
                if (close < 0)
                    break;
                final char c = article.charAt(i + 2);
                if (c == '>' || c == ' ') {
                    html.append(article, i, close + 4);
                    i = close + 4;
                } else {
                    i += 2;
                }
            }
        }
        html.append("</body></html>");
        if (owner != null && !owner.isDestroyed())
            owner.runOnUiThread(new UiActionRunnable(this, html, (byte) 3));
    }
}
