/*
 * Tests the launch screen. A first launch with an empty store seeds 103 bundled stories, each
 * short text one line of at most 180 characters, then opens the PIN screen. A later launch reads
 * the MetaData row from the server, saves play_version and total_item into preferences, and shows
 * an update dialog when the version is newer; otherwise, or offline, it opens PIN after about two
 * seconds. Await.until drives the looper because seeding and the server query finish off the main
 * thread.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsarix.freeapps.kahani.Await;
import com.melsarix.freeapps.kahani.Backend;
import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;
import com.melsarix.freeapps.kahani.util.Utils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchSeedsTheBundledStoriesThenOpensPin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the looper until seeding is done and the splash has finished.
        Await.until(splash::isFinishing);

        List<Item> items = Item.listAll(Item.class);
        assertEquals(103, items.size());
        for (Item item : items) {
            assertTrue(item.getShortText().length() <= 180);
            assertFalse(item.getShortText().contains("\n"));
        }
        assertOpensPin(splash);
    }

    private void assertOpensPin(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the splash with a story stored and one MetaData row on the backend. */
    private SplashActivity laterLaunch(int playVersion) throws Exception {
        // Purged so exactly one MetaData row is found.
        Backend.purge("MetaData");
        Backend.create("MetaData", new JSONObject().put("play_version", playVersion).put("total_item", 7));
        // A stored story makes the launch a later one rather than a first launch that seeds the
        // store.
        if (Item.count(Item.class) == 0) {
            new Item("Stored", "", "", false, 0).save();
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Dialog updateDialog(int shown) {
        // Shown dialogs add up across launches within a test, so the second launch waits for a
        // count of 2.
        Await.until(() -> ShadowDialog.getShownDialogs().size() == shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update dialog hides the rate button and labels its no button Exit App.
        assertEquals(View.GONE, dialog.findViewById(R.id.rateNow).getVisibility());
        assertEquals("Exit App", ((TextView) dialog.findViewById(R.id.no)).getText().toString());
        return dialog;
    }

    @Test
    public void laterLaunchSavesTheMetaDataAndAsksForANewerVersion() throws Exception {
        // In these tests play_version 2 counts as newer and 1 as current.
        SplashActivity splash = laterLaunch(2);
        updateDialog(1).findViewById(R.id.yes).performClick();
        Utils utils = new Utils(splash);
        assertEquals(2, utils.loadIntPreferences("play_version"));
        assertEquals(7, utils.loadIntPreferences("total_item"));
        assertEquals("market://details?id=com.melsarix.freeapps.kahani",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        splash = laterLaunch(2);
        updateDialog(2).findViewById(R.id.no).performClick();
        assertTrue(splash.isFinishing());
        // Exit App finishes the splash without starting anything.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterLaunchOpensPinWhenTheAppIsCurrentOrOffline() throws Exception {
        SplashActivity splash = laterLaunch(1);
        Await.until(splash::isFinishing);
        assertOpensPin(splash);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1900 ms the splash is still open and by 2000 ms it has opened PIN, with no dialog
        // shown on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpensPin(splash);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
