/*
 * Launches Splash with the SIM country set through the telephony shadow. A "de" SIM shows a dialog
 * whose message holds one link and starts nothing until answered. Accepting through the negative
 * button opens GlavnaActivity and is remembered for later launches. Backing out of the dialog
 * finishes the screen with nothing started and asks again next time. A "us" SIM skips the dialog
 * and moves on once its ad load fails, leaving AD at 1. Offline, it moves on after 3000 ms.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 1: the launch, with the cookie dialog for EU users. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void simCountry(String iso) {
        // The SIM country decides whether the cookie dialog appears.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    private String nextScreen() {
        // Throws a NullPointerException when no activity was started, so callers use it only where
        // a start is expected.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void euUserAcceptsCookiesThenReachesTheSoundList() {
        simCountry("de");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Collects every URLSpan over the whole message; exactly one link is required.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The negative button is the accepting one here.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlavnaActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());

        // Accepted once: the next launch asks no more.
        ShadowAlertDialog.reset();
        // A second launch in the same test sees the stored acceptance and shows no dialog.
        Robolectric.buildActivity(Splash.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void euUserWhoDeclinesLeavesAndIsAskedAgain() {
        simCountry("de");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Backing out cancels the dialog, finishes Splash, starts nothing and stores nothing, so
        // the next launch asks again.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(Splash.class).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void userOutsideTheEuGoesStraightOnWhenTheAdFails() {
        simCountry("us");
        Robolectric.buildActivity(Splash.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Runs the failed ad load's callbacks, which move on to the sound list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlavnaActivity.class.getName(), nextScreen());
        // AD reads 1 against a default of 0, so the failure path must write it.
        assertEquals(1, PreferenceDataCollector.readInteger(context, "AD", 0, "SETTING"));
    }

    @Test
    public void offlineTheSoundListOpensAfterThreeSeconds() {
        simCountry("us");
        TestSupport.offline(context);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // 2900 ms then 200 ms more bracket the 3000 ms offline delay: nothing before it, a start
        // after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }
}
