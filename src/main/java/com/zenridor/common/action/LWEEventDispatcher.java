package com.zenridor.common.action;

/**
 * Stand-in for the program's event dispatcher. The project tree that listens for save-status
 * events belongs to the rest of the program and is not part of this module, so there is no one to
 * tell here.
 */
public final class LWEEventDispatcher {

    private static final LWEEventDispatcher INSTANCE = new LWEEventDispatcher();

    private LWEEventDispatcher() {
    }

    public static LWEEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void fireSaveStatusEvent(LWESaveStatusEventType type) {
    }
}
