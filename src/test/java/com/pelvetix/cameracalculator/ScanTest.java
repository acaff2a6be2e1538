/*
 * Runs the scan flow from a camera button. Start.settle copies the test photo to the camera's
 * output file, answers the crop request and waits while the progress dialog shows; then the
 * calculator's input and answer are read. The first two tests start OcrServer on port 8765
 * beforehand.
 */
package com.pelvetix.cameracalculator;

import static com.pelvetix.cameracalculator.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ocr.OcrServer;

/** The photo scan end to end, with the OCR stand-in on the port of R.string.ocr_url. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static final String PHOTO = "src/test/resources/sum-12x3.png";

    private HttpServer ocr;

    /**
     * Stops the server after each test that started one, so the next test can bind the same port.
     */
    @After
    public void stopTheOcrService() {
        if (ocr != null) {
            ocr.stop(0);
        }
    }

    @Test
    public void cameraOnTheStartScreenOpensTheCalculatorWithTheScannedSumWorkedOut() throws Exception {
        ocr = OcrServer.start(8765);
        Activity calculator = Start.tap(Start.home(), R.id.bt_camera, PHOTO);
        assertTrue(calculator instanceof CalculatorActivity);
        // Blanks are stripped before comparing, so only the recognised characters count.
        assertEquals("12*3", text(calculator, R.id.txt_input).replace(" ", ""));
        assertEquals("36.0", text(calculator, R.id.txt_answer));
    }

    @Test
    public void cameraKeyOfTheCalculatorPutsTheScannedSumInAndWorksItOut() throws Exception {
        ocr = OcrServer.start(8765);
        Activity calculator = Start.tap(Start.home(), R.id.bt_cal, null);
        // The calculator's own camera key keeps the same activity in front instead of opening a
        // new one.
        assertSame(calculator, Start.tap(calculator, R.id.bt_camera, PHOTO));
        assertEquals("12*3", text(calculator, R.id.txt_input).replace(" ", ""));
        assertEquals("36.0", text(calculator, R.id.txt_answer));
    }

    @Test
    public void withoutTheOcrServiceTheCalculatorOpensEmptyWithTheToast() throws Exception {
        // No server is listening, so the scan gives empty text. The calculator then opens with
        // empty input and the toast for invalid input.
        Activity calculator = Start.tap(Start.home(), R.id.bt_camera, PHOTO);
        assertEquals("", text(calculator, R.id.txt_input));
        assertEquals("Please input valid equation...", ShadowToast.getTextOfLatestToast());
    }
}
