/*
 * Drives whole levels through GameRunner, which launches the Android activity under Robolectric
 * and runs frames one at a time, and reads the level's private state by reflection through
 * GameRunner.get. Each test opens a level with open(), which waits for the PLAY state except on
 * level 1, where the instruction overlay pauses play first. Inputs are held touches at x 600
 * (right half of the 800x480 view) or x 200 (left half), accelerometer readings from tilt and key
 * events. Assertions then read state, timers, bodies and overlay actors. wheelieUntilFail combines
 * a back tilt with a held right touch until the state turns FAIL.
 */
package com.bravivik.bikegame;

import static com.bravivik.bikegame.GameRunner.get;
import static com.bravivik.bikegame.GameRunner.firstOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.bravivik.bikegame.screens.LevelList;
import com.melvevio.android.ads.RevmobAds;
import com.melvevio.ui.NButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level, from its load to its finish, played through the Android start.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    /**
     * Compared with the int that state() reads from Level's private state field.
     */
    private static final int PLAY = 1;
    private static final int FAIL = 2;
    private static final int PAUSE = 4;

    /**
     * Assigned by open() or by the tester test; state(), player(), rider() and bodies() all read
     * from level, so they must not run before it is set.
     */
    private GameRunner game;
    private Level level;

    @Test
    public void levelOneBuildsItsWorldAndShowsTheInstructions() {
        // Level 1 is opened without waiting for PLAY, so the please-wait actor can still be seen
        // on the overlay.
        open(false, 1);
        Group overlay = level.overlay;
        Actor pleaseWait = get(level, "pleaseWait");
        assertSame(overlay, pleaseWait.getParent());
        // Within 60 frames the level must reach PLAY, and by then pleaseWait must have left its
        // parent.
        game.until(() -> state() == PLAY, 60);
        assertEquals(null, pleaseWait.getParent());

        int land = 0;
        // Counts bodies whose UserData name equals Level.LAND; bodies without user data are
        // skipped before the cast.
        for (Body body : bodies()) {
            if (body.getUserData() != null && Level.LAND.equals(((UserData) body.getUserData()).name)) land++;
        }
        assertTrue(land >= 2);
        assertNotNull(player().getBody());
        assertNotNull(rider().getBody());
        assertNotNull(get(level, "finishBody"));

        // The instructions come after play has begun. While they show, the state is PAUSE. The
        // first tap at the view centre leaves the Instruction actor in place, and the second
        // removes it and play resumes.
        game.until(() -> firstOf(overlay, Instruction.class) != null, 150);
        assertEquals(PAUSE, state());
        game.tap(400, 240);
        assertNotNull(firstOf(overlay, Instruction.class));
        game.tap(400, 240);
        assertEquals(null, firstOf(overlay, Instruction.class));
        assertEquals(PLAY, state());

        // The stone gets its own empty World, so it adds no body to the level's physics; only its
        // culling is checked.
        Stone stone = new Stone(new World(new Vector2(), true), 0, 0);
        level.stage.addActor(stone);
        OrthographicCamera camera = level.camera;
        // The stone sits 0.35 of the visible world width right of the camera centre. The view
        // spans 0.5 of that width each side, so the stone lies in the right outer quarter, between
        // 0.25 and 0.5.
        stone.setPosition(camera.position.x + camera.viewportWidth * camera.zoom * 0.35f, camera.position.y);
        game.frames(12);
        assertFalse("a stone in the outer quarter of the view is on screen", stone.culled);
    }

    @Test
    public void touchesAccelerateAndBrakeAndTiltLeans() {
        // Level 2 with an accelerometer registered, so tilt() has a sensor to report for.
        open(true, 2);
        float x = player().getBody().getPosition().x;
        // Holding the right half for 60 frames, one simulated second, must move the bike over 3
        // world units and bring time100 to about 100 hundredths, within 5.
        game.press(600, 240);
        game.frames(60);
        assertTrue(player().getBody().getPosition().x > x + 3);
        assertNotEquals("0.00", ((Label) get(level, "timeLabel")).getText().toString());
        assertEquals(100, (float) get(level, "time100"), 5);
        game.release(600, 240);

        // A left-half press must more than halve the forward speed within 30 frames.
        float speed = player().getBody().getLinearVelocity().x;
        game.press(200, 240);
        game.frames(30);
        assertTrue(player().getBody().getLinearVelocity().x < speed / 2);
        game.release(200, 240);

        // The baselines a0 and r0 are taken after 90 frames with no input.
        game.frames(90);
        float a0 = player().getBody().getAngle();
        float r0 = rider().getBody().getAngle();
        // The rider's angle is sampled every frame and the peak is kept, so a lean that springs
        // back still passes if it once exceeded 0.15 rad.
        game.tilt(-9.8f);
        float lean = r0;
        for (int i = 0; i < 30; i++) {
            game.frames(1);
            lean = Math.max(lean, rider().getBody().getAngle());
        }
        assertTrue("the rider leans back", lean > r0 + 0.15f);
        // With the back tilt still held, a right-half press must raise the bike's angle by more
        // than 0.04 rad.
        game.press(600, 240);
        game.frames(30);
        assertTrue("the bike leans back", player().getBody().getAngle() > a0 + 0.04f);
        game.release(600, 240);
        // After a zero reading and one frame, the rider's private leaningBack flag must be false.
        game.tilt(0);
        game.frames(1);
        assertFalse(get(rider(), "leaningBack"));
    }

    @Test
    public void failureAfterACheckpointRestartsThereWithItsTime() {
        open(true, 2);
        // Looked up before the run: the first CheckPoint among the stage root's direct children.
        CheckPoint checkPoint = firstOf(level.stage.getRoot(), CheckPoint.class);
        wheelieUntilFail();

        assertTrue(checkPoint.hasOpened());
        // After the restart, time100 must resume within 2 of lastMark, and the bike must stand
        // within 0.5 units of the checkpoint's x, converted from stage pixels by dividing by
        // Level.WORLD_SCALE.
        float mark = get(level, "lastMark");
        assertTrue(mark > 0);
        game.until(() -> state() == PLAY, 150);
        assertEquals(mark, (float) get(level, "time100"), 2);
        assertEquals(checkPoint.getX() / Level.WORLD_SCALE, player().getBody().getPosition().x, 0.5f);
    }

    @Test
    public void riderHittingTheLandFailsAndEveryFourthFailureShowsAnAd() {
        open(true, 1);
        // Level 1 shows its instructions first, so they are closed before any run.
        game.closeInstruction(level);
        // A new fullscreen object is taken as the sign that the previous ad was shown and another
        // was loaded in its place.
        RevmobAds ads = get(game.activity, "revmob");
        Object ad = get(ads, "fullscreen");
        Player first = player();
        World world = get(level, "world");
        int joints = world.getJointCount();

        wheelieUntilFail();
        // One frame after the failure the world must hold two fewer joints, and the restart must
        // build a new Player object.
        game.frames(1);
        assertEquals("the rider falls loose", joints - 2, world.getJointCount());
        game.until(() -> state() == PLAY, 150);
        assertNotSame(first, player());

        // Failures two and three keep the same fullscreen object; the fourth must replace it, and
        // isLoaded must be true again.
        for (int i = 0; i < 2; i++) {
            wheelieUntilFail();
            game.until(() -> state() == PLAY, 150);
        }
        assertSame(ad, get(ads, "fullscreen"));
        wheelieUntilFail();
        game.until(() -> state() == PLAY, 150);
        assertNotSame("the fourth failure showed the ad", ad, get(ads, "fullscreen"));
        assertTrue("and the next one loaded", ads.isLoaded());
    }

    @Test
    public void resetButtonRestartsAtOnce() {
        open(false, 2);
        Player first = player();
        game.press(600, 240);
        game.frames(40);
        game.release(600, 240);

        // tap runs two frames. By then a new Player must exist, the state must be PLAY, time100
        // must be back within 2 of 0 and the bike must stand at 160 px divided by WORLD_SCALE.
        game.tap((Actor) get(level, "resetBtn"));
        assertNotSame(first, player());
        assertEquals(PLAY, state());
        assertEquals(0, (float) get(level, "time100"), 2);
        assertEquals(160 / Level.WORLD_SCALE, player().getBody().getPosition().x, 0.1f);
    }

    @Test
    public void backPausesResumeContinuesAndExitReturnsToTheListWithAnAd() {
        open(false, 2);
        Object ad = get(get(game.activity, "revmob"), "fullscreen");
        game.press(600, 240);
        game.frames(20);
        game.release(600, 240);

        // Back opens the PauseDialog. Over 30 frames the state stays PAUSE, and time100 must not
        // change at all (delta 0).
        game.key(KeyEvent.KEYCODE_BACK);
        Group overlay = level.overlay;
        PauseDialog dialog = firstOf(overlay, PauseDialog.class);
        float time = get(level, "time100");
        game.frames(30);
        assertEquals(PAUSE, state());
        assertEquals(time, (float) get(level, "time100"), 0);
        // firstOf walks children in order, so this taps the dialog's first NButton, which must
        // resume play and remove the dialog.
        game.tap(firstOf(dialog, NButton.class));
        assertEquals(PLAY, state());
        assertEquals(null, firstOf(overlay, PauseDialog.class));

        // Escape opens the dialog too. Its last child, reached with peek, leads back to the list,
        // and the fullscreen object must then have been replaced.
        game.key(KeyEvent.KEYCODE_ESCAPE);
        dialog = firstOf(overlay, PauseDialog.class);
        game.tap(dialog.getChildren().peek());
        assertTrue(game.screen() instanceof LevelList);
        assertNotSame("SHOW_ADS showed the ad", ad, get(get(game.activity, "revmob"), "fullscreen"));
    }

    @Test
    public void finishSavesTimeAndProgressAndNextOpensTheNextLevel() {
        open(false, 1);
        game.closeInstruction(level);
        // openLevel set progress to 10; lowering it to 1 means finishing level 1 must raise it to
        // exactly 2.
        BikeGame.data.setProgress(1);
        game.press(600, 240);
        game.until(() -> ((Finish) get(level, "finish")).hasOpened(), 400);
        game.release(600, 240);
        // time100 is read as the finish opens and truncated to an int, to match the saved score.
        int time = (int) (float) get(level, "time100");
        game.until(() -> firstOf(level.overlay, LevelResult.class) != null, 150);

        assertEquals(time, BikeGame.data.getScore(1));
        assertEquals(2, BikeGame.data.getProgress());
        game.frames(60);
        // The result's first NButton must open the level whose id field is 2.
        game.tap(firstOf(firstOf(level.overlay, LevelResult.class), NButton.class));
        assertEquals(2, (int) get(game.screen(), "id"));
    }

    @Test
    public void loopSwitchSwapsTheLandsAndARestartSwapsThemBack() {
        open(false, 5);
        // Level 5 holds a LoopSwitch; its firstLand body starts active and its secondLand body
        // inactive.
        LoopSwitch loopSwitch = firstOf(level.stage.getRoot(), LoopSwitch.class);
        Body first = ((LoopLand) get(loopSwitch, "firstLand")).bodies.first();
        Body second = ((LoopLand) get(loopSwitch, "secondLand")).bodies.first();
        assertTrue(first.isActive());
        assertFalse(second.isActive());

        game.press(600, 240);
        // The throttle is held until switched turns true, within 300 frames; 10 more frames pass
        // before the swap is checked.
        game.until(() -> loopSwitch.switched, 300);
        game.frames(10);
        game.release(600, 240);
        assertFalse(first.isActive());
        assertTrue(second.isActive());

        // The reset must reactivate the first land, deactivate the second and clear switched.
        game.tap((Actor) get(level, "resetBtn"));
        assertTrue(first.isActive());
        assertFalse(second.isActive());
        assertFalse(loopSwitch.switched);
    }

    @Test
    public void testerModeOpensTheTesterMapAndExits() {
        // BikeGame.tester is static, so the finally block clears it; otherwise later tests in the
        // same JVM would start in tester mode.
        BikeGame.tester = true;
        try {
            game = GameRunner.started(false);
            // In tester mode the first screen after Preload is a Level with id -1, a debugRenderer
            // and a LoopSwitch. The pause dialog's last child finishes the activity.
            level = (Level) game.screen();
            game.until(() -> state() == PLAY, 60);
            assertEquals(-1, (int) get(level, "id"));
            assertNotNull(get(level, "debugRenderer"));
            assertNotNull(firstOf(level.stage.getRoot(), LoopSwitch.class));

            game.key(KeyEvent.KEYCODE_BACK);
            game.tap(firstOf(level.overlay, PauseDialog.class).getChildren().peek());
            assertTrue(game.activity.isFinishing());
        } finally {
            BikeGame.tester = false;
        }
    }

    /**
     * Tilts back with the throttle held until FAIL, within 300 frames. Afterwards the touch is
     * released and the tilt zeroed, so the restart begins with no input held.
     */
    private void wheelieUntilFail() {
        game.tilt(-9.8f);
        game.press(600, 240);
        game.until(() -> state() == FAIL, 300);
        game.release(600, 240);
        game.tilt(0);
    }

    private void open(boolean withAccelerometer, int id) {
        game = GameRunner.started(withAccelerometer);
        level = game.openLevel(id);
        // Level 1 is not waited for, because its instructions pause play; callers close them or
        // wait themselves.
        if (id != 1) game.until(() -> state() == PLAY, 60);
    }

    /**
     * Reads the private field on every call, so lambdas passed to until() see the live value.
     */
    private int state() {
        return get(level, "state");
    }

    private Player player() {
        return get(level, "player");
    }

    private Rider rider() {
        return get(level, "rider");
    }

    private Array<Body> bodies() {
        return get(level, "bodies");
    }
}
