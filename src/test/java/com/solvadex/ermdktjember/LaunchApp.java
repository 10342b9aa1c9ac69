/*
 * Runs the launch path under Robolectric: MainActivity starts, the screen it forwards to is built
 * from that same Intent, and the result is printed, not asserted.
 */
package com.solvadex.ermdktjember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android's launcher would, with Robolectric as the host: mvn -q test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null here if MainActivity started nothing, which would fail on the next line.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Resolves the target from the Intent's component name, so whatever MainActivity forwards
        // to gets built; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity top = Robolectric.buildActivity(screen, next).setup().get();

        WebView webView = top.findViewById(R.id.webview);
        System.out.println("On top: " + top.getClass().getName());
        System.out.println("Loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Page bridge \"Android\": " + (shadowOf(webView).getJavascriptInterface("Android") != null ? "registered" : "missing"));
    }
}
