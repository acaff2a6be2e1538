/*
 * Runs the calculator screen: each keypad button inserts its character into the input field at the
 * cursor, C clears, backspace deletes, and = validates the text and shows the ExpressionEvaluator
 * result. The camera button records a timestamp in e_2.a and calls d_2.a. When onActivityResult
 * later gets request code 3 with RESULT_OK, it passes a file path to scanImage, whose
 * ScanResultListener closes the progress dialog, rewrites X, x and ÷ as operators and presses =
 * itself. When HomeActivity.fromCamera is set, onCreate loads HomeActivity.pendingExpression and
 * evaluates it the same way. An interstitial ad is loaded in onCreate, shown by onAdLoaded as soon
 * as it arrives, and destroyed in onDestroy.
 */
package com.pelvetix.cameracalculator;

import scanner.ScanImageTask;
import scanner.ScanResultCallback;
import util.ProgressHelper;
import evaluator.ExpressionEvaluator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.mikelau.croperino.d_2;
import com.mikelau.croperino.e_2;
import com.mikelau.croperino.f_2;

import java.util.Calendar;

public class CalculatorActivity extends Activity implements View.OnClickListener, InterstitialAdListener {


    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    Button leftParenButton, rightParenButton, dotButton, clearButton;
    Button plusButton, minusButton, divideButton, multiplyButton;
    Button backspaceButton, equalButton;
    EditText inputText;
    TextView answerText;
    ImageView cameraButton;
    Typeface typeface;
    Animation pushAnimation;

    private InterstitialAd interstitialAd;

    /**
     * Creates the interstitial with the placement id from resources and makes this activity its
     * listener, so onAdLoaded shows it as soon as it arrives.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fbintmain));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    protected void exitActivity() {
        finish();
    }

    /**
     * Holds the progress dialog opened by scanImage so that the result handler can close it.
     */
    class ScanResultListener implements ScanResultCallback {

        final ProgressDialog progressDialog;


