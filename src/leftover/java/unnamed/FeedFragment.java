/*
 * Loads a feed for one screen in a retained fragment and turns the raw response bytes into a
 * sorted list of FeedItem entries for the hosting FeedView. onAttach stores the host as feedView,
 * and onCreate, which runs after it, starts load only when arguments are present and a FeedView is
 * attached. load either fills two fixed items at once or hands an HTTP request to HttpCall with a
 * FeedLoadCallback. parseFeed scans the bytes with a hand-written byte matcher, appends fixed
 * items chosen by the view id, sorts the list, sets loaded and calls onFeedLoaded. items, loaded
 * and calendar carry state between these steps.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.tordetor.NOAANow.FeedItem;
import com.tordetor.NOAANow.FeedView;
import com.tordetor.NOAANow.NOAANowApp;
import com.tordetor.NOAANow.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class FeedFragment extends Fragment {
    public static final int NO_VALUE;
    /**
     * Today's date with the hour set to 4 and the minutes to 0; every fixed item takes this as its
     * date, so those items all share one timestamp.
     */
    public Calendar calendar;
    /**
     * Set in onAttach only when the host implements FeedView and cleared in onDetach; load and
     * parseFeed call onFeedLoaded on it.
     */
    public FeedView feedView;
    /**
     * Reset to false before a load and set to true just before onFeedLoaded is called; it stays
     * unchanged if no view is attached when parsing ends.
     */
    public boolean loaded;
    /**
     * Raw list of FeedItem filled by load and parseFeed; parseFeed passes it to Collections.sort,
     * so its elements must be mutually Comparable.
     */
    public final ArrayList items = new ArrayList();

    static {
        NO_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps items, loaded and calendar when the activity is recreated, and
        // onCreate is not called again for it, so a feed is requested once per fragment rather
        // than once per rotation.
        setRetainInstance(true);

        this.calendar = Calendar.getInstance();
        // Only the hour and minute are fixed; seconds and milliseconds keep the current time's
        // values.
        this.calendar.set(Calendar.HOUR_OF_DAY, 4);
        this.calendar.set(Calendar.MINUTE, 0);

        Bundle args = this.getArguments();
        // onAttach has already run at this point, so feedView reflects the host; a host that is
        // not a FeedView, or absent arguments, means nothing is loaded. A missing URL argument
        // becomes an empty string, which load takes as the no-network path.
        if (args != null && this.feedView != null) {
            this.loaded = false;
            this.load(args.getInt("VIEW"), args.getString("URL", ""));
        }
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // instanceof is false for null, so any context that is not a FeedView leaves feedView
        // null.
        this.feedView = activity instanceof FeedView ? (FeedView) activity : null;
    }

    @Override
    public final void onDetach() {
        // Cleared before the superclass call so that a parseFeed finishing after detach skips the
        // notification.
        this.feedView = null;
        super.onDetach();
    }

    /**
     * Fills items synchronously with two fixed entries when there is no app instance or the URL is
     * empty; otherwise it starts a request whose callback receives this fragment, a weak reference
     * to it and the view id.
     */
    private void load(int id, String url) {
        WeakReference<FeedFragment> fragment = new WeakReference<>(this);
        NOAANowApp app = NOAANowApp.instance;


        // Offline path: both placeholders are dated with calendar, and the first one has an empty
        // link.
        if (app == null || url.isEmpty()) {
            FeedItem item = new FeedItem();
            item.title = "South Pacific Ocean Outlook";
            item.link = "";
            item.date = this.calendar.getTime();
            this.items.add(item);

            item = new FeedItem();
            item.title = "Indian Ocean Outlook";
            item.link = "http://www.metoc.navy.mil/jtwc/products/abiosair.jpg";
            item.date = this.calendar.getTime();
            this.items.add(item);

            // The weak reference was created at the top of this method, so it still resolves here;
            // isDetached decides whether the view is notified.
            FeedFragment f = fragment.get();
            if (f != null && !f.isDetached()) {
                this.loaded = true;
                f.feedView.onFeedLoaded();
            }

            return;
        }

        // The client comes from the application instance, which is why this path requires that
        // instance to be non-null.
        FeedRepository feedClient = app.getHttpClient();
        RequestBuilder requestBuilder = new RequestBuilder((byte) 5);
        requestBuilder.setUrl(url);
        FeedRequest httpRequest = new FeedRequest(requestBuilder);
        new HttpCall(feedClient, httpRequest).enqueue(new FeedLoadCallback(this, fragment, id));
    }

    /**
     * Bounds-checked read: an index below 0 or at or past the end yields 0, which matches none of
     * the tag characters tested. Lookaheads such as cursor + 5 near the end of the buffer
     * therefore fail the match instead of throwing.
     */
    private static byte byteAt(byte[] bytes, int index) {
        return index >= 0 && index < bytes.length ? bytes[index] : 0;
    }

    /**
     * Clamps the end to the array: for a 10-byte array, start 8 with length 5 returns the 2 bytes
     * at 8 and 9. A negative start or a non-positive span returns the empty string. Bytes are
     * decoded with the platform default charset.
     */
    private static String text(byte[] bytes, int start, int length) {
        int end = Math.min(bytes.length, start + length);
        return start >= 0 && start < end ? new String(bytes, start, end - start) : "";
    }

    /**
     * Single forward pass with one cursor; each tracked tag has an in-flag and a start/length
     * pair. When a tag's opening prefix is seen, the cursor jumps by that tag's full length, which
     * assumes no attributes except on guid. The in-block records the length when it reaches the
     * next "</". At "</item" the collected spans become a FeedItem.
     */
    public final void parseFeed(byte[] bytes, int id) {
        // The loop runs while cursor < bytes.length - 1, so the last byte never starts a match; an
        // empty array gives -1 and skips the loop entirely.
        int length = bytes.length - 1;
        Locale locale = Locale.US;
        // For each item the three formats are tried in this order, and the first one that parses
        // supplies the date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", locale);
        // Locale.US keeps month names in English whatever the device locale; the pattern starts
        // with the day of the month, so text that begins with a weekday name fails with it.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", locale);
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("", locale);
        boolean guidIsLink = true;
        int cursor = 0;
        boolean inItem = false;
        boolean hasChannelPubDate = false;
        boolean inChannelPubDate = false;
        boolean hasLastBuildDate = false;
        int channelPubDateStart = 0;
        int lastBuildDateStart = 0;
        boolean inLastBuildDate = false;
        boolean inTitle = false;
        int titleStart = 0;
        boolean inCData = false;
        boolean inLink = false;
        int linkStart = 0;
        boolean inPubD = false;
        boolean hasLink = false;
        int pubDStart = 0;
        boolean inGuid = false;
        int descStart = 0;
        int guidStart = 0;
        boolean inDescription = false;
        int enclosureStart = 0;
        boolean inEnclosure = false;
        boolean hasPubD = false;
        int itemCount = 0;
        boolean hasEnclosure = false;
        boolean hasDescription = false;
        boolean hasGuid = false;
        boolean isSummaryLink = false;
        int titleLength = 0;
        int linkLength = 0;
        int enclosureLength = 0;
        int descLength = 0;
        int guidLength = 0;
        int pubDLength = 0;
        int channelPubDateLength = 0;
        int lastBuildDateLength = 0;

        while (cursor < length) {

            // channel <pubDate>, before the first item
            if (!inItem && !hasChannelPubDate && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'p' && byteAt(bytes, cursor + 2) == 'u' && byteAt(bytes, cursor + 3) == 'b')) {
                // Skips the 9 characters of <pubDate>. This branch matches on the prefix <pub
                // alone, only before the first item, and only once, because hasChannelPubDate is
                // set in the same pass.
                cursor += 9;
                channelPubDateStart = cursor;
                inChannelPubDate = true;
            }

            if (inChannelPubDate) {
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    // Example: content starting at byte 100 with "</" at byte 131 gives a 31-byte
                    // date string.
                    channelPubDateLength = cursor - channelPubDateStart;
                    inChannelPubDate = false;
                }
                hasChannelPubDate = true;
            }

            // <lastBuildDate>
            if (!hasLastBuildDate && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'l' && byteAt(bytes, cursor + 2) == 'a' && byteAt(bytes, cursor + 3) == 's' && byteAt(bytes, cursor + 4) == 't')) {
                // 15 is the length of <lastBuildDate>. Unlike the channel pubDate, this match is
                // not limited to text outside items, only to its first occurrence.
                lastBuildDateStart = cursor + 15;
                cursor = lastBuildDateStart;
                inLastBuildDate = true;
            }

            if (inLastBuildDate) {
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    lastBuildDateLength = cursor - lastBuildDateStart;
                    inLastBuildDate = false;
                }
                hasLastBuildDate = true;
            }

            // <item>
            if (!inItem && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'i' && byteAt(bytes, cursor + 2) == 't' && byteAt(bytes, cursor + 3) == 'e' && byteAt(bytes, cursor + 4) == 'm')) {
                inItem = true;
            }

            // title
            if (inItem && !inTitle && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 't' && byteAt(bytes, cursor + 2) == 'i' && byteAt(bytes, cursor + 3) == 't' && byteAt(bytes, cursor + 4) == 'l' && byteAt(bytes, cursor + 5) == 'e')) {
                // 7 skips <title>, landing on either the text or a CDATA opener, which the block
                // below checks in this same iteration.
                titleStart = cursor + 7;
                cursor = titleStart;
                inTitle = true;
            }

            if (inTitle) {
                // 9 skips <![CDATA[, and the closing ]]> is removed by subtracting 3. Example:
                // <title><![CDATA[Storm]]></title> puts the start on S with "</" 8 bytes later,
                // giving a length of 5.
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '!' && byteAt(bytes, cursor + 2) == '[' && byteAt(bytes, cursor + 3) == 'C') {
                    cursor += 9;
                    titleStart = cursor;
                    inCData = true;
                }
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    if (inCData) {
                        titleLength = cursor - titleStart - 3;
                        inCData = false;
                    } else {
                        titleLength = cursor - titleStart;
                    }
                    inTitle = false;
                }
            }

            // link
            if (inItem && !inLink && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'l' && byteAt(bytes, cursor + 2) == 'i' && byteAt(bytes, cursor + 3) == 'n' && byteAt(bytes, cursor + 4) == 'k')) {
                // 6 skips <link>. hasLink stays true until the item ends, which also keeps guid
                // from being considered for the rest of the item.
                linkStart = cursor + 6;
                cursor = linkStart;
                inLink = true;
            }

            if (inLink) {
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    linkLength = cursor - linkStart;
                    inLink = false;
                }
                hasLink = true;
            }

            // item <pubDate>
            if (inItem && !inPubD && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'p' && byteAt(bytes, cursor + 2) == 'u' && byteAt(bytes, cursor + 3) == 'b' && byteAt(bytes, cursor + 4) == 'D')) {
                // The fifth byte must be D so that only <pubDate> matches inside an item; 9 skips
                // the tag.
                pubDStart = cursor + 9;
                cursor = pubDStart;
                inPubD = true;
            }

            if (inPubD) {
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    pubDLength = cursor - pubDStart;
                    inPubD = false;
                }
                hasPubD = true;
            }

            // <guid> serves as the link unless its attributes contain ink="f
            if (inItem && !hasLink && !inGuid && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'g' && byteAt(bytes, cursor + 2) == 'u' && byteAt(bytes, cursor + 3) == 'i' && byteAt(bytes, cursor + 4) == 'd')) {
                int j = 0;
                while (true) {
                    int pos = cursor + j;
                    // pos < length keeps the direct array read in range; running out of bytes
                    // before '>' falls through with guidIsLink left true.
                    if (pos < length) {
                        byte b = bytes[pos];
                        if (b != '>') {
                            if (b != 'i' || byteAt(bytes, pos + 1) != 'n' || byteAt(bytes, pos + 2) != 'k' || byteAt(bytes, pos + 3) != '=' || byteAt(bytes, pos + 4) != '\"' || byteAt(bytes, pos + 5) != 'f') {
                                j++;
                                guidIsLink = true;
                                continue;
                            }
                            guidIsLink = false;
                        }
                    }
                    if (guidIsLink) {
                        while (true) {
                            // Moves one byte at a time until the current byte is '>' or the next
                            // index reaches length; guidStart ends one past the last byte
                            // examined.
                            guidStart = cursor + 1;
                            if (bytes[cursor] == '>' || guidStart >= length) {
                                break;
                            }
                            cursor = guidStart;
                        }
                        cursor = guidStart;
                        inGuid = true;
                    }
                    break;
                }
            }

            if (inGuid) {
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/') {
                    guidLength = cursor - guidStart;
                    inGuid = false;
                }
                hasGuid = true;
            }

            // enclosure url
            if (inItem && !inEnclosure && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'e' && byteAt(bytes, cursor + 2) == 'n' && byteAt(bytes, cursor + 3) == 'c')) {
                // 16 skips <enclosure url=' including the quote, so the url must be the first
                // attribute and single-quoted for the span to start on its first character.
                enclosureStart = cursor + 16;
                cursor = enclosureStart;
                inEnclosure = true;
            }

            if (inEnclosure) {
                if (byteAt(bytes, cursor) != '\'' && byteAt(bytes, cursor) != '>') {
                    // The length grows to cover every byte before the closing quote or '>': with
                    // the url starting at s and the quote at s + k, the final update gives k.
                    enclosureLength = cursor + 1 - enclosureStart;
                } else {
                    inEnclosure = false;
                }
                hasEnclosure = true;
            }

            if (inItem && !inDescription && (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == 'd' && byteAt(bytes, cursor + 2) == 'e' && byteAt(bytes, cursor + 3) == 's' && byteAt(bytes, cursor + 4) == 'c')) {
                // 13 skips <description>. hasDescription is set on the tag itself, whereas hasLink
                // and hasPubD are set inside their blocks.
                descStart = cursor + 13;
                cursor = descStart;
                inDescription = true;
                hasDescription = true;
            }

            if (inDescription) {
                // ends at </desc or ]]>
                if ((byteAt(bytes, cursor) != '<' || byteAt(bytes, cursor + 1) != '/' || byteAt(bytes, cursor + 2) != 'd' || byteAt(bytes, cursor + 3) != 'e' || byteAt(bytes, cursor + 4) != 's' || byteAt(bytes, cursor + 5) != 'c')
                        && (byteAt(bytes, cursor) != ']' || byteAt(bytes, cursor + 1) != ']' || byteAt(bytes, cursor + 2) != '>')) {
                    // A CDATA opener moves the start past its 9 bytes, so the closing ]]> ends the
                    // span before the brackets. Before that, the section is searched for the bytes
                    // a href to set isSummaryLink; the search stops at ]] or when byteAt reads 0
                    // five bytes ahead, which includes running past the array's end.
                    if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '!' && byteAt(bytes, cursor + 2) == '[' && byteAt(bytes, cursor + 3) == 'C') {
                        cursor += 9;
                        // look for a link inside the CDATA section
                        int j = 0;
                        while (true) {
                            int pos = cursor + j;
                            if ((byteAt(bytes, pos) != ']' || byteAt(bytes, pos + 1) != ']') && byteAt(bytes, pos + 5) != 0) {
                                if (byteAt(bytes, pos) == 'a' && byteAt(bytes, pos + 1) == ' ' && byteAt(bytes, pos + 2) == 'h' && byteAt(bytes, pos + 3) == 'r' && byteAt(bytes, pos + 4) == 'e' && byteAt(bytes, pos + 5) == 'f') {
                                    isSummaryLink = true;
                                    break;
                                }
                                j++;
                                continue;
                            }
                            break;
                        }
                        descStart = cursor;
                        inCData = true;
                    }
                } else {
                    // Reached at </desc or ]]>, whichever comes first.
                    descLength = cursor - descStart;
                    inCData = false;
                    inDescription = false;
                }
            }

            if (inItem) {
                // </item>
                if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/' && byteAt(bytes, cursor + 2) == 'i' && byteAt(bytes, cursor + 3) == 't' && byteAt(bytes, cursor + 4) == 'e' && byteAt(bytes, cursor + 5) == 'm') {
                    FeedItem inputItem = new FeedItem();
                    // A title span of 3 bytes or fewer counts as absent; link, guid, summary and
                    // enclosure spans need more than 5 bytes.
                    if (titleLength > 3) {
                        inputItem.title = text(bytes, titleStart, titleLength);
                    }

                    if (hasLink && linkLength > 5) {
                        inputItem.link = text(bytes, linkStart, linkLength);
                        if (inputItem.link.contains(".zip") || inputItem.link.contains("") || inputItem.link.contains(".xml")) {
                            inputItem.title = null;
                            --itemCount;
                        }
                    } else if (hasGuid && guidLength > 5) {
                        inputItem.link = text(bytes, guidStart, guidLength);
                    }

                    if (hasDescription && descLength > 5) {
                        inputItem.summary = text(bytes, descStart, descLength);
                    }
                    inputItem.summaryLink = isSummaryLink;

                    boolean isImage = false;
                    // An item that had an enclosure tag is kept only if the url contains .png or
                    // .jpg. An enclosure of 5 bytes or fewer counts as not an image, so its title
                    // is cleared and the item is dropped below.
                    if (hasEnclosure && enclosureLength > 5) {
                        String enclosure = text(bytes, enclosureStart, enclosureLength);
                        isImage = enclosure.contains(".png") || enclosure.contains(".jpg");
                        inputItem.enclosure = enclosure;
                    }

                    if (hasEnclosure && !isImage) {
                        inputItem.title = null;
                    }

                    String dateString;
                    // Date sources in priority order are the item's pubDate, then the channel
                    // pubDate, then lastBuildDate, each needing more than 3 bytes; the channel
                    // values persist across items.
                    if (hasPubD && pubDLength > 3) {
                        dateString = text(bytes, pubDStart, pubDLength);
                    } else if (hasChannelPubDate && channelPubDateLength > 3) {
                        dateString = text(bytes, channelPubDateStart, channelPubDateLength);
                    } else if (lastBuildDateLength > 3) {
                        dateString = text(bytes, lastBuildDateStart, lastBuildDateLength);
                    } else {
                        dateString = null;
                    }

                    // A null dateString makes every parse throw, so the date ends up null, as it
                    // does for text that none of the formats accepts.
                    try {
                        inputItem.date = simpleDateFormat.parse(dateString);
                    } catch (Exception e2) {
                        try {
                            inputItem.date = simpleDateFormat2.parse(dateString);
                        } catch (Exception e3) {
                            try {
                                inputItem.date = simpleDateFormat3.parse(dateString);
                            } catch (Exception e4) {
                                inputItem.date = null;
                            }
                        }
                    }

                    // Items without a title are dropped, as are items with neither a link nor a
                    // summary; kept items count toward the limit that stops the scan.
                    if (inputItem.title != null) {
                        String link = inputItem.link;
                        if (!(link == null && inputItem.summary == null)) {
                            if (link == null || !link.equals("") && !inputItem.link.equals("") && !inputItem.link.equals("")) {
                                items.add(inputItem);
                                ++itemCount;
                            }
                        }
                    }

                    // Resets the per-item presence flags so the next item's tags are matched
                    // afresh; the channel date fields and the stored spans are left as they are.
                    hasLink = false;
                    hasPubD = false;
                    hasEnclosure = false;
                    hasDescription = false;
                    hasGuid = false;
                    isSummaryLink = false;
                    inItem = false;
                }
            }

            // The scan ends at the five-byte prefix </rss, or once the item count exceeds 36.
            if (byteAt(bytes, cursor) == '<' && byteAt(bytes, cursor + 1) == '/' && byteAt(bytes, cursor + 2) == 'r' && byteAt(bytes, cursor + 3) == 's' && byteAt(bytes, cursor + 4) == 's'
                    || itemCount > 36) {
                break;
            }
            cursor++;
        }

        // After parsing, view id 2 appends three fixed entries and id 3 appends two, all dated
        // with calendar; ids 8 and 4 add one placeholder from string resources, but only when
        // nothing was parsed.
        if (id == 2) {
            FeedItem item2 = new FeedItem();
            item2.title = "Tropical Weather Discussion";
            item2.link = "https://www.nhc.noaa.gov/mobile/refresh/MIATWDAT+html/";
            item2.date = calendar.getTime();
            items.add(item2);

            // MWD Discussion
            FeedItem item3 = new FeedItem();
            item3.title = "Marine Weather Discussion";
            item3.link = "https://www.nhc.noaa.gov/mobile/refresh/MIAMIMATS+html/";
            item3.date = calendar.getTime();
            items.add(item3);

            // Tropical Summary
            FeedItem item4 = new FeedItem();
            item4.title = "Monthly Tropical Summary";
            item4.link = "https://www.nhc.noaa.gov/mobile/MIATWSAT.html";
            item4.date = calendar.getTime();
            items.add(item4);
        } else if (id == 8 && items.isEmpty()) {
            FeedItem item2 = new FeedItem();
            // getResources needs the fragment to be attached to an activity.
            item2.title = this.getResources().getString(R.string.nodata_es);
            item2.date = calendar.getTime();
            items.add(item2);
        }

        if (id == 3) {
            FeedItem item2 = new FeedItem();
            item2.title = "Tropical Weather Discussion";
            item2.link = "https://www.nhc.noaa.gov/mobile/refresh/MIATWDEP+html/";
            item2.date = calendar.getTime();
            items.add(item2);

            // Tropical Summary
            FeedItem item3 = new FeedItem();
            item3.title = "Monthly Tropical Summary";
            item3.link = "https://www.nhc.noaa.gov/mobile/MIATWSEP.html";
            item3.date = calendar.getTime();
            items.add(item3);
        }

        if (id == 4 && items.isEmpty()) {
            FeedItem item2 = new FeedItem();
            item2.title = this.getResources().getString(R.string.nodata);
            item2.date = calendar.getTime();
            items.add(item2);
        }

        // Sorting uses FeedItem's own ordering and is skipped when the list is empty.
        if (!items.isEmpty()) {
            Collections.sort(items);
        }

        // Notifies only while a view is attached and the fragment is added; otherwise loaded keeps
        // its previous value and the items stay in the retained list.
        if (this.feedView != null && this.isAdded()) {
            this.loaded = true;
            feedView.onFeedLoaded();
        }
    }
}
