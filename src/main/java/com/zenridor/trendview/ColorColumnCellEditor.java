package com.zenridor.trendview;

import com.zenridor.vmtable.VariableTableCellEditor;

import javax.swing.JTable;

/**
 * The colour column's editor: one ColorCellEditor a row.
 */
public class ColorColumnCellEditor extends VariableTableCellEditor {

    public ColorColumnCellEditor(JTable table) {
        super(table);
    }
}
