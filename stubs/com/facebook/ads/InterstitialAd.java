// Stand-in for the ad service's SDK, which is not rebuilt: a full-screen ad. loadAd delivers a
// placeholder; show() puts it up as a dialog that says it is a stand-in.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    /** Drops the listener and the loaded ad; a load still pending then delivers nothing. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new AlertDialog.Builder(context)
                .setMessage("Stand-in interstitial ad")
                .setOnDismissListener(dialog -> listener.onInterstitialDismissed(this))
                .show();
        listener.onInterstitialDisplayed(this);
    }
}
