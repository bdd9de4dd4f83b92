/*
 * Plain holder for one loop section's bodies, with its type and id.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

public class LoopLand
{
	public Array<Body> bodies;
	public int type;
	public int id;
}
