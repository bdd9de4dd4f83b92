/*
 * Image used for each finish line fire built by Finish.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FinishFire extends Image {

    public FinishFire(TextureRegion region) {
        super(region);
    }
}
