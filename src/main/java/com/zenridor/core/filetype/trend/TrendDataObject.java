/*
 * Registers files with the trend extension as text/x-trend, gives them the Open action and opens
 * each one in a trend view editor window. Building the data object records the tags read from the
 * file in VmReference, under the file's path. Global tags that this trend view uses therefore
 * count as referenced even before it is opened.
 */
package com.zenridor.core.filetype.trend;

import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.libs.UdwDataObject;
import com.zenridor.trendview.TrendViewTopComponent;
import com.zenridor.vmtable.VMTable;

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
 * A trend view file; the global tags that it uses are locked when it is found.
 */
@MIMEResolver.ExtensionRegistration(displayName = "Trend View", mimeType = TrendDataObject.MIME_TYPE, extension = "trend", position = 320)
@DataObject.Registration(mimeType = TrendDataObject.MIME_TYPE, displayName = "Trend View", position = 320)
@ActionReferences(@ActionReference(path = "Loaders/" + TrendDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class TrendDataObject extends UdwDataObject {

    public static final String MIME_TYPE = "text/x-trend";

    public TrendDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        String path = getFile().getPath();
        // The tags are keyed by path, so finding the same file again replaces its earlier tag set
        // instead of adding a second one.
        VmReference.getInstance().updateTrendTags(path, VMTable.loadDataToArray(path));
    }

    @Override
    protected TopComponent createEditor() {
        return new TrendViewTopComponent(this);
    }
}
