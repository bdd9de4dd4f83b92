/*
 * Lets the game send integer messages such as READY and SHOW_ADS to its host.
 */
package com.bravivik.bikegame;

public interface Callback {
    void sendMessage(int msg);
}
