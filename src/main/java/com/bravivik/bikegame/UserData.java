/*
 * Bundles an Actor with a name and a noMoving flag; name starts empty, noMoving starts false, and
 * the name-only constructor leaves actor null.
 */
package com.bravivik.bikegame;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class UserData {
    public Actor actor;
    public String name = "";
    public boolean noMoving = false;

    public UserData(Actor actor) {
        this.actor = actor;
    }

    public UserData(Actor actor,String name) {
        this.actor = actor;
        this.name = name;
    }

    public UserData(String name) {
        this.name = name;
    }

}