        ScanResultListener(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        public void onScanResult(final String result) {
            System.out.println("show result: " + result);

            try {
                progressDialog.dismiss();
                // The letters X and x and the sign ÷ are replaced literally, since none of them is
                // a regex metacharacter. A scan of 3x4÷2 becomes 3*4/2 before evaluation.
                String expression = result.replaceAll("X", "*");
                expression = expression.replaceAll("x", "*");
                expression = expression.replaceAll("÷", "/");
                inputText.setText(expression);
                // Placing the cursor at the end first keeps onClick's final cursor step in range.
                // That step tries end + 1, which is out of range, so it falls back to the end.
                inputText.setSelection(inputText.getText().length());

                // Runs the same validation and evaluation as pressing the equal key, including its
                // button animation.
                onClick(equalButton);
            } catch (Exception e) {
                // Exceptions from the dialog, the views or evaluation end here, with a message.
                Toast.makeText(getApplicationContext(), "Scan failed, please try again...", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Opens a progress dialog and passes it, with the file name, to the scan task through a
     * ScanResultListener, which closes the dialog when the result arrives. The task is started
     * with an empty argument array.
     */
    public void scanImage(String fileName) {
        ProgressDialog dialog = ProgressHelper.showProgress(this, "Scanning image...");
        ScanImageTask task =
                new ScanImageTask(new ScanResultListener(dialog), fileName, this);
        task.execute(new byte[][]{});
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 3 are handled, and each only when the result is RESULT_OK. Any
        // other code or result is ignored.
        switch (requestCode) {
            case 1:
                // picture taken: hand it to the cropper
                if (resultCode == RESULT_OK) {
                    d_2.a(f_2.a(), this, true, 0, 0, 0, 0);
                }
                break;
            case 3:
                // cropped picture ready: scan it
                if (resultCode == RESULT_OK) {
                    Uri imagePath = Uri.fromFile(f_2.a());
                    scanImage(f_2.a(getApplicationContext(), imagePath));
                }
                break;
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the ad as soon as it finishes loading. The guard skips a null or unloaded ad.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        interstitialAd.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity, which only finishes this screen.
        exitActivity();
    }

    @Override
    public void onClick(View view) {
        // The cursor position is read before any change. Each insert case puts its character
        // there, and the step after the switch moves the cursor to start + 1, just past it.
        // Pressing 5 in 12 with the cursor at 1 gives 152 with the cursor at 2.
        int start = inputText.getSelectionStart();
        StringBuilder sb;
        view.startAnimation(pushAnimation);
        switch (view.getId()) {
            case R.id.bt_camera:
                // Stores the current time in milliseconds in e_2.a before calling d_2.a with this
                // activity.
                e_2.a = String.valueOf(Calendar.getInstance().getTimeInMillis());
                d_2.a(this);
                break;
            case R.id.bt_left:
                // getText returns the field's editable text. insert changes it in place and
                // returns it, and setText puts it back into the view.
                inputText.setText(inputText.getText().insert(start, "("));
                break;
            case R.id.bt_right:
                inputText.setText(inputText.getText().insert(start, ")"));
                break;
            case R.id.bt_7:
                inputText.setText(inputText.getText().insert(start, "7"));
                break;
            case R.id.bt_8:
                inputText.setText(inputText.getText().insert(start, "8"));
                break;
            case R.id.bt_9:
                inputText.setText(inputText.getText().insert(start, "9"));
                break;
            case R.id.bt_divide:
                inputText.setText(inputText.getText().insert(start, "/"));
                break;
            case R.id.bt_multi:
                inputText.setText(inputText.getText().insert(start, "*"));
                break;
            case R.id.bt_4:
                inputText.setText(inputText.getText().insert(start, "4"));
                break;
            case R.id.bt_5:
                inputText.setText(inputText.getText().insert(start, "5"));
                break;
            case R.id.bt_6:
                inputText.setText(inputText.getText().insert(start, "6"));
                break;
            case R.id.bt_minus:
                inputText.setText(inputText.getText().insert(start, "-"));
                break;
            case R.id.bt_1:
                inputText.setText(inputText.getText().insert(start, "1"));
                break;
            case R.id.bt_2:
                inputText.setText(inputText.getText().insert(start, "2"));
                break;
            case R.id.bt_3:
                inputText.setText(inputText.getText().insert(start, "3"));
                break;
            case R.id.bt_plus:
                inputText.setText(inputText.getText().insert(start, "+"));
                break;
            case R.id.bt_c:
                // Clearing empties both fields. The later setSelection(start + 1) is then out of
                // range and falls back to position 0.
                inputText.setText("");
                answerText.setText("");
                break;
            case R.id.bt_0:
                inputText.setText(inputText.getText().insert(start, "0"));
                break;
            case R.id.bt_dot:
                inputText.setText(inputText.getText().insert(start, "."));
                break;
            case R.id.bt_backspace:
                // An empty field is left as is; otherwise the character before the cursor is
                // removed. With the cursor at 0 the replace range starts at -1 and throws, and the
                // catch removes the last character instead.
                if (inputText.getText().length() > 0) {
                    sb = new StringBuilder(inputText.getText());
                    try {
                        sb.replace(inputText.getSelectionStart() - 1, inputText.getSelectionStart(), "");
                        inputText.setText(sb.toString());
                    } catch (IndexOutOfBoundsException e) {
                        inputText.setText(inputText.getText().subSequence(0, inputText.getText().length() - 1));
                    }
                }
                break;

            case R.id.bt_equal:

                String expression = inputText.getText().toString();
                // Rejects, with a toast, null, any text of two characters or fewer, and text
                // ending in -, +, /, * or a dot. So 12 and 7*8- are refused, while 1+2 is
                // evaluated.
                if (expression == null || expression.length() <= 2 || expression.substring(expression.length() - 1).equalsIgnoreCase("-") || expression.substring(expression.length() - 1).equalsIgnoreCase("+") || expression.substring(expression.length() - 1).equalsIgnoreCase("/") || expression.substring(expression.length() - 1).equalsIgnoreCase("*") || expression.substring(expression.length() - 1).equalsIgnoreCase(".")) {
                    Toast.makeText(getApplicationContext(), "Please input valid equation...", Toast.LENGTH_SHORT).show();
                } else {
                    // The evaluator's result is shown through string concatenation. Exceptions
                    // from evaluate leave this method; onScanResult catches them, but a key press
                    // does not.
                    answerText.setText("" + new ExpressionEvaluator(expression).evaluate());
                }
                break;
        }
        try {
            // Moves the cursor one past where it was. setSelection throws
            // IndexOutOfBoundsException when that is beyond the text, and the catch puts the
            // cursor at the end.
            inputText.setSelection(start + 1);
        } catch (IndexOutOfBoundsException e) {
            inputText.setSelection(inputText.getText().length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All setup is inside one catch. If any step throws, the failure is passed on rather than
        // leaving a screen whose keys do nothing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_calculator);
            loadInterstitialAd();
            pushAnimation = AnimationUtils.loadAnimation(this, R.anim.button_push);
            // Loads a bold font from the app assets, applied below to both text fields and to
            // every keypad button.
            typeface = Typeface.createFromAsset(getAssets(), "arialbd_0.ttf");
            cameraButton = findViewById(R.id.bt_camera);
            inputText = findViewById(R.id.txt_input);
            answerText = findViewById(R.id.txt_answer);
            clearButton = findViewById(R.id.bt_c);
            leftParenButton = findViewById(R.id.bt_left);
            rightParenButton = findViewById(R.id.bt_right);
            divideButton = findViewById(R.id.bt_divide);

            button7 = findViewById(R.id.bt_7);
            button8 = findViewById(R.id.bt_8);
            button9 = findViewById(R.id.bt_9);
            multiplyButton = findViewById(R.id.bt_multi);

            button4 = findViewById(R.id.bt_4);
            button5 = findViewById(R.id.bt_5);
            button6 = findViewById(R.id.bt_6);
            minusButton = findViewById(R.id.bt_minus);

            button1 = findViewById(R.id.bt_1);
            button2 = findViewById(R.id.bt_2);
            button3 = findViewById(R.id.bt_3);
            plusButton = findViewById(R.id.bt_plus);

            button0 = findViewById(R.id.bt_0);
            dotButton = findViewById(R.id.bt_dot);
            backspaceButton = findViewById(R.id.bt_backspace);
            equalButton = findViewById(R.id.bt_equal);
            inputText.setTypeface(typeface);
            answerText.setTypeface(typeface);
            ProgressHelper.configureInputView(inputText);

            cameraButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            leftParenButton.setOnClickListener(this);
            rightParenButton.setOnClickListener(this);
            divideButton.setOnClickListener(this);

            button7.setOnClickListener(this);
            button8.setOnClickListener(this);
            button9.setOnClickListener(this);
            multiplyButton.setOnClickListener(this);

            button4.setOnClickListener(this);
            button5.setOnClickListener(this);
            button6.setOnClickListener(this);
            minusButton.setOnClickListener(this);

            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
            button3.setOnClickListener(this);
            plusButton.setOnClickListener(this);

            button0.setOnClickListener(this);
            dotButton.setOnClickListener(this);
            backspaceButton.setOnClickListener(this);
            equalButton.setOnClickListener(this);

            clearButton.setTypeface(typeface);
            leftParenButton.setTypeface(typeface);
            rightParenButton.setTypeface(typeface);
            divideButton.setTypeface(typeface);

            button7.setTypeface(typeface);
            button8.setTypeface(typeface);
            button9.setTypeface(typeface);
            multiplyButton.setTypeface(typeface);

            button4.setTypeface(typeface);
            button5.setTypeface(typeface);
            button6.setTypeface(typeface);
            minusButton.setTypeface(typeface);

            button1.setTypeface(typeface);
            button2.setTypeface(typeface);
            button3.setTypeface(typeface);
            plusButton.setTypeface(typeface);

            button0.setTypeface(typeface);
            dotButton.setTypeface(typeface);
            backspaceButton.setTypeface(typeface);
            equalButton.setTypeface(typeface);

            // When HomeActivity's camera button set fromCamera, the expression it stored is put in
            // the field and evaluated at once. This happens only after all views and listeners are
            // ready, since onClick needs them.
            if (HomeActivity.fromCamera) {
                inputText.setText(HomeActivity.pendingExpression);
                inputText.setSelection(inputText.getText().length());
                onClick(equalButton);
            }

            // Taking focus away means the field's text changes only through this class's code, not
            // through typing.
            inputText.setFocusable(false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial, which was given this activity as context and listener.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
