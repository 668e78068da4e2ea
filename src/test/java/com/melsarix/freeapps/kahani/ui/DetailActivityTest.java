/*
 * Checks the reader screen against the static fields it shares with MainActivity: it must show the
 * item at the given index and raise isShowAd only once scrolled to the end. It also checks that
 * the list screen, while isShowAd is set, shows the interstitial on one resume only and clears the
 * flag. The static fields survive between tests, so each test sets them itself first.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void theReaderShowsTheStoryAtIndexAndReadingToTheEndAsksForTheAd() {
        MainActivity.isShowAd = false;
        // Two hundred copies of the line make the text far taller than the screen, so a scroll of
        // 100 cannot reach the end.
        String text = new String(new char[200]).replace("\0", "A line of the story.\n");
        // The story is put at index 1 so the test fails if the extra is ignored and the default
        // index 0 is read.
        MainActivity.items = Arrays.asList(new Item("First", "", "", false, 0), new Item("Long", "", text, false, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("index", 1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Long", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(text, ((TextView) detail.findViewById(R.id.fullTextView)).getText().toString());

        ScrollView scrollView = detail.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, 100);
        assertFalse(MainActivity.isShowAd);
        // ScrollView clamps scrollTo to its largest offset, so this huge value lands exactly at
        // the bottom.
        scrollView.scrollTo(0, Integer.MAX_VALUE / 2);
        assertTrue(MainActivity.isShowAd);
    }

    @Test
    public void backOnTheListTheInterstitialShowsOnce() {
        // No titles, so the list starts with whatever the store already holds.
        ActivityController<MainActivity> controller = MainActivityTest.start();
        int[] shown = {0};
        controller.get().mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });
        MainActivity.isShowAd = true;
        // Two pause and resume cycles: the first shows the ad and clears the flag, the second must
        // show nothing, giving one closing in all.
        controller.pause().resume().pause().resume();
        assertEquals(1, shown[0]);
        assertFalse(MainActivity.isShowAd);
    }
}
