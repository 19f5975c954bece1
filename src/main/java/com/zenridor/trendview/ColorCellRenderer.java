/*
 * Draws a colour cell centred and filled with its colour; only the automatic colour shows text,
 * and every other value shows none.
 */
package com.zenridor.trendview;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a colour cell in its colour; the automatic colour is named.
 */
public class ColorCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String text = (String) value;
        // super runs first to set the selection and focus look, and the background is set
        // afterwards so that it shows the cell's colour.
        super.getTableCellRendererComponent(table, ColorPanel.isAuto(text) ? ColorPanel.AUTO_TEXT : "", isSelected, hasFocus, row, column);
        setHorizontalAlignment(CENTER);
        setBackground(ColorPanel.toColor(text));
        return this;
    }
}
