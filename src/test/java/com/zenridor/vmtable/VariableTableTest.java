/*
 * Tests the variable (tag) table editor. Tests open .vm files through TestDialogs, drive
 * VariableTablePanel and its VMTable through action methods and real cell editors, and check model
 * rows, user messages, the global variable list, and references to and from trend and thing files.
 * Some tests call VMTable's address and lookup helpers directly, without a window. Every window
 * opened through open is tracked so that reset can close it and then empty the global variable,
 * thing and trend references shared by all tests.
 */
package com.zenridor.vmtable;

import com.zenridor.core.filetype.thing.ThingReference;
import com.zenridor.core.filetype.thing.ThingReferenceUtils;
import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.TVariable;
import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.core.ui.IntegerJTextField;
import com.zenridor.table.TestDialogs;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

import static com.zenridor.vmtable.VMTable.*;
import static org.junit.Assert.*;

public class VariableTableTest {

    private static final String TREND = "test.trend";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<TopComponent> windows = new ArrayList<>();

    @Before
    public void clearMessages() {
        TestDialogs.messages.clear();
    }

    @After
    public void reset() {
        // The dialog answer is NO_OPTION while the windows close, and CLOSED_OPTION afterwards,
        // for the next test.
        TestDialogs.answer = NotifyDescriptor.NO_OPTION;
        windows.forEach(TopComponent::close);
        TestDialogs.answer = NotifyDescriptor.CLOSED_OPTION;
        VmReferenceUtils.updateVariables(new ArrayList<>());
        ThingReferenceUtils.updateVariables(new ArrayList<>());
        VmReference.getInstance().updateTrendTags(TREND, new ArrayList<>());
    }

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        // Empty content gives an empty tag table.
        Files.writeString(f.toPath(), content);
        return f;
    }

    private TopComponent open(File f) throws Exception {
        TopComponent tc = TestDialogs.open(f);
        windows.add(tc);
        return tc;
    }

    private VariableTablePanel openTags(int rows) throws Exception {
        // Each call writes a new empty tags.vm, opens it, then adds the given number of rows.
        return add(TestDialogs.find(open(file("tags.vm", "")), VariableTablePanel.class), rows);
    }

    private static VariableTablePanel add(VariableTablePanel p, int rows) throws Exception {
        TestDialogs.onEdt(() -> {
            for (int i = 0; i < rows; i++) {
                // Passing a null event runs the same path as the Add button, on the event dispatch
                // thread.
                p.addActionPerformed(null);
            }
        });
        return p;
    }

    /** Index, name, device, block type, block number, access mode and length of a row. */
    private static String cells(JTable t, int row) {
        // Reads the model's raw row vector. Column 0, the id, is skipped and columns 1 to 7 are
        // joined with spaces, for example "0 variable1 Local Device I I1 Bit 1".
        Vector<?> v = (Vector<?>) ((VMTableModel) t.getModel()).getDataVector().get(row);
        return v.subList(1, 8).stream().map(String::valueOf).collect(Collectors.joining(" "));
    }

    /** Edits a cell as its editor does: a combo box takes the choice, a text field the text. */
    private static void edit(JTable t, int row, int modelColumn, String value) throws Exception {
        TestDialogs.focus(t);
        TestDialogs.onEdt(() -> {
            Component c = editor(t, row, modelColumn);
            if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(value);
            } else {
                ((JTextField) c).setText(value);
            }
            // Some editors end the edit themselves on selection. stopCellEditing is called only
            // while still editing; it runs the editor's checks, which may refuse the value and
            // post a message.
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        });
    }

    private static Component editor(JTable t, int row, int modelColumn) throws Exception {
        // A one-element array carries the editor out of the lambda that runs on the event dispatch
        // thread.
        Component[] editor = new Component[1];
        TestDialogs.onEdt(() -> {
            if (t.isEditing()) {
                // Cancels any open edit so the returned component belongs to the requested cell.
                t.getCellEditor().cancelCellEditing();
            }
            assertTrue(t.editCellAt(row, modelColumn - 1));
            editor[0] = t.getEditorComponent();
        });
        return editor[0];
    }

    @Test
    public void job6_openAddAndDeleteTags() throws Exception {
        VariableTablePanel p = openTags(0);
        VMTable t = p.jTable;
        assertEquals(0, t.getRowCount());
        String heads = "";
        for (int i = 0; i < 6; i++) {
            heads += t.getColumnName(i) + ",";
        }
        assertEquals("Index,Name,IOT Thing Name,Block Type,Block Number,Access Mode,", heads);
        // The length column is hidden by a zero width, though it still has an editor.
        assertEquals(0, t.getColumnModel().getColumn(COLUMN_LENGTH - 1).getWidth());

        add(p, 3);
        // New rows are named variableN and default to Local Device, I, I1, Bit and length 1. After
        // row 0 is deleted, the index column is renumbered 0 and 1.
        assertEquals("0 variable1 Local Device I I1 Bit 1", cells(t, 0));
        assertEquals("2 variable3 Local Device I I1 Bit 1", cells(t, 2));
        t.setRowSelectionInterval(0, 0);
        TestDialogs.onEdt(() -> p.deleteActionPerformed(null));
        assertEquals(2, t.getRowCount());
        assertEquals("0 variable2", cells(t, 0).substring(0, 11));
        assertEquals("1 variable3", cells(t, 1).substring(0, 11));
    }

    @Test
    public void addStopsAtMaxRowDeleteNeedsASelectionAndAnEmptyNameIsRestored() throws Exception {
        // Adds MAX_ROW + 1 rows, so only the last add is refused.
        VariableTablePanel p = openTags(MAX_ROW + 1);
        VMTable t = p.jTable;
        assertEquals(MAX_ROW, t.getRowCount());
        assertTrue(TestDialogs.messages.contains("Can not add a row"));

        t.clearSelection();
        TestDialogs.onEdt(() -> p.deleteActionPerformed(null));
        assertEquals(MAX_ROW, t.getRowCount());
        assertTrue(TestDialogs.messages.contains("Please select one row"));

        // A blank name is refused and the old name restored. The message counts lines from 1, so
        // row 1 is "line2".
        edit(t, 1, COLUMN_NAME, " ");
        assertEquals("variable2", t.getModel().getValueAt(1, COLUMN_NAME));
        assertTrue(TestDialogs.messages.contains("name is null in line2"));
    }

    @Test(timeout = 20000)
    public void anEmptyNameOverAnEmptyNameIsRefusedOnce() throws Exception {
        VMTable t = TestDialogs.find(open(file("blank.vm", "<variableTable><variable id=\"a\" name=\"\" deviceName=\"Local Device\">"
                + "<blockType value=\"I\"/><blockNum value=\"I1\"/><type value=\"Bit\"/><length value=\"1\"/></variable></variableTable>")),
                VariableTablePanel.class).jTable;
        edit(t, 0, COLUMN_NAME, "");
        assertEquals(Arrays.asList("name is null in line1"), TestDialogs.messages);
    }

    @Test
    public void job7_editTags() throws Exception {
        // Loading a thing table makes pump and fan device choices after Local Device.
        ThingReferenceUtils.getTagReferenceMapFromXml(file("t.thing",
                "<thingTable><thing id=\"1\" name=\"pump\"/><thing id=\"2\" name=\"fan\"/></thingTable>"));
        VariableTablePanel p = openTags(2);
        VMTable t = p.jTable;
        // A duplicate name is refused and the old name kept.
        edit(t, 1, COLUMN_NAME, "variable1");
        assertEquals("variable2", t.getModel().getValueAt(1, COLUMN_NAME));
        assertTrue(TestDialogs.messages.contains("the name is duplicated"));
        edit(t, 0, COLUMN_NAME, "flow");

        JComboBox<?> devices = (JComboBox<?>) editor(t, 0, COLUMN_DEVICE_NAME);
        String offered = "";
        for (int i = 0; i < devices.getItemCount(); i++) {
            offered += devices.getItemAt(i) + ",";
        }
        assertEquals("Local Device,pump,fan,", offered);
        edit(t, 0, COLUMN_DEVICE_NAME, "pump");

        // The length is set to 5 first, so the check shows that switching to AI resets it to 1
        // along with AI1 and Word, and that the access mode editor is then locked.
        t.getModel().setValueAt("5", 0, COLUMN_LENGTH);
        edit(t, 0, COLUMN_BLOCKTYPE, "AI");
        assertEquals("0 flow pump AI AI1 Word 1", cells(t, 0));
        assertFalse(editor(t, 0, COLUMN_TYPE).isEnabled());

        IntegerJTextField length = (IntegerJTextField) editor(t, 0, COLUMN_LENGTH);
        // The length editor accepts "8" but clears "9".
        length.setText("8");
        assertEquals("8", length.getText());
        length.setText("9");
        assertEquals("", length.getText());
    }

    @Test
    public void blockTypeSetsFirstNumberAndDerivedAccessMode() throws Exception {
        VMTable t = openTags(1).jTable;
        // For each block type, the expected first block number and access mode. The length is set
        // to 3 before each edit, and each case expects it back at 1.
        String[][] cases = {{"Q", "Q1 Bit"}, {"M", "M1 Bit"}, {"AM", "AM1 Word"}, {"VW", "0 Word"},
            {"VD", "0 DWord"}, {"VB", "0 Byte"}, {"V", "0.0 Bit"}, {"Shift Register", "S1.1 Bit"}, {"I", "I1 Bit"}};
        for (String[] c : cases) {
            t.getModel().setValueAt("3", 0, COLUMN_LENGTH);
            edit(t, 0, COLUMN_BLOCKTYPE, c[0]);
            assertEquals("0 variable1 Local Device " + c[0] + " " + c[1] + " 1", cells(t, 0));
        }
    }

    @Test
    public void vmEditorRefusesAddressesOutsideTheVariableMemory() throws Exception {
        VMTable t = openTags(2).jTable;
        edit(t, 0, COLUMN_BLOCKTYPE, "V");
        edit(t, 1, COLUMN_BLOCKTYPE, "VW");
        // For the bit-addressed V row, bit 8, byte 850, a missing bit and a non-numeric byte are
        // each refused, while 849.7 is accepted.
        for (String bad : new String[]{"3.8", "850.0", "3", "a.1"}) {
            ((JTextField) editor(t, 0, COLUMN_BLOCKNUM)).setText(bad);
            TestDialogs.onEdt(() -> assertFalse(bad, t.getCellEditor().stopCellEditing()));
        }
        edit(t, 0, COLUMN_BLOCKNUM, "849.7");
        // The VW row refuses a dotted address and 850, but accepts 849.
        for (String bad : new String[]{"1.2", "850"}) {
            ((JTextField) editor(t, 1, COLUMN_BLOCKNUM)).setText(bad);
            TestDialogs.onEdt(() -> assertFalse(bad, t.getCellEditor().stopCellEditing()));
        }
        edit(t, 1, COLUMN_BLOCKNUM, "849");
        assertFalse(t.isEditing());
        assertEquals("849.7", t.getModel().getValueAt(0, COLUMN_BLOCKNUM));
        assertEquals("849", t.getModel().getValueAt(1, COLUMN_BLOCKNUM));
    }

    @Test
    public void startAddressAndMaxLength() {
        // Helpers are checked on a bare VMTable with no file or window; the expected numbers fix
        // the address arithmetic.
        VMTable t = new VMTable();
        assertEquals(29, t.getStartAddress("V", "3.5"));
        assertEquals(43, t.getStartAddress("VB", "5.3"));
        assertEquals(32, t.getStartAddress("AI", "AI3"));
        assertEquals(5, t.getStartAddress("I", "I5"));
        assertEquals(12, t.getStartAddress("M", "M12"));
        assertEquals(19, t.getStartAddress("Shift Register", "S2.3"));
        assertEquals(771, t.getMaxLength(29, 100, "V", "Bit"));
        assertEquals(97, t.getMaxLength(29, 100, "VB", "Byte"));
        assertEquals(26, t.getMaxLength(29, 100, "VW", "Word"));
        assertEquals(13, t.getMaxLength(29, 100, "VD", "DWord"));
        assertEquals(19, t.getMaxLength(5, 24, "I", "Bit"));
    }

    @Test
    public void deleteRenumberingGivesEachRowItsOwnEditors() throws Exception {
        VariableTablePanel p = openTags(3);
        VMTable t = p.jTable;
        edit(t, 1, COLUMN_BLOCKTYPE, "V");
        edit(t, 2, COLUMN_BLOCKTYPE, "AI");
        t.setRowSelectionInterval(0, 0);
        // After row 0 is deleted, the V and AI rows move to rows 0 and 1. Each must get editors
        // for its own block type: a text field for V, and for AI a combo box starting at AI1 with
        // access mode Word.
        TestDialogs.onEdt(() -> p.deleteActionPerformed(null));
        t.clearSelection();
        assertFalse(editor(t, 0, COLUMN_BLOCKNUM) instanceof JComboBox);
        assertEquals("AI1", ((JComboBox<?>) editor(t, 1, COLUMN_BLOCKNUM)).getItemAt(0));
        assertEquals("Word", ((JComboBox<?>) editor(t, 1, COLUMN_TYPE)).getSelectedItem());
        assertEquals("Bit", ((JComboBox<?>) editor(t, 0, COLUMN_TYPE)).getSelectedItem());
    }

    @Test
    public void tagUsedByATrendStaysWithItsWarningAndIsLocked() throws Exception {
        VariableTablePanel p = openTags(2);
        VMTable t = p.jTable;
        List<TVariable> tags = ConverterUtil.arrayToList(((VMTableModel) t.getModel()).getDataVector().toArray());
        // Registering the first tag under the trend path makes it referenced and locks its name.
        // Deleting both rows removes only the unreferenced one and posts the warning.
        VmReference.getInstance().updateTrendTags(TREND, tags.subList(0, 1));
        assertFalse(t.isCellEditable(0, 1));
        assertTrue(t.isCellEditable(1, 1));
        t.setRowSelectionInterval(0, 1);
        TestDialogs.onEdt(() -> p.deleteActionPerformed(null));
        assertEquals(1, t.getRowCount());
        assertEquals("variable1", t.getModel().getValueAt(0, COLUMN_NAME));
        assertTrue(TestDialogs.messages.contains("Selected tag(s) are referenced, unable to modify or delete."));
    }

    @Test
    public void job8_applyRewritesTheFileAndLocksTheThing() throws Exception {
        // The thing file is only written here; it is opened after apply.
        File things = file("things.thing", "<thingTable><thing id=\"1\" name=\"pump\"/></thingTable>");
        VariableTablePanel p = openTags(1);
        p.jTable.getModel().setValueAt("pump", 0, COLUMN_DEVICE_NAME);
        // Apply saves the file, updates the global variable list and marks the thing "pump" as
        // referenced. The thing table then locks that row, and its delete leaves it in place;
        // windows.get(1) is the thing window.
        TestDialogs.click(p, "apply");

        List<TVariable> saved = VMTable.loadDataToArray(p.jTable.path);
        assertEquals(1, saved.size());
        assertEquals("pump", saved.get(0).getDeviceName());
        assertEquals("variable1", VmReferenceUtils.getVariables().get(0).getName());
        assertTrue(ThingReference.getInstance().isTagReferenced("pump"));

        JTable thingTable = TestDialogs.find(open(things), JTable.class);
        assertFalse(thingTable.isCellEditable(0, 1));
        thingTable.setRowSelectionInterval(0, 0);
        TestDialogs.click(windows.get(1), "delete");
        assertEquals(1, thingTable.getRowCount());
    }

    @Test
    public void job8_findingASavedFileFillsTheGlobalTagsAsAfterARestart() throws Exception {
        File f = file("saved.vm", "<variableTable><variable id=\"a\" name=\"flow\" deviceName=\"pump\">"
                + "<blockType value=\"AI\"/><blockNum value=\"AI1\"/><type value=\"Word\"/><length value=\"1\"/>"
                + "</variable></variableTable>");
        // Looking up the file's data object, without opening an editor, fills the globals and
        // thing references just as at startup.
        DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(f)));
        assertEquals("flow", VmReferenceUtils.getVariables().get(0).getName());
        assertTrue(ThingReference.getInstance().isTagReferenced("pump"));

        VMTable t = TestDialogs.find(open(f), VariableTablePanel.class).jTable;
        assertEquals("0 flow pump AI AI1 Word 1", cells(t, 0));
        // The block number combo box for an AI row offers eight choices.
        assertEquals(8, ((JComboBox<?>) editor(t, 0, COLUMN_BLOCKNUM)).getItemCount());
    }

    @Test
    public void job10_tagsByTypeAndNextID() {
        VMTableModel m = new VMTableModel(new Object[][]{
            {"a", "0", "variable7", "Local Device", "I", "I1", "Bit", "1"},
            {"b", "1", "variable12", "Local Device", "AI", "AI1", "Word", "1"},
            {"c", "2", "variable", "Local Device", "V", "0.0", "Bit", "8"},
            {"d", "3", "variablex", "Local Device", "Q", "Q1", "Bit", "1"}}, new String[8]);
        assertEquals(Arrays.asList("variable7", "variablex"), names(VMTable.getTagByType(m, TAGTYPE_DIGITAL)));
        assertEquals(Arrays.asList("variable12", "variable"), names(VMTable.getTagByType(m, TAGTYPE_ANALOG)));
        assertEquals(13, VMTable.getNextID(m));
        assertEquals(1, VMTable.getNextID(new VMTableModel(new Object[0][], new String[8])));
    }

    private static List<String> names(List<TVariable> tags) {
        return tags.stream().map(TVariable::getName).collect(Collectors.toList());
    }
}
