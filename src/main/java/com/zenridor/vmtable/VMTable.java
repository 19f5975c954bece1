/*
 * Shows a variable table, stored as an XML file, as an editable Swing table where each row gives a
 * variable's name, IOT thing, block type, block number, access mode and length. The constructor
 * loads the file into a VMTableModel, hides the tag-id column and installs per-row editors for the
 * block number, access mode and length columns. The model listener keeps those editors and the
 * cells that depend on them in step when a row is inserted or a cell changes. A block type edit
 * resets the block number and access mode, and those in turn reset the length limit and value.
 * validateVariableTable checks the required cells, and saveVariableTable writes all rows back to
 * the same path and passes them to VmReferenceUtils.
 */
package com.zenridor.vmtable;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.TVariable;
import com.zenridor.core.filetype.vm.model.TVariableTable;
import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.core.ui.IntegerJTextField;
import com.zenridor.libs.Logo8;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FileUtils;
import org.openide.util.Exceptions;

public class VMTable extends JTable {

    /**
     * Header and message texts are read once, when the class loads, from LWEI18N, and the second
     * argument is given as the default text.
     */
    protected static String INDEX = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_Index", "Index");
    protected static String DEVICE_NAME = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_DeviceName", "IOT Thing Name");
    protected static String NAME = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_Name", "Name");
    protected static String BLOCKTYPE = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_BlockType", "Block Type");
    protected static String BLOCKNUM = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_BlockNum", "Block Number");
    protected static String TYPE = LWEI18N.getInstance().getProperty("i18n.PROPERTY_AccessMode", "Access Mode");
    protected static String LENGTH = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Column_Length", "length");
    
    /**
     * The XML file the rows are loaded from and saved back to.
     */
    protected String path;
    protected VMTableModel tableModel;

    /**
     * These are model column indices. Column 0 holds the tag id and is removed from the view in
     * the constructor. A view column is therefore the constant minus one, as in
     * getColumnModel().getColumn(X - 1), while model cells are read with the constant itself.
     */
    public static int COLUMN_TAGID = 0;
    public static int COLUMN_INDEX = 1;
    public static int COLUMN_NAME = 2;
    public static int COLUMN_DEVICE_NAME=3;
    public static int COLUMN_BLOCKTYPE = 4;
    public static int COLUMN_BLOCKNUM = 5;
    public static int COLUMN_TYPE = 6;
    public static int COLUMN_LENGTH = 7;
    
    protected static int MAX_ROW = 256;
    
    /**
     * Selectors accepted by getTagByType; any other value yields an empty list.
     */
    public static int TAGTYPE_DIGITAL = 1;
    public static int TAGTYPE_ANALOG = 2;
    /**
     * Maximum name length, enforced by LimitedLengthDocument in the name editor.
     */
    private final int TEXT_MAX_LENGTH = 30;
    
    
    /**
     * Messages shown by validation and by the model listener; most have the 1-based row number
     * appended.
     */
    protected static String MESSAGE_DEVICE_NAME = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_DeviceName", "Device name is null in line");
    protected static String MESSAGE_NAME = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Name", "name is null in line");
    protected static String MESSAGE_NAME_DUPLICATED = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Name_Duplicated", "the name is duplicated");
    protected static String MESSAGE_BLOCKTYPE = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_BlockType", "blockType is null in line");
    protected static String MESSAGE_LENGTH = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Length", "length is null in line");
    protected static String MESSAGE_DELETE = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Delete", "Please select one row");
    
    
    /**
     * The order matches the COLUMN_ constants, and the empty first header belongs to the hidden
     * tag-id column.
     */
    private static String[] COLUMN_NAMES = {"", INDEX, NAME, DEVICE_NAME, BLOCKTYPE, BLOCKNUM, TYPE, LENGTH};
   
    /**
     * DEFAULT_LENGTH is written into a row's length cell whenever the length is reset, and
     * DEFAULT_NAME is the prefix getNextID scans for.
     */
    public static String DEFAULT_LENGTH = "1";
    public static String DEFAULT_NAME = LWEI18N.getInstance().getProperty("i18n.VMTable.DEFAULT_NAME", "variable");
    /**
     * Panel told when to enable its apply button and whether its controls may be used for the
     * selected rows.
     */
    private VariableTablePanel variablePanel ;
    
    
    protected VMTableModelListener listener;
     
    /**
     * Each of these objects serves one whole column but holds a separate cell editor per row
     * through setEditorAt, so rows with different block types can offer different choices in the
     * same column.
     */
    protected VariableTableCellEditor blockNumEditor;
    protected VariableTableCellEditor typeEditor;
    protected VariableTableCellEditor lengthEditor;
    
