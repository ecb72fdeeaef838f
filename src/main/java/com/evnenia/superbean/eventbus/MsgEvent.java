package com.evnenia.superbean.eventbus;

/**
 * The one event posted on EventBus; its type tells the subscribers what happened.
 */
public class MsgEvent {

    /**
     * Codes used here: 2 the login has expired, 9 the nickname or address changed, 10 refresh the
     * mine tab.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
