package com.bravivik.bikegame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.bravivik.bikegame.android.AndroidLauncher;
import com.bravivik.bikegame.screens.LevelList;
import com.bravivik.bikegame.screens.Preload;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Test helper: launches AndroidLauncher under Robolectric and plays the GL thread's part, with a GL
 * stand-in (no GPU exists here): surface created, surface changed to 800x480, then one
 * onDrawFrame per frame at 60 frames a second. Input goes through the backend's own view and
 * sensor manager, as on a device.
 */
public class GameRunner {
    public final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = stand(GL10.class);
    private Sensor accelerometer;
    private long downTime;

    public GameRunner(boolean withAccelerometer) {
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (withAccelerometer) {
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensorManager()).addSensor(accelerometer);
        }
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.setGL20(stand(GL20.class));
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, 800, 480);
    }

    /**
     * Launches and runs frames until the assets are loaded and the first screen is up. The
     * AssetManager loads on its own thread, so frames come at most every 5 ms meanwhile.
     */
    public static GameRunner started(boolean withAccelerometer) {
        GameRunner game = new GameRunner(withAccelerometer);
        game.until(() -> {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return !(game.screen() instanceof Preload);
        }, 2000);
        game.frames(2);
        return game;
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Runs frames until the condition holds; fails after max frames. */
    public void until(BooleanSupplier condition, int max) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == max) throw new AssertionError("not reached in " + max + " frames");
            frame();
        }
    }

    private void frame() {
        set(graphics, "lastFrameTime", System.nanoTime() - 16_666_667L);
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Screen screen() {
        return ((BikeGame) activity.getApplicationListener()).getScreen();
    }

    /** A touch at screen pixel x,y (y from the top), held until release(). */
    public void press(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    public void tap(float x, float y) {
        press(x, y);
        release(x, y);
    }

    /** Taps the centre of an actor of a fixed layer (the overlay, or a menu screen's stage). */
    public void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(p.x, 480 - p.y);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void key(int keyCode) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }

    /** Sends an accelerometer reading with y as given (device y axis, m/s2). */
    public void tilt(float y) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{0, y, 9.8f}).setTimestamp(SystemClock.uptimeMillis()).build());
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Taps the Intro, then level id's icon in the list, once every level is open. */
    public Level openLevel(int id) {
        BikeGame.data.setProgress(10);
        tap(400, 200);
        Group icons = (Group) ((LevelList) screen()).stage.getActors().first();
        tap(icons.getChildren().get(id - 1));
        return (Level) screen();
    }

    /** Waits for level 1's instruction overlay and closes it with two taps. */
    public void closeInstruction(Level level) {
        until(() -> firstOf(level.overlay, Instruction.class) != null, 200);
        tap(400, 240);
        tap(400, 240);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Actor> T firstOf(Group group, Class<T> type) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) return (T) child;
        }
        return null;
    }

    public static Array<String> labels(Group group) {
        Array<String> texts = new Array<String>();
        for (Actor child : group.getChildren()) {
            if (child instanceof Label) texts.add(((Label) child).getText().toString());
        }
        return texts;
    }

    /** Reads a field of any class up the hierarchy, whatever its access. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        try {
            return (T) field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * The GL stand-in: new ids count up from 1, shaders compile and programs link, the version is
     * "OpenGL ES 2.0", and every other call does nothing.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type) {
        int[] ids = {0};
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> ret = method.getReturnType();
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                ((IntBuffer) args[2]).put(0, ok ? GL20.GL_TRUE : 0);
            }
            if (ret == String.class) return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
            if (ret == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ++ids[0] : 0;
            if (ret == boolean.class) return false;
            if (ret == float.class) return 0f;
            return null;
        });
    }
}
