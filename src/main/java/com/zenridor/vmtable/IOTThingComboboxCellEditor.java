/*
 * Gives the device column a combo box whose choices are the local device followed by the name of
 * each IoT thing, read afresh every time editing starts.
 */
package com.zenridor.vmtable;

import com.zenridor.core.filetype.thing.TThing;
import com.zenridor.core.filetype.thing.ThingReferenceUtils;
import com.zenridor.libs.Logo8;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Edits a tag's device: the local device or one of the saved IoT things.
 */
public class IOTThingComboboxCellEditor extends ComboboxCellEditor {

    private final JComboBox comboBox;

    public IOTThingComboboxCellEditor(JComboBox comboBox) {
        super(comboBox);
        this.comboBox = comboBox;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model is rebuilt and set before the superclass call, so the cell's value is selected
        // among the current names and ComboboxCellEditor records it; things added or renamed since
        // the last edit are listed.
        DefaultComboBoxModel<String> names = new DefaultComboBoxModel<>();
        names.addElement(Logo8.LOCAL_DEVICE_TEXT);
        for (TThing thing : ThingReferenceUtils.getVariables()) {
            names.addElement(thing.getName());
        }
        comboBox.setModel(names);
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
