package com.zenridor.vmtable;

import javax.swing.table.DefaultTableModel;

/**
 * The rows of a tag or thing table; every cell holds text.
 */
public class VMTableModel extends DefaultTableModel {

    public VMTableModel(Object[][] data, String[] columnNames) {
        super(data, columnNames);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }
}
