/*
 * Checks the Intro, the level list and the saved scores and progress. It drives the app with
 * GameRunner taps at screen pixels and back keys, and reads the SharedPreferences file "bikee"
 * directly. Preferences seeded before a launch are what the level list must show, and a second
 * GameRunner in one test relaunches the activity to prove that values persist.
 */
package com.bravivik.bikegame;

import static com.bravivik.bikegame.GameRunner.firstOf;
import static com.bravivik.bikegame.GameRunner.get;
import static com.bravivik.bikegame.GameRunner.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.bravivik.bikegame.screens.Intro;
import com.bravivik.bikegame.screens.LevelIcon;
import com.bravivik.bikegame.screens.LevelList;
import com.melvevio.ui.NButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Intro, the level list and the saved data.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void introOpensPageListAndExits() {
        GameRunner game = GameRunner.started(false);
        // The first NButton in the Intro's private overlay must start a view intent with an https
        // address, while the Intro stays up.
        Group overlay = get(game.screen(), "overlay");

        game.tap(firstOf(overlay, NButton.class));
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));
        assertTrue("the round button does not start the game", game.screen() instanceof Intro);

        // A tap at 400,200 opens the list. Back returns to the Intro, and a second Back from the
        // Intro finishes the activity.
        game.tap(400, 200);
        assertTrue(game.screen() instanceof LevelList);
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.screen() instanceof Intro);
        assertFalse(game.activity.isFinishing());
        game.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void levelListLocksLevelsAboveProgressAndShowsBestTimes() {
        // Seeded with commit(), which writes at once, before launch: progress 3, and a score of
        // 1234 that the first icon must show as 12.34.
        savedData().edit().putInt("pg", 3).putInt("s1125132", 1234).commit();
        GameRunner game = GameRunner.started(false);
        game.tap(400, 200);

        Array<LevelIcon> icons = icons(game);
        assertEquals(10, icons.size);
        for (LevelIcon icon : icons) {
            // Icons with ids above the progress of 3 must be disabled and the rest enabled.
            assertEquals(icon.getId() > 3 ? Touchable.disabled : Touchable.enabled, icon.getTouchable());
        }
        // An icon with a score has its time as second label; an icon without one has a single
        // label.
        assertEquals("12.34", labels(icons.get(0)).get(1));
        assertEquals(1, labels(icons.get(1)).size);

        // Tapping the locked fifth icon leaves the list up; the second icon opens a Level with id
        // 2.
        game.tap(icons.get(4));
        assertTrue("a locked icon is inert", game.screen() instanceof LevelList);
        game.tap(icons.get(1));
        assertTrue(game.screen() instanceof Level);
        assertEquals(2, (int) get(game.screen(), "id"));
    }

    @Test
    public void bestTimeAndProgressSurviveANewLaunch() {
        // This launch only sets up BikeGame.data; its runner is not kept.
        GameRunner.started(false);
        BikeGame.data.setScore(4, 2000);
        // 2500 after 2000 must be ignored, since a higher time is worse; the later 1500 replaces
        // 2000.
        BikeGame.data.setScore(4, 2500);
        BikeGame.data.setProgress(5);
        assertEquals("a worse time does not replace a better one", 2000, BikeGame.data.getScore(4));
        BikeGame.data.setScore(4, 1500);

        // After a fresh launch the preferences hold 1500. Progress 5 enables icon index 4 (level
        // 5) and disables index 5, and level 4's icon shows 15.00.
        GameRunner again = GameRunner.started(false);
        assertEquals(1500, savedData().getInt("s4125432", 0));
        again.tap(400, 200);
        Array<LevelIcon> icons = icons(again);
        assertEquals(Touchable.enabled, icons.get(4).getTouchable());
        assertEquals(Touchable.disabled, icons.get(5).getTouchable());
        assertEquals("15.00", labels(icons.get(3)).get(1));
    }

    private static android.content.SharedPreferences savedData() {
        // The test depends on the game using this file name in private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("bikee", Context.MODE_PRIVATE);
    }

    private static Array<LevelIcon> icons(GameRunner game) {
        Stage stage = ((LevelList) game.screen()).stage;
        Array<LevelIcon> icons = new Array<LevelIcon>();
        // The stage's first actor is the icon group; every child is cast to LevelIcon, so any
        // other child type would throw ClassCastException.
        for (Actor item : ((Group) stage.getActors().first()).getChildren()) icons.add((LevelIcon) item);
        return icons;
    }
}
