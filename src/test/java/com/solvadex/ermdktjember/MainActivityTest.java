/*
 * Checks that MainActivity, once created, started and resumed, hides its action bar and forwards
 * straight to the Webview screen.
 */
package com.solvadex.ermdktjember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchHidesTheBarAndOpensWebview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(main.getSupportActionBar().isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // Compares class names because the started Intent only names its target; Robolectric
        // records it without launching Webview.
        assertEquals(Webview.class.getName(), next.getComponent().getClassName());
    }
}
