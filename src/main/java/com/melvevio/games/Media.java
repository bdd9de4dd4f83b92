package com.melvevio.games;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sounds and musics already loaded in the AssetManager, named by file within their
 * folders. A music already playing, or already fading the same way, is left as it is.
 */
public class Media {
    private final AssetManager assets;
    private final String soundsFolder;
    private final String musicsFolder;
    private final Map<Music, Fade> fades = new HashMap<Music, Fade>();

    /**
     * A volume change from one value to another over a duration; a fade to 0 stops the music.
     */
    private static class Fade {
        float from, to, duration, time;

        Fade(float from, float to, float duration) {
            this.from = from;
            this.to = to;
            this.duration = duration;
        }
    }

    public Media(AssetManager assets, String soundsFolder, String musicsFolder) {
        this.assets = assets;
        this.soundsFolder = soundsFolder;
        this.musicsFolder = musicsFolder;
    }

    private Music getMusic(String name) {
        return assets.get(musicsFolder + "/" + name, Music.class);
    }

    private Sound getSound(String name) {
        return assets.get(soundsFolder + "/" + name, Sound.class);
    }

    /**
     * Plays the music in a loop at full volume.
     */
    public void playMusic(String name) {
        playMusic(name, true, 1, 0);
    }

    /**
     * Plays the music, fading it in to volume over fadeIn seconds (0: at once). A music fading out
     * fades back in from where it is.
     */
    public void playMusic(String name, boolean loop, float volume, float fadeIn) {
        Music music = getMusic(name);
        Fade fade = fades.get(music);
        if (music.isPlaying() && (fade == null || fade.to > 0)) return;

        float from = music.isPlaying() ? music.getVolume() : 0;
        fades.remove(music);
        if (fadeIn > 0) fades.put(music, new Fade(from, volume, fadeIn));
        music.setVolume(fadeIn > 0 ? from : volume);
        music.setLooping(loop);
        music.play();
    }

    public void playMusicFadeIn(String name, boolean loop, float volume, float seconds) {
        playMusic(name, loop, volume, seconds);
    }

    public void stopMusic(String name) {
        Music music = getMusic(name);
        fades.remove(music);
        music.stop();
    }

    /**
     * Fades the playing music out over the given seconds, then stops it.
     */
    public void stopMusicFadeout(String name, float seconds) {
        Music music = getMusic(name);
        Fade fade = fades.get(music);
        if (!music.isPlaying() || (fade != null && fade.to == 0)) return;
        fades.put(music, new Fade(music.getVolume(), 0, seconds));
    }

    public void playSound(String name) {
        getSound(name).play();
    }

    /**
     * Plays the sound at full volume with pan (-1 left, 0 centre, 1 right), pitched up by the
     * given semitones (negative: down).
     */
    public void playSound(String name, float pan, int semitones) {
        getSound(name).play(1, (float) Math.pow(2, semitones / 12.0), pan);
    }

    /**
     * Advances the fades; call it every frame.
     */
    public void update(float delta) {
        Iterator<Map.Entry<Music, Fade>> it = fades.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Music, Fade> entry = it.next();
            Fade fade = entry.getValue();
            fade.time += delta;
            float a = fade.duration > 0 ? Math.min(1, fade.time / fade.duration) : 1;
            entry.getKey().setVolume(fade.from + (fade.to - fade.from) * a);
            if (a == 1) {
                it.remove();
                if (fade.to == 0) entry.getKey().stop();
            }
        }
    }
}
