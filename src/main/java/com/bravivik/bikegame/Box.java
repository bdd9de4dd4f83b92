/*
 * Physics image body for a crate whose size follows the map rectangle, and which keeps its
 * starting transform for a reset.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.math.Rectangle;

public class Box extends ImageBody  implements Resetable {

    private float ox,oy,orotation;

    public Box(Rectangle rect) {
        super();
        // A width of exactly 64 picks the small box; any other width gives the 128 by 128 box.
        if (rect.width == 64) {
            setImage(BikeGame.getRegion("box"));
            setSize(64,64);
        }
        else {
            setImage(BikeGame.getRegion("box2"));
            setSize(128,128);
        }

    }

    @Override
    public void setOriginalTransform(float x, float y, float rotation) {
        ox = x;
        oy = y;
        orotation = rotation;
    }

    @Override
    public float[] getOriginalTransform() {
        return new float[]{ox, oy, orotation};
    }
}
