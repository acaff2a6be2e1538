/*
 * Starts HomeActivity through Start, then checks the start screen's buttons and its native ad
 * block. It also checks that the calculator button shows the interstitial before
 * CalculatorActivity opens.
 */
package com.pelvetix.cameracalculator;

import static android.os.Looper.getMainLooper;
import static com.pelvetix.cameracalculator.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startScreenShowsTheButtonsAndOneUnitOfTheLoadedNativeAd() throws Exception {
        HomeActivity home = (HomeActivity) Start.home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_camera).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_cal).getVisibility());

        LinearLayout container = home.findViewById(R.id.native_ad_container);
        assertEquals(1, container.getChildCount());
        // A fresh NativeAd is built only to read the texts it returns, which the views must show.
        NativeAd loaded = new NativeAd(home, home.getString(R.string.fbnativemain));
        assertEquals(loaded.getAdvertiserName(), text(home, R.id.native_ad_title));
        assertEquals(loaded.getAdBodyText(), text(home, R.id.native_ad_body));
        assertEquals(loaded.getAdCallToAction(), text(home, R.id.native_ad_call_to_action));

        // Loading again and running the posted work must still leave one child, so a second load
        // does not add a second ad view.
        home.loadNativeAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void calculatorButtonOpensAnEmptyCalculatorAndShowsTheLoadedInterstitial() throws Exception {
        // As after an earlier scan: the calculator button must not replay it.
        HomeActivity.fromCamera = true;
        HomeActivity.pendingExpression = "1+2";
        Activity home = Start.home();

        home.findViewById(R.id.bt_cal).performClick();
        // The interstitial dialog is up right after the click, before settle brings in the
        // activity the click started.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Stand-in interstitial ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With a null photo, settle builds the activity that the click started and returns it.
        // Input and answer must then both be empty.
        Activity calculator = Start.settle(home, null);
        assertTrue(calculator instanceof CalculatorActivity);
        assertEquals("", text(calculator, R.id.txt_input));
        assertEquals("", text(calculator, R.id.txt_answer));
    }
}
