package com.melvevio.games;

/**
 * Holds the listener of StageGame.delayCall.
 */
public class Delayer {

    /**
     * Called once, on the game's thread, when the delay has passed.
     */
    public interface Listener {
        void onDelay();
    }
}
