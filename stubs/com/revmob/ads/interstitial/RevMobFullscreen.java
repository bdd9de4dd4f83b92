package com.revmob.ads.interstitial;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

/**
 * Stand-in for the RevMob SDK's full-screen ad (an ad service, not rebuilt here): showing it
 * reports the ad dismissed to its listener, as if the player closed it at once.
 */
public class RevMobFullscreen {

    private final RevMobAdsListener listener;

    public RevMobFullscreen(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void show() {
        RevMob.post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobAdDismissed();
            }
        });
    }
}
