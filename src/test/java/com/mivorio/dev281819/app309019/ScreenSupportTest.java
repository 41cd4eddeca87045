/*
 * Checks Audio34652's screen support under Robolectric. It covers the action bar's title and
 * colours, the About dialog and its store link, the blink of the current time while paused, and
 * the order of analytics calls over one activity lifecycle. Every test makes a new Host first, and
 * the blink test also starts the stub server so the playlist can expand to six rows.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Action bar, About, the paused-time blink and analytics of Audio34652. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {

    @Test
    public void actionBarShowsTheAppNameInTheThemeColourAndOpensAbout() {
        new Host();
        Audio34652 screen = Robolectric.buildActivity(Audio34652.class).setup().get();
        assertEquals("Tone Player", screen.getSupportActionBar().getTitle());
        // The bar's background colour is read by reflection from the private mContainerView and
        // its mBackground, and the status bar must use the same colour.
        Object bar = ReflectionHelpers.getField(screen.getActionBar(), "mContainerView");
        assertEquals(ActionBarHelper.THEME_COLOR, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        assertEquals(ActionBarHelper.THEME_COLOR, screen.getWindow().getStatusBarColor());
        // Its menu opens About.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Mivorio", ((TextView) about.findViewById(R.id.app_developer)).getText().toString());
        // Tapping the logo in About must start a VIEW intent naming this app's own package.
        about.findViewById(R.id.mivorio_logo).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
    }

    @Test
    public void timeBlinksWhilePausedAndShowsAgainOnPlay() throws Exception {
        Host.startStubServer();
        Host host = new Host();
        Audio34652 screen = Robolectric.buildActivity(Audio34652.class).setup().get();
        host.until("the expanded playlist", () -> screen.audioService != null
                && screen.getListAdapter() != null && screen.getListAdapter().getCount() == 6);
        shadowOf(screen.getListView()).performItemClick(0);
        host.until("playback", () -> screen.audioService.isPlaying());
        View time = screen.findViewById(R.id.time_current);
        screen.findViewById(R.id.pause).performClick();
        // Once the time is hidden, each further 500 ms of looper time flips it, first to visible
        // and then to hidden again.
        host.until("the blink", () -> time.getVisibility() == View.INVISIBLE);
        idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.until("playback again", () -> screen.audioService.isPlaying());
        // Play shows the time at once, and it is still visible a full second later, so the
        // blinking has stopped.
        assertEquals(View.VISIBLE, time.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void analyticsRecordsTheLifecycle() {
        new Host();
        // Earlier calls are cleared, so the list holds only this activity's lifecycle.
        AnalyticsTracker.clearCalls();
        ActivityController<Audio34652> controller = Robolectric.buildActivity(Audio34652.class).setup();
        controller.pause().stop().destroy();
        // pauseSession must fall between resumed and paused, and stopSession must come before
        // destroyed; no stopped entry is expected.
        assertEquals(Arrays.asList("onActivityCreated Audio34652", "onActivityStarted Audio34652",
                "onActivityResumed Audio34652", "pauseSession", "onActivityPaused Audio34652", "stopSession",
                "onActivityDestroyed Audio34652"), AnalyticsTracker.getCalls());
    }

    /**
     * Runs the main looper forward by the given time, running anything posted within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
