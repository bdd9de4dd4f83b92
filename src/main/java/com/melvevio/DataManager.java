package com.melvevio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Persistent values kept in the libGDX preferences of the given name.
 */
public class DataManager {
    private final Preferences prefs;

    public DataManager(String name) {
        prefs = Gdx.app.getPreferences(name);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    /**
     * Stores the value and writes it out at once.
     */
    public void saveInt(String key, int value) {
        prefs.putInteger(key, value);
        prefs.flush();
    }
}
