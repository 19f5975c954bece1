package com.zenridor.common.action;

/**
 * Kinds of save-status events.
 */
public enum LWESaveStatusEventType {
    UPDATE
}
