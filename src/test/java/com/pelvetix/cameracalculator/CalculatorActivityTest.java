/*
 * Opens CalculatorActivity from the start screen before each test, clicks its keys by id and reads
 * the input field, the answer field and the toasts through Robolectric. Each performClick runs its
 * handler at once, so the checks can follow straight after press.
 */
package com.pelvetix.cameracalculator;

import static com.pelvetix.cameracalculator.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    private Activity calculator;
    private EditText input;

    @Before
    public void openTheCalculatorFromTheStartScreen() throws Exception {
        // A null photo means that any camera request made on the way is cancelled.
        calculator = Start.tap(Start.home(), R.id.bt_cal, null);
        input = calculator.findViewById(R.id.txt_input);
    }

    private void press(int... keys) {
        for (int key : keys) {
            calculator.findViewById(key).performClick();
        }
    }

    @Test
    public void keysInsertTheirCharacterAtTheCursor() {
        press(R.id.bt_left, R.id.bt_right, R.id.bt_divide, R.id.bt_7, R.id.bt_8, R.id.bt_9, R.id.bt_multi,
                R.id.bt_4, R.id.bt_5, R.id.bt_6, R.id.bt_minus, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_plus,
                R.id.bt_0, R.id.bt_dot);
        assertEquals("()/789*456-123+0.", input.getText().toString());

        // With the cursor after the bracket, the next key goes in there and the cursor moves past
        // it to 2.
        input.setSelection(1);
        press(R.id.bt_5);
        assertEquals("(5)/789*456-123+0.", input.getText().toString());
        assertEquals(2, input.getSelectionStart());
    }

    @Test
    public void clearEmptiesTheInputAndTheAnswer() {
        press(R.id.bt_1, R.id.bt_plus, R.id.bt_2, R.id.bt_equal);
        // The sum 1+2 is shown as 3.0, the text form of a double.
        assertEquals("3.0", text(calculator, R.id.txt_answer));
        press(R.id.bt_c);
        assertEquals("", input.getText().toString());
        assertEquals("", text(calculator, R.id.txt_answer));
    }

    @Test
    public void backspaceDeletesBeforeTheCursorOrElseTheLastCharacter() {
        // On empty input, backspace leaves the input empty.
        press(R.id.bt_backspace);
        assertEquals("", input.getText().toString());

        press(R.id.bt_1, R.id.bt_2, R.id.bt_plus, R.id.bt_3);
        // Cursor 2 sits after 12, so backspace removes the 2: 12+3 becomes 1+3.
        input.setSelection(2);
        press(R.id.bt_backspace);
        assertEquals("1+3", input.getText().toString());

        // At cursor 0 no character comes before it, so the last character, 3, is removed instead.
        input.setSelection(0);
        press(R.id.bt_backspace);
        assertEquals("1+", input.getText().toString());
    }

    @Test
    public void equalsWritesTheResult() {
        press(R.id.bt_7, R.id.bt_multi, R.id.bt_left, R.id.bt_2, R.id.bt_plus, R.id.bt_4, R.id.bt_right,
                R.id.bt_minus, R.id.bt_8, R.id.bt_divide, R.id.bt_2, R.id.bt_equal);
        // 7*(2+4) is 42 and 8/2 is 4, so 42-4 gives 38.0, and no toast appears.
        assertEquals("38.0", text(calculator, R.id.txt_answer));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void equalsRefusesShortInputAndATrailingOperatorWithAToast() {
        press(R.id.bt_1, R.id.bt_2, R.id.bt_equal);
        assertEquals("Please input valid equation...", ShadowToast.getTextOfLatestToast());
        // The second refusal, for 12+, raises the toast count to 2, and the answer stays empty.
        press(R.id.bt_plus, R.id.bt_equal);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", text(calculator, R.id.txt_answer));
    }

    @Test
    public void theCalculatorShowsItsInterstitialAsSoonAsItLoads() throws Exception {
        // The static flag is cleared before the activity is built on its own, without the start
        // screen. The interstitial dialog must be showing once setup returns.
        HomeActivity.fromCamera = false;
        Robolectric.buildActivity(CalculatorActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Stand-in interstitial ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
