/*
 * Stage actor for the finish line: draws its animation, switches it once to the open animation,
 * and builds ten fire images that callers get through getFires and place themselves.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.melvevio.games.spriter.SpriterClip;

public class Finish extends Actor {

    private SpriterClip clip;
    private boolean hasOpened = false;
    private Array<FinishFire> fires = new Array<FinishFire>();

    public Finish() {
        clip  = new SpriterClip("scml/finish.scml",BikeGame.getAtlas());
        clip.playAnimation("normal");

        // Counts down from 10 to 1, so ten fires are made.
        for (int i = 10;  i >0; i --) {
            fires.add(new FinishFire(BikeGame.getRegion("finish_fire")));
        }
    }

    /**
     * Returns the array itself, so callers share the same fire instances.
     */
    public Array<FinishFire> getFires() {
        return fires;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1,1,1,1);

        clip.setPosition(getX(), getY());
        clip.drawClip(batch,Gdx.graphics.getDeltaTime(),1);
    }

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
