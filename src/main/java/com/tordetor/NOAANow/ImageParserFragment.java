/*
 * Downloads one web page of daily images and scrapes each entry's title, link and date from the
 * HTML into itemList, then tells the host activity on the main thread through ParserCallback. The
 * host must implement ParserCallback: onAttach stores it, onCreate starts the request only if it
 * is set, and onDetach clears it, so a result goes only to a host attached at that moment. The
 * fragment retains itself, so the download runs once and its list survives activity recreation.
 */
package com.tordetor.NOAANow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageParserFragment extends Fragment {
  // this is the callback interface
  interface ParserCallback {
    public void onTaskCompleted();
  }

  private ParserCallback mCallback;
  /**
   * Set true once the request has ended, whether it succeeded, failed or the parse threw, so it
   * marks completion rather than success.
   */
  public boolean loadedData;
  /**
   * Filled on the network thread, then read by the host's adapter after onTaskCompleted.
   */
  public final ArrayList<FeedItem> itemList;

  public static ImageParserFragment newInstance() {
    return new ImageParserFragment();
  }

  public ImageParserFragment() {
    this.itemList = new ArrayList<>();
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    mCallback = (context instanceof ParserCallback) ? (ParserCallback) context : null;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With the instance retained, onCreate runs only the first time, which keeps a recreated
    // activity from starting a second download.
    this.setRetainInstance(true);
    final NOAANowApp app = NOAANowApp.getInstance();
    if (app == null)
      return;

    if (this.mCallback == null)
      return;

    this.loadedData = false;

    WeakReference<ImageParserFragment> weakFragment = new WeakReference<>(this);

    final OkHttpClient client = app.getOkhttpClient();
    final Request request = new Request.Builder()
        .url("https://www.nesdis.noaa.gov/real-time-imagery/imagery-collections/image-of-the-day")
        .build();

    client.newCall(request).enqueue(new Callback() {
      // Read once from the weak reference, when the callback object is built.
      final ImageParserFragment fragment = weakFragment.get();
      // onTaskCompleted is called on the main thread, where the fragment is detached and attached
      // again, so a host that comes back during a recreation is told.
      final Handler main = new Handler(Looper.getMainLooper());
      @Override
      public void onFailure(Call call, IOException e) {
        main.post(() -> {
          if (fragment != null && fragment.isAdded()) {
            if (fragment.mCallback != null) {
              loadedData = true;
              fragment.mCallback.onTaskCompleted();
            }
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          String html = response.body().string();
          // we will read from memory rather than from a file
          final DateFormat simpleDateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZZ", Locale.US);
          int nIndex = 0;
          // Each "views-field-title" marker starts one entry; skipping 20 characters moves past
          // the 17-character marker before the next search.
          while ((nIndex = html.indexOf("views-field-title", nIndex)) > 0) {
            nIndex += 20;
            int nIndex1 = html.indexOf("<a href=", nIndex);
            if (nIndex1 > 0) {
              FeedItem item = new FeedItem();
              nIndex1 += 9;
              int nIndex2 = html.indexOf(">", nIndex1);
              if (nIndex2 > 0) {
                nIndex2--;
                if (nIndex2 > nIndex1) {
                  final String strLink = html.substring(nIndex1, nIndex2);
                  final int n = strLink.indexOf("\"");
                  if (n > 0)
                    item.link = "https://www.nesdis.noaa.gov" + strLink.substring(0, n);
                }
              }
              // The title starts one past '>' (nIndex2 was moved back by one) and ends at "</a>".
              nIndex1 = nIndex2 + 2;
              nIndex2 = html.indexOf("</a>", nIndex1);
              if (nIndex2 > 0 && nIndex2 > nIndex1) {
                item.title = html.substring(nIndex1, nIndex2);
              }
              nIndex = nIndex2 + 10;
              // The date is the first content attribute after the link, parsed with an ISO-style
              // pattern and a numeric zone; a bad date throws and ends the loop, keeping the items
              // already added unsorted.
              nIndex1 = html.indexOf("content=", nIndex);
              if (nIndex1 > 0) {
                nIndex1 += 9;
                nIndex = html.indexOf(">", nIndex1);
                if (nIndex > 0) {
                  nIndex--;
                  if (nIndex > nIndex1) {
                    item.date = simpleDateFormat.parse(html.substring(nIndex1, nIndex));
                  }
                }
              }
              // Entries missing a title or link are dropped.
              if (item.title != null && item.link != null) {
                itemList.add(item);
              }
            }
          }
          // The order comes from FeedItem's compareTo.
          if (!itemList.isEmpty())
            Collections.sort(itemList);
          main.post(() -> {
            if (mCallback != null && isAdded()) {
              loadedData = true;
              mCallback.onTaskCompleted();
            }
          });
        } catch (Exception ex) {
          // On any parse error the host is still told, so its loading page goes away and it shows
          // whatever was added.
          main.post(() -> {
            if (fragment.mCallback != null && fragment.isAdded()) {
              loadedData = true;
              fragment.mCallback.onTaskCompleted();
            }
          });
        }
      }
    });
  }

  @Override
  public void onDetach() {
    // Results that arrive while detached are dropped by the mCallback and isAdded checks.
    this.mCallback = null;
    super.onDetach();
  }
}
