package com.ixmetia.fingercalculator.customComponent;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the app's ad manager, which wraps the ad SDK: no ad ever loads here. The banner is
 * an empty AdView whose listener is never told of a load, and no interstitial is shown.
 */
public class ThaliaAdManager {

    private static ThaliaAdManager instance;

    public static ThaliaAdManager getInstance() {
        if (instance == null) {
            instance = new ThaliaAdManager();
        }
        return instance;
    }

    public AdView createBanner(Activity activity, BannerListenerInterface listener) {
        return new AdView(activity);
    }

    /**
     * Returns whether an interstitial was shown; when one is, the listener hears of its closing.
     */
    public boolean showInterstitial(int adType, OnInterstitialClosed listener) {
        return false;
    }

    public interface BannerListenerInterface {
        void bannerLoaded(boolean success);
    }

    public interface OnInterstitialClosed {
        void interstitialClosed(int adType);
    }
}
