/*
 * A Swing dialog that builds a period-by-period totals table of items for a chosen budget/actual
 * view, account and date span, and opens charts from it. refreshTotal runs three JPA queries whose
 * text comes from the resource map: the items, per-date totals for the selected flag, and per-date
 * totals for the opposite flag. initMatrix then lays out one row per item plus the summary rows,
 * sumUpMatrix adds the query results into it, and setupTotal copies the matrix into totalTable and
 * sets the headers. The isBlocking flag, shared by the constructor, refreshAll, refreshTotal and
 * the navigation listener, stops refreshes from re-entering while widgets are being filled. A
 * double-click on a linkable cell reads the matrix or runs another query and shows a bar, line or
 * pie chart.
 */
package obvito.dialog;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvito.Config;
import obvito.ObvitoApp;
import obvito.entity.Account;
import obvito.entity.Item;
import obvito.misc.CalendarManager;
import obvito.misc.CurrencyStripeTotalRenderer;
import obvito.misc.StripeTotalRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.SortOrder;

/**
 * TotalDialog.
 */
public class TotalDialog extends javax.swing.JDialog {

    /**
     * Named logger shared with the rest of the application; used here only to trace the size the
     * resize listener enforces.
     */
    protected java.util.logging.Logger logger = java.util.logging.Logger.getLogger("obvito");

    /** ResourceMap */
    protected ResourceMap rsm;

    /** EntityManager */
    protected EntityManager eman;

    /** CalendarManager */
    protected CalendarManager calman;

    /** Config */
    protected Config config;

    /** カレンダー列数 */
    protected int colCnt;

    /**
     * Working copy of the totals table, rebuilt on every refresh. Each row is a label followed by
     * colCnt period cells and one row-total cell, all BigDecimal. Rows 0 to itemList.size()-1 are
     * the items in itemList order, and the summary rows follow from index itemList.size().
     */
    private Vector<Vector> matrix;

    /**
     * Rebuilt by initMatrix on every refresh and set on every numeric column. The click handler
     * asks it whether a numeric cell opens a pie chart.
     */
    private CurrencyStripeTotalRenderer currencyRenderer;
    /**
     * Installed by initMatrix as the table's default renderer, so it draws the label column. The
     * click handler asks it whether a label cell opens a bar or line chart.
     */
    private StripeTotalRenderer totalTableRenderer;

    /**
     * While true, calNaviPanelPropertyChange and refreshTotal return at once. Widget changes made
     * while the table is being built therefore cannot start a second, nested refresh.
     */
    private boolean isBlocking = false;


