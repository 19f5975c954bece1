package com.zenridor.libs;

import java.io.IOException;
import java.util.logging.Level;

import org.netbeans.spi.actions.AbstractSavable;
import org.openide.util.Exceptions;

/**
 * The pending changes of an editor window. Saving validates the window's data first and saves
 * nothing when that fails.
 */
public class UDWSavable extends AbstractSavable {

    private final UdwpTopComponent tc;

    public UDWSavable(UdwpTopComponent tc) {
        this.tc = tc;
        register();
    }

    @Override
    protected String findDisplayName() {
        return tc.dataObj().getName();
    }

    @Override
    protected void handleSave() throws IOException {
        if (!tc.validateBeforeSave()) {
            // The validation has told the user why; the exception keeps the changes pending.
            throw Exceptions.attachSeverity(new IOException(findDisplayName() + " is not valid"), Level.INFO);
        }
        tc.saveImpl();
    }

    /**
     * Drops the pending changes without saving them.
     */
    public void remove() {
        unregister();
        tc.udwLkp.remove(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UDWSavable && ((UDWSavable) obj).tc == tc;
    }

    @Override
    public int hashCode() {
        return tc.hashCode();
    }
}
