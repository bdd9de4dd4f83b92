/*
 * Shows a stick as a nine-patch image sized to a rectangle and centred on the group's origin, and
 * records a starting transform for the Resetable interface.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Stick extends Group implements Resetable {

    private float ox;
    private float oy;
    private float orotation;


    public Stick(Rectangle rect) {
        NinePatch patch = new NinePatch(BikeGame.getRegion("stick"), 5, 5, 3, 3);
        Image image = new Image(patch);
        image.setWidth(rect.width);
        image.setHeight(rect.height);
        this.addActor(image);
        // Offsetting by half the size centres the image on the group origin, so the group's
        // position marks the stick's centre.
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
        // The group size is a square twice the stick's width, not its height.
        setSize(rect.width * 2, rect.width * 2);
    }

    public void setOriginalTransform(float x, float y, float rotation) {
        this.ox = x;
        this.oy = y;
        this.orotation = rotation;
    }

    public float[] getOriginalTransform() {
        return new float[]{ox, oy, orotation};
    }
}
