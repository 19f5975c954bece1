package com.zenridor.trendview;

import com.zenridor.common.LWEI18N;
import com.zenridor.core.filetype.trend.TrendDataObject;
import com.zenridor.core.filetype.vm.model.ConverterUtil;
import com.zenridor.core.filetype.vm.model.TVariableTable;
import com.zenridor.core.filetype.vm.model.VmReference;
import com.zenridor.libs.Logo8;
import com.zenridor.vmtable.VMTable;
import com.zenridor.vmtable.VariableTablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.openide.util.Exceptions;

/**
 * Trend view panel: the tags of one trend view, private tags or global tags of the variable
 * table, with the table's messages shown below it.
 */
public class TrendViewPanel extends VariableTablePanel {

    private static final String TABLE_TITLE = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Trend_View", "Trend View");
    private static final String TABLE_DESC = LWEI18N.getInstance().getProperty("i18n.PROJECTNODE_Trend_View_Notice", "Notice: a global tag's colour alone can be changed here.");

    public TrendViewPanel(TrendDataObject trendData) {
        this.path = trendData.getFile().getPath();
        JLabel message = new JLabel();
        message.setForeground(Color.red);
        initPanel(new TrendViewTagTable(path, message), TABLE_TITLE, TABLE_DESC, "");
        add(message, BorderLayout.SOUTH);
        loadRows();
        // The trend table's own listener leaves Apply alone.
        tableModel.addTableModelListener(e -> updateApplyBtnStatus(true));
    }

    private void loadRows() {
        Object[][] rows = ConverterUtil.listToArray(VMTable.loadDataToArray(path));
        for (int i = 0; i < rows.length; i++) {
            tableModel.addRow(rows[i]);
            // The insert handler resets the block number, length and decimal places; the block
            // number goes back first, as setting it resets the length.
            tableModel.setValueAt(rows[i][VMTable.COLUMN_BLOCKNUM], i, VMTable.COLUMN_BLOCKNUM);
            tableModel.setValueAt(rows[i][VMTable.COLUMN_LENGTH], i, VMTable.COLUMN_LENGTH);
            tableModel.setValueAt(rows[i][TrendViewTagTable.COLUMN_DECIMAL_PLACES], i, TrendViewTagTable.COLUMN_DECIMAL_PLACES);
        }
    }

    @Override
    protected int maxRow() {
        return TrendViewTagTable.MAX_ROW_COUNT;
    }

    /**
     * A private tag of the first block type, with the automatic colour.
     */
    @Override
    protected String[] newRow(int row) {
        String blockType = Logo8.BLOCKTYPES[0];
        return new String[]{
            TrendViewTagTable.TAG_DEFAULT_NAME,
            String.valueOf(row),
            TrendViewTagTable.TAG_DEFAULT_NAME,
            Logo8.LOCAL_DEVICE_TEXT,
            blockType,
            Logo8.getBlockNumberByType(blockType) + 1,
            Logo8.ACCESSMODES[0],
            VMTable.DEFAULT_LENGTH,
            Logo8.ANALOG_BLOCK_FORMAT_SET[0],
            "0",
            ColorPanel.DEFAULT_AUTO_COLOR
        };
    }

    /**
     * A trend's own rows hold the global tags it shows; deleting them is how it lets go of them.
     */
    @Override
    protected boolean isReferenced(String tagId) {
        return false;
    }

    /**
     * Writes the rows to the trend's file and records the global tags that it uses.
     */
    @Override
    public boolean saveVariableTable() {
        TVariableTable trend = new TVariableTable();
        trend.setVariables(ConverterUtil.arrayToList(tableModel.getDataVector().toArray()));
        try {
            FileUtils.writeStringToFile(new File(path), ConverterUtil.convertToXml(trend), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return false;
        }
        VmReference.getInstance().updateTrendTags(path, trend.getVariables());
        return true;
    }
}
