/*
 * Supplies a default ad request built with no targeting options, and acts as an ad listener whose
 * load-failure callback only passes the error code to the base listener.
 */
package com.quavaren.drau.advertising;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class Ads extends AdListener {

    @SuppressWarnings("unused")
    private static final String TAG = Ads.class.getSimpleName();

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
    }

    public static AdRequest getRequest() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        return adRequest.build();
    }

}
