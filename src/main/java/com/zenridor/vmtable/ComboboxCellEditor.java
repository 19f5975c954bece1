package com.zenridor.vmtable;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * A combo box cell editor that remembers the value the cell held when editing began.
 */
public class ComboboxCellEditor extends DefaultCellEditor {

    private Object lastValue;

    public ComboboxCellEditor(JComboBox comboBox) {
        super(comboBox);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        lastValue = value;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getLastValue() {
        return lastValue;
    }
}
