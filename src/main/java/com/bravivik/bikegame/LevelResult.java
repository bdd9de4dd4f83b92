/*
 * Level-complete panel on the result background, with a completed caption, next-level and list
 * buttons, and the finishing time. The buttons fire ON_NEXT and ON_LIST MessageEvents from the
 * group for a parent listener to handle.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.melvevio.MessageEvent;
import com.melvevio.games.Util;
import com.melvevio.ui.NButton;

public class LevelResult extends Group 
{
	public static final int ON_NEXT = 1;
	public static final int ON_LIST = 2;
	
	/**
	 * time100 is the time in hundredths of a second.
	 */
	public LevelResult(float time100)
	{
		Image bg = BikeGame.createImage("out/result_bg");
		
		addActor(bg);
		
		setSize(bg.getWidth(),bg.getHeight());
		
	
		Image txt = BikeGame.createImage("out/completed");
		
		addActor(txt);
		
		// Positions are in pixels from the background's lower-left corner.
		txt.setPosition(229, 306);
		
		NButton nextBtn = new NButton(BikeGame.getRegion("out/next_level_btn"));
		addActor(nextBtn);
		nextBtn.setPosition(405, 8);
		nextBtn.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				fire(new MessageEvent(ON_NEXT));
			}
		});
		
		NButton listBtn = new NButton(BikeGame.getRegion("out/list_btn"));
		addActor(listBtn);
		listBtn.setPosition(275, 8);
		listBtn.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				fire(new MessageEvent(ON_LIST));
			}
		});
		
		// Integer division splits seconds from hundredths: 1234 gives 12 and 34, shown as "12.34",
		// while 1205 gives 12 and 5, padded to "12.05".
		int sec = ((int) time100)/100;
		int sec100 = (int)(time100 % 100);
		
		String score;
		
		if (sec100 < 10)
		{
			score = sec + ".0" + sec100;
		}
		else
		{
			score = sec + "." + sec100;
		}
		
		
		
		Label timeText = Util.createLabel("Time :", BikeGame.font48, new Color(0x220A02FF));
		addActor(timeText);
		timeText.setPosition(124, 237);
		
		Label timeLabel = Util.createLabel(score +" Sec", BikeGame.font48, new Color(0x220A02FF));
		addActor(timeLabel);
		timeLabel.setPosition(155, 181);
		
	}

}
