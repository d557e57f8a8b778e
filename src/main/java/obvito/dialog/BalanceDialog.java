/*
 * Shows twelve months of account balances in a Swing dialog, with totals and a comparison against
 * the other choice of the budget combo box. The constructor builds the widgets, queries and empty
 * table columns while isBlocking holds off refreshes, then calls refreshAll; later refreshes come
 * from the combo box action or a calendar-navigator property change. refreshAll reloads the JPA
 * results, then setupTotal rebuilds the shared matrix in a fixed order (initMatrix, detail,
 * budget, totals) and loads it into totalTable. Double-clicking a linkable cell opens a JFreeChart
 * line chart of that row, and printTable prints the table.
 */
package obvito.dialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvito.Config;
import obvito.ObvitoApp;
import obvito.entity.Account;
import obvito.misc.CalNaviPanel;
import obvito.misc.CalendarManager;
import obvito.misc.CurrencyStripeTotalRenderer;
import obvito.misc.StripeTotalRenderer;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Monthly balance total dialog bean
 */
public class BalanceDialog extends javax.swing.JDialog {
        
    /**
     * Number of month columns in the total table.
     */
    private static final int colCnt = 12;
    
    /**
     * Entity manager that every query in this dialog is created from; init replaces it with the
     * one it is given.
     */
    private EntityManager eman;
    /**
     * Supplies the decimal formatter that initMatrix hands to the currency renderer of the month
     * columns.
     */
    private Config config;
    private Logger logger = Logger.getLogger("obvito");
    /**
     * Re-entry guard: while true, refreshAll and calNaviPanelPropertyChange return at once. It is
     * true during construction, so navigator changes made by init cannot refresh before the table
     * has columns. It is also true while refreshAll runs, so a nested refresh is skipped.
     */
    private boolean isBlocking;

    /**
     * Date helper used for first-of-month, year-shift and month-field lookups.
     */
    private CalendarManager calman;

    /**
     * Resource map of this dialog; source of the query strings, row titles, header formats,
     * minimum sizes and print and chart texts.
     */
    private ResourceMap rsm;

    /**
     * Table data shared by all the sumUp methods. Column 0 holds a row label and columns 1..colCnt
     * hold BigDecimal month values. Rows are one per entry of acctBalanceList, in list order,
     * followed by one row per configured total title.
     */
    private Vector<Vector> matrix;

    /**
     * Native query mapped to "AcctBalance". Parameter 1 is the combo box index and parameter 2 is
     * the first month's date; each result is an Object[] that AcctBalance unpacks.
     */
    private Query acctBalanceQry;

    /**
     * Opening balances of the two budget rows, read in refreshAll from the budget balance query;
     * they are never null when the sums run.
     */
    private BigDecimal budgetAssetBalance;
    private BigDecimal budgetDebtBalance;

    /**
     * Recreated by every initMatrix call, which is why setColumnProperty must assign it to the
     * month columns again after each rebuild.
     */
    private CurrencyStripeTotalRenderer currencyRenderer;
    private StripeTotalRenderer totalTableRenderer;
    
    /**
     * gui use.
     * Main Program
     * @param args
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Stand-alone launcher with its own entity manager. The parent frame title
                // "testFrame" is what closeDialog checks to end the JVM instead of only disposing.
                EntityManager eman = Persistence.createEntityManagerFactory("obvitoPU").createEntityManager();
                Config config = new Config();
                BalanceDialog dialog = new BalanceDialog(new javax.swing.JFrame("testFrame"), true, eman, config, new Date());
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the window in this launcher ends the process, because nothing
                        // else keeps it running.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    /**
     * init components and setup tables.
     * 
     * @param parent
     * @param modal
     * @param eman
     * @param config
     * @param date
     */
    public BalanceDialog(java.awt.Frame parent, boolean modal, EntityManager eman, Config config, Date date) {
        // Order matters: rsm must be set before initComponents, which reads it for the balance
        // query. isBlocking stays true through init and initTable so that no refresh runs against
        // a table without columns. refreshAll runs only after it is cleared.
        super(parent, modal);
        this.eman = eman;
        this.config = config;
        
        rsm = Application.getInstance(ObvitoApp.class).getContext().getResourceMap(BalanceDialog.class);
        calman = new CalendarManager();
        matrix = new Vector<Vector>();
        
        isBlocking = true;
        initComponents();
        init(eman, date);
        initTable();
        // The print action stays wired through printButton's action, but the button itself is
        // hidden.
        printButton.setVisible(false);
        isBlocking = false;

        /**
         * event listeners
         */
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                // Clamps the dialog to the minimum width and height from the resources. Each
                // dimension is raised separately, so a 300x900 window with a minimum of 640x480
                // becomes 640x900.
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
        
        // refresh display data
        refreshAll();

        // The lower pane of mainSplitPane holds debug tables of the raw query rows; a zero divider
        // and a hidden pane keep them out of view.
        mainSplitPane.setDividerSize(0);
        debugSplitPane.setVisible(false);
    }
    
