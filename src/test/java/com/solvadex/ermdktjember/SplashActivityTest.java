/*
 * Checks that the root of the splash screen's layout draws the dktjember_background drawable
 * resource.
 */
package com.solvadex.ermdktjember;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashShowsItsBackground() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // android.R.id.content wraps what setContentView inflated, so its first child is the
        // layout root; getCreatedFromResId names the resource its background came from.
        View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.dktjember_background, shadowOf(root.getBackground()).getCreatedFromResId());
    }
}
