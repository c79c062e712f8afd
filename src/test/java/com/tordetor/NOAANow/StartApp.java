/*
 * Starts one screen of the app under Robolectric and prints the text and WebView content it shows.
 * start() picks the launcher activity or the class named by the screen property, builds it up to
 * visible and drains the main looper; print then walks the window's view tree.
 */
package com.tordetor.NOAANow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts a screen of the app under Robolectric, its host here, and prints what it shows:
 * mvn -q test -Dtest=StartApp [-Dscreen=USRadarView]. Without -Dscreen it starts the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // screen is a class name inside the app package, e.g. -Dscreen=USRadarView starts
        // com.tordetor.NOAANow.USRadarView.
        final String screen = System.getProperty("screen", "");
        final Intent intent;
        if (screen.isEmpty()) {
            final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.tordetor.NOAANow");
            final android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(launcher, 0);
            intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName("com.tordetor.NOAANow", "com.tordetor.NOAANow." + screen);
        }
        // Class.forName fails if the class does not exist, and asSubclass fails if it is not an
        // Activity.
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Runs tasks posted during setup so their results show in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + type.getSimpleName() + "  title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is checked before TextView; its page from loadDataWithBaseURL is printed only if
        // one was loaded.
        if (view instanceof WebView) {
            final ShadowWebView web = shadowOf((WebView) view);
            final ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            System.out.println(indent + "WebView url: " + web.getLastLoadedUrl());
            if (data != null) {
                System.out.println(indent + "WebView page (" + data.baseUrl + "): " + data.data);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // The same indent goes to every child, so nesting does not show in the output.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
