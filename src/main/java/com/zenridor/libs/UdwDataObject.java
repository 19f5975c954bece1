package com.zenridor.libs;

import java.io.File;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.windows.TopComponent;

/**
 * A file that opens in an editor window of its own, once.
 */
public abstract class UdwDataObject extends MultiDataObject {

    protected UdwDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException {
        super(pf, loader);
        getCookieSet().add((OpenCookie) this::open);
    }

    protected abstract TopComponent createEditor();

    /**
     * Brings the window already open for this file to the front, or opens a new one.
     */
    private void open() {
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof UdwpTopComponent && ((UdwpTopComponent) tc).dataObj() == this) {
                tc.requestActive();
                return;
            }
        }
        TopComponent tc = createEditor();
        tc.open();
        tc.requestActive();
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    public File getFile() {
        return FileUtil.toFile(getPrimaryFile());
    }
}
