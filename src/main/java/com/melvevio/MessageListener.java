package com.melvevio;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Hands each MessageEvent to receivedMessage and ignores other events.
 */
public abstract class MessageListener implements EventListener {

    @Override
    public boolean handle(Event event) {
        if (!(event instanceof MessageEvent)) return false;
        receivedMessage(((MessageEvent) event).getMessage(), event.getTarget());
        return true;
    }

    /**
     * actor is the one that fired the message.
     */
    protected abstract void receivedMessage(int message, Actor actor);
}
