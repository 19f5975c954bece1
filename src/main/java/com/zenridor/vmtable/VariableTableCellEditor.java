/*
 * Lets one table column use a different editor for each row: rows registered with setEditorAt get
 * their own editor, and the rest share one text-field editor. The choice is made when JTable asks
 * isCellEditable and again in getTableCellEditorComponent. Every later call (value, stop, cancel,
 * listeners) goes to whichever editor was chosen last, so those calls reach the right editor only
 * when they follow that choice.
 */
package com.zenridor.vmtable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * A column editor that edits each row with the editor set for that row, and rows without one with
 * a text field.
 */
public class VariableTableCellEditor implements TableCellEditor {

    private final JTable table;
    /**
     * Keyed by the row number given to setEditorAt; a second call for the same row replaces the
     * earlier editor.
     */
    private final Map<Integer, TableCellEditor> editors = new HashMap<>();
    private final TableCellEditor defaultEditor = new DefaultCellEditor(new JTextField());
    private TableCellEditor editor = defaultEditor;

    public VariableTableCellEditor(JTable table) {
        this.table = table;
    }

    public void setEditorAt(int row, TableCellEditor editor) {
        editors.put(row, editor);
    }

    private void selectEditor(int row) {
        editor = editors.getOrDefault(row, defaultEditor);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        selectEditor(row);
        return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // A mouse event picks the row under the pointer; any other event, including the null that
        // JTable.editCellAt passes, uses the selected row, and -1 with no selection falls to the
        // default editor. getTableCellEditorComponent then picks again by the row actually edited.
        selectEditor(e instanceof MouseEvent ? table.rowAtPoint(((MouseEvent) e).getPoint()) : table.getSelectedRow());
        return editor.isCellEditable(e);
    }

    @Override
    public Object getCellEditorValue() {
        return editor.getCellEditorValue();
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return editor.shouldSelectCell(e);
    }

    @Override
    public boolean stopCellEditing() {
        return editor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        editor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        editor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        editor.removeCellEditorListener(l);
    }
}
