package com.zenridor.vmtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a tag or thing name in the given text field; the table checks the name.
 */
public class TagNameCellEditor extends DefaultCellEditor {

    public TagNameCellEditor(JTextField textField) {
        super(textField);
    }
}
