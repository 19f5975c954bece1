/*
 * Cell editor that shows a button painted in the cell's colour. Clicking it opens a modal dialog
 * holding a ColorPanel, and the chosen value becomes the cell value only on OK.
 */
package com.zenridor.trendview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a colour cell: a click opens a ColorPanel, and OK takes its colour.
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JTable table;
    private final JButton button = new JButton();
    private String value;

    public ColorCellEditor(JTable table, Color color) {
        this.table = table;
        button.setBackground(color);
        button.setBorderPainted(false);
        // The constructor's colour is only the first background; each edit resets it from the cell
        // value.
        button.addActionListener(e -> chooseColor());
    }

    public void setValue(String value) {
        this.value = value;
    }

    private void chooseColor() {
        ColorPanel panel = new ColorPanel(value);
        int option = JOptionPane.showConfirmDialog(table, panel, TrendViewTagTable.COLOR, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION) {
            value = panel.getValue();
            // Stopping the edit makes the table read getCellEditorValue and store it; cancelling
            // leaves the cell as it was.
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value is kept so that the dialog opens on the cell's current colour.
        this.value = (String) value;
        button.setBackground(ColorPanel.toColor(this.value));
        return button;
    }
}
