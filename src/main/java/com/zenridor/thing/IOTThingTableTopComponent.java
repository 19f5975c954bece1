/*
 * NetBeans editor window for one ThingDataObject, hosting an IOTThingTablePanel. Unsaved state is
 * tracked by whether a UDWSavable sits in udwLkp. The first model change after a save adds one and
 * updates the title, and saveImpl writes the table and removes it. canClose and componentHidden
 * check that presence to prompt or to save automatically. The window stores version and path
 * properties and can rebuild itself from the path.
 */
package com.zenridor.thing;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.action.LWEEventDispatcher;
import com.zenridor.common.action.LWESaveStatusEventType;
import com.zenridor.core.filetype.thing.ThingDataObject;
import com.zenridor.libs.UDWSavable;
import com.zenridor.libs.UdwpTopComponent;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.api.actions.Savable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Editor window for an IOT thing table.
 */
@TopComponent.Description(
        preferredID = "IOTThingTableTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER
)
public class IOTThingTableTopComponent extends UdwpTopComponent {

    private ThingDataObject thingData;
    private IOTThingTablePanel table;
    private ResourceBundle bundle = NbBundle.getBundle(IOTThingTableTopComponent.class);
    private static final Set<ThingDataObject> opened = Collections.synchronizedSet(new HashSet<>());

    /**
     * No-Arg constructor for serialization
     */
    public IOTThingTableTopComponent() {
    }

    public IOTThingTableTopComponent(ThingDataObject thingData) {
        init(thingData);
    }

    /**
     * The layout is set before the table is added in CENTER. The lookup merges the data object
     * with udwLkp, so a Savable added to udwLkp becomes visible through getLookup.
     */
    private void init(ThingDataObject thingData) {
        this.thingData = thingData;
        initComponents(this);
        setName(thingData.getName());
        setDisplayName(thingData.getNodeDelegate().getDisplayName());
        initTable(this, thingData);
        associateLookup(new ProxyLookup(Lookups.fixed(thingData), udwLkp));
    }

    private void initTable(IOTThingTableTopComponent tc, ThingDataObject thingData) {
        table = new IOTThingTablePanel(thingData);
        // Every model change, including the index renumbering done during delete, marks the window
        // as modified.
        table.getTableModel().addTableModelListener(new TableModelListener(){

            @Override
            public void tableChanged(TableModelEvent e) {
                modifyAll();
            }
            
        });      
        tc.add(table, BorderLayout.CENTER);
    }

    private void initComponents(IOTThingTableTopComponent tc) {
        tc.setLayout(new BorderLayout());
    }

    @Override
    public boolean canClose() {
        // A Savable in the lookup means there are unsaved changes; otherwise the window closes
        // without asking.
        if (getLookup().lookup(Savable.class) != null) {
            String msg = dataObj().getName() +" "+ LWEI18N.getInstance().getProperty("i18n.page.modified_save", " is modified. Do you want to save it?");

            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, NotifyDescriptor.YES_NO_CANCEL_OPTION);
            Object result = DialogDisplayer.getDefault().notify(nd);

            // Cancel, or closing the dialog, keeps the window open.
            if (result == NotifyDescriptor.CANCEL_OPTION || result == NotifyDescriptor.CLOSED_OPTION) {
                return false;           // do not close
            } else if (result == NotifyDescriptor.NO_OPTION) {
                ((UDWSavable) saveImpl).remove();
                return true;            // close without saving
            } else {
                // Yes: the window saves first and stays open if saving throws an IOException.
                try {
                    saveImpl.save();
                    return true;        // save before closing
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    return false;
                }
            }
        }
        return true;
    }
    
    private void modifyAll() {
        // The guard keeps at most one UDWSavable per modified period; further changes do nothing
        // until saveImpl removes it.
        if (getLookup().lookup(UDWSavable.class) == null) {
            saveImpl = new UDWSavable(this);
            udwLkp.add(saveImpl);
            setDisplayName(updateTitle(true));
            LWEEventDispatcher.getInstance().fireSaveStatusEvent(LWESaveStatusEventType.UPDATE);
        }
    }
    
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }

    @Override
    public DataObject dataObj() {
        return thingData;
    }

    /**
     * Writes the table, then removes the Savable so the window counts as clean again. The title
     * refresh is queued on the Swing event thread.
     */
    @Override
    public void saveImpl() {
        table.saveVariableTable();
        this.udwLkp.remove(saveImpl);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setDisplayName(updateTitle(false));
            }
        });
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("TopComponent.IOTTable");
    }

    /**
     * Validation is passed through the panel to ThingTable.
     */
    @Override
    protected boolean validateBeforeSave() {
        return table.validateVariableTable();
    }

    @Override
    protected void readProperties(Properties p) {
        p.getProperty("version");
        // The window is rebuilt only if the stored path names an existing file; otherwise no data
        // object or table is set up.
        String path = p.getProperty("path");
        File f = new File(path);
        if (f.exists()) {
            FileObject tagtable = FileUtil.toFileObject(FileUtil.normalizeFile(f));
            try {
                ThingDataObject dob = (ThingDataObject) DataObject.find(tagtable);
                init(dob);
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected void writeProperties(Properties p) {
        // These are the keys that readProperties reads back.
        p.setProperty("version", "1.0");
        p.setProperty("path", thingData.getPrimaryFile().getPath());
    }

    @Override
    protected void componentHidden() {
        if (getLookup().lookup(Savable.class) != null) {
            try {
                saveImpl.save();
                table.updateApplyBtnStatus(false);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        table.cancelCellEditing();
    }

    @Override
    protected void componentDeactivated() {
    }

    /**
     * Brings this window to the front, then asks whether to apply pending changes. OK saves them
     * and then activates tc when one is given; Cancel or closing the dialog leaves them unsaved.
     */
    private void saveBeforeLeaving(TopComponent tc) {
        if (getLookup().lookup(Savable.class) != null) {
            requestActive();
            String msg = dataObj().getName()+ LWEI18N.getInstance().getProperty("i18n.page.modified_leave", "Tag table is modified. Apply them before leaving?");
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, NotifyDescriptor.OK_CANCEL_OPTION);
            Object result = DialogDisplayer.getDefault().notify(nd);        
            if (result == NotifyDescriptor.CANCEL_OPTION || result == NotifyDescriptor.CLOSED_OPTION) {
                return;           // leave without applying
            } else {
                try {
                    saveImpl.save();
                    table.updateApplyBtnStatus(false);
                    if(null != tc) {
                        tc.requestActive();
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

}
