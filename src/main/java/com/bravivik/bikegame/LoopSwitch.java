/*
 * Toggles between two loop sections by activating and deactivating their Box2D bodies. Once both
 * lands are set, the second starts inactive; switchLand swaps to the second, and
 * getOriginalTransform restores the first as the Resetable reset. switched is only cleared here.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class LoopSwitch extends Actor implements Resetable {
	private LoopLand firstLand;
	private LoopLand secondLand;
	
	public int id;
	
	public boolean switched = false;
	

	public LoopSwitch(int id)
	{
		this.id = id;
	}
	
	public void setFirstLand(LoopLand land)
	{
		firstLand = land;
		
		if (secondLand != null)
		{
			build();
		}
	}
	
	public void setSecondLand(LoopLand land)
	{
		secondLand = land;
		
		if (firstLand != null)
		{
			build();
		}
	}
	
	private void build()
	{
		// Runs from whichever setter supplies the second land.
		Array<Body> bodies = secondLand.bodies;
		
		for (Body body : bodies)
		{
			body.setActive(false);
		}
	}
	
	public void switchLand()
	{
		// Needs both lands set; until then firstLand or secondLand is null.
		Array<Body> bodies = secondLand.bodies;
		
		for (Body body : bodies)
		{
			body.setActive(true);
		}
		
		bodies = firstLand.bodies;
		
		for (Body body : bodies)
		{
			body.setActive(false);
		}
	}

	@Override
	public void setOriginalTransform(float x, float y, float rotation) {
		
	}

	@Override
	public float[] getOriginalTransform() {
		// Returns null because the call only restores the starting state and has no transform to
		// report.
		switched = false;
		Array<Body> bodies = secondLand.bodies;
		
		for (Body body : bodies)
		{
			body.setActive(false);
		}
		
		bodies = firstLand.bodies;
		
		for (Body body : bodies)
		{
			body.setActive(true);
		}
		return null;
	}
	
	
}
