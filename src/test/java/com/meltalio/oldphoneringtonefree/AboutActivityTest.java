/*
 * Robolectric tests for AboutActivity; each test builds the activity from the intent made by
 * AboutActivity.companion.newIntent and runs it through setup. The first test checks the toolbar
 * title, the visible ad banner placed as the holder's first child, and that the back button
 * finishes the screen. It then checks that a screen opened after TestSupport.offline hides its
 * banner. The second test checks that the share menu item starts an activity whose wrapped send
 * intent carries the app name and package.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: AboutActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private AboutActivity open() {
        return Robolectric.buildActivity(AboutActivity.class, AboutActivity.companion.newIntent(context)).setup().get();
    }

    @Test
    public void showsTitleBannerOnlineAndGoesBack() {
        AboutActivity about = open();
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, about.getAdView().getVisibility());
        assertEquals(about.getAdView(), about.getBannerHolder().getChildAt(0));
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());

        // A new screen is opened after going offline, so the banner's visibility is checked on an
        // activity built under that condition.
        TestSupport.offline(context);
        assertEquals(View.GONE, open().getAdView().getVisibility());
    }

    @Test
    public void shareItemOffersTheAppNameAndPackage() {
        AboutActivity about = open();
        assertTrue(shadowOf(about).clickMenuItem(R.id.action_share));
        // The started activity carries the send intent as its EXTRA_INTENT extra, so the text is
        // read from that inner intent.
        Intent send = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Old Phone Ringtones Free"));
        assertTrue(text.contains("com.meltalio.oldphoneringtonefree"));
    }
}
