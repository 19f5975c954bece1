/*
 * Edits the project's global tag table: a VMTable inside a title, button and scroll layout, where
 * Add appends a new tag row and Delete removes selected rows but keeps those still referenced. The
 * protected constructor and initPanel let a subclass such as TrendViewPanel set path and supply
 * its own table, then override maxRow, newRow and isReferenced to change the row limit, the new
 * row's defaults and which rows may be deleted. Validation and saving are handed to the table.
 */
package com.zenridor.vmtable;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.filetype.vm.VmDataObject;
import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.libs.Logo8;
import com.zenridor.table.BasicTablePanel;
import com.zenridor.thing.VFlowLayout;

import java.awt.BorderLayout;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Variable (tag) table panel
 */
public class VariableTablePanel extends BasicTablePanel {

    private static final String MESSAGE_WARNING = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Warning", "Selected tag(s) are referenced, unable to modify or delete.");
    private static final String TABLE_TITLE = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Variable_Table", "Variable Table");
    private static final String TABLE_DESC = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Variable_Table_Notice", "Notice: the tags of this table are the global tags of the project.");

    protected VMTable jTable;

    public VariableTablePanel(VmDataObject vmData) {
        this.path = vmData.getFile().getPath();
        initPanel(new VMTable(path, this), TABLE_TITLE, TABLE_DESC, MESSAGE_WARNING);
    }

    /**
     * Leaves path and the layout unset; the subclass must set path and call initPanel before
     * tableModel or jTable are used.
     */
    protected VariableTablePanel() {
    }

    /**
     * Lays the panel out as IOTThingTablePanel does, around the given table.
     */
    protected void initPanel(VMTable table, String title, String desc, String warning) {
        jTable = table;
        // tableModel is the table's own model, so every row change made by this panel reaches the
        // table's listeners.
        this.tableModel = (DefaultTableModel) jTable.getModel();
        this.jScrollPane = new JScrollPane(jTable);
        setLayout(new BorderLayout());
        topPanel = new JPanel();
        titlePanel = new JPanel();
        buttonPanel = new JPanel();

        this.initTitlePanel(title, desc);
        this.initButtonPanel(warning);
        this.initButtonListener();

        topPanel.setLayout(new VFlowLayout());
        topPanel.add(titlePanel);
        topPanel.add(buttonPanel);
        add(topPanel, BorderLayout.NORTH);
        add(jScrollPane, BorderLayout.CENTER);
    }

    public boolean validateVariableTable() {
        return jTable.validateVariableTable();
    }

    public boolean saveVariableTable() {
        return jTable.saveVariableTable();
    }

    @Override
    protected void addActionPerformed(java.awt.event.ActionEvent evt) {
        // The row count serves both as the limit check and as the new row's index: with N rows,
        // the new row gets index N.
        int row = tableModel.getRowCount();
        if (row >= maxRow()) {
            JOptionPane.showMessageDialog(this, MESSAGE_ADD);
        } else {
            tableModel.addRow(newRow(row));
            addButton.requestFocus();
        }
    }

    protected int maxRow() {
        return VMTable.MAX_ROW;
    }

    /**
     * A local tag of the first block type at its first block number.
     */
    protected String[] newRow(int row) {
        String blockType = Logo8.BLOCKTYPES[0];
        return new String[]{
            UUID.randomUUID().toString(),
            String.valueOf(row),
            VMTable.DEFAULT_NAME + VMTable.getNextID(tableModel),
            Logo8.LOCAL_DEVICE_TEXT,
            blockType,
            Logo8.getBlockNumberByType(blockType) + 1,
            Logo8.ACCESSMODES[0],
            VMTable.DEFAULT_LENGTH
        };
    }

    /**
     * Deletes the selected rows and renumbers the rest, as IOTThingTablePanel does; a referenced
     * row is kept with a warning.
     */
    @Override
    protected void deleteActionPerformed(java.awt.event.ActionEvent evt) {
        // An open edit is cancelled first, so its value is not written into a row that the removal
        // shifts.
        if (jTable.getCellEditor() != null) {
            jTable.getCellEditor().cancelCellEditing();
        }
        int[] selectRows = jTable.getSelectedRows();
        if (selectRows.length > 0) {
            // Rows go from last to first, so a removal never moves a position still to visit.
            // After each removal the index column is rewritten from the removed row's index
            // onward, which relies on indices matching row positions. With five rows, rows 1 to 3
            // selected and row 2 referenced: row 3 goes and the old row 4 becomes 3; row 2 stays
            // with a warning; row 1 goes and the rest become 1 and 2.
            for (int i = selectRows.length - 1; i >= 0; i--) {
                String value = (String) tableModel.getValueAt(selectRows[i], VMTable.COLUMN_INDEX);
                String tagId = tableModel.getValueAt(selectRows[i], VMTable.COLUMN_TAGID).toString();
                if (isReferenced(tagId)) {
                    JOptionPane.showMessageDialog(this, warningLabel.getText());
                } else {
                    tableModel.removeRow(selectRows[i]);
                    for (int j = Integer.valueOf(value); j < tableModel.getRowCount(); j++) {
                        tableModel.setValueAt(String.valueOf(j), j, VMTable.COLUMN_INDEX);
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, MESSAGE_DELETE);
        }
    }

    /**
     * Asks the project-wide reference registry; a subclass overrides this to change which rows
     * Delete keeps.
     */
    protected boolean isReferenced(String tagId) {
        return VmReference.getInstance().isTagReferenced(tagId);
    }

    /**
     * Clears the selection before cancelling any open edit; the window calls this whenever it is
     * hidden.
     */
    public void cancelCellEditing() {
        jTable.clearSelection();
        if (jTable.getCellEditor() != null) {
            jTable.getCellEditor().cancelCellEditing();
        }
    }
}
