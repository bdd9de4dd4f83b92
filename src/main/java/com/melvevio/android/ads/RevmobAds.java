/*
 * Wraps RevMob full-screen ads behind FullAds: the constructor starts a session, the session
 * callback issues the first load when autoLoad is on, and load creates a fullscreen ad whose
 * arrival sets adIsLoaded. show displays an ad only after it has arrived and then drops it, so
 * each ad shows at most once; when it is dismissed a new one is loaded if autoLoad is set. Every
 * SDK event comes through revMobAdsListener, which is also handed to each fullscreen.
 */
package com.melvevio.android.ads;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevmobAds extends FullAds {

    private RevMob revmob;
    private RevMobFullscreen fullscreen;
    private boolean adIsLoaded = false;

    private boolean sessionStarted = false;
    private boolean loadButSessionNotStarted =false;

    private static final String TAG = "RevmobAds";



    private RevMobAdsListener revMobAdsListener = new RevMobAdsListener() {
        @Override
        public void onRevMobSessionIsStarted()
        {
            Gdx.app.log(TAG,"onRevMobSessionIsStarted");
            onSessionStart();
        }

        @Override
        public void onRevMobAdReceived() {
            Gdx.app.log(TAG,"onRevMobAdReceived");
            // Marks the current fullscreen as ready; show and isLoaded read this flag.
            adIsLoaded = true;
            if (listener != null) listener.onCached();
        }

        @Override
        public void onRevMobAdNotReceived(final String s) {
            // Dropping the failed fullscreen sends the next show call down the reload branch.
            Gdx.app.log(TAG,"onRevMobAdNotReceived ," + "=" + s);
            // Called when the ad fails.
            fullscreen = null;
        }

        @Override
        public void onRevMobAdDismissed() { // Called when the ad has been dismissed.

            if (listener != null) listener.onClosed();
            if (autoLoad) load();

        }


    };


    public RevmobAds(Activity activity) {
        super(activity);

        Gdx.app.log(TAG,"init");
        revmob = RevMob.startWithListener(activity,revMobAdsListener);
        RevMob.session();
    }

    @Override
    public void load() {

        Gdx.app.log(TAG,"load ...");
        fullscreen = revmob.createFullscreen(activity,revMobAdsListener);
        // Cleared because the new fullscreen has not arrived yet, even if an older one had.
        adIsLoaded = false;

    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "show");
        if (fullscreen != null) {


            if (adIsLoaded) {
                fullscreen.show();
                // The shown ad is dropped, so a new one is needed; the dismiss callback loads it
                // when autoLoad is on.
                fullscreen = null;
                adIsLoaded = false;
            }
            else {
                Gdx.app.log(TAG, "not yet loaded");
            }

        }
        // The last request failed and nothing else asks again: request one for the next show().
        else if (autoLoad) load();
    }


    /**
     * Records that the session has started and issues the first load when autoLoad is on.
     */
    private void onSessionStart () {
        sessionStarted = true;

        if (autoLoad || loadButSessionNotStarted) {
            loadButSessionNotStarted = false;
            load();
        }
    }

    @Override
    public boolean isLoaded() {
        return adIsLoaded;
    }
}
