/*
 * Stage actor that draws a checkpoint animation and switches it once to its open animation.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.melvevio.games.spriter.SpriterClip;

public class CheckPoint extends Actor {

    private SpriterClip clip;
    private boolean hasOpened = false;

    public CheckPoint() {
        clip  = new SpriterClip("scml/checkpoint.scml",BikeGame.getAtlas());
        clip.playAnimation("normal");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1,1,1,1);

        clip.setPosition(getX(),getY());
        // The clip advances by the frame's delta time on each draw, so it only animates while
        // being drawn.
        clip.drawClip(batch, Gdx.graphics.getDeltaTime(), 1);
    }

    /**
     * Later calls do nothing, so the open animation never restarts.
     */
    public void open() {
        if (!hasOpened) {
            hasOpened = true;
            clip.playAnimation("open");
        }
    }

    public boolean hasOpened() {
        return  hasOpened;
    }
}
