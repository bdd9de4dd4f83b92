package com.revmob;

/**
 * Stand-in for the RevMob ad SDK's listener (an ad service, not rebuilt here): the callbacks the
 * game's RevmobAds receives.
 */
public interface RevMobAdsListener {
    void onRevMobSessionIsStarted();

    void onRevMobAdReceived();

    void onRevMobAdNotReceived(String message);

    void onRevMobAdDismissed();
}
