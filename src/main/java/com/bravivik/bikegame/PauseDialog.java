/*
 * Pause overlay filling w by h: a black cover fades to 70 percent opacity over half a second, and
 * a centred panel reuses the result background's layout with a paused caption. Its next-level
 * button fires ON_RESUME and its list button fires ON_EXIT as MessageEvents from the group.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.melvevio.MessageEvent;
import com.melvevio.ui.NButton;

public class PauseDialog extends Group
{
	public static final int ON_EXIT = 2;
	public static final int ON_RESUME = 1;
	
	public PauseDialog(float w,float h)
	{
		setSize(w,h);
		
		
		// The nine-patch keeps 2-pixel borders fixed while stretching the black region to cover
		// the group.
		NinePatch patch = new NinePatch(BikeGame.getRegion("black"), 2, 2, 2, 2);
		Image cover = new Image(patch);
		cover.setSize(getWidth(), getHeight());
		addActor(cover);
		// The cover starts transparent so the alpha action can fade it in.
		cover.setColor(1, 1, 1, 0);
		cover.addAction(Actions.alpha(0.7f, 0.5f));
		
		Image bg = BikeGame.createImage("out/result_bg");
		
		addActor(bg);
		bg.setX((getWidth() -  bg.getWidth()) / 2);
		bg.setY((getHeight() -  bg.getHeight()) / 2);
	
		Image txt = BikeGame.createImage("out/paused");
		
		addActor(txt);
		
		// These are the same offsets as in LevelResult, added to the centred panel's corner
		// because children here are placed in group coordinates.
		txt.setPosition(bg.getX() +  229,bg.getY() + 306);
		
		NButton nextBtn = new NButton(BikeGame.getRegion("out/next_level_btn"));
		addActor(nextBtn);
		nextBtn.setPosition(bg.getX() +  405, bg.getY() + 8);
		nextBtn.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				fire(new MessageEvent(ON_RESUME));
			}
		});
		
		NButton listBtn = new NButton(BikeGame.getRegion("out/list_btn"));
		addActor(listBtn);
		listBtn.setPosition(bg.getX() +  275, bg.getY() +8);
		listBtn.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				fire(new MessageEvent(ON_EXIT));
			}
		});
		
		
		
	}
}
