package com.zenridor.libs;

import java.util.Properties;

import org.netbeans.api.actions.Savable;
import org.openide.loaders.DataObject;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

/**
 * Base of the editor windows: holds the Savable of pending changes in a lookup of its own.
 */
public abstract class UdwpTopComponent extends TopComponent {

    protected final UdwLookup udwLkp = new UdwLookup();
    protected Savable saveImpl;

    public abstract DataObject dataObj();

    /**
     * Writes the window's data to its file.
     */
    public abstract void saveImpl();

    protected abstract boolean validateBeforeSave();

    /**
     * The window title, marked with a star while there are unsaved changes.
     */
    protected String updateTitle(boolean modified) {
        String name = dataObj().getNodeDelegate().getDisplayName();
        return modified ? name + " *" : name;
    }

    /**
     * The window's state for the window system's persistence; windows that it stores override
     * these.
     */
    protected void readProperties(Properties p) {
    }

    protected void writeProperties(Properties p) {
    }

    /**
     * A lookup whose content can be changed.
     */
    public static class UdwLookup extends AbstractLookup {

        private final InstanceContent content;

        public UdwLookup() {
            this(new InstanceContent());
        }

        private UdwLookup(InstanceContent content) {
            super(content);
            this.content = content;
        }

        public void add(Object instance) {
            content.add(instance);
        }

        public void remove(Object instance) {
            content.remove(instance);
        }
    }
}
