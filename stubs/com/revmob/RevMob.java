package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * Stand-in for the RevMob ad SDK (an ad service, not rebuilt here). It reaches no server: the
 * session starts and every requested ad arrives at once, each reported to the listener it was
 * given on the UI thread, as the SDK does.
 */
public class RevMob {

    private static RevMob instance;
    private final RevMobAdsListener listener;

    private RevMob(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener) {
        instance = new RevMob(listener);
        return instance;
    }

    /**
     * Reports the session started to the listener given to startWithListener.
     */
    public static void session() {
        final RevMobAdsListener listener = instance.listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobSessionIsStarted();
            }
        });
    }

    /**
     * Requests an ad; the listener hears it was received.
     */
    public RevMobFullscreen createFullscreen(Activity activity, final RevMobAdsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobAdReceived();
            }
        });
        return new RevMobFullscreen(listener);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
