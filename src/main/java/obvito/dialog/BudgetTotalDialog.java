/*
 * Builds a dialog that compares budget with actual amounts for one month, either across all
 * accounts or for one selected account, with one row per item and then a set of total rows. The
 * constructor builds the components, prepares the two JPA queries and the calendar panel, and sets
 * up a five-column table model. It then calls refreshAll. Each refresh reruns both queries and
 * rebuilds the table: initMatrix lays out zeroed rows, sumUpMatrix adds the query results into
 * them, and setupTotal copies the rows into the table model. The isBlocking flag is shared by all
 * these paths and stops listeners from starting a nested refresh. Double-clicking a nonzero amount
 * opens a pie chart of its breakdown, and printTable prints the table.
 */
package obvito.dialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import obvito.Config;
import obvito.ObvitoApp;
import obvito.entity.Account;
import obvito.entity.Item;
import obvito.misc.AcctComboBox;
import obvito.misc.CalNaviPanel;
import obvito.misc.CalendarManager;
import obvito.misc.CurrencyStripeTotalRenderer;
import obvito.misc.StripeTotalRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.SortOrder;

public class BudgetTotalDialog extends JDialog {

    /**
     * Each table row has five cells: the label, the budget amount, the actual amount, the
     * percentage text and the difference amount. The four indices below point at those cells.
     */
    private final int COLUMNS = 5;
    private final int COL_IDX_BUDGET = 1;
    private final int COL_IDX_ACTUAL = 2;
    private final int COL_IDX_PERCENTAGE = 3;
    private final int COL_IDX_DIFFERENCE = 4;
    private Logger logger = Logger.getLogger("obvito");
    private EntityManager eman;
    private Config config;
    private ResourceMap rsm;
    private CalendarManager calman;
    /**
     * While this is true, refreshTotal and calNaviPanelPropertyChange return at once. It is set
     * during construction, while refreshAll resets the combo selection, and for the whole of
     * refreshTotal, so events fired by those changes cannot start a second refresh.
     */
    private boolean isBlocking;
    /**
     * Holds the rows of totalTable, rebuilt on every refresh. The item rows come first, in
     * itemList order, followed by one row per total title.
     */
    private Vector<Vector> matrix;
    /**
     * Recreated in initMatrix on every refresh. totalTableMouseClicked also asks it whether a
     * clicked cell can open a pie chart.
     */
    private CurrencyStripeTotalRenderer currencyRenderer;
    private StripeTotalRenderer percentRenderer;
    private AcctComboBox acctComboBox;
    /**
     * Query results for the shown month and accounts. Each entry carries an item id, a budget
     * flag, an expense flag and a signed and absolute balance, and sumUpMatrix reads these fields.
     */
    private List<ItemYmdTotal> budgetItemTotalList;
    private Query budgetItemTotalQry;
    private javax.swing.JScrollPane budgetItemTotalScrollPane;
    private javax.swing.JTable budgetItemTotalTable;
    private obvito.misc.CalNaviPanel calNaviPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JSplitPane debugSplitPane;
    private List<Item> itemList;
    private Query itemQry;
    private javax.swing.JScrollPane itemScrollPane;
    private javax.swing.JTable itemTable;
    private javax.swing.JSplitPane mainSplitPane;
    private javax.swing.JPanel naviPanel;
    private javax.swing.JButton printButton;
    private javax.swing.JPanel spacePanel;
    private javax.swing.JScrollPane totalScrollPane;
    private javax.swing.JTable totalTable;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;

