// Stand-in for the ad service's SDK, which is not rebuilt: the events of a native ad.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
