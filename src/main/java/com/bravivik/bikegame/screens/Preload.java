/*
 * Loading screen that shows logo.png centred with linear filtering. It owns the texture it
 * creates, so dispose releases that texture after the stage's own cleanup.
 */
package com.bravivik.bikegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.melvevio.games.StageGame;

public class Preload extends StageGame {

    private Texture tex;

    @Override
    protected void create() {

        tex = new Texture(Gdx.files.internal("logo.png"));
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image logo = new Image(tex);
        addChild(logo);

        centerActorXY(logo);

    }

    @Override
    public void dispose() {
        super.dispose();
        tex.dispose();
    }
}
