/*
 * Stand-in for the ad SDK's banner view, which no registry here serves. It is a plain View that
 * shows nothing and reaches no ad network: loadAd tells the listener that the ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * There is no ad network here, so every request counts as loaded.
     */
    public void loadAd(AdRequest request) {
        if (mAdListener != null) {
            // Called synchronously within loadAd here, whereas the SDK reports a load later, after
            // a network request.
            mAdListener.onAdLoaded();
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mAdListener = null;
    }
}
