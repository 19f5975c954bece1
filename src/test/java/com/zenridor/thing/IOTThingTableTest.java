/*
 * Drives the IoT thing table editor through a real window opened on a temporary file, with
 * TestDialogs answering the close question and catching every message the code shows. Each test
 * clicks buttons and types into cells on the event thread as a user would. It then checks the
 * cells, the dialog texts in order, the window's modified state and the file written back. Global
 * tags live in a shared registry, so each test starts with no messages and ends with no tags.
 */
package com.zenridor.thing;

import com.zenridor.core.filetype.thing.TThing;
import com.zenridor.core.filetype.thing.TThingTable;
import com.zenridor.core.filetype.thing.ThingDataConverterUtil;
import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.table.TestDialogs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.actions.Savable;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

public class IOTThingTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Matches both the panel's warning label and the dialog shown when a referenced thing is among
     * the selected rows.
     */
    private static final String WARNING = "Selected Thing(s) are referenced, unable to modify or delete.";

    private File file;
    private IOTThingTableTopComponent window;

    /**
     * TestDialogs keeps its messages and its answer in static fields shared across tests, so both
     * are reset before each one.
     */
    @Before
    public void resetDialogs() {
        TestDialogs.messages.clear();
        TestDialogs.answer = NotifyDescriptor.CLOSED_OPTION;
    }

    @After
    public void resetGlobalTags() {
        // Removes references made by referenceThing, so they cannot lock things in a later test.
        VmReferenceUtils.updateVariables(new ArrayList<>());
    }

    private IOTThingTablePanel openPanel(String content) throws Exception {
        // Each test writes a file of the same name in its own temporary folder; the window
        // returned is the one showing that file.
        file = tmp.newFile("things.thing");
        Files.writeString(file.toPath(), content);
        TopComponent tc = TestDialogs.open(file);
        window = (IOTThingTableTopComponent) tc;
        return TestDialogs.find(tc, IOTThingTablePanel.class);
    }

    /** A thing table file: a thing for each name, with id "id" + name and description "about " + name. */
    private static String things(String... names) {
        // For things("a") the single element has id ida, name a and desc about a inside one
        // thingTable root; no names gives an empty table.
        StringBuilder xml = new StringBuilder("<thingTable>");
        for (String name : names) {
            xml.append("<thing id=\"id").append(name).append("\" name=\"").append(name)
                    .append("\" desc=\"about ").append(name).append("\"/>");
        }
        return xml.append("</thingTable>").toString();
    }

    /** Makes a global tag whose device is the thing of this name. */
    private static void referenceThing(String name) {
        // The fourth value is the device. The call replaces every global tag with this one tag, so
        // only the last named thing stays referenced.
        Vector<String> tag = new Vector<>(Arrays.asList("t1", "0", "tag1", name, "I", "I1", "Bit", "1"));
        VmReferenceUtils.updateVariables(ConverterUtil.arrayToList(new Object[]{tag}));
    }

    private static List<Object> column(JTable table, int column) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(table.getValueAt(row, column));
        }
        return values;
    }

    /** Types a name into the name cell of the focused table and presses Enter, as the user does. */
    private static void editName(JTable table, int row, String name) throws Exception {
        TestDialogs.focus(table);
        TestDialogs.onEdt(() -> {
            table.editCellAt(row, 1);
            JTextField text = (JTextField) table.getEditorComponent();
            text.setText("");
            // Letters go into the document one at a time, so document filters and listeners see
            // each one as typing; postActionEvent then acts as Enter and ends the edit.
            for (char c : name.toCharArray()) {
                text.getDocument().insertString(text.getDocument().getLength(), String.valueOf(c), null);
            }
            text.postActionEvent();
        });
    }

    /** Whether the window holds unsaved changes; its title says the same. */
    private boolean modified() throws Exception {
        // Queued title updates run first, so the title and the pending savable are compared in the
        // same state.
        TestDialogs.flush();
        boolean pending = window.getLookup().lookup(Savable.class) != null;
        assertEquals(pending, window.getDisplayName().endsWith(" *"));
        return pending;
    }

    @Test
    public void openingAnEmptyFileShowsAnEmptyThingTable() throws Exception {
        IOTThingTablePanel panel = openPanel("");
        JTable table = panel.jTable;
        assertEquals(0, table.getRowCount());
        assertEquals("Index", table.getColumnName(0));
        assertEquals("IOT Thing Name", table.getColumnName(1));
        assertEquals("Description", table.getColumnName(2));
        // Columns 3 and 4 exist in the model but are shown with zero width.
        assertEquals(0, table.getColumnModel().getColumn(3).getWidth());
        assertEquals(0, table.getColumnModel().getColumn(4).getWidth());

        // Opening the same file again returns the same window and opens no new one.
        int windows = TopComponent.getRegistry().getOpened().size();
        assertSame(window, TestDialogs.open(file));
        assertEquals(windows, TopComponent.getRegistry().getOpened().size());
    }

    @Test
    public void addGivesTheNextDeviceNameAndIndexUpToMaxRow() throws Exception {
        IOTThingTablePanel panel = openPanel("");
        TestDialogs.click(panel, "add");
        TestDialogs.click(panel, "add");
        assertEquals(Arrays.asList("device1", "device2"), column(panel.jTable, 1));
        assertEquals(Arrays.asList("0", "1"), column(panel.jTable, 0));

        // Rows up to MAX_ROW are added straight through the action on the event thread and show no
        // dialog; one more add is refused with a message, and the count stays at MAX_ROW.
        TestDialogs.onEdt(() -> {
            while (panel.jTable.getRowCount() < ThingTable.MAX_ROW) {
                panel.addActionPerformed(null);
            }
        });
        assertTrue(TestDialogs.messages.isEmpty());
        TestDialogs.onEdt(() -> panel.addActionPerformed(null));
        assertEquals(ThingTable.MAX_ROW, panel.jTable.getRowCount());
        assertEquals(Arrays.asList("Can not add a row"), TestDialogs.messages);
    }

    @Test
    public void deleteRemovesSelectedRowsAndRenumbersButKeepsReferencedThings() throws Exception {
        IOTThingTablePanel panel = openPanel(things("a", "b", "c", "d", "e"));
        JTable table = panel.jTable;
        // With c referenced, selecting rows 1 to 3 (b, c, d) disables Delete and shows the
        // warning.
        referenceThing("c");
        table.setRowSelectionInterval(1, 3);
        assertFalse(TestDialogs.withText(panel, "delete").isEnabled());
        assertTrue(TestDialogs.withText(panel, WARNING).isVisible());

        // The action still runs when called directly. Going from the last selected row down, d is
        // removed, c is kept with one warning, b is removed, and the indices are rewritten to 0,
        // 1, 2.
        TestDialogs.onEdt(() -> panel.deleteActionPerformed(null));
        assertEquals(Arrays.asList("a", "c", "e"), column(table, 1));
        assertEquals(Arrays.asList("0", "1", "2"), column(table, 0));
        assertEquals(Arrays.asList(WARNING), TestDialogs.messages);

        // With nothing selected, the button is enabled again; a click removes nothing and asks for
        // a row.
        table.clearSelection();
        TestDialogs.click(panel, "delete");
        assertEquals(3, table.getRowCount());
        assertEquals(Arrays.asList(WARNING, "Please select one row"), TestDialogs.messages);
    }

    @Test
    public void editRefusesBadNamesLimitsLengthAndLocksReferencedNames() throws Exception {
        IOTThingTablePanel panel = openPanel(things("a", "b"));
        JTable table = panel.jTable;
        // An empty name, a duplicate of b and the name lOCAL dEVICE are each refused with their
        // own message, in that order, and the cell keeps a.
        editName(table, 0, "");
        editName(table, 0, "b");
        editName(table, 0, "lOCAL dEVICE");
        assertEquals("a", table.getValueAt(0, 1));
        assertEquals(3, TestDialogs.messages.size());
        assertTrue(TestDialogs.messages.get(0).startsWith("name is null in line"));
        assertEquals("the name is duplicated", TestDialogs.messages.get(1));
        assertEquals("the name is invalid", TestDialogs.messages.get(2));

        // A 31-character name is cut to its first 30 characters, with no message.
        editName(table, 0, "x".repeat(30) + "y");
        assertEquals("x".repeat(30), table.getValueAt(0, 1));
        assertEquals(3, TestDialogs.messages.size());

        // Once b is the device of a global tag, its name cell is locked, while its description and
        // the other rows' names stay editable.
        referenceThing("b");
        assertFalse(table.isCellEditable(1, 1));
        assertTrue(table.isCellEditable(1, 2));
        assertTrue(table.isCellEditable(0, 1));
    }

    /**
     * The timeout fails the test after 20 seconds if the refusal never returns.
     */
    @Test(timeout = 20000)
    public void anEmptyNameOverAnEmptyNameIsRefusedOnce() throws Exception {
        IOTThingTablePanel panel = openPanel("<thingTable><thing id=\"1\" name=\"\"/></thingTable>");
        editName(panel.jTable, 0, "");
        assertEquals(Arrays.asList("name is null in line1"), TestDialogs.messages);
        assertEquals("", panel.jTable.getValueAt(0, 1));
    }

    @Test
    public void applyRefusesAnEmptyNameThenRewritesTheFile() throws Exception {
        IOTThingTablePanel panel = openPanel("<thingTable><thing id=\"1\" name=\"a\"/><thing id=\"2\" name=\"\"/></thingTable>");
        String before = Files.readString(file.toPath());
        panel.jTable.setValueAt("first", 0, 2);
        assertTrue(modified());

        // Apply checks names before writing: the empty name on the second row is reported as
        // line2, counting from 1, and both the file and the modified state stay as they were.
        TestDialogs.click(panel, "apply");
        assertEquals(Arrays.asList("Device name is null in line2"), TestDialogs.messages);
        assertEquals(before, Files.readString(file.toPath()));
        assertTrue(modified());

        panel.jTable.setValueAt("b", 1, 1);
        assertTrue(TestDialogs.withText(panel, "apply").isEnabled());
        TestDialogs.click(panel, "apply");
        assertFalse(TestDialogs.withText(panel, "apply").isEnabled());
        assertFalse(modified());
        Object[][] saved = ThingDataConverterUtil.listToArray(ThingTable.loadDataToArray(file.getPath()));
        // A loaded row is id, index, name and description, then two empty fields, so table column
        // c lands at position c + 1. The description typed into column 2 is therefore element 3.
        assertArrayEquals(new Object[]{"1", "0", "a", "first", null, null}, saved[0]);
        assertEquals("b", saved[1][2]);
    }

    @Test
    public void closingAsksYesNoCancelAndHidingSaves() throws Exception {
        IOTThingTablePanel panel = openPanel(things("a"));
        String before = Files.readString(file.toPath());
        panel.jTable.setValueAt("one", 0, 2);

        // Cancel keeps the window and the change, while No closes without writing and drops the
        // pending savable. Each question adds one message, hence two.
        TestDialogs.answer = NotifyDescriptor.CANCEL_OPTION;
        assertFalse(window.canClose());
        assertTrue(modified());
        TestDialogs.answer = NotifyDescriptor.NO_OPTION;
        assertTrue(window.canClose());
        assertNull(window.getLookup().lookup(Savable.class));
        assertEquals(before, Files.readString(file.toPath()));
        assertEquals(2, TestDialogs.messages.size());

        panel.jTable.setValueAt("two", 0, 2);
        // Hiding the window writes the description two and clears the modified state.
        window.componentHidden();
        assertFalse(modified());
        assertEquals("two", ThingDataConverterUtil.listToArray(ThingTable.loadDataToArray(file.getPath()))[0][3]);

        panel.jTable.setValueAt("three", 0, 2);
        // Yes saves before closing, so the file then holds three.
        TestDialogs.answer = NotifyDescriptor.YES_OPTION;
        assertTrue(window.canClose());
        assertFalse(modified());
        assertEquals("three", ThingDataConverterUtil.listToArray(ThingTable.loadDataToArray(file.getPath()))[0][3]);
    }

    @Test
    public void saveThrowsAndKeepsTheChangeWhileValidationFails() throws Exception {
        IOTThingTablePanel panel = openPanel("<thingTable><thing id=\"1\" name=\"\"/></thingTable>");
        String before = Files.readString(file.toPath());
        panel.jTable.setValueAt("one", 0, 2);

        Savable pending = window.getLookup().lookup(Savable.class);
        // The save runs on the event thread, as a user's save would. With the empty name it throws
        // IOException, and a Yes at closing keeps the window open because that save fails too.
        assertThrows(IOException.class, () -> TestDialogs.onEdt(pending::save));
        TestDialogs.answer = NotifyDescriptor.YES_OPTION;
        TestDialogs.onEdt(() -> assertFalse(window.canClose()));
        assertTrue(modified());
        assertEquals(before, Files.readString(file.toPath()));
    }

    @Test
    public void nextIdIsOneMoreThanTheLargestDeviceNumber() {
        DefaultTableModel model = new DefaultTableModel(0, 3);
        assertEquals(1, ThingTable.getNextID(model));
        // An empty model gives 1. Only names of the form device followed by digits count: device3
        // and device7 give 7 + 1 = 8, while deviceX, bare device and mydevice9 are skipped, or 9
        // would give 10.
        for (String name : new String[]{"device3", "device7", "deviceX", "device", "mydevice9"}) {
            model.addRow(new Object[]{"", "", name});
        }
        assertEquals(8, ThingTable.getNextID(model));
    }

    @Test
    public void thingsSurviveTheXmlRoundTripAndBadXmlLoadsEmpty() throws Exception {
        TThingTable read = ThingDataConverterUtil.convertToJavaBean(things("a", "b"), TThingTable.class);
        Object[][] rows = ThingDataConverterUtil.listToArray(read.getVariables());
        Object[] vectors = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Each row is wrapped in a Vector, the element type of a table model's data vector as
            // saveVariableTable passes it.
            vectors[i] = new Vector<>(Arrays.asList(rows[i]));
        }
        TThingTable written = new TThingTable();
        written.setVariables(ThingDataConverterUtil.arrayToList(vectors));
        String xml = ThingDataConverterUtil.convertToXml(written);
        List<TThing> back = ThingDataConverterUtil.convertToJavaBean(xml, TThingTable.class).getVariables();
        assertArrayEquals(new Object[]{"ida", "0", "a", "about a", null, null}, ThingDataConverterUtil.listToArray(back)[0]);
        // Writing and reading again keeps every field, including the two empty ones.
        assertArrayEquals(rows, ThingDataConverterUtil.listToArray(back));

        File bad = tmp.newFile("bad.thing");
        Files.writeString(bad.toPath(), "<thingTable><thing");
        // A truncated file loads as no rows instead of failing.
        assertTrue(ThingTable.loadDataToArray(bad.getPath()).isEmpty());
    }
}
