/*
 * Keeps level progress and best scores through a DataManager; progress reads as 1 and scores as 0
 * when nothing is stored.
 */
package com.bravivik.bikegame;

import com.melvevio.DataManager;

public class Data {
    private DataManager manager;

    public  Data() {
        manager = new DataManager("bikee");

    }

    public  int getProgress() {
        return manager.getInt("pg",1);
    }

    public void setProgress(int progress) {
        manager.saveInt("pg", progress);
    }

    //======= score ====
    public void setScore(int level,int time100) {
        // Writes only when nothing is stored (0 or less) or the new value is smaller: stored 0
        // then 4500 saves 4500, and a later 5000 leaves 4500.
        String key = "s" + level + "125" + level + "32";
        int oldScore = getScore(level);
        if (oldScore <= 0 || oldScore > time100) {
            manager.saveInt(key,time100);
        }
    }

    public int getScore(int level) {
        String key = "s" + level + "125" + level + "32";
        return manager.getInt(key, 0);
    }
}
