/*
 * Hosts a VariableTablePanel in a NetBeans window and tracks unsaved changes through a UDWSavable
 * kept in udwLkp. The first model change adds it and marks the title; saving removes it and clears
 * the mark. Closing with a pending savable asks yes, no or cancel, while hiding saves at once. The
 * window's lookup joins the data object with udwLkp, so both the pending savable and the edited
 * file are found through getLookup.
 */
package com.zenridor.vmtable;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.action.LWEEventDispatcher;
import com.zenridor.common.action.LWESaveStatusEventType;
import com.zenridor.core.filetype.vm.VmDataObject;
import com.zenridor.libs.UDWSavable;
import com.zenridor.libs.UdwpTopComponent;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.netbeans.api.actions.Savable;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Editor window for a variable table, written like IOTThingTableTopComponent: the title marks
 * unsaved changes, closing asks whether to save them and hiding saves them.
 */
@TopComponent.Description(
        preferredID = "VariableTableTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER
)
public class VariableTableTopComponent extends UdwpTopComponent {

    private final DataObject vmData;
    private final VariableTablePanel table;

    public VariableTableTopComponent(VmDataObject vmData) {
        this(vmData, new VariableTablePanel(vmData));
    }

    protected VariableTableTopComponent(DataObject vmData, VariableTablePanel table) {
        this.vmData = vmData;
        this.table = table;
        setLayout(new BorderLayout());
        setName(vmData.getName());
        setDisplayName(vmData.getNodeDelegate().getDisplayName());
        // Every model change marks the editor modified.
        table.getTableModel().addTableModelListener(e -> modifyAll());
        add(table, BorderLayout.CENTER);
        associateLookup(new ProxyLookup(Lookups.fixed(vmData), udwLkp));
    }

    @Override
    public boolean canClose() {
        // Yes saves through saveImpl.save(), and a failing save keeps the window open. No drops
        // the pending savable without writing anything. Cancel, or closing the dialog, keeps the
        // window.
        if (getLookup().lookup(Savable.class) != null) {
            String msg = dataObj().getName() + " " + LWEI18N.getInstance().getProperty("i18n.page.modified_save", " is modified. Do you want to save it?");
            Object result = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(msg, NotifyDescriptor.YES_NO_CANCEL_OPTION));
            if (result == NotifyDescriptor.CANCEL_OPTION || result == NotifyDescriptor.CLOSED_OPTION) {
                return false;
            } else if (result == NotifyDescriptor.NO_OPTION) {
                ((UDWSavable) saveImpl).remove();
                return true;
            }
            try {
                saveImpl.save();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                return false;
            }
        }
        return true;
    }

    private void modifyAll() {
        // Only the first change after a save adds a savable and fires the status event; later
        // changes find it in the lookup and do nothing.
        if (getLookup().lookup(UDWSavable.class) == null) {
            saveImpl = new UDWSavable(this);
            udwLkp.add(saveImpl);
            setDisplayName(updateTitle(true));
            LWEEventDispatcher.getInstance().fireSaveStatusEvent(LWESaveStatusEventType.UPDATE);
        }
    }

    @Override
    public DataObject dataObj() {
        return vmData;
    }

    @Override
    public void saveImpl() {
        table.saveVariableTable();
        // Removing the savable ends the modified state. The title change is queued on the event
        // thread, so it shows only after the events already pending have run.
        udwLkp.remove(saveImpl);
        SwingUtilities.invokeLater(() -> setDisplayName(updateTitle(false)));
    }

    @Override
    protected boolean validateBeforeSave() {
        return table.validateVariableTable();
    }

    @Override
    protected void componentHidden() {
        // Apply is disabled only after a successful save. A failed save is just printed, and the
        // edit is still cancelled and the selection cleared.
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
}
