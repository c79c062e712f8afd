package com.tordetor.NOAANow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;

import java.io.File;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

/** The snapshot share that several screens offer, checked the same way for each. */
final class SnapshotShare {

    private SnapshotShare() {
    }

    /**
     * Picks the screen's share item and checks that the WebView's snapshot is written to
     * getFilesDir()/fileName and sent as an image/png under DataProvider's URI.
     */
    static void assertShares(Activity view, WebView webView, String fileName) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File png = new File(view.getFilesDir(), fileName);
        png.delete();
        // Robolectric's WebView keeps a 0 x 0 frame; a device gives it the window's size.
        webView.setRight(320);
        webView.setBottom(400);
        final Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);
        assertTrue(view.onOptionsItemSelected(menu.findItem(R.id.share)));
        final Intent send = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(DataProvider.CONTENT_URI + fileName, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Some screens write the PNG on a thread of its own.
        for (int i = 0; i < 50 && png.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(png.length() > 0);
    }
}
