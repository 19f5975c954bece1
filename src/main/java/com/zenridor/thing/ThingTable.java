/*
 * Shows and edits a list of IoT thing records read from an XML file, backed by a VMTableModel
 * whose first column (tag id) is removed from the view, so each view index is the model constant
 * minus one. The constructor fills the model through loadDataToArray, and saveVariableTable writes
 * the model rows back to the same file and refreshes the thing reference data. A thing name edit
 * passes first through editingStopped, which keeps the cell's old value, then through the model
 * listener, which puts that old value back when the new name is empty, duplicated or reserved.
 * Things reported as referenced by ThingReference keep their names locked and turn panel controls
 * off when selected.
 */
package com.zenridor.thing;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.filetype.thing.TThing;
import com.zenridor.core.filetype.thing.TThingTable;
import com.zenridor.core.filetype.thing.ThingDataConverterUtil;
import com.zenridor.core.filetype.thing.ThingReference;
import com.zenridor.core.filetype.thing.ThingReferenceUtils;
import com.zenridor.core.ui.IntegerJTextField;
import com.zenridor.libs.Logo8;
import com.zenridor.vmtable.TagNameCellEditor;
import com.zenridor.vmtable.VMTableModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FileUtils;
import org.openide.util.Exceptions;

public class ThingTable extends JTable{

    protected static String INDEX = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Column_Index", "Index");
    protected static String THING_NAME = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Column_DeviceName", "IOT Thing Name");
    protected static String DESC = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_DESC", "Description");
    protected static String ALIAS_NAME = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_ALIAS_NAME", "Alias Name");
    protected static String INFO = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_INFO", "Info");
    protected String path;
    protected VMTableModel tableModel;
    /**
     * Model column indices; after the constructor removes view column 0, the matching view column
     * is each constant minus one, e.g. the thing name is model column 2 but view column 1.
     */
    public static int COLUMN_TAGID = 0;
    public static int COLUMN_INDEX = 1;
    public static int COLUMN_THING_NAME = 2;
    public static int COLUMN_DESC = 3;
    public static int COLUMN_ALIAS_NAME = 4;
    public static int COLUMN_INFO = 5;
    protected static int MAX_ROW = 99;
    // max text length for variable name
    private final int TEXT_MAX_LENGTH = 30;
    protected static String MESSAGE_DEVICE_NAME = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_DeviceName", "Device name is null in line");
    protected static String MESSAGE_NAME = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_Name", "name is null in line");
    protected static String MESSAGE_NAME_DUPLICATED = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_Name_Duplicated", "the name is duplicated");
    protected static String MESSAGE_NAME_INVALID = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_Name_Invalid", "the name is invalid");
    protected static String MESSAGE_BLOCKTYPE = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_BlockType", "blockType is null in line");
    protected static String MESSAGE_LENGTH = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_Length", "length is null in line");
    protected static String MESSAGE_DELETE = LWEI18N.getInstance()
            .getProperty("i18n.VARIABLETABLE_Message_Delete", "Please select one row");
    /**
     * Header texts in model order; the blank first entry belongs to the tag id column the view
     * drops, and the model listener finds the name column by comparing against THING_NAME.
     */
    private static String[] COLUMN_NAMES = {"", INDEX, THING_NAME, DESC, ALIAS_NAME, INFO};

    public static String DEFAULT_NAME = "device";
    private IOTThingTablePanel variablePanel;
    protected VMTableModelListener listener;
    /**
     * Old value of the cell being edited, taken in editingStopped just before the new value is
     * committed, so the model listener can restore it when a name is refused; it stays "" until
     * the first edit.
     */
    protected String editValue = "";
    // Set while a refused name is checked and put back, so the restored name is not checked again.
    private boolean restoring = false;

    public ThingTable() {}