    /**
     * initialize queries and the navigation panel
     * @param eman
     * @param date
     */
    public void init(EntityManager eman, Date date) {
        // Builds fresh copies of the three queries from the same resource keys that initComponents
        // already used. It then points the navigator at the first month shown: the period is one
        // year, stepping by a month and jumping by a year.
        this.eman = eman;

        // acct balance query
        this.acctBalanceQry = eman.createNativeQuery(rsm.getString("acctBalanceQuery"), "AcctBalance");
        
        // acct ymd total query
        this.acctYmdTotalQry = eman.createQuery(rsm.getString("acctYmdTotalQry.query"));

        // budget ymd total query
        this.budgetYmdTotalQry = eman.createQuery(rsm.getString("budgetYmdTotalQry.query"));

        // refreshAll reads the navigator date back as fromYmd, and it becomes the month of column
        // 1.
        Date wkdate = calman.getFirstDayOfMonth(date, 1);
        calNaviPanel.setDate(calman.getYear(wkdate, -1));
        calNaviPanel.setShiftSpan(CalNaviPanel.ShiftSpan.MONTH);
        calNaviPanel.setJumpSpan(CalNaviPanel.ShiftSpan.YEAR);
        calNaviPanel.setMode(CalNaviPanel.Mode.YEAR);
    }
    
    /**
     * Initialize totalTable.
     */
    public void initTable() {
        // initialize table header
        Vector<String> header = new Vector<String>();

        // Column title row
        header.add("");
        // One label column plus colCnt month columns, 13 in all. setColumnProperty fetches columns
        // 0..12 by index, so this count must match it. The titles stay blank until that method
        // sets them.
        for (int i = 0; i < colCnt; i++) {
            header.add("");
        }
        // Replacing the data vector gives the model zero rows and the new column set; rows are
        // added only by setupTotal.
        DefaultTableModel tm = (DefaultTableModel) totalTable.getModel();
        tm.setDataVector(new Vector(), header);
    }
    
    /**
     * Bound as the action of budgetComboBox, so choosing a mode runs it directly; navigator
     * changes reach it through calNaviPanelPropertyChange.
     */
    @org.jdesktop.application.Action
    public void refreshAll() {
        if (isBlocking) {
            return;
        }
        isBlocking = true;

        // shows wait cursor
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        // The combo box index goes straight in as the budget flag: 0 selects the actual figures
        // and any other index the budget figures.
        acctBalanceQry.setParameter(1, budgetComboBox.getSelectedIndex());
        acctBalanceQry.setParameter(2, calNaviPanel.getDate(), TemporalType.DATE);
        // The list is refilled in place rather than replaced, because the sums, the row lookup and
        // the graph all read this same list object.
        acctBalanceList.clear();
        acctBalanceList.addAll(acctBalanceQry.getResultList());
        acctTable.setModel(new BalanceDialog.AcctBalanceTableModel(acctBalanceList));

        Date fromYmd = calNaviPanel.getDate();
        Date toYmd = calman.getYear(fromYmd, 1);
        
        // acct ymd Total query
        acctYmdTotalQry.setParameter("budgetFlg", budgetComboBox.getSelectedIndex());
        // The range runs from the navigator date to one year later, matching the twelve columns.
        acctYmdTotalQry.setParameter("fromYmd", fromYmd);
        acctYmdTotalQry.setParameter("toYmd", toYmd);
        acctYmdTotalList.clear();
        acctYmdTotalList.addAll(acctYmdTotalQry.getResultList());
        
        // budget ymd total query
        int budgetFlg = (budgetComboBox.getSelectedIndex() == 0 ? 1 : 0);
        // The budget rows always use the opposite flag to the combo box: actual mode (index 0)
        // compares against flag 1, and budget mode compares against flag 0.
        budgetYmdTotalQry.setParameter("budgetFlg", budgetFlg);
        budgetYmdTotalQry.setParameter("fromYmd", fromYmd);
        budgetYmdTotalQry.setParameter("toYmd", toYmd);
        budgetYmdTotalList.clear();
        budgetYmdTotalList.addAll(budgetYmdTotalQry.getResultList());

        // select budget_flg balance query
        budgetAssetBalance = new BigDecimal(0);
        // Each result row is [debt flag, balance]. A null balance counts as zero, flag 0 sets the
        // asset opening and any other flag sets the debt opening. If two rows share a flag, the
        // later one wins, and a flag with no row keeps zero.
        budgetDebtBalance = new BigDecimal(0);
        Query qry = eman.createNativeQuery(rsm.getString("budgetBalanceQuery"));
        qry.setParameter(1, budgetFlg);
        qry.setParameter(2, calNaviPanel.getDate(), TemporalType.DATE);
        List list = qry.getResultList();
        for (Object obj : list) {
            Object[] row = (Object[]) obj;
            Integer debtFlg = (Integer) row[0];
            BigDecimal balance = (BigDecimal) row[1];
            if (balance == null) {
                balance = new BigDecimal(0);
            }
            if (debtFlg == 0) {
                budgetAssetBalance = balance;
            } else {
                budgetDebtBalance = balance;
            }
        }

        // Setup total table rows and headers.
        setupTotal();

        // Selects the net total row, which sits two rows after the account rows. With 5 accounts
        // that is row 7, after asset row 5 and debt row 6.
        totalTable.setRowSelectionInterval(acctBalanceList.size() + 2, acctBalanceList.size() + 2);

        // shows default cursor
        setCursor(Cursor.getDefaultCursor());

        isBlocking = false;
    }
    
