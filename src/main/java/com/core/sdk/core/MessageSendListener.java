/*
 * Lets a component send an event; the shown implementations pass it to EventCenter.
 */
package com.core.sdk.core;

public interface MessageSendListener {

    void sendEvent(BaseEvent event);
}
