/*
 * Level select screen that lays out ten LevelIcon buttons in a 2 by 5 grid over a background.
 * Icons above the saved progress are locked, and unlocked ones show their stored time when it is
 * positive. Clicking an icon stores its id in selectedLevelId before reporting ON_SELECT through
 * call, so the receiver can then read getSelectedLevelId. Back or Escape reports ON_BACK.
 */
package com.bravivik.bikegame.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.melvevio.games.StageGame;
import com.bravivik.bikegame.BikeGame;

public class LevelList extends StageGame{

    public static final int ON_BACK = 1;
    public static final int ON_SELECT = 2;

    private int selectedLevelId;

    private ClickListener iconListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            // The cast holds because each LevelIcon's capture listener makes the icon itself the
            // event target.
            LevelIcon icon = (LevelIcon)event.getTarget();
            selectedLevelId = icon.getId();

            call(ON_SELECT);
        }
    };

    /**
     * Static, and reset each time the icons are built, here to 2 × 5 = 10.
     */
    public static int numLevels;

    @Override
    protected void create() {
      Image bg =  BikeGame.createImage("out/level_list_bg");
      addBackground(bg, true, false);
        createIcons();

    }

    private void createIcons(){
        int row = 2;
        int col = 5;

        int id = 1;

        Group container = new Group();
        container.setTransform(false);

        LevelIcon icon = null;
        Array<LevelIcon> icons = new Array<LevelIcon>();

        // Ids up to progress are open, so with progress 3, ids 1 to 3 are playable and 4 to 10 are
        // locked.
        int progress = BikeGame.data.getProgress();

        for(int y  = 0 ; y < row ; y++){
            for(int x = 0 ; x < col; x++){

                icon = new LevelIcon(id);
                container.addActor(icon);
                icon.setX(x * 150);
                // Icons are laid out downward from y 0: row 0 sits at minus one icon height, row 1
                // another 164 lower, and the columns are 150 apart.
                icon.setY(- icon.getHeight() - y * 164);
                icon.addListener(iconListener);
                icons.add(icon);

                if(id > progress){
                    icon.setLocked(true);
                }else{

                    int score100 = BikeGame.data.getScore(id);
                    if(score100 > 0){
                        icon.setScore100(score100);
                    }

                }

                id++;
            }
        }

        numLevels = icons.size;

        // 600 is the fifth column's x (4 × 150) and 164 is the second row's offset, so adding one
        // icon's size spans the grid; icon here is the last one built.
        container.setWidth(600 + icon.getWidth());
        container.setHeight(164 + icon.getHeight());
        addChild(container);

        centerActorXY(container);

        for (LevelIcon item: icons){
            // Centring used the container's 0 to height box, so every icon is moved up by that
            // height to bring the grid out of negative y and into the box.
            item.moveBy(0,container.getHeight());
        }

    }

    @Override
    public boolean keyDown(int keycode) {
        boolean back = false;
        if (keycode == Input.Keys.BACK||keycode == Input.Keys.ESCAPE) {
            back = true;
            call(ON_BACK);
        } else {
            back = super.keyDown(keycode);
        }

        return back;
    }

    public int getSelectedLevelId() {
        return selectedLevelId;
    }
}
