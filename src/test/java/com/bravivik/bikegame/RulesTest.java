/*
 * Tests single rules, mostly without playing through a level: Helper's rectangle bodies and
 * triangulation, outline tracing as Player and Stone use it, LoopSwitch order and reset, the
 * hundredths time format, the engine sound fade, the stick rule and the exit from the last level.
 * Helper calls run after GameRunner.started or Box2D.init, so the native Box2D library is loaded
 * first. Level's private fields are reached through GameRunner.get and set, and its private
 * methods through invoke.
 */
package com.bravivik.bikegame;

import static com.bravivik.bikegame.GameRunner.firstOf;
import static com.bravivik.bikegame.GameRunner.get;
import static com.bravivik.bikegame.GameRunner.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.bravivik.bikegame.screens.LevelIcon;
import com.bravivik.bikegame.screens.LevelList;
import com.melvevio.douglasPeucker.DouglasPeucker;
import com.melvevio.ui.NButton;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: body shapes, the stick rule, the time format, the last level, loop
 * switches and the held engine sound.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final int PLAY = 1;
    private static final int FAIL = 2;

    @Test
    public void shapesKeepTheirSizeAndBox2DTakesEveryTriangle() {
        GameRunner.started(false);
        World world = new World(new Vector2(0, -15), true);

        // A rect of 3x1 units at (1, 2). The net pivot of getVertices' two turns is the corner
        // opposite corner 1, (x, y + height): where Tiled turns an object.
        float rot = 0.5f;
        // Expected position: the centre offset (1.5, -0.5) from the pivot (1, 3), turned by 0.5
        // rad. Unturned, that gives (2.5, 2.5), the centre of the box from (1, 2) to (4, 3).
        Body body = Helper.addRectangleBody(world, new Rectangle(30, 60, 90, 30), false, null, rot);
        Vector2 pivot = new Vector2(1, 3);
        assertEquals(rot, body.getAngle(), 1e-5f);
        assertNear(new Vector2(1.5f, -0.5f).rotateRad(rot).add(pivot), body.getPosition());
        PolygonShape shape = (PolygonShape) body.getFixtureList().first().getShape();
        // Corners are matched as a set, in any order, each after turning 0.5 rad about the pivot.
        // The two side lengths then confirm 3 and 1 units.
        assertEquals(4, shape.getVertexCount());
        Vector2[] corners = new Vector2[4];
        for (int i = 0; i < 4; i++) {
            Vector2 local = new Vector2();
            shape.getVertex(i, local);
            corners[i] = body.getWorldPoint(local).cpy();
        }
        float[] rect = {1, 2, 4, 2, 4, 3, 1, 3};
        for (int i = 0; i < 8; i += 2) {
            Vector2 expected = new Vector2(rect[i], rect[i + 1]).sub(pivot).rotateRad(rot).add(pivot);
            boolean found = false;
            for (Vector2 c : corners) found |= c.epsilonEquals(expected, 1e-4f);
            assertTrue("corner " + expected, found);
        }
        float a = corners[0].dst(corners[1]), b = corners[1].dst(corners[2]);
        assertEquals(3, Math.max(a, b), 1e-4f);
        assertEquals(1, Math.min(a, b), 1e-4f);

        // With rotation 0 and the other flag, the body must sit at the box centre (2.5, 2.5),
        // unturned.
        Body plain = Helper.addRectangleBody(world, new Rectangle(30, 60, 90, 30), true, null, 0);
        assertNear(new Vector2(2.5f, 2.5f), plain.getPosition());
        assertEquals(0, plain.getAngle(), 0);

        // (2, 0) lies on the side from (0, 0) to (4, 0); ear clipping cuts a flat triangle there.
        float area = 0;
        // The five points trace a 4x4 square with an extra vertex on its bottom side. Every
        // triangle must have an area over 0.001, and the areas must sum to the square's 16.
        for (Polygon t : Helper.getTriangles(new Polygon(new float[]{4, 0, 4, 4, 0, 4, 0, 0, 2, 0}))) {
            assertTrue("degenerate triangle", Math.abs(t.area()) > 0.001f);
            area += Math.abs(t.area());
        }
        assertEquals(16, area, 1e-4f);

        // Bounds are in pixels before world scaling: the bike about 80x10 within 2, the stone
        // about 55x55 within 1.
        Rectangle bike = traceAsTheGameDoes("bike_body_model", 10, 8);
        assertEquals(80, bike.width, 2);
        assertEquals(10, bike.height, 2);
        Rectangle stone = traceAsTheGameDoes("stone_model", 3, 1);
        assertEquals(55, stone.width, 1);
        assertEquals(55, stone.height, 1);
    }

    @Test
    public void loopSwitchTakesItsLandsInEitherOrderAndTheResetSwapsBack() {
        Box2D.init();
        World world = new World(new Vector2(0, -15), true);
        // Lands are attached in both orders; each time the first must end active and the second
        // inactive.
        LoopSwitch loop = new LoopSwitch(1);
        LoopLand first = land(world), second = land(world);
        loop.setFirstLand(first);
        loop.setSecondLand(second);
        assertActive(first, second);

        loop = new LoopSwitch(2);
        first = land(world);
        second = land(world);
        loop.setSecondLand(second);
        loop.setFirstLand(first);
        assertActive(first, second);

        // Level sets switched on contact and calls switchLand; a restart calls the reset hook.
        loop.switched = true;
        loop.switchLand();
        assertActive(second, first);
        // getOriginalTransform acts as the reset hook here. It returns null, and it must swap the
        // lands back and clear switched.
        assertNull(loop.getOriginalTransform());
        assertActive(first, second);
        assertFalse(loop.switched);
    }

    @Test
    public void levelTimeFormatHeldEngineSoundAndStickRule() throws Exception {
        GameRunner game = GameRunner.started(false);
        Level level = game.openLevel(1);
        game.closeInstruction(level);
        assertEquals(PLAY, (int) get(level, "state"));

        // 503 hundredths show as 5.03. LevelResult drops the fraction, so 1234.7 gives 12.34 Sec
        // and 503.7 gives 5.03 Sec, and LevelIcon shows 503 as 5.03.
        GameRunner.set(level, "time100", 503f);
        invoke(level, "updateTimeLabel");
        assertEquals("5.03", ((Label) get(level, "timeLabel")).getText().toString());
        assertTrue(labels(new LevelResult(1234.7f)).contains("12.34 Sec", false));
        assertTrue(labels(new LevelResult(503.7f)).contains("5.03 Sec", false));
        LevelIcon icon = new LevelIcon(1);
        icon.setScore100(503);
        assertTrue(labels(icon).contains("5.03", false));

        // The engine music is taken from the game's own AssetManager, so the checks see the
        // instance the game plays.
        AssetManager assets = get(game.activity.getApplicationListener(), "assetManager");
        Music engine = assets.get("musics/engine_hi.ogg", Music.class);
        game.press(600, 240);
        game.frames(5);
        assertTrue(engine.isPlaying());
        // 0.1 s into a 0.2 s fade to 0.6; a fade restarted every frame from 0 stays near 0.05.
        assertEquals(0.3f, engine.getVolume(), 0.03f);
        game.release(600, 240);
        // After release, within 18 frames (0.3 s), the engine must stop playing.
        game.frames(18);
        assertFalse(engine.isPlaying());

        World world = get(level, "world");
        // A bare body carrying a Stick built from a 10x60 rectangle; riderHit is called with it at
        // three player rotations.
        Body stick = world.createBody(new BodyDef());
        stick.setUserData(new UserData(new Stick(new Rectangle(0, 0, 10, 60))));
        Player player = get(level, "player");
        // Only 180 must fail. It comes last, because FAIL would persist into the next turn of the
        // loop, while 0 and -90 must keep PLAY.
        for (float rotation : new float[]{0, -90, 180}) {
            player.setRotation(rotation);
            invoke(level, "riderHit", stick);
            assertEquals("rotation " + rotation, rotation == 180 ? FAIL : PLAY, (int) get(level, "state"));
        }
    }

    @Test
    public void finishingTheLastLevelReturnsToTheList() throws Exception {
        GameRunner game = GameRunner.started(false);
        Level level = game.openLevel(10);
        game.until(() -> (int) get(level, "state") == PLAY, 100);

        // reachFinish is called directly on level 10 instead of riding to the finish.
        invoke(level, "reachFinish");
        game.until(() -> firstOf(level.overlay, LevelResult.class) != null, 200);
        LevelResult result = firstOf(level.overlay, LevelResult.class);
        // Waits until the result has no running actions, so the buttons stand at their final
        // places; the button is then picked by its exact position (405, 8).
        game.until(() -> !result.hasActions(), 100);
        for (Actor actor : result.getChildren()) {
            if (actor instanceof NButton && actor.getX() == 405 && actor.getY() == 8) game.tap(actor);
        }
        assertTrue(String.valueOf(game.screen()), game.screen() instanceof LevelList);
    }

    /** Traces, centres and simplifies an outline as Player and Stone do; returns its bounds in px. */
    private static Rectangle traceAsTheGameDoes(String region, int grid, float tolerance) {
        float[] v = Helper.traceOutline(region, grid);
        // The outline is moved so its centroid is the origin before simplifying, and the bounds
        // are taken in pixels before scaling.
        Vector2 centroid = Helper.calculateCentroid(v);
        for (int i = 0; i < v.length; i += 2) {
            v[i] -= centroid.x;
            v[i + 1] -= centroid.y;
        }
        v = DouglasPeucker.simplify(v, tolerance);
        Rectangle bounds = new Polygon(v).getBoundingRectangle();
        Helper.scaleToWorld(v);
        Array<Polygon> triangles = Helper.getTriangles(new Polygon(v));
        assertFalse(triangles.isEmpty());
        // Each triangle goes into a real PolygonShape; a vertex count other than 3 is the case the
        // message calls turning into a box.
        for (Polygon triangle : triangles) {
            PolygonShape shape = new PolygonShape();
            shape.set(triangle.getTransformedVertices());
            assertEquals(region + " triangle turned into a box", 3, shape.getVertexCount());
            shape.dispose();
        }
        return bounds;
    }

    private static LoopLand land(World world) {
        BodyDef def = new BodyDef();
        LoopLand land = new LoopLand();
        // One default body per land; activity is checked on that body only.
        land.bodies = Array.with(world.createBody(def));
        return land;
    }

    private static void assertActive(LoopLand on, LoopLand off) {
        assertTrue(on.bodies.first().isActive());
        assertFalse(off.bodies.first().isActive());
    }

    private static void assertNear(Vector2 expected, Vector2 actual) {
        assertTrue(expected + " != " + actual, expected.epsilonEquals(actual, 1e-4f));
    }

    private static void invoke(Object owner, String name, Object... args) throws Exception {
        // Only methods declared on the object's own class are searched, and the first with the
        // name is called. Overloads are not told apart, and an exception thrown inside arrives
        // wrapped in InvocationTargetException.
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(owner, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
