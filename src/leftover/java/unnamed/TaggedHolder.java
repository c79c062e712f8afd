/*
 * A multi-purpose holder: the kind byte and the constructor used decide what obj and obj2 hold,
 * and every method casts them on the assumption that the matching constructor was used. One group
 * of methods keeps an int array of positions, with -1 for empty slots, beside a list of items
 * whose field a tracks those positions. Another group rebuilds seek-bar drawables and wires emoji
 * support into an EditText. The network callbacks e and g turn a response into sorted feed items
 * or a GeoJSON-shaped layer. Several methods cache lazily in obj2, such as the first tile bitmap
 * and the backend name map, so the first call does the work and later calls reuse it.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.BaseBundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.api.Status;
import com.tordetor.NOAANow.FeedItem;
import com.tordetor.NOAANow.FeedView;
import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.MapView;
import com.tordetor.NOAANow.SatelliteView;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// A holder whose use depends on kind: seek bar and emoji input helpers, action mode callbacks,
// response parsing (GOESView/FeedFragment/MapView/SatelliteView), transport backend lookup,
// encoding, range arrays, fragment lifecycle dispatch and more.
public class TaggedHolder implements rh, x30, s9, yx {

    /**
     * Fixed at construction. applyStyledAttributes, e, g, toString and get branch on it; most
     * other methods ignore it and rely on obj and obj2 alone.
     */
    public final byte kind;

    /**
     * Read together so tintTypedArray.q(0) is the indeterminate drawable and q(1) the progress
     * drawable.
     */
    public static final int[] indeterminateAndProgressAttrs = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
    /**
     * Holds the primary object for this kind: a view, the int range array, an encoder map, a
     * listener list and so on.
     */
    public Object obj;

    /**
     * Holds the secondary object for this kind. Some methods fill it lazily as a cache, such as
     * wrapDrawable's first bitmap and getBackendFactory's name map.
     */
    public Object obj2;

    /**
     * Needs obj to be a SparseIntArray, as the byte constructor makes for kind 15.
     */
    public void clearSparseArray() {
        ((SparseIntArray) this.obj).clear();
    }

    /**
     * Returns which group of groupSize consecutive items the item at position falls in, by
     * counting the items before it. Example with groupSize 3: positions 0 to 2 give 0 and 3 to 5
     * give 1. For position 4 the loop ends with group 1 and current 1, and 1 + 1 is not above 3. A
     * groupSize below 1 makes every position return position + 1.
     */
    public static int computeGroupIndex(int position, int groupSize) {
        int current = 0;
        int group = 0;
        for (int i = 0; i < position; i++) {
            if (++current == groupSize) {
                group++;
                current = 0;
            } else if (current > groupSize) {
                group++;
                current = 1;
            }
        }
        return current + 1 > groupSize ? group + 1 : group;
    }

    /**
     * Loads the parent's bounds (helper.d, helper.c) and the view's bounds into the shared i90,
     * sets its flags to the fixed value 24579, and returns i90.a(). findViewWithin writes the same
     * i90, so its fields hold only the latest call's values.
     */
    public boolean isViewInBounds(View view) {
        i90 viewBounds = (i90)this.obj2;
        fz helper = (fz)this.obj;
        int boundsStart = helper.d();
        int boundsEnd = helper.c();
        int viewStart = helper.b(view);
        int viewEnd = helper.a(view);
        viewBounds.b = boundsStart;
        viewBounds.c = boundsEnd;
        viewBounds.d = viewStart;
        viewBounds.e = viewEnd;
        viewBounds.a = 24579;
        return viewBounds.a();
    }

    public void applyStyledAttributes(AttributeSet set, int defStyleAttr) {
        // Kind 0 rewraps a seek bar's drawables; every other kind reads one boolean for the
        // EditText.
        switch (kind) {
            case 0:
                AbsSeekBar absSeekBar = (AbsSeekBar) this.obj;
                m6 tintTypedArray = m6.w(absSeekBar.getContext(), set, indeterminateAndProgressAttrs, defStyleAttr);

                Drawable indeterminateDrawable = tintTypedArray.q(0);
                if (indeterminateDrawable != null) {
                    // The frames of an AnimationDrawable must each be wrapped, so a new animation
                    // is built with the same one-shot flag and frame durations.
                    if (indeterminateDrawable instanceof AnimationDrawable) {
                        AnimationDrawable animDrawable = (AnimationDrawable) indeterminateDrawable;
                        int frameCount = animDrawable.getNumberOfFrames();
                        AnimationDrawable newAnimDrawable = new AnimationDrawable();
                        newAnimDrawable.setOneShot(animDrawable.isOneShot());

                        for (int i = 0; i < frameCount; i++) {
                            Drawable wrapped = wrapDrawable(animDrawable.getFrame(i), true);
                            // 10000 is the highest drawable level, so a frame wrapped as a
                            // ClipDrawable draws in full.
                            wrapped.setLevel(10000);
                            newAnimDrawable.addFrame(wrapped, animDrawable.getDuration(i));
                        }

                        newAnimDrawable.setLevel(10000);
                        indeterminateDrawable = newAnimDrawable;
                    }

                    absSeekBar.setIndeterminateDrawable(indeterminateDrawable);
                }

                Drawable progressDrawable = tintTypedArray.q(1);
                if (progressDrawable != null) {
                    // The top level is wrapped with false; inside a LayerDrawable only the
                    // progress and secondaryProgress layers get the clip wrapper.
                    absSeekBar.setProgressDrawable(wrapDrawable(progressDrawable, false));
                }

                tintTypedArray.y();
                break;
            default:
                EditText editText = (EditText) this.obj;
                // Index 14 of the hy.i attribute array is read. When the attribute is absent,
                // tracking stays enabled. The array is recycled even if reading throws.
                TypedArray typedArray = editText.getContext().obtainStyledAttributes(set, hy.i, defStyleAttr, 0);
                boolean enabled;
                try {
                    enabled = (typedArray.hasValue(14) ? typedArray.getBoolean(14, true) : true);
                } finally {
                    typedArray.recycle();
                }
                setTrackingEnabled(enabled);
                break;
        }
    }

    /**
     * Recurses through LayerDrawables, turns each BitmapDrawable into a rounded ShapeDrawable that
     * tiles the bitmap, and returns any other drawable unchanged. Only a bitmap layer that is
     * progress-like is wrapped in a ClipDrawable.
     */
    public Drawable wrapDrawable(Drawable drawable, boolean isProgressDrawable) {
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int layerCount = layerDrawable.getNumberOfLayers();
            Drawable[] wrappedLayers = new Drawable[layerCount];

            for (int i = 0; i < layerCount; i++) {
                int layerId = layerDrawable.getId(i);
                wrappedLayers[i] = wrapDrawable(layerDrawable.getDrawable(i),
                        (layerId == android.R.id.progress) || (layerId == android.R.id.secondaryProgress));
            }

            LayerDrawable newLayerDrawable = new LayerDrawable(wrappedLayers);

            // The LayerDrawable(Drawable[]) constructor takes only the drawables, so each layer's
            // id, gravity, size and insets are copied across by index.
            for (int i = 0; i < layerCount; i++) {
                newLayerDrawable.setId(i, layerDrawable.getId(i));
                newLayerDrawable.setLayerGravity(i, layerDrawable.getLayerGravity(i));
                newLayerDrawable.setLayerWidth(i, layerDrawable.getLayerWidth(i));
                newLayerDrawable.setLayerHeight(i, layerDrawable.getLayerHeight(i));
                newLayerDrawable.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
                newLayerDrawable.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
                newLayerDrawable.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
                newLayerDrawable.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
                newLayerDrawable.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
                newLayerDrawable.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
            }

            return newLayerDrawable;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap tileBitmap = bitmapDrawable.getBitmap();
            // Only the first bitmap seen is kept in obj2; later calls leave it in place.
            if (obj2 == null) {
                obj2 = tileBitmap;
            }

            // Eight values give an x and a y radius of 5 for each of the four corners.
            float[] roundRect = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
            RoundRectShape roundRectShape = new RoundRectShape(roundRect, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            // REPEAT tiles the bitmap across the width; CLAMP repeats the edge pixels vertically.
            Shader.TileMode tileModeX = Shader.TileMode.REPEAT;
            Shader.TileMode tileModeY = Shader.TileMode.CLAMP;
            shapeDrawable.getPaint().setShader(new BitmapShader(tileBitmap, tileModeX, tileModeY));
            // Copies the bitmap's color filter so any tint applied to it carries over to the new
            // shape.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // With Gravity.LEFT and HORIZONTAL clipping the fill grows from the left.
            return isProgressDrawable ? new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable;
        } else {
            return drawable;
        }
    }

    /**
     * Opens a gap of count empty slots at range_position by shifting later entries right; nothing
     * happens unless obj exists and range_position is inside it. Example: [7,8,9,5] with position
     * 1 and count 2 becomes [7,-1,-1,8], so entries pushed past the end are dropped. Items whose a
     * is 1 or more move up by 2.
     */
    public void deleteRange(int range_position, int count) {
        if (obj != null && range_position < ((int[]) obj).length) {
            ensureCapacity(range_position + count);
            System.arraycopy(obj, range_position, obj, (range_position + count), (((int[]) obj).length - range_position - count));
            Arrays.fill(((int[]) obj), range_position, range_position + count, -1);
            if (obj2 != null) {
                // Walking backward keeps the indexes stable, the same order the removal loop below
                // needs.
                for(int j = ((ArrayList) obj2).size() - 1; j >= 0; --j) {
                    p40 canonicalRangeItem = (p40)((ArrayList) obj2).get(j);
                    if (canonicalRangeItem.a >= range_position) {
                        canonicalRangeItem.a += count;
                    }
                }
            }
        }
    }

    /**
     * Removes count slots at range_position, shifts later entries left and fills the freed tail
     * with -1. Example: [1,2,3,4,5,6] with position 1 and count 2 becomes [1,4,5,6,-1,-1]. Items
     * at a of 1 or 2 are removed and an item at 4 moves to 2.
     */
    public void removeRangeAndShift(int range_position, int count) {
        if (obj != null && range_position < ((int[]) obj).length) {
            ensureCapacity(range_position + count);
            System.arraycopy(obj, range_position + count, obj, range_position, (((int[]) obj).length - range_position - count));
            Arrays.fill(((int[]) obj), ((int[]) obj).length - count, ((int[]) obj).length, -1);
            if (obj2 != null) {
                // Runs backward so that remove(j) does not shift an item the loop has yet to
                // visit.
                for (int j = ((ArrayList) obj2).size() - 1; j >= 0; --j) {
                    p40 canonicalRangeItem = (p40)((ArrayList) obj2).get(j);
                    if (canonicalRangeItem.a >= range_position) {
                        if (canonicalRangeItem.a < range_position + count) {
                            ((ArrayList) obj2).remove(j);
                        } else {
                            canonicalRangeItem.a -= count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the array's size but marks every slot empty, and drops the whole item list.
     */
    public void clear() {
        int[] ranges = (int[]) this.obj;
        if (ranges != null) {
            Arrays.fill(ranges, -1);
        }
        obj2 = null;
    }

    /**
     * Makes position range_position a valid index. A missing array is created with length
     * max(range_position, 10) + 1. A short array is doubled until it is longer than
     * range_position; for example, length 11 with position 30 grows 11 to 22 to 44. New slots are
     * -1.
     */
    public void ensureCapacity(int range_position) {
        int[] arr = (int[])this.obj;
        if (arr == null) {
            arr = new int[Math.max(range_position, 10) + 1];
            this.obj = arr;
            Arrays.fill((int[]) obj, -1);
        } else if (range_position >= arr.length) {
            int n;
            // double the size until the position fits
            for(n = arr.length; n <= range_position; n *= 2) {
            }

            this.obj = new int[n];
            System.arraycopy(arr, 0, this.obj, 0, arr.length);
            Arrays.fill((int[]) obj, arr.length, ((int[]) obj).length, -1);
        }
    }

    /**
     * Walks child indexes from preferredBoundsStart toward preferredBoundsEnd, exclusive, in steps
     * of +1 or -1. The first child that passes the acceptableBoundsStart flags is returned at
     * once. Otherwise the last child that passes the acceptableBoundsEnd flags is returned, or
     * null. A flag value of 0 turns that check off.
     */
    public View findViewWithin(int preferredBoundsStart, int preferredBoundsEnd, int acceptableBoundsStart, int acceptableBoundsEnd) {
        i90 mTmpChildRect = (i90)this.obj2;
        fz mHelper = (fz)this.obj;
        int start = mHelper.d();
        int end = mHelper.c();
        int next = preferredBoundsEnd > preferredBoundsStart ? 1 : -1;
        View acceptable = null;

        for(int i = preferredBoundsStart; i != preferredBoundsEnd; i += next) {
            View child;
            // Both branches fetch the child the same way, through helper.b.u(i).
            switch (mHelper.a) {
                case 0:
                    child = mHelper.b.u(i);
                    break;
                default:
                    child = mHelper.b.u(i);
                    break;
            }
            int childStart = mHelper.b(child);
            int childEnd = mHelper.a(child);
            mTmpChildRect.b = start;
            mTmpChildRect.c = end;
            mTmpChildRect.d = childStart;
            mTmpChildRect.e = childEnd;
            if (acceptableBoundsStart != 0) {
                mTmpChildRect.a = acceptableBoundsStart;
                if (mTmpChildRect.a()) {
                    return child;
                }
            }

            if (acceptableBoundsEnd != 0) {
                mTmpChildRect.a = acceptableBoundsEnd;
                if (mTmpChildRect.a()) {
                    acceptable = child;
                }
            }
        }

        return acceptable;
    }

    /**
     * Adds one "name=value" entry to the list that kind 21's toString joins. A null value prints
     * as "null" through String.valueOf.
     */
    public void appendKeyValue(Object value, String name) {
        String valueStr = String.valueOf(value);
        // Presized for the name, one '=' and the value text.
        String keyValStr = (new StringBuilder(name.length() + 1 + valueStr.length())).append(name).append("=").append(valueStr).toString();
        ((ArrayList) obj).add(keyValStr);
    }

    private final void ignoreIoException(IOException e) {
    }

    /**
     * Looks up the encoder for ua.class in the map in obj and runs it with a context that writes
     * to out and also holds the map in obj2. A missing encoder throws ii with the class in its
     * message.
     */
    public void encodeToStream(ua value, ByteArrayOutputStream out) throws IOException {
        HashMap encoders = (HashMap) obj;
        vx pbObjectEncoderContext = new vx(out, encoders, (HashMap) obj2);
        fi objectEncoder = (wv) encoders.get(ua.class);
        if (objectEncoder == null) {
            throw new ii("No encoder for " + String.valueOf(ua.class));
        }
        objectEncoder.a(value, pbObjectEncoderContext);
    }

    /**
     * Spans with bit 4 of span.c set are skipped. Otherwise the span is set on an h80 made lazily
     * on the first call, either around the text when it is already Spannable or around a
     * SpannableString copy. Later calls reuse that h80 whatever text they are given. Both paths
     * return true.
     */
    @Override
    public boolean p(CharSequence charsequence, int extractedStartIndex, int extractedEndIndex, d80 span) {
        if ((span.c & 4) > 0) {
            return true;
        } else {
            if (obj == null) {
                obj = new h80(charsequence instanceof Spannable ? (Spannable)charsequence : new SpannableString(charsequence));
            }
            ((y00) this.obj2).getClass();
            // The getClass call above throws NullPointerException when obj2 is null, before any
            // span is set. With SPAN_EXCLUSIVE_EXCLUSIVE below, text inserted
            // at either edge does not extend the span.
            e80 wrappedSpan = new e80(span);
            ((h80)obj).setSpan(wrappedSpan, extractedStartIndex, extractedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return true;
        }

    }

    /**
     * Failure callback. Kind 16 refreshes the feed view only if the fragment from the weak
     * reference still exists and is added; every other kind does nothing.
     */
    @Override
    public void e(IOException e) {
        switch (kind) {
            case 16: {
                FeedFragment fragment = (FeedFragment) obj;
                if (fragment != null && fragment.isAdded()) {
                    FeedView feedView = fragment.feedView;
                    if (feedView != null) {
                        feedView.refreshFeed();
                    }
                }
                return;
            }
            case 17:
                break;
        }
    }

    /**
     * Success callback. Kind 16 scans the body text for feed entries. Kind 17 parses the XML body
     * into a GeoJSON-shaped layer for the map. Every other kind ignores the response.
     */
    @Override
    public void g(s00 response) {
        switch (kind) {
            case 16: {
                FeedFragment fragment = (FeedFragment) obj;
                FeedFragment fragment_ = (FeedFragment) obj2;
                // New items are appended to the fragment's existing list, which this method never
                // clears.
                ArrayList list = fragment_.items;

                try {
                    String xml = response.h.m();
                    // The pattern expects a timestamp such as 2020-01-02T03:04:05+00:00, where
                    // ZZZZZ takes the offset with a colon.
                    DateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZZZ", Locale.US);
                    int position = 0;

                    while (true) {
                        int titleStart = xml.indexOf("views-field-title", position);
                        // A match at index 0 also ends the scan, as does no match.
                        if (titleStart <= 0) {
                            break;
                        }
                        // Advances past the marker so the next indexOf cannot find the same match.
                        position = titleStart + 20;
                        int linkStart = xml.indexOf("<a href=", position);
                        if (linkStart > 0) {
                            FeedItem item = new FeedItem();
                            // The 9 skips the opening text of the anchor, up to and including the
                            // quote; the link is then cut at the next quote.
                            int startHref = linkStart + 9;
                            int titleEnd = xml.indexOf(">", startHref);
                            if (titleEnd > 0 && --titleEnd > startHref) {
                                String fragmentSource = xml.substring(startHref, titleEnd);
                                int tidx = fragmentSource.indexOf("\"");
                                if (tidx > 0) {
                                    item.link = "https://www.nesdis.noaa.gov" + fragmentSource.substring(0, tidx);
                                }
                            }

                            // The skip is 2 because titleEnd was moved one back from the '>', so
                            // the title starts just after that '>' and runs to "</a>".
                            int startInd = titleEnd + 2;
                            position = xml.indexOf("</a>", startInd);
                            if (position > 0 && position > startInd) {
                                item.title = xml.substring(startInd, position);
                            }

                            position += 10;
                            int dateStart = xml.indexOf("content=", position);
                            if (dateStart > 0) {
                                // The 9 skips content= and its opening quote; the value ends one
                                // character before the next '>'.
                                dateStart += 9;
                                position = xml.indexOf(">", dateStart);
                                if (position > 0 && --position > dateStart) {
                                    item.date = format.parse(xml.substring(dateStart, position));
                                }
                            }

                            // Items need both a title and a link; a missing date is allowed.
                            if (item.title != null && item.link != null) {
                                list.add(item);
                            }
                        }
                    }

                    if (!list.isEmpty()) {
                        // Orders items by FeedItem's own Comparable ordering.
                        Collections.sort(list);
                    }

                    if (fragment_.feedView != null && fragment_.isAdded()) {
                        fragment_.feedView.refreshFeed();
                        return;
                    }
                    return;
                } catch (Exception ex) {
                    if (fragment != null && fragment.feedView != null && fragment.isAdded()) {
                        fragment.feedView.refreshFeed();
                    }
                }

                return;
            }
            case 17: {
                os feedConverter = (os) obj;
                MapView mapView = feedConverter.a;
                // The layer object comes from the o0 in obj2 and is filled in place before it is
                // handed to the map view.
                JSONObject jsonLayer = (JSONObject) ((o0) obj2).b;

                try {
                    byte[] xmlBytes = response.h.i();
                    VTDGen vtdGen = new VTDGen();
                    vtdGen.setDoc(xmlBytes);
                    vtdGen.parse(true);
                    VTDNav vtdNav = vtdGen.getNav();

                    jsonLayer.put("type", "FeatureCollection");
                    JSONArray featuresArray = new JSONArray();

                    vtdNav.toElement(VTDNav.ROOT);
                    // Without a Document element the method returns early: layerConfig is not set
                    // and loadTileLayer is not called.
                    if (!vtdNav.toElement(VTDNav.FC, "Document")) {
                        return;
                    }

                    // Descends Document, then Folder, then the inner Folders, and loops over the
                    // inner Folders as siblings and the Placemarks inside each.
                    if (vtdNav.toElement(VTDNav.FC, "Folder")) {
                        if (vtdNav.toElement(VTDNav.FC, "Folder")) {
                            while (true) {
                                if (vtdNav.toElement(VTDNav.FC, "Placemark")) {
                                    while (true) {
                                        JSONObject feature = new JSONObject();
                                        feature.put("type", "Feature");
                                        JSONObject geometry = new JSONObject();
                                        JSONObject properties = new JSONObject();
                                        String styleId = "reddot.png";

                                        // Snippet is used as the title
                                        String title;
                                        String description = null;
                                        int index;
                                        // Each child lookup is paired with PARENT so the cursor is
                                        // back on the Placemark before the next child lookup.
                                        if (vtdNav.toElement(VTDNav.FC, "Snippet")) {
                                            index = vtdNav.getText();

                                            if (index != -1) {
                                                title = vtdNav.toNormalizedString(index);
                                            } else {
                                                title = null;
                                            }

                                            vtdNav.toElement(VTDNav.PARENT);
                                        } else {
                                            title = null;
                                        }

                                        if (vtdNav.toElement(VTDNav.FC, "description")) {
                                            index = vtdNav.getText();

                                            if (index != -1) {
                                                description = vtdNav.toNormalizedString(index);
                                            }

                                            vtdNav.toElement(VTDNav.PARENT);
                                        }

                                        if (vtdNav.toElement(VTDNav.FC, "Style")) {
                                            if (vtdNav.toElement(VTDNav.FC, "IconStyle")) {
                                                if (vtdNav.toElement(VTDNav.FC, "Icon")) {
                                                    if (vtdNav.toElement(VTDNav.FC, "href")) {
                                                        index = vtdNav.getText();

                                                        if (index != -1) {
                                                            String href = vtdNav.toNormalizedString(index);

                                                            // Picks a marker image from the first keyword found
                                                            // in the icon href, checked in this order; with no
                                                            // match the default red dot stays.
                                                            if (href.contains("oilrig")) {
                                                                styleId = "oilrig.png";
                                                            } else if (href.contains("mooredbuoy")) {
                                                                styleId = "buoy.png";
                                                            } else if (href.contains("tsunami")) {
                                                                styleId = "tsunami.png";
                                                            } else if (href.contains("fixed")) {
                                                                styleId = "lighthouse.png";
                                                            } else if (href.contains("taoicon")) {
                                                                styleId = "taoicon.png";
                                                            } else if (href.contains("ship")) {
                                                                styleId = "ship.png";
                                                            }

                                                            // iconUrl is set only when the href has text; the
                                                            // icon property below always gets a value.
                                                            properties.put("iconUrl", styleId);
                                                        }

                                                        vtdNav.toElement(VTDNav.PARENT);
                                                    }

                                                    vtdNav.toElement(VTDNav.PARENT);
                                                }

                                                vtdNav.toElement(VTDNav.PARENT);
                                            }

                                            vtdNav.toElement(VTDNav.PARENT);
                                        }

                                        if (vtdNav.toElement(VTDNav.FC, "Point")) {
                                            if (vtdNav.toElement(VTDNav.FC, "coordinates")) {

                                                index = vtdNav.getText();

                                                if (index != -1) {
                                                    // Splits on commas with any spaces around them, so
                                                    // "-70.5, 42.1,0" gives three parts and the first
                                                    // two become the point.
                                                    List<String> coordinates = Arrays.asList(vtdNav.toNormalizedString(index).split("\\s*,\\s*"));

                                                    // A Placemark with fewer than two coordinate parts
                                                    // is left out of the features entirely.
                                                    if (coordinates.size() > 1) {
                                                        JSONArray latLng = new JSONArray()
                                                                .put(wp.l(coordinates.get(0)))
                                                                .put(wp.l(coordinates.get(1)));

                                                        geometry.put("type", "Point");
                                                        geometry.put("coordinates", latLng);

                                                        // JSONObject.put removes the key for a null value,
                                                        // so a missing Snippet or description leaves that
                                                        // key out.
                                                        properties.put("title", title);
                                                        properties.put("description", description);
                                                        properties.put("icon", styleId);

                                                        JSONArray iconSize = new JSONArray()
                                                                .put(20)
                                                                .put(20);

                                                        properties.put("icon_size", iconSize);

                                                        feature.put("properties", properties);
                                                        feature.put("geometry", geometry);

                                                        featuresArray.put(feature);
                                                    }
                                                }

                                                vtdNav.toElement(VTDNav.PARENT);
                                            }

                                            vtdNav.toElement(VTDNav.PARENT);
                                        }

                                        // NS moves to the next Placemark sibling. When there is
                                        // none, PARENT returns the cursor to the Folder so the
                                        // sibling Folder lookup starts from there.
                                        if (!vtdNav.toElement(VTDNav.NS, "Placemark")) {
                                            vtdNav.toElement(VTDNav.PARENT);
                                            break;
                                        }
                                    }
                                }

                                if (!vtdNav.toElement(VTDNav.NS, "Folder")) {
                                    break;
                                }
                            }
                        }
                    }

                    jsonLayer.put("features", featuresArray);

                    mapView.layerConfig = jsonLayer;
                    mapView.loadTileLayer();
                    return;
                } catch (Exception ex) {
                    // The message text is discarded; on any parse failure a SatelliteLoopTask of
                    // kind 10 is posted to the map's UI thread.
                    ex.getMessage();
                    mapView.runOnUiThread(new SatelliteLoopTask(feedConverter, (byte) 10));
                }

                return;
            }
        }

    }

    /**
     * Builds, on first use, a map from backend name to factory class name out of the discovery
     * service's metadata, caches it in obj2, then creates the factory for name by reflection.
     * Example: a key "backend:p.F" with the value "cct, x" maps both "cct" and "x" to p.F. An
     * unknown name, or any reflection failure caught below, returns null.
     */
    public CctBackendFactory getBackendFactory(String name) {
        Map factories_ = (Map) this.obj2;
        if (factories_ == null) {
            Context context = (Context)this.obj;

            BaseBundle metaData;
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    metaData = null;
                } else {
                    // Without GET_META_DATA info.metaData would be null.
                    ServiceInfo info = pm.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
                    if (info == null) {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        metaData = null;
                    } else {
                        metaData = info.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                metaData = null;
            }

            // An empty map is cached when metadata cannot be read, so later calls do not query the
            // PackageManager again.
            if (metaData == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                factories_ = Collections.EMPTY_MAP;
            } else {
                Map<String, String> factories = new HashMap<>();
                for (String key : metaData.keySet()) {
                    Object value = metaData.get(key);
                    if (value instanceof String && key.startsWith("backend:")) {
                        // The -1 limit keeps empty pieces, which the isEmpty check then skips.
                        String[] components = ((String) value).split(",", -1);
                        for (String component : components) {
                            component = component.trim();
                            if (!component.isEmpty()) {
                                // substring(8) drops the 8-character "backend:" prefix. A name
                                // listed under two keys keeps whichever key is visited last.
                                factories.put(component, key.substring(8));
                            }
                        }
                    }
                }
                factories_ = factories;
            }

            this.obj2 = factories_;
        }

        String className = (String)factories_.get(name);
        if (className == null) {
            return null;
        } else {
            try {
                // asSubclass throws ClassCastException for a class that is not a
                // CctBackendFactory, and that exception is not among those caught below.
                return Class.forName(className).asSubclass(CctBackendFactory.class)
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                Log.w("BackendRegistry", "Class " + className + " is not found.", e);
            } catch (IllegalAccessException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (InstantiationException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            } catch (NoSuchMethodException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className, e);
            } catch (InvocationTargetException e) {
                Log.w("BackendRegistry", "Could not instantiate " + className, e);
            }

            return null;
        }
    }

    /**
     * Wraps the connection in nh for the EditText held by the helper's owner, unless it already is
     * an nh; a null connection gives null.
     */
    public nh createInputConnection(InputConnection connection, EditorInfo info) {
        o0 helper = (o0) this.obj2;
        InputConnection wrapped;
        if (connection == null) {
            wrapped = null;
        } else {
            TaggedHolder owner = (TaggedHolder) helper.b;
            wrapped = !(connection instanceof nh) ? new nh(info, connection, (EditText) owner.obj) : connection;
        }
        return (nh) wrapped;
    }

    /**
     * Number listeners and existing qh wrappers come back unchanged and null stays null; every
     * other listener gets a new qh around it.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (keyListener instanceof NumberKeyListener) {
            return keyListener;
        } else if (keyListener instanceof qh) {
            return keyListener;
        } else if (keyListener == null) {
            return null;
        } else {
            return (KeyListener)(keyListener instanceof NumberKeyListener ? keyListener : new qh(keyListener));
        }
    }

    /**
     * Follows obj2's o0 to its owner holder, whose obj2 is the wh helper. It acts only when the
     * flag changes: any registered init callback is first removed from the jh callback collection
     * under its write lock, then the flag is stored. When enabling, wh.a is called with the
     * helper's view and jh.a().b().
     */
    public void setTrackingEnabled(boolean enabled) {
        wh viewHelper = (wh)((TaggedHolder) ((o0) this.obj2).b).obj2;
        if (viewHelper.c != enabled) {
            if (viewHelper.b != null) {
                jh emojiCompat = jh.a();
                vh initCallback = viewHelper.b;
                emojiCompat.getClass();
                v70.i(initCallback, "initCallback cannot be null");
                ReentrantReadWriteLock readWriteLock = emojiCompat.a;
                readWriteLock.writeLock().lock();

                try {
                    emojiCompat.b.remove(initCallback);
                } finally {
                    readWriteLock.writeLock().unlock();
                }
            }

            viewHelper.c = enabled;
            if (enabled) {
                wh.a(viewHelper.a, jh.a().b());
            }
        }
    }

    /**
     * A result code of 0 carries a typeface; any other code is passed on as the failure code.
     * Either way the callback runs through the executor in obj2, not on the calling thread.
     */
    public void deliverTypefaceResult(zj result) {
        h00 executor = (h00) this.obj2;
        mx callback = (mx) this.obj;
        int resultCode = result.b;
        if (resultCode == 0) {
            Typeface typeface = result.a;
            executor.execute(new tg0(callback, typeface, (byte) 5));
            return;
        }
        executor.execute(new t9(callback, resultCode));
    }

    /**
     * Copies both maps under their own locks so nothing is called while a lock is held. With
     * includeAll false, only entries whose value is true count. The first pending entry that
     * counts ends the method after d40.a(), so listeners are reached only when no pending entry
     * counts. Each listener that counts gets an r3 built from status.
     */
    public void notifyPendingResults(boolean includeAll, Status status) {
        Map pending = (Map) this.obj;
        HashMap pendingCopy;
        synchronized (pending) {
            pendingCopy = new HashMap<>(pending);
        }
        Map listeners = (Map) this.obj2;
        HashMap listenersCopy;
        synchronized (listeners) {
            listenersCopy = new HashMap<>(listeners);
        }
        for (Map.Entry entry : (Set<Map.Entry>) pendingCopy.entrySet()) {
            if (!includeAll && !(Boolean) entry.getValue()) {
                continue;
            }
            entry.getKey().getClass();
            d40.a();
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) listenersCopy.entrySet()) {
            if (!includeAll && !(Boolean) entry.getValue()) {
                continue;
            }
            ((c60) entry.getKey()).b(new r3(status));
        }
    }

    @Override // rh
    public w30 i() {
        // Returns the pi that the kind 11 constructor puts in obj.
        return (pi)this.obj;
    }

    @Override // rh
    public c40 b() {
        // Returns the qi that the kind 11 constructor puts in obj2.
        return (qi)this.obj2;
    }

    @Override // rh
    public Object c() {
        // Returns the h80 that p makes lazily; before p's first call this is null, or whatever
        // else obj holds for this kind.
        return (h80)this.obj;
    }

    @Override
    public String toString() {
        int index = 0;
        switch (kind) {
            case 21: {
                StringBuilder builder = new StringBuilder(100);
                builder.append(obj2.getClass().getSimpleName());
                builder.append('{');
                ArrayList parts = (ArrayList) this.obj;
                int size = parts.size();
                for (; index < size; index++) {
                    builder.append((String) parts.get(index));
                    if (index < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            case 22: {
                b40 value = (b40) this.obj;
                String text = "[ ";
                if (value != null) {
                    for (; index < 9; index++) {
                        text = new StringBuilder(text).append(value.i[index]).append(" ").toString();
                    }
                }
                return new StringBuilder(text).append("] ").append(value).toString();
            }
            default:
                return super.toString();
        }
    }

    public void onPause(boolean recursive) {
        // Forwards the event, with true, to the nested l of the fragment's host when v is set.
        // Only the first element of the listener list is looked at: an empty list does nothing, a
        // null first element throws NullPointerException whatever recursive is, and any other
        // first element leads to d40.a().
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onPause(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onResume(boolean recursive) {
        // Same pattern as onPause; the stateOwner read through fragment.t.o is not passed on.
        gl fragment = (gl)this.obj2;
        v3 stateOwner = fragment.t.o;
        tk host = fragment.v;
        if (host != null) {
            host.e().l.onResume(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onStart(boolean recursive) {
        // Same forward-then-first-listener pattern as onPause, for start.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onStart(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onStop(boolean recursive) {
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onStop(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onDestroy(boolean recursive) {
        // Same pattern, for destroy.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onDestroy(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onLowMemory(boolean recursive) {
        // Same pattern, for low memory.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onLowMemory(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onSaveState(boolean recursive) {
        // Same pattern, for state saving.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onSaveState(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onAttach(boolean recursive) {
        // Same pattern, for attach.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onAttach(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onCreate(boolean recursive) {
        // Same pattern, for create.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onCreate(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onCreateView(boolean recursive) {
        // Same pattern, for view creation.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onCreateView(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onActivityCreated(boolean recursive) {
        // Same pattern, for activity creation.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onActivityCreated(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onViewCreated(boolean recursive) {
        // Same pattern, for view created.
        tk host = ((gl)this.obj2).v;
        if (host != null) {
            host.e().l.onViewCreated(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    public void onRestart(boolean recursive) {
        // Same pattern as onResume, reading stateOwner without using it.
        gl fragment = (gl)this.obj2;
        v3 stateOwner = fragment.t.o;
        tk host = fragment.v;
        if (host != null) {
            host.e().l.onRestart(true);
        }

        Iterator iterator = ((CopyOnWriteArrayList)this.obj).iterator();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (recursive) {
                    throw null;
                }
                throw null;
            }
            d40.a();
        }

    }

    /**
     * Only kind is set; obj, obj2 and the type flag are left alone.
     */
    public TaggedHolder(byte kind, boolean type) {
        this.kind = kind;
    }

    public TaggedHolder(EditText editText, byte kind) {
        super();
        this.kind = kind;
        // Kind 9 attaches the wh watcher and swaps in the shared lh editable factory; every other
        // kind wraps the EditText in an o0 helper.
        switch (kind) {
            case 9:
                this.obj = editText;
                wh helper = new wh(editText);
                this.obj2 = helper;
                editText.addTextChangedListener(helper);
                if (lh.b == null) {
                    Object lock = lh.a;
                    synchronized(lock) {
                        // The second check inside the lock keeps two threads from each creating a
                        // factory.
                        if (lh.b == null) {
                            lh factory = new lh();

                            try {
                                // The class is loaded without being initialised. Any failure is
                                // swallowed, leaving lh.c as it was, and the factory is still
                                // published.
                                lh.c = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, lh.class.getClassLoader());
                            } catch (Throwable ignored) {
                            }

                            lh.b = factory;
                        }
                    }
                }

                editText.setEditableFactory(lh.b);
                return;
            default:
                this.obj = editText;
                this.obj2 = new o0(editText);
                return;
        }

    }

    public TaggedHolder(gl fragment) {
        super();
        kind = 12;
        // CopyOnWriteArrayList lets the lifecycle methods iterate over a snapshot while listeners
        // are added.
        this.obj = new CopyOnWriteArrayList<>();
        this.obj2 = fragment;
    }


    public TaggedHolder(lf source) {
        super();
        this.kind = 11;
        // Both the pi and the qi are built from source and from values taken from settings.d();
        // the qi also gets -1L and true.
        si settings = (si) source.d;
        this.obj = new pi(source, settings.d().i());
        this.obj2 = new qi(source, settings.d().b(), -1L, true);
    }

    public TaggedHolder(int startColor, int endColor) {
        super();
        kind = 14;
        // Gradient stops: colors in obj, positions in obj2, with the two colors at 0 and 1.
        this.obj = new int[]{startColor, endColor};
        this.obj2 = new float[]{0.0F, 1.0F};
    }

    public TaggedHolder(int startColor, int centerColor, int endColor) {
        super();
        kind = 14;
        // Three stops, with the center color at 0.5.
        this.obj = new int[]{startColor, centerColor, endColor};
        this.obj2 = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * extra is not stored.
     */
    public TaggedHolder(String name, z8 value, dn extra) {
        super();
        this.kind = 3;
        this.obj2 = name;
        this.obj = value;
    }

    public TaggedHolder(ArrayList colors, ArrayList positions) {
        kind = 14;
        // positions must have at least as many elements as colors, and no null entries, or the
        // copy fails while unboxing.
        int size = colors.size();
        this.obj = new int[size];
        this.obj2 = new float[size];

        for(int i = 0; i < size; ++i) {
            ((int[])this.obj)[i] = (Integer)colors.get(i);
            ((float[])this.obj2)[i] = (Float)positions.get(i);
        }
    }

    public TaggedHolder(AbsSeekBar seekBar) {
        super();
        this.kind = 0;
        this.obj = seekBar;
    }

    public TaggedHolder(byte kind) {
        this.kind = kind;
        // Kind 15 gets two SparseIntArrays and kind 28 two synchronized WeakHashMaps, whose
        // entries go once their keys are collected. Every other kind stores
        // Choreographer.getInstance(), which needs the calling thread to have a Looper, and that
        // thread's Looper.
        switch (kind) {
            case 15:
                obj = new SparseIntArray();
                obj2 = new SparseIntArray();
                break;
            
            case 28:
                obj = Collections.synchronizedMap(new WeakHashMap<>());
                obj2 = Collections.synchronizedMap(new WeakHashMap<>());
                break;

            default:
                obj = Choreographer.getInstance();
                obj2 = Looper.myLooper();
                break;

        }
    }

    public TaggedHolder(Context context) {
        super();
        kind = 18;
        obj2 = null;
        // obj2 starts null so getBackendFactory builds the name map on first use.
        obj = context;
    }

    public TaggedHolder(fz helper) {
        super();
        kind = 27;
        obj = helper;
        i90 boundFlags = new i90();
        boundFlags.a = 0;
        // isViewInBounds and findViewWithin both reuse this i90, setting its flags before each
        // check.
        obj2 = boundFlags;
    }

    public TaggedHolder(Object value, byte kind) {
        super();
        this.kind = kind;
        // obj stays null; only obj2 holds the value.
        obj2 = value;
    }

    public TaggedHolder(Object first, Object second, byte kind) {
        super();
        this.kind = kind;
        // Unlike the four-argument constructor, the first argument goes to obj2 and the second to
        // obj.
        this.obj2 = first;
        this.obj = second;
    }

    public TaggedHolder(Object first, Object second, byte kind, boolean type) {
        super();
        this.kind = kind;
        // The first argument goes to obj and the second to obj2; type is ignored.
        obj = first;
        obj2 = second;
    }

    public TaggedHolder(Object owner) {
        kind = 21;
        obj2 = owner;
        // Kind 21 pairs an owner, whose class name toString prints, with the list appendKeyValue
        // fills.
        obj = new ArrayList<>();
    }

    @Override
    public Object get() {
        // Each call builds a new object and caches nothing. Kind 19 pairs the context from the a2
        // with the m6 from the o0 provider. Every other kind builds an m10 from new y00 and bh
        // sources, the b8.f defaults, the h20 from the provider in obj and the provider in obj2.
        switch (kind) {
            case 19: {
                Context context = (Context) ((a2) obj).a;
                m6 dependency = (m6)((o0) this.obj2).get();
                return new lu(context, dependency);
            }

            default: {
                y00 primarySource = new y00((byte)17);
                bh secondarySource = new bh((byte)17);
                Object provided = ((yx) this.obj).get();
                yx nextProvider = (yx)this.obj2;
                h20 fileSystem = (h20) provided;
                b8 defaults = b8.f;
                return new m10(primarySource, secondarySource, defaults, fileSystem, nextProvider);
            }
        }

    }

    public boolean onPrepareActionMode(p1 mode, Menu menu) {
        View contentView = ((s4)this.obj2).A;
        WeakHashMap map = v90.a;
        // Insets are requested again before the callback sees the menu.
        contentView.requestApplyInsets();

        ta callbackWrapper = (ta) this.obj;
        ActionMode.Callback callback = (ActionMode.Callback) callbackWrapper.b;
        p50 wrappedMode = callbackWrapper.g(mode);
        v30 menus = (v30) callbackWrapper.e;
        Menu wrappedMenu = (Menu) menus.get(menu);
        // One ku wrapper is made per menu and kept in the map, so later calls for the same menu
        // reuse it.
        if (wrappedMenu == null) {
            wrappedMenu = new ku((Context) callbackWrapper.d, (pt) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu);
    }

    public void onDestroyActionMode2(p1 mode) {
        ta callbackWrapper = (ta) this.obj;
        ((ActionMode.Callback) callbackWrapper.b).onDestroyActionMode(callbackWrapper.g(mode));
        s4 delegate = (s4) this.obj2;
        // When w is set, the pending x callback is removed from the decor view.
        if (delegate.w != null) {
            delegate.m.getDecorView().removeCallbacks(delegate.x);
        }

        if (delegate.v != null) {
            ka0 animator = delegate.y;
            // Any running animator is cancelled first. The new one is stored in y so a later call
            // can cancel it too.
            if (animator != null) {
                animator.b();
            }

            ka0 fadeOut = v90.a(delegate.v);
            fadeOut.a(0.0F);
            delegate.y = fadeOut;
            fadeOut.d(new k4(this, (byte) 2));
        }
        // Clears u, then requests insets and calls H() once the action mode is gone.
        delegate.u = null;

        View contentView = delegate.A;
        WeakHashMap map = v90.a;
        contentView.requestApplyInsets();

        delegate.H();
    }

    public TaggedHolder(FeedFragment fragment, WeakReference fragmentRef) {
        kind = 16;
        obj2 = fragment;
        // Resolved once here, so obj is null if the reference was already cleared; e and the error
        // path in g check for that, while obj2 keeps a strong reference.
        obj = (FeedFragment) fragmentRef.get();
    }

}
