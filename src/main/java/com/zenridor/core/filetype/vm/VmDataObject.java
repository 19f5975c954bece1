/*
 * Registers files with the vm extension as text/x-vm, gives them the Open action and opens each
 * one in a variable table editor window. Building the data object replaces the shared global tag
 * list in VmReferenceUtils with the tags read from this file. When there is more than one such
 * file, the last one found supplies the global tags.
 */
package com.zenridor.core.filetype.vm;

import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.libs.UdwDataObject;
import com.zenridor.vmtable.VMTable;
import com.zenridor.vmtable.VariableTableTopComponent;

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
 * A variable table file; its tags become the global tags when it is found.
 */
@MIMEResolver.ExtensionRegistration(displayName = "Variable Table", mimeType = VmDataObject.MIME_TYPE, extension = "vm", position = 310)
@DataObject.Registration(mimeType = VmDataObject.MIME_TYPE, displayName = "Variable Table", position = 310)
@ActionReferences(@ActionReference(path = "Loaders/" + VmDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class VmDataObject extends UdwDataObject {

    public static final String MIME_TYPE = "text/x-vm";

    public VmDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        // updateVariables copies the list into a new one, so later changes to the list read here
        // do not change the global tags.
        VmReferenceUtils.updateVariables(VMTable.loadDataToArray(getFile().getPath()));
    }

    @Override
    protected TopComponent createEditor() {
        return new VariableTableTopComponent(this);
    }
}
