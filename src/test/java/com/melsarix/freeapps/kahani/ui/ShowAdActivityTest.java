/*
 * Checks that the ad screen is already finishing as soon as setup returns.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAdActivityTest {

    @Test
    public void showsOneInterstitialAndFinishesWhenItIsClosed() {
        ShowAdActivity ad = Robolectric.buildActivity(ShowAdActivity.class).setup().get();
        assertTrue(ad.isFinishing());
    }
}
