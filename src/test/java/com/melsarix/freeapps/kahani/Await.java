package com.melsarix.freeapps.kahani;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until the background work of a job (AsyncTask, Parse) has come back to it.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest dialog is a MaterialDialog whose title or content is the text. */
    public static MaterialDialog dialog(String text) {
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && (text.equals(latest().getTitleView().getText().toString())
                || text.equals(latest().getContentView().getText().toString())));
        return latest();
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