    public VariableTableCellEditor getBlockNumEditor() {
        return blockNumEditor;
    }

    public VariableTableCellEditor getTypeEditor() {
        return typeEditor;
    }

    public VariableTableCellEditor getLengthEditor() {
        return lengthEditor;
    }

    /**
     * Leaves path, model, panel and editors null.
     */
    public VMTable() {
    }

    public VMTable(String path,VariableTablePanel variablePanel) {
        this.path = path;
        this.variablePanel = variablePanel;
        // A missing, unreadable or empty file gives an empty list, so the table starts with no
        // rows.
        List<TVariable> variables = loadDataToArray(path);
        tableModel = new VMTableModel(ConverterUtil.listToArray(variables), COLUMN_NAMES);
        this.setModel(tableModel);

        // The tag id stays in the model, where isCellEditable and updateControlDisplay read it;
        // only the view column goes away.
        this.removeColumn(this.getColumnModel().getColumn(0));
        blockNumEditor = new VariableTableCellEditor(this);
        typeEditor = new VariableTableCellEditor(this);
        lengthEditor = new VariableTableCellEditor(this);
        // The init calls below build editors by list position, so row i of the loaded list must be
        // model row i; they read cells but write none, so no listener work is triggered while
        // building.
        addTableView();

        //init editor for device name
        initDeviceNameCellEditor(variables);
        //init editor of tagName with length limit
       initTagNameCellEditor(variables);
        //init editor for block Type
        initBlockTypeCellEditor(variables);
        //init editor for block Num
        initBlockNumCellEditor(blockNumEditor,variables);
        //init editor for Type
        initTypeCellEditor(typeEditor,variables);
        //init editor for Length
        initLengthCellEditor(lengthEditor,variables);
        //hide length column
        hideColumns();
        // Row height follows the font height plus 4 pixels of padding.
        this.setRowHeight(this.getFontMetrics(getFont()).getHeight() + 4);
        // Stops editing when the table loses focus, so a typed value is committed when the user
        // clicks outside the table.
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Column reordering is off, which keeps the view index equal to the model constant minus
        // one that the code relies on.
        this.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * COLUMN_LENGTH - 1 is view column 6.
     */
    private void hideColumns() {
        //hide length column
        hideColumn(VMTable.COLUMN_LENGTH-1);
    }
    
    /**
     * Collapses the column to zero width rather than removing it, so its editor and values keep
     * working and the model listener still sees length changes.
     */
    private void hideColumn(int index){
        TableColumn tc = this.getColumnModel().getColumn(index);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
        tc.setMinWidth(0);

        this.getTableHeader().getColumnModel().getColumn(index).setMaxWidth(0);
        this.getTableHeader().getColumnModel().getColumn(index).setMinWidth(0);
    }

    /**
     * Reads the file as UTF-8 text and converts it into a TVariableTable. A missing file, a read
     * error, empty content or a null conversion result all give a new empty list.
     */
    public static List<TVariable> loadDataToArray(String path) {
        File file = new File(path);
        if (file.exists()) {
            String content = null;
            try {
                content = FileUtils.readFileToString(file, "UTF-8");
            } catch (IOException ex) {
                // The read failure is only logged; content stays null and the method falls through
                // to the empty list.
                Exceptions.printStackTrace(ex);
            }
            if (null != content && !content.isEmpty()) {
                TVariableTable variables = ConverterUtil.convertToJavaBean(content, TVariableTable.class);
                if(null != variables){
                    return variables.getVariables();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Splits the model's rows by access mode and length. Each row is converted back into a
     * TVariable through ConverterUtil.arrayToList.
     */
    public static List<TVariable> getTagByType(VMTableModel tableModel,int type) {
        List<TVariable> variables = new ArrayList<>();
        List<TVariable> allVariables = ConverterUtil.arrayToList(tableModel.getDataVector().toArray());
        if(null != allVariables && allVariables.size()>0){
            for(int i=0;i<allVariables.size();i++){
                TVariable var =allVariables.get(i);
                // A row is digital only when its access mode is BIT and its length is exactly the
                // string "1".
                if(type ==TAGTYPE_DIGITAL && var.getType().getValue().equals(Logo8.ACCESSMODE_BIT) && var.getLength().getValue().equals(VMTable.DEFAULT_LENGTH)){
                    variables.add(var);
                }
                // The analog test is the exact complement of the digital one, so for these two
                // selectors each row lands in one list only. For example, a BIT row of length "8"
                // counts as analog.
                if(type ==TAGTYPE_ANALOG && (!var.getType().getValue().equals(Logo8.ACCESSMODE_BIT) || !var.getLength().getValue().equals(VMTable.DEFAULT_LENGTH))){
                    variables.add(var);
                }
                
            }
        }
        return variables;
    }

    /**
     * Registers the model, row-selection and column-selection listeners, then sets up alignment.
     */
    private void addTableView() {
        tableModel.addTableModelListener(new VMTableModelListener());
        this.setRowSelectionAllowed(true);
        ListSelectionModel rowSm = this.getSelectionModel();
        rowSm.addListSelectionListener(new RowListener());
       
        TableColumnModel columnModel = this.getColumnModel();
        ListSelectionModel columnSm = columnModel.getSelectionModel();
        columnSm.addListSelectionListener(new ColumnListener());
        
        this.setFillsViewportHeight(true);
        
      //set alignment
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer ();
        centerRenderer.setHorizontalAlignment(JLabel.CENTER);
        // View column 0 is the Index column, which is capped at 60 pixels wide.
        this.getColumnModel().getColumn(COLUMN_INDEX-1).setMaxWidth(60);
        // Only columns that the model reports as String get the centered renderer.
        this.setDefaultRenderer( String.class, centerRenderer );
        // The cast expects the header's default renderer to be a DefaultTableCellRenderer.
        DefaultTableCellRenderer headerRender = (DefaultTableCellRenderer)this.getTableHeader().getDefaultRenderer();
        headerRender.setHorizontalAlignment(JLabel.CENTER);
        
        
        
    }

    /**
     * Counts the rows whose name cell equals name, and returns true only when the count is exactly
     * two. It is called after the edit has reached the model, so the edited row is one of the two.
     * For example, with rows "a", "b", "a" after row 3 was edited to "a", the count is 2 and the
     * result is true.
     */
    private boolean isExist(String name) {
        boolean isExist = false;
        int count = 0;
        Object[] variableObjs = tableModel.getDataVector().toArray();
        if(null != variableObjs && variableObjs.length>0){
            for(int i=0;i<variableObjs.length;i++){
                Vector variable =(Vector)variableObjs[i];
                if(null != variable && variable.size()>0){
                    if(name.equals(variable.get(VMTable.COLUMN_NAME))){
                        count +=1;
                    }
                }
            }
        }
        if(count == 2){
            isExist = true;
        }
        return isExist;
    }

    /**
     * Builds a fresh access-mode combo for the row, then writes the mode it selected into the
     * model so the cell matches the editor.
     */
    protected void initType(Object blockType, VariableTableCellEditor editor, int row) {
        JComboBox comboBox = new JComboBox(Logo8.ACCESSMODES);
        this.setTypeCellEditor(comboBox, (String)blockType, editor, row);
        tableModel.setValueAt(comboBox.getSelectedItem(), row, VMTable.COLUMN_TYPE);
       
    }

    /**
     * Rebuilds the row's length editor with a limit from the given block type, number and access
     * mode, then resets the length to DEFAULT_LENGTH.
     */
    protected void initLength(Object blockType, Object blockNum,Object type, VariableTableCellEditor editor, int row) {
        setLengthCellEditor((String)blockType,(String)blockNum,(String)type, editor, row);
        tableModel.setValueAt(VMTable.DEFAULT_LENGTH, row, VMTable.COLUMN_LENGTH);
    }

    /**
     * After installing the new editor, resets the block number to a default. It uses "0.0" for the
     * plain variable type (byte.bit form), "0" for word, dword and byte, and otherwise the first
     * item that setBlockNumCellEditor put in the combo.
     */
    protected void initBlockNum(String data, VariableTableCellEditor editor, int row) {
        JComboBox comboBox = new JComboBox();
        this.setBlockNumCellEditor(comboBox, data, editor, row);
        if(Logo8.BLOCKTYPE_VARIABLE.equals(data)){
            tableModel.setValueAt("0.0", row, VMTable.COLUMN_BLOCKNUM);
        }else if(Logo8.BLOCKTYPE_VARIABLE_WORD.equals(data) || Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(data)|| Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(data)){
             tableModel.setValueAt("0", row, VMTable.COLUMN_BLOCKNUM);
        }else{
            tableModel.setValueAt(comboBox.getSelectedItem(), row, VMTable.COLUMN_BLOCKNUM);
        }
    }

    /**
     * The block type choices are the same for every row, so a single combo editor serves the whole
     * column.
     */
    private void initBlockTypeCellEditor(List<TVariable> variables) {
        TableColumn blockTypeColumn = this.getColumnModel().getColumn(VMTable.COLUMN_BLOCKTYPE - 1);
        JComboBox comboBox = new JComboBox(Logo8.BLOCKTYPES);
        blockTypeColumn.setCellEditor(new ComboboxCellEditor(comboBox));
    }

    protected void initDeviceNameCellEditor(List<TVariable> variables) {
        TableColumn deviceColumn = this.getColumnModel().getColumn(VMTable.COLUMN_DEVICE_NAME - 1);
        JComboBox comboBox = new JComboBox();
        deviceColumn.setCellEditor(new IOTThingComboboxCellEditor(comboBox));
    }

    /**
     * Names typed into this editor cannot exceed TEXT_MAX_LENGTH characters.
     */
    private void initTagNameCellEditor(List<TVariable> variables) {
        TableColumn tagNameColumn = this.getColumnModel().getColumn(VMTable.COLUMN_NAME - 1);
        JTextField text = new JTextField();
        text.setDocument(new LimitedLengthDocument(TEXT_MAX_LENGTH));
        tagNameColumn.setCellEditor(new TagNameCellEditor(text));
    }

    /**
     * init default editor for blockNum
     * @param editor
     * @param variables 
     */
    protected void initBlockNumCellEditor(VariableTableCellEditor editor, List<TVariable> variables) {
        // Row i's editor is chosen only from the i-th loaded variable's block type.
        if(null != variables && variables.size()>0){
            for(int i=0;i<variables.size();i++){
               TVariable variable = variables.get(i);
               JComboBox comboBox = new JComboBox();
               setBlockNumCellEditor(comboBox, variable.getBlockType().getValue(), editor, i);
            }
        }
    }

    /**
     * init default editor for type 
     * @param editor
     */
    protected void initTypeCellEditor(VariableTableCellEditor editor, List<TVariable> variables) {
        // Only the block type decides the access mode offered here; the stored mode is not
        // consulted.
        if(null != variables && variables.size()>0){
            for(int i=0;i<variables.size();i++){
                TVariable variable = variables.get(i);
               JComboBox comboBox = new JComboBox(Logo8.ACCESSMODES);
               setTypeCellEditor(comboBox, variable.getBlockType().getValue(), editor, i);
            }
        }
    }

    /**
     * init default editor for length
     * @param editor
     */
    protected void initLengthCellEditor(VariableTableCellEditor editor, List<TVariable> variables) {
        // Each row's length limit comes from its stored block type, block number and access mode.
        if(null != variables && variables.size()>0){
            for(int i=0;i<variables.size();i++){
               TVariable variable = variables.get(i);
               setLengthCellEditor(variable.getBlockType().getValue(),variable.getBlockNum().getValue(), variable.getType().getValue(), editor, i);
            }
        }
    }

    /**
     * set editor for length
     * @param type
     * @param editor
     */
    protected void setLengthCellEditor(String blockType,String blockNum,String type, VariableTableCellEditor editor,int row) {
         // Accepts whole numbers from 1 up to the maximum that setTextMax computes for this row.
         IntegerJTextField text = new IntegerJTextField();
         text.setMin(1);
         setTextMax(text, blockType,blockNum, type);
         text.setEditable(true);
         editor.setEditorAt(row,new DefaultCellEditor(text));
         // The column's editor is the shared per-row editor, which hands out the cell editor
         // stored for each row.
         this.getColumnModel().getColumn(VMTable.COLUMN_LENGTH - 1).setCellEditor(editor);
    }

    /**
     * set text max for length column
     * @param text
     * @param blockType
     * @param type
     */
    protected void setTextMax(IntegerJTextField text,String blockType,String blockNum, String type) {
        // The range comes from Logo8 for the block type, and the start address is a bit or block
        // offset parsed from the block number; getMaxLength turns the two into the largest length
        // that still fits.
        int range =Logo8.getBlockNumberCountByType(blockType);
        int startAddress = getStartAddress(blockType, blockNum);
        int max = getMaxLength(startAddress,range, blockType, type);
        text.setMax(max);
    }

    /**
     * get max length with startAdress
     * @param range
     * @param blockType
     * @param type
     * @return
     */
    protected int getMaxLength(int startAddress,int range, String blockType, String type) {
        // For the four VM block types, the range counts bytes and the start address counts bits.
        // Assuming a range of 10 and block number "1.4" (start 12): BIT gives 10*8-12 = 68, BYTE
        // gives 10-12/8 = 9, WORD gives 10/4-12/32+1 = 3, and DWORD gives 10/8-12/64+1 = 2.
        if(Logo8.BLOCKTYPE_VARIABLE.equals(blockType) || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)||Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)
                ||Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)){
            if(Logo8.ACCESSMODE_BIT.equals(type)){
                return range*8-startAddress;
            }else if(Logo8.ACCESSMODE_BYTE.equals(type)){
                return range-startAddress/8;
            }else if(Logo8.ACCESSMODE_WORD.equals(type)){
                return range/4-startAddress/32+1;
            }else if(Logo8.ACCESSMODE_DWORD.equals(type)){
                return range/8-startAddress/64+1;
            }
        }
        // All other block types, and VM types with an unmatched mode, return the blocks left from
        // the start. For example, a range of 24 and a start of 5 give 19.
        return range-startAddress;
    }
    
    
    /**
     * Converts a block number into a start offset whose unit depends on the block type, for use by
     * getMaxLength.
     */
    protected int getStartAddress(String blockType, String blockNum) {
        if(Logo8.BLOCKTYPE_VARIABLE.equals(blockType) || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)||Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)
                ||Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)){
            // A VM number "byte.bit" becomes byte*8+bit. For "12.3", vm is 12.3 and vb is 12;
            // after rounding both to one decimal, the difference times 10 gives 3, so the result
            // is 99. Rounding through Double.toString keeps binary fractions such as 0.3 from
            // becoming 2.
            Double vm = Double.valueOf(blockNum);
            int vb = vm.intValue();
            BigDecimal bd1 = new BigDecimal(Double.toString(vm));
            bd1 = bd1.setScale(1,BigDecimal.ROUND_HALF_UP);
            BigDecimal bd2 = new BigDecimal(Double.toString(vb));
            bd2 = bd2.setScale(1,BigDecimal.ROUND_HALF_UP);
            int bits = bd1.subtract(bd2).multiply(new BigDecimal(10)).intValue();
            return vb*8+bits;
        }else if(Logo8.BLOCKTYPE_SHIFT_REGISTER.equals(blockType)){
             // Shift register numbers drop their first character and then use the same byte*8+bit
             // rule. A remainder of "2.5" gives 21.
             String num =blockNum.substring(1);
             Double vm = Double.valueOf(num);
             int vb = vm.intValue();
             BigDecimal bd1 = new BigDecimal(Double.toString(vm));
             bd1 = bd1.setScale(1,BigDecimal.ROUND_HALF_UP);
             BigDecimal bd2 = new BigDecimal(Double.toString(vb));
             bd2 = bd2.setScale(1,BigDecimal.ROUND_HALF_UP);
             int bits = bd1.subtract(bd2).multiply(new BigDecimal(10)).intValue();
             return vb*8+bits;
        }else if(blockType.equals(Logo8.BLOCKTYPE_ANALOG_INPUT) || blockType.equals(Logo8.BLOCKTYPE_ANALOG_OUTPUT) || blockType.equals(Logo8.BLOCKTYPE_ANALOG_MARKER)){
            // Analog numbers drop two leading characters, and block n starts at (n-1)*16. A suffix
            // of "3" gives 32.
            int number = Integer.valueOf(blockNum.substring(2,blockNum.length()));
            return (number-1)*16;
        }else{
           // For the remaining types, the number is found after the position where the matching
           // digital prefix starts, skipping one character. For a type matching none of the
           // branches, index stays 0, so only the first character is dropped.
           int index =0;
           if(Logo8.BLOCKTYPE_DIGITAL_INPUT.equals(blockType)|| Logo8.BLOCKTYPE_ANALOG_INPUT.equals(blockType)){
               index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_INPUT);
           }else if(Logo8.BLOCKTYPE_DIGITAL_OUTPUT.equals(blockType)|| Logo8.BLOCKTYPE_ANALOG_OUTPUT.equals(blockType)){
               index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_OUTPUT);
           }else if(Logo8.BLOCKTYPE_DIGITAL_MARKER.equals(blockType)|| Logo8.BLOCKTYPE_ANALOG_MARKER.equals(blockType)){
               index = blockNum.indexOf(Logo8.BLOCKTYPE_DIGITAL_MARKER);
           }
           String num =blockNum.substring(index+1);
           return Integer.valueOf(num);
        }
    }
    
    
     /**
     * init type of table when blocktype changed
     * @param comboBox
     * @param blockType 
     */
    protected void setTypeCellEditor(JComboBox comboBox, String blockType,VariableTableCellEditor editor,int row) {
        // Chooses the row's access mode from its block type instead of letting the user pick one.
        TableColumn typeColumn = this.getColumnModel().getColumn(VMTable.COLUMN_TYPE - 1);
        // BIT is the starting choice, and the branches below overwrite it.
        comboBox.setSelectedItem(Logo8.ACCESSMODE_BIT);
        List digitalTypes = Arrays.asList(Logo8.DIGITAL_BLOCKTYPES);
        if (digitalTypes.contains(blockType)) {
            comboBox.setSelectedItem(Logo8.ACCESSMODE_BIT);
        } else if (Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)) {
            comboBox.setSelectedItem(Logo8.ACCESSMODE_WORD);
        }else if (Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)) {
            comboBox.setSelectedItem(Logo8.ACCESSMODE_DWORD);
        }else if (Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)) {
            comboBox.setSelectedItem(Logo8.ACCESSMODE_BYTE);
        } else {
            // Any block type outside the digital and VM word, dword and byte types, such as the
            // analog ones, gets WORD.
            comboBox.setSelectedItem(Logo8.ACCESSMODE_WORD);
        }
        // The combo is disabled, so the shown mode cannot be changed by hand.
        comboBox.setEnabled(false);
        editor.setEditorAt(row,new ComboboxCellEditor(comboBox));
         typeColumn.setCellEditor(editor);
      
    }

    /**
     * init block number of table when blocktype changed
     * @param comboBox
     * @param blockType 
     */
    protected void setBlockNumCellEditor(JComboBox comboBox, String blockType,VariableTableCellEditor editor,int row) {
        // Builds the block number editor for one row: VM types get a VMEditor, and all other types
        // get a list of that type's block numbers.
        TableColumn blockNumColumn = this.getColumnModel().getColumn(VMTable.COLUMN_BLOCKNUM - 1);
         if (Logo8.BLOCKTYPE_VARIABLE.equals(blockType) || Logo8.BLOCKTYPE_VARIABLE_WORD.equals(blockType)||Logo8.BLOCKTYPE_VARIABLE_DWORD.equals(blockType)
                ||Logo8.BLOCKTYPE_VARIABLE_BYTE.equals(blockType)) {
             String value = (String)tableModel.getValueAt(row, VMTable.COLUMN_BLOCKNUM);
             if(null == value || value.isEmpty() || value.indexOf(".")==-1){
                value = Logo8.BLOCKTYPE_VARIABLE.equals(blockType)?"0.0":"0";
             }
             // VM block numbers are typed through a VMEditor built for the block type, not picked
             // from a list.
             VMEditor vmEditor = new VMEditor(blockType);
             editor.setEditorAt(row,vmEditor);
        }else{
            int count = Logo8.getBlockNumberCountByType(blockType);
            String blockNum = Logo8.getBlockNumberByType(blockType);
            if(Logo8.BLOCKTYPE_SHIFT_REGISTER.equals(blockType)){
                // Shift register entries run from prefix1.1 through prefix1.8 up to (count-1).1
                // through (count-1).8. With a count of 3, that gives 16 entries, prefix1.1 to
                // prefix2.8.
                for(int i=1;i<count;i++){
                    String num =blockNum+i;
                    for(int j=1;j<9;j++){
                        String blocknum =num+"."+j;
                        comboBox.addItem(blocknum);
                    }
                }
            }else{
                // Other types list prefix1 up to prefix followed by the count.
                for (int i = 1; i < count + 1; i++) {
                    comboBox.addItem(blockNum + i);
                }
            }
            // The first entry is selected, and initBlockNum writes it into the cell as the new
            // value.
            comboBox.setSelectedIndex(0);
            editor.setEditorAt(row,new ComboboxCellEditor(comboBox));
        }
         blockNumColumn.setCellEditor(editor);
    }

    public boolean validateVariableTable() {
        // Checks each row in order and stops at the first failure, showing a message with the
        // 1-based row number. Empty row vectors are skipped, and the block number and access mode
        // are not checked.
        Object[] variableObjs = tableModel.getDataVector().toArray();
         if(null != variableObjs && variableObjs.length>0){
            for(int i=0;i<variableObjs.length;i++){
                Vector variable =(Vector)variableObjs[i];
                if(null == variable || variable.size()==0){
                    continue;
                }
                String deviceName = (String)variable.get(VMTable.COLUMN_DEVICE_NAME);
                if(null == deviceName || deviceName.isEmpty()){
                   JOptionPane.showMessageDialog(this, MESSAGE_DEVICE_NAME +(i+1));
                    return false;
                }
                String name = (String)variable.get(VMTable.COLUMN_NAME);
                if(null == name || name.isEmpty()){
                   JOptionPane.showMessageDialog(this, MESSAGE_NAME +(i+1));
                    return false;
                }
                String blockType = (String)variable.get(VMTable.COLUMN_BLOCKTYPE);
                if(null == blockType || blockType.isEmpty()){
                   JOptionPane.showMessageDialog(this, MESSAGE_BLOCKTYPE +(i+1));
                    return false;
                }
                String length = (String)variable.get(VMTable.COLUMN_LENGTH);
                if(null == length || length.isEmpty()){
                   JOptionPane.showMessageDialog(this, MESSAGE_LENGTH +(i+1));
                    return false;
                }
               
            }
       }
       return true;
    }
    public boolean saveVariableTable() {
        boolean isSuccess = false;
        // Serializes every model row to XML and overwrites the file at path as UTF-8.
        File f = new File(path);
        Object[] variableObjs = tableModel.getDataVector().toArray();
        TVariableTable variableTable = new TVariableTable();
        List<TVariable> variables = ConverterUtil.arrayToList(variableObjs);
        variableTable.setVariables(variables);
        String content = ConverterUtil.convertToXml(variableTable);
        // Opening with append false replaces any earlier content of the file.
        try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, false), "UTF-8"))) {
            fileWriter.write(content);
            fileWriter.close();
            isSuccess = true;
            // VmReferenceUtils is updated only after the write succeeded.
            VmReferenceUtils.updateVariables(variables);
        } catch (IOException ex) {
            // On failure the error is logged, false is returned and VmReferenceUtils is not
            // updated.
            Exceptions.printStackTrace(ex);
        }
        return isSuccess;
    }
    
    /**
     * Returns one more than the largest number that directly follows DEFAULT_NAME in a name. With
     * the prefix "variable", the names "variable3", "variable10" and "variableX" give 11. A bare
     * "variable" fails to parse and is ignored, and an empty model gives 1.
     */
    public static int getNextID(DefaultTableModel model) {
        int maxID = 0;
        for (int row = 0; row < model.getRowCount(); row++) {
            String tagName = model.getValueAt(row, COLUMN_NAME).toString();
            if (tagName.indexOf(DEFAULT_NAME) == 0) {
                String strID = tagName.substring(DEFAULT_NAME.length(), tagName.length());
                try {
                    int id = Integer.parseInt(strID);
                    if (id > maxID) {
                        maxID = id;
                    }
                } catch (NumberFormatException e) {
                    //do nothing
                }

            }
        }
        return maxID + 1;
    }
    
    /**
     * The panel's controls are disabled as soon as one selected row's tag id is referenced. If no
     * row is selected, or none is referenced, they are enabled.
     */
    private void updateControlDisplay() {
        int[] rows = getSelectedRows();
        for(int i=0; i<rows.length; i++) {
            String tagId = tableModel.getValueAt(rows[i], COLUMN_TAGID).toString();
            boolean isTagReferenced = VmReference.getInstance().isTagReferenced(tagId);
            if(isTagReferenced) {
                variablePanel.updatePanelControlDisplay(false);
                return;
            }
        }
        variablePanel.updatePanelControlDisplay(true);
    }
    
    /**
     * col is a view index, so column 0 here is the Index column and is never editable. Every other
     * cell is read-only while the row's tag id is referenced.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        //Note that the data/cell address is constant,
        //no matter where the cell appears onscreen.
        if (col == 0) {
            return false;
        } else {
            String tagId = tableModel.getValueAt(row, COLUMN_TAGID).toString();
            return !VmReference.getInstance().isTagReferenced(tagId);
        }
    }
    
    /**
     * The value a cell showed just before its last commit; the listener puts it back when a new
     * name is rejected.
     */
    protected String editValue="";
    // Set while a refused name is checked and put back, so the restored name is not checked again.
    private boolean restoring = false;
       
    //remembers the value before the edit so listeners can restore it
    @Override
    public void editingStopped(ChangeEvent changeevent)
    {
        // The old value must be captured before setValueAt below, because that call fires the
        // model event whose listener may need to restore it.
        int r = getEditingRow();
        int c = getEditingColumn();
        this.editValue = (String) getValueAt(r, c);
        TableCellEditor tablecelleditor = getCellEditor();
        if(tablecelleditor != null)
        {
            Object obj = tablecelleditor.getCellEditorValue();
            setValueAt(obj, editingRow, editingColumn);
            // Ends editing only after the value was stored.
            removeEditor();
        }
    }
    
    /**
     * Column selection is allowed unless the Index column (view 0) is the selected one; no
     * selection (-1) also allows it.
     */
    private class ColumnListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            int column = getSelectedColumn();
            if (column != 0) {
                VMTable.this.setColumnSelectionAllowed(true);
            } else {
                VMTable.this.setColumnSelectionAllowed(false);
            }
        }
    }
    /**
     * Also refreshes the panel's controls whenever the row selection changes.
     */
    private class RowListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            updateControlDisplay();
            int column = getSelectedColumn();
            if (column != 0) {
                VMTable.this.setColumnSelectionAllowed(true);
            } else {
                VMTable.this.setColumnSelectionAllowed(false);
            }
        }
    }
    
    /**
     * Keeps editors and dependent cells consistent after model changes, then always enables the
     * panel's apply button.
     */
    private class VMTableModelListener implements TableModelListener {

        public void tableChanged(TableModelEvent e) {
            // For an insert, only the event's first row is initialized with editors and defaults.
            int row = e.getFirstRow();
            int column = e.getColumn();
            if(e.getType()==TableModelEvent.INSERT){
            TableModel model = (TableModel) e.getSource();
                String blockType =(String)model.getValueAt(row, VMTable.COLUMN_BLOCKTYPE);
                String blockNum  =(String)model.getValueAt(row, VMTable.COLUMN_BLOCKNUM);
                // These values are read before the defaults are written. When the model reports
                // the writes from initBlockNum and initType as updates, the branches below run
                // again for the row.
                String type =(String)model.getValueAt(row, VMTable.COLUMN_TYPE);
                
            initBlockNum(blockType,blockNumEditor, row);
            initType(blockType,typeEditor, row);
            initLength(blockType,blockNum,type,lengthEditor, row);
            
            }
            // Only update events reach these branches; inserts are handled above and deletes skip
            // straight to the apply button.
            if (e.getType() == TableModelEvent.UPDATE && e.getType() != TableModelEvent.DELETE) {
                TableModel model = (TableModel) e.getSource();
                // data is the new value of the changed cell.
                String data = (String) model.getValueAt(row, column);
                String blockType =(String)model.getValueAt(row, VMTable.COLUMN_BLOCKTYPE);
                String blockNum  =(String)model.getValueAt(row, VMTable.COLUMN_BLOCKNUM);
                String type =(String)model.getValueAt(row, VMTable.COLUMN_TYPE);
                String columnName = model.getColumnName(column);
                if (VMTable.NAME.equals(columnName) && !restoring) {
                    // Set before the checks below write the old name back, so the resulting update
                    // event skips this branch.
                    restoring = true;
                    if (isExist(data)) {
                        data = editValue;
                        JOptionPane.showMessageDialog(VMTable.this, VMTable.MESSAGE_NAME_DUPLICATED);
                        model.setValueAt(data, row, column);
                    }
                    // Runs after the duplicate check, so the value tested may already be the
                    // restored one.
                    if (null == data || data.trim().isEmpty()) {
                        data = editValue;
                        JOptionPane.showMessageDialog(VMTable.this, VMTable.MESSAGE_NAME + (row + 1));
                        model.setValueAt(data, row, column);
                    }
                    restoring = false;
                }
                // On a block type change, data is the new type. The block number and access mode
                // are rebuilt and reset, and their writes lead on to a length reset.
                if (VMTable.BLOCKTYPE.equals(columnName)) {
                    initBlockNum(data,blockNumEditor,  row);
                    initType(blockType, typeEditor,row);
                }
                // A new block number or access mode recomputes the length limit and resets the
                // length to DEFAULT_LENGTH. For example, switching from BIT to WORD sets the
                // length back to "1".
                if (VMTable.BLOCKNUM.equals(columnName) || VMTable.TYPE.equals(columnName)) {
                    initLength(blockType,blockNum,type, lengthEditor, row);
                }
                // An empty length shows a message and becomes DEFAULT_LENGTH, and a length of 0 is
                // silently replaced. The write-back fires one more update, which passes because
                // "1" is neither empty nor zero.
                if (VMTable.LENGTH.equals(columnName)) {
                    String length = data;
                    if (null == length || length.isEmpty()) {
                        JOptionPane.showMessageDialog(VMTable.this, VMTable.MESSAGE_LENGTH + (row + 1));
                        model.setValueAt(VMTable.DEFAULT_LENGTH, row, column);
                    } else {
                        int len = Integer.valueOf(length);
                        if (len == 0) {
                            model.setValueAt(VMTable.DEFAULT_LENGTH, row, column);
                        }
                    }
                }
                // A change in the Index column rebuilds this row's block number and access mode
                // editors from its block type without writing any cell values.
                if(columnName.equals(VMTable.INDEX)){
                    setBlockNumCellEditor(new JComboBox(), blockType, blockNumEditor, row);
                    setTypeCellEditor(new JComboBox(Logo8.ACCESSMODES),blockType, typeEditor, row);
                }
            }
            // Reached for every event type, deletes included.
            variablePanel.updateApplyBtnStatus(true);
        }
    }
    
    /**
     * Rejects an insert as a whole when it would push the text past maxLength; it does not
     * truncate. With 28 characters present, a 2-character paste is accepted and a 5-character
     * paste inserts nothing. Removals are not limited.
     */
    protected class LimitedLengthDocument extends PlainDocument {

        private int maxLength;

        public LimitedLengthDocument(int newMaxLength) {
            this.maxLength = newMaxLength;
        }

        /**
         * Falls back to the table's TEXT_MAX_LENGTH of 30.
         */
        public LimitedLengthDocument() {
            this(TEXT_MAX_LENGTH);
        }

        @Override
        public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            if (getLength() + str.length() > maxLength) {
                return;
            }
            super.insertString(offset, str, a);
        }
    }
}
