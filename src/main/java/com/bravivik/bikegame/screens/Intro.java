/*
 * Title screen that stacks a background, a title at the top centre and a tap-to-start image near
 * the lower right. A touch anywhere on the stage reports ON_START through call, and Back or Escape
 * reports ON_BACK, leaving the choice of next screen to whoever receives these codes. An overlay
 * button opens a social page in the system browser.
 */
package com.bravivik.bikegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.melvevio.games.StageGame;
import com.melvevio.ui.NButton;
import com.bravivik.bikegame.BikeGame;

public class Intro extends StageGame {

	 private static final String TAG = "Intro";
	public static final int ON_START = 1;
     public static final int ON_BACK = 2;

	@Override
	protected void create() {
        Image bg = BikeGame.createImage("out/intro_bg");
        addBackground(bg, true, false);

       Image title = BikeGame.createImage("out/title");
        addChild(title);
        centerActorX(title);
        title.setY(getHeight() - title.getHeight());

       Image tap = BikeGame.createImage("out/tap_to_start");
        addChild(tap);
        // Right edge sits 50 units in from the stage width, and the bottom sits 40 units up.
        tap.setX(getWidth() - tap.getWidth() - 50);
        tap.setY(40);

        // The listener sits on the stage itself rather than an actor, so a touch anywhere starts;
        // returning super's result keeps ClickListener's own press tracking.
        stage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Gdx.app.log(TAG, "Start");
            call(ON_START);
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        NButton fbBtn  = new NButton(BikeGame.getRegion("out/fb_btn"));
        addOverlayChild(fbBtn);
        fbBtn.setPosition(30,30);
        fbBtn.addListener(new ClickListener(){
        @Override
        public void clicked(InputEvent event, float x, float y) {
        Gdx.net.openURI("https://www.social.example/gamestudio");
        }
        });
	}

    @Override
    public boolean keyDown(int keycode) {
        boolean back = false;
        // Back or Escape is consumed here by returning true after ON_BACK; every other key falls
        // through to StageGame's handling.
        if (keycode == Input.Keys.BACK||keycode == Input.Keys.ESCAPE) {
            back = true;
            call(ON_BACK);

        } else {
            back = super.keyDown(keycode);
        }

        return back;
    }
}
