/*
 * Starts the Android launcher under Robolectric through GameRunner, whose get and set read and
 * write private fields by name. The tests check that start-up ends on Intro with an ad loaded and
 * the branded-unit list built, and that SHOW_ADS shows an ad only when one is loaded. They also
 * check that the next ad loads after a close, that a failed request is made again, and that a
 * branded texture replaces the region a screen draws. SHOW_ADS takes effect only when the main
 * looper runs, so the tests step it by hand before counting closes.
 */
package com.bravivik.bikegame;

import static com.bravivik.bikegame.GameRunner.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.bravivik.bikegame.screens.Intro;
import com.bravivik.bikegame.screens.LevelList;
import com.melvevio.GGame;
import com.melvevio.android.ads.FullAds;
import com.melvevio.android.ads.RevmobAds;
import com.revmob.RevMobAdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android start: loading, the ads host and the branded-unit textures.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void startLoadsAssetsSendsReadyAndShowsIntro() {
        GameRunner game = GameRunner.started(false);

        assertTrue(game.screen() instanceof Intro);
        RevmobAds ads = get(game.activity, "revmob");
        assertTrue("READY made the ad, which auto-loads", ads.isLoaded());
        GGame gGame = get(game.activity, "gGame");
        String[] units = get(gGame, "units");
        assertEquals(19, units.length);
        assertEquals("out/level_list_bg.png", units[18]);
    }

    @Test
    public void showAdsShowsALoadedAdOnceAndTheNextLoads() {
        GameRunner game = GameRunner.started(false);
        RevmobAds ads = get(game.activity, "revmob");
        Callback host = get(game.activity, "callback");
        // An array, so the anonymous listener can count into it.
        final int[] closed = {0};
        // Swaps in a listener that counts closes.
        GameRunner.set(ads, "listener", new FullAds.Listener() {
            public void onCached() { }
            public void onClosed() { closed[0]++; }
        });

        // Two requests, yet after one looper task only one close is counted and no ad is left
        // loaded.
        host.sendMessage(BikeGame.SHOW_ADS);
        host.sendMessage(BikeGame.SHOW_ADS);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("shown once", 1, closed[0]);
        assertFalse(ads.isLoaded());
        // Asked while nothing is loaded, no ad shows; idling lets the next ad load.
        host.sendMessage(BikeGame.SHOW_ADS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not shown before it loaded", 1, closed[0]);
        assertTrue("the next ad loaded", ads.isLoaded());
        host.sendMessage(BikeGame.SHOW_ADS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closed[0]);

        RevMobAdsListener network = get(ads, "revMobAdsListener");
        // After a failed request, the next SHOW_ADS only requests again, and the one after shows,
        // bringing closes to 3.
        network.onRevMobAdNotReceived("no fill");
        host.sendMessage(BikeGame.SHOW_ADS);
        shadowOf(Looper.getMainLooper()).idle();
        host.sendMessage(BikeGame.SHOW_ADS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a failed request is made again", 3, closed[0]);
    }

    @Test
    public void brandedTextureReplacesTheRegionScreensDraw() {
        GameRunner game = GameRunner.started(false);
        GGame gGame = get(game.activity, "gGame");
        GGame.Listener listener = get(gGame, "listener");
        // An 8 by 4 texture, so its size can be checked in the region.
        Texture tex = new Texture(new Pixmap(8, 4, Pixmap.Format.RGBA8888));

        listener.updateTexture("out/level_list_bg", tex);
        // A tap moves Intro on to LevelList, whose background is built from the branded region.
        game.tap(400, 240);

        assertTrue(game.screen() instanceof LevelList);
        Stage background = get(game.screen(), "bgStage");
        Image bg = (Image) background.getActors().first();
        assertSame(tex, ((TextureRegionDrawable) bg.getDrawable()).getRegion().getTexture());
        assertArrayEquals(new int[]{8, 4}, new int[]{BikeGame.getRegion("out/level_list_bg").getRegionWidth(),
                BikeGame.getRegion("out/level_list_bg").getRegionHeight()});
    }
}
