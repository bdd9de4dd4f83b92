/*
 * Drives the game: create queues the atlas, fonts, music and sounds on an AssetManager and shows
 * the Preload screen, and render polls the manager each frame until all are in, then fills the
 * static atlas, fonts and media and calls onAssetLoaded. From then on screens are swapped through
 * show and hide pairs for intro, level list and level, each new screen getting a
 * StageGame.Callback that picks the next screen from the code it reports. Other classes read the
 * static atlas through getRegion, createImage and getAtlas, so these need loading to have
 * finished. The host hears through Callback when loading is done and when an ad may be shown.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.melvevio.games.GdxGame;
import com.melvevio.games.Media;
import com.melvevio.games.StageGame;
import com.bravivik.bikegame.screens.Intro;
import com.bravivik.bikegame.screens.LevelList;
import com.bravivik.bikegame.screens.Preload;

public class BikeGame extends GdxGame {
    private static final String TAG = "BikeGame";
    /**
     * When set, loading skips the intro and opens level -1 directly, and leaving a level quits the
     * app instead of returning to the list.
     */
    public static boolean tester = false;
    public static boolean webMode = false;

    /**
     * Message codes for callback.sendMessage: READY once assets are loaded, SHOW_ADS on leaving a
     * level and after repeated retries.
     */
    public static final int READY = 0;
    public static final int SHOW_ADS = 1;

    private Intro intro;
    private LevelList levelList;
    private Level level;
    private Callback callback;
    /**
     * Counts ON_RETRY reports for the level on screen; showLevel sets it back to 0.
     */
    private int retryCount;


    public static Data data;
    private AssetManager assetManager;
    private FPSLogger fps = new FPSLogger();
    private boolean loadAssets;
    /**
     * Assigned in render once loading ends; getRegion, createImage, getAtlas and updateTexture all
     * read it, so they are only usable after the Preload screen is done.
     */
    private static TextureAtlas atlas;
    public static Media media;
    public static BitmapFont font24;
    public static BitmapFont font48;
    public static BitmapFont font50;

    public  BikeGame(Callback callback) {
        this.callback = callback;
    }

    public static TextureRegion getRegion(String name) {
        return atlas.findRegion(name);
    }

    public static Image createImage(String regionName) {
        return new Image(getRegion(regionName ));
    }

    public static TextureAtlas getAtlas () {
        return atlas;
    }



    @Override
    public void create() {
        super.create();

        data = new Data();

        // Keeps the Android back key from going to the system so screens such as Intro can report
        // ON_BACK themselves.
        Gdx.input.setCatchBackKey(true);

        StageGame.setAppSize(800,480);

        assetManager = new AssetManager();


        assetManager.load("images/pack.atlas", TextureAtlas.class);

        // The fonts take their glyph pages from the same atlas, so each font load names it here.
        BitmapFontLoader.BitmapFontParameter param = new BitmapFontLoader.BitmapFontParameter();
        param.atlasName = "images/pack.atlas";

        assetManager.load("fonts/font24.fnt",BitmapFont.class,param);
        assetManager.load("fonts/font48.fnt",BitmapFont.class,param);
        assetManager.load("fonts/font50.fnt",BitmapFont.class,param);


        assetManager.load("musics/music1.ogg", Music.class);
        assetManager.load("musics/music2.ogg", Music.class);
        assetManager.load("musics/music3.ogg", Music.class);
        assetManager.load("musics/engine_hi.ogg", Music.class);
        assetManager.load("musics/engine_low.ogg", Music.class);

        assetManager.load("sounds/box_fall.ogg", Sound.class);
        assetManager.load("sounds/button.ogg", Sound.class);
        assetManager.load("sounds/fall.ogg", Sound.class);
        assetManager.load("sounds/checkpoint.ogg", Sound.class);
        assetManager.load("sounds/finish.ogg", Sound.class);
        assetManager.load("sounds/stick_fall.ogg", Sound.class);
        assetManager.load("sounds/strike_box.ogg", Sound.class);
        assetManager.load("sounds/strike_stone.ogg", Sound.class);

        // Turns on the polling in render; assets load across frames while Preload is on screen.
        loadAssets = true;
        setScreen(new Preload());

    }

    private void onAssetLoaded() {

        callback.sendMessage(READY);
        // Frees the Preload screen before the next setScreen replaces it.
        getScreen().dispose();

            if (tester) {
                showLevel(-1);
            }
            else {
                showIntro();
            }


    }

    private void showIntro() {
        intro = new Intro();
        setScreen(intro);

        intro.setCallback(new StageGame.Callback() {
            @Override
            public void call(int code) {

                if (code == Intro.ON_BACK) {
                    Gdx.app.exit();
                }
                else if (code == Intro.ON_START) {
                    hideIntro();
                    showLevelList();
                }
            }
        });

        // Starts music1 for the menu screens; showLevel stops it again.
        media.playMusic("music1.ogg",true,0.6f,0);
    }

    private void hideIntro() {
        intro.dispose();
        intro = null;

    }

    private void showLevelList() {
        levelList = new LevelList();
        setScreen(levelList);
        levelList.setCallback(new StageGame.Callback() {
            @Override
            public void call(int code) {
                if (code == LevelList.ON_BACK) {
                    hideLevelList();
                    showIntro();
                }
                else if (code == LevelList.ON_SELECT) {
                    // The id is read before hideLevelList disposes the list and clears the field.
                    int id = levelList.getSelectedLevelId();
                    hideLevelList();
                    showLevel(id);
                }
            }
        });

        media.playMusic("music1.ogg",true,0.6f,0);
    }

    private void hideLevelList() {
        levelList.dispose();
        levelList = null;
    }

    /**
     * Id of the level in play; ON_NEXT_LEVEL increments it in place.
     */
    private int lastLevelId;

    private void showLevel(int id) {
        lastLevelId = id;

        // Only level 1 gets a Config, with instructions on; every other id passes null.
        Level.Config cfg = null;
        if (id == 1) {
            cfg = new Level.Config();
            cfg.useInstruction = true;
        }

        level = new Level(id,cfg);
        setScreen(level);

        retryCount = 0;
        level.setCallback(new StageGame.Callback() {
            @Override
            public void call(int code) {
                if (code == Level.ON_EXIT) {
                    if (tester) {
                      Gdx.app.exit();
                    }
                    else {
                      callback.sendMessage(SHOW_ADS);
                      hideLevel();
                      showLevelList();
                  }
                }
                else if (code == Level.ON_NEXT_LEVEL) {
                    // Advances while the id is below LevelList.numLevels: with 20 levels,
                    // finishing 19 opens 20 and finishing 20 returns to the list.
                    if(lastLevelId < LevelList.numLevels) {
                        callback.sendMessage(SHOW_ADS);
                        hideLevel();
                        showLevel(++ lastLevelId);
                    }
                    else {
                        callback.sendMessage(SHOW_ADS);
                        hideLevel();
                        showLevelList();

                    }
                }
                else if (code == Level.ON_RETRY) {
                    // Every fourth retry asks for an ad: counts 1 to 3 do nothing, the fourth
                    // resets to 0 and sends SHOW_ADS.
                    retryCount ++;
                    if (retryCount > 3) {
                        retryCount = 0;
                        callback.sendMessage(SHOW_ADS);
                    }
                }

            }
        });
        // Silences the menu music while a level runs.
        media.stopMusic("music1.ogg");



    }

    private void hideLevel() {
        level.dispose();
        level = null;
    }


    @Override
    public void render() {
        super.render();

        // update loads a slice of the queue per call and returns true once all is loaded; clearing
        // loadAssets makes this block run only once.
        if (loadAssets && assetManager.update()) {

            loadAssets = false;

            atlas = assetManager.get("images/pack.atlas", TextureAtlas.class);

            font24 = assetManager.get("fonts/font24.fnt",BitmapFont.class);
            font48 = assetManager.get("fonts/font48.fnt",BitmapFont.class);
            font50 = assetManager.get("fonts/font50.fnt",BitmapFont.class);

            media = new Media(assetManager,"sounds","musics");


            onAssetLoaded();
        }

        // media stays null until loading ends, so its per-frame update only starts then.
        if (media != null) media.update(Gdx.graphics.getDeltaTime());






    }

    /**
     * Points the named atlas region at the whole of tex, so anything drawing that region afterward
     * shows the new texture; the region must exist in the atlas.
     */
    public static void updateTexture(String region, Texture tex) {
        Gdx.app.log(TAG,"change texture of " +region) ;
        Gdx.app.log(TAG,"tex = " + tex) ;
        TextureAtlas.AtlasRegion atlasRegion = new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());

        atlas.findRegion(region).setRegion(atlasRegion);
    }

}
