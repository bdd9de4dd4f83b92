package com.melvevio.games;

import com.badlogic.gdx.Game;

/**
 * Base of the game: a libGDX Game whose screens are StageGame screens.
 */
public abstract class GdxGame extends Game {

    /**
     * Nothing to set up here; subclasses call it through super and build the game after it.
     */
    @Override
    public void create() {
    }
}
