/*
 * Abstract Swing panel that gives table editors a titled header and an add/delete/apply button row
 * above their table. A subclass must create titlePanel and buttonPanel, then call initTitlePanel,
 * initButtonPanel and initButtonListener in that order, because these methods fill the panels and
 * wire buttons they do not create themselves. Add and delete clicks go to the abstract handlers.
 * Apply saves the current editor's Savable, fires a save-status update and disables itself until
 * updateApplyBtnStatus(true) turns it back on. The subclass supplies tableModel, and it is shared
 * through getTableModel.
 */
package com.zenridor.table;

import com.zenridor.common.LWEI18N;
import com.zenridor.common.action.LWEEventDispatcher;
import com.zenridor.common.action.LWESaveStatusEventType;
import com.zenridor.libs.UdwUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.netbeans.api.actions.Savable;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

/**
 * BasicTablePanel
 * Basic Table Panel is the parent for table panels with a title and add-delete-apply buttons
 */
public abstract class BasicTablePanel extends JPanel {

    /**
     * Each label and message is looked up by key in LWEI18N once, when the class loads, so a
     * language change after loading does not reach these constants.
     */
    protected static final String ADD = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Button_Add", "add");
    protected static final String DELETE = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Button_Delete", "delete");
    protected static final String APPLY = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Button_Apply", "apply");
    protected static final String MESSAGE_DELETE = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Delete", "Please select one row");
    protected static final String MESSAGE_ADD = LWEI18N.getInstance().getProperty("i18n.VARIABLETABLE_Message_Add", "Can not add a row");

    protected JLabel titleLabel;//table's title
    protected JLabel descLabel;//table's description
    protected JButton addButton;//add button
    protected JButton deleteButton;//delete button
    protected JButton applyButton;//apply button
    protected JLabel warningLabel;//warning message

    protected JScrollPane jScrollPane;//table's scrollpane
    protected JPanel buttonPanel;//table's button panel
    protected JPanel topPanel;//table's top panel including title panel and add-delete-apply panel
    protected JPanel titlePanel;//table's title panel

    protected DefaultTableModel tableModel;//table's model

    /**
     * Set by subclasses before they build their table; IOTThingTablePanel stores the data file's
     * path here.
     */
    protected String path;

    /**
     * Requires titlePanel to be non-null already; this method only lays out and fills it, and it
     * creates the two labels.
     */
    protected void initTitlePanel(String tableTitle, String tableDesc) {
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // A 2-pixel black line along the bottom edge only separates the header from the button
        // row.
        titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.black));

        titleLabel = new JLabel(tableTitle);
        descLabel = new JLabel(tableDesc);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 25)); //NOI18N
        titlePanel.add(titleLabel);
        titlePanel.add(new JLabel("      |     "));
        titlePanel.add(descLabel);
    }

    protected abstract void addActionPerformed(java.awt.event.ActionEvent evt);

    protected abstract void deleteActionPerformed(java.awt.event.ActionEvent evt);

    /**
     * Saves whatever Savable the current editor exposes in its lookup. A missing editor or Savable
     * skips the save, and an IOException is only printed, not rethrown.
     */
    protected void applyActionPerformed(java.awt.event.ActionEvent evt) {
        TopComponent currentEditor = UdwUtils.getCurrentEditor();
        if (currentEditor != null) {
            // find the Savable element in the TopComponent
            Savable saveObj = currentEditor.getLookup().lookup(Savable.class);
            try {
                if (saveObj != null) {
                    saveObj.save();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        //fire save project tree save status event
        LWEEventDispatcher.getInstance().fireSaveStatusEvent(LWESaveStatusEventType.UPDATE);
        applyButton.setEnabled(false);
    }

    /**
     * Must run after initButtonPanel, since the three buttons are created there and would still be
     * null before it.
     */
    protected void initButtonListener() {
        /* event listener*/
        addButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addActionPerformed(evt);
            }
        });
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteActionPerformed(evt);
            }
        });
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyActionPerformed(evt);
            }
        });
    }

    /**
     * Requires buttonPanel to exist; it is given a null layout, so every child needs the explicit
     * bounds set below.
     */
    protected void initButtonPanel(String warningMessage) {
        addButton = new JButton(ADD);
        deleteButton = new JButton(DELETE);
        applyButton = new JButton(APPLY);
        // Apply starts disabled and stays so until a subclass or owner calls
        // updateApplyBtnStatus(true).
        applyButton.setEnabled(false);
        warningLabel = new JLabel(warningMessage);
        warningLabel.setForeground(Color.red);
        warningLabel.setVisible(false);
        
        /* button static layout */
        buttonPanel.setLayout(null);
        // With a null layout, the preferred size is what tells the parent layout to reserve a
        // 40-pixel-high row.
        buttonPanel.setPreferredSize(new Dimension(1000, 40));
        buttonPanel.setBounds(0, 0, 1500, 40);
        buttonPanel.setVisible(true);
        
        buttonPanel.add(applyButton);
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(warningLabel); 
        
        /* buttons static layout bounds */
        applyButton.setBounds(5, 10, 100, 25);
        addButton.setBounds(120, 10, 100, 25);
        deleteButton.setBounds(220, 10, 100, 25);
        warningLabel.setBounds(340, 10, 950, 25);
    }

    /*
     * update add-delete-apply control's display. 
     * if enabled, the delete button is enabled and the warning message is hidden; 
     * otherwise the delete button is disabled and the warning message is shown. 
     */
    public void updatePanelControlDisplay(boolean enable){
        deleteButton.setEnabled(enable);
        if (enable) {
            warningLabel.setVisible(false);
        } else {
            warningLabel.setVisible(true);
        }
    }

    public void updateApplyBtnStatus(boolean enable){
        applyButton.setEnabled(enable);
    }

    public DefaultTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Only replaces the field; the table that displays data keeps whatever model it already has.
     */
    public void setTableModel(DefaultTableModel tableModel) {
        this.tableModel = tableModel;
    }
}
