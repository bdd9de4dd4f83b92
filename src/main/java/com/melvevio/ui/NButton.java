package com.melvevio.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * An image button drawn darker while it is held. Callers add their own ClickListener.
 */
public class NButton extends Image {
    private final ClickListener pressListener = new ClickListener();

    public NButton(TextureRegion region) {
        super(region);
        addListener(pressListener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float c = pressListener.isVisualPressed() ? 0.6f : 1f;
        setColor(c, c, c, getColor().a);
    }
}
