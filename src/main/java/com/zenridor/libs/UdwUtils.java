package com.zenridor.libs;

import org.openide.windows.TopComponent;

/**
 * Helpers for the editor windows.
 */
public final class UdwUtils {

    private UdwUtils() {
    }

    /**
     * The editor the user works in: the active window.
     */
    public static TopComponent getCurrentEditor() {
        return TopComponent.getRegistry().getActivated();
    }
}
