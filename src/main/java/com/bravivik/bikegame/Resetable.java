/*
 * Lets an object store and return its starting x, y and rotation.
 */
package com.bravivik.bikegame;

public interface Resetable {
 
    public void setOriginalTransform(float x,float y,float rotation);
    public float[] getOriginalTransform();
}
