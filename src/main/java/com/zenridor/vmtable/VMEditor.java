package com.zenridor.vmtable;

import com.zenridor.libs.Logo8;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a variable memory address: byte.bit for the bit type, a byte number for the byte, word
 * and dword types. An address outside the variable memory is refused.
 */
public class VMEditor extends DefaultCellEditor {

    private final String blockType;

    public VMEditor(String blockType) {
        super(new JTextField());
        this.blockType = blockType;
    }

    @Override
    public boolean stopCellEditing() {
        JTextField field = (JTextField) getComponent();
        if (!isValidAddress(field.getText())) {
            field.setBorder(BorderFactory.createLineBorder(Color.red));
            return false;
        }
        field.setBorder(BorderFactory.createLineBorder(Color.black));
        return super.stopCellEditing();
    }

    boolean isValidAddress(String address) {
        String pattern = Logo8.BLOCKTYPE_VARIABLE.equals(blockType) ? "\\d{1,4}\\.[0-7]" : "\\d{1,4}";
        return address.matches(pattern)
                && Integer.parseInt(address.split("\\.")[0]) < Logo8.getBlockNumberCountByType(blockType);
    }
}
