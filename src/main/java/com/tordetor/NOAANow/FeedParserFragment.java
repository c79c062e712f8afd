/*
 * Fetches a feed over HTTP with OkHttp, scans the raw response bytes for item fields, and fills
 * itemList with FeedItem objects that the host Activity reads once its ParserCallback fires.
 * onAttach takes the host as the callback. onCreate stamps a fixed 4:00 time, then either enqueues
 * the request or, with no URL or no app instance, adds two fixed items at once. The body is read
 * on OkHttp's thread, and parseContent runs on the main thread. parseContent appends view-specific
 * items, sorts the list, sets loadedData and calls onTaskCompleted. onDetach clears the callback,
 * so any completion that arrives later is dropped.
 */
package com.tordetor.NOAANow;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A retained Fragment used to parse the RSS/Atom feeds of this app
 *
 */
public class FeedParserFragment extends Fragment {

    /**
     * Set once in onCreate to today at 4:00 and used to date every fixed item; hour and minute are
     * fixed, while seconds and milliseconds keep the time of creation.
     */
    private Calendar rightNow;
    /**
     * The result list, filled by onCreate or parseContent and read by the host after
     * onTaskCompleted; it is final, so the retained fragment keeps the same list object, and this
     * class only appends to it and never clears it.
     */
    public final ArrayList<FeedItem> itemList = new ArrayList<>();
    /**
     * Holds the host only when it implements ParserCallback, otherwise null; while it is null,
     * onCreate starts no work and parseContent skips the notification.
     */
    private ParserCallback mCallback;
    /**
     * Set to true just before onTaskCompleted on each completion path, and reset to false only
     * when onCreate starts a load.
     */
    public boolean loadedData;

    /**
     * Interface that must be implemented by the owner Activity.
     */
    interface ParserCallback {
        /**
         * Called on the main thread once itemList is complete for this load, whether after a
         * parse, a failure or the fixed no-URL list.
         */
        void onTaskCompleted();
    }

    /**
     * Empty public constructor that the framework needs to recreate the fragment; use newInstance
     * so that the arguments are set.
     */
    public FeedParserFragment() {
    }