    public ThingTable(String path, IOTThingTablePanel variablePanel) {
        this.path = path;
        this.variablePanel = variablePanel;
        List<TThing> variables = loadDataToArray(path);
        tableModel = new VMTableModel(ThingDataConverterUtil.listToArray(variables), COLUMN_NAMES);
        this.setModel(tableModel);
        // Only the view loses the tag id column; the model keeps it, so saving still writes it and
        // every later view index shifts down by one.
        this.removeColumn(getColumnModel().getColumn(0));

        addTableView();
        initDeviceNameCellEditor(variables);
        // Runs after the removal above, so hideColumns passes view indices (model constant minus
        // one).
        hideColumns();
        setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
        // Makes the table stop editing when focus leaves, so a half-typed name is still committed
        // through editingStopped and checked by the model listener.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        this.getTableHeader().setReorderingAllowed(false);
    }

    private void hideColumns() {
        hideColumn(COLUMN_ALIAS_NAME - 1);
        hideColumn(COLUMN_INFO - 1);
    }

    /**
     * Collapses the column to zero width instead of removing it, so its data stays in the model
     * and is still saved.
     */
    private void hideColumn(int index) {
        TableColumn tc = this.getColumnModel().getColumn(index);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
        tc.setMinWidth(0);
        getTableHeader().getColumnModel().getColumn(index).setMaxWidth(0);
        getTableHeader().getColumnModel().getColumn(index).setMinWidth(0);
    }

    /**
     * Returns an empty list when the file is missing, cannot be read (the IOException is printed
     * and the content is treated as absent), is empty, or does not convert to a TThingTable.
     */
    public static List<TThing> loadDataToArray(String path) {
        File file = new File(path);
        if (file.exists()) {
            String content = null;
            try {
                content = FileUtils.readFileToString(file, "UTF-8");
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (null != content && !content.isEmpty()) {
                TThingTable variables = ThingDataConverterUtil.convertToJavaBean(content, TThingTable.class);
                if (null != variables) {
                    return variables.getVariables();
                }
            }
        }
        return new ArrayList<TThing>();
    }

    private void addTableView() {
        tableModel.addTableModelListener(new VMTableModelListener());
        this.setRowSelectionAllowed(true);
        this.getSelectionModel().addListSelectionListener(new RowListener());
        this.getColumnModel().getSelectionModel().addListSelectionListener(new ColumnListener());
        this.setFillsViewportHeight(true);
        // set Alignment for table model
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(JLabel.CENTER);
        // Caps the Index column, view column 0, at 60 pixels.
        getColumnModel().getColumn(COLUMN_INDEX-1).setMaxWidth(60);
        // The centred renderer applies only to columns whose model reports String as their class.
        this.setDefaultRenderer(String.class, centerRenderer);
        // header center
        DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer) this.getTableHeader().getDefaultRenderer();
        headerRender.setHorizontalAlignment(JLabel.CENTER);
    }

    /**
     * Counts model rows whose thing name equals the given name. It is called after the edited row
     * already holds the new name, so a count of exactly two means one other row has it; e.g.
     * renaming a row to "device2" while another row is "device2" gives 2 and returns true.
     */
    private boolean isExist(String name) {
        boolean isExist = false;
        int count = 0;
        Object[] variableObjs = tableModel.getDataVector().toArray();
        if (null != variableObjs && variableObjs.length > 0) {
            for (int i = 0; i < variableObjs.length; i++) {
                Vector variable = (Vector) variableObjs[i];
                if (null != variable && variable.size() > 0) {
                    if (name.equals(variable.get(COLUMN_THING_NAME))) {
                        count++;
                    }
                }
            }
        }
        if (count == 2) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * The name editor's text field uses a LimitedLengthDocument, so input that would take the name
     * past TEXT_MAX_LENGTH (30) characters is refused while typing.
     */
    protected void initDeviceNameCellEditor(List<TThing> variables) {
        // thing name column
        TableColumn tagNameColumn = this.getColumnModel().getColumn(COLUMN_THING_NAME - 1);
        JTextField text = new JTextField();
        text.setDocument(new LimitedLengthDocument(TEXT_MAX_LENGTH));
        tagNameColumn.setCellEditor(new TagNameCellEditor(text));
    }

    /**
     * Chains getStartAddress and getMaxLength and hands the result to the field as its maximum.
     */
    protected void setTextMax(IntegerJTextField text, String blockType, String blockNum, String type) {
        int range = Logo8.getBlockNumberCountByType(blockType);
        int startAddress = getStartAddress(blockType, blockNum);
        int max = getMaxLength(startAddress, range, blockType, type);
        text.setMax(max);
    }

    /**
     * For the four variable block types, startAddress is in bits and the result depends on access
     * mode, with integer division. Example with range 850 and startAddress 83: bit gives 850*8-83
     * = 6717, byte gives 850-83/8 = 840, word gives 850/4-83/32+1 = 211. Any other block type or
     * mode gives range - startAddress.
     */
    protected int getMaxLength(int startAddress, int range, String blockType, String type) {
        if (Logo8.BLOCKTYPE_VARIABLE.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)) {
            if (Logo8.ACCESSMODE_BIT.equals(type)) {
                return range * 8 - startAddress;
            } else if (Logo8.ACCESSMODE_BYTE.equals(type)) {
                return range - startAddress / 8;
            } else if (Logo8.ACCESSMODE_WORD.equals(type)) {
                return range / 4 - startAddress / 32 + 1;
            } else if (Logo8.ACCESSMODE_DWORD.equals(type)) {
                return range / 8 - startAddress / 64 + 1;
            }
        }
        return range - startAddress;
    }