    /**
     * for Debug
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Debug launcher. The parent frame title "testFrame" is the value closeDialog checks
        // before it exits the JVM.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                javax.persistence.EntityManager eman = javax.persistence.Persistence.
                        createEntityManagerFactory("obvitoPU").createEntityManager();
                Config config = new Config();
                BudgetTotalDialog dialog = new BudgetTotalDialog(
                        new javax.swing.JFrame("testFrame"), true, eman, config, new Date());
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * The order of steps matters. isBlocking is raised before initComponents so listeners attached
     * there cannot refresh before the queries and table model exist. init needs acctComboBox and
     * calNaviPanel, which initComponents creates. The first real refresh runs only at the end,
     * through refreshAll, once blocking is lowered.
     */
    public BudgetTotalDialog(java.awt.Frame parent, boolean modal, EntityManager eman,
            Config config, Date date) {
        super(parent, modal);
        this.eman = eman;
        this.config = config;
        org.jdesktop.application.ApplicationContext appCxt = Application.getInstance(ObvitoApp.class).getContext();
        rsm = appCxt.getResourceMap(BudgetTotalDialog.class);
        calman = new CalendarManager();
        matrix = new Vector<Vector>();
        isBlocking = true;
        initComponents();
        init(eman, date);
        initTable();
        printButton.setVisible(false);
        isBlocking = false;

        addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                // Keeps the dialog at least as large as the resource values frameMinWidth and
                // frameMinHeight. For example, with a minimum width of 700, dragging the width
                // down to 500 gives setSize(700, current height).
                int fw = getSize().width;
                int fh = getSize().height;
                int mw = rsm.getInteger("frameMinWidth");
                int mh = rsm.getInteger("frameMinHeight");
                if (mw > fw) {
                    fw = mw;
                }
                if (mh > fh) {
                    fh = mh;
                }
                setSize(fw, fh);
                logger.finest("window size -> " + fw + ":" + fh);
            }
        });
        refreshAll();
        mainSplitPane.setDividerSize(0); // 分割線を表示しない
        // The hidden pane holds itemTable and budgetItemTotalTable. They stay bound to itemList
        // and budgetItemTotalList, so the raw query results remain inspectable if the pane is
        // shown.
        debugSplitPane.setVisible(false); // でばっく用です
    }

    public void init(EntityManager eman, Date date) {
        this.eman = eman;
        // Replaces both queries built in initComponents with ones on the given EntityManager.
        // budgetItemTotalQry gets no parameters here; refreshTotal binds all four before each run.
        itemQry = eman.createQuery(rsm.getString("itemQry.query"));
        budgetItemTotalQry = eman.createQuery(rsm.getString("budgetItemTotalQry.query"));
        acctComboBox.setEntityManager(eman);
        // The panel always starts on the first day of the month containing date. Arrows move it by
        // a month and jumps move it by a year.
        calNaviPanel.setDate(calman.getFirstDayOfMonth(date));
        calNaviPanel.setShiftSpan(CalNaviPanel.ShiftSpan.MONTH);
        calNaviPanel.setJumpSpan(CalNaviPanel.ShiftSpan.YEAR);
        calNaviPanel.setMode(CalNaviPanel.Mode.MONTH);
    } //  init()

    /**
     * COLUMNS 個の空ヘッダのカラムを持つ。
     */
    private void initTable() {
        Vector<String> header = new Vector<String>();
        for (int i = 0; i < COLUMNS; i++) {

            header.add("");
        }
        // The generated model has no columns. Five blank headers are installed so the five-cell
        // rows added in setupTotal fit, and setColumnProperty later replaces the blank titles.
        DefaultTableModel tm = (DefaultTableModel) totalTable.getModel();
        tm.setDataVector(new Vector(), header);
    } // initTable()

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(BudgetTotalDialog.class);
        itemQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("itemQry.query")); // NOI18N
        // An observable list lets the bound itemTable follow the clear and addAll calls that
        // refreshTotal makes.
        itemList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : (java.util.List<obvito.entity.Item>)org.jdesktop.observablecollections.ObservableCollections.observableList(itemQry.getResultList());
        budgetItemTotalQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("budgetItemTotalQry.query")); // NOI18N
        // The query must have every named parameter bound before getResultList below. These
        // placeholders cover all account ids, with both dates set to now, and refreshTotal
        // overwrites them.
        budgetItemTotalQry.setParameter("acctId1", 0);
        budgetItemTotalQry.setParameter("acctId2", Integer.MAX_VALUE);
        budgetItemTotalQry.setParameter("fromYmd", new Date());
        budgetItemTotalQry.setParameter("toYmd", new Date());
        budgetItemTotalList = java.beans.Beans.isDesignTime() ? java.util.Collections.emptyList() : (java.util.List<ItemYmdTotal>)org.jdesktop.observablecollections.ObservableCollections.observableList(budgetItemTotalQry.getResultList());
        naviPanel = new javax.swing.JPanel();
        calNaviPanel = new obvito.misc.CalNaviPanel();
        acctComboBox = new obvito.misc.AcctComboBox();
        printButton = new javax.swing.JButton();
        spacePanel = new javax.swing.JPanel();
        mainSplitPane = new javax.swing.JSplitPane();
        totalScrollPane = new javax.swing.JScrollPane();
        totalTable = new javax.swing.JTable();
        debugSplitPane = new javax.swing.JSplitPane();
        itemScrollPane = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        budgetItemTotalScrollPane = new javax.swing.JScrollPane();
        budgetItemTotalTable = new javax.swing.JTable();
        closeButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("budgetDialog.title")); // NOI18N
        setName("budgetDialog"); // NOI18N

        naviPanel.setName("naviPanel"); // NOI18N

        calNaviPanel.setFont(calNaviPanel.getFont());
        calNaviPanel.setName("calNaviPanel"); // NOI18N
        calNaviPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                calNaviPanelPropertyChange(evt);
            }
        });

        org.jdesktop.application.ApplicationActionMap appActionMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(BudgetTotalDialog.class, this);
        acctComboBox.setAction(appActionMap.get("refreshTotal")); // NOI18N
        acctComboBox.setFont(acctComboBox.getFont());
        acctComboBox.setName("acctComboBox"); // NOI18N

        printButton.setAction(appActionMap.get("printTable")); // NOI18N
        printButton.setName("printButton"); // NOI18N

        org.jdesktop.layout.GroupLayout naviPanelLayout = new org.jdesktop.layout.GroupLayout(naviPanel);
        naviPanel.setLayout(naviPanelLayout);
        naviPanelLayout.setHorizontalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createSequentialGroup()
                .add(acctComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 163, Short.MAX_VALUE)
                .add(printButton))
        );
        naviPanelLayout.setVerticalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                .add(acctComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(printButton))
        );

        spacePanel.setName("spacePanel"); // NOI18N
        spacePanel.setPreferredSize(new java.awt.Dimension(648, 2));

        org.jdesktop.layout.GroupLayout spacePanelLayout = new org.jdesktop.layout.GroupLayout(spacePanel);
        spacePanel.setLayout(spacePanelLayout);
        spacePanelLayout.setHorizontalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 658, Short.MAX_VALUE)
        );
        spacePanelLayout.setVerticalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );

        mainSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mainSplitPane.setDividerLocation(150);
        mainSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setName("mainSplitPane"); // NOI18N

        totalScrollPane.setName("totalScrollPane"); // NOI18N

        totalTable.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        totalTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ) {
            // Every cell of the total table is read-only, so double-clicks reach the mouse
            // listener instead of starting an editor.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        totalTable.setGridColor(resourceMap.getColor("totalTable.gridColor")); // NOI18N
        totalTable.setName("totalTable"); // NOI18N
        totalTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                totalTableMouseClicked(evt);
            }
        });
        totalScrollPane.setViewportView(totalTable);

        mainSplitPane.setTopComponent(totalScrollPane);

        debugSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        debugSplitPane.setDividerLocation(150);
        debugSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        debugSplitPane.setName("debugSplitPane"); // NOI18N

        itemScrollPane.setName("itemScrollPane"); // NOI18N

        itemTable.setFont(itemTable.getFont());
        itemTable.setName("itemTable"); // NOI18N

        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemList, itemTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${seq}"));
        columnBinding.setColumnName("Seq");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${id}"));
        columnBinding.setColumnName("Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${markedItem}"));
        columnBinding.setColumnName("Marked Item");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${disable}"));
        columnBinding.setColumnName("Disable");
        columnBinding.setColumnClass(Boolean.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        itemScrollPane.setViewportView(itemTable);
        itemTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("itemTable.columnModel.title7")); // NOI18N
        itemTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("itemTable.columnModel.title4")); // NOI18N
        itemTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("itemTable.columnModel.title6")); // NOI18N
        itemTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("itemTable.columnModel.title2")); // NOI18N

        debugSplitPane.setTopComponent(itemScrollPane);

        budgetItemTotalScrollPane.setName("budgetItemTotalScrollPane"); // NOI18N

        budgetItemTotalTable.setFont(budgetItemTotalTable.getFont());
        budgetItemTotalTable.setName("budgetItemTotalTable"); // NOI18N

        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, budgetItemTotalList, budgetItemTotalTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${id}"));
        columnBinding.setColumnName("Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${expenseFlg}"));
        columnBinding.setColumnName("Expense Flg");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${item}"));
        columnBinding.setColumnName("Item");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${accountId}"));
        columnBinding.setColumnName("Account Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${budgetFlg}"));
        columnBinding.setColumnName("Budget Flg");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${date}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${income}"));
        columnBinding.setColumnName("Income");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${expense}"));
        columnBinding.setColumnName("Expense");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${balance}"));
        columnBinding.setColumnName("Balance");
        columnBinding.setColumnClass(java.math.BigDecimal.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        budgetItemTotalScrollPane.setViewportView(budgetItemTotalTable);
        budgetItemTotalTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title4")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title3")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title6")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title0")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(4).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title1")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(5).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title7")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(6).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title5")); // NOI18N
        budgetItemTotalTable.getColumnModel().getColumn(7).setHeaderValue(resourceMap.getString("budgetItemTotalTable.columnModel.title2")); // NOI18N

        debugSplitPane.setRightComponent(budgetItemTotalScrollPane);

        mainSplitPane.setRightComponent(debugSplitPane);

        closeButton.setAction(appActionMap.get("closeDialog")); // NOI18N
        closeButton.setFont(closeButton.getFont());
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(closeButton))
            .add(spacePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
            .add(naviPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(spacePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(naviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>

    /**
     * Any property change on the navigation panel, such as a new month, triggers a full recompute
     * unless a refresh or a reset is already under way.
     */
    private void calNaviPanelPropertyChange(java.beans.PropertyChangeEvent evt) {
        if (isBlocking) {
            return;
        }
        refreshTotal();
    }

    /**
     * ダブルクリックされたセルの内訳をPieGraphで表示する。
     *
     * @param evt マウスイベント
     */
    private void totalTableMouseClicked(MouseEvent evt) {
        // Only double-clicks act. The currency renderer, rebuilt in initMatrix, decides which
        // cells are linkable. Null or zero sums open no chart, because there would be nothing to
        // break down.
        if (evt.getClickCount() != 2) {
            return;
        }
        java.awt.Point point = evt.getPoint();
        int row = totalTable.rowAtPoint(point);
        int col = totalTable.columnAtPoint(point);
        if (currencyRenderer.isLinkable(row, col)) {
            BigDecimal value = (BigDecimal)totalTable.getValueAt(row, col);
            if(value != null && value.signum() != 0) {
                showPieGraph(row, col);
            }
        }
    } // TotalTableMouseClicked

    @Action
    public void closeDialog() {
        // The parent is cast to JFrame. A parent titled "testFrame", as created by main, ends the
        // whole JVM; any other parent only disposes this dialog.
        JFrame f = (JFrame) getParent();
        if (f.getTitle().equals("testFrame")) {
            System.exit(0);
        }
        dispose();
    } // closeDialog()

    public void refreshAll() {
        // Reloads the account entries, then selects entry 0 with blocking raised, so the combo's
        // refreshTotal action does not run mid-reset. A single refresh is then run explicitly.
        acctComboBox.refresh();
        isBlocking = true;
        acctComboBox.setSelectedIndex(0);
        isBlocking = false;
        refreshTotal();
    } // refreshAll()

    @Action
    public void refreshTotal() {
        // Because the flag is held for the whole method, calls made by the combo or calendar
        // listeners during a refresh are dropped instead of nesting.
        if (isBlocking) {
            return;
        }
        isBlocking = true;
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Items are reloaded first because initMatrix and getRowIndex build the item rows from
        // itemList, and every index in sumUpMatrix is relative to itemList.size().
        itemList.clear();
        itemList.addAll(itemQry.getResultList());

        Date fromYmd = calNaviPanel.getDate();
        // The range runs from the first day shown to the first day of the following month. For
        // example, fromYmd March 1 gives toYmd April 1.
        Date toYmd = calman.getFirstDayOfMonth(fromYmd, 1);
        int acctFrom, acctTo;
        // Index 0, or -1 when nothing is selected, means all accounts, searched as ids 0 through
        // Integer.MAX_VALUE. Any other entry narrows both bounds to that one account's id.
        if (acctComboBox.getSelectedIndex() < 1) {
            acctFrom = 0;
            acctTo = Integer.MAX_VALUE;
        } else {
            Account acct = acctComboBox.getSelectedAccount();
            acctFrom = acct.getId();
            acctTo = acct.getId();
        }
        budgetItemTotalQry.setParameter("acctId1", acctFrom);
        budgetItemTotalQry.setParameter("acctId2", acctTo);
        budgetItemTotalQry.setParameter("fromYmd", fromYmd);
        budgetItemTotalQry.setParameter("toYmd", toYmd);
        budgetItemTotalList.clear();
        budgetItemTotalList.addAll(budgetItemTotalQry.getResultList());

        setupTotal();
        // Selects the row at itemList.size()+2, the third total row, which sumUpMatrix fills with
        // signed balances.
        totalTable.setRowSelectionInterval(itemList.size()+2, itemList.size()+2);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        isBlocking = false;
    } // refreshTotal()

    /**
     * The rows are rebuilt before the model is touched: zeroed rows first, then the sums. The old
     * model rows are removed one at a time from the top until none remain, then each matrix row is
     * appended. Headers and renderers are applied last, once the five columns are filled.
     */
    private void setupTotal() {
        initMatrix();
        sumUpMatrix();
        DefaultTableModel tm = (DefaultTableModel)totalTable.getModel();
        while(tm.getRowCount() > 0) {
            tm.removeRow(0);
        }
        for(Vector row : matrix) {
            tm.addRow(row);
        }
        setColumnProperty();
    }

    private void initMatrix() {
        for (Vector row : matrix) {
            row.clear();
        }
        // Each new row is label, budget 0, actual 0, an empty percentage string and difference 0,
        // in the same order as the COL_IDX constants.
        matrix.clear();
        // Item行
        for (Item item : itemList) {
            Vector row = new Vector();
            row.add(item.getMarkedItem());
            row.add(new BigDecimal(0));
            row.add(new BigDecimal(0));
            row.add(new String(""));
            row.add(new BigDecimal(0));
            matrix.add(row);
        }
        // 合計行
        String[] totalTitles = rsm.getString("totalTable.title.row.total").split(",");
        for(int i=0; i<totalTitles.length; i++) {
            Vector row = new Vector();
            row.add(totalTitles[i]);
            row.add(new BigDecimal(0));
            row.add(new BigDecimal(0));
            row.add(new String(""));
            row.add(new BigDecimal(0));
            matrix.add(row);
        }
        // 一般renderer
        java.awt.Rectangle rect = new java.awt.Rectangle(-1, -1, 0, 0);
        // Each renderer is given the count of item rows, matrix.size() minus the number of total
        // titles, which is also the index where the total rows begin.
        totalTable.setDefaultRenderer(Object.class, new StripeTotalRenderer(totalTable, rect, matrix.size()-totalTitles.length));
        // % renderer
        percentRenderer = new StripeTotalRenderer(totalTable, rect, matrix.size()-totalTitles.length);
        percentRenderer.setHorizontalAlignment(JLabel.RIGHT);
        // currency renderer
        rect = new java.awt.Rectangle(1, 0, 2, matrix.size()-1);
        // The currency renderer formats amounts with the configured decimal formatter and answers
        // isLinkable for the mouse handler.
        currencyRenderer = new CurrencyStripeTotalRenderer(totalTable, rect,
                config.getDecimalFormatter(), matrix.size()-totalTitles.length);
    }

    /**
     * Fills the matrix in three passes: it adds each query entry into its item row and the total
     * rows, then recomputes the difference of the three total rows, then writes percentages.
     * Example: an expense item with budget balance -300 and actual balance -250 gives an item row
     * of budget 300, actual 250 and difference 50.
     */
    private void sumUpMatrix() {
        for (ItemYmdTotal iyt : budgetItemTotalList) {
            // getRowIndex finds the row by a linear search of itemList, whose order matches the
            // item rows built in initMatrix.
            int rowIdx = getRowIndex(iyt.getId());
            Vector row = matrix.get(rowIdx);
            // Budget entries go to the budget column and all others to the actual column. Both
            // columns add the absolute balance, so expenses show as positive amounts.
            int colIdx = iyt.getBudgetFlg()?COL_IDX_BUDGET:COL_IDX_ACTUAL;
            BigDecimal cell = (BigDecimal) row.get(colIdx);
            cell = cell.add(iyt.getAbsBalance());
            row.set(colIdx, cell);
            cell = (BigDecimal) row.get(COL_IDX_DIFFERENCE);
            // The item difference is the signed actual balance minus the signed budget balance,
            // summed over all entries. In the example above, -250 - (-300) gives 50.
            if(iyt.getBudgetFlg()) {
                cell = cell.subtract(iyt.getBalance());
            } else {
                cell = cell.add(iyt.getBalance());
            }
            row.set(COL_IDX_DIFFERENCE, cell);
            // 合計行の更新
            if (iyt.getExpenseFlg()) {
                row = matrix.get(itemList.size() + 1);
            } else {
                row = matrix.get(itemList.size());
            }
            cell = (BigDecimal) row.get(colIdx);
            cell = cell.add(iyt.getAbsBalance());
            row.set(colIdx, cell);
            row = matrix.get(itemList.size()+2);
            cell = (BigDecimal) row.get(colIdx);
            cell = cell.add(iyt.getBalance());
            row.set(colIdx, cell);
        }
        // diff列
        for (int rowIdx = itemList.size(); rowIdx < itemList.size() + 3; rowIdx++) {
            Vector row = matrix.get(rowIdx);
            BigDecimal budget = (BigDecimal)row.get(COL_IDX_BUDGET);
            BigDecimal actual = (BigDecimal)row.get(COL_IDX_ACTUAL);
            BigDecimal diff = actual.subtract(budget);
            if(rowIdx == itemList.size() + 1) {
                diff = diff.negate();
            }
            row.set(COL_IDX_DIFFERENCE, diff);
        }
        // psercentage
        MathContext mc = new MathContext(4);
        NumberFormat nf = NumberFormat.getPercentInstance();
        for(int i=0; i < matrix.size(); i++) {
            Vector row = matrix.get(i);
            BigDecimal budget = (BigDecimal)row.get(COL_IDX_BUDGET);
            BigDecimal actual = (BigDecimal)row.get(COL_IDX_ACTUAL);
            if(budget.signum() != 0) {
                BigDecimal percent = actual.divide(budget, mc);
                if(!percent.equals(BigDecimal.ZERO)) {
                    row.set(COL_IDX_PERCENTAGE, nf.format(percent));
                }
            }
        }
    }

    /**
     * 該当する費目の行インデックスを返す。 
     *
     * @param id 費目のid
     * @return 費目の行インデックス
     */
    private int getRowIndex(Integer id) {
        // Returns the position of the item with this id in itemList, or -1 when no item has it.
        int row = 0;
        while (row < itemList.size()) {
            if (itemList.get(row).getId().equals(id)) {
                break;
            }
            row++;
        }
        if (row == itemList.size()) {
            row = -1;
        }
        return row;
    } // getRowIndex()

    private void setColumnProperty() {
        // Column titles come from a comma-separated resource and are applied to the first columns
        // in order. The currency renderer is set on the budget, actual and difference columns, and
        // the percent renderer on the percentage column.
        String[] colTitles = rsm.getString("totalTable.title.column").split(",");
        TableColumnModel cm = totalTable.getColumnModel();
        for (int i = 0; i < colTitles.length; i++) {
            cm.getColumn(i).setHeaderValue(colTitles[i]);
        }
        cm.getColumn(COL_IDX_BUDGET).setCellRenderer(currencyRenderer);
        cm.getColumn(COL_IDX_ACTUAL).setCellRenderer(currencyRenderer);
        cm.getColumn(COL_IDX_DIFFERENCE).setCellRenderer(currencyRenderer);
        cm.getColumn(COL_IDX_PERCENTAGE).setCellRenderer(percentRenderer);
        // The header is repainted because changing header values alone does not redraw the titles.
        totalTable.getTableHeader().repaint();
    } // setColumnProperty()



    /**
     * Totalのテーブルを印刷します
     * 
     */
    @Action
    public void printTable() {
        String title = rsm.getString("budgetDialog.title");
        String acct;
        // Entry 0 is printed using the combo's own displayed text. Any other entry is printed
        // using the selected account's name.
        if (acctComboBox.getSelectedIndex() == 0) {
            acct = (String) acctComboBox.getSelectedItem();
        } else {
            acct = acctComboBox.getSelectedAccount().getAccount();
        }
        String date = calNaviPanel.getTermText();
        // rsm.getString fills the title, account and term into the resource text first. The result
        // is then used as a MessageFormat pattern, for JTable.print, so its quotes and braces are
        // quoted first and print as written.
        String header = rsm.getString("printHeader", title, acct, date);
        MessageFormat hmf = new MessageFormat(header.replace("'", "''").replace("{", "'{'"));
        // The footer resource is used directly as a MessageFormat pattern. JTable.print supplies
        // the page number to it as argument {0}.
        MessageFormat fmf = new MessageFormat(rsm.getString("printFooter"));
        // Prints in landscape on A4, scaled to the page width. It first shows the print dialog and
        // runs interactively.
        PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        attr.add(OrientationRequested.LANDSCAPE);
        attr.add(MediaSizeName.ISO_A4);
        try {
            totalTable.print(JTable.PrintMode.FIT_WIDTH, hmf, fmf,
                    true, attr, true);
        } catch (PrinterException ex) {
            // Both failure kinds are logged and shown to the user in an error dialog. The table is
            // left unchanged.
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null,
                    ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
        } catch (java.awt.HeadlessException ex) {
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null,
                    ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
        }
    } // printTable()

    /**
     * 収支集計をPieGraphで表示する。
     *
     * @param row クリックされた行
     * @param col クリックされた列
     */
    private void showPieGraph(int row, int col) {
        org.jdesktop.application.ApplicationContext appCxt = Application.getInstance(ObvitoApp.class).getContext();
        // The resource map belongs to TotalDialog, not to this class. The chart titles and the
        // descTotal and itemTotal query texts are read from there.
        org.jdesktop.application.ResourceMap rsm = appCxt.getResourceMap(TotalDialog.class);

        // The budget column asks for budget entries (1). Any other column asks for actual entries
        // (0).
        int budgetFlg = col==COL_IDX_BUDGET?1:0; // 0:Actual 1:Budget
        int acctFrom, acctTo;
        if (acctComboBox.getSelectedIndex() < 1) {
            acctFrom = 0;
            acctTo = Integer.MAX_VALUE;
        } else {
            Account acct = acctComboBox.getSelectedAccount();
            assert (acct.getMarkedAccount().equals(acctComboBox.getSelectedItem())) :
                "acctComboBox の選択された文字列と同じはず！";
            acctFrom = acct.getId();
            acctTo = acct.getId();
        }
        Date fromDate = calNaviPanel.getDate();
        Date toDate = calman.getFirstDayOfMonth(fromDate, 1);
        String chartTitle = "";
        Query qry;
        // An item row shows the breakdown of that single item by its id. A total row shows a
        // breakdown by item, filtered on the expense flag.
        if (row < itemList.size()) {
            chartTitle = rsm.getString("pieChart.subTitle", itemList.get(row).getItem());
            qry = eman.createQuery(rsm.getString("descTotal.query"));
            qry.setParameter("itemId", itemList.get(row).getId());
        } else {
            chartTitle = rsm.getString("pieChart.subTitle",
                    
                    // 合計行の文字列にはmarkが含まれる。trim()で前後方向の空白
                    // を削除してから、substring(2)で先頭2文字を除いた文字列を取り出す
                    
                    totalTable.getValueAt(row, 0).toString().trim().substring(2));
            qry = eman.createQuery(rsm.getString("itemTotal.query"));
            // 支出か収入かのフラグをセットします
            int expenseFlg;
            // Row itemList.size() is the income total. Every later row, including the net row at
            // itemList.size()+2, queries with the expense flag set.
            if (row == itemList.size()) {
                expenseFlg = 0; // 0:収入
            } else {
                expenseFlg = 1; // 1:支出
            }
            qry.setParameter("expenseFlg", expenseFlg);
        }
        // The same budget flag, account bounds and month range used for the table are applied, so
        // the chart covers exactly the clicked sum.
        qry.setParameter("budgetFlg", budgetFlg);
        qry.setParameter("acctId1", acctFrom);
        qry.setParameter("acctId2", acctTo);
        qry.setParameter("fromYmd", fromDate);
        qry.setParameter("toYmd", toDate);
        ArrayList<Object> results = (ArrayList<Object>) qry.getResultList();
        DefaultPieDataset data = new DefaultPieDataset();
        // (Object[])  {label(0), incomeSum(1), expenseSum(2), ...}
        for (Object obj : results) {
            Object[] fields = (Object[]) obj;
            BigDecimal income = (BigDecimal) (fields[1] == null ? new BigDecimal(0) : fields[1]);
            BigDecimal expense = (BigDecimal) (fields[2] == null ? new BigDecimal(0) : fields[2]);
            data.setValue((Comparable) fields[0],income.subtract(expense).abs());
        }
        Font fontTitle = new Font("Monospaced", Font.BOLD, 18);
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        // The chart is built with no legend, with tooltips and without URLs. The dataset is then
        // sorted so the largest slices come first.
        JFreeChart chart = ChartFactory.createPieChart(chartTitle, data,
                false, true, false);
        data.sortByValues(SortOrder.DESCENDING);
        PiePlot plot = (PiePlot) chart.getPlot();
        chart.getTitle().setFont(fontTitle);
        plot.setLabelFont(font);
        // Each label shows the section key, its value and its share of the whole.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}({2})"));

        String frameTitle = rsm.getString("pieChart.title");
        ChartFrame frame = new ChartFrame(frameTitle, chart);
        frame.setName(rsm.getString("pieChart.frameNmae"));
        frame.pack();
        // The chart frame is placed relative to the main window and shown through the application,
        // not through this dialog.
        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        frame.setLocationRelativeTo(mainFrame);
        ObvitoApp.getApplication().show(frame);
    }//  showPieGraph()
}
