/*
 * Robolectric tests of the list screen against the local Sugar store and, for sync, the Parse
 * server that Backend talks to. They cover list order and read marking, the rate-us menu, the two
 * back-button behaviours chosen by the launch count in preferences, and downloading new verified
 * stories on launch or from the sync menu. start saves items before setup, and the tests check
 * order through the static MainActivity.items. Server tests purge the Item class first and wait
 * with Await, since the downloads finish off the main thread and report back through dialogs.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.melsarix.freeapps.kahani.Await;
import com.melsarix.freeapps.kahani.Backend;
import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;
import com.melsarix.freeapps.kahani.util.Utils;
import com.orm.SugarRecord;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Store URI expected from the rate actions when a store app can handle it.
     */
    private static final String STORE = "market://details?id=com.melsarix.freeapps.kahani";

    static ActivityController<MainActivity> start(String... titles) {
        for (String title : titles) {
            // Saved before setup so the activity's first load already finds them; with no titles
            // nothing is added.
            new Item(title, title + " in short", title + " in full", false, 0).save();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs queued main-looper work so the list has been laid out and its rows exist as
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private View row(MainActivity main, int position) {
        // getChildAt counts attached rows, which matches the adapter position only while the list
        // is unscrolled, as it is in these short lists.
        return ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private String title(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.titleTextView)).getText().toString();
    }

    private String nextStarted(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void theListShowsNewestFirstAndATapMarksTheStoryReadAndOpensIt() {
        // New is saved after Old and so gets the larger id; the list must show it first.
        ActivityController<MainActivity> controller = start("Old", "New");
        MainActivity main = controller.get();
        assertEquals("New", title(main, 0));
        assertEquals("Old", title(main, 1));
        assertEquals(1f, row(main, 0).getAlpha(), 0);

        row(main, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The index is the position in MainActivity.items, which DetailActivity reads.
        assertEquals(0, open.getIntExtra("index", -1));
        // Reloaded from the database by id, so this checks that the read flag was saved and not
        // only set in memory.
        assertTrue(Item.findById(Item.class, MainActivity.items.get(0).getId()).isReaded());

        // The row is dimmed only after a pause and resume, when the list is loaded and bound
        // again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, row(main, 0).getAlpha(), 0);
        assertEquals(1f, row(main, 1).getAlpha(), 0);
    }

    @Test
    public void rateUsOpensTheStoreAppOrElseTheWebPage() {
        MainActivity main = start().get();
        shadowOf(main).clickMenuItem(R.id.action_rateus);
        // Without activity checks Robolectric records any started intent, so the store URI counts
        // as opened.
        assertEquals(STORE, nextStarted(main));

        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.melsarix.freeapps.kahani"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web URL only, and checkActivities makes starting an
        // unhandled intent throw, so the store URI now fails and the screen must fall back to this
        // web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_rateus);
        assertEquals(web.getDataString(), nextStarted(main));
    }

    @Test
    public void onEveryFourthLaunchBackAsksBeforeExiting() {
        // With count 3 stored before launch, this launch is one on which back opens the exit
        // dialog instead of the toast.
        new Utils(RuntimeEnvironment.getApplication()).saveIntPreferences("count", 3);
        MainActivity main = start().get();
        main.onBackPressed();
        // No closes the dialog and keeps the app open.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Rate Now opens the store without finishing the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateNow).performClick();
        assertEquals(STORE, nextStarted(main));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherwiseBackExitsOnlyWhenPressedTwiceWithinTwoSeconds() throws InterruptedException {
        MainActivity main = start().get();
        main.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // Waits past the two-second window, so the next press shows the toast again instead of
        // exiting.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Stores the 103 bundled stories and the given number of downloaded ones, and sets total_item. */
    private void store(int downloaded, int totalItem) {
        List<Item> items = new ArrayList<>();
        // The first 103 get n 0 like bundled stories, the rest n 1 like downloaded ones.
        for (int i = 0; i < 103 + downloaded; i++) {
            items.add(new Item("Stored " + i, "", "", false, i < 103 ? 0 : 1));
        }
        SugarRecord.saveInTx(items);
        // The tests below show the launch dialog with no downloaded story and total_item 1, and no
        // dialog with one downloaded and total_item 1.
        new Utils(RuntimeEnvironment.getApplication()).saveIntPreferences("total_item", totalItem);
    }

    private void serve(String title, boolean verified) throws Exception {
        // The text holds a newline, which the short text built from it drops, as the first sync
        // test checks.
        Backend.create("Item", new JSONObject().put("title", title).put("text", title + "\nin full").put("isVerified", verified));
    }

    @Test
    public void whenTheServerHasNewStoriesYesDownloadsThem() throws Exception {
        // Purged so rows left by earlier tests do not count.
        Backend.purge("Item");
        serve("Unverified", false);
        serve("Verified", true);
        store(0, 1);
        MainActivity main = start().get();
        Await.dialog("New Stories Available").getActionButton(DialogAction.POSITIVE).performClick();
        Await.dialog("added 1 new stories");
        // Only the verified row is downloaded: 103 bundled plus 1 gives 104.
        assertEquals(104, Item.count(Item.class));
        assertEquals("Verified", MainActivity.items.get(0).getTitle());
        // The short text is the full text with its newline removed.
        assertEquals("Verifiedin full", MainActivity.items.get(0).getShortText());
    }

    @Test
    public void syncFetchesTheVerifiedStoriesPastThoseDownloadedTenAtATime() throws Exception {
        Backend.purge("Item");
        // Twelve verified rows against one already downloaded: the first sync takes ten (Verified
        // 2 to 11), the second one (Verified 12), the third none, for 103 + 1 + 10 + 1 = 115 in
        // the end.
        for (int i = 1; i <= 12; i++) {
            serve("Verified " + i, true);
        }
        serve("Unverified", false);
        store(1, 1);
        MainActivity main = start().get();
        // One downloaded story against total_item 1 means no launch dialog, so only the sync menu
        // downloads here.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        shadowOf(main).clickMenuItem(R.id.action_sync);
        Await.dialog("added 10 new stories");
        assertEquals("Verified 11", MainActivity.items.get(0).getTitle());
        // Newest first, so position 0 holds Verified 11 and position 9 Verified 2.
        assertEquals("Verified 2", MainActivity.items.get(9).getTitle());
        // The stored downloaded row plus the ten new ones give 11 rows with n = 1.
        assertEquals(11, Item.find(Item.class, "n = ?", "1").size());

        shadowOf(main).clickMenuItem(R.id.action_sync);
        Await.dialog("added 1 new stories");
        assertEquals("Verified 12", MainActivity.items.get(0).getTitle());

        shadowOf(main).clickMenuItem(R.id.action_sync);
        Await.dialog("Up to date !");
        assertEquals(115, Item.count(Item.class));
    }

    /** Sets a static field of the Parse SDK and gives back its value before. */
    private static Object setParse(String className, String fieldName, Object value) throws Exception {
        // Reflection on private static fields of the Parse SDK; the class and field names must
        // exist in the SDK on the test classpath.
        Field field = Class.forName("com.parse." + className).getDeclaredField(fieldName);
        field.setAccessible(true);
        Object before = field.get(null);
        field.set(null, value);
        return before;
    }

    @Test
    public void aSyncThatCannotReachTheServerClosesItsProgressAndSaysSo() throws Exception {
        // Nothing listens on port 1, so each request fails at once, and a 1 ms retry delay keeps
        // Parse's retries short.
        Object server = setParse("ParseRESTCommand", "server", new URL("http://127.0.0.1:1/parse/"));
        Object retryDelay = setParse("ParseRequest", "defaultInitialRetryDelay", 1L);
        try {
            store(0, 0);
            MainActivity main = start().get();
            shadowOf(main).clickMenuItem(R.id.action_sync);
            Await.dialog("Oops");
            // The progress dialog must be dismissed on failure, not only on success.
            assertFalse(main.progressDialog.isShowing());
        } finally {
            // Restored in finally so later tests in the same JVM reach the real server again.
            setParse("ParseRESTCommand", "server", server);
            setParse("ParseRequest", "defaultInitialRetryDelay", retryDelay);
        }
    }
}
