package com.melvevio.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * A screen laid out in the app size, stretched to the window. It draws three layers: a fixed
 * background, the world (stage, moved by camera) and a fixed overlay on top. Keys reach the
 * screen first; touches reach the overlay first and fall through to the world when not handled.
 */
public abstract class StageGame extends InputAdapter implements Screen {
    private static float appWidth, appHeight;

    public SpriteBatch batch;
    public Stage stage;
    public OrthographicCamera camera;
    /** The full-screen HUD group, so its listeners get touches anywhere. */
    public Group overlay;
    private Stage bgStage;
    private Stage overlayStage;
    private Stage[] layers;
    private InputMultiplexer input;
    private Callback callback;

    /**
     * Receives the codes a screen reports.
     */
    public interface Callback {
        void call(int code);
    }

    /**
     * Sets the size every screen lays out in.
     */
    public static void setAppSize(int width, int height) {
        appWidth = width;
        appHeight = height;
    }

    public float getWidth() {
        return appWidth;
    }

    public float getHeight() {
        return appHeight;
    }

    /**
     * Builds the screen; called when it is shown.
     */
    protected abstract void create();

    /**
     * Called each frame before the layers act and draw.
     */
    protected void update(float delta) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    protected void call(int code) {
        if (callback != null) callback.call(code);
    }

    @Override
    public void show() {
        batch = new SpriteBatch();
        bgStage = new Stage(new StretchViewport(appWidth, appHeight), batch);
        camera = new OrthographicCamera();
        camera.position.set(appWidth / 2, appHeight / 2, 0);
        stage = new Stage(new StretchViewport(appWidth, appHeight, camera), batch);
        overlayStage = new Stage(new StretchViewport(appWidth, appHeight), batch);
        overlay = new Group();
        overlay.setSize(appWidth, appHeight);
        overlayStage.addActor(overlay);
        layers = new Stage[]{bgStage, stage, overlayStage};

        create();

        input = new InputMultiplexer(this, overlayStage, stage);
        Gdx.input.setInputProcessor(input);
    }

    /**
     * Adds a fixed background. stretch sizes it to the app size; keepRatio then scales it evenly
     * to cover that size instead. It is centred.
     */
    protected void addBackground(Actor actor, boolean stretch, boolean keepRatio) {
        if (stretch && keepRatio) {
            float scale = Math.max(appWidth / actor.getWidth(), appHeight / actor.getHeight());
            actor.setSize(actor.getWidth() * scale, actor.getHeight() * scale);
        } else if (stretch) {
            actor.setSize(appWidth, appHeight);
        }
        actor.setPosition((appWidth - actor.getWidth()) / 2, (appHeight - actor.getHeight()) / 2);
        bgStage.addActor(actor);
    }

    protected void addChild(Actor actor) {
        stage.addActor(actor);
    }

    protected void removeChild(Actor actor) {
        stage.getRoot().removeActor(actor);
    }

    protected void addOverlayChild(Actor actor) {
        overlay.addActor(actor);
    }

    protected void removeOverlayChild(Actor actor) {
        overlay.removeActor(actor);
    }

    protected void centerActorX(Actor actor) {
        actor.setX((appWidth - actor.getWidth()) / 2);
    }

    protected void centerActorXY(Actor actor) {
        actor.setPosition((appWidth - actor.getWidth()) / 2, (appHeight - actor.getHeight()) / 2);
    }

    /**
     * Calls the listener once after the given seconds of frames, while the screen renders.
     */
    protected void delayCall(float seconds, final Delayer.Listener listener) {
        stage.getRoot().addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                listener.onDelay();
            }
        })));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        update(delta);
        for (Stage s : layers) {
            s.act(delta);
            s.getViewport().apply();
            s.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        bgStage.getViewport().update(width, height, true);
        // The world camera keeps its position; screens move it.
        stage.getViewport().update(width, height);
        overlayStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Drops the input processor if it is still this screen's.
     */
    @Override
    public void hide() {
        if (input != null && Gdx.input.getInputProcessor() == input) Gdx.input.setInputProcessor(null);
    }

    /**
     * Frees the layers and the batch; does nothing if the screen was never shown.
     */
    @Override
    public void dispose() {
        if (batch == null) return;
        for (Stage s : layers) s.dispose();
        batch.dispose();
    }
}
