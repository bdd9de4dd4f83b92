package com.melvevio;

import android.app.Activity;

import com.badlogic.gdx.graphics.Texture;

/**
 * Stand-in for the in-game branded-units service (an ad service, not rebuilt here). It keeps its
 * listener and the units it was given and reaches no server, so it reports nothing by itself.
 */
public class GGame {

    private final Listener listener;
    private String[] units;

    public GGame(Activity activity, String gameId, Listener listener) {
        this.listener = listener;
    }

    public void setDebug(boolean debug) {
    }

    public void init(String[] units) {
        this.units = units;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public interface Listener {
        void onUnitClicked(boolean rewarded);

        void updateTexture(String region, Texture texture);
    }
}