    /**
     * setup total table
     */
    private void setupTotal() {
        // The matrix is rebuilt and summed first, then the table rows are swapped.
        // setColumnProperty runs last because it needs the currencyRenderer that initMatrix has
        // just created.
        initMatrix();
        sumUpMatrix();

        // Rows are removed one at a time from index 0 until the model is empty, then the new
        // matrix rows are appended in order, so table row indexes equal matrix indexes.
        DefaultTableModel tm = (DefaultTableModel) totalTable.getModel();
        while (tm.getRowCount() > 0) {
            tm.removeRow(0);
        }
        for (Vector row : matrix) {
            tm.addRow(row);
        }

        setColumnProperty();
    }
    
    /**
     * init total matrix.
     */
    private void initMatrix() {
        // Empties every old row vector and then the matrix itself before new rows are added.
        for (Vector row : matrix) {
            row.clear();
        }
        matrix.clear();

        // 口座名行
        for (Object obj : acctBalanceList) {
            // Each account row starts at zero in all months and is labelled with the account's
            // marked name; sumUpMatrixDetail later fills the values in the same order.
            AcctBalance ab = new AcctBalance(obj);

            Vector row = new Vector();
            row.add(ab.getAccount().getMarkedAccount());
            for (int i = 0; i < colCnt; i++) {
                row.add(new BigDecimal(0));
            }
            matrix.add(row);
        }
        // 合計行
        String[] totalTitles;
        
        // The total row titles are one comma-separated resource string per mode. The sum methods
        // read rows up to account count plus 6, so each string must split into at least seven
        // titles.
        if (budgetComboBox.getSelectedIndex() == 0) {
            totalTitles = rsm.getString("totalTable.title.row.total.actual").split(",");
        } else {
            totalTitles = rsm.getString("totalTable.title.row.total.budget").split(",");
        }
        for (int i = 0; i < totalTitles.length; i++) {
            Vector row = new Vector();
            row.add(totalTitles[i]);
            for (int j = 0; j < colCnt; j++) {
                row.add(new BigDecimal(0));
            }
            matrix.add(row);
        }

        // Both renderers are built from the current layout, with the last constructor argument
        // being the index where total rows begin. For example, 5 accounts and 7 titles give a
        // 12-row matrix and a value of 5. The stripe renderer becomes the default for every cell
        // and also decides which cells are linkable on double click.
        Rectangle rect = new Rectangle(0, 0, 1, matrix.size() - 1);
        totalTableRenderer = new StripeTotalRenderer(totalTable, rect, (matrix.size() - totalTitles.length));
        totalTable.setDefaultRenderer(Object.class, totalTableRenderer);
        
        rect = new Rectangle(-1, -1, 0, 0);
        currencyRenderer = new CurrencyStripeTotalRenderer(totalTable, rect, config.getDecimalFormatter(), (matrix.size() - totalTitles.length));
    }

    /**
     * Set column properties of total table
     */
    private void setColumnProperty() {
        // Titles the month columns from the navigator date, adding one month per column with the
        // pattern from the resources. A start in April gives April through March of the next year.
        // Every month column also gets the currency renderer.
        Calendar cal = Calendar.getInstance();
        cal.setTime(calNaviPanel.getDate());
        String format = rsm.getString("totalTable.column.format.year");
        DateFormat df = new SimpleDateFormat(format);

        TableColumnModel cm = totalTable.getColumnModel();
        for (int i = 0; i < colCnt + 1; i++) {
            TableColumn c = cm.getColumn(i);
            if (i == 0) {
                c.setHeaderValue(rsm.getString("totalTable.title.account"));
            } else {
                c.setHeaderValue(df.format(cal.getTime()));
                c.setCellRenderer(currencyRenderer);
                cal.add(Calendar.MONTH, 1);
            }
        }
        // Header values are changed directly on the columns without a model event, so the header
        // is repainted explicitly.
        totalTable.getTableHeader().repaint();
    }

    /**
     * set all total matrix.
     */
    private void sumUpMatrix() {
        // Order is required: the totals step reads the account rows written by the detail step and
        // the budget rows written by the budget step.
        sumUpMatrixDetail();
        sumUpMatrixBudget();
        sumUpMatrixTotal();
    }
    
