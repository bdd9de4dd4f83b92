/*
 * Builds one level button as a Group of three stacked background images and a number label, and
 * switches which image is visible to show the normal, pressed and locked states. A capture
 * listener retargets every event inside the group to the group, so listeners added by the owner
 * see the LevelIcon as the target rather than a child image or label. setLocked adds or removes
 * the press listener and turns touch on or off. setScore100 adds a time badge below the icon.
 */
package com.bravivik.bikegame.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.melvevio.games.Util;
import com.bravivik.bikegame.BikeGame;

/**
 * Numbered level button. It shows pressedBg while pressed, and when locked it shows lockedBg,
 * hides the number and ignores touch.
 */
public class LevelIcon extends Group{

    /**
     * Swaps bg for pressedBg on press and back on release; the super calls keep ClickListener's
     * pressed and click tracking intact.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            bg.setVisible(false);
            pressedBg.setVisible(true);
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            bg.setVisible(true);
            pressedBg.setVisible(false);
            super.touchUp(event, x, y, pointer, button);
        }
    };

    private Image bg;
    private Image pressedBg;
    private Image lockedBg;
    private Label label;
    private int id;

    public LevelIcon(int id){
        // With transform off, the group draws its children at plain offsets without applying its
        // own rotation or scale.
        setTransform(false);

        this.id = id;

        bg = BikeGame.createImage("out/level_icon_bg");
        addActor(bg);
        // The icon takes the size of the normal background, and the label and score badge are
        // centred against this width.
        setSize(bg.getWidth(), bg.getHeight());

        pressedBg = BikeGame.createImage("out/level_icon_bg2");
        addActor(pressedBg);
        pressedBg.setVisible(false);

        lockedBg = BikeGame.createImage("out/level_icon_locked");
        addActor(lockedBg);
        lockedBg.setVisible(false);

        // The label text is the id.
        label = Util.createLabel(id + "",BikeGame.font50,Color.BLACK);
        addActor(label);
        label.setX((getWidth() - label.getWidth())/2);

        // route every event inside the icon to the icon itself
        addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                event.setTarget(LevelIcon.this);
                return true;
            }
        });

        // Every icon starts unlocked, which shows bg, attaches clickListener and enables touch.
        setLocked(false);
    }

    public void setLocked(boolean locked){
        if(locked){
            bg.setVisible(false);
            pressedBg.setVisible(false);
            lockedBg.setVisible(true);

            // Removing the listener and disabling touch together keep a locked icon from ever
            // showing pressedBg.
            removeListener(clickListener);
            setTouchable(Touchable.disabled);
            label.setVisible(false);

        }else{
            bg.setVisible(true);
            pressedBg.setVisible(false);
            lockedBg.setVisible(false);

            addListener(clickListener);
            label.setVisible(true);

            setTouchable(Touchable.enabled);
        }
    }

    public int getId(){
        return id;
    }

    /**
     * time100 counts hundredths of a second, so 1234 gives sec 12 and sec100 34, shown as 12.34,
     * and 1205 gives 12.05 through the hand-added zero.
     */
    public void setScore100(int time100){
        int sec = time100 / 100;
        int sec100 = time100 % 100;
        String score;
        if(sec100 < 10){
            score = sec + ".0" + sec100;
        }else{
            score = sec + "." + sec100;
        }

        // Each call adds another badge and label to the group.
        Image scBg = BikeGame.createImage("out/level_icon_score_bg");
        addActor(scBg);
        // The badge hangs below the icon at y -16, with the score text at -14.
        scBg.setY(-16);
        scBg.setX((getWidth() - scBg.getWidth())/ 2 );

        Label label = Util.createLabel(score,BikeGame.font24,new Color(0xc55824ff));
        addActor(label);
        label.setX((getWidth() - label.getWidth())/ 2);
        label.setY(-14);
    }
}
