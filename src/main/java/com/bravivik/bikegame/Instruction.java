/*
 * Full-screen instruction overlay with a translucent white background and two centred pages, using
 * the web variants when BikeGame.webMode is set. A touch anywhere shows the second page, and every
 * later touch fires an ON_CLOSE MessageEvent from the group because step keeps counting. The owner
 * calls dispose to free the background texture.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.melvevio.MessageEvent;

public class Instruction extends Group {
	
	public static final int ON_CLOSE = 1;
	
	private final Image img1;
	private final Image img2;
	private final Texture bgTexture;
	private int step = 1;
	
	public Instruction(float w,float h)
	{
		
		
		setSize(w,h);
		
		// The 128 by 128 fill is stretched to the group's size, and its alpha of 0.8 lets the
		// scene show through.
		Pixmap px = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
		px.setColor(1, 1, 1, 0.8f);
		px.fillRectangle(0, 0, 128,128);
		bgTexture = new Texture(px);
		Image bg = new Image(bgTexture);
		// The Texture holds its own copy of the pixels, so the pixmap can be freed.
		px.dispose();
		bg.setSize(getWidth(),getHeight());
		addActor(bg);
		
		if (BikeGame.webMode)
		{
			img1 = BikeGame.createImage("out/inst1_web");
			img2 = BikeGame.createImage("out/inst2_web");
		}
		else
		{
			img1 = BikeGame.createImage("out/inst1");
			img2 = BikeGame.createImage("out/inst2");
		}
		
		addActor(img1);
		img1.setX((getWidth() - img1.getWidth()) / 2);
		img1.setY((getHeight() - img1.getHeight()) / 2);
		
		addActor(img2);
		img2.setX((getWidth() - img2.getWidth()) / 2);
		img2.setY((getHeight() - img2.getHeight()) / 2);
		
		step1();
		
		addListener(new ClickListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// The first touch makes step 2 and shows the second page; the second, third and
				// later touches all close.
				step++;
				if (step == 2)
				{
					step2();
				}
				else
				{
					fire(new MessageEvent(ON_CLOSE));	
				}
				
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}
	
	private void step1()
	{
		img1.setVisible(true);
		img2.setVisible(false);
	}
	
	private void step2()
	{
		img1.setVisible(false);
		img2.setVisible(true);
	}
	
	public void dispose()
	{
		bgTexture.dispose();
	}
	

}
