package com.tordetor.NOAANow;

import java.util.Date;

/**
 * One row of a feed list, filled by the parser fragments. The natural order is newest first;
 * items without a date follow the dated ones and keep their order among themselves.
 */
public class FeedItem implements Comparable<FeedItem> {
    public String title;
    public String link;
    public Date date;
    public String summary;
    public boolean summaryLink;
    public String enclosure;

    @Override
    public int compareTo(FeedItem other) {
        if (date == null || other.date == null)
            return (date == null ? 1 : 0) - (other.date == null ? 1 : 0);
        return other.date.compareTo(date);
    }
}
