/*
 * Packs many small callback roles into one class: each instance holds a byte tag naming its role
 * and one Object value. Every interface method casts that value to the type its role needs. Roles
 * include a flat header list, an idle-connection pool, ContentInfo wrappers, menu and scroll
 * callbacks, a map-layer loader and a feed loader that turns an XML capabilities document into
 * FeedItems. Methods shared by several roles switch on the tag, so a holder should only be called
 * through the interfaces of the role its constructor set up.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tordetor.NOAANow.FeedItem;
import com.tordetor.NOAANow.FeedView;
import com.tordetor.NOAANow.GOESView;
import com.tordetor.NOAANow.MapView;
import com.tordetor.NOAANow.R;
import com.tordetor.NOAANow.SatelliteView;
import com.ximpleware.VTDException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VariantHolder implements MenuCallback, ContentInfoApi, Unwrappable, ScrollController, ErrorListener, LinkReceiver, ExtrasReceiver, MenuActionListener, ResponseHandler, ResponseCallback, HeaderHolder {
    /**
     * Set once by each constructor. In onError and onResult, 22 means a MapLoader and any other
     * tag means a WeakReference to a FeedFragment. In onMenuItemSelected and onMenuClosed, 2 means
     * an ActionMenuView.
     */
    public final byte tag;
    /**
     * Never reassigned; a method whose cast does not fit the stored type throws
     * ClassCastException.
     */
    public final Object value;

    private final void discard(MenuBuilder menuBuilder) {
    }

    public void reload() {
        ((MenuHost) this.value).presenter.refresh();
    }

    public VariantHolder(byte tag) {
        this.tag = tag;
        // Tag 19 gives an empty header list with room for ten name/value pairs, 23 an
        // access-ordered map and 24 an empty JSONObject. Every other tag gives a ConnectionPool on
        // the default Dispatcher.
        switch (tag) {
            case 19:
                this.value = new ArrayList(20);
                return;
            case 23:
                // The true argument orders iteration by access, so a get moves an entry to the end
                // and the least recently used entry comes first.
                this.value = new LinkedHashMap(0, 0.75f, true);
                return;
            case 24:
                this.value = new JSONObject();
                return;
            default:
                // These getClass calls only act as null checks.
                TimeUnit.MINUTES.getClass();
                Dispatcher dispatcher = Dispatcher.DEFAULT;
                dispatcher.getClass();
                this.value = new ConnectionPool(dispatcher);
                return;
        }
    }

    public VariantHolder(Object item, byte tag) {
        this.tag = tag;
        this.value = item;
    }

    public void removeHeader(String name) {
        // A null name throws NullPointerException before the list is touched.
        name.getClass();
        ArrayList headers = (ArrayList) this.value;
        // Headers are stored as name/value pairs
        for (int i = 0; i < headers.size(); i += 2) {
            if (name.equalsIgnoreCase((String) headers.get(i))) {
                headers.remove(i);
                headers.remove(i);
                // The two removes at index i take the name and then the value that shifted into
                // its place, and stepping back by two makes the loop re-check index i. For
                // [A,1,B,2,a,3] and name "A", index 0 matches and leaves [B,2,a,3]. B is then
                // skipped, and index 2 matches and leaves [B,2].
                i -= 2;
            }
        }
    }

    @Override
    public void onPanelToggled(MenuBuilder menuBuilder, boolean z) {
        if (menuBuilder instanceof MenuItemImpl) {
            ((MenuItemImpl) menuBuilder).helper.getController().setCollapsed(false);
        }
        // The callback is optional; with none set, the toggle goes no further.
        MenuCallback menuCallback = ((MenuPresenterState) this.value).callback;
        if (menuCallback != null) {
            menuCallback.onPanelToggled(menuBuilder, z);
        }
    }

    @Override
    public int getSource2() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public ContentInfoWrapper build() {
        return new ContentInfoWrapper(new VariantHolder(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public Object unwrap() {
        return this;
    }

    @Override
    public ClipData getClip2() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public void onError(IOException e) {
        switch (this.tag) {
            case 22:
                MapLoader mapLoader = (MapLoader) this.value;
                e.getMessage();
                // The failure is reported on the UI thread through a FailureRunnable of kind 11;
                // the exception itself is not passed along.
                mapLoader.mapView.runOnUiThread(new FailureRunnable(mapLoader, (byte) 11));
                return;
            default:
                FeedFragment feedFragment = (FeedFragment) ((WeakReference) this.value).get();
                // Only a weak reference is held, so the fragment may already be collected; a
                // missing or detached fragment gets nothing.
                if (feedFragment == null || !feedFragment.isAdded()) {
                    return;
                }
                FeedView feedView = feedFragment.feedView;
                if (feedView != null) {
                    feedView.render();
                    return;
                }
                return;
        }
    }

    @Override
    public void onCodeChanged(int i) {
    }

    @Override
    public void onResult(Response2 response2) {
        switch (this.tag) {
            case 22:
                MapLoader mapLoader = (MapLoader) this.value;
                MapView mapView = mapLoader.mapView;
                try {
                    ResponseBody responseBody = response2.body;
                    // The layers are parsed from the whole body text and stored on the map view
                    // before loadTileLayer runs, so loading sees the new list.
                    mapView.layers = TileLayerParser.parse(responseBody.readText(), mapLoader);
                    mapView.loadTileLayer();
                    return;
                } catch (VTDException e) {
                    e.getMessage();
                    mapView.runOnUiThread(new FailureRunnable(mapLoader, (byte) 11));
                    return;
                } catch (UnsupportedEncodingException e2) {
                    e2.getMessage();
                    mapView.runOnUiThread(new FailureRunnable(mapLoader, (byte) 11));
                    return;
                } catch (IOException e3) {
                    e3.getMessage();
                    mapView.runOnUiThread(new FailureRunnable(mapLoader, (byte) 11));
                    return;
                }
            default:
                FeedFragment feedFragment = (FeedFragment) ((WeakReference) this.value).get();
                // Try-with-resources closes the body on every path, including the early return and
                // any parse exception.
                try (ResponseBody responseBody2 = response2.body) {
                    FeedView feedView;
                    // A null body with a live feed view just re-renders. A null body in any other
                    // case fails at bytes() and lands in the catch below.
                    if (responseBody2 == null && feedFragment != null && (feedView = feedFragment.feedView) != null) {
                        feedView.render();
                        return;
                    }
                    byte[] bytes = responseBody2.bytes();
                    VTDGen vtdGen = new VTDGen();
                    vtdGen.setDoc(bytes);
                    vtdGen.parse(true);
                    VTDNav nav = vtdGen.getNav();
                    // In VTDNav, 0 is ROOT, 1 PARENT, 2 FIRST_CHILD and 4 NEXT_SIBLING. This walks
                    // to the root, then its first Contents child, then the first Layer inside
                    // that.
                    nav.toElement(0);
                    nav.toElement(2, "Contents");
                    nav.toElement(2, "Layer");
                    // These three are declared outside the loop; the title is cleared for each
                    // layer, so a layer with no ows:Title is skipped.
                    String matrixSet = "";
                    String template = "";
                    String title = "";
                    do {
                        title = "";
                        if (nav.toElement(2, "ows:Title")) {
                            int text = nav.getText();
                            if (text != -1) {
                                title = nav.toNormalizedString(text);
                            }
                            // Each descent into a child is followed by a step back to the parent.
                            // That puts the cursor on the Layer again before the next child search
                            // and before the sibling step at the loop's end.
                            nav.toElement(1);
                        }
                        if (nav.toElement(2, "Metadata")) {
                            int attrVal = nav.getAttrVal("xlink:href");
                            if (attrVal != -1) {
                                nav.toNormalizedString(attrVal);
                            }
                            nav.toElement(1);
                        }
                        // matrixSet and template keep the previous layer's strings, so these
                        // per-layer flags, not the strings, tell whether this layer supplied them.
                        boolean hasMatrixSet = false;
                        if (nav.toElement(2, "TileMatrixSetLink")) {
                            if (nav.toElement(2, "TileMatrixSet")) {
                                int text2 = nav.getText();
                                if (text2 != -1) {
                                    matrixSet = nav.toNormalizedString(text2);
                                    hasMatrixSet = true;
                                }
                                nav.toElement(1);
                            }
                            nav.toElement(1);
                        }
                        boolean hasTemplate = false;
                        if (nav.toElement(2, "ResourceURL")) {
                            int attrVal = nav.getAttrVal("template");
                            if (attrVal != -1) {
                                template = nav.toNormalizedString(attrVal);
                                hasTemplate = true;
                            }
                            nav.toElement(1);
                        }
                        boolean isGoogleSet = false;
                        if (hasMatrixSet && matrixSet.contains("Google")) {
                            int indexOf = matrixSet.indexOf("vel");
                            if (indexOf > 0) {
                                try {
                                    Integer.parseInt(matrixSet.substring(indexOf + 3));
                                } catch (Exception ignored) {
                                }
                            }
                            isGoogleSet = true;
                        }
                        if (isGoogleSet && hasTemplate) {
                            // Turn the WMTS template into an {x}/{y}/{z} tile URL without the file extension
                            template = template.replace("{Time}/", "").replace("{TileMatrixSet}", matrixSet).replace("{TileMatrix}", "{z}").replace("{TileRow}", "{y}").replace("{TileCol}", "{x}");
                            // For example,
                            // "a/{Time}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png" with
                            // set S becomes "a/S/{z}/{y}/{x}.png". Cutting three characters past
                            // the start of "{x}." then leaves "a/S/{z}/{y}/{x}". A match at index
                            // 0 is not cut.
                            int indexOf2 = template.indexOf("{x}.");
                            if (indexOf2 > 0) {
                                template = template.substring(0, indexOf2 + 3);
                            }
                        }
                        // A layer becomes a FeedItem only with a qualifying matrix set, a template
                        // and a non-empty title; the rewritten template becomes its link.
                        if (feedFragment != null && isGoogleSet && hasTemplate && !title.isEmpty()) {
                            FeedItem feedItem = new FeedItem();
                            feedItem.title = title;
                            feedItem.link = template;
                            feedFragment.items.add(feedItem);
                        }
                    } while (nav.toElement(4, "Layer"));
                    // Rendering happens once, after all layers, and only while the fragment is
                    // attached and has a feed view.
                    if (feedFragment != null && feedFragment.feedView != null && feedFragment.isAdded()) {
                        feedFragment.feedView.render();
                    }
                } catch (Exception e5) {
                    // Any failure still renders, so items added before the error are shown.
                    if (feedFragment != null && feedFragment.feedView != null && feedFragment.isAdded()) {
                        feedFragment.feedView.render();
                    }
                }
                return;
        }
    }

    @Override
    public Object get() {
        ActivityHolder activityHolder = (ActivityHolder) this.value;
        // Each call builds a new popup wrapper bound to the held activity.
        return new PopupMenuWrapper((Context) activityHolder.activity, new TileLayerParser((byte) 17), new SizeTreatment((byte) 17), (byte) 7);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        boolean handled = true;
        switch (this.tag) {
            case 2:
                ActionMenuView actionMenuView = (ActionMenuView) this.value;
                return actionMenuView.A != null && ((ActionMenuPresenter) actionMenuView.A).owner.overflowMenu.isReserved();
            default:
                PopupMenuWrapper popupMenuWrapper = (PopupMenuWrapper) this.value;
                PopupDismissListener popupDismissListener = (PopupDismissListener) popupMenuWrapper.dismissListener;
                if (popupDismissListener != null) {
                    // Kinds 3 (GOESView) and 8 (SatelliteView) are handled in PopupDismissListener.onMenuItemClick.
                } else {
                    handled = false;
                }
                return handled;
        }
    }

    /**
     * Removes only messages posted with this menu as their token, which is how scheduleTransition
     * posts them.
     */
    @Override
    public void cancelCallbacks(MenuBuilder menuBuilder, MenuItem menuItem) {
        ((DelayedActionQueue) this.value).handler.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void onResponse(ServiceResponse serviceResponse) {
        // A code of 0 is success. Any other code goes to the failure callback when a dispatcher is
        // set; otherwise it is dropped.
        boolean succeeded = serviceResponse.code == 0;
        com.google.android.gms.common.internal.a client = (com.google.android.gms.common.internal.a) this.value;
        if (!succeeded) {
            ResultDispatcher resultDispatcher = client.o;
            if (resultDispatcher != null) {
                ((FailureCallback) resultDispatcher.callback).dispatch(serviceResponse);
                return;
            }
            return;
        }
        client.g(null, client.x);
    }

    @Override
    public void scheduleTransition(MenuBuilder menuBuilder, MenuAnimation menuAnimation) {
        DelayedActionQueue delayedActionQueue = (DelayedActionQueue) this.value;
        // A null token clears every pending message, so earlier scheduled transitions are dropped
        // before the new one is posted.
        delayedActionQueue.handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = delayedActionQueue.entries;
        int size = arrayList.size();
        int i = 0;
        // A linear search for the entry whose menu is this one; i ends as -1 when none matches,
        // and then nothing is posted.
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            } else if (menuBuilder == ((QueueEntry) arrayList.get(i)).menu) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            int next = i + 1;
            // The posted transition carries the following entry, or null after the last one, and
            // runs 200 ms later with the menu as its token. With entries [m0, m1] and menu m1,
            // next is 2, so the entry passed is null.
            delayedActionQueue.handler.postAtTime(new ScheduledTransition(this, next < arrayList.size() ? (QueueEntry) arrayList.get(next) : null, menuAnimation, menuBuilder), menuBuilder, SystemClock.uptimeMillis() + 200);
        }
    }

    @Override
    public boolean onFling(float velocity) {
        // A zero velocity returns false. Otherwise the running scroll animation is stopped before
        // the velocity, truncated to int, is handed on.
        if (velocity != 0.0f) {
            stopScroll();
            ((NestedScrollView) this.value).k((int) velocity);
            return true;
        }
        return false;
    }

    @Override
    public int getFlags2() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.value;
    }

    @Override
    public void onMenuClosed(MenuBuilder menuBuilder) {
        switch (this.tag) {
            case 2:
                ActionMenuPresenter actionMenuPresenter = ((ActionMenuView) this.value).v;
                if (actionMenuPresenter != null) {
                    actionMenuPresenter.dismissMenu(menuBuilder);
                    break;
                }
                break;
        }
    }

    @Override
    public boolean filterSpan(CharSequence charSequence, int start, int end, SpanInfo spanInfo) {
        // Returns true when the span's text differs from the held string; on an exact match it
        // edits the flags and returns false.
        if (!TextUtils.equals(charSequence.subSequence(start, end), (String) this.value)) {
            return true;
        }
        // Keeps the two low bits and sets bit 4: flags 9 becomes 1 | 4 = 5, and flags 7 stays 7.
        spanInfo.flags = (spanInfo.flags & 3) | 4;
        return false;
    }

    @Override
    public void onVisibilityChanged(int i) {
    }

    @Override
    public void setLinkUri(Uri uri) {
        ContentInfoHelper.setLinkUri((ContentInfo.Builder) this.value, uri);
    }

    @Override
    public float getScrollFactor() {
        return -((NestedScrollView) this.value).getVerticalScrollFactorCompat();
    }

    @Override
    public void setExtras(Bundle bundle) {
        ContentInfoHelper.setExtras((ContentInfo.Builder) this.value, bundle);
    }

    public VariantHolder(Object outer, Object value, byte tag) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public void onTick(int i, float f) {
    }

    @Override
    public String toString() {
        switch (this.tag) {
            case 11:
                // Only role 11 prints the wrapped ContentInfo; other tags use Object.toString.
                return "ContentInfoCompat{" + this.value + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public boolean dispatchSubMenu(MenuBuilder menuBuilder) {
        MenuPresenterState menuPresenterState = (MenuPresenterState) this.value;
        // A call for the root menu returns false. Any other menu must be a MenuItemImpl because it
        // is cast, and the answer comes from the callback, or false without one.
        if (menuBuilder != menuPresenterState.menu) {
            MenuAnimation menuAnimation = ((MenuItemImpl) menuBuilder).transition;
            MenuCallback menuCallback = menuPresenterState.callback;
            if (menuCallback != null) {
                return menuCallback.dispatchSubMenu(menuBuilder);
            }
        }
        return false;
    }

    @Override
    public void stopScroll() {
        ((NestedScrollView) this.value).d.abortAnimation();
    }

    @Override
    public void setFlags(int i) {
        ContentInfoHelper.setFlags((ContentInfo.Builder) this.value, i);
    }

    public void addHeaderLine(String line) {
        // When the helper finds a colon, the text before it is the name and the text after it is
        // the value. Otherwise a leading colon is dropped and the rest becomes a value with an
        // empty name, and any other line becomes a value with an empty name.
        int indexOfChar = StringHelper.indexOfChar(line, ':', 1, 4);
        if (indexOfChar != -1) {
            HeaderHelper.addHeader(this, line.substring(0, indexOfChar), line.substring(indexOfChar + 1));
        } else if (line.charAt(0) == ':') {
            HeaderHelper.addHeader(this, "", line.substring(1));
        } else {
            HeaderHelper.addHeader(this, "", line);
        }
    }

    public void evictIdleConnections() {
        ConnectionPool connectionPool = (ConnectionPool) this.value;
        Iterator it = connectionPool.connections.iterator();
        it.getClass();
        while (it.hasNext()) {
            Connection connection = (Connection) it.next();
            connection.getClass();
            Socket socket = null;
            // The pending check, removal from the pool and setting closed happen together while
            // holding the connection's lock; connections with pending entries stay.
            synchronized (connection) {
                if (connection.pending.isEmpty()) {
                    it.remove();
                    connection.closed = true;
                    socket = connection.socket;
                }
            }
            // The socket is closed after the lock is released, keeping the close out of the
            // synchronized block.
            if (socket != null) {
                IoUtil.closeQuietly(socket);
            }
        }
        // Busy connections stay in the pool, so the runner is cancelled only when every connection
        // was idle.
        if (connectionPool.connections.isEmpty()) {
            connectionPool.taskRunner.cancel();
        }
    }

    public String lastHeaderValue(String name) {
        name.getClass();
        ArrayList arrayList = (ArrayList) this.value;
        // Names sit at even indices, so the scan starts at the last name and steps back by two,
        // and the hit nearest the end wins. For [A,1,B,2,a,3] and name "A", it starts at 4,
        // matches "a" and returns 3.
        int size = arrayList.size() - 2;
        int end = HeaderHelper.findPrevIndex(size, 0, -2);
        // If the bound is above the start, or the bound itself is checked without a match, the
        // result is null.
        if (end <= size) {
            for (; !name.equalsIgnoreCase((String) arrayList.get(size)); size -= 2) {
                if (size == end) {
                    return null;
                }
            }
            return (String) arrayList.get(size + 1);
        }
        return null;
    }

    public VariantHolder(ContentInfo contentInfo) {
        this.tag = (byte) 11;
        // getClass rejects a null ContentInfo with NullPointerException.
        contentInfo.getClass();
        this.value = contentInfo;
    }

    public VariantHolder(com.google.android.gms.common.internal.a client) {
        this.tag = (byte) 6;
        Objects.requireNonNull(client);
        this.value = client;
    }

    public VariantHolder(TextView textView) {
        this.tag = (byte) 17;
        this.value = new TextViewDelegate(textView);
    }

    public VariantHolder(EditText editText) {
        this.tag = (byte) 15;
        this.value = new TaggedHolder(editText, (byte) 9);
    }

    public VariantHolder(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.tag = (byte) 20;
        // API 25 and later use ContentInfoImplApi25; older versions get a PopupMenuWrapper of kind
        // 10 built from the same three values.
        if (Build.VERSION.SDK_INT >= 25) {
            this.value = new ContentInfoImplApi25(uri, clipDescription, uri2);
        } else {
            this.value = new PopupMenuWrapper(uri, clipDescription, uri2, (byte) 10);
        }
    }

    public VariantHolder(ClipData clipData, int i) {
        this.tag = (byte) 10;
        this.value = ContentInfoHelper.createClipData(clipData, i);
    }

    public VariantHolder(BottomSheetBehavior bottomSheetBehavior) {
        this.tag = (byte) 7;
        this.value = bottomSheetBehavior;
        new BottomSheetCallback(this, (byte) 1);
    }
}