    protected int getStartAddress(String blockType, String blockNum) {
        if (Logo8.BLOCKTYPE_VARIABLE.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)
                || Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)) {
            // Reads a "byte.bit" number, e.g. "10.3": the byte part is 10, and the bit is the
            // first decimal digit taken through BigDecimal, so (10.3 - 10.0) * 10 = 3, giving
            // 10*8+3 = 83.
            Double vm = Double.valueOf(blockNum);
            int vb = vm.intValue();
            // Going through BigDecimal keeps the decimal digit exact; in plain double arithmetic
            // 10.7 - 10 is slightly under 0.7 and intValue of the product would give 6 instead of
            // 7.
            BigDecimal bd1 = new BigDecimal(Double.toString(vm));
            bd1 = bd1.setScale(1, BigDecimal.ROUND_HALF_UP);
            BigDecimal bd2 = new BigDecimal(Double.toString(vb));
            bd2 = bd2.setScale(1, BigDecimal.ROUND_HALF_UP);
            int bits = bd1.subtract(bd2).multiply(new BigDecimal(10)).intValue();
            return vb * 8 + bits;
        } else if (Logo8.BLOCKTYPE_SHIFT_REGISTER.equals(blockType)) {
            // Drops the first character, then decodes the rest as "byte.bit" in the same way as
            // the variable branch.
            String num = blockNum.substring(1);
            Double vm = Double.valueOf(num);
            int vb = vm.intValue();
            BigDecimal bd1 = new BigDecimal(Double.toString(vm));
            bd1 = bd1.setScale(1, BigDecimal.ROUND_HALF_UP);
            BigDecimal bd2 = new BigDecimal(Double.toString(vb));
            bd2 = bd2.setScale(1, BigDecimal.ROUND_HALF_UP);
            int bits = bd1.subtract(bd2).multiply(new BigDecimal(10)).intValue();
            return vb * 8 + bits;
        } else if (blockType.equals(Logo8.BLOCKTYPE_ANALOG_INPUT)
                || blockType.equals(Logo8.BLOCKTYPE_ANALOG_OUTPUT)
                || blockType.equals(Logo8.BLOCKTYPE_ANALOG_MARKER)) {
            // Parses everything after the first two characters and gives 16 bits per number
            // counted from 1, e.g. a suffix of "3" gives (3-1)*16 = 32.
            int number = Integer.valueOf(blockNum.substring(2, blockNum.length()));
            return (number - 1) * 16;
        } else {
            int index = 0;
            if (Logo8.BLOCKTYPE_DIGITAL_INPUT.equals(blockType)
                    || Logo8.BLOCKTYPE_ANALOG_INPUT.equals(blockType)) {
                index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_INPUT);
            } else if (Logo8.BLOCKTYPE_DIGITAL_OUTPUT.equals(blockType)
                    || Logo8.BLOCKTYPE_ANALOG_OUTPUT.equals(blockType)) {
                index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_OUTPUT);
            } else if (Logo8.BLOCKTYPE_DIGITAL_MARKER.equals(blockType)
                    || Logo8.BLOCKTYPE_ANALOG_MARKER.equals(blockType)) {
                index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_MARKER);
            }
            // Parses the text after the matched block type character; if the type is not found,
            // index is -1 and the whole string is parsed. A non-numeric remainder throws
            // NumberFormatException, which this method does not catch.
            String num = blockNum.substring(index + 1);
            return Integer.valueOf(num);
        }
    }

    /**
     * Stops at the first row whose thing name is null or an empty string, shows the message with
     * the 1-based row number and returns false; otherwise returns true, including for an empty
     * table.
     */
    public boolean validateVariableTable() {
        Object[] variableObjs = tableModel.getDataVector().toArray();
        if (null != variableObjs && variableObjs.length > 0) {
            for (int i = 0; i < variableObjs.length; i++) {
                Vector variable = (Vector) variableObjs[i];
                if (null != variable && variable.size() > 0) {
                    // IOT thing name
                    String deviceName = (String) variable.get(COLUMN_THING_NAME);
                    if (null == deviceName || deviceName.isEmpty()) {
                        JOptionPane.showMessageDialog(this, MESSAGE_DEVICE_NAME + (i + 1));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Converts every model row, hidden columns included, into TThing objects, serialises them to
     * XML and overwrites the file at path. Returns true only when the write finished without an
     * IOException.
     */
    public boolean saveVariableTable() {
        boolean isSuccess = false;
        // save data to xml file
        File f = new File(path);

        Object[] variableObjs = tableModel.getDataVector().toArray();
        TThingTable variableTable = new TThingTable();
        List<TThing> variables =ThingDataConverterUtil.arrayToList(variableObjs);
        variableTable.setVariables(variables);
        String content = ThingDataConverterUtil.convertToXml(variableTable);
        try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, false), "UTF-8"))) {
            fileWriter.write(content);
            fileWriter.close();
            isSuccess = true;
            // update tag reference with new variables
            ThingReferenceUtils.updateVariables(variables);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // reload tag references from the saved file
        ThingReferenceUtils.getTagReferenceMapFromXml(f);
        return isSuccess;
    }

    /**
     * Refuses an insertion as a whole rather than truncating it: with 25 characters present and a
     * limit of 30, pasting 10 characters inserts nothing.
     */
    protected class LimitedLengthDocument extends PlainDocument {

        private int maxLength = TEXT_MAX_LENGTH;

        public LimitedLengthDocument(int newMaxLength) {
            maxLength = newMaxLength;
        }

        public LimitedLengthDocument() {
            this(TEXT_MAX_LENGTH);
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attrs) throws BadLocationException {
            if ((getLength() + text.length()) > maxLength) {
                return;
            }
            super.insertString(offset, text, attrs);
        }
    }

    /**
     * Handles row selection changes: updates the panel control display
     * and the column selection mode.
     */
    private class RowListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            //update control display status depending on the selected rows
            updateControlDisplay();
            //For multiple row selection check
            int column = getSelectedColumn();
            // getSelectedColumn is -1 when nothing is selected, which also turns column selection
            // on; only selecting view column 0 (Index) turns it off, giving whole-row selection.
            if (column != 0) {
                setColumnSelectionAllowed(true);
            } else {
                setColumnSelectionAllowed(false);
            }
        }
    }

    /**
     * Handles column selection changes by updating the column selection mode.
     */
    private class ColumnListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            int column = getSelectedColumn();
            if (column != 0) {
                setColumnSelectionAllowed(true);
            } else {
                setColumnSelectionAllowed(false);
            }
        }
    }

    // For table model listener.
    private class VMTableModelListener implements TableModelListener {

        /**
         * Checks thing name edits and, for any model event, enables the panel's apply button.
         */
        public void tableChanged(TableModelEvent e) {
            int row = e.getFirstRow();
            int column = e.getColumn();
            if ((e.getType() == TableModelEvent.INSERT)) {
            }
            if (e.getType() == TableModelEvent.UPDATE && e.getType() != TableModelEvent.DELETE) {
                TableModel model = (TableModel) e.getSource();
                String data = (String) model.getValueAt(row, column);
                String columnName = model.getColumnName(column);
                // setValueAt below fires a nested UPDATE event synchronously; with restoring set,
                // that nested event skips the checks and only updates the apply button.
                if (THING_NAME.equals(columnName) && !restoring) {
                    restoring = true;
                    /**
                     * For device name check, there are three situations: 1.
                     * data is null; 2. device name is duplicated; 3. the
                     * device name is a reserved local device name.
                     */
                    if (null == data || data.trim().isEmpty()) {
                        // Restoring the old value fires a further UPDATE event, which skips these
                        // checks while restoring is set.
                        data = editValue;
                        JOptionPane.showMessageDialog(ThingTable.this, MESSAGE_NAME + (row + 1));
                        model.setValueAt(data, row, column);
                    }
                    // The checks run in turn on data, which after an empty-name restore already
                    // holds the old value, so the restored value is checked too.
                    if (isExist(data)) {
                        data = editValue;
                        JOptionPane.showMessageDialog(ThingTable.this, MESSAGE_NAME_DUPLICATED);
                        model.setValueAt(data, row, column);
                    }
                    if (isIllegalName(data)) {
                        data = editValue;
                        JOptionPane.showMessageDialog(ThingTable.this, MESSAGE_NAME_INVALID);
                        model.setValueAt(data, row, column);
                    }
                    restoring = false;
                }
            }
            // Reached for every event type, including the ones used to restore a refused name.
            variablePanel.updateApplyBtnStatus(true);
        }
    }

    /**
     * Reserved when equal to Logo8.LOCAL_DEVICE_TEXT or, ignoring case, to "local device", so
     * "Local Device" is refused as well.
     */
    private boolean isIllegalName(String name) {
        if (name.equals(Logo8.LOCAL_DEVICE_TEXT) || (name + "").toLowerCase().equals("local device")) {
            return true;
        }
        return false;
    }

    /**
     * Scans model column COLUMN_THING_NAME for names starting with DEFAULT_NAME and returns one
     * more than the largest numeric suffix; e.g. "device3", "device7" and "deviceX" give 8
     * ("deviceX" is skipped), and a table with no such names gives 1.
     */
    public static int getNextID(DefaultTableModel model) {
        int maxID = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            String tagName = model.getValueAt(row, COLUMN_THING_NAME).toString();
            if (tagName.indexOf(DEFAULT_NAME) == 0) {
                String strID = tagName.substring(DEFAULT_NAME.length(), tagName.length());
                try {
                    int id = Integer.parseInt(strID);
                    if (id > maxID) {
                        maxID = id;
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }
        return maxID + 1;
    }

    // update control display status depending on the row selection status.
    private void updateControlDisplay() {
        // If any selected row's thing is referenced, controls are turned off and the loop stops;
        // with no referenced row, or no selection, they are turned on.
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            String deviceName = tableModel.getValueAt(rows[i], COLUMN_THING_NAME).toString();
            boolean isTagReferenced = ThingReference.getInstance().isTagReferenced(deviceName);
            if (isTagReferenced) {
                variablePanel.updatePanelControlDisplay(false);
                return;
            }
        }
        variablePanel.updatePanelControlDisplay(true);
    }

    /**
     * Stores the cell's value before committing, then writes the editor's value and removes the
     * editor; setValueAt fires the model listener at once, so editValue already holds the old
     * value when the name checks run.
     */
    @Override
    public void editingStopped(ChangeEvent e) {
        int r = getEditingRow();
        int c = getEditingColumn();
        editValue = (String) getValueAt(r, c);
        TableCellEditor tablecelleditor = getCellEditor();
        if (tablecelleditor != null) {
            Object obj = tablecelleditor.getCellEditorValue();
            setValueAt(obj, editingRow, editingColumn);
            removeEditor();
        }
    }

    /**
     * col is a view index: view 0 (Index) is never editable, the description column always is, and
     * any other column, the thing name included, is editable only while its thing is not
     * referenced.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == 0) {
            return false;
        }
        if (col == (COLUMN_DESC - 1)) {
            return true;
        }
        String thingName = tableModel.getValueAt(row, COLUMN_THING_NAME).toString();
        return !ThingReference.getInstance().isTagReferenced(thingName);
    }
}
