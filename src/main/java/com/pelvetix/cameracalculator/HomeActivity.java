/*
 * Runs the start screen, with a camera button and a calculator button plus a native ad and an
 * interstitial ad. The camera button sets fromCamera and calls d_2.a. When onActivityResult later
 * gets request code 3 with RESULT_OK, it scans an image, and ScanResultListener rewrites the text
 * into an expression, stores it in the static pendingExpression and opens CalculatorActivity,
 * whose onCreate evaluates it. The calculator button clears fromCamera, opens CalculatorActivity
 * and shows the interstitial if one is loaded. The native ad is requested in onCreate and bound
 * into nativeAdContainer by AdLoadListener. The interstitial is created in onCreate, loaded from
 * onResume and released along with the native ad in onDestroy.
 */
package com.pelvetix.cameracalculator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import scanner.ScanImageTask;
import scanner.ScanResultCallback;
import util.ProgressHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.mikelau.croperino.d_2;
import com.mikelau.croperino.e_2;
import com.mikelau.croperino.f_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends Activity {

    /**
     * Shared ImageLoader instance, initialised with the default configuration in onCreate.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    ImageView cameraButton;

    ImageView calculatorButton;
    Animation pushAnimation;
    DisplayImageOptions displayOptions;
    /**
     * Static state read by CalculatorActivity.onCreate. fromCamera is set by the camera button and
     * cleared by the calculator button, and pendingExpression holds the last scanned expression.
     */
    public static boolean fromCamera = false;
    public static String pendingExpression;

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private InterstitialAd interstitialAd;

    /**
     * Creates the interstitial with the placement id read through con's resources. Its listener
     * ignores every callback, so nothing shows the ad on load, and it is shown only through
     * showInterstitialAd.
     */
    private void initInterstitialAd(Context con) {
        interstitialAd = new InterstitialAd(this, con.getResources().getString(R.string.fbintmain));
        interstitialAd.setAdListener(new InterstitialAdListener(){

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Starts a load only when the ad exists and is not already loaded. onResume calls this, so a
     * load is requested on each return to the screen while none is ready.
     */
    private void loadInterstitialIfNeeded() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }


    /**
     * Requests a native ad. AdLoadListener fills nativeAdContainer once the ad arrives.
     */
    public void loadNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.fbnativemain));
        nativeAd.setAdListener(new AdLoadListener(this));
        nativeAd.loadAd();
    }

    class AdLoadListener implements NativeAdListener{

        /**
         * The activity is used as the context for inflating the ad layout and for building the
         * AdChoices view.
         */
        HomeActivity activity;

        AdLoadListener(HomeActivity activity){
            this.activity = activity;
        }
        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Load failures are only logged, with the error code and message, and the container
            // keeps whatever it held.
            Log.i("jj", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            // Ad error callback
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Inflates with the container as parent for layout parameters but without attaching.
            // The container is emptied first so that an earlier ad view is replaced, and then the
            // new one is added.
            nativeAdView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.pelvetix_ad_unit, nativeAdContainer, false);
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
            }
            nativeAdContainer.addView(nativeAdView);

            AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
            TextView sponsoredLabel = nativeAdView.findViewById(R.id.sponsored_label);
            MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
            // The text fields come from the outer activity's nativeAd field. The call-to-action
            // button keeps its space in the layout but is hidden when the ad has none.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE: View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Add the AdChoices icon
            AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
            LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
            adChoicesContainer.addView(adChoicesView);

            // Only the title and the call-to-action button react to clicks. The ad view, media and
            // icon are also handed to registerViewForInteraction.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            nativeAd.registerViewForInteraction(nativeAdView,nativeAdMedia,nativeAdIcon,
            clickableViews);
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }

    }
    /**
     * Works like CalculatorActivity.scanImage, but its listener hands the result to
     * CalculatorActivity instead of evaluating it here.
     */
    public void scanImage(String fileName) {
        ProgressDialog dialog = ProgressHelper.showProgress(this, "Scanning image...");
        ScanImageTask task =
                new ScanImageTask(new ScanResultListener(dialog), fileName, this);
        task.execute(new byte[][]{});
    }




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
                // X, x and ÷ are replaced literally, turning 3x4÷2 into 3*4/2.
                String expression = result.replaceAll("X", "*");
                expression = expression.replaceAll("x", "*");
                expression = expression.replaceAll("÷", "/");
                // The expression must be stored before startActivity, because CalculatorActivity
                // reads it in onCreate. It evaluates the expression only when fromCamera is true.
                pendingExpression = expression;



                Intent calculator = new Intent(HomeActivity.this, CalculatorActivity.class);
                startActivity(calculator);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Scan failed, please try again...", Toast.LENGTH_SHORT).show();
            }
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 3 with RESULT_OK do anything. Code 3 starts a scan whose result
        // goes to CalculatorActivity.
        switch (requestCode) {
            case 1:
                // picture taken: hand it to the cropper
                if (resultCode == RESULT_OK) {
                    d_2.a(f_2.a(), HomeActivity.this, true, 0, 0, 0, 0);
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
    public void onBackPressed() {
        HomeActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so initInterstitialAd has already set the ad when this runs.
        loadInterstitialIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);
            // Permits everything in this thread's StrictMode policy, so disk and network calls on
            // the main thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            nativeAdContainer = findViewById(R.id.native_ad_container);
            loadNativeAd();
            initInterstitialAd(this);

            pushAnimation = AnimationUtils.loadAnimation(this, R.anim.button_push);

            cameraButton = findViewById(R.id.bt_camera);
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(pushAnimation);
                    // Set before d_2.a runs, so that the CalculatorActivity opened after a scan
                    // evaluates pendingExpression.
                    fromCamera = true;
                    e_2.a = String.valueOf(Calendar.getInstance().getTimeInMillis());
                    d_2.a(HomeActivity.this);
                }
            });


            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            // Uses one placeholder image for loading, for an empty URI and for failure. Images are
            // cached in memory and on disk, EXIF orientation is applied, and bitmaps use RGB_565
            // at two bytes per pixel.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.exit_sample_loading)
                    .showImageForEmptyUri(R.drawable.exit_sample_loading)
                    .showImageOnFail(R.drawable.exit_sample_loading)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();


            calculatorButton = findViewById(R.id.bt_cal);
            calculatorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(pushAnimation);
                    // Clearing fromCamera stops CalculatorActivity from evaluating an old
                    // pendingExpression.
                    fromCamera = false;
                    Intent calculator = new Intent(HomeActivity.this, CalculatorActivity.class);
                    startActivity(calculator);
                    // Shows the interstitial right after starting the calculator, but only when
                    // one has finished loading.
                    showInterstitialAd();
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Releases both ads, so that they and their listeners no longer hold this activity. */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    public void showInterstitialAd() {
        // Does nothing when the ad is missing or not yet loaded, so the calculator opens without
        // an ad.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            return;
        }
        interstitialAd.show();
    }
}
