/*
 * Concrete table panel for one ThingDataObject. It builds a ThingTable for the data file's path,
 * uses that table's model as the shared tableModel, and stacks the title and button panels above
 * the scrolling table. Add appends a row with a fresh UUID, the next position index and a
 * generated name. Delete removes selected rows whose thing name is not referenced by a tag and
 * then renumbers the index column. Validation and saving are handed to ThingTable.
 */
package com.zenridor.thing;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.filetype.thing.ThingDataObject;
import com.zenridor.core.filetype.thing.ThingReference;
import com.zenridor.table.BasicTablePanel;

import java.awt.BorderLayout;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * IOT Thing Table Panel
 */
public class IOTThingTablePanel extends BasicTablePanel {

    private static final String MESSAGE_WARNING = LWEI18N.getInstance().getProperty("i18n.IOTTHING_Message_Warning", "Selected Thing(s) are referenced, unable to modify or delete.");
    private static final String TABLE_TITLE = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Thing_Table", "IOT Thing Table");
    private static final String TABLE_DESC = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Thing_Table_Notice", "Notice: IOT-thing should be registered in cloud. If tag binding with a IOT-thing, means this tag's data comes form cloud.");


    protected ThingTable jTable;
    protected ThingDataObject thingData;

    public IOTThingTablePanel(ThingDataObject thingData) {
        super();
        this.thingData = thingData;
        // path must be set before ThingTable is constructed, because the table receives it. The
        // cast below requires ThingTable's model to be a DefaultTableModel.
        this.path = thingData.getFile().getPath();
        jTable = new ThingTable(path, this);
        this.tableModel = (DefaultTableModel) jTable.getModel();

        this.jScrollPane = new JScrollPane();
        jScrollPane.setViewportView(jTable);
        setLayout(new BorderLayout());
        // The three panels are created here because the inherited init methods fill them but do
        // not create them.
        topPanel = new JPanel();
        titlePanel = new JPanel();
        buttonPanel = new JPanel();

        this.initTitlePanel(TABLE_TITLE, TABLE_DESC);
        this.initButtonPanel(MESSAGE_WARNING);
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
        // The row count serves both as the limit check and as the new row's index; with 3 rows,
        // the new row gets index "3".
        int row = tableModel.getRowCount();
        if (row >= ThingTable.MAX_ROW) {
            JOptionPane.showMessageDialog(this, MESSAGE_ADD);
        } else {
            // Seven columns: a random UUID, the position index, a generated name, and four empty
            // fields.
            String[] rowValues = {
                UUID.randomUUID().toString(),//ID 
                String.valueOf(row),//index
                ThingTable.DEFAULT_NAME + ThingTable.getNextID(tableModel),//thing name
                "",
                "",
                "",
                ""
            };
            tableModel.addRow(rowValues);
            addButton.requestFocus();
        }
    }

    @Override
    protected void deleteActionPerformed(java.awt.event.ActionEvent evt) {
        // Editing is cancelled first so that a pending editor value is not written into a row
        // whose position shifts after removal.
        if (jTable.getCellEditor() != null) {
            jTable.getCellEditor().cancelCellEditing();
        }

        int[] selectRows = jTable.getSelectedRows();
        if (null != selectRows && selectRows.length > 0) {
            // Rows are walked from highest to lowest, so removing one never shifts a selected row
            // still waiting. With rows 1 and 3 selected, row 3 goes first and row 1 keeps its
            // position.
            for (int i = selectRows.length - 1; i >= 0; i--) {
                // The stored index is read before removal; renumbering starts from it.
                String value = (String) tableModel.getValueAt(selectRows[i], ThingTable.COLUMN_INDEX);
                String thingName = tableModel.getValueAt(selectRows[i], ThingTable.COLUMN_THING_NAME).toString();
                // A thing that a tag references keeps its row, and a warning is shown for each
                // such row.
                if(ThingReference.getInstance().isTagReferenced(thingName)) {
                    JOptionPane.showMessageDialog(this, MESSAGE_WARNING);
                } else {
                    tableModel.removeRow(selectRows[i]);
                    int total = tableModel.getRowCount();
                    // Renumbers every row from the removed one to the end. For example, with
                    // indices 0–4 and index 2 removed, the old rows 3 and 4 become "2" and "3".
                    // This relies on each stored index matching the row's position.
                    for (int j = Integer.valueOf(value); j < total; j++) {
                        tableModel.setValueAt(String.valueOf(j), j, ThingTable.COLUMN_INDEX);
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, MESSAGE_DELETE);
        }
    }

    /**
     * Clears the selection and cancels the editor registered on one column, so no half-finished
     * edit survives.
     */
    public void cancelCellEditing() {
        jTable.clearSelection();
        jTable.getColumnModel().getColumn(ThingTable.COLUMN_THING_NAME - 1).getCellEditor().cancelCellEditing();
    }

}
