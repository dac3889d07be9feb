/*
 * Modal dialog that embeds a SmartFileChooser above a panel of batch conversion options and turns
 * a chosen directory into a path-plus-mask string. The constructor builds the chooser and check
 * boxes and loads their states from the OptionsManager through setOptions. selectFiles blocks
 * while the dialog is shown; actionPerformed ends the wait by setting the selected flag on approve
 * and hiding the dialog, after which the current option states are written back to the manager and
 * the path is built. The batch logging box also toggles whether the log name field can be edited.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.jallezo.dc.core.objects.OptionsManager;
import ru.jallezo.dc.core.swing.FileChooserFilter;
import ru.jallezo.dc.core.swing.JService;
import ru.jallezo.dc.core.swing.SmartFileChooser;

public class BatchFileDialog extends JDialog implements ActionListener {

    private SmartFileChooser       chooser;
    private FileChooserFilter      filter;
    private OptionsManager         manager;
    private JTextField             logName;
    private JCheckBox              recourse,skipExisting,stopOnError,batchLogging;
    private Color                  enabledColor,disabledColor;
    /**
     * Set only by the approve action, and reset before each showing, so a cancel or window close
     * leaves it false.
     */
    private boolean                selected=false;

    public BatchFileDialog(Frame owner, String title, FileChooserFilter [] filters, String approveText, OptionsManager manager) {
        super(owner,title,true);
        // The first filter is the one whose own mask is used when it is still active at approval.
        this.filter=filters[0];
        this.manager=manager;

        chooser=new SmartFileChooser();
        // Configured as a directory chooser used for loading.
        chooser.setFileSelectionDialog(false);
        chooser.setLoadingDialog(true);

        if (filters!=null) {
            for (int i=0;i<filters.length;i++) {
                chooser.addChoosableFileFilter(filters[i]);
            }
        }
        chooser.setApproveButtonText(approveText);
        chooser.addActionListener(this);

        Container contentPane=getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(chooser,BorderLayout.CENTER);

        JPanel options=new JPanel(new GridLayout(4,1));
        options.setBorder(BorderFactory.createTitledBorder("Batch Conversion Options"));

        recourse=JService.addCheckBox(options,"Recourse into subdirectories","recourse",null,true,false);
        skipExisting=JService.addCheckBox(options,"Skip (do not overwrite) existing files","skip",null,true,false);
        stopOnError=JService.addCheckBox(options,"Stop on error","errorstop",null,true,false);
        Box hbox=Box.createHorizontalBox();
        batchLogging=JService.addCheckBox(hbox,"Batch logging to","batch",this,true,false);
        hbox.add(Box.createHorizontalStrut(10));
        logName=new JTextField();
        // The field's normal background is captured before any state change so it can be restored
        // when logging is turned back on.
        enabledColor=logName.getBackground();
        disabledColor=contentPane.getBackground();
        hbox.add(logName);
        options.add(hbox);
        contentPane.add(options,BorderLayout.SOUTH);

        setOptions();
        pack();
    }

    public void setOptions() {
        recourse.setSelected(manager.isTrue("recourse"));
        skipExisting.setSelected(manager.isTrue("skip-existing-files"));
        stopOnError.setSelected(manager.isTrue("stop-on-error"));
        batchLogging.setSelected(manager.isTrue("batch-logging"));
        // "rtf_to_xml" is the default log name when the manager holds none.
        logName.setText(manager.getOption("log-name","rtf_to_xml"));
        setLogNameState();
    }

    /**
     * Reached from setOptions and from the batch check box, so the field's look follows the box
     * both at load time and on each click.
     */
    private void setLogNameState() {
        if (batchLogging.isSelected()) {
            logName.setBackground(enabledColor);
            logName.setEditable(true);
        } else {
            logName.setBackground(disabledColor);
            logName.setEditable(false);
        }
    }

    /**
     * Shows FileChooser dialog
     * @param startDirectoryPath  selected file name (directory)
     * @return file mask, null if none
     */
    public String selectFiles(String startDirectoryPath) {
        chooser.setSelectedFile(new File(startDirectoryPath));
        setLocationRelativeTo(getOwner());
        selected=false;
        // The dialog is modal, so this call returns only after actionPerformed hides it.
        show();
        // Options are stored back whether the user approved or cancelled.
        passOptions();
        if (!selected) {
            return null;
        }
        File file=chooser.getSelectedFile();
        if (file==null) {
            return null;
        }
        // Adding a child named "a" and then cutting its last character leaves the canonical
        // directory path with a trailing separator, so for a directory docs the result is docs
        // plus separator plus the mask.
        file=new File(file,"a");
        try {
            String s=file.getCanonicalPath();
            // The first filter's mask is used when it is the active filter, otherwise "*.*"
            // matches everything.
            return s.substring(0,s.length()-1)+(chooser.getFileFilter()==filter ? filter.mask() : "*.*");
        } catch (Exception ex) {
            return null;
        }
    }

    private void passOptions() {
        manager.setOption("recourse",recourse.isSelected() ? "true" : "false");
        manager.setOption("skip-existing-files",skipExisting.isSelected() ? "true" : "false");
        manager.setOption("stop-on-error",stopOnError.isSelected() ? "true" : "false");
        manager.setOption("batch-logging",batchLogging.isSelected() ? "true" : "false");
        manager.setOption("log-name",logName.getText());
    }

    public void actionPerformed(ActionEvent e) {
        String command=e.getActionCommand();
        if (command.equals("ApproveSelection")) {
            selected=true;
            hide();
        } else if (command.equals("CancelSelection")) {
            hide();
        } else if (command.equals("batch")) {
            setLogNameState();
        }
    }

}
