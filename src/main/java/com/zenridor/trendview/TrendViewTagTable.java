/*
 * Backs a Swing table where each row picks a tag for a trend view: either a private tag under the
 * default name, or a global tag read from VmReferenceUtils whose block settings are copied into
 * the row. The constructor builds an eleven-column model, hides its blank first column and one
 * more, and attaches editors; several of them keep a separate sub-editor per row that is rebuilt
 * when that row's block type changes. A TableModelListener handles inserted and edited rows, and
 * its own setValueAt calls re-enter it, so one edit can cascade. isCellEditable locks rows that
 * name a global tag, except the name and colour cells, and reports the lock through a
 * caller-supplied label. Because model column 0 is removed from the view, view index equals model
 * index minus one.
 */
package com.zenridor.trendview;

import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.TVariable;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.libs.Logo8;
import com.zenridor.vmtable.ComboboxCellEditor;
import com.zenridor.vmtable.VMTable;
import com.zenridor.vmtable.VMTableModel;
import com.zenridor.vmtable.VariableTableCellEditor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class TrendViewTagTable extends VMTable{
    public static String BLOCK_FORMAT = com.zenridor.common.LWEI18N.getInstance().getProperty("i18n.PROPERTY_BlockFormat", "Block Format"); //$NON-NLS-1$
    public static String DECIMAL_PLACES = com.zenridor.common.LWEI18N.getInstance().getProperty("i18n.PROPERTY_DECIMAL_PLACES", "Decimal Places"); //$NON-NLS-1$
    public static String COLOR = com.zenridor.common.LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_Color", "Color"); //$NON-NLS-1$
    private final String DIALOG_MESSAGE_VARIABLE_CANNOT_EDIT = com.zenridor.common.LWEI18N.getInstance().getProperty("i18n.DIALOG_MESSAGE_VARIABLE_CANNOT_EDIT", //$NON-NLS-1$
    "Referenced global tag cannot be edited.");
    /**
     * Model column indexes, matching positions in TREND_COLUMN_NAMES; lookups on the column model
     * subtract one, so COLUMN_COLOR 10 is view column 9.
     */
    public static int COLUMN_COLOR = 10;
    public static int COLUMN_BLOCKFORMAT = 8;
    public static int COLUMN_DECIMAL_PLACES = 9;
    public final static int MAX_ROW_COUNT = 10;
    /**
     * Headers in model order; the blank first entry is the column the constructor removes from the
     * view.
     */
    private final String[] TREND_COLUMN_NAMES = { "", INDEX, NAME, DEVICE_NAME, BLOCKTYPE, BLOCKNUM, TYPE, LENGTH, BLOCK_FORMAT,
                                              DECIMAL_PLACES, COLOR };
    public static String TAG_DEFAULT_NAME = com.zenridor.common.LWEI18N.getInstance().getProperty("i18n.VMTable.PrivateTag", "PrivateTag"); //$NON-NLS-1$
    /**
     * Column-level colour editor that holds one ColorCellEditor per row, each filled in by
     * setColorCellEditor.
     */
    private final ColorColumnCellEditor colorEditor;
    private ComboboxCellEditor blockTypeEditor;
    private ComboboxCellEditor tagNameEditor;
    private ComboboxCellEditor blockFormatEditor;
    protected VariableTableCellEditor decimalPlacesEditor;
    /**
     * Loaded once in the constructor; supplies the name choices after the private default and
     * decides in isCellEditable which rows are locked.
     */
    private final List<TVariable> globalVmTableTags;
    /**
     * Caller's label, cleared or set to the lock message whenever isCellEditable checks a cell
     * beyond the name column.
     */
    private final JLabel errorMessage;

    public ColorColumnCellEditor getColorEditor() {
        return this.colorEditor;
    }

    public ComboboxCellEditor getBlockTypeEditor() {
        return this.blockTypeEditor;
    }
    
    public ComboboxCellEditor getBlockFormatEditor() {
        return this.blockFormatEditor;
    }

    public VariableTableCellEditor getDecimalPlacesEditor() {
        return this.decimalPlacesEditor;
    }

    /**
     * Order matters: the model must be set before its column 0 can be removed, and the editors
     * must exist before the init methods attach them. The variable list is empty, so the per-row
     * loops in the init methods do nothing here; rows get their editors later from the INSERT
     * branch of the listener.
     */
    public TrendViewTagTable(String path, JLabel messageLabel) {
        super();

        this.errorMessage = messageLabel;

        List<TVariable> variables = new ArrayList<TVariable>();

        this.tableModel = new VMTableModel(ConverterUtil.listToArray(variables), TREND_COLUMN_NAMES);

        setModel(this.tableModel);

        this.globalVmTableTags = VmReferenceUtils.getVariables();

        // Removes the blank column from the view only; the model keeps it, so the model-index
        // constants stay valid.
        removeColumn(getColumnModel().getColumn(0));

        addTableView();

        this.blockNumEditor = new VariableTableCellEditor(this);
        this.typeEditor = new VariableTableCellEditor(this);
        this.lengthEditor = new VariableTableCellEditor(this);
        this.decimalPlacesEditor = new VariableTableCellEditor(this);
        this.colorEditor = new ColorColumnCellEditor(this);

        initDeviceNameCellEditor(variables);
        initTagNameCellEditor(variables);
        initBlockTypeCellEditor();
        initBlockFormatCellEditor();
        initDecimalPlacesCellEditor(this.decimalPlacesEditor, variables);
        initBlockNumCellEditor(this.blockNumEditor, variables);
        initTypeCellEditor(this.typeEditor, variables);
        initLengthCellEditor(this.lengthEditor, variables);
        initColorCellEditor(this.colorEditor, variables);

        hideColumns();

        setRowHeight(getFontMetrics(getFont()).getHeight() + 4);

        getTableHeader().setReorderingAllowed(false);

        getColumnModel().getColumn(COLUMN_COLOR - 1).setCellRenderer(new ColorCellRenderer());
   
        // Swing client property that makes the table stop an open edit when focus leaves it, so a
        // half-typed cell is not left pending.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * Hides the length column in the view; its value stays in the model and the listener still
     * reads and writes it.
     */
    private void hideColumns() {
        hideColumn(COLUMN_LENGTH - 1);
    }

    /**
     * A column's width is kept between its minimum and maximum, so all of them are set to 0; the
     * header's column model is narrowed the same way.
     */
    private void hideColumn(int index) {
        TableColumn tc = getColumnModel().getColumn(index);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
        tc.setMinWidth(0);
        
        this.getTableHeader().getColumnModel().getColumn(index).setMaxWidth(0);
        this.getTableHeader().getColumnModel().getColumn(index).setMinWidth(0);
    }

    /**
     * Attaches the model listener before any row exists, allows cell as well as row selection,
     * centers String cells and header text, and caps the index column at 60 pixels.
     */
    private void addTableView() {
        this.tableModel.addTableModelListener(new VMTableModelListener());

        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(true);
        getSelectionModel().addListSelectionListener(new RowListener());
        getColumnModel().getSelectionModel().addListSelectionListener(new ColumnListener());
        setFillsViewportHeight(true);

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(JLabel.CENTER);
        setDefaultRenderer(String.class, centerRenderer);

        DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer) this.getTableHeader().getDefaultRenderer();
        headerRender.setHorizontalAlignment(JLabel.CENTER);
        getColumnModel().getColumn(COLUMN_INDEX - 1).setMaxWidth(60);
    }

    /**
     * Counts rows whose name cell equals name and is true only for exactly two matches, the row
     * itself plus one duplicate; a null name, one match, or three or more give false. Example:
     * names A, B, A give true for A; A, A, A give false.
     */
    private boolean isExist(String name) {
        if (null == name) {
            return false;
        }
        boolean isExist = false;
        int count = 0;
        Object[] variableObjs = tableModel.getDataVector().toArray();
        if (null != variableObjs && variableObjs.length > 0) {
            for (int i = 0; i < variableObjs.length; i++) {
                Vector variable = (Vector) variableObjs[i];
                if (null != variable && variable.size() > 0) {
                    if (name.equals(variable.get(COLUMN_NAME))) {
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
     * The editor is built from the colour string still in the model, and only afterwards is the
     * new colour written to that cell.
     */
    private void initColor(Color color, ColorColumnCellEditor editor, int row) {
        setColorCellEditor(color, editor, row);
        setDataColor(color, row);
    }

    private void setBlockType(String data, int row, boolean editable) {
        tableModel.setValueAt(data, row, COLUMN_BLOCKTYPE);

    }

    private void setBlockNumber(String data, int row) {
        tableModel.setValueAt(data, row, COLUMN_BLOCKNUM);
    }

    private void setDeviceName(String data, int row) {
        tableModel.setValueAt(data, row, COLUMN_DEVICE_NAME);
    }

    /**
     * Opaque white has getRGB() of -1 (0xFFFFFFFF) and is stored as the auto marker; any other
     * colour is stored as its signed ARGB integer, so opaque red gives "-65536". The listener maps
     * the marker back to -1, so white and auto stand for each other.
     */
    private void setDataColor(Color color, int row) {
        String colorStr = (color.getRGB() == -1) ? ColorPanel.DEFAULT_AUTO_COLOR : color.getRGB() + "";
        tableModel.setValueAt(colorStr, row, COLUMN_COLOR);
    }

    /**
     * The combo is not editable, so a name can only be the private default or one of the global
     * tag names.
     */
    private void initTagNameCellEditor(List<TVariable> variables) {
        String[] names = getTagNames();
        TableColumn tagNameColumn = getColumnModel().getColumn(COLUMN_NAME - 1);
        JComboBox comboBox = new JComboBox(names);
        this.tagNameEditor = new ComboboxCellEditor(comboBox);
        tagNameColumn.setCellEditor(this.tagNameEditor);
        comboBox.setEditable(false);

    }

    /**
     * Example: three global tags give four entries with the default first; a null global list
     * gives only the default.
     */
    private String[] getTagNames() {
        String[] names = { TAG_DEFAULT_NAME };
        if (null != this.globalVmTableTags) {
            names = new String[this.globalVmTableTags.size() + 1];
            names[0] = TAG_DEFAULT_NAME;
            for (int i = 0; i < this.globalVmTableTags.size(); i++) {
                String name = (this.globalVmTableTags.get(i)).getName();
                names[i + 1] = name;
            }
        }
        return names;
    }

    /**
     * Row i's colour editor starts as white when the variable has no colour; otherwise it uses
     * Color.getColor, which looks up a system property named by the stored real value.
     */
    private void initColorCellEditor(ColorColumnCellEditor editor, List<TVariable> variables) {
        if (null != variables && variables.size() > 0) {
            for (int i = 0; i < variables.size(); i++) {
                TVariable variable = variables.get(i);
                if (null == variable.getColor()) {
                    setColorCellEditor(Color.white, editor, i);
                } else {
                    setColorCellEditor(Color.getColor(variable.getColor().getRealvalue()), editor, i);
                }
            }
        }
    }

    /**
     * A missing, empty or "-1"-ending colour string is shown as the auto colour. Each call
     * replaces this row's ColorCellEditor inside the shared column editor and sets that shared
     * editor on the colour column again.
     */
    private void setColorCellEditor(Color color, ColorColumnCellEditor columnEditor, int row) {
        TableColumn colorColumn = getColumnModel().getColumn(COLUMN_COLOR - 1);

        String value = (String) tableModel.getValueAt(row, COLUMN_COLOR);
        if ((null == value) || (value.isEmpty()) || (value.endsWith("-1"))) {
            value = ColorPanel.DEFAULT_AUTO_COLOR;
        }

        ColorCellEditor ccEditor = new ColorCellEditor(this, color);
        columnEditor.setEditorAt(row, ccEditor);
        ccEditor.setValue(value);

        colorColumn.setCellEditor(columnEditor);
    }

    /**
     * One shared combo editor for every row, listing Logo8.BLOCKTYPES.
     */
    private void initBlockTypeCellEditor() {
        TableColumn blockTypeColumn = getColumnModel().getColumn(COLUMN_BLOCKTYPE - 1);
        JComboBox comboBox = new JComboBox(Logo8.BLOCKTYPES);
        this.blockTypeEditor = new ComboboxCellEditor(comboBox);
        blockTypeColumn.setCellEditor(this.blockTypeEditor);
    }

    private void initBlockFormatCellEditor() {
       TableColumn blockFormatColumn = getColumnModel().getColumn(COLUMN_BLOCKFORMAT - 1);
       JComboBox comboBox = new JComboBox(Logo8.ANALOG_BLOCK_FORMAT_SET);
       blockFormatEditor = new ComboboxCellEditor(comboBox);
       blockFormatColumn.setCellEditor(blockFormatEditor);
    }
    
    /**
     * Each row gets its own combo offering 0 to 3, enabled or not by that row's block type, stored
     * in the shared editor through setEditorAt; the shared editor is then set on the
     * decimal-places column.
     */
    private void initDecimalPlacesCellEditor(VariableTableCellEditor editor, List<TVariable> variables) {
        String[] arr = { "0", "1", "2", "3" };
        if (null != variables && variables.size() > 0) {
            for (int i = 0; i < variables.size(); i++) {
                TVariable variable = variables.get(i);
                String blockType = variable.getBlockType().getValue();

                JComboBox comboBox = new JComboBox(arr);
                setDecimalPlacesCellEditor(comboBox, blockType, editor, i);
            }
        }
        TableColumn decimalPlacesColumn = getColumnModel().getColumn(COLUMN_DECIMAL_PLACES - 1);

        decimalPlacesColumn.setCellEditor(editor);
    }

    /**
     * A new combo selects its first item, so this also writes "0" into the row's decimal-places
     * cell; that write fires an UPDATE which the listener passes over.
     */
    protected void initDecimalPlaces(String blockType, VariableTableCellEditor editor, int row) {
        String[] arr = { "0", "1", "2", "3" };
        JComboBox comboBox = new JComboBox(arr);
        setDecimalPlacesCellEditor(comboBox, blockType, editor, row);
        tableModel.setValueAt(comboBox.getSelectedItem(), row, COLUMN_DECIMAL_PLACES);
    }

    protected void setDecimalPlacesCellEditor(JComboBox comboBox, String blockType, VariableTableCellEditor editor, int row) {
        comboBox.setEnabled(getDecimalPlacesCellEditorStatusByBlockType(blockType));
        editor.setEditorAt(row, new ComboboxCellEditor(comboBox));
    }

    /**
     * False only when blockType equals an entry of NON_DECIMAL_BLOCKTYPES; a null blockType
     * matches nothing and gives true.
     */
    private boolean getDecimalPlacesCellEditorStatusByBlockType(String blockType) {
        for (int j = 0; j < Logo8.NON_DECIMAL_BLOCKTYPES.length; j++) {
            if (Logo8.NON_DECIMAL_BLOCKTYPES[j].equals(blockType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the combo as this row's editor on the block-number column, and only when blockType is
     * one of the four BLOCKTYPE_VARIABLE constants; for any other type nothing changes.
     */
    protected void setDeviceNameCellEditor(JComboBox comboBox, String blockType, VariableTableCellEditor editor, int row) {
        TableColumn blockNumColumn = getColumnModel().getColumn(COLUMN_BLOCKNUM - 1);
        if (Logo8.BLOCKTYPE_VARIABLE.equals(blockType) || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType) ||Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType) ||Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)) {
            editor.setEditorAt(row, new ComboboxCellEditor(comboBox));
            blockNumColumn.setCellEditor(editor);
        }
    }
    
    /**
     * Each setValueAt issued here fires synchronously and re-enters tableChanged. Choosing a
     * global tag, for example, writes the block type, and that nested UPDATE resets the block
     * format and decimal places.
     */
    private class VMTableModelListener implements TableModelListener {
        
        public void tableChanged(TableModelEvent e) {
           
            // A deleted row has no values left to read.
            if (e.getType() == TableModelEvent.DELETE) {
                return;
            }

            // Only the event's first row is handled; for an event spanning several rows the others
            // keep their editors.
            int row = e.getFirstRow();
            int column = e.getColumn();
            TableModel model = (TableModel) e.getSource();

            String blockType = (String) model.getValueAt(row, COLUMN_BLOCKTYPE);
            String blockNum = (String) model.getValueAt(row, COLUMN_BLOCKNUM);
            String type = (String) model.getValueAt(row, COLUMN_TYPE);
            String blockFormat = (String) model.getValueAt(row, COLUMN_BLOCKFORMAT);
            String decimalPlace = (String) model.getValueAt(row, COLUMN_DECIMAL_PLACES);
            String color = (String) model.getValueAt(row, COLUMN_COLOR);
            // The auto marker or an empty string becomes -1, which new Color(int) reads as opaque
            // white; "-65536" gives red.
            if (color.equals(ColorPanel.DEFAULT_AUTO_COLOR) || color.equals("")){
                color = "-1";
            }           
            Color c = new Color(Integer.parseInt(color));
            // A new row gets its per-row editors from its initial block type; writing the block
            // format back fires an UPDATE on that column that matches none of the branches below.
            if (e.getType() == TableModelEvent.INSERT) {
                initBlockNum(blockType, blockNumEditor, row);
                initType(blockType, typeEditor, row);
                initLength(blockType, blockNum, type,lengthEditor, row);
                initDecimalPlaces(blockType, decimalPlacesEditor, row);
                initColor(c, colorEditor, row);
                tableModel.setValueAt(blockFormat, row, COLUMN_BLOCKFORMAT);
            } else if ((e.getType() == TableModelEvent.UPDATE) && (e.getType() != TableModelEvent.DELETE)) {
                String data = (String) model.getValueAt(row, column);

                String columnName = model.getColumnName(column);

                if (NAME.equals(columnName)) {
                    // Choosing the value the name editor last held changes nothing.
                    if (data.equals(tagNameEditor.getLastValue())) {
                        return;
                    }
                    // An empty name is replaced by the default, and that write re-enters this
                    // method, reaching the default-name branch unless the editor last held the
                    // default.
                    if (null == data || data.isEmpty()) {
                        data = TAG_DEFAULT_NAME;

                        model.setValueAt(data, row, column);

                    } else if (data.equals(TAG_DEFAULT_NAME)) {

                        if (data.equals(tagNameEditor.getLastValue())) {
                            return;
                        }

                        // A private tag is reset to the first block type on the local device, a
                        // write that cascades through the BLOCKTYPE branch; its tag id is the
                        // default name itself.
                        setBlockType(Logo8.BLOCKTYPES[0], row, true);

                        setDeviceName(Logo8.LOCAL_DEVICE_TEXT, row);

                        data = TAG_DEFAULT_NAME;
                        tableModel.setValueAt(TAG_DEFAULT_NAME, row, COLUMN_TAGID);
                    } else {

                        // For a global tag the block type, number, device and id are copied into
                        // the row; an unknown name gets a fresh random UUID as its id.
                        TVariable var = getVariableBySelectedBlockName(data);

                        if (null != var) {
                            setBlockType((var.getBlockType()).getValue(), row, false);
                            setBlockNumber(var.getBlockNum().getValue(), row);

                            setDeviceName(var.getDeviceName(), row);
                            tableModel.setValueAt(var.getId(), row, COLUMN_TAGID);
                        } else {
                            model.setValueAt(UUID.randomUUID().toString(), row, COLUMN_TAGID);
                        }
                    }
                } else if (BLOCKTYPE.equals(columnName)) {
                    // A new block type rebuilds the number and type editors, sets the first analog
                    // format and "0" places, then rebuilds the places combo, disabled for
                    // non-decimal types.
                    initBlockNum(data, blockNumEditor, row);
                    initType(blockType, typeEditor, row);
                    tableModel.setValueAt(Logo8.ANALOG_BLOCK_FORMAT_SET[0], row, COLUMN_BLOCKFORMAT);
                    tableModel.setValueAt("0", row, COLUMN_DECIMAL_PLACES);
                    initDecimalPlaces(blockType, decimalPlacesEditor, row);
                } else {
                    if (BLOCKNUM.equals(columnName)||(TYPE.equals(columnName))) {
                        // Block number and type together decide the length editor, so a change to
                        // either rebuilds it.
                        initLength(blockType, blockNum,type,lengthEditor, row);
                    } else if(LENGTH.equals(columnName)) {
                        String length=data;
                        // An empty length is reported with a 1-based row number (row 2 shows 3)
                        // and reset to DEFAULT_LENGTH; a zero length is reset without a message.
                        if(null==length||length.isEmpty()){
                            JOptionPane.showMessageDialog(TrendViewTagTable.this, MESSAGE_LENGTH + (row + 1));
                            model.setValueAt(DEFAULT_LENGTH, row, column);
                        }else{
                            if (Integer.valueOf(length) == 0) {
                            model.setValueAt(DEFAULT_LENGTH, row, column);
                        } 
                    }
                    } else if((COLOR.equals(columnName))){
                       
                    }
                }

                // An edit of the index cell rebuilds this row's block-number, type and
                // decimal-place editors from its current block type.
                if (columnName.equals(INDEX)) {

                    setBlockNumCellEditor(new JComboBox(), blockType, blockNumEditor, row);
                    setTypeCellEditor(new JComboBox(Logo8.ACCESSMODES), blockType, typeEditor, row);
                    String[] arr = { "0", "1", "2", "3" };
                    setDecimalPlacesCellEditor(new JComboBox(arr), blockType, decimalPlacesEditor, row);

                }
            }
        }
    }

    /**
     * First global tag with exactly this name, or null when none matches or no global list was
     * loaded.
     */
    private TVariable getVariableBySelectedBlockName(String name) {
        if (null != this.globalVmTableTags) {
            Iterator<TVariable> iterator = this.globalVmTableTags.iterator();
            while (iterator.hasNext()) {
                TVariable var = iterator.next();
                if (var.getName().equals(name)) {
                    return var;
                }
            }
        }
        return null;
    }

    /**
     * Scans the name column for names that start with the default name and end in an integer, and
     * returns one past the largest. Example with default "PrivateTag": PrivateTag3, PrivateTag7,
     * PrivateTag and PrivateTagX give 8; an empty table gives 1, and suffixes of zero or below
     * never raise the maximum.
     */
    public static int getNextID(DefaultTableModel model) {
        int maxID = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            String tagName = model.getValueAt(row, COLUMN_NAME).toString();
            if (tagName.indexOf(TAG_DEFAULT_NAME) == 0) {
                String strID = tagName.substring(TAG_DEFAULT_NAME.length(), tagName.length());
                int id;
                try {
                    // Suffixes that are not integers, including the empty suffix of the bare
                    // default name, are skipped.
                    id = Integer.parseInt(strID);
                    if (id > maxID)
                        maxID = id;
                } catch (NumberFormatException e) {
                }
            }
        }
        return maxID + 1;
    }

    private class RowListener implements ListSelectionListener {
        
        public void valueChanged(ListSelectionEvent e) {
            updateControlDisplay();
        }
    }

    /**
     * Selecting a cell in view column 0, the index, turns off column selection so the whole row is
     * selected; any other column, or no selection (-1), turns it back on.
     */
    private class ColumnListener implements ListSelectionListener {
        
        public void valueChanged(ListSelectionEvent e) {
            int column = getSelectedColumn();
            if (column != 0) {
                setColumnSelectionAllowed(true);
            } else {
                setColumnSelectionAllowed(false);
            }
        }
    }

    private void updateControlDisplay() {
        
    }

    /**
     * col is a view index. The index is never editable and the name always is; any other cell is
     * editable when the row's name is not a global tag, and in a global-tag row only the colour
     * cell is. Each call past column 1 also clears the label or sets the lock message.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == 0) {
            return false;
        } else if (col == 1) {
            return true;
        }

        String tagName = tableModel.getValueAt(row, COLUMN_NAME).toString();
        if (!isTagNameInGlobalVmTags(tagName)) {
            this.errorMessage.setText("");
            return true;
        }

        if (col == COLUMN_COLOR - 1) {
            this.errorMessage.setText("");
            return true;
        }

        this.errorMessage.setText(this.DIALOG_MESSAGE_VARIABLE_CANNOT_EDIT);
        return false;
    }

    /**
     * Linear search by exact name, so a row whose name matches a global tag counts as global
     * wherever it came from.
     */
    private boolean isTagNameInGlobalVmTags(String tagName) {
        boolean isContain = false;
        Iterator<TVariable> iterator = this.globalVmTableTags.iterator();
        while (iterator.hasNext()) {
            TVariable variable = iterator.next();
            if (tagName.equals(variable.getName())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

}
