/*
 * Drives the PIN screen by tapping its keypad views and reads the outcome from its step and
 * message texts, the stored "pin" preference and the next started activity. start writes a PIN
 * beforehand when given one; with none the screen runs its create flow of entry and confirmation.
 * The tests cover a matching and a mismatched confirmation, entry of a stored PIN with the clear
 * key, and the limit on wrong tries.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    /**
     * Index i holds the view id of digit i, so a digit character maps to its key by subtracting
     * '0'.
     */
    private static final int[] DIGITS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    private PinActivity start(String savedPin) {
        if (savedPin != null) {
            // With null nothing is written, so no PIN is stored and the screen starts in create
            // mode.
            new Utils(RuntimeEnvironment.getApplication()).savePreferences("pin", savedPin);
        }
        return Robolectric.buildActivity(PinActivity.class).setup().get();
    }

    /** Types the digits; "c" taps the clear key. */
    private void type(PinActivity pin, String keys) {
        for (char key : keys.toCharArray()) {
            pin.findViewById(key == 'c' ? R.id.pin_code_button_clear : DIGITS[key - '0']).performClick();
        }
        // Advances the main looper by 500 ms so delayed steps after the fourth digit, such as
        // checking the PIN and switching the step text, have run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String text(PinActivity pin, int id) {
        return ((TextView) pin.findViewById(id)).getText().toString();
    }

    private String pin() {
        return new Utils(RuntimeEnvironment.getApplication()).loadPreferences("pin", null);
    }

    private void assertOpensMain(PinActivity pin) {
        assertTrue(pin.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createPinAsksToConfirmThenSavesItAndOpensTheList() {
        PinActivity pin = start(null);
        assertEquals("Create 4 digit PIN", text(pin, R.id.pin_code_step_textview));
        type(pin, "1234");
        assertEquals("Confirm PIN", text(pin, R.id.pin_code_step_textview));
        // Nothing is saved until the PIN has been confirmed.
        assertNull(pin());
        type(pin, "1234");
        assertEquals("1234", pin());
        assertOpensMain(pin);
    }

    @Test
    public void aConfirmationThatDoesNotMatchStartsOver() {
        PinActivity pin = start(null);
        type(pin, "1234");
        type(pin, "4321");
        assertEquals("PIN does not match", text(pin, R.id.pin_code_textview));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_code_textview).getVisibility());
        // After a mismatch the flow returns to the create step.
        assertEquals("Create 4 digit PIN", text(pin, R.id.pin_code_step_textview));
        assertNull(pin());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void theRightPinOpensTheListAndTheClearKeyTakesBackTheLastDigit() {
        PinActivity pin = start("1345");
        assertEquals("Enter your PIN", text(pin, R.id.pin_code_step_textview));
        // 1 and 2, clear removes the 2, then 3, 4 and 5 give 1345, the stored PIN.
        type(pin, "12c345");
        assertOpensMain(pin);
    }

    @Test
    public void aWrongPinIsRefusedAndTheEleventhErasesThePin() {
        PinActivity pin = start("1234");
        // Ten wrong PINs are each refused while the stored PIN is kept.
        for (int i = 0; i < 10; i++) {
            type(pin, "9999");
        }
        assertEquals("Please, enter correct PIN", text(pin, R.id.pin_code_textview));
        assertFalse(pin.isFinishing());
        assertEquals("1234", pin());
        // The eleventh wrong PIN leaves an empty stored PIN and finishes without opening the list.
        type(pin, "9999");
        assertTrue(pin.isFinishing());
        assertEquals("", pin());
        assertNull(shadowOf(pin).getNextStartedActivity());
    }
}
