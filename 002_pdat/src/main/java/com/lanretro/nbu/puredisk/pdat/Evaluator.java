/*
 * A Swing front end that runs an external command-line program to read assessment results from a
 * user-chosen directory and shows them in two tabs. Choosing a directory runs the list-hosts
 * action, which fills the host list of the first tab and the check-box list of the second.
 * Selecting a host runs list-stats into a sortable table, whose selected row feeds the
 * detail-report export and the properties view. Calculate runs merge-hosts for the checked hosts
 * in a SwingWorker, and the result fills the second table and can be exported. While a worker
 * runs, a 500 ms timer reads a percentage from a progress file into the progress bar. The handler
 * that starts a worker disables controls, and the worker's done() enables them again.
 */
package com.lanretro.nbu.puredisk.pdat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * The frame also listens for property changes: propertyChange copies a "progress" value into the
 * progress bar. Every CLI call goes through callCLI, which builds the command line for the current
 * platform.
 */
public class Evaluator extends javax.swing.JFrame
                       implements PropertyChangeListener{

    /**
     * Counts timer ticks. It is only incremented and printed to the console on each tick.
     */
    private int count = 0;

    /**
     * Created once in initEvaluator. Each background task starts it right before its blocking CLI
     * call, and the task's done() stops it.
     */
    private Timer timer;
    /**
     * Both tasks overwrite this with System.currentTimeMillis() just before timer.start(), so
     * updateProgressBar, which subtracts it from the current millisecond time, never sees the
     * nanoTime start value.
     */
    private long startTime = System.nanoTime();

    /**
     * Null until a directory is chosen. Every CLI call passes it wrapped in double quotes as
     * --path.
     */
    private String resultPath = null;
    /**
     * Default location of the CLI program. main replaces it when exactly two arguments are given.
     */
    private static String cliPath = "/root/pdat/pdevalcli";
    /**
     * File whose first line the timer reads as a whole-number percentage. It can also be set from
     * the second program argument.
     */
    private static String progressPath = "/tmp/pdat.progress";
    /**
     * One entry per line of list-hosts output, in output order. An index into singleHostLST is
     * used directly as an index into this list, so both must come from the same getHostList call.
     */
    private ArrayList<String> hosts = null;
    /**
     * Parallel to hosts, same order and texts. These check boxes are the elements of the global
     * host list, and their selected state is what CalcTask and hasSelectedHost read.
     */
    private ArrayList<JCheckBox> hostsCheckBox = null;

    /**
     * Rows of the selected host's statistics. Row 0 is the header line and each later row is one
     * record, with index 0 holding the id sent as --id. Table row r maps to list row r + 1.
     */
    private ArrayList<ArrayList<String>> statistics = null;
    /**
     * Parsed merge-hosts output with the header in row 0. It is assigned on the event thread in
     * the same step that installs the table model reading it.
     */
    private ArrayList<ArrayList<String>> calculateResult = null;
    /**
     * Raw stdout of the last successful merge-hosts call. The export handler writes it unchanged,
     * and null means no calculation has succeeded yet.
     */
    private String calcOutput = null;

    /**
     * Output path chosen in the Confirm handler and read by DetailStatTask, so it must be set
     * before that task starts.
     */
    private String detailStatPath = null;
    /**
     * One panel reused for every properties dialog. Its table data is replaced before each
     * display.
     */
    private PropertyPanel propertyPanel = new PropertyPanel();

    /**
     * Sets the window icon from a class-path resource and centers the frame. It also creates the
     * timer, which must exist before any task handler can call timer.start().
     */
    private void initEvaluator(){
        // setDefaultLookAndFeelDecorated is a static JFrame setting for frames created later, and
        // it is set back to false right after the icon is applied.
        setDefaultLookAndFeelDecorated(true);
        Image image = new ImageIcon(this.getClass().getResource("/resources/Symantec-icon.png")).getImage();
        this.setIconImage(image);
        setDefaultLookAndFeelDecorated(false);
        // A null argument centers the frame on the screen. This relies on pack() in initComponents
        // having already given the frame its size.
        setLocationRelativeTo(null);

        initTimer();
    }
    /** Creates new form Evaluator */
    public Evaluator() {
        // Builds the components first, because the selection listener below and initEvaluator both
        // use fields that initComponents assigns.
        initComponents();
        ListSelectionModel lsm = jTable1.getSelectionModel();
        if (lsm != null){
            // The three single-host buttons follow the table selection. With no table row selected
            // they are disabled, so their handlers normally run with a valid row.
            lsm.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    boolean enable = jTable1.getSelectedRow() != -1;
                    exportStatBTN.setEnabled(enable);
                    exportDetailReportBTN.setEnabled(enable);
                    showPropertiesBTN.setEnabled(enable);
                }
            });
        }
        // Runs last so that centering uses the packed size and the timer exists before the window
        // can be shown.
        initEvaluator();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the threshold dialog and the main frame's tabs, lists, tables and buttons. Each
        // control's event is routed to a named handler method further down in the class.
        filterDlg = new JDialog();
        thresholdSlider = new JSlider();
        threshholdLBL = new JLabel();
        confirmBTN = new JButton();
        cancelBTN = new JButton();
        mainPane = new JPanel();
        bottomPane = new JPanel();
        progressBar = new JProgressBar();
        datafile = new JTextField();
        resultPathBTN = new JButton();
        centerTabbedPane = new JTabbedPane();
        singleHostDedupPanel = new JPanel();
        singleHostButtonPanel = new JPanel();
        exportDetailReportBTN = new JButton();
        exportStatBTN = new JButton();
        showPropertiesBTN = new JButton();
        singleHostPane = new JSplitPane();
        singleHostListPane = new JScrollPane();
        singleHostLST = new JList();
        statisticsPane = new JScrollPane();
        jTable1 = new JTable();
        globalDedupPanel = new JPanel();
        globalPane = new JSplitPane();
        globalHostListPane = new JScrollPane();
        globalHostLST = new JList();
        resultPane = new JScrollPane();
        dailyChangeTBL = new JTable();
        globalButtonPanel = new JPanel();
        calculateBTN = new JButton();
        globalHeaderPane = new JSplitPane();
        selectHostsPanel = new JPanel();
        selectHostLBL = new JLabel();
        allCheckBox = new JCheckBox();
        calcResulPanel = new JPanel();
        calculateResultLBL = new JLabel();
        exportCalcBTN = new JButton();
        logoLBL = new JLabel();

        // The dialog is disposed on close but kept in this field. The export handler packs and
        // shows the same instance again later, which Swing allows after dispose.
        filterDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        filterDlg.setTitle("Choose Dedup ratio");
        // Application-modal: setVisible(true) in the export handler blocks until Confirm, Cancel
        // or closing hides the dialog.
        filterDlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        filterDlg.setResizable(false);

        // The slider keeps JSlider's default 0 to 100 range. Its value is sent as --filter by
        // DetailStatTask.
        thresholdSlider.setMajorTickSpacing(25);
        thresholdSlider.setMinorTickSpacing(10);
        // JSlider expects a table keyed by Integer positions with component labels. The end labels
        // use the slider's own minimum and maximum, so they stay at the ends if the range changes.
        Hashtable labelTable = new Hashtable();
        labelTable.put( new Integer( thresholdSlider.getMinimum() ), new JLabel("bad (%)") );
        labelTable.put( new Integer( 25 ), new JLabel("25") );
        labelTable.put( new Integer( 50 ), new JLabel("50") );
        labelTable.put( new Integer( 75 ), new JLabel("75") );
        labelTable.put( new Integer( thresholdSlider.getMaximum() ), new JLabel("good (%)") );
        thresholdSlider.setLabelTable( labelTable );
        thresholdSlider.setPaintLabels(true);
        thresholdSlider.setPaintTicks(true);
        thresholdSlider.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        threshholdLBL.setText("Choose the threshold of Dedupe Ratio to export");

        confirmBTN.setText("Confirm");
        confirmBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                confirmBTNActionPerformed(evt);
            }
        });

        cancelBTN.setText("Cancel");
        cancelBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBTNActionPerformed(evt);
            }
        });

        GroupLayout filterDlgLayout = new GroupLayout(filterDlg.getContentPane());
        filterDlg.getContentPane().setLayout(filterDlgLayout);
        filterDlgLayout.setHorizontalGroup(
            filterDlgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterDlgLayout.createSequentialGroup()
                .addGap(78, 78, 78)
                .addComponent(confirmBTN)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                .addComponent(cancelBTN)
                .addGap(82, 82, 82))
            .addGroup(GroupLayout.Alignment.TRAILING, filterDlgLayout.createSequentialGroup()
                .addContainerGap(31, Short.MAX_VALUE)
                .addComponent(threshholdLBL, GroupLayout.PREFERRED_SIZE, 261, GroupLayout.PREFERRED_SIZE)
                .addGap(46, 46, 46))
            .addGroup(filterDlgLayout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(thresholdSlider, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(28, Short.MAX_VALUE))
        );
        filterDlgLayout.setVerticalGroup(
            filterDlgLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterDlgLayout.createSequentialGroup()
                .addGap(51, 51, 51)
                .addComponent(threshholdLBL, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(thresholdSlider, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(filterDlgLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(confirmBTN)
                    .addComponent(cancelBTN))
                .addGap(25, 25, 25))
        );

        // Closing the main frame ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("PureDisk Evaluator");
        setLocationByPlatform(true);

        GroupLayout bottomPaneLayout = new GroupLayout(bottomPane);
        bottomPane.setLayout(bottomPaneLayout);
        bottomPaneLayout.setHorizontalGroup(
            bottomPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(progressBar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 802, Short.MAX_VALUE)
        );
        bottomPaneLayout.setVerticalGroup(
            bottomPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, bottomPaneLayout.createSequentialGroup()
                .addContainerGap(22, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Read-only display of the chosen result directory. Only resultPathBTN changes it.
        datafile.setEditable(false);

        resultPathBTN.setText("Choose Result Directory Path");
        resultPathBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resultPathBTNActionPerformed(evt);
            }
        });

        // Any tab switch clears the progress bar, so a finished run's bar does not carry over to
        // the other tab.
        centerTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                centerTabbedPaneStateChanged(evt);
            }
        });

        singleHostDedupPanel.setPreferredSize(new Dimension(790, 461));

        exportDetailReportBTN.setText("Export Detail Report");
        exportDetailReportBTN.setEnabled(false);
        exportDetailReportBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportDetailReportBTNActionPerformed(evt);
            }
        });

        exportStatBTN.setText("Export Statistics");
        exportStatBTN.setEnabled(false);
        exportStatBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportStatBTNActionPerformed(evt);
            }
        });

        showPropertiesBTN.setText("Show Properties");
        showPropertiesBTN.setEnabled(false);
        showPropertiesBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPropertiesBTNActionPerformed(evt);
            }
        });

        GroupLayout singleHostButtonPanelLayout = new GroupLayout(singleHostButtonPanel);
        singleHostButtonPanel.setLayout(singleHostButtonPanelLayout);
        singleHostButtonPanelLayout.setHorizontalGroup(
            singleHostButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, singleHostButtonPanelLayout.createSequentialGroup()
                .addContainerGap(285, Short.MAX_VALUE)
                .addComponent(showPropertiesBTN, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(exportStatBTN, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(exportDetailReportBTN, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
                .addGap(66, 66, 66))
        );
        singleHostButtonPanelLayout.setVerticalGroup(
            singleHostButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(singleHostButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(singleHostButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(exportDetailReportBTN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(exportStatBTN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(showPropertiesBTN)))
        );

        singleHostPane.setBorder(null);
        singleHostPane.setDividerLocation(200);
        singleHostPane.setDividerSize(0);

        singleHostListPane.setBorder(null);

        // An empty placeholder model. updateHostList replaces it with one backed by the hosts
        // field.
        singleHostLST.setModel(new AbstractListModel() {
            String[] strings = new String[0];
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // A double click reloads statistics even when the selection did not change, because a
        // selection event would not fire in that case.
        singleHostLST.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                singleHostLSTMouseClicked(evt);
            }
        });
        singleHostLST.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                singleHostLSTValueChanged(evt);
            }
        });
        singleHostListPane.setViewportView(singleHostLST);

        singleHostPane.setLeftComponent(singleHostListPane);

        statisticsPane.setBorder(null);

        // The row sorter lets the view order differ from the model order. This is why row indexes
        // are passed through convertRowIndexToModel before indexing statistics.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        statisticsPane.setViewportView(jTable1);

        singleHostPane.setRightComponent(statisticsPane);

        GroupLayout singleHostDedupPanelLayout = new GroupLayout(singleHostDedupPanel);
        singleHostDedupPanel.setLayout(singleHostDedupPanelLayout);
        singleHostDedupPanelLayout.setHorizontalGroup(
            singleHostDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, singleHostDedupPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(singleHostButtonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(singleHostDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(singleHostPane, GroupLayout.DEFAULT_SIZE, 799, Short.MAX_VALUE))
        );
        singleHostDedupPanelLayout.setVerticalGroup(
            singleHostDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, singleHostDedupPanelLayout.createSequentialGroup()
                .addContainerGap(394, Short.MAX_VALUE)
                .addComponent(singleHostButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(23, 23, 23))
            .addGroup(singleHostDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(singleHostDedupPanelLayout.createSequentialGroup()
                    .addComponent(singleHostPane, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                    .addGap(89, 89, 89)))
        );

        centerTabbedPane.addTab("Single Host Dedup", singleHostDedupPanel);

        globalPane.setDividerLocation(200);
        globalPane.setDividerSize(1);

        // List cells are painted copies, not live check boxes, so a mouse press is turned into a
        // toggle of the underlying JCheckBox here.
        globalHostLST.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                globalHostLSTMousePressed(evt);
            }
        });
        globalHostListPane.setViewportView(globalHostLST);

        globalPane.setLeftComponent(globalHostListPane);

        dailyChangeTBL.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Disabled, so the merge result is view-only and has no row selection.
        dailyChangeTBL.setEnabled(false);
        resultPane.setViewportView(dailyChangeTBL);

        globalPane.setRightComponent(resultPane);

        calculateBTN.setText("Calculate");
        calculateBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                calculateBTNActionPerformed(evt);
            }
        });

        GroupLayout globalButtonPanelLayout = new GroupLayout(globalButtonPanel);
        globalButtonPanel.setLayout(globalButtonPanelLayout);
        globalButtonPanelLayout.setHorizontalGroup(
            globalButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(globalButtonPanelLayout.createSequentialGroup()
                .addGap(340, 340, 340)
                .addComponent(calculateBTN, GroupLayout.DEFAULT_SIZE, 86, Short.MAX_VALUE)
                .addGap(361, 361, 361))
        );
        globalButtonPanelLayout.setVerticalGroup(
            globalButtonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(globalButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(calculateBTN)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        globalHeaderPane.setBorder(null);
        globalHeaderPane.setDividerLocation(200);
        globalHeaderPane.setDividerSize(1);

        selectHostLBL.setHorizontalAlignment(SwingConstants.CENTER);
        selectHostLBL.setText("Select Hosts");

        allCheckBox.setText("All");
        allCheckBox.setMargin(new Insets(0, 3, 0, 0));
        // Item events from the All box set or clear every host check box. Toggling single hosts
        // does not update the All box.
        allCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                allCheckBoxItemStateChanged(evt);
            }
        });

        GroupLayout selectHostsPanelLayout = new GroupLayout(selectHostsPanel);
        selectHostsPanel.setLayout(selectHostsPanelLayout);
        selectHostsPanelLayout.setHorizontalGroup(
            selectHostsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(selectHostsPanelLayout.createSequentialGroup()
                .addComponent(allCheckBox, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addGap(30, 30, 30)
                .addComponent(selectHostLBL)
                .addContainerGap(63, Short.MAX_VALUE))
        );
        selectHostsPanelLayout.setVerticalGroup(
            selectHostsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(selectHostsPanelLayout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addGroup(selectHostsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, selectHostsPanelLayout.createSequentialGroup()
                        .addComponent(selectHostLBL, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12))
                    .addComponent(allCheckBox, GroupLayout.Alignment.TRAILING))
                )
        );

        globalHeaderPane.setLeftComponent(selectHostsPanel);

        calculateResultLBL.setHorizontalAlignment(SwingConstants.CENTER);
        // HTML underlining makes the label look like a link. Its click handler shows the column
        // explanation.
        calculateResultLBL.setText("<html><u>Calculate Result</u></html>");
        calculateResultLBL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                calculateResultLBLMouseClicked(evt);
            }
        });

        exportCalcBTN.setText("Export");
        exportCalcBTN.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportCalcBTNActionPerformed(evt);
            }
        });

        GroupLayout calcResulPanelLayout = new GroupLayout(calcResulPanel);
        calcResulPanel.setLayout(calcResulPanelLayout);
        calcResulPanelLayout.setHorizontalGroup(
            calcResulPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, calcResulPanelLayout.createSequentialGroup()
                .addComponent(calculateResultLBL, GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(exportCalcBTN, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        calcResulPanelLayout.setVerticalGroup(
            calcResulPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, calcResulPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(calcResulPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(exportCalcBTN)
                    .addComponent(calculateResultLBL, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                )
        );

        globalHeaderPane.setRightComponent(calcResulPanel);

        GroupLayout globalDedupPanelLayout = new GroupLayout(globalDedupPanel);
        globalDedupPanel.setLayout(globalDedupPanelLayout);
        globalDedupPanelLayout.setHorizontalGroup(
            globalDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(globalHeaderPane, GroupLayout.DEFAULT_SIZE, 799, Short.MAX_VALUE)
            .addGroup(globalDedupPanelLayout.createSequentialGroup()
                .addComponent(globalButtonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
            .addComponent(globalPane, GroupLayout.DEFAULT_SIZE, 799, Short.MAX_VALUE)
        );
        globalDedupPanelLayout.setVerticalGroup(
            globalDedupPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(globalDedupPanelLayout.createSequentialGroup()
                .addComponent(globalHeaderPane, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(globalPane, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(globalButtonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        centerTabbedPane.addTab("Global Dedup", globalDedupPanel);

        // Clicking the logo shows the information dialog.
        logoLBL.setIcon(new ImageIcon(this.getClass().getResource("/resources/pdat.png")));
        logoLBL.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        logoLBL.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                logoLBLMouseClicked(evt);
            }
        });

        GroupLayout mainPaneLayout = new GroupLayout(mainPane);
        mainPane.setLayout(mainPaneLayout);
        mainPaneLayout.setHorizontalGroup(
            mainPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPaneLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(resultPathBTN, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(datafile, GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logoLBL))
            .addComponent(centerTabbedPane, GroupLayout.DEFAULT_SIZE, 807, Short.MAX_VALUE)
            .addGroup(mainPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainPaneLayout.createSequentialGroup()
                    .addGap(2, 2, 2)
                    .addComponent(bottomPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(3, 3, 3)))
        );
        mainPaneLayout.setVerticalGroup(
            mainPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPaneLayout.createSequentialGroup()
                .addGroup(mainPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPaneLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(mainPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(resultPathBTN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(datafile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(29, 29, 29))
                    .addGroup(mainPaneLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(logoLBL)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                .addComponent(centerTabbedPane, GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
                .addGap(34, 34, 34))
            .addGroup(mainPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, mainPaneLayout.createSequentialGroup()
                    .addContainerGap(555, Short.MAX_VALUE)
                    .addComponent(bottomPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                )
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to the layouts' preferred sizes. initEvaluator centers the frame only
        // after this has run.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Builds the platform's form of the command and runs it through CommandExecutor, returning its
     * ProgramReturn. On Windows all arguments become one string for cmd /C: {"p","--a=1"} becomes
     * ["cmd","/C","\"p --a=1\""]. Elsewhere the arguments are copied one to one with no shell, so
     * quotes embedded in arguments such as --path reach the program as literal characters.
     */
    private static ProgramReturn callCLI(String[] args) {
        boolean flag = false;
        String[] new_args = null;

        if (isWindowsPlatform() == true){
            new_args = new String[3];
            new_args[0] = "cmd";
            new_args[1] = "/C";
            String cmd = "\"";
            // flag is false only for the first element, so a space goes before every argument
            // except the first.
            for (int i = 0; i < args.length; i++){
      		if (flag == true){
      			cmd += " ";
      		}
      		cmd += args[i];
      		if (flag == false){
      			flag = true;
      		}
            }
            cmd += "\"";
            new_args[2] = cmd;
        }else{
            new_args = new String[args.length];
            for (int i = 0; i < args.length; i++){
                new_args[i] = args[i];
            }
        }

        // The flag is reset so the printed "cmd [...]" line uses the same single-space joining.
        flag = false;
        System.out.print("cmd [");
        for (int i = 0; i < new_args.length; i++){
            if (flag == true){
                System.out.print(" ");
            }
            System.out.print(new_args[i]);
            if (flag == false){
                    flag = true;
            }
        }
        System.out.println("]");
        CommandExecutor exe = new CommandExecutor();
        return exe.doCmdWithArguments(new_args);
    }

    /**
     * A null parent centers the modal error box on the screen instead of over the frame.
     */
    private void popUpErrMsg(String errMsg){
        JOptionPane.showMessageDialog(null, errMsg, "Error Message", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Runs list-hosts for resultPath. Any non-zero exit code shows stderr and sets hosts, check
     * boxes, statistics and calculateResult to null, so the lists show empty. On success each
     * stdout line becomes one host and one check box, so "h1\nh2" gives two entries. Empty output
     * still yields one empty host, because "".split("\n") returns a single empty string.
     */
    private void getHostList(){
        String[] cmd = new String[3];
        cmd[0] = cliPath;
        cmd[1] = "--action=list-hosts";
        cmd[2] = "--path=\"" + resultPath + "\"";
        ProgramReturn r = callCLI(cmd);
        System.out.println("exit code " + r.getExitcode());
        System.out.println("stdout " + r.getLogging());
        System.out.println("stderr " + r.getErrorlogging());
        if (r.getExitcode() != 0){
            popUpErrMsg(r.getErrorlogging());
            hosts = null;
            hostsCheckBox = null;
            statistics = null;
            calculateResult = null;
            return;
        }
        System.out.println(r.getLogging());
        System.out.println(r.getErrorlogging());
        String output = r.getLogging();
        String[] hostArray = output.split("\n");
        hosts = new ArrayList<String>();
        hostsCheckBox = new ArrayList<JCheckBox>();
        for (int i = 0; i < hostArray.length; i++){
            hosts.add(hostArray[i]);
            hostsCheckBox.add(new JCheckBox(hostArray[i]));
        }
    }

    /**
     * Clears both the value and the text of the progress bar.
     */
    private void resetProgressBar(){
        progressBar.setValue(0);
        progressBar.setString("");
    }

    /**
     * Reloads hosts and installs new list models. The models read the fields at paint time, so
     * getSize checks for null after a failed list-hosts call.
     */
    private void updateHostList(){
        getHostList();
        singleHostLST.setModel(new javax.swing.AbstractListModel() {
            public int getSize() {
                return hosts != null ? hosts.size() : 0;
            }
            public Object getElementAt(int i) { return hosts.get(i); }
        });

        globalHostLST.setModel(new javax.swing.AbstractListModel() {
            public int getSize() {
                return hostsCheckBox != null ? hostsCheckBox.size(): 0;
            }
            public Object getElementAt(int i) { return hostsCheckBox.get(i); }
        });
        
        // The global list needs this renderer because its elements are JCheckBox objects rather
        // than strings.
        globalHostLST.setCellRenderer(new MyCellRenderer());
        resetProgressBar();
    }

    /**
     * Only an approved directory choice changes state. Cancelling the chooser leaves the path,
     * lists and tables as they were.
     */
    private void resultPathBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_resultPathBTNActionPerformed
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            resultPath = chooser.getSelectedFile().getPath();
            datafile.setText(resultPath);
            updateHostList();

            // Both tables are emptied because their rows came from the previous directory. An
            // empty table also means no row is selected, which disables the single-host buttons.
            jTable1.setModel(new DefaultTableModel());
            dailyChangeTBL.setModel(new DefaultTableModel());
        }
    }//GEN-LAST:event_resultPathBTNActionPerformed

    /**
     * Picks seven fields by fixed positions in the order 0, 17, 14, 6, 15, 16, 20, so the header
     * line gets the same reordering as the data lines. A line needs at least 21 fields after
     * String.split, which drops trailing empty fields, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private ArrayList<String> getStatsColumnData(String statInfo){
        ArrayList<String> cols = new ArrayList<String>();
        String[] colArray = statInfo.split(",");
        cols.add(colArray[0]);
        cols.add(colArray[17]);
        cols.add(colArray[14]);
        cols.add(colArray[6]);
        cols.add(colArray[15]);
        cols.add(colArray[16]);
        cols.add(colArray[20]);

        return cols;
    }

    /**
     * statistics is replaced with an empty list before the call, so when exit code 1 shows the
     * error and returns, the table built from it is empty. Any other exit code goes on to parse
     * stdout.
     */
    private void getStatisticsByHost(String hostname){
        statistics = new ArrayList<ArrayList<String>>();

        String[] cmd = new String[4];
        cmd[0] = cliPath;
        cmd[1] = "--action=list-stats";
        cmd[2] = "--path=\"" + resultPath + "\"";
        cmd[3] = "--host=" + hostname;
        ProgramReturn r = callCLI(cmd);
        if (r.getExitcode() == 1){
            popUpErrMsg(r.getErrorlogging());
            return;
        }
        String output = r.getLogging();
        String[] statArray = output.split("\n");
        for (int i = 0; i < statArray.length; i++){
            statistics.add(getStatsColumnData(statArray[i]));
        }
    }

    /**
     * Does nothing while no host is selected. Otherwise it reloads the selected host's statistics
     * and installs a model that reads the statistics field.
     */
    private void updateStatistics(){
        System.out.println("index [" + singleHostLST.getSelectedIndex() + "]");
        if (singleHostLST.getSelectedIndex() == -1){
            return;
        }
        getStatisticsByHost(hosts.get(singleHostLST.getSelectedIndex()));
        jTable1.setModel(new AbstractTableModel() {
            // Row 0 of statistics holds the column names and the data rows follow it, so the
            // column count and names come from row 0 and table row r reads list row r + 1. For
            // example, 4 lines of CLI output show as 3 table rows under the header from the first
            // line. A failed CLI call leaves statistics empty, which shows as an empty table.
            public String getColumnName(int col) { return statistics.get(0).get(col); }
            public int getColumnCount() { return statistics.isEmpty() ? 0 : statistics.get(0).size();}
            public int getRowCount() { return statistics != null && !statistics.isEmpty() ? statistics.size() - 1 : 0;}
            public Object getValueAt(int row, int col) {
                ArrayList<String> cols = statistics.get(row + 1);
                return cols.get(col);
            }
        });
    }

    private void singleHostLSTValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_singleHostLSTValueChanged
        // Skips intermediate events while the user is still dragging the selection, so the CLI
        // runs once per final selection.
        if (evt.getValueIsAdjusting() == false){
            updateStatistics();
        }
    }//GEN-LAST:event_singleHostLSTValueChanged

    /**
     * Only checks for a selected row and opens the modal threshold dialog. The export itself
     * continues in confirmBTNActionPerformed once Confirm is pressed.
     */
    private void exportDetailReportBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportDetailReportBTNActionPerformed
        int indexTable = jTable1.getSelectedRow();
        if (indexTable == -1){
            popUpErrMsg("Please choose a statistic info for exporting");
            return;
        }
        System.out.println("choose index is " + indexTable);

        Image image = new ImageIcon(this.getClass().getResource("/resources/Symantec-icon.png")).getImage();
        filterDlg.setIconImage(image);
        filterDlg.pack();
        filterDlg.setLocationRelativeTo(this);
        filterDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        filterDlg.setVisible(true);
        
    }//GEN-LAST:event_exportDetailReportBTNActionPerformed

    /**
     * Runs list-stats again with --out, so the CLI writes the CSV itself rather than this class
     * saving the table contents.
     */
    private void exportStatBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportStatBTNActionPerformed
        int index = singleHostLST.getSelectedIndex();
        if (index == -1){
            popUpErrMsg("Please choose a host for exporting");
            return;
        }

        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("csv", "csv");
        chooser.setFileFilter(filter);
        // Preselected name in the save dialog. getFullFileName adds the .csv extension.
        File defaultFile = new File("Untitle");
        chooser.setSelectedFile(defaultFile);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        int returnVal = chooser.showDialog(this, "Export statistics");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // The extension is added before the existence check, so the overwrite prompt checks
            // the name that will really be written.
            String fileName = getFullFileName(chooser.getSelectedFile().getAbsolutePath(), ".csv");
            System.out.println(fileName + " is chosen");
            if ((new File(fileName)).exists()){
                // Only an explicit No cancels. Closing the confirm dialog returns a different
                // option and the export goes ahead.
                if (JOptionPane.showConfirmDialog(this, "File exists, overwrite ?", "Export Statistics", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                    return;
                }
            }

            String[] cmd = new String[5];
            cmd[0] = cliPath;
            cmd[1] = "--action=list-stats";
            cmd[2] = "--path=\"" + resultPath + "\"";
            // The list index is used directly on hosts, which stays valid because both were filled
            // by the same getHostList call.
            cmd[3] = "--host=" + hosts.get(index);
            cmd[4] = "--out=\"" + fileName + "\"";
            ProgramReturn r = callCLI(cmd);
            if (r.getExitcode() == 1){
                popUpErrMsg(r.getErrorlogging());
                return;
            }
        }       
    }//GEN-LAST:event_exportStatBTNActionPerformed

    private void globalHostLSTMousePressed(MouseEvent evt) {//GEN-FIRST:event_globalHostLSTMousePressed
        // locationToIndex maps the press point to a row. The repaint lets the renderer draw the
        // flipped state.
        int index = globalHostLST.locationToIndex(evt.getPoint());
        if (index != -1) {
            JCheckBox checkbox = (JCheckBox) globalHostLST.getModel().getElementAt(index);
            checkbox.setSelected(!checkbox.isSelected());
            repaint();
        }
    }//GEN-LAST:event_globalHostLSTMousePressed

    /**
     * Runs merge-hosts off the event thread. It builds the host argument from the checked boxes,
     * parses the CSV output into calculateResult and shows it in dailyChangeTBL.
     */
    class CalcTask extends SwingWorker<Void, Void> {

        @Override
        public Void doInBackground(){
            setProgress(0);
            
            String selectedHosts = null;
            // Joins the texts of the checked boxes with commas in list order. With h1 and h3
            // checked the result is "h1,h3". The Calculate handler refuses to start with no host
            // checked, so this is not left null.
            for (int i = 0; i < hostsCheckBox.size(); i++){
                JCheckBox checkBox = hostsCheckBox.get(i);
                if (checkBox.isSelected()){
                    if (selectedHosts == null){
                        selectedHosts = checkBox.getText();
                    }else{
                        selectedHosts += ",";
                        selectedHosts += checkBox.getText();
                    }
                }
            }

            String[] cmd = new String[4];
            cmd[0] = cliPath;
            cmd[1] = "--action=merge-hosts";
            cmd[2] = "--path=\"" + resultPath + "\"";
            cmd[3] = "--hosts=\"" + selectedHosts + "\"";
            // Starts the clock and the progress timer just before the blocking CLI call. The timer
            // ticks on the event thread while this worker thread waits.
            startTime = System.currentTimeMillis();
            timer.start();
            final ProgramReturn r = callCLI(cmd);
            // Returning early still leads to done(), which stops the timer and re-enables the
            // controls. Dialogs and the table are changed on the event thread only.
            if (r.getExitcode() == 1){
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        popUpErrMsg(r.getErrorlogging());
                    }
                });
                return null;
            }
            
            // Stored before parsing so the export button can write the exact text the CLI
            // returned.
            calcOutput = r.getLogging();
            final ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
            String[] calcArray = calcOutput.split("\n");
            for (int i = 0; i < calcArray.length; i++){
                result.add(getCalcColumnData(calcArray[i]));
            }
            // calculateResult is assigned inside the event-thread task together with the new
            // model, so the table never reads a list that is still being filled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    calculateResult = result;
                    updateCalculateResult();
                }
            });
            
            return null;
        }

        /**
         * Keeps every comma-separated field in order, unlike the fixed selection used for
         * single-host statistics.
         */
        private ArrayList<String> getCalcColumnData(String statInfo){
            ArrayList<String> cols = new ArrayList<String>();
            String[] colArray = statInfo.split(",");

            for (int i = 0; i < colArray.length; i++){
                cols.add(colArray[i]);
            }
            return cols;
        }

        /**
         * Row 0 supplies the column names and count, and table row r reads list row r + 1. For
         * example, a header and two data lines show as two rows.
         */
        public void updateCalculateResult(){
            dailyChangeTBL.setModel(new AbstractTableModel() {
                public String getColumnName(int col) { return calculateResult.get(0).get(col); }
                public int getColumnCount() { return calculateResult.get(0).size();}
                public int getRowCount() { return calculateResult != null ? calculateResult.size() - 1 : 0;}
                public Object getValueAt(int row, int col) {
                    ArrayList<String> cols = calculateResult.get(row + 1);
                    return cols.get(col);
                }
            });
        }

        @Override
        public void done(){
            timer.stop();
            // Setting the value to the maximum and the string to null shows a full bar with the
            // default percentage text in place of the elapsed-time text.
            progressBar.setValue(progressBar.getMaximum());
            progressBar.setString(null);

            calculateBTN.setEnabled(true);
            centerTabbedPane.setEnabled(true);
            resultPathBTN.setEnabled(true);
            allCheckBox.setEnabled(true);
            globalHostLST.setEnabled(true);
            setCursor(null);
        }

    }

    /**
     * Returns true as soon as one host box is checked. It returns false when no host list is
     * loaded.
     */
    private boolean hasSelectedHost(){
        Boolean flag = false;

        if (hostsCheckBox == null){
            return flag;
        }
        for (int i = 0; i < hostsCheckBox.size(); i++){
            if (hostsCheckBox.get(i).isSelected() == true){
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds with no zero padding. For 3725 that is
     * 1 hour with 125 left, then 2 minutes with 5 left, giving "1:2:5".
     */
    public String showHMS(long timeInSeconds) {
            long hours, minutes, seconds;

            hours = timeInSeconds / 3600;
            timeInSeconds = timeInSeconds - (hours * 3600);
            minutes = timeInSeconds / 60;
            timeInSeconds = timeInSeconds - (minutes * 60);
            seconds = timeInSeconds;

            return (Long.toString(hours) + ":" + Long.toString(minutes) + ":" + Long.toString(seconds));
    }

    /**
     * Called on each timer tick. It reads only the first line of the progress file. A missing file
     * is logged and leaves the bar unchanged. A line that is not a plain integer makes
     * Integer.parseInt throw.
     */
    private void updateProgressBar(){
        FileInputStream fstream = null;
        String prg = null;

        try{
            fstream = new FileInputStream(progressPath);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            prg = br.readLine();
            // Closing the reader closes the streams it wraps. The finally block closes fstream
            // again, which FileInputStream accepts without error.
            br.close();
            in.close();
            fstream.close();

        } catch (FileNotFoundException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (fstream != null){
                    fstream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Elapsed time is in milliseconds since the task set startTime. For 125000 ms and a line
        // "40" the bar text is "Elapsed Time 0:2:5 (40%)".
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (prg != null){
            progressBar.setValue(Integer.parseInt(prg));
            progressBar.setString("Elapsed Time " + showHMS(elapsedTime / 1000) + " (" + prg + "%)");
        }
    }

    private void initTimer(){
        // The Swing timer repeats by default and fires on the event thread, so its action may
        // update the progress bar directly.
        int delay = 500; // 500ms
        ActionListener taskPerformer = new ActionListener(){
                public void actionPerformed(ActionEvent evt) {
                System.out.println("count =" + count);
                count++;
                updateProgressBar();
            }
        };
        timer = new Timer(delay, taskPerformer);
    }

    /**
     * Refuses to start without a checked host. It then sets the bar to a 0 to 100 percent range
     * and disables everything that could change the selection, directory or tab while the worker
     * runs. CalcTask.done() enables these same controls again.
     */
    private void calculateBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_calculateBTNActionPerformed
        if (hasSelectedHost() == false){
            popUpErrMsg("Please choose hosts for calculating");
            return;
        }

        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        calculateBTN.setEnabled(false);
        centerTabbedPane.setEnabled(false);
        resultPathBTN.setEnabled(false);
        allCheckBox.setEnabled(false);
        globalHostLST.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // A new worker is made on each click because a SwingWorker can be executed only once.
        calcTask = new CalcTask();
        calcTask.execute();
    }//GEN-LAST:event_calculateBTNActionPerformed

    private void centerTabbedPaneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_centerTabbedPaneStateChanged
        resetProgressBar();
    }//GEN-LAST:event_centerTabbedPaneStateChanged

    private void allCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_allCheckBoxItemStateChanged
        // With no host list loaded the All box changes only its own state.
        if ( (hostsCheckBox == null) || (hostsCheckBox.size() == 0) ){
            return;
        }

        for (int i = 0; i < hostsCheckBox.size(); i++){
            JCheckBox checkBox = hostsCheckBox.get(i);
            // SELECTED and DESELECTED are the two states an ItemEvent reports. Any other value is
            // only printed.
            if (evt.getStateChange() == ItemEvent.DESELECTED){
                checkBox.setSelected(false);
            }else if (evt.getStateChange() == ItemEvent.SELECTED) {
                checkBox.setSelected(true);
            } else {
                System.out.println("Unknow State is " + evt.getStateChange());
            }
            checkBox.repaint();
        }
        // The list paints copies of the boxes through the renderer, so the list itself must be
        // repainted to show the change.
        globalHostLST.repaint();      

    }//GEN-LAST:event_allCheckBoxItemStateChanged

    private void singleHostLSTMouseClicked(MouseEvent evt) {//GEN-FIRST:event_singleHostLSTMouseClicked
        if (evt.getClickCount() == 2){
            updateStatistics();
        }
    }//GEN-LAST:event_singleHostLSTMouseClicked

    private void cancelBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBTNActionPerformed
        // Hides the dialog and releases its resources without exporting anything. The dialog can
        // still be shown again later.
        filterDlg.setVisible(false);
        filterDlg.dispose();        
    }//GEN-LAST:event_cancelBTNActionPerformed

    /**
     * Appends the extension unless the name is longer than the extension and already ends with it,
     * matching case. "report" becomes "report.csv" and "report.csv" stays the same. ".csv" becomes
     * ".csv.csv" because it is not longer than the extension, and "a.CSV" becomes "a.CSV.csv". A
     * null name returns null.
     */
    private String getFullFileName(String fileName, String extension){
        if (fileName != null){
            int fileLen = fileName.length();
            int extLen = extension.length();
            if ((fileLen > extLen) && (extension.compareTo(fileName.substring(fileLen - extLen)) == 0)){
                return fileName;
            }
            return fileName + extension;
        }
        return null;
    }

    /**
     * Runs list-details for the selected host and statistics row in the background. The CLI writes
     * the filtered detail CSV to detailStatPath.
     */
    class DetailStatTask extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            // The Confirm handler disabled the list and table before starting this task, so these
            // selections stay as they were when Confirm was pressed.
            int indexList = singleHostLST.getSelectedIndex();
            int indexTable = jTable1.getSelectedRow();

            int dedupRatio = thresholdSlider.getValue();
            String[] cmd = new String[7];
            cmd[0] = cliPath;
            cmd[1] = "--action=list-details";
            cmd[2] = "--path=\"" + resultPath + "\"";
            cmd[3] = "--host=" + hosts.get(indexList);
            // The view row is converted to the model row because the table may be sorted, and + 1
            // skips the header row. Field 0 of that row is the record id.
            cmd[4] = "--id=" + statistics.get(jTable1.convertRowIndexToModel(indexTable) + 1).get(0);
            cmd[5] = "--out=\"" + detailStatPath + "\"";
            cmd[6] = "--filter=" + Integer.toString(dedupRatio);
            // Same timing setup as CalcTask: the clock is reset and the timer polls the progress
            // file during the blocking call.
            startTime = System.currentTimeMillis();
            timer.start();
            final ProgramReturn r = callCLI(cmd);
            if (r.getExitcode() == 1){
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        popUpErrMsg(r.getErrorlogging());
                    }
                });
                return null;
            }

            return null;
        }

        @Override
        public void done(){
            timer.stop();
            progressBar.setValue(progressBar.getMaximum());
            progressBar.setString(null);

            centerTabbedPane.setEnabled(true);
            resultPathBTN.setEnabled(true);
            exportStatBTN.setEnabled(true);
            exportDetailReportBTN.setEnabled(true);
            singleHostLST.setEnabled(true);
            jTable1.setEnabled(true);
            setCursor(null);
        }

    }
    private void confirmBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_confirmBTNActionPerformed
        // The slider value is printed here. DetailStatTask reads the slider again when it builds
        // --filter.
        int dedupRatio = thresholdSlider.getValue();
        System.out.println("dedup ratio is " + dedupRatio);
        
        // The modal dialog is closed first so that the file chooser that follows is not blocked
        // behind it.
        filterDlg.setVisible(false);
        filterDlg.dispose();

        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("csv", "csv");
        chooser.setFileFilter(filter);
        File defaultFile = new File("Untitle");
        chooser.setSelectedFile(defaultFile);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        int returnVal = chooser.showDialog(this, "Export Detail Report");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Stored in the field because DetailStatTask reads the path from there rather than
            // taking it as a parameter.
            detailStatPath = getFullFileName(chooser.getSelectedFile().getAbsolutePath(), ".csv");
            System.out.println(detailStatPath + " is chosen");
            if ((new File(detailStatPath)).exists()){
                if (JOptionPane.showConfirmDialog(this, "File exists, overwrite ?", "Export Detail Report", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                    // As in the statistics export, only an explicit No stops here. Cancelling the
                    // file chooser skips the whole export.
                    return;
                }
            }

            // Prepares a 0 to 100 bar and locks every control that could change the host, row or
            // directory while the worker uses them. DetailStatTask.done() enables them again.
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            centerTabbedPane.setEnabled(false);
            resultPathBTN.setEnabled(false);
            exportStatBTN.setEnabled(false);
            exportDetailReportBTN.setEnabled(false);
            singleHostLST.setEnabled(false);
            jTable1.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            detailStatTask = new DetailStatTask();
            detailStatTask.execute();
        }
    }//GEN-LAST:event_confirmBTNActionPerformed

    /**
     * Shows a fixed HTML information dialog.
     */
    private void logoLBLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_logoLBLMouseClicked
        JOptionPane.showMessageDialog(null, "<html>" +
                "<center><b>NetBackup PureDisk Assessment Evaluator</b></center>" +
                "<br><center>version 1.0</center>" +
                "<br>Send email to <a href=\"mailto:evaluator-support@mail.example\"" +
                ">evaluator-support@mail.example</a>" +
                "</html>", "Information", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_logoLBLMouseClicked

    /**
     * Explains the rows of the calculate result in a fixed HTML dialog.
     */
    private void calculateResultLBLMouseClicked(MouseEvent evt) {//GEN-FIRST:event_calculateResultLBLMouseClicked
        JOptionPane.showMessageDialog(null, "<html>" +
                "<b>Global :</b> Total dedupe info for all selected hosts" +
                "<br><b>Initial:</b> Initial backup, dedupe info for all selected hosts' first run" +
                "<br><b>Daily: </b>daily dedupe info for all selected hosts" +
                "</html>", "Explanation", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_calculateResultLBLMouseClicked

    private void exportCalcBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportCalcBTNActionPerformed
        // calcOutput is set only by a successful merge-hosts run, so this blocks exporting before
        // any calculation.
        if (calcOutput == null){
            popUpErrMsg("No calculate result");
            return;
        }

        JFileChooser chooser = new JFileChooser();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("csv", "csv");
        chooser.setFileFilter(filter);
        File defaultFile = new File("Untitle");
        chooser.setSelectedFile(defaultFile);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        int returnVal = chooser.showDialog(this, "Export Calculate Result");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            Writer wtr = null;

            try {
                String calcOutputFile = getFullFileName(chooser.getSelectedFile().getAbsolutePath(), ".csv");                
                System.out.println(calcOutputFile + " is chosen");
                if ((new File(calcOutputFile)).exists()){
                    if (JOptionPane.showConfirmDialog(this, "File exists, overwrite ?", "Export Calculate Result", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION){
                        return;
                    }
                }
                // FileWriter replaces an existing file's contents and uses the platform default
                // character encoding.
                wtr = new BufferedWriter(new FileWriter(calcOutputFile));
                wtr.write(calcOutput);
                wtr.close();

            } catch (IOException ex) {
                Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
                popUpErrMsg(ex.getMessage());
            } finally {
                try {
                    if (wtr != null){
                        wtr.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }//GEN-LAST:event_exportCalcBTNActionPerformed

    /**
     * Runs list-config for the selected host and row into a temporary file, reads key=value lines
     * into a two-column table and shows it in propertyPanel. Both a host and a table row must be
     * selected, or nothing happens.
     */
    private void showPropertiesBTNActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showPropertiesBTNActionPerformed
        File tmpfile;
        int indexList = singleHostLST.getSelectedIndex();
        int indexTable = jTable1.getSelectedRow();
        if ( (indexList == -1) || (indexTable == -1) ){
            return;
        }

        try {
            // File.createTempFile gives a new, unique file in the system temp directory. A null
            // suffix makes it end in ".tmp".
            tmpfile = File.createTempFile("nbuassetment", null);
        } catch(IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
            return;
        }

        String[] cmd = new String[6];
        cmd[0] = cliPath;
        cmd[1] = "--action=list-config";
        cmd[2] = "--path=\"" + resultPath + "\"";
        cmd[3] = "--host=" + hosts.get(indexList);
        cmd[4] = "--id=" + statistics.get(jTable1.convertRowIndexToModel(indexTable) + 1).get(0);
        cmd[5] = "--out=\"" + tmpfile.getPath() + "\"";
        ProgramReturn r = callCLI(cmd);
        if (r.getExitcode() == 1){
            // On failure the temp file is removed before the error is shown. Only exit code 1
            // counts as failure here.
            tmpfile.delete();
            popUpErrMsg(r.getErrorlogging());
            return;
        }

        BufferedReader br = null;
        try {
            List<String> lines = new ArrayList<String>();
            br = new BufferedReader(new FileReader(tmpfile));
            String line = null;
            int i;
            while ((line = br.readLine()) != null) {
                // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c". Lines
                // without '=' are skipped.
                i = line.indexOf('=');
                if (i != -1){
                    lines.add(line.substring(0, i));
                    lines.add(line.substring(i+1));
                }
            }
            br.close();
            tmpfile.delete();

            // lines always holds name and value pairs, so its size is even and half of it is the
            // row count.
            if (lines.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Empty Property");
            } else {
                // A right shift by one halves the size. For example, 6 entries give 3 rows read as
                // name, value, name, value and so on.
                int n = lines.size() >> 1;
                int j = 0;
                String[][] data = new String[n][2];
                for (i = 0; i < n; i++) {
                    data[i][0] = lines.get(j++);
                    data[i][1] = lines.get(j++);
                }
                propertyPanel.setTableData(data);
                JOptionPane.showMessageDialog(this,
                propertyPanel, "Properties", JOptionPane.PLAIN_MESSAGE, null);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        } finally {
            try {
                if (br != null){
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The temp file is deleted on every path after the CLI call, including parse errors.
            tmpfile.delete();
        }
        
    }//GEN-LAST:event_showPropertiesBTNActionPerformed

    private static String getOS(){
        return System.getProperty("os.name");
    }

    /**
     * Treats any os.name that contains "Win" as Windows. This decides both the cmd /C wrapping in
     * callCLI and the quoting in main.
     */
    private static boolean isWindowsPlatform(){
        getOS();
        if (getOS().contains("Win") == true){
            return true;
        }
        return false;
    }
    
    /**
     * Exactly two arguments override the CLI path and the progress file path. Any other count
     * keeps the defaults.
     */
    public static void main(String args[]) {

        try {
            if (args.length == 2){
                System.out.println("path [" + args[0] + "] progressPath [" + args[1] + "]");
                if (isWindowsPlatform() == true){
                    // On Windows the CLI path is quoted because callCLI puts the whole command
                    // into one cmd string, where an unquoted path with spaces would split.
                    cliPath = "\"" + args[0] + "\"";
                }else{
                    cliPath = args[0];
                }
                progressPath = args[1];
            }

            // Set System L&F
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());

        } catch (ClassNotFoundException ex) {
            // A look-and-feel failure is only logged, and the program starts with the default look
            // and feel.
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Evaluator.class.getName()).log(Level.SEVERE, null, ex);
        }


        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The frame is built and shown on the event thread.
                new Evaluator().setVisible(true);
            }
        });
    }

    
    /**
     * An empty 1-pixel border that unselected list rows use in place of the focus highlight
     * border.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Renders the global host list by styling and returning the JCheckBox stored in the model, not
     * itself. This is why toggles made on those boxes show up in the list.
     */
    class MyCellRenderer extends JCheckBox implements ListCellRenderer {
        public MyCellRenderer() {
            setOpaque(true);
        }
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The value must be a JCheckBox, which the global list's model supplies from
            // hostsCheckBox.
            JCheckBox checkbox = (JCheckBox) value;
            // Unselected rows take the renderer's own colors. The renderer resets these to white
            // and black on every call, so unselected rows stay white and black.
            checkbox.setBackground(isSelected ? globalHostLST.getSelectionBackground() : getBackground());
            checkbox.setForeground(isSelected ? globalHostLST.getSelectionForeground() : getForeground());
            checkbox.setEnabled(isEnabled());
            checkbox.setFont(getFont());
            checkbox.setFocusPainted(false);
            checkbox.setBorderPainted(true);
            // The selected row gets the look and feel's focus border, and other rows get the empty
            // border.
            checkbox.setBorder(isSelected ? UIManager.getBorder(
                    "List.focusCellHighlightBorder") : noFocusBorder);
// Reset the renderer's own colors to the defaults.
        	Color background = Color.white;
        	Color foreground = Color.BLACK;
                setBackground(background);
                setForeground(foreground);

            return checkbox;
        }
    }
    
    /**
     * Updates the progress bar when the "progress" property changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "progress" events are handled. The new value is an Integer percentage, and a null
        // string brings back the default percentage text.
        if (evt.getPropertyName().equals("progress")) {
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
            progressBar.setString(null);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private DetailStatTask detailStatTask;
    /**
     * Holds the most recently started calculation worker, replaced on each Calculate click.
     */
    private CalcTask calcTask;
    private JCheckBox allCheckBox;
    private JPanel bottomPane;
    private JPanel calcResulPanel;
    private JButton calculateBTN;
    private JLabel calculateResultLBL;
    private JButton cancelBTN;
    private JTabbedPane centerTabbedPane;
    private JButton confirmBTN;
    private JTable dailyChangeTBL;
    private JTextField datafile;
    private JButton exportCalcBTN;
    private JButton exportDetailReportBTN;
    private JButton exportStatBTN;
    /**
     * Threshold dialog built in initComponents, shown by the detail-report button and hidden by
     * Confirm or Cancel.
     */
    private JDialog filterDlg;
    private JPanel globalButtonPanel;
    private JPanel globalDedupPanel;
    private JSplitPane globalHeaderPane;
    private JList globalHostLST;
    private JScrollPane globalHostListPane;
    private JSplitPane globalPane;
    /**
     * Single-host statistics table. It is sorted by column clicks, so its row indexes are
     * converted before indexing statistics.
     */
    private JTable jTable1;
    private JLabel logoLBL;
    private JPanel mainPane;
    private JProgressBar progressBar;
    private JScrollPane resultPane;
    private JButton resultPathBTN;
    private JLabel selectHostLBL;
    private JPanel selectHostsPanel;
    private JButton showPropertiesBTN;
    private JPanel singleHostButtonPanel;
    private JPanel singleHostDedupPanel;
    /**
     * Host list whose index maps directly into hosts.
     */
    private JList singleHostLST;
    private JScrollPane singleHostListPane;
    private JSplitPane singleHostPane;
    private JScrollPane statisticsPane;
    private JLabel threshholdLBL;
    private JSlider thresholdSlider;
    // End of variables declaration//GEN-END:variables

}
