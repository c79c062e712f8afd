/*
 * Static pass-throughs that each forward a single platform call. They cover text classification,
 * scroll factors, pointer capture, broadcast receiver registration, menu item shortcuts, tints,
 * descriptions and tooltips, adaptive icons and Notification.Builder settings. Callers hand in the
 * target object, and no state is kept between calls.
 */
package unnamed;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

/**
 * Thin static wrappers around newer platform APIs.
 */
public abstract class ApiCompat {
    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static float getHorizontalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHorizontalScrollFactor();
    }

    public static float getVerticalScrollFactor(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledVerticalScrollFactor();
    }

    public static TextClassifier getTextClassifier(TextView textView) {
        final TextClassificationManager tcm =
                textView.getContext().getSystemService(TextClassificationManager.class);
        // When the context yields no TextClassificationManager, the no-op classifier is returned
        // instead, so callers never receive null from this method.
        return tcm != null ? tcm.getTextClassifier() : TextClassifier.NO_OP;
    }

    /**
     * Forwards the capture state straight to the window callback; nothing is checked or stored
     * here.
     */
    public static void dispatchPointerCaptureChanged(final Window.Callback window, final boolean hasCapture) {
        window.onPointerCaptureChanged(hasCapture);
    }

    /** Register a receiver without any export flag. */
    public static Intent registerReceiverDefault(
            Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission) {
        // The null scheduler runs onReceive on the main thread, and flags of 0 leave out both
        // export flags. The returned Intent is the first matching sticky broadcast, or null if
        // there is none.
        return context.registerReceiver(
                receiver, filter, broadcastPermission, null, 0);
    }

    /**
     * Register a receiver that is exported to external broadcasters, only protected by the
     * permission.
     */
    public static Intent registerExportedReceiver(
            Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver, limited only by
        // broadcastPermission when that argument is non-null.
        return context.registerReceiver(
                receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED);
    }

    /**
     * alphaKind is the modifier-key mask that must be held together with alphaChar for the
     * shortcut to fire.
     */
    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaKind) {
        item.setAlphabeticShortcut(alphaChar, alphaKind);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void setBadgeIconNone(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setViewTooltipText(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }

    /**
     * numericKind plays the same modifier-mask role for the numeric shortcut character.
     */
    public static void setNumericShortcut(MenuItem item, char numericChar, int numericKind) {
        item.setNumericShortcut(numericChar, numericKind);
    }

    public static void setIconTintList(MenuItem item, ColorStateList tint) {
        item.setIconTintList(tint);
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        item.setContentDescription(contentDescription);
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        item.setIconTintMode(tintMode);
    }

    public static void setMenuTooltipText(MenuItem item, CharSequence tooltipText) {
        item.setTooltipText(tooltipText);
    }

    /**
     * The channel id given here decides which notification channel the built notification is
     * posted to.
     */
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Always passes a zero duration, replacing any timeout the builder held before.
     */
    public static void setTimeoutAfter(Notification.Builder builder) {
        builder.setTimeoutAfter(0L);
    }

    /**
     * Passing null clears any shortcut id already set on the builder.
     */
    public static void clearShortcutId(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    /**
     * Passing null clears any settings text already set on the builder.
     */
    public static void clearSettingsText(Notification.Builder builder) {
        builder.setSettingsText(null);
    }
}
