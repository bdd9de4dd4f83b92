/*
 * Scene2d actor that draws an Image so that the actor's own x,y is the pivot: the image origin is
 * its centre plus an offset, and draw shifts the image back by that amount before copying the
 * actor's scale, rotation and alpha to it. Nothing is drawn until an image is set.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageBody extends Actor {
	private Image img;
	private float offsetX;
	private float offsetY;
	private Vector2 trans;
	
	public ImageBody(){
		
	}
	
	public ImageBody(TextureRegion region)
	{
		setImage(region);
	}
	
	/**
	 * Offsets set before an image exists are kept and applied by setImage. Example: a 100 by 50
	 * image with offset (10, 0) gets origin (60, 25).
	 */
	public void setOffset(float x,float y)
	{
		offsetX = x;
		offsetY = y;
		if (img != null)
		{
			trans = new Vector2(img.getWidth()/2 + offsetX, img.getHeight()/2 + offsetY);
			img.setOrigin(trans.x, trans.y);
		}
	}
	
	public void setImage(TextureRegion region)
	{
		img = new Image(region);
		setImage(img);
	}
	
	public void setImage(Image image)
	{
		img = image;
		trans = new Vector2(img.getWidth()/2 + offsetX, img.getHeight()/2 + offsetY);
		img.setOrigin(trans.x, trans.y);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (img != null)
		{
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			// With that origin, an actor at (200, 300) draws the image from (140, 275).
			img.setX(getX() - trans.x);
			img.setY(getY() - trans.y);
			img.setScale(getScaleX(),getScaleY());
			img.setRotation(getRotation());
			img.setColor(1, 1, 1, color.a * parentAlpha);
			img.draw(batch, parentAlpha);
		}
		
	}
}
