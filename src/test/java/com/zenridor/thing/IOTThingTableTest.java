package com.zenridor.thing;

import com.zenridor.table.TestDialogs;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

public class IOTThingTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IOTThingTablePanel openPanel(String content) throws Exception {
        File file = tmp.newFile("things.thing");
        Files.writeString(file.toPath(), content);
        TopComponent tc = TestDialogs.open(file);
        return TestDialogs.find(tc, IOTThingTablePanel.class);
    }

    @Test
    public void openingAnEmptyFileShowsAnEmptyThingTable() throws Exception {
        IOTThingTablePanel panel = openPanel("");
        JTable table = panel.jTable;
        assertEquals(0, table.getRowCount());
        assertEquals("Index", table.getColumnName(0));
        assertEquals("IOT Thing Name", table.getColumnName(1));
        assertEquals("Description", table.getColumnName(2));
        assertEquals(0, table.getColumnModel().getColumn(3).getWidth());
        assertEquals(0, table.getColumnModel().getColumn(4).getWidth());
    }
}
