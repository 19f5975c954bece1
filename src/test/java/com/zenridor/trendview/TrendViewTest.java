/*
 * Exercises the trend view editor end to end. Each test opens a trend file through TestDialogs,
 * finds the TrendViewPanel and its TrendViewTagTable, and drives them with button clicks, model
 * writes and name combo-box edits. The two global tags registered before each test are offered by
 * name in a row's name combo box. After each test, the globals and the trend references of every
 * file opened through open are cleared, so the shared VmReference state does not carry into the
 * next test. Saved rows are checked by reloading the file from disk with VMTable.loadDataToArray.
 */
package com.zenridor.trendview;

import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.core.filetype.vm.model.VmReferenceUtils;
import com.zenridor.table.TestDialogs;
import com.zenridor.vmtable.VMTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TrendViewTest {

    /**
     * These are model column indices. Calls on the table subtract 1 because model column 0 holds
     * the tag id, which the view does not show.
     */
    private static final int NAME = VMTable.COLUMN_NAME, BLOCKTYPE = VMTable.COLUMN_BLOCKTYPE,
            BLOCKNUM = VMTable.COLUMN_BLOCKNUM, DEVICE = VMTable.COLUMN_DEVICE_NAME,
            DECIMALS = TrendViewTagTable.COLUMN_DECIMAL_PLACES, COLOR = TrendViewTagTable.COLUMN_COLOR;
    /**
     * The colour cell stores a colour's getRGB value as decimal text.
     */
    private static final String RED = String.valueOf(Color.red.getRGB());

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Paths of every trend opened through open, so that resetGlobalState can clear each one's
     * trend references.
     */
    private final List<String> trends = new ArrayList<>();
    private TrendViewPanel panel;
    private TrendViewTagTable table;
    private DefaultTableModel model;

    @Before
    public void setGlobalTags() {
        TestDialogs.messages.clear();
        // Row cells are id, index, name, device, block type, block number, access mode and length.
        // "speed" is an analog AI tag and "running" a digital M tag.
        VmReferenceUtils.updateVariables(ConverterUtil.arrayToList(new Object[]{
            tag("g-speed", "0", "speed", "Pump", "AI", "AI3", "Word", "1"),
            tag("g-run", "1", "running", "Local Device", "M", "M5", "Bit", "1")}));
    }

    @After
    public void resetGlobalState() {
        VmReferenceUtils.updateVariables(new ArrayList<>());
        for (String path : trends) {
            VmReference.getInstance().updateTrendTags(path, new ArrayList<>());
        }
    }

    private static Vector<String> tag(String... cells) {
        return new Vector<>(List.of(cells));
    }

    private File open(File file) throws Exception {
        trends.add(file.getPath());
        // Each call replaces panel, table and model, so later steps act on the most recently
        // opened file. After the reopen in the first test, they act on the copy.
        panel = TestDialogs.find(TestDialogs.open(file), TrendViewPanel.class);
        table = TestDialogs.find(panel, TrendViewTagTable.class);
        model = panel.getTableModel();
        return file;
    }

    /** Chooses a name in the row's name combo box, as the user does. */
    private void choose(int row, String name) throws Exception {
        TestDialogs.onEdt(() -> {
            // Asserting editCellAt makes the test fail if the name cell is locked.
            assertTrue(table.editCellAt(row, NAME - 1));
            ((JComboBox) table.getEditorComponent()).setSelectedItem(name);
            // Selecting an item must end the edit by itself; an edit left open would fail here.
            assertFalse(table.isEditing());
        });
    }

    private Object[] savedRow(String path, int row) {
        // Reloads the whole file on every call, so it reflects only what apply wrote.
        return ConverterUtil.listToArray(VMTable.loadDataToArray(path))[row];
    }

    @Test
    public void trendRowsOfGlobalAndPrivateTagsAreAppliedAndReopened() throws Exception {
        File file = open(tmp.newFile("view.trend"));
        TestDialogs.click(panel, "add");
        TestDialogs.click(panel, "add");
        choose(0, "speed");
        model.setValueAt(RED, 0, COLOR);
        model.setValueAt("AI", 1, BLOCKTYPE);
        model.setValueAt("Unsigned", 1, TrendViewTagTable.COLUMN_BLOCKFORMAT);
        model.setValueAt("2", 1, DECIMALS);
        // Row 0 takes the global "speed" tag with a red colour. Row 1 stays private, with block
        // type AI, Unsigned and 2 decimals. The saved rows show that row 0 copies the global's
        // cells with default format and decimals, and that row 1 gets AI1 and Word from its block
        // type and keeps colour "auto".
        TestDialogs.click(panel, "apply");

        assertEquals(2, VMTable.loadDataToArray(file.getPath()).size());
        assertArrayEquals(new Object[]{"g-speed", "0", "speed", "Pump", "AI", "AI3", "Word", "1", "Signed", "0", RED},
                savedRow(file.getPath(), 0));
        assertArrayEquals(new Object[]{"PrivateTag", "1", "PrivateTag", "Local Device", "AI", "AI1", "Word", "1", "Unsigned", "2", "auto"},
                savedRow(file.getPath(), 1));
        assertTrue(VmReference.getInstance().isTagReferenced("g-speed"));
        assertFalse(VmReference.getInstance().isTagReferenced("g-run"));

        // Opening a copy at a new path checks that every cell up to COLOR reads back as saved. The
        // copy's path is also recorded in trends.
        open(Files.copy(file.toPath(), tmp.getRoot().toPath().resolve("copy.trend")).toFile());
        assertEquals(2, model.getRowCount());
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col <= COLOR; col++) {
                assertEquals("row " + row + " col " + col, savedRow(file.getPath(), row)[col], model.getValueAt(row, col));
            }
        }
    }

    @Test
    public void aGlobalTagFillsItsRowAndLeavesOnlyTheColourEditable() throws Exception {
        open(tmp.newFile("view.trend"));
        // The label in the panel's south slot is where isCellEditable reports refusals.
        JLabel message = (JLabel) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        TestDialogs.click(panel, "add");
        choose(0, "running");
        assertEquals(List.of("g-run", "running", "Local Device", "M", "M5"), List.of(model.getValueAt(0, 0),
                model.getValueAt(0, NAME), model.getValueAt(0, DEVICE), model.getValueAt(0, BLOCKTYPE), model.getValueAt(0, BLOCKNUM)));
        // View columns 2 up to COLOR - 2 cover model columns DEVICE through DECIMALS. The label is
        // cleared first so each refusal's message is checked on its own.
        for (int col = 2; col < COLOR - 1; col++) {
            message.setText("");
            assertFalse("view column " + col, table.isCellEditable(0, col));
            assertEquals("Referenced global tag cannot be edited.", message.getText());
        }
        assertTrue(table.isCellEditable(0, COLOR - 1));
        assertEquals("", message.getText());
        // The name stays editable so a global tag can be swapped or dropped.
        assertTrue(table.isCellEditable(0, NAME - 1));

        choose(0, "speed");
        assertEquals(List.of("g-speed", "Pump", "AI", "AI3"), List.of(model.getValueAt(0, 0),
                model.getValueAt(0, DEVICE), model.getValueAt(0, BLOCKTYPE), model.getValueAt(0, BLOCKNUM)));

        choose(0, TrendViewTagTable.TAG_DEFAULT_NAME);
        assertEquals(List.of("PrivateTag", "Local Device", "I", "I1"), List.of(model.getValueAt(0, 0),
                model.getValueAt(0, DEVICE), model.getValueAt(0, BLOCKTYPE), model.getValueAt(0, BLOCKNUM)));
        assertTrue(table.isCellEditable(0, BLOCKTYPE - 1));
    }

    @Test
    public void addStopsAtTheMaximumAndDeleteRenumbersEvenReferencedRows() throws Exception {
        open(tmp.newFile("view.trend"));
        // The loop clicks MAX_ROW_COUNT + 1 times, so only the last click is refused, giving
        // exactly one message.
        for (int i = 0; i <= TrendViewTagTable.MAX_ROW_COUNT; i++) {
            TestDialogs.click(panel, "add");
        }
        assertEquals(TrendViewTagTable.MAX_ROW_COUNT, model.getRowCount());
        assertEquals(List.of("Can not add a row"), TestDialogs.messages);

        choose(2, "speed");
        // Registers the globals as this trend's tags, making row 2 referenced. The delete still
        // removes it, and the remaining rows are renumbered from 0.
        VmReference.getInstance().updateTrendTags(trends.get(0), VmReferenceUtils.getVariables());
        table.setRowSelectionInterval(2, 2);
        table.addRowSelectionInterval(5, 5);
        TestDialogs.click(panel, "delete");
        assertEquals(8, model.getRowCount());
        for (int row = 0; row < 8; row++) {
            assertEquals(String.valueOf(row), model.getValueAt(row, VMTable.COLUMN_INDEX));
            assertNotEquals("speed", model.getValueAt(row, NAME));
        }
        // The delete adds no message of its own.
        assertEquals(List.of("Can not add a row"), TestDialogs.messages);
    }

    @Test
    public void decimalPlacesAreDisabledForDigitalBlockTypes() throws Exception {
        open(tmp.newFile("view.trend"));
        TestDialogs.click(panel, "add");
        TestDialogs.click(panel, "add");
        // New rows default to block type I, so row 0 is digital and row 1 is switched to analog.
        model.setValueAt("AI", 1, BLOCKTYPE);
        assertFalse(decimalsEditor(0).isEnabled());
        assertTrue(decimalsEditor(1).isEnabled());
    }

    private JComboBox decimalsEditor(int row) {
        // One shared editor serves every row; its enabled state follows the block type of the row
        // it is asked for.
        return (JComboBox) table.getDecimalPlacesEditor().getTableCellEditorComponent(table, "0", false, row, DECIMALS - 1);
    }

    @Test
    public void coloursAreStoredAsRgbTextWithWhiteAsAuto() throws Exception {
        // ColorPanel keeps "auto" until a colour is chosen, and a chosen colour becomes its getRGB
        // text.
        assertEquals("auto", new ColorPanel("auto").getValue());
        ColorPanel chooser = new ColorPanel("auto");
        TestDialogs.find(chooser, JColorChooser.class).setColor(Color.blue);
        assertEquals(String.valueOf(Color.blue.getRGB()), chooser.getValue());
        assertEquals(RED, new ColorPanel(RED).getValue());

        open(tmp.newFile("view.trend"));
        TestDialogs.click(panel, "add");
        // "-1" equals Color.white.getRGB(), which the model reads back as "auto". Both white and
        // "auto" render with a white background.
        model.addRow(new Object[]{"PrivateTag", "1", "PrivateTag", "Local Device", "I", "I1", "Bit", "1", "Signed", "0", "-1"});
        model.addRow(new Object[]{"PrivateTag", "2", "PrivateTag", "Local Device", "I", "I1", "Bit", "1", "Signed", "0", RED});
        assertEquals(List.of("auto", "auto", RED), List.of(model.getValueAt(0, COLOR), model.getValueAt(1, COLOR), model.getValueAt(2, COLOR)));
        assertEquals(Color.white, table.prepareRenderer(table.getCellRenderer(1, COLOR - 1), 1, COLOR - 1).getBackground());
        assertEquals(Color.red, table.prepareRenderer(table.getCellRenderer(2, COLOR - 1), 2, COLOR - 1).getBackground());
    }
}