    /**
     * Creates instance of this fragment
     */
    public static FeedParserFragment newInstance(int view, String url) {
        // The view code is stored under "VIEW" and the URL under "URL"; onCreate reads both back,
        // and an empty URL selects the fixed list of outlook images.
        FeedParserFragment fragment = new FeedParserFragment();
        Bundle args = new Bundle();
        args.putInt("VIEW", view);
        args.putString("URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement ParserCallback raises no exception here; it leaves
        // mCallback null, and onCreate then returns before loading.
        mCallback = (context instanceof ParserCallback) ? (ParserCallback) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        // Fixed time of day, 4:00 AM
        rightNow = Calendar.getInstance();
        // Only the hour and minute are changed, so the date stays today; fixed items are sorted
        // against feed items by this time.
        rightNow.set(Calendar.HOUR_OF_DAY, 4);
        rightNow.set(Calendar.MINUTE, 0);

        // Create and execute the background task.
        Bundle args = getArguments();
        // Without arguments nothing is loaded, and the callback never fires.
        if (null == args) {
            return;
        }

        // onAttach runs before onCreate, so mCallback already reflects the host at this point.
        if (null == mCallback) {
            return;
        }

        loadedData = false;
        // If the app instance is null, the else branch runs and the fixed outlook items are used,
        // even when a URL was given.
        NOAANowApp app = NOAANowApp.getInstance();
        int fragmentView = args.getInt("VIEW");
        String fragURL = args.getString("URL", "");
        // The weak reference means the pending request does not hold the fragment through the
        // onCreate frame.
        WeakReference<FeedParserFragment> weakFragment = new WeakReference<>(this);
        if (null != app && !fragURL.isEmpty()) {
            OkHttpClient okhttpClient = app.getOkhttpClient();
            Request okhttpRequest = new Request.Builder()
                    .url(fragURL)
                    .build();
            Call rssCall = okhttpClient.newCall(okhttpRequest);
            // enqueue runs onFailure and onResponse on an OkHttp background thread; they hand
            // the parse and onTaskCompleted to the main thread.
            rssCall.enqueue(new Callback() {
                // The reference is resolved once, when the anonymous Callback is built during
                // onCreate; from then on the callback holds this strong reference for the life of
                // the call.
                final FeedParserFragment fragment = weakFragment.get();

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // On a network failure the list stays as it was, but the host is still told
                    // the task finished, on the main thread, where onDetach clears mCallback.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The check runs on the main thread, so a host that detached while the
                        // request was in flight is not called.
                        if (null == fragment || !fragment.isAdded()
                                || null == fragment.mCallback) {
                            return;
                        }
                        // The load counts as done even though no item was added; the host sees
                        // whatever itemList already held.
                        loadedData = true;
                        fragment.mCallback.onTaskCompleted();
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Parse response here.
                    if (null == fragment) {
                        return;
                    }
                    try {
                        // bytes() reads the whole body into memory on the OkHttp thread, so the
                        // main thread only scans an array; a failure while reading is routed to
                        // onFailure below.
                        byte[] responseBody = response.body().bytes();
                        // Parsed on the main thread too, where the host reads itemList.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                // Any exception thrown while parsing is wrapped and passed to
                                // onFailure, which posts one more main-thread task that still
                                // calls onTaskCompleted.
                                fragment.parseContent(responseBody, fragmentView);
                            } catch (Exception e) {
                                onFailure(call, new IOException(e));
                            }
                        });
                    } catch (Exception e) {
                        onFailure(call, new IOException(e));
                    }
                }
            });
        } else {
            // No URL: fixed list of outlook images
            FeedItem item = new FeedItem();
            // Two fixed image items, both dated at the 4:00 time, are added before the attachment
            // check, so itemList holds them even if no callback follows.
            item.title = "South Pacific Ocean Outlook";
            item.link = "http://www.metoc.navy.mil/jtwc/products/abpwsair.jpg";
            item.date = rightNow.getTime();
            itemList.add(item);

            item = new FeedItem();
            item.title = "Indian Ocean Outlook";
            item.link = "http://www.metoc.navy.mil/jtwc/products/abiosair.jpg";
            item.date = rightNow.getTime();
            itemList.add(item);

            // On this path the host is told directly from onCreate, on the main thread, with no
            // network work.
            FeedParserFragment fragment = weakFragment.get();
            if (null == fragment || fragment.isDetached()) {
                return;
            }
            loadedData = true;
            fragment.mCallback.onTaskCompleted();
        }
    }

    @Override
    public void onDetach() {
        // Once this is cleared, the posted tasks and parseContent skip onTaskCompleted for a host
        // that has gone.
        mCallback = null;
        super.onDetach();
    }

    /**
     * Parse the RSS feed (from URL -- args.getString("URL")) and populate list
     */
    private void parseContent(byte[] buffer, int fragmentView) {

        // The main loop stops one byte before the end, so buffer[i+1] stays in range for the
        // two-byte "</" checks.
        final int BUFFER_LAST = (buffer.length - 1);
        boolean inItem = false;

        // Each field is tracked as a start index and a byte length into buffer, with a lookFor
        // flag that is true while scanning inside the value and an Exists flag; Strings are built
        // only at </item>.
        int titleByteIndex = 0;
        int titleByteLen = 0;
        boolean lookForTitle = false;
        // Set inside title or description CDATA sections
        boolean titleIsCDATA = false;

        int linkByteIndex = 0;
        int linkByteLen = 0;
        boolean lookForLink = false;
        boolean linkExists = false;

        int itemPubDateByteIndex = 0;
        int itemPubDateByteLen = 0;
        boolean lookForItemPubDate = false;
        boolean itemPubDateExists = false;

        int guidByteIndex = 0;
        int guidByteLen = 0;
        boolean lookForGuid = false;
        boolean guidExists = false;

        int enclosureByteIndex = 0;
        int enclosureByteLen = 0;
        boolean lookForEnclosure = false;
        boolean enclosureExists = false;

        int descByteIndex = 0;
        int descByteLen = 0;
        boolean lookForDesc = false;
        boolean descExists = false;
        boolean descIsLink = false;

        int pubDateByteIndex = 0;
        int pubDateByteLen = 0;
        boolean lookForPubDate = false;
        boolean pubDateExists = false;

        int updatedByteIndex = 0;
        int updatedByteLen = 0;
        boolean lookForUpdated = false;
        boolean updatedExists = false;

        // Counts the items added to the list; the loop breaks once it exceeds 36, and each item
        // dropped for a .zip, .kmz or .xml link lowers it by one.
        int itemCount = 0;

        // At each </item> the three formats are tried in this order: RFC 822 with a weekday, RFC
        // 822 without one, then RFC 3339 with a numeric offset; the first parse that succeeds sets
        // the date.
        SimpleDateFormat sdf822Weekday = new SimpleDateFormat(
                "EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        SimpleDateFormat sdf822 = new SimpleDateFormat(
                "dd MMM yyyy HH:mm:ss Z", Locale.US);
        SimpleDateFormat sdf3339 = new SimpleDateFormat(
                "yyyy'-'MM'-'dd'T'HH:mm:ssZZZZ", Locale.US);
        // Reassigned at every </item>, to the first date source that is long enough, or to null.
        String strPubDate = null;

        for (int i = 0; i < BUFFER_LAST; i++) {

            // The channel pubDate is taken only before the first item and only once, because
            // pubDateExists is set on entry; i jumps past the opening tag, so a match at 50 puts
            // the value at 59.
            if (!inItem && !pubDateExists
                    && buffer[i] == 0x3c && buffer[i+1] == 0x70 && buffer[i+2] == 0x75
                    && buffer[i+3] == 0x62) {
                // Entered channel pubDate before the first <item>
                i += 9;
                pubDateByteIndex = i;
                lookForPubDate = true;
            }

            // Each following pass moves one byte until "</" is found, and the length is the
            // distance to it: with the value at 59 and "</" at 90, the length is 31.
            if (lookForPubDate) {
                if (buffer[i] == 0x3c && buffer[i+1] == 0x2f) {
                    // Exited channel pubDate
                    pubDateByteLen = i - pubDateByteIndex;
                    lookForPubDate = false;
                }
                // Set from the first byte on, so even an empty value counts as present; choosing
                // it as a date later also needs a length over 3.
                pubDateExists = true;
            }

            // lastBuildDate is captured once, wherever it appears, since there is no inItem check;
            // it serves as the last date fallback.
            if (!updatedExists
                    && buffer[i] == 0x3c && buffer[i+1] == 0x6c && buffer[i+2] == 0x61
                    && buffer[i+3] == 0x73 && buffer[i+4] == 0x74) {
                // Entered <lastBuildDate>
                updatedByteIndex = i + 15;
                i = updatedByteIndex;
                lookForUpdated = true;
            }

            if (lookForUpdated) {
                if (buffer[i] == 0x3c && buffer[i+1] == 0x2f) {
                    // Exited </lastBuildDate>
                    updatedByteLen = i - updatedByteIndex;
                    lookForUpdated = false;
                }
                updatedExists = true;
            }

            // inItem stays true until the </item> block resets it, so all the field searches below
            // apply only between item tags.
            if (!inItem
                    && buffer[i] == 0x3c && buffer[i+1] == 0x69 && buffer[i+2] == 0x74
                    && buffer[i+3] == 0x65 && buffer[i+4] == 0x6d) {
                // Entered <item>
                inItem = true;
            }

            // A second title in the same item starts a new scan and overwrites the index and the
            // length.
            if (inItem && !lookForTitle) {
                if (buffer[i] == 0x3c && buffer[i+1] == 0x74 && buffer[i+2] == 0x69
                        && buffer[i+3] == 0x74 && buffer[i+4] == 0x6c && buffer[i+5] == 0x65) {
                    // Entered title between <item> and </item>
                    titleByteIndex = i + 7;
                    i = titleByteIndex;
                    lookForTitle = true;
                }
            }

            if (lookForTitle) {
                // When a CDATA opener follows the title tag, the value restarts just after the
                // opener, and titleIsCDATA records that "]]>" comes before the closing "</".
                if (buffer[i] == 0x3c && buffer[i + 1] == 0x21 && buffer[i + 2] == 0x5b && buffer[i + 3] == 0x43) {
                    // Entered <![CDATA[
                    i += 9;
                    titleByteIndex = i;
                    titleIsCDATA = true;
                }
                if (buffer[i] == 0x3c && buffer[i+1] == 0x2f) {
                    if (titleIsCDATA) {
                        // Exited ]]>
                        titleByteLen = i - titleByteIndex - 3;
                        titleIsCDATA = false;
                    }
                    else {
                        // Exited title between <item> and </item>
                        titleByteLen = i - titleByteIndex;
                    }
                    lookForTitle = false;
                }
            }

            // The value starts just after the opening link tag; a match at 300 puts it at 306.
            if (inItem && !lookForLink
                    && buffer[i] == 0x3c && buffer[i+1] == 0x6c && buffer[i+2] == 0x69
                    && buffer[i+3] == 0x6e && buffer[i+4] == 0x6b) {
                // Entered link between <item> and </item>
                linkByteIndex = i + 6;
                i = linkByteIndex;
                lookForLink = true;
            }

            if (lookForLink) {
                if (buffer[i] == 0x3c && buffer[i+1] == 0x2f) {
                    // Exited link between <item> and </item>
                    linkByteLen = i - linkByteIndex;
                    lookForLink = false;
                }
                // Set even when the link is empty; this also blocks the guid fallback for the rest
                // of the item.
                linkExists = true;
            }

            if (inItem && !lookForItemPubDate
                    && buffer[i] == 0x3c && buffer[i+1] == 0x70 && buffer[i+2] == 0x75
                    && buffer[i+3] == 0x62 && buffer[i+4] == 0x44) {
                // Entered pubDate between <item> and </item>
                itemPubDateByteIndex = i + 9;
                i = itemPubDateByteIndex;
                lookForItemPubDate = true;
            }

            if (lookForItemPubDate) {
                if (buffer[i] == 0x3c && buffer[i+1] == 0x2f) {
                    // Exited pubDate between <item> and </item>
                    itemPubDateByteLen = i - itemPubDateByteIndex;
                    lookForItemPubDate = false;
                }
                itemPubDateExists = true;
            }

            // guid is used as a link source only while no link has been seen in this item.
            if (inItem && !lookForGuid && !linkExists
                    && buffer[i] == 0x3c && buffer[i+1] == 0x67 && buffer[i+2] == 0x75
                    && buffer[i+3] == 0x69 && buffer[i+4] == 0x64) {

                // Enter guid as link between <item> and </item>
                boolean appendGuid = true;
                // Searches the opening guid tag, up to its '>', for the byte sequence tested
                // below; if it is found, this guid is not used.
                for (int j = 0; ((i + j) < BUFFER_LAST && buffer[i+j] != 0x3e); j++) {
                    if (buffer[i+j] == 0x69 && buffer[i+j+1] == 0x6e && buffer[i+j+2] == 0x6b
                        && buffer[i+j+3] == 0x3d && buffer[i+j+4] == 0x22 && buffer[i+j+5] == 0x66) {
                        appendGuid = false;
                        break;
                    }
                }
                if (appendGuid) {
                    // Moves to the '>' that ends the opening tag and then one byte past it, so the
                    // value starts after any attributes.
                    while (buffer[i] != 0x3e && (i + 1) < BUFFER_LAST) {
                        i += 1;
                    }
                    i += 1;
                    guidByteIndex = i;
                    lookForGuid = true;
                }
            }

            if (lookForGuid) {
                if (buffer[i] == 0x3c && buffer[i + 1] == 0x2f) {
                    // Exited guid between <item> and </item>
                    guidByteLen = i - guidByteIndex;
                    lookForGuid = false;
                }
                guidExists = true;
            }

            // The enclosure value starts a fixed 16 bytes past the tag start, and it ends at the
            // next quote or '>' rather than at a closing tag.
            if (inItem && !lookForEnclosure
                    && buffer[i] == 0x3c && buffer[i+1] == 0x65 && buffer[i+2] == 0x6e
                    && buffer[i+3] == 0x63) {
                // Entered enclosure between <item> and </item>
                enclosureByteIndex = i + 16;
                i = enclosureByteIndex;
                lookForEnclosure = true;
            }

            if (lookForEnclosure) {
                if (buffer[i] != 0x27 && buffer[i] != 0x3e) {
                    // The length grows with each byte that is not a stop byte: with the start at
                    // 400 and a stop byte at 430, the last update at 429 gives 30.
                    enclosureByteLen = i + 1 - enclosureByteIndex;
                } else {
                    // Exited enclosure at ' or >
                    lookForEnclosure = false;
                }
                enclosureExists = true;
            }

            // Unlike the other fields, descExists is set on entry, before any byte of the value is
            // scanned.
            if (inItem && !lookForDesc
                    && buffer[i] == 0x3c && buffer[i+1] == 0x64 && buffer[i+2] == 0x65
                    && buffer[i+3] == 0x73 && buffer[i+4] == 0x63) {
                // Entered description between <item> and </item>
                descByteIndex = i + 13;
                i = descByteIndex;
                lookForDesc = true;
                descExists = true;
            }

            // The description ends at its closing tag or at "]]>", whichever comes first; a CDATA
            // opener instead moves the start past it.
            if (lookForDesc) {
                if (buffer[i] == 0x3c && buffer[i + 1] == 0x2f && buffer[i + 2] == 0x64
                        && buffer[i + 3] == 0x65 && buffer[i + 4] == 0x73 && buffer[i + 5] == 0x63) {
                    // Exited description between <item> and </item>
                    descByteLen = i - descByteIndex;
                    lookForDesc = false;
                    // titleIsCDATA is shared between title and description and is cleared whenever
                    // a description ends.
                    titleIsCDATA = false;
                }
                else if (buffer[i] == 0x5d && buffer[i+1] == 0x5d && buffer[i+2] == 0x3e) {
                    // Exited ]]> of description CDATA
                    descByteLen = i - descByteIndex;
                    lookForDesc = false;
                    titleIsCDATA = false;
                }
                else if (buffer[i] == 0x3c && buffer[i + 1] == 0x21 && buffer[i + 2] == 0x5b && buffer[i + 3] == 0x43) {
                    // Entered <![CDATA[
                    i += 9;
                    descByteIndex = i;
                    titleIsCDATA = true;
                    // Scan ahead to ]]> (or a zero byte) looking for an <a href link
                    for (int j = 0; ; j++) {
                        // Stops at "]]" or when the byte five ahead is zero; descIsLink becomes
                        // true only if the anchor sequence below appears first.
                        if ( (buffer[i+j] == 0x5d && buffer[i+j+1] == 0x5d)
                                || 0 == buffer[i+j+5] ) {
                            break;
                        }
                        if ( buffer[i+j] == 0x61 && buffer[i+j+1] == 0x20 && buffer[i+j+2] == 0x68
                                && buffer[i+j+3] == 0x72 && buffer[i+j+4] == 0x65 && buffer[i+j+5] == 0x66 ) {
                            // <a href
                            descIsLink = true;
                            break;
                        }
                    }
                }
            }

            // At </item> a FeedItem is built from the recorded offsets; this is the only point
            // where byte ranges become Strings.
            if (inItem && buffer[i] == 0x3c && buffer[i+1] == 0x2f
                    && buffer[i+2] == 0x69 && buffer[i+3] == 0x74 && buffer[i+4] == 0x65
                    && buffer[i+5] == 0x6d ) {
                // Exited </item>
                FeedItem item = new FeedItem();

                // Title:
                if (titleByteLen > 3) {
                    // Titles of 3 bytes or fewer leave title null, which keeps the item out of the
                    // list.
                    item.title = new String(buffer, titleByteIndex, titleByteLen);
                }

                // Link:
                if (linkExists && linkByteLen > 5) {
                    item.link = new String(buffer, linkByteIndex, linkByteLen);
                    // Links to these file types drop the item by nulling its title, and itemCount
                    // is lowered by one.
                    if (item.link.contains(".zip") || item.link.contains(".kmz")
                            || item.link.contains(".xml") )
                    {
                        item.title = null;
                        itemCount -= 1;
                    }
                } else if (guidExists && guidByteLen > 5) {
                    // The guid fills the link only when no link element was seen in this item.
                    item.link = new String(buffer, guidByteIndex, guidByteLen);
                }

                // Description:
                if (descExists && descByteLen > 5) {
                    item.summary = new String(buffer, descByteIndex, descByteLen);
                }
                // Tells the adapter's users whether the description held an anchor.
                item.summaryLink = descIsLink;

                // Enclosure
                boolean enclosureHasImage = false;
                if (enclosureExists && enclosureByteLen > 5) {
                    String enclosure = new String(buffer, enclosureByteIndex, enclosureByteLen);
                    enclosureHasImage = enclosure.contains(".png") || enclosure.contains(".jpg");
                    item.enclosure = enclosure;
                }
                // An enclosure whose text has no .png or .jpg drops the item; items with no
                // enclosure are not affected.
                if (enclosureExists && !enclosureHasImage) {
                    item.title = null;
                }

                // Date:
                if (itemPubDateExists && itemPubDateByteLen > 3) {
                    // The date falls back from the item pubDate to the channel pubDate and then to
                    // lastBuildDate, and each source needs more than 3 bytes.
                    strPubDate = new String(buffer, itemPubDateByteIndex, itemPubDateByteLen);
                }
                else if (pubDateExists && pubDateByteLen > 3) {
                    strPubDate = new String(buffer, pubDateByteIndex, pubDateByteLen);
                }
                else if (updatedByteLen > 3) {
                    strPubDate = new String(buffer, updatedByteIndex, updatedByteLen);
                }
                else {
                    strPubDate = null;
                }

                try {
                    // A null strPubDate makes each parse throw, so the chain ends with date set to
                    // null.
                    item.date = sdf822Weekday.parse(strPubDate);
                }
                catch (Exception ex) {
                    try {
                        item.date = sdf822.parse(strPubDate);
                    }
                    catch (Exception ex2) {
                        try {
                            item.date = sdf3339.parse(strPubDate);
                        }
                        catch (Exception ex3) {
                            item.date = null;
                        }
                    }
                }
                // An item is kept only if it has a title and either a link or a summary, and its
                // link, if any, is none of the three site roots listed.
                if (item.title != null && (item.link != null || item.summary != null)
                    && (item.link == null || (!item.link.equals("http://www.nhc.noaa.gov/")
                    && !item.link.equals("https://www.nhc.noaa.gov/") && !item.link.equals("http://www.prh.noaa.gov/"))) )
                {
                    itemList.add(item);
                    itemCount += 1;
                }

                // Only these flags and the title length are reset per item. Other byte indices and
                // lengths stay from earlier items.
                titleByteLen = 0;
                linkExists = false;
                itemPubDateExists = false;
                enclosureExists = false;
                descExists = false;
                guidExists = false;
                descIsLink = false;
                inItem = false;
            }
            // Checked at every byte: the scan ends at </rss> or once itemCount is over 36.
            if ((buffer[i] == 0x3c && buffer[i+1] == 0x2f && buffer[i+2] == 0x72
                    && buffer[i+3] == 0x73 && buffer[i+4] == 0x73) || itemCount > 36 ) {
                // Exited </rss> or reached max items to display
                break;
            }
        }

        // View code 2 appends three fixed discussion and summary items after the feed items,
        // whatever the feed held.
        if (fragmentView == 2) {
            FeedItem item = new FeedItem();
            item.title = "Tropical Weather Discussion";
            item.link = "https://www.nhc.noaa.gov/mobile/refresh/MIATWDAT+html/";
            item.date = rightNow.getTime();
            itemList.add(item);

            item = new FeedItem();
            item.title = "Marine Weather Discussion";
            item.link = "https://www.nhc.noaa.gov/mobile/refresh/MIAMIMATS+html/";
            item.date = rightNow.getTime();
            itemList.add(item);

            item = new FeedItem();
            item.title = "Monthly Tropical Summary";
            item.link = "https://www.nhc.noaa.gov/mobile/MIATWSAT.html";
            item.date = rightNow.getTime();
            itemList.add(item);
        }

        // View code 8 adds a single "no data" item from a string resource, only when nothing was
        // kept.
        if (fragmentView == 8 && itemList.isEmpty()) {
            FeedItem item = new FeedItem();
            item.title = getResources().getString(R.string.nodata_es);
            item.date = rightNow.getTime();
            itemList.add(item);
        }

        // View code 3 appends two fixed items; this runs after the view 8 check, so the two do not
        // interact.
        if (fragmentView == 3) {
            FeedItem item = new FeedItem();
            item.title = "Tropical Weather Discussion";
            item.link = "https://www.nhc.noaa.gov/mobile/refresh/MIATWDEP+html/";
            item.date = rightNow.getTime();
            itemList.add(item);

            item = new FeedItem();
            item.title = "Monthly Tropical Summary";
            item.link = "https://www.nhc.noaa.gov/mobile/MIATWSEP.html";
            item.date = rightNow.getTime();
            itemList.add(item);
        }

        // View code 4 adds the "no data" item from a different string resource when the list is
        // empty.
        if (fragmentView == 4 && itemList.isEmpty()) {
            FeedItem item = new FeedItem();
            item.title = getResources().getString(R.string.nodata);
            item.date = rightNow.getTime();
            itemList.add(item);
        }

        if (!itemList.isEmpty()) {
            // Collections.sort uses FeedItem's natural ordering, so the fixed items are placed by
            // that comparison and not simply appended at the end.
            Collections.sort(itemList);
        }

        // The callback fires only while the host is still attached; otherwise itemList is filled
        // but no notification is made.
        if (null != mCallback && isAdded()) {
            loadedData = true;
            mCallback.onTaskCompleted();
        }
    }

}