    /**
     * Account's monthly balance total.
     */
    private void sumUpMatrixDetail() {
        // set Detail (Account's monthly balance total)
        int rowIdx = 0;
        // Walks acctYmdTotalList with one forward-only iterator across all accounts and months.
        // The list must therefore be ordered the way the accounts are (debt flag, then seq) and by
        // date within each account; an entry passed over is never looked at again.
        Calendar cal = Calendar.getInstance();

        // The current entry is carried across accounts and months; null means the list is used up,
        // and the remaining cells only carry balances forward.
        ListIterator<AcctYmdTotal> iter = acctYmdTotalList.listIterator();
        AcctYmdTotal ayt = null;
        if (iter.hasNext()) {
            ayt = iter.next();
            logger.finest("==> current data: " + ayt.toString());
        }
        logger.finest("==== 口座の毎月の残高集計 ====");
        for(Object obj : acctBalanceList) {
            AcctBalance ab = new AcctBalance(obj);
            logger.finest("Accout: " + ab.getAccount().getId() + " : " + ab.getAccount().getMarkedAccount());

            Vector row = matrix.get(rowIdx);
            
            cal.setTime(calNaviPanel.getDate());
            for(int colIdx = 1; colIdx < colCnt + 1; colIdx++) {
                Date calDate = cal.getTime();
                logger.finest("  Month: " + calDate);

                // add initial cell
                if (colIdx == 1) {
                    // Column 1 starts from the account's opening balance (income minus expense)
                    // and later columns start from the previous month, so each cell is a running
                    // month-end balance. Opening 1000 with +200 in April and -50 in June gives
                    // 1200, 1200 and 1150 for April to June, and 1150 after that.
                    addCell(row, colIdx, ab.getBalance());
                } else {
                    addCell(row, colIdx, (BigDecimal)row.get(colIdx - 1));
                }

                // Entries are consumed only while they share the account's debt flag and have a
                // seq no greater than the account's seq. The walk stops at the first entry whose
                // month is later than this column, leaving it for the next column or account.
                while (ayt != null && ab.getAccount().getDebtFlg() == ayt.getDebtFlg() && ab.getAccount().getSeq() >= ayt.getSeq()) {
                    // set time to '00:00:00.000'.
                    Date aytDate = calman.getFirstDayOfMonth(ayt.getDate());

                    // compare with calDate
                    if (calDate.compareTo(aytDate) < 0) break;
                    
                    // Only an entry for this account and exactly this month is added.
                    // Earlier-month entries and entries of lower-seq accounts are skipped as the
                    // iterator advances.
                    if (ab.getAccount().getId().equals(ayt.getId())) {
                        if (calDate.compareTo(aytDate) == 0) {
                            logger.finest("    " + ayt.getAccount() + ":"
                                + ayt.getDate() + ":"
                                + ayt.getBalance());
                            BigDecimal balance = ayt.getBalance();
                            // Monthly amounts of debt accounts are negated before being added, so
                            // an entry of 300 lowers the cell by 300; the opening balance is not
                            // negated.
                            if(ab.getAccount().getDebtFlg()) {
                                balance = balance.negate();
                            }
                            addCell(row, colIdx, balance);
                        }
                    }

                    if (iter.hasNext()) { 
                        ayt = iter.next();
                        logger.finest("==> current data: " + ayt.toString());
                    } else {
                        ayt = null;
                    }
                }
                cal.add(Calendar.MONTH, 1);
            }
            rowIdx++;
        }
    }
    
