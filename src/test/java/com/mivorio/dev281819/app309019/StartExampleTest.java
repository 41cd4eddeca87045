/*
 * Runs the launcher as an end-to-end example. It waits for five rows with icons, checks and prints
 * each title, and follows the row chosen by a system property to the activity that tap starts. It
 * then builds that activity from the same intent and prints its track titles.
 */
package com.mivorio.dev281819.app309019;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the launcher as a device would, prints its rows, taps one and prints the
 * player's tracks. `mvn -B test -Dtest=StartExampleTest -Drow=N` opens row N (0-4).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {

    @Test
    public void launcherListsFivePlayersAndOpensTheTappedOne() throws Exception {
        Host.startStubServer();
        Host host = new Host();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = launcher.getListView();
        // The wait covers both five row views and a drawable in the last row's icon.
        host.until("the launcher icons", () -> rows.getChildCount() == 5
                && ((android.widget.ImageView) rows.getChildAt(4).findViewById(R.id.icon)).getDrawable() != null);
        for (int i = 0; i < 5; i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.title);
            assertTrue(title.getText().length() > 0);
            System.out.println("row " + i + ": " + title.getText());
        }

        // Integer.getInteger reads the row system property and falls back to row 0 when it is
        // unset or not a number.
        int row = Integer.getInteger("row", 0);
        shadowOf(rows).performItemClick(row);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(opened);
        // The started component's class is loaded by name, and asSubclass throws if it is not a
        // ListActivity.
        Class<? extends ListActivity> screen = Class.forName(opened.getComponent().getClassName())
                .asSubclass(ListActivity.class);
        // Building from the launcher's intent gives the player the same extras the tap sent.
        ListActivity player = Robolectric.buildActivity(screen, opened).setup().get();
        host.until("the player's tracks", () -> player.getListAdapter() != null);
        ListAdapter tracks = player.getListAdapter();
        // Whichever player opened must list at least two tracks.
        assertTrue(tracks.getCount() >= 2);
        System.out.println(player.getClass().getSimpleName() + " lists:");
        for (int i = 0; i < tracks.getCount(); i++) {
            System.out.println("  " + ((AudioItem) tracks.getItem(i)).getTitle());
        }
    }
}