    /**
     * main
     * @param args
     */
    public static void main(final String[] args) {
        /*
         * 後に定義するrun()メソッドをイベントディスパッチスレッドで実行する.
         */
        EventQueue.invokeLater(new Runnable() {
            // Stand-alone harness run on the event dispatch thread. It needs the obvitoPU
            // persistence unit to be available, and it names its parent frame "testFrame", which
            // closeDialog checks for.
            @Override
            public void run() {
                // テスト用のEntityManagerを作成
                EntityManager eman = Persistence.
                    createEntityManagerFactory("obvitoPU").
                    createEntityManager();

                // テスト用のConfig作成
                Config config = new obvito.Config();

                // Modal dialog on a throwaway parent frame, with today as the starting date.
                TotalDialog dialog =
                    new TotalDialog(
                        new javax.swing.JFrame("testFrame"),
                        true,
                        eman,
                        config,
                        new Date());
                // Closing the window ends the whole harness process, as the frame behind the
                // dialog is never shown.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // テスト用、ダイアログを閉じると全部閉じる
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /** javax.beans用のデフォルトコンストラクタ。使わないで！ */
    public TotalDialog() {
    }


    /**
     * Creates new form TotalDialog
     * @param parent parent
     * @param eman eman
     * @param config config
     * @param date date
     * @param modal modal
     */
    public TotalDialog(java.awt.Frame parent, boolean modal,
                       EntityManager eman, Config config, Date date) {
        // eman must be set before initComponents below, because initComponents builds and runs its
        // queries through it.
        super(parent, modal);

        this.eman = eman;
        this.config = config;
        // Resource map for this class. It supplies the query strings, the row and column titles,
        // the minimum window size and the chart texts.
        this.rsm = Application.getInstance(ObvitoApp.class).getContext().
            getResourceMap(TotalDialog.class);
        this.calman = new CalendarManager();
        matrix = new Vector<Vector>();

        // Blocking stays on through the whole build, so the listeners that initComponents installs
        // cannot trigger a refresh before the queries and table exist.
        isBlocking = true; // 最初はイベント処理させない
        initComponents();
        // Creates the three queries again from the same resource strings. The parameters set on
        // the first copies in initComponents are not carried over; refreshTotal sets every
        // parameter itself before it runs them.
        init(eman, date);
        // Resets the table model to one label column plus colCnt + 1 numeric columns.
        // setColumnProperty later relies on exactly that column count.
        initTable();
        printButton.setVisible(false);
        isBlocking = false;

        // ウィンドウ最小サイズの設定
        addComponentListener(new java.awt.event.ComponentAdapter() {
            // Keeps the dialog at least the minimum size named in the resources. For example, with
            // a minimum of 800x600, a drag to 700x650 becomes 800x650.
            @Override
            public void componentResized(final java.awt.event.ComponentEvent e) {
                // Current size, raised one axis at a time to the configured minimum.
                int fw = TotalDialog.this.getSize().width;
                int fh = TotalDialog.this.getSize().height;
                int mw = TotalDialog.this.rsm.getInteger("frameMinWidth");
                int mh = TotalDialog.this.rsm.getInteger("frameMinHeight");
                if (mw > fw) {
                    fw = mw;
                }
                if (mh > fh) {
                    fh = mh;
                }
                // Calling setSize fires another resize event, but the size already meets both
                // minimums, so the second pass changes nothing.
                TotalDialog.this.setSize(fw, fh);
                logger.finest("window size -> " + fw + ":" + fh);
            }
        });

        // First fill of the combo box and the table, now that blocking has been released.
        refreshAll();

        // The lower half of the split pane holds the raw bound query results. A zero divider and a
        // hidden pane keep them off screen.
        mainSplitPane.setDividerSize( 0 ); // 内部表を画面に表示させない
        debugSplitPane.setVisible( false ); // 内部表を非表示
    }

    /**
     * Initialize dialog.
     * @param eman EntityManager
     * @param date Date
     */
    public void init(EntityManager eman, Date date) {
        // Also called from the constructor after initComponents. It replaces the query objects, so
        // later refreshes run these new copies.
        this.eman = eman;

        itemYmdTotalQry = eman.createQuery(rsm
               .getString("itemYmdTotalQry.query"));
        itemQry = eman.createQuery(rsm
               .getString("itemQry.query"));
        budgetYmdTotalQry = eman.createQuery(rsm
               .getString("budgetYmdTotalQry.query"));

        // The account combo box reads its accounts through the same EntityManager.
        acctComboBox.setEntityManager(eman);
    }

    /**
     * Initialize table
     */
    public void initTable() {
        /*
         * ヘッダ部分
         */
        java.util.Vector<String> header = new Vector<String>();
        // Header for the label column, then one header per period column and one for the row
        // total: colCnt + 2 columns in all, titled later by setColumnProperty.
        header.add("");
        for (int i = 0; i < colCnt + 1; i++) {
            header.add("");
        }
        DefaultTableModel tm = (DefaultTableModel) totalTable.getModel();
        // Setting a new data vector and header drops every existing row and rebuilds the columns
        // from the header.
        tm.setDataVector(new Vector(), header);

	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Holds the bindings of the two hidden tables; bound all at once at the end of this
        // method.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(TotalDialog.class);
        // Each query is created and run right away with placeholder parameters: the flag, the full
        // account range 0 to Integer.MAX_VALUE, and today as both start and end. The results are
        // wrapped as observable lists, so the bound tables follow the clear and addAll calls that
        // refreshTotal makes later.
        itemYmdTotalQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("itemYmdTotalQry.query"));
        itemYmdTotalQry.setParameter("budgetFlg", 0);
        itemYmdTotalQry.setParameter("acctId1", 0);
        itemYmdTotalQry.setParameter("acctId2", Integer.MAX_VALUE);
        itemYmdTotalQry.setParameter("fromYmd", new Date());
        itemYmdTotalQry.setParameter("toYmd", new Date());
        // Lists the rows of the opposite budget flag from budgetYmdTotalQry; sumUpMatrix reads
        // these as BudgetYmdTotal.
        itemYmdTotalList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(itemYmdTotalQry.getResultList());
        dateRenderer = new obvito.misc.DateRenderer();
        itemQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("itemQry.query"));
        itemList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(itemQry.getResultList());
        budgetYmdTotalQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("budgetYmdTotalQry.query"));
        // Placeholder flag of 1, the opposite of the item query's 0, matching what refreshTotal
        // does when the first combo entry is selected.
        budgetYmdTotalQry.setParameter("budgetFlg", 1);
        budgetYmdTotalQry.setParameter("acctId1", 0);
        budgetYmdTotalQry.setParameter("acctId2", Integer.MAX_VALUE);
        budgetYmdTotalQry.setParameter("fromYmd", new Date());
        budgetYmdTotalQry.setParameter("toYmd", new Date());
        budgetYmdTotalList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(budgetYmdTotalQry.getResultList());
        naviPanel = new javax.swing.JPanel();
        calNaviPanel = new obvito.misc.CalNaviPanel();
        acctComboBox = new obvito.misc.AcctComboBox();
        budgetComboBox = new obvito.misc.BudgetComboBox();
        printButton = new javax.swing.JButton();
        spacePanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        mainSplitPane = new javax.swing.JSplitPane();
        totalScrollPane = new javax.swing.JScrollPane();
        totalTable = new javax.swing.JTable();
        debugSplitPane = new javax.swing.JSplitPane();
        itemYmdTotalScrollPane = new javax.swing.JScrollPane();
        itemYmdTotalTable = new javax.swing.JTable();
        itemScrollPane = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();

        dateRenderer.setText(resourceMap.getString("dateRenderer.text")); // NOI18N
        dateRenderer.setName("dateRenderer"); // NOI18N

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        naviPanel.setName("naviPanel"); // NOI18N

        calNaviPanel.setFont(calNaviPanel.getFont());
        calNaviPanel.setName("calNaviPanel"); // NOI18N
        calNaviPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                calNaviPanelPropertyChange(evt);
            }
        });

        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(TotalDialog.class, this);
        // A selection in either combo box runs the refreshTotal action, which returns at once
        // while isBlocking is set.
        acctComboBox.setAction(actionMap.get("refreshTotal")); // NOI18N
        acctComboBox.setFont(acctComboBox.getFont());
        acctComboBox.setName("acctComboBox"); // NOI18N

        // The selected index of this combo box is used directly as the budget flag of the item
        // query.
        budgetComboBox.setAction(actionMap.get("refreshTotal")); // NOI18N
        budgetComboBox.setFont(budgetComboBox.getFont());
        budgetComboBox.setName("budgetComboBox"); // NOI18N
        budgetComboBox.setPreferredSize(new java.awt.Dimension(47, 24));
        budgetComboBox.setResourceSize();

        // Wired to printTable, but the constructor hides this button after the build.
        printButton.setAction(actionMap.get("printTable")); // NOI18N
        printButton.setName("printButton"); // NOI18N

        org.jdesktop.layout.GroupLayout naviPanelLayout = new org.jdesktop.layout.GroupLayout(naviPanel);
        naviPanel.setLayout(naviPanelLayout);
        naviPanelLayout.setHorizontalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createSequentialGroup()
                .add(budgetComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(acctComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 194, Short.MAX_VALUE)
                .add(printButton))
        );
        naviPanelLayout.setVerticalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                .add(printButton)
                .add(budgetComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(acctComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        spacePanel.setName("spacePanel"); // NOI18N
        spacePanel.setPreferredSize(new java.awt.Dimension(648, 2));

        org.jdesktop.layout.GroupLayout spacePanelLayout = new org.jdesktop.layout.GroupLayout(spacePanel);
        spacePanel.setLayout(spacePanelLayout);
        spacePanelLayout.setHorizontalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 742, Short.MAX_VALUE)
        );
        spacePanelLayout.setVerticalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );

        closeButton.setAction(actionMap.get("closeDialog")); // NOI18N
        closeButton.setFont(closeButton.getFont());
        closeButton.setName("closeButton"); // NOI18N
        // Enter on the close button closes the dialog, as a click would.
        closeButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                closeButtonKeyPressed(evt);
            }
        });

        mainSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The divider position matters only until the constructor sets the divider size to zero.
        mainSplitPane.setDividerLocation(60);
        mainSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setName("mainSplitPane"); // NOI18N
        mainSplitPane.setPreferredSize(new java.awt.Dimension(462, 1238));

        totalScrollPane.setName("totalScrollPane"); // NOI18N

        totalTable.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        // Model with no columns and no rows; initTable and setupTotal give it its shape.
        totalTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ){
            // Every cell is read-only; the table is recomputed, never edited.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        totalTable.setGridColor(resourceMap.getColor("totalTable.gridColor")); // NOI18N
        totalTable.setName("totalTable"); // NOI18N
        // Column order must stay fixed, because column 0 is the label and the last column the row
        // total, and setColumnProperty titles them by position.
        totalTable.getTableHeader().setReorderingAllowed(false);
        // Double-clicks open the charts.
        totalTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                totalTableMouseClicked(evt);
            }
        });
        // Key handling so that Tab leaves the table instead of moving between cells.
        totalTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                totalTableKeyPressed(evt);
            }
        });
        totalScrollPane.setViewportView(totalTable);

        mainSplitPane.setTopComponent(totalScrollPane);

        debugSplitPane.setDividerLocation(60);
        debugSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        debugSplitPane.setName("debugSplitPane"); // NOI18N

        itemYmdTotalScrollPane.setName("itemYmdTotalScrollPane"); // NOI18N

        itemYmdTotalTable.setFont(itemYmdTotalTable.getFont());
        itemYmdTotalTable.setName("itemYmdTotalTable"); // NOI18N

        // Debug view of the per-date totals; READ_WRITE keeps it in step with itemYmdTotalList as
        // refreshTotal reloads it.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemYmdTotalList, itemYmdTotalTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${date}"));
        columnBinding.setColumnName("Date");
        columnBinding.setColumnClass(java.util.Date.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${id}"));
        columnBinding.setColumnName("Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${item}"));
        columnBinding.setColumnName("Item");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${accountId}"));
        columnBinding.setColumnName("Account Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${budgetFlg}"));
        columnBinding.setColumnName("Budget Flg");
        columnBinding.setColumnClass(Integer.class);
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
        // The header titles and renderer below are set by column index, so they have to come after
        // bind creates the columns.
        jTableBinding.bind();
        itemYmdTotalScrollPane.setViewportView(itemYmdTotalTable);
        itemYmdTotalTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title3")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
        itemYmdTotalTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title9")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title7")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title2")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(4).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title7")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(5).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title6")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(6).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title1")); // NOI18N
        itemYmdTotalTable.getColumnModel().getColumn(7).setHeaderValue(resourceMap.getString("itemYmdTotalTable.columnModel.title4")); // NOI18N

        debugSplitPane.setRightComponent(itemYmdTotalScrollPane);

        itemScrollPane.setName("itemScrollPane"); // NOI18N

        itemTable.setFont(itemTable.getFont());
        itemTable.setName("itemTable"); // NOI18N

        // Debug view of itemList, the same list that decides the item rows of the matrix.
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemList, itemTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${seq}"));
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
        itemTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("itemTotalTable.columnModel.title5")); // NOI18N
        itemTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("itemTotalTable.columnModel.title7")); // NOI18N
        itemTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("itemTotalTable.columnModel.title8")); // NOI18N
        itemTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("itemTotalTable.columnModel.title1")); // NOI18N

        debugSplitPane.setLeftComponent(itemScrollPane);

        // Hidden pane below the totals table, holding both debug tables.
        mainSplitPane.setRightComponent(debugSplitPane);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(closeButton))
            .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 742, Short.MAX_VALUE)
            .add(spacePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 742, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(spacePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(naviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        // Starts the bindings added to the group; both tables were already bound one by one above.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void calNaviPanelPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_calNaviPanelPropertyChange
        // Changing the date in the navigation panel reloads the totals unless a build or refresh
        // is running.
        if (isBlocking) return;
        refreshTotal();
    }//GEN-LAST:event_calNaviPanelPropertyChange

    /**
     * The modifier test needs an exact match, so Tab with Ctrl or Alt keeps its default handling.
     */
    private void totalTableKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_totalTableKeyPressed
        // タブキーで、フォーカスを次に
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == 0) {
            // Consuming the event stops JTable from also moving the cell selection.
            evt.getComponent().transferFocus();
            evt.consume(); // イベントの取消し
        }
        // シフト+タブキーで、フォーカスを前に
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == KeyEvent.SHIFT_MASK) {
            evt.getComponent().transferFocusBackward();
            evt.consume(); // イベントの取消し
        }
    }//GEN-LAST:event_totalTableKeyPressed

    /**
     * Only a plain Enter closes the dialog; Enter with any modifier is ignored.
     */
    private void closeButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_closeButtonKeyPressed
        // EnterキーでcloseDialog
        if (evt.getKeyCode() == KeyEvent.VK_ENTER
            && evt.getModifiers() == 0) {
            closeDialog();
        }
    }//GEN-LAST:event_closeButtonKeyPressed

    /**
     * Chooses a chart from the double-clicked cell.
     */
    private void totalTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_totalTableMouseClicked
        // 2クリックなら
        if (evt.getClickCount() != 2) return;

        // Positions are view indices. They index matrix directly, which works because columns
        // cannot be reordered and the rows are never sorted.
        Point point = evt.getPoint();
        int row = totalTable.rowAtPoint(point);
        int col = totalTable.columnAtPoint(point);

        // TotalTableRenderer設定のセルなら
        if (totalTableRenderer.isLinkable(row, col)) {
            // A label cell of an item row opens a bar chart of that item across the periods; a
            // label cell of a summary row opens a line chart pairing it with another summary row.
            if (row < itemList.size())
                showBarGraph(row, col);
            else
                showLineGraph(row, col);
        }
        // CurrencyTotalTableRenderer設定のセルなら
        else if (currencyRenderer.isLinkable(row, col)) {
            // 値が非ゼロなら
            BigDecimal value = (BigDecimal)totalTable.getValueAt(row, col);
            // A numeric cell opens a pie chart only when it holds a non-zero total, since a zero
            // total has nothing to break down.
            if (value != null && value.signum() != 0)
                showPieGraph(row, col);
        }
    }//GEN-LAST:event_totalTableMouseClicked

    /**
     * ダイアログを閉じる
     */
    @Action
    public void closeDialog() {
        // Assumes the parent is a JFrame; the constructor accepts any Frame.
        JFrame f = (JFrame)getParent();
        // The harness parent is named "testFrame", so closing from the harness ends the process
        // instead of leaving its hidden frame alive.
        if (f.getTitle().equals("testFrame"))
            System.exit(0); // テスト用
        // Disposing matches DISPOSE_ON_CLOSE, which initComponents sets for the window close
        // button.
        dispose();
    }

    /**
     * すべてをリフレッシュ
     */
    public void refreshAll() {
        // Blocking stops the combo box action from running refreshTotal once for the refresh and
        // again for the selection.
        isBlocking = true;
        /* 表示科目データの更新 */
        acctComboBox.refresh();
        // Index 0 is the "all accounts" entry, which refreshTotal maps to the range 0 to
        // Integer.MAX_VALUE.
        acctComboBox.setSelectedIndex(0);
        isBlocking = false;

        // One refresh, made after blocking has been released.
        refreshTotal();
    }

    /**
     * refreshTotal
     */
    @Action
    public void refreshTotal() {
        // ブロック中なら何もしない
        if (isBlocking) return;
        // The wait cursor and the blocking flag stay in place until the new table is shown.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        isBlocking = true;  // ブロックする

        /* 表示科目データの更新 */
        itemList.clear();
        // Reloading the items first fixes the item rows that initMatrix will create, and the ids
        // that getRowIndex searches.
        itemList.addAll(itemQry.getResultList());

        // The first shown period starts at the navigation panel's date, and the span runs colCnt
        // cells on through getDate.
        Date fromYmd = calNaviPanel.getDate();
        Date toYmd = getDate(fromYmd, colCnt);

        /*
         * 集計対象科目の決定
         */
        int acctFrom, acctTo;
        // 合計ならAccount指定なし
        if (acctComboBox.getSelectedIndex() < 1) {
            // Index 0 (or no selection) means all accounts: the widest id range the queries
            // accept.
            acctFrom = 0; acctTo = Integer.MAX_VALUE;
        } else {
            // Account指定あり
            Account acct = acctComboBox.getSelectedAccount();
            // Checked only when assertions are enabled: the selected account's marked text must
            // match the combo box item.
            assert acct.getMarkedAccount().equals(acctComboBox.getSelectedItem())
                : "acctComboBox の選択された文字列と同じはず！";
            // A single account gives a range of one id, from that id to that id.
            acctFrom = acct.getId(); acctTo = acct.getId();
        }

        /*
         *  日毎の集計
         */
        // 予実
        // 集計対象科目
        itemYmdTotalQry.setParameter("budgetFlg", budgetComboBox.getSelectedIndex());
        // The queries take an account id range, so a single account and all accounts use the same
        // query text.
        itemYmdTotalQry.setParameter("acctId1", acctFrom);
        itemYmdTotalQry.setParameter("acctId2", acctTo);
        // 集計対象ymd
        itemYmdTotalQry.setParameter("fromYmd", fromYmd);
        itemYmdTotalQry.setParameter("toYmd", toYmd);

        itemYmdTotalList.clear();
        // Clearing and refilling the observable list in place, rather than replacing it, keeps the
        // debug table binding attached.
        itemYmdTotalList.addAll(itemYmdTotalQry.getResultList());

        // The second query always takes the opposite flag: combo index 0 gives 1, and any other
        // index gives 0. The two lists therefore hold the two sides of the comparison.
        int budgetFlg = (budgetComboBox.getSelectedIndex() == 0) ? 1 : 0;
        budgetYmdTotalQry.setParameter("budgetFlg", budgetFlg);
        budgetYmdTotalQry.setParameter("acctId1", acctFrom);
        budgetYmdTotalQry.setParameter("acctId2", acctTo);
        budgetYmdTotalQry.setParameter("fromYmd", fromYmd);
        budgetYmdTotalQry.setParameter("toYmd", toYmd);

        budgetYmdTotalList.clear();
        // Holds the opposite-flag rows that sumUpMatrix adds into the budget rows.
        budgetYmdTotalList.addAll(budgetYmdTotalQry.getResultList());

        // Builds the matrix from the three reloaded lists and copies it into the table.
        setupTotal();
        // Selects the net balance row, which sits two rows after the last item.
        totalTable.setRowSelectionInterval(itemList.size() + 2, itemList.size() +2);

        // ブロック解除
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Released here, so a later selection or date change can refresh again.
        isBlocking = false;
    }

    /**
     * 指定した日付からoffsetセル分後の日付を返す.
     * @param date
     * @param offset
     * @return
     */
    protected Date getDate(Date date, int offset) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Mainの合計表を設定する.
     */
    private void setupTotal() {
        // The matrix has to be shaped, and the renderers rebuilt, before sumUpMatrix indexes into
        // it.
        initMatrix();
        sumUpMatrix();

        // マトリクス内容をtotalTableへ反映
        DefaultTableModel tm = (DefaultTableModel)totalTable.getModel();
        // すべての行を削除
        while (tm.getRowCount() > 0)
            tm.removeRow(0);
        // すべての行を追加
        for (Vector row : matrix)
            tm.addRow(row);

        // Titles and renderers go on after the rows are in place, because the column objects exist
        // only once the model has them.
        setColumnProperty();
    }

    /**
     * matrix初期化.
     */
    private void initMatrix() {
        // 既存の行データをすべてクリア
        for (Vector row : matrix)
            row.clear();
        // The old row vectors are emptied before the outer list is cleared, so no earlier totals
        // carry into the new build.
        matrix.clear();

        // matrix構築
        for (Item item : itemList) {
            // An item row is the marked item name followed by colCnt + 1 zeros; the last zero
            // becomes the row total.
            Vector row = new Vector<String>();
            row.add(item.getMarkedItem());
            for (int i = 0; i < colCnt + 1; i++)
                row.add(new BigDecimal(0));
            matrix.add(row);
        }

        // 合計行を追加
        String [] totalTitles;

        // 予実
        if (budgetComboBox.getSelectedIndex() == 0) {
            // The titles of the summary rows come from one comma-separated resource string, whose
            // variant depends on the budget combo box. sumUpMatrix needs at least seven titles,
            // since it writes up to itemList.size() + 6.
            totalTitles = rsm.getString("totalTable.title.row.total.actual").split(",");
        } else {
            totalTitles = rsm.getString("totalTable.title.row.total.budget").split(",");
        }
        // Summary rows start at index itemList.size(), in the order of the titles, each starting
        // at zero.
        for (int i = 0; i < totalTitles.length; i++) {
            Vector row = new Vector<String>();
            row.add(totalTitles[i]);
            for (int j = 0; j < colCnt + 1; j++)
                row.add(new BigDecimal(0));
            matrix.add(row);
        }

        // The label-renderer area is column 0, one column wide and matrix.size() - 1 rows high.
        Rectangle rect = new Rectangle(0,0,1,matrix.size() -1);
        // The last argument is itemList.size(), the index of the first summary row, which the
        // renderer takes so it can tell item rows from summary rows.
        totalTableRenderer = new StripeTotalRenderer(totalTable, rect, matrix.size() - totalTitles.length);
        totalTable.setDefaultRenderer(Object.class, totalTableRenderer);

        // for Number Column
        rect = new Rectangle(1,0,colCnt + 1,matrix.size());
        // The currency area spans columns 1 to colCnt + 1 over every row, and values are formatted
        // with the configured decimal formatter.
        currencyRenderer = new CurrencyStripeTotalRenderer(totalTable, rect, config.getDecimalFormatter(), matrix.size() - totalTitles.length);
    }

    /**
     * 合計表を集計する。
     */
    private void sumUpMatrix() {
        // Each per-date total of the selected flag adds into its item row and into several summary
        // rows. Offsets from itemList.size(): +0 non-expense totals, +1 expense totals, +2 net
        // balance, +6 flag-0 minus flag-1 balance.
        for (ItemYmdTotal iyt : itemYmdTotalList) {
            // 項目の合計
            int rowIdx = getRowIndex(iyt.getId());
            // The item row is found by searching itemList for the total's id; getRowIndex returns
            // -1 when the id is absent.
            Vector row = matrix.get(rowIdx);
            // The date maps to a column from 1 to colCnt, whichever period is shown first.
            int colIdx = getColIndex(iyt.getDate());
            BigDecimal cell = (BigDecimal)row.get(colIdx);
            // Item rows and the income and expense rows add absolute amounts; only the net rows
            // below use the signed balance.
            cell = cell.add(iyt.getAbsBalance());
            row.set(colIdx, cell);
            // 行の合計
            cell = (BigDecimal)row.get(row.size() -1);
            // An item row's total column is built up as the totals arrive. The summary rows get
            // theirs in the final loop instead.
            cell = cell.add(iyt.getAbsBalance());
            row.set(row.size() -1, cell);

            // 支出収入別の合計
            // 支出合計に追加するか？
            if (iyt.getExpenseFlg()) {
                // Expense totals go to row +1, all others to row +0.
                row = matrix.get(itemList.size() + 1);
            } else {
                row = matrix.get(itemList.size());
            }
            cell = (BigDecimal)row.get(colIdx);
            cell = cell.add(iyt.getAbsBalance());
            row.set(colIdx, cell);

            // 差引収支に足す
            row = matrix.get(itemList.size() + 2);
            // Signed balance, so income and expense offset each other. For example, 5000 of income
            // and -1200 of expense give a net of 3800.
            cell = (BigDecimal)row.get(colIdx);
            cell = cell.add(iyt.getBalance());
            row.set(colIdx, cell);

            // 予実差引合計に足す
            row = matrix.get(itemList.size() + 6);
            // Row +6 always ends as flag-0 balance minus flag-1 balance. With combo index 0, the
            // item query holds flag 0 and is added, and the budget loop subtracts flag 1;
            // otherwise the roles swap.
            cell = (BigDecimal)row.get(colIdx);
            // Index 0 means this list is the flag-0 side, so its balance is added as is.
            if (budgetComboBox.getSelectedIndex() == 0)
                cell = cell.add(iyt.getBalance());
            else
                cell = cell.add(iyt.getBalance().negate());
            row.set(colIdx, cell);
        }

        // budget 情報の集計
        for (BudgetYmdTotal bt : budgetYmdTotalList) {
            // 予算合計に追加するか？
            Vector row;
            // The opposite-flag totals fill rows +3 (not negative), +4 (negative) and +5 (signed
            // net).
            if (bt.getNegativeFlg()) {
                row = matrix.get(itemList.size() + 4);
            } else {
                row = matrix.get(itemList.size() + 3);
            }
            // Uses the same period mapping as the item totals, so both sides of the comparison
            // line up by column.
            int colIdx = getColIndex(bt.getDate());
            BigDecimal cell = (BigDecimal)row.get(colIdx);
            // Absolute amount, matching how rows +0 and +1 are built for the other side.
            cell = cell.add(bt.getAbsBalance());
            row.set(colIdx, cell);

            // 予算差引収支に足す
            row = matrix.get(itemList.size() + 5);
            cell = (BigDecimal)row.get(colIdx);
            // Signed balance into the net row of the opposite flag.
            cell = cell.add(bt.getBalance());
            row.set(colIdx, cell);

            // 予実差引合計に足す
            row = matrix.get(itemList.size() + 6);
            // The opposite-flag contribution to row +6, with the reverse sign of the item loop so
            // the row stays flag 0 minus flag 1.
            cell = (BigDecimal)row.get(colIdx);
            if (budgetComboBox.getSelectedIndex() == 0)
                cell = cell.add(bt.getBalance().negate());
            else
                cell = cell.add(bt.getBalance());
            row.set(colIdx, cell);
        }

        /* 合計行の列合計を求める */
        for (int rowIdx = itemList.size(); rowIdx < itemList.size() + 7; rowIdx++) {
            // 合計行7行すべてに適用
            Vector row = matrix.get(rowIdx);
            // Each of the seven summary rows gets its total column as the sum of its period cells.
            BigDecimal total = new BigDecimal(0);
            // Column 0 is the label and column colCnt + 1 the total itself, so only columns 1 to
            // colCnt are added.
            for (int colIdx = 1; colIdx < colCnt + 1; colIdx++) {
                total = total.add((BigDecimal)row.get(colIdx));
            }
            // Overwrites the total column, which neither loop above writes for summary rows.
            row.set(row.size() -1, total);
        }
    }

    /**
     * カラムのプロパティ設定
     */
    private void setColumnProperty() {
        // The calendar starts at the first shown period and moves one cell span per column, so
        // each header names the period of its column.
        Calendar cal = Calendar.getInstance();
        cal.setTime(calNaviPanel.getDate());
        // Pattern for the period headers; showBarGraph and showLineGraph use the same pattern and
        // stepping, so chart categories match the headers.
        String format = getColumnFormat();
        DateFormat df = new SimpleDateFormat(format);

        TableColumnModel cm = totalTable.getColumnModel();
        // Walks every model column: 0 is the label, 1 to colCnt are periods, and colCnt + 1 is the
        // total.
        for (int i = 0; i < colCnt + 2; i++) {
            TableColumn c = cm.getColumn(i);
            // Header text chosen by position.
            if (i == 0) {
                c.setHeaderValue(rsm.getString("totalTable.title.item"));
            } else if (i == colCnt + 1) {
                c.setHeaderValue(rsm.getString("totalTable.title.colTotal"));
            } else {
                c.setHeaderValue(df.format(cal.getTime()));
            }
            // Column 0 keeps the default renderer installed in initMatrix.
            if (i == 0) {
                // "Items"列のレンダラは、すでに設定済み
            } else {
                // The renderer is set again on each refresh because initMatrix made a new one.
                c.setCellRenderer(currencyRenderer);
                // Advances one period per numeric column. The step after the last period column
                // feeds no header.
                cal.add(getCalendarSpanOfCell(), 1);
            }
        }

        // ヘッダ行を画面上でも変更するため
        totalTable.getTableHeader().repaint();
    }

    /**
     * itemListから、指定したIDの場所(row)を求める
     * @param id
     * @return 見つからなければ -1
     */
    private int getRowIndex(Integer id) {
        // Linear search by id over itemList, so an item's row matches its position in the list.
        int row;
        // Integer.equals compares values; == would compare boxed identities.
        for (row = 0; row < itemList.size(); row++) {
            if (itemList.get(row).getId().equals(id))
                break;
        }
        // Running off the end means the id was not found.
        if (row == itemList.size()) {
            // ERROR
            row = -1;
        }

        // A value from 0 to itemList.size() - 1, or -1 when the id is absent.
        return row;
    }

    /**
     * 指定日付に対応する列の場所(col)を求める（1から始まる）
     * @param date
     * @return
     */
    private int getColIndex(Date date) {
        // 現在表示中の先頭日付における、日付配列のoffset値を求める
        int offset = colCnt - dateToColumnIndex(calNaviPanel.getDate());
        // 指定日付の日付配列インデックスを求め、offset分進める
        int colIdx = dateToColumnIndex(date);
        // Rotates the raw index so the first shown period lands at 0; colCnt has to be positive
        // for the modulo. For example, with colCnt 12 and a first period at index 3, the offset is
        // 9: index 3 gives (3+9)%12 = 0, and index 2 gives 11.
        colIdx = (colIdx + offset) % colCnt;

        // 先頭の項目列分、一つ移動
        colIdx++;

        // One past the rotated index, because column 0 holds the label: from 1 to colCnt.
        return colIdx;
    }

    protected int dateToColumnIndex(Date date) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * コラムの書式
     */
    protected String getColumnFormat() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * セルあたりのCalendarフィールド
     * @return
     */
    protected int getCalendarSpanOfCell() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * カテゴリーラベル
     */
    protected String getCategoryLabel() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 印刷する
     */
    @Action
    public void printTable() {
        // Header MessageFormatのための文字列を整形
        String title = getTitle();
        // The texts of the current budget view, account and term are formatted into the printed
        // page header.
        String budget = (String)budgetComboBox.getSelectedItem();
        String acct;
        // For "all accounts" the entry text is printed; otherwise the account's own name is
        // printed rather than its marked form.
        if (acctComboBox.getSelectedIndex() == 0) {
            acct = (String)acctComboBox.getSelectedItem();
        } else {
            acct = acctComboBox.getSelectedAccount().getAccount();
        }
        // The term text as the navigation panel shows it.
        String date = calNaviPanel.getTermText();
        // JTable.print passes the page number to both formats as argument {0}. Braces and
        // apostrophes in the inserted title, budget, account or term text are quoted, so they
        // print as written.
        String header = rsm.getString("printHeader", title, budget, acct, date);
        // Header, Footer の MessageFormat
        MessageFormat hmf = new MessageFormat(header.replace("'", "''").replace("{", "'{'"));
        // The footer is used as written, so any {0} in it becomes the page number.
        MessageFormat fmf = new MessageFormat(rsm.getString("printFooter"));

        // PrintRequestAttributeSetを初期化
        PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        // A4 LANDSCAPEの設定
        attr.add(OrientationRequested.LANDSCAPE);
        // 用紙セットして
        attr.add(MediaSizeName.ISO_A4);

        // Landscape A4, fit to page width, with the print dialog shown and the printing run
        // interactively.
        try {
            // 印刷ダイアログ表示
            totalTable.print(JTable.PrintMode.FIT_WIDTH, hmf, fmf, true, attr, true);
        } catch (PrinterException ex) {
            // Print failures and a missing display are logged and shown in a message box, not
            // passed to the caller.
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(
                    null, ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
        } catch (HeadlessException ex) {
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(
                    null, ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    // 選択した個所に対応する円グラフを表示
    private void showPieGraph(int row, int col) {
        // 集計対象科目
        int acctFrom, acctTo;
        // 合計ならAccount指定なし
        if (acctComboBox.getSelectedIndex() < 1) {
            // Same account range rule as refreshTotal, so the pie chart breaks down the same data
            // as the clicked cell.
            acctFrom = 0; acctTo = Integer.MAX_VALUE;
        } else {
            // Account指定あり
            Account acct = acctComboBox.getSelectedAccount();
            assert acct.getMarkedAccount().equals(acctComboBox.getSelectedItem())
                : "acctComboBox の選択された文字列と同じはず！";
            acctFrom = acct.getId(); acctTo = acct.getId();
        }

        // 集計対象 Date From To
        Date fromDate, toDate;
        // Columns beyond colCnt can only be the row total column, which covers the whole shown
        // span.
        if (col > colCnt) {
            // 合計コラムなら全期間
            fromDate = calNaviPanel.getDate();
            // The same end date that refreshTotal uses.
            toDate = getDate(fromDate, colCnt);

        } else {
            // 選択したコラムの期間
            fromDate = getDate(calNaviPanel.getDate(), col - 1);
            // A period column spans one cell: column 3, for example, starts two cells after the
            // first shown date and ends one cell later.
            toDate = getDate(fromDate, 1);
        }

        /*
         * グラフタイトルの設定とデータ取得
         */
        String chartTitle = "";
        // Each result row is an Object[] of a key, an income sum and an expense sum.
        ArrayList results;
        // 選択行が、科目なら
        if (row < itemList.size()) {
            // Descからのグラフ
            chartTitle = rsm.getString("pieChart.subTitle", itemList.get(row).getItem());
            // An item row is broken down by description for that item.
            results = (ArrayList) queryDesc(row, col, acctFrom, acctTo, fromDate, toDate);
        } else {
            // Item(Total)からのグラフ
            // 行タイトルの先頭2文字を除く
            chartTitle = rsm.getString("pieChart.subTitle",
                totalTable.getValueAt(row, 0).toString().trim().substring(2));
            // A summary row is broken down by item; the title drops the first two characters of
            // the trimmed label.
            results = (ArrayList) queryItem(row, col, acctFrom, acctTo, fromDate, toDate);
        }

        /*
         * 取得データを datasetに移して、表示準備する
         */
        DefaultPieDataset data = new DefaultPieDataset();
        // One slice per result row.
        for (Object obj : results) {
            Object [] fields = (Object [])obj;
            // 絶対値
            BigDecimal income = (BigDecimal)((fields[1] == null) ? new BigDecimal(0) : fields[1]);
            BigDecimal expense =(BigDecimal)((fields[2] == null) ? new BigDecimal(0) : fields[2]);
            // A slice is the absolute net of its key. For example, income 0 and expense 1200 give
            // 1200, and income 300 and expense 500 give 200.
            data.setValue((Comparable) fields[0], income.subtract(expense).abs());
        }

        /*
         * ChartPanelを作成と、ChartFrameへの設定・表示
         */
        Font fontTitle = new Font("Monospaced", Font.BOLD, 18);
        Font font = new Font("Monospaced", Font.PLAIN, 12);

        // Pie chart without legend, with tooltips and without URLs; the slice labels carry the
        // keys instead.
        JFreeChart chart = org.jfree.chart.ChartFactory.createPieChart(
                chartTitle, data, false, true, false);
        // The sort comes after the chart is created; it reorders the dataset the chart reads, so
        // the largest slices come first.
        data.sortByValues(SortOrder.DESCENDING);

        PiePlot plot = (PiePlot)chart.getPlot();
        chart.getTitle().setFont(fontTitle);
        plot.setLabelFont(font);
        // {0}=キー {1}=値 {2}=割合
        plot.setLabelGenerator(
            new StandardPieSectionLabelGenerator(
                "{0}={1}({2})"));

        String frameTitle = rsm.getString("pieChart.title");
        // A separate frame, centred on the main application window and shown through the
        // application.
        ChartFrame frame = new ChartFrame(frameTitle, chart);
        frame.setName("pieChart.frameName");
        frame.pack();

        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        frame.setLocationRelativeTo(mainFrame);
        ObvitoApp.getApplication().show(frame);
    }

    // 選択した個所に対応するDescの円グラフ表示用のデータ取得
    private List queryDesc (int row, int col, int acctFrom, int acctTo, Date fromDate, Date toDate) {
        // Sums by description for one item, over the clicked period and account range.
        Query qry = eman.createQuery(rsm.getString("descTotal.query"));
        // The combo index is used directly as the flag, as in the item query of refreshTotal.
        qry.setParameter("budgetFlg", budgetComboBox.getSelectedIndex());
        qry.setParameter("itemId", itemList.get(row).getId());
        qry.setParameter("acctId1", acctFrom);
        qry.setParameter("acctId2", acctTo);
        qry.setParameter("fromYmd", fromDate);
        qry.setParameter("toYmd", toDate);

        return qry.getResultList();
    }

    // 選択した個所に対応するItemの円グラフ表示用のデータ取得
    private List queryItem (int row, int col, int acctFrom, int acctTo, Date fromDate, Date toDate) {
        // The query filters by flag and by expense flag, both derived from which summary row was
        // clicked.
        Query qry = eman.createQuery(rsm.getString("itemTotal.query"));
        int budgetFlg;
        // Rows +0 and +1 come from the item query, whose flag equals the combo index; the others
        // take the opposite flag. For example, with index 0 and 10 items, row 14 (+4) gives flag
        // 1.
        if (budgetComboBox.getSelectedIndex() == 0) {
            // With combo index 0 the item-side rows use flag 0.
            budgetFlg = (row == itemList.size() || row == itemList.size() +1) ? 0 : 1;
        } else {
            budgetFlg = (row == itemList.size() || row == itemList.size() +1) ? 1 : 0;
        }
        // Rows +0 and +3 hold non-expense, non-negative totals and query with expense flag 0; any
        // other row uses 1.
        int expenseFlg = (row == itemList.size()+0 || row == itemList.size()+3) ? 0 : 1;

        qry.setParameter("budgetFlg", budgetFlg);
        qry.setParameter("expenseFlg", expenseFlg);
        qry.setParameter("acctId1", acctFrom);
        qry.setParameter("acctId2", acctTo);
        qry.setParameter("fromYmd", fromDate);
        qry.setParameter("toYmd", toDate);

        return qry.getResultList();
    }

    // 選択した個所に対応する棒グラフを表示
    private void showBarGraph(final int rowIdx, final int colIdx) {

        // The clicked item row is read from the matrix, so the bars show the same values as the
        // table.
        Vector row = matrix.get(rowIdx);

        // Starts at the first shown period, like the headers in setColumnProperty.
        Calendar cal = Calendar.getInstance();
        // カラムで一番左のセルに対応した年月日のCalendarをセット
        cal.setTime(calNaviPanel.getDate());
        // Same header pattern as the table, so bar categories match the column titles.
        String format = getColumnFormat();
        DateFormat df = new SimpleDateFormat(format);

        /*
         * row(0)の項目名からチャートのタイトルを作り、
         * row(1..colCnt)の値をチャートのデータにする
         */
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        String title = "";
        // Cell 0 gives the title, cells 1 to colCnt give one bar each, and the total column is
        // left out.
        for (int i = 0; i < row.size(); i++) {
            // The title drops the first two characters of the trimmed label, as the pie and line
            // charts do.
            if (i == 0) {
                // Item名
                title = (String)row.get(i);
                // 先頭2文字を除く
                title = title.trim().substring(2);
            } else if (i <= colCnt) {
                // カラム名
                BigDecimal value = (BigDecimal)row.get(i);
                // The category is the period label of this column.
                String category = df.format(cal.getTime());
                // A single unnamed series, so every bar shares one colour.
                data.addValue(value, "", category);  // to barchart
                // Steps the calendar one cell span, in step with the column index.
                cal.add(getCalendarSpanOfCell(), 1);
            }
        }

        /*
         * ChartPanelを作成と、ChartFrameへの設定・表示
         */
        Font fontTitle = new Font("Monospaced", Font.BOLD, 18);
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        String valueLabel = rsm.getString("barChart.valueLabel"); // Value軸のlabel
        // Vertical bar chart without legend, tooltips or URLs.
        JFreeChart chart = ChartFactory.createBarChart(
            title, "", valueLabel, data, PlotOrientation.VERTICAL, false, false, false);
        CategoryPlot plot = chart.getCategoryPlot();
        chart.getTitle().setFont(fontTitle);
        plot.getRangeAxis().setLabelFont(font);
        plot.getDomainAxis().setTickLabelFont(font);

        /* Barに値を表示する */
        BarRenderer renderer = (BarRenderer)plot.getRenderer();
        // Each bar shows its value, placed with the default label position.
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition());
        renderer.setBaseNegativeItemLabelPosition(new ItemLabelPosition());

        String frameTitle = rsm.getString("barChart.title");
        ChartFrame frame = new ChartFrame(frameTitle, chart);
        frame.setName("barChart.frameName");
        frame.pack();

        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        frame.setLocationRelativeTo(mainFrame);
        ObvitoApp.getApplication().show(frame);
    }

    // 選択した個所に対応する折れ線グラフを表示
    private void showLineGraph(int rowIdx, int colIdx) {

        // 選択行と、3行離れた対応する行を取得
        Vector row1 = matrix.get(rowIdx);
        // The partner row is three rows away: rows +0 to +2 pair with +3 to +5, and rows from +3
        // on pair three rows back. For example, with 10 items, row 11 pairs with 14 and row 16
        // with 13.
        Vector row2;
        // Rows below itemList.size() + 3 look forward, the others look back.
        if (rowIdx < itemList.size() + 3) {
            row2 = matrix.get(rowIdx +3);
        } else {
            row2 = matrix.get(rowIdx -3);
        }

        // Starts at the first shown period, so the categories match the table headers.
        Calendar cal = Calendar.getInstance();
        // カラムで一番左のセルに対応した年月日のCalendarをセット
        cal.setTime(calNaviPanel.getDate());
        String format = getColumnFormat();
        DateFormat df = new SimpleDateFormat(format);

        /*
         * row1&row2(0)の項目名からシリーズ名とチャートのタイトルを作り、
         * row1&row2(1..colCnt)の値をチャートのデータにする
         */
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        String title = "";
        String series1 = "";
        String series2 = "";
        // Both rows are walked together; they have equal length because initMatrix builds every
        // row the same way.
        for (int i = 0; i < row1.size(); i++) {
            if (i == 0) {
                // Item名
                series1 = (String)row1.get(i);
                // 先頭2文字を除く
                series1 = series1.trim().substring(2);
                series2 = (String)row2.get(i);
                series2 = series2.trim().substring(2);

                // The chart is titled after the clicked row, and each series is named from its
                // trimmed label.
                title = series1;
            } else if (i <= colCnt) {
                // カラム名
                String category = df.format(cal.getTime());

                BigDecimal value1 = (BigDecimal)row1.get(i);
                BigDecimal value2 = (BigDecimal)row2.get(i);

                // Two series per period category, one for each row.
                data.addValue(value1, series1, category);  // to linechart
                data.addValue(value2, series2, category);  // to linechart

                cal.add(getCalendarSpanOfCell(), 1);
            }
        }

        /*
         * ChartPanelを作成と、ChartFrameへの設定・表示
         */
        Font fontTitle = new Font("Monospaced", Font.BOLD, 18);
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        String valueLabel = rsm.getString("lineChart.valueLabel"); // Value軸のlabel
        // A legend is turned on because two series are drawn.
        JFreeChart chart = ChartFactory.createLineChart(
            title, "", valueLabel, data,
            PlotOrientation.VERTICAL, true, false, false);
        CategoryPlot plot = chart.getCategoryPlot();
        chart.getTitle().setFont(fontTitle);
        chart.getLegend().setItemFont(font);
        plot.getRangeAxis().setLabelFont(font);
        plot.getDomainAxis().setTickLabelFont(font);

        /* Lineに値を表示する */
        LineAndShapeRenderer renderer = new LineAndShapeRenderer();
        // Each point shows its value at the default label position.
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition());
        renderer.setBaseNegativeItemLabelPosition(new ItemLabelPosition());
        // Replaces the chart's default renderer, so the item labels above apply.
        plot.setRenderer(renderer);

        String frameTitle = rsm.getString("lineChart.title");
        ChartFrame frame = new ChartFrame(frameTitle, chart);
        frame.setName("lineChart.frameName");
        frame.pack();

        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        frame.setLocationRelativeTo(mainFrame);
        ObvitoApp.getApplication().show(frame);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private obvito.misc.AcctComboBox acctComboBox;
    private obvito.misc.BudgetComboBox budgetComboBox;
    /**
     * Per-date totals of the flag opposite the combo selection, refilled by refreshTotal.
     */
    private java.util.List<BudgetYmdTotal> budgetYmdTotalList;
    private javax.persistence.Query budgetYmdTotalQry;
    /**
     * Supplies the first shown date and the term text, and its property changes trigger refreshes.
     */
    protected obvito.misc.CalNaviPanel calNaviPanel;
    private javax.swing.JButton closeButton;
    private obvito.misc.DateRenderer dateRenderer;
    private javax.swing.JSplitPane debugSplitPane;
    /**
     * The current items, in the order of the matrix item rows; refreshTotal reloads it before the
     * matrix is built.
     */
    private java.util.List<obvito.entity.Item> itemList;
    private javax.persistence.Query itemQry;
    private javax.swing.JScrollPane itemScrollPane;
    private javax.swing.JTable itemTable;
    /**
     * Per-date totals for the selected flag and account range, refilled by refreshTotal.
     */
    private java.util.List<ItemYmdTotal> itemYmdTotalList;
    private javax.persistence.Query itemYmdTotalQry;
    private javax.swing.JScrollPane itemYmdTotalScrollPane;
    private javax.swing.JTable itemYmdTotalTable;
    private javax.swing.JSplitPane mainSplitPane;
    private javax.swing.JPanel naviPanel;
    private javax.swing.JButton printButton;
    private javax.swing.JPanel spacePanel;
    private javax.swing.JScrollPane totalScrollPane;
    private javax.swing.JTable totalTable;
    /**
     * Owns the bindings of the two debug tables.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
