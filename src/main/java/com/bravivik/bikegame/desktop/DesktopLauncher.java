package com.bravivik.bikegame.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.bravivik.bikegame.BikeGame;
import com.bravivik.bikegame.Callback;

/**
 * Desktop start. Argument "tester" opens the level tester, "web" the web build's pages. There is
 * no ad host here, so the codes BikeGame sends are only logged.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        for (String arg : args) {
            if (arg.equals("tester")) BikeGame.tester = true;
            if (arg.equals("web")) BikeGame.webMode = true;
        }

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bike Game");
        config.setWindowedMode(800, 480);
        // Level steps its world a fixed 1/60 s each frame.
        config.setForegroundFPS(60);

        new Lwjgl3Application(new BikeGame(new Callback() {
            @Override
            public void sendMessage(int msg) {
                Gdx.app.log("DesktopLauncher", "message " + msg);
            }
        }), config);
    }
}
