package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsarix.freeapps.kahani.Await;
import com.melsarix.freeapps.kahani.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchSeedsTheBundledStoriesThenOpensPin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Await.until(splash::isFinishing);

        List<Item> items = Item.listAll(Item.class);
        assertEquals(103, items.size());
        for (Item item : items) {
            assertTrue(item.getShortText().length() <= 180);
            assertFalse(item.getShortText().contains("\n"));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
    }
}
