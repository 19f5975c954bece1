/*
 * Registers files with the thing extension as text/x-thing, gives them the Open action and opens
 * each one in an IoT thing table editor window. Building the data object reads the file's things
 * and stores them through ThingReferenceUtils. The shared thing list therefore reflects this file
 * as soon as the file is found, before any editor opens.
 */
package com.zenridor.core.filetype.thing;

import com.zenridor.libs.UdwDataObject;
import com.zenridor.thing.IOTThingTableTopComponent;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;
import org.openide.windows.TopComponent;

/**
 * An IoT thing table file; its things are kept as the saved things when it is found.
 */
@MIMEResolver.ExtensionRegistration(displayName = "IOT Thing Table", mimeType = ThingDataObject.MIME_TYPE, extension = "thing", position = 300)
@DataObject.Registration(mimeType = ThingDataObject.MIME_TYPE, displayName = "IOT Thing Table", position = 300)
@ActionReferences(@ActionReference(path = "Loaders/" + ThingDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class ThingDataObject extends UdwDataObject {

    public static final String MIME_TYPE = "text/x-thing";

    public ThingDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        // The map by name that this returns is not kept; the call is made only to replace the
        // shared thing list.
        ThingReferenceUtils.getTagReferenceMapFromXml(getFile());
    }

    @Override
    protected TopComponent createEditor() {
        return new IOTThingTableTopComponent(this);
    }
}