    /**
     * Budget total proc.
     */
    private void sumUpMatrixBudget() {
        // Fills the budget asset and debt rows, at account count plus 3 and plus 4, with running
        // balances. The start comes from the opening balances read in refreshAll, and each month
        // adds the matching budget entries. The single iterator requires budgetYmdTotalList to be
        // in date order.
        Calendar cal = Calendar.getInstance();
        Vector assetRow = matrix.get(acctBalanceList.size() + 3);
        Vector debtRow = matrix.get(acctBalanceList.size() + 4);

        ListIterator<BudgetYmdTotal> iter = budgetYmdTotalList.listIterator();
        BudgetYmdTotal byt = null;
        if (iter.hasNext()) { 
            byt = iter.next();
        }
        cal.setTime(calNaviPanel.getDate());
        logger.finest("==== 毎月の予算残高集計 ====");
        for(int colIdx = 1; colIdx < colCnt + 1; colIdx++) {
            Date calDate = cal.getTime();
            logger.finest("Month: " + calDate);

            // add initial cell
            if (colIdx == 1) {
                // Column 1 starts from the opening balances and later columns copy the previous
                // month, so each month's additions carry into all the later months.
                addCell(assetRow, colIdx, budgetAssetBalance);
                addCell(debtRow, colIdx, budgetDebtBalance);
            } else {
                addCell(assetRow, colIdx, (BigDecimal)assetRow.get(colIdx - 1));
                addCell(debtRow, colIdx, (BigDecimal)debtRow.get(colIdx - 1));
            }

            while (byt != null) {
                // set time to '00:00:00.000'.
                Date bytDate = calman.getFirstDayOfMonth(byt.getDate());
                
                // compare with caldate
                if (calDate.compareTo(bytDate) < 0) break;

                // Entries dated before this column's month are skipped and later ones stop the
                // loop. A negative-flagged entry goes into the debt row negated and any other
                // entry goes into the asset row. For example, an asset opening of 5000 and a May
                // entry of 300 give 5000, 5300, 5300 for April to June.
                if (calDate.compareTo(bytDate) == 0) {
                    logger.finest("    " + byt.getDate() + ":"
                        + byt.getNegativeFlg() + ":"
                        + byt.getBalance());

                    if (byt.getNegativeFlg()) {
                        addCell(debtRow, colIdx, byt.getBalance().negate());
                    } else {
                        addCell(assetRow, colIdx, byt.getBalance());
                    }
                }

                if (iter.hasNext()) {
                    byt = iter.next();
                } else {
                    byt = null;
                }
            }
            cal.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Total proc.
     */
    private void sumUpMatrixTotal() {
        // Fills the seven total rows, indexed from the account count: actual asset, actual debt,
        // net, budget asset, budget debt, budget net and difference. Only the asset, debt and net
        // rows are summed here; the budget asset and debt rows are read as the budget step left
        // them. The calendar is used only for logging.
        Calendar cal = Calendar.getInstance();
        Vector assetRow = matrix.get(acctBalanceList.size());
        Vector debtRow = matrix.get(acctBalanceList.size() + 1);
        Vector totalRow = matrix.get(acctBalanceList.size() + 2);
        Vector budgetAssetRow = matrix.get(acctBalanceList.size() + 3);
        Vector budgetDebtRow = matrix.get(acctBalanceList.size() + 4);
        Vector budgetTotalRow = matrix.get(acctBalanceList.size() + 5);
        Vector diffRow = matrix.get(acctBalanceList.size() + 6);

        logger.finest("==== 毎月の資産／負債残高集計 ====");
        for (int colIdx = 1; colIdx < colCnt + 1; colIdx++) {
            Date calDate = cal.getTime();
            logger.finest("Month: " + calDate);

            int rowIdx = 0;
            for (Object obj : acctBalanceList) {
                AcctBalance ab = new AcctBalance(obj);
                logger.finest("  Accout: " + ab.getAccount().getMarkedAccount());

                Vector acctRow = matrix.get(rowIdx);
                
                // Each account's cell for the month is added to the debt row or the asset row
                // according to the account's debt flag; these two rows start at zero from
                // initMatrix.
                if(ab.getAccount().getDebtFlg()) {
                    addCell(debtRow, colIdx, (BigDecimal)acctRow.get(colIdx));
                } else {
                    addCell(assetRow, colIdx, (BigDecimal)acctRow.get(colIdx));
                }
                rowIdx++;
            }

            BigDecimal asset = (BigDecimal)assetRow.get(colIdx);
            BigDecimal debt = (BigDecimal)debtRow.get(colIdx);
            // Net equals asset minus debt, the budget net is worked out the same way, and the
            // difference is net minus budget net. Asset 10000 and debt 3000 give 7000; with a
            // budget of 9000 and 2500 (6500), the difference is 500.
            addCell(totalRow, colIdx, asset.subtract(debt));

            asset = (BigDecimal)budgetAssetRow.get(colIdx);
            debt = (BigDecimal)budgetDebtRow.get(colIdx);
            addCell(budgetTotalRow, colIdx, asset.subtract(debt));

            asset = (BigDecimal)totalRow.get(colIdx);
            debt = (BigDecimal)budgetTotalRow.get(colIdx);
            addCell(diffRow, colIdx, asset.subtract(debt));
            
            cal.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Adds value to the BigDecimal cell and stores the new sum, since BigDecimal is immutable. The
     * cell must already hold a BigDecimal, which initMatrix guarantees.
     */
    private void addCell(Vector row, int colIdx, BigDecimal value) {
        BigDecimal cell = (BigDecimal)row.get(colIdx);
        cell = cell.add(value);
        row.set(colIdx, cell);
    }

    /**
     * Linear search of acctBalanceList by account id; returns the matrix row of that account, or
     * -1 when no account matches.
     */
    private int getRowIndex(Integer id) {
        int row;
        for (row = 0; row < acctBalanceList.size(); row++) {
            AcctBalance ab = new AcctBalance(acctBalanceList.get(row));
            if (ab.getAccount().getId().equals(id)) {
                break;
            }
        }
        if (row == acctBalanceList.size()) row = -1;

        return row;
    }

    /**
     * Maps a date's month field to a table column relative to the navigator's start month,
     * wrapping past the year end. Start month value 3 and date month value 6 give an offset of 9,
     * then (6+9)%12 = 3 plus 1, which is column 4. Date month value 1 gives (1+9)%12+1 = 11.
     */
    private int getColIndex(Date date) {
        int offset = (colCnt - dateToColumnIndex(calNaviPanel.getDate()));
        int colIdx = dateToColumnIndex(date);
        colIdx = (colIdx + offset) % colCnt;
        colIdx++;

        return colIdx;
    }

    /**
     * Reads the Calendar.MONTH field of the date through calman.
     */
    private int dateToColumnIndex(Date date) {
        return calman.get(date, Calendar.MONTH);
    }

    /**
     * close dialog.
     */
    @org.jdesktop.application.Action
    public void closeDialog() {
        // The parent passed to the constructor must be a JFrame here. The launcher's "testFrame"
        // title ends the JVM; any other parent just has this dialog disposed.
        JFrame f = (JFrame)getParent();
        if (f.getTitle().equals("testFrame")) {
            System.exit(0);
        }
        dispose();
    }
    
    /**
     * Unpacks one balance query row laid out as [Account, income, expense]. A fresh wrapper is
     * created each time a row is read, and setters change only the wrapper, never the list.
     */
    class AcctBalance {
        private Account acct;
        private BigDecimal income;
        private BigDecimal expense;

        public AcctBalance(Object obj) {
            Object[] objs = (Object[])obj;
            this.acct = (Account) objs[0];
            this.income = (BigDecimal) objs[1];
            this.expense = (BigDecimal) objs[2];
        }

        public Account getAccount() {
            return acct;
        }

        public void setAccount(Account acct) {
            this.acct = acct;
        }

        /**
         * A null amount from the query reads as zero, so the balance is always computable: income
         * null with expense 250 gives a balance of -250.
         */
        public BigDecimal getExpense() {
            if (expense == null)
                return new BigDecimal(0);
            else
                return expense;
        }

        public void setExpense(BigDecimal expense) {
            this.expense = expense;
        }

        public BigDecimal getIncome() {
            if (income == null)
                return new BigDecimal(0);
            else
                return income;
        }

        public void setIncome(BigDecimal income) {
            this.income = income;
        }

        public BigDecimal getBalance() {
            return getIncome().subtract(getExpense());
        }

    }

    /**
     * Read-only table model over the raw balance rows, used by the hidden debug acctTable. It
     * keeps the given list reference and wraps each row in AcctBalance on each cell read.
     */
    class AcctBalanceTableModel extends AbstractTableModel {
        private String[] colNames = { "ID", "Account", "Seq", "Debt_flg", "Disable", "Income", "Expense" };

        private List abList;

        public AcctBalanceTableModel(List abList) {
            this.abList = abList;
        }

        @Override
        public int getRowCount() {
            return abList.size();
        }

        @Override
        public int getColumnCount() {
            return colNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return colNames[column];
        }

        @Override
        public Object getValueAt(int ri, int ci) {
            AcctBalance ab = new AcctBalance(abList.get(ri));
            Account a = ab.getAccount();
            // Columns 0 to 5 are picked by index, and any higher index returns the expense.
            if (ci == 0)
                return a.getId();
            else if (ci == 1)
                return a.getAccount();
            else if (ci == 2)
                return a.getSeq();
            else if (ci == 3)
                return a.getDebtFlg();
            else if (ci == 4)
                return a.getDisable();
            else if (ci == 5)
                return ab.getIncome();
            else
                return ab.getExpense();
        }
    }
    
    /**
     * Observable list bound to the debug acctYmdTotalTable in initComponents. refreshAll clears
     * and refills it instead of assigning a new list, so the binding keeps tracking the current
     * data.
     */
    private List<AcctYmdTotal> acctYmdTotalList;
    /**
     * Raw balance query rows, one per account. Its size is the number of account rows in the
     * matrix and therefore the offset of every total row.
     */
    private List acctBalanceList;

    private Query acctYmdTotalQry;
    private List<BudgetYmdTotal> budgetYmdTotalList;
    private Query budgetYmdTotalQry;
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // The queries below run once with placeholder parameters (fixed flags, today as both range
        // ends) only to seed the bound lists. init and refreshAll later run them with real values.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(BalanceDialog.class);
        acctYmdTotalQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("acctYmdTotalQry.query"));
        acctYmdTotalQry.setParameter("budgetFlg", 0);
        acctYmdTotalQry.setParameter("fromYmd", new Date());
        acctYmdTotalQry.setParameter("toYmd", new Date());
        acctYmdTotalList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(acctYmdTotalQry.getResultList());
        budgetYmdTotalQry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("budgetYmdTotalQry.query"));
        budgetYmdTotalQry.setParameter("budgetFlg", 1);
        budgetYmdTotalQry.setParameter("fromYmd", new Date());
        budgetYmdTotalQry.setParameter("toYmd", new Date());
        budgetYmdTotalList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(budgetYmdTotalQry.getResultList());
        acctBalanceQry = eman.createNativeQuery(rsm.getString("acctBalanceQuery"), "AcctBalance");
        acctBalanceQry.setParameter(1, 0);
        acctBalanceQry.setParameter(2, new Date(), javax.persistence.TemporalType.DATE);
        // acctBalanceQry here uses the rsm field, which the constructor sets before this method
        // runs.
        acctBalanceList = java.beans.Beans.isDesignTime() ? Collections.emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(acctBalanceQry.getResultList());
        naviPanel = new javax.swing.JPanel();
        calNaviPanel = new obvito.misc.CalNaviPanel();
        budgetComboBox = new obvito.misc.BudgetComboBox();
        printButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        mainSplitPane = new javax.swing.JSplitPane();
        totalScrollPane = new javax.swing.JScrollPane();
        totalTable = new javax.swing.JTable();
        debugSplitPane = new javax.swing.JSplitPane();
        acctYmdTotalScrollPane = new javax.swing.JScrollPane();
        acctYmdTotalTable = new javax.swing.JTable();
        acctScrollPane = new javax.swing.JScrollPane();
        acctTable = new javax.swing.JTable();
        spacePanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("balanceDialog.title")); // NOI18N
        setName("balanceDialog"); // NOI18N

        naviPanel.setName("naviPanel"); // NOI18N

        calNaviPanel.setFont(calNaviPanel.getFont());
        calNaviPanel.setName("calNaviPanel"); // NOI18N
        // Every property change of the navigator is routed to calNaviPanelPropertyChange, which
        // refreshes unless isBlocking is set.
        calNaviPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                calNaviPanelPropertyChange(evt);
            }
        });

        org.jdesktop.application.ResourceMap resourceMap1 = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(BalanceDialog.class);
        org.jdesktop.application.ApplicationActionMap actionMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(BalanceDialog.class, this);
        // Selecting a combo box item fires refreshAll through the application action map.
        budgetComboBox.setAction(actionMap.get("refreshAll")); // NOI18N
        budgetComboBox.setFont(budgetComboBox.getFont());
        budgetComboBox.setName("budgetComboBox"); // NOI18N
        budgetComboBox.setPreferredSize(new java.awt.Dimension(47, 24));
        budgetComboBox.setResourceSize();

        printButton.setAction(actionMap.get("printTable")); // NOI18N
        printButton.setName("printButton"); // NOI18N

        org.jdesktop.layout.GroupLayout naviPanelLayout = new org.jdesktop.layout.GroupLayout(naviPanel);
        naviPanel.setLayout(naviPanelLayout);
        naviPanelLayout.setHorizontalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createSequentialGroup()
                .add(budgetComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 229, Short.MAX_VALUE)
                .add(printButton))
        );
        naviPanelLayout.setVerticalGroup(
            naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                .add(budgetComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(calNaviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(printButton))
        );

        closeButton.setAction(actionMap.get("closeDialog")); // NOI18N
        closeButton.setFont(closeButton.getFont());
        closeButton.setText(resourceMap1.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                closeButtonKeyPressed(evt);
            }
        });

        mainSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        mainSplitPane.setDividerLocation(60);
        mainSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setName("mainSplitPane"); // NOI18N
        mainSplitPane.setPreferredSize(new java.awt.Dimension(462, 1238));

        totalScrollPane.setName("totalScrollPane"); // NOI18N

        totalTable.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        // Model with no rows and no columns whose cells are never editable; initTable replaces the
        // columns and setupTotal the rows.
        totalTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ) {
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        totalTable.setGridColor(resourceMap1.getColor("totalTable.gridColor")); // NOI18N
        totalTable.setName("totalTable"); // NOI18N
        totalTable.getTableHeader().setReorderingAllowed(false);
        totalTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                totalTableMouseClicked(evt);
            }
        });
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

        acctYmdTotalScrollPane.setName("acctYmdTotalScrollPane"); // NOI18N

        acctYmdTotalTable.setFont(acctYmdTotalTable.getFont());
        acctYmdTotalTable.setName("acctYmdTotalTable"); // NOI18N

        // The debug table binds the ymd total rows as eight columns read through bean properties.
        // The column titles come from numbered resource keys after the binding.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, acctYmdTotalList, acctYmdTotalTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${id}"));
        columnBinding.setColumnName("Id");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${account}"));
        columnBinding.setColumnName("Account");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${debtFlg}"));
        columnBinding.setColumnName("Debt Flg");
        columnBinding.setColumnClass(Boolean.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${seq}"));
        columnBinding.setColumnName("Seq");
        columnBinding.setColumnClass(Integer.class);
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
        acctYmdTotalScrollPane.setViewportView(acctYmdTotalTable);
        acctYmdTotalTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title6")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title1")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title4")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title8")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(4).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title3")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(5).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title7")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(6).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title5")); // NOI18N
        acctYmdTotalTable.getColumnModel().getColumn(7).setHeaderValue(resourceMap1.getString("acctYmdTotalTable.columnModel.title2")); // NOI18N

        debugSplitPane.setRightComponent(acctYmdTotalScrollPane);

        acctScrollPane.setName("acctScrollPane"); // NOI18N

        acctTable.setFont(acctTable.getFont());
        acctTable.setModel(new AcctBalanceTableModel(acctBalanceList));
        acctTable.setName("acctTable"); // NOI18N
        acctScrollPane.setViewportView(acctTable);

        debugSplitPane.setLeftComponent(acctScrollPane);

        mainSplitPane.setRightComponent(debugSplitPane);

        spacePanel.setName("spacePanel"); // NOI18N
        spacePanel.setPreferredSize(new java.awt.Dimension(648, 2));

        org.jdesktop.layout.GroupLayout spacePanelLayout = new org.jdesktop.layout.GroupLayout(spacePanel);
        spacePanel.setLayout(spacePanelLayout);
        spacePanelLayout.setHorizontalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 611, Short.MAX_VALUE)
        );
        spacePanelLayout.setVerticalGroup(
            spacePanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 2, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(naviPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(closeButton))
            .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
            .add(spacePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(spacePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(naviPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 29, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(mainSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        bindingGroup.bind();

        pack();
    }// </editor-fold>                        

    /**
     * Fires for any navigator property, not only its date; it is ignored while isBlocking is set.
     */
    private void calNaviPanelPropertyChange(java.beans.PropertyChangeEvent evt) {                                            
        if (isBlocking) {
            return;
        }
        // refresh display data
        refreshAll();
    }                                           

    /**
     * Enter with no modifier key triggers the close action; Enter with Shift or Ctrl does nothing
     * here.
     */
    private void closeButtonKeyPressed(java.awt.event.KeyEvent evt) {                                       
        // Enterキーでexitボタンを押す
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            closeDialog();
        }
    }                                      

    /**
     * Plain Tab and Shift+Tab move the focus out of the table instead of between its cells.
     * Consuming the event keeps the table from acting on the key as well; other modifier
     * combinations keep the table's own behaviour.
     */
    private void totalTableKeyPressed(java.awt.event.KeyEvent evt) {                                      
        // TabキーでFocusの移動を出来るようにする
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_TAB && evt.getModifiers() == 0) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
        // Shift-TabキーでFocusの移動を出来るようにする
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_TAB && evt.getModifiers() == java.awt.event.KeyEvent.SHIFT_MASK) {
            evt.getComponent().transferFocusBackward();
            evt.consume();
        }
    }                                     

    /**
     * Single clicks are ignored. On a double click, the renderer built in initMatrix decides
     * whether the cell opens a graph.
     */
    private void totalTableMouseClicked(java.awt.event.MouseEvent evt) {                                        
        if (evt.getClickCount() != 2) {
            return;
        }

        java.awt.Point point = evt.getPoint();
        int row = totalTable.rowAtPoint(point);
        int col = totalTable.columnAtPoint(point);

        if (totalTableRenderer.isLinkable(row, col)) {
            showLineGraph(row, col);
        }
    }                                       

    /**
     * Prints the total table landscape on A4, scaled to page width, after showing the print
     * dialog. The header joins the dialog title, the selected mode text and the navigator's term
     * text. Printer and headless errors are logged and shown in an error message box.
     */
    @org.jdesktop.application.Action
    public void printTable() {
        // プリントジョブにみえる文字列の設定
        String title = getTitle();
        // The combo box items must be strings, because the selection is cast for the print header.
        String budget = (String) budgetComboBox.getSelectedItem();
        String date = calNaviPanel.getTermText();
        String header = rsm.getString("printHeader", title, budget, date);
        MessageFormat hmf = new MessageFormat(header);
        MessageFormat fmf = new MessageFormat(rsm.getString("printFooter"));

        // プリントジョブの要求属性の設定
        PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        attr.add(OrientationRequested.LANDSCAPE);    // 横長
        attr.add(MediaSizeName.ISO_A4);        // A4

        // 印刷
        try {
            totalTable.print(JTable.PrintMode.FIT_WIDTH, hmf, fmf, true, attr, true);
        } catch (PrinterException ex) {
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getClass().getName(), javax.swing.JOptionPane.ERROR_MESSAGE);     
        } catch (HeadlessException ex) {
            Logger.getLogger(BudgetTotalDialog.class.getName()).log(Level.SEVERE, null, ex);
            javax.swing.JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getClass().getName(), javax.swing.JOptionPane.ERROR_MESSAGE);     
        }
    }

    /**
     * Charts the clicked row across the twelve months. A total row, index at or above the account
     * count, is paired with the row three away: the first three total rows with the rows three
     * below, the others with the rows three above. With 5 accounts, a click on net row 7 adds
     * budget net row 10.
     */
    private void showLineGraph(int rowIdx, int colIdx) {
        Vector row1 = matrix.get(rowIdx);

        Boolean isTotalRow = rowIdx >= acctBalanceList.size();

        Vector row2 = null;
        if (isTotalRow) {
            if (rowIdx < (acctBalanceList.size() + 3)) {
                row2 = matrix.get(rowIdx + 3);
            } else {
                row2 = matrix.get(rowIdx - 3);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(calNaviPanel.getDate());
        String format = rsm.getString("totalTable.column.format.year");
        DateFormat df = new SimpleDateFormat(format);

        // データの設定
        String title = "";
        // Series names are the row labels trimmed and cut by two leading characters, so every
        // label must be at least two characters long after trimming. The first row's name is also
        // the chart title.
        String series1 = "";
        String series2 = "";
        BigDecimal value1;
        BigDecimal value2;
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        for (int i = 0; i < row1.size(); i++) {
            if (i == 0) {
                series1 = (String) row1.get(i);
                series1 = series1.trim().substring(2);
                if (isTotalRow) {
                    series2 = (String) row2.get(i);
                    series2 = series2.trim().substring(2);
                }
                title = series1;
            } else if (i <= colCnt) {
                // Category labels use the same month pattern and starting month as the table
                // header, so the points line up with the columns.
                String category = df.format(cal.getTime());
                value1 = (BigDecimal) row1.get(i);
                data.addValue(value1, series1, category);

                if (isTotalRow) {
                    value2 = (BigDecimal) row2.get(i);
                    data.addValue(value2, series2, category);
                }

                cal.add(Calendar.MONTH, 1);
            }
        }

        // 画面プロパティ設定準備
        Font fontTitle = new Font("Monospaced", Font.BOLD, 18);
        // A legend is created only when there are two series, so the legend font is set only for
        // total rows; every point gets a value label.
        Font font = new Font("Monospaced", Font.PLAIN, 12);

        String valueLabel = rsm.getString("lineChart.valueLabel");
        JFreeChart chart = ChartFactory.createLineChart(title,        // タイトル
                "",
                valueLabel,
                data,                // データ
                org.jfree.chart.plot.PlotOrientation.VERTICAL,    // プロット方向
                isTotalRow,        // Legendを表示
                false,                    // ツールチップス
                false);                    // URL

        CategoryPlot plot = chart.getCategoryPlot();
        chart.getTitle().setFont(fontTitle);
        if (isTotalRow) {
            chart.getLegend().setItemFont(font);
        }
        plot.getRangeAxis().setLabelFont(font);
        plot.getDomainAxis().setTickLabelFont(font);

        LineAndShapeRenderer renderer = new LineAndShapeRenderer();
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition());
        renderer.setBaseNegativeItemLabelPosition(new ItemLabelPosition());

        plot.setRenderer(renderer);

        // 画面表示
        String frameTitle = rsm.getString("lineChart.title");
        // The chart window is centred on the application's main frame and shown through the
        // application, which manages it.
        ChartFrame frame = new ChartFrame(frameTitle, chart);
        frame.setName(rsm.getString("lineChart.frameName"));
        frame.pack();

        // メインフレームを基準に配置
        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        frame.setLocationRelativeTo(mainFrame);

        ObvitoApp.getApplication().show(frame);
    }

    // Variables declaration - do not modify                     
    private javax.swing.JScrollPane acctScrollPane;
    private javax.swing.JTable acctTable;
    private javax.swing.JScrollPane acctYmdTotalScrollPane;
    private javax.swing.JTable acctYmdTotalTable;
    private obvito.misc.BudgetComboBox budgetComboBox;
    protected obvito.misc.CalNaviPanel calNaviPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JSplitPane debugSplitPane;
    private javax.swing.JSplitPane mainSplitPane;
    private javax.swing.JPanel naviPanel;
    private javax.swing.JButton printButton;
    private javax.swing.JPanel spacePanel;
    private javax.swing.JScrollPane totalScrollPane;
    private javax.swing.JTable totalTable;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration                   
}
