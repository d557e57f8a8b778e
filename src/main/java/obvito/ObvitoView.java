package obvito;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.persistence.TemporalType;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import obvito.dialog.AccountDialog;
import obvito.dialog.BalanceDialog;
import obvito.dialog.BudgetTotalDialog;
import obvito.dialog.CalcDialog;
import obvito.dialog.ConfigDialog;
import obvito.dialog.DateChooserDialog;
import obvito.dialog.ItemDialog;
import obvito.dialog.ObvitoAboutBox;
import obvito.dialog.WeeklyTotalDialog;
import obvito.dialog.YearlyTotalDialog;
import obvito.entity.Account;
import obvito.entity.Description;
import obvito.entity.Detail;
import obvito.entity.Item;
import obvito.misc.BudgetComboBox;
import obvito.misc.CalNaviPanel;
import obvito.misc.CalendarManager;
import obvito.misc.CurrencyStripeRenderer;
import obvito.misc.DateRenderer;
import obvito.misc.ImportData;
import obvito.misc.RecentDbMenu;
import obvito.misc.StripeRenderer;
import obvito.misc.VerifyTableRenderer;
import obvito.misc.VerifyTextFieldEditor;

import org.apache.commons.io.FileUtils;
import org.hibernate.cfg.Settings;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.ejb.EntityManagerFactoryImpl;
import org.hibernate.impl.SessionFactoryImpl;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * The application's main frame.
 */
public class ObvitoView extends FrameView {

    /**
     * Indexes of budgetComboBox. The selected index goes straight into the budgetFlg query
     * parameter, so 0 reads actual entries and 1 budget entries; addDetailRecord stores a new
     * entry as budget only when the index equals FILTER_BUDGET_BUDGET, and setRendererColor picks
     * the row stripe colour from the same choice.
     */
    static public final int FILTER_BUDGET_ACTUAL = 0;
    static public final int FILTER_BUDGET_BUDGET = 1;

    /**
     * Indexes of itemComboBox. With ALL the detail list spans every item and shows the running
     * balance column; with ONE it is limited to the item selected in either item table and the
     * balance column is collapsed. refreshAll also passes these two values to refreshItemSum,
     * where 0 means the income table and 1 the expense table.
     */
    static public final int FILTER_ITEM_ALL = 0;
    static public final int FILTER_ITEM_ONE = 1;

    /**
     * Indexes of periodComboBox. MONTHLY and WEEKLY get explicit date ranges in refreshItemSum and
     * refreshDetail; every other index, DAYLY included, keeps the default range that runs from the
     * navigation date to the day after it.
     */
    static public final int FILTER_PERIOD_MONTHLY = 0;
    static public final int FILTER_PERIOD_WEEKLY = 1;
    static public final int FILTER_PERIOD_DAYLY = 2;

    /**
     * Named logger for fine and finest tracing of refreshes, paths and sizes; caught exceptions
     * are logged through a logger named after the class instead.
     */
    private Logger logger = Logger.getLogger("obvito");
    /**
     * Resource map of this view, read first in the constructor because nearly every label, query
     * text, colour and limit below comes from it.
     */
    private ResourceMap rsm;
    /**
     * Factory behind the entity manager. It is kept so refreshEntityManager can close it before a
     * new one is created, and createEntityManager casts it to reach the Hibernate connection
     * provider.
     */
    private EntityManagerFactory emf;
    /**
     * Reentrancy guard shared by the refresh methods and the selection, tab and calendar
     * listeners. A refresh returns at once while it is set, sets it for its own run and clears it
     * at the end; code that changes a selection, tab or date itself sets it around the change so
     * the listeners it fires do nothing. It starts false but the constructor sets it before
     * building anything.
     */
    private boolean isBlocking = false;
    /**
     * Folder under the user's home, named by a resource, that createEntityManager makes the Derby
     * system home; relative database paths are resolved against it and the file chooser opens
     * there.
     */
    private String derbySystemHome;
    /**
     * Settings loaded by loadConfig and written by saveConfig. It must exist before initComponents
     * runs, which reads the current database path from it, and before the renderers and amount
     * field are built from its decimal formatter.
     */
    private Config config;
    /**
     * One listener instance shared by every recent-database menu item; it reads the path from the
     * item's own text.
     */
    private RecentDbMenuItemActionListener recentDbAL;
    /**
     * One listener shared by every item of the change-account submenu, which
     * changeAcctMenuMenuSelected rebuilds each time the menu opens.
     */
    private ChangeAcctMenuItemActionListener changeAcctAL;
    /**
     * Renderers shared by the item tables and the detail table, so one setEvenColor call in
     * setRendererColor restripes all of them; showConfigDialog replaces the currency renderer
     * after the number format may have changed.
     */
    private CurrencyStripeRenderer currencyRenderer;
    private StripeRenderer stripeRenderer;
    private DateRenderer dateRenderer;

    /**
     * Builds the window in a fixed order: settings, renderers, components (which also open the
     * database), listeners, a clock, saved filter choices, seeding and display of the data, a
     * backup of the database folder, and last a transaction for the first user action to commit.
     * Exceptions from any step propagate to the caller.
     */
    public ObvitoView(SingleFrameApplication app) throws Exception {
        super(app);
        // Set before any component exists so that no listener added below, nor the combo actions
        // fired by initConfig, starts a refresh before the data and tabs are ready.
        this.isBlocking = true;

        this.rsm = getResourceMap();
        this.recentDbAL = new RecentDbMenuItemActionListener();
        this.changeAcctAL = new ChangeAcctMenuItemActionListener();

        // Must come before the renderers and initComponents, which both read from config.
        loadConfig();

        // The stripe colour for actual entries is the starting one; setRendererColor swaps it when
        // budget mode is chosen.
        Color evenColor = rsm.getColor("evenColor.actual");
        stripeRenderer = new StripeRenderer(evenColor);
        currencyRenderer = new CurrencyStripeRenderer(evenColor,
                config.getDecimalFormatter());
        dateRenderer = new DateRenderer(evenColor);

        // initComponents also calls createEntityManager and prepares the detail, account and
        // description queries and their observable lists, so eman is usable once it returns.
        initComponents();

        // Replaces the fixed "#,##0" formatter installed inside initComponents with the configured
        // decimal format, so typed amounts parse the way they are displayed.
        ammountTextField.setFormatterFactory(
                new DefaultFormatterFactory(
                        new NumberFormatter(
                                config.getDecimalFormatter())));

        printButton.setVisible(false);
        printMenuItem.setVisible(false);
        jSeparator3.setVisible(false);
        jSeparator4.setVisible(false);

        // status bar initialization - message timeout, idle icon and busy animation, etc
        int messageTimeout = rsm.getInteger("StatusBar.messageTimeout");
        // Fires once after the configured number of milliseconds and blanks the status text; each
        // new message restarts it, so a message stays for the full timeout after its last update.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = rsm.getInteger("StatusBar.busyAnimationRate");
        // busyIcons has 15 slots, so resource keys StatusBar.busyIcons[0] through
        // StatusBar.busyIcons[14] are read.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = rsm.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        // Advances the animation one frame per tick and wraps around: after frame 14 comes frame
        // 0.
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = rsm.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Maps task monitor events onto the status bar: started shows the busy animation and an
        // indeterminate bar, done restores the idle icon and hides and resets the bar, message
        // shows the text and restarts the clear timer, and progress switches the bar to a fixed
        // value.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // The animation restarts from frame 0 only when it is not already running, so
                    // a second task starting does not make it jump.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        // Shows the total amount of the selected detail rows as the table's tooltip. Example: rows
        // with amounts 1200 and 300 selected give 1500, written in the default locale's number
        // format rather than the configured one; with no selection the tooltip is emptied.
        detailTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Intermediate events of a drag selection are ignored so the sum is
                        // computed once, when the selection settles.
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        if (detailTable.getSelectedRowCount() <= 0) {
                            detailTable.setToolTipText("");
                        } else {
                            int[] idxs = detailTable.getSelectedRows();
                            BigDecimal total = new BigDecimal(0);
                            for (int i = 0; i < idxs.length; i++) {
                                // Table rows map straight onto detailList indexes, since the table
                                // is bound to that list and no row sorter is set.
                                Detail d = detailList.get(idxs[i]);
                                total = total.add(d.getAmmount());
                            }
                            detailTable.setToolTipText(
                                    rsm.getString("msg.detailTable.info.1",
                                    NumberFormat.getInstance().format(total)));
                        }
                    }
                });

        // Keeps at most one item table selected: a row picked here clears the expense table, which
        // getSelectedItemTable relies on. The memo is cleared, the detail list is requeried only
        // in single-item mode because in all-items mode it does not depend on the item, and the
        // description choices are reloaded for the new item.
        incomeItemTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        // Clearing this table from the other table's listener fires an event with
                        // no row selected; returning here stops the two listeners from bouncing
                        // off each other.
                        if (incomeItemTable.getSelectedRow() < 0) {
                            return;
                        }
                        // refreshAll and reEditDetailRecord set selections themselves; while they
                        // hold the guard this listener leaves the refresh to them.
                        if (isBlocking) {
                            return;
                        }

                        expenseItemTable.clearSelection();
                        memoTextField.setText("");
                        if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ONE) {
                            refreshDetail();
                        }
                        refreshDesc();
                    }
                });
        // Mirror of the income table listener: a row picked here clears the income table selection
        // and the memo, reloads the details in single-item mode, and reloads the description
        // choices.
        expenseItemTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        if (expenseItemTable.getSelectedRow() < 0) {
                            return;
                        }
                        if (isBlocking) {
                            return;
                        }

                        incomeItemTable.clearSelection();
                        memoTextField.setText("");
                        if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ONE) {
                            refreshDetail();
                        }
                        refreshDesc();
                    }
                });

        JFrame frame = getFrame();
        // Enforces the minimum frame size from the resources by resizing back. Example: with a
        // minimum of 800 by 600, a drag to 700 by 650 is set to 800 by 650; a size already above
        // both minimums is set again unchanged.
        frame.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                int fw = frame.getSize().width;
                int fh = frame.getSize().height;
                int mw = rsm.getInteger("frameMinWidth");
                int mh = rsm.getInteger("frameMinHeight");

                if (mw > fw) {
                    fw = mw;
                }
                if (mh > fh) {
                    fh = mh;
                }

                frame.setSize(fw, fh);
                logger.finest("window size -> " + fw + ":" + fh);
            }
        });

        // Updates the clock label from a background timer thread, first at once and then every
        // period taken from the resources; ClockTimerTask hands the label update to the event
        // thread.
        java.util.Timer t = new java.util.Timer();
        t.schedule(new ClockTimerTask(), 0,
                rsm.getInteger("clockTimerTask.period").intValue());

        // Runs while the guard is still set: setSelectedIndex on the combo boxes fires their
        // refresh actions, which return early here, and view applies the saved toolbar and verify
        // panel choices.
        initConfig();

        // Cleared before the data is loaded, since every refresh below returns at once while the
        // guard is set.
        this.isBlocking = false;
        // Seeds an empty database from the import files before the account tabs and item sums read
        // from it.
        initDatabase();
        // refreshAccount must come before refreshAll, which reads the selected tab to choose the
        // account filter.
        refreshAccount();
        refreshAll();
        refreshDesc();

        // The opened database folder is copied only after it has been read.
        backupDB();

        // A transaction is kept open from here on; each change commits it and immediately begins
        // the next.
        eman.getTransaction().begin();
    }

    /**
     * Points Derby at its system home, builds the connection URL from dbPath, creates the factory
     * and entity manager, then reads the URL back from a real connection to record the resolved
     * database path in config, the title bar and the recent menu. On an SQLException the path
     * stays empty and the title plain, and the entity manager is still returned.
     */
    private EntityManager createEntityManager(String dbPath) {
        Properties sysProp = System.getProperties();
        String userHome = System.getProperty("user.home");
        String fsep = System.getProperty("file.separator");
        derbySystemHome = userHome + fsep
                + rsm.getString("derbySystemHome");
        // Derby resolves relative database names against derby.system.home, so a bare folder name
        // lands under the user's home folder; user.dir is pointed at the same place.
        sysProp.setProperty("derby.system.home", derbySystemHome);
        sysProp.setProperty("user.dir", derbySystemHome);
        logger.fine("derby.system.home: "
                + sysProp.getProperty("derby.system.home"));
        logger.fine("user.dir: "
                + sysProp.getProperty("user.dir"));

        Properties emProp = new Properties();
        emProp.setProperty("hibernate.connection.username", "obvito");
        emProp.setProperty("hibernate.connection.password", "obvito");
        // With no path, no URL or driver is put in the properties, and the persistence unit's own
        // settings decide which database opens.
        if (dbPath == null || dbPath.equals("")) {
        } else {

            String jdbcDriver;
            // A leading "//" marks a network server database, reached with the network driver and
            // never created; anything else is embedded and gets ";create=true", so a new folder
            // name creates a database. Example: dbPath "ledger" gives the URL
            // "jdbc:derby:ledger;create=true".
            if (dbPath.startsWith("//")) {
                jdbcDriver = rsm.getString("jdbc.driver.network");
                emProp.setProperty("hibernate.connection.url",
                        "jdbc:derby:" + dbPath);
            } else {
                jdbcDriver = rsm.getString("jdbc.driver.embedded");
                emProp.setProperty("hibernate.connection.url",
                        "jdbc:derby:" + dbPath + ";create=true");
            }
            emProp.setProperty("hibernate.connection.driver_class", jdbcDriver);
        }
        logger.fine("EM Property: " + emProp);

        emf = Persistence.createEntityManagerFactory(rsm.getString("eman.persistenceUnit"),
                emProp);

        // At design time no entity manager is created, so the form editor does not open a
        // database.
        EntityManager em = Beans.isDesignTime() ? null : emf.createEntityManager();

        // Reaches the Hibernate session factory behind the JPA factory to borrow a connection,
        // which works only with Hibernate as the persistence provider.
        SessionFactoryImpl sfi = (SessionFactoryImpl) ((EntityManagerFactoryImpl) emf).
                getSessionFactory();
        Settings settings = sfi.getSettings();
        ConnectionProvider cp = settings.getConnectionProvider();
        // Title and current path are reset first, so if reading the URL fails the window shows the
        // plain name and backupDB, seeing an empty path, copies nothing.
        getFrame().setTitle(rsm.getString("Application.name"));
        config.setCurrentDbPath("");
        try {
            Connection conne = cp.getConnection();
            DatabaseMetaData dmd = conne.getMetaData();
            String jdbcUrl = dmd.getURL();
            // The connection was taken only to read its URL, so it goes back at once.
            cp.closeConnection(conne);
            // The limit of 3 keeps colons inside the path. Example:
            // "jdbc:derby:C:\data\ledger;create=true" splits into "jdbc", "derby" and
            // "C:\data\ledger;create=true", and cutting at the first semicolon leaves
            // "C:\data\ledger".
            String filePath = jdbcUrl.split(":", 3)[2];
            filePath = filePath.split(";")[0];
            // Network paths keep their "//" form; a relative embedded path is prefixed with
            // derbySystemHome, so "ledger" becomes that folder, the separator and "ledger".
            if (!filePath.startsWith("//")) {
                File pathChecker = new File(filePath);
                if (pathChecker.isAbsolute() == false) {
                    filePath = derbySystemHome + fsep + filePath;
                }
            }

            config.setCurrentDbPath(filePath);
            getFrame().setTitle(
                    rsm.getString("Application.name") + " - " +
                    new File(filePath).getName());
            // The recorded path goes to the top of the recent-database menu, where recentDbAL
            // reopens it when chosen.
            recentDbMenu.addMenuItem(filePath, recentDbAL,
                    RecentDbMenu.Pos.TOP);
        } catch (SQLException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }

        return em;
    }

    /**
     * Restores the filter combo indexes, the recent-database list and the view check boxes from
     * config; view then shows or hides the toolbar and verify panel to match.
     */
    private void initConfig() {
        budgetComboBox.setSelectedIndex(config.getBudgetComboBoxIndex());
        periodComboBox.setSelectedIndex(config.getPeriodComboBoxIndex());
        itemComboBox.setSelectedIndex(config.getItemComboBoxIndex());
        recentDbMenu.addMenuItemList(config.getRecentDbMenuItems(),
                recentDbAL);

        toolBarCheckBoxMenuItem.setSelected(config.isViewToolBar());
        verifyCheckBoxMenuItem.setSelected(config.isViewVerifyPanel());
        view();
    }

    /**
     * Fills a new database with starting accounts, items and descriptions from bundled files, in
     * that order. A database with at least one account is left untouched. Each import that throws
     * IOException is logged and the next one still runs.
     */
    private void initDatabase() {
        // The count query text is a resource template filled with the entity's simple name, and
        // its single result is a Long.
        Query qry = eman.createQuery(
                rsm.getString("countQuery", Account.class.getSimpleName()));
        Long cnt = (Long) qry.getSingleResult();
        if (cnt > 0L) {
            return;
        }

        qry = eman.createQuery(
                rsm.getString("countQuery", Item.class.getSimpleName()));
        cnt = (Long) qry.getSingleResult();
        // States the rule that a database with no accounts has no items either; it is checked only
        // when assertions are enabled.
        assert (cnt == 0L) : "口座がゼロ件なら費目もゼロ件のはず！";

        // Directory and file names come from the resources; ImportData is given this class so the
        // files are found relative to it.
        String dataDir = rsm.getString("import.dir");
        String acctFile = rsm.getString("import.acct");
        String itemFile = rsm.getString("import.item");
        String descFile = rsm.getString("import.desc");

        ImportData acct = new ImportData(eman, "account", getClass(),
                dataDir + "/" + acctFile);
        try {
            acct.insertData();
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }

        ImportData item = new ImportData(eman, "item", getClass(),
                dataDir + "/" + itemFile);
        try {
            item.insertData();
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }

        ImportData desc = new ImportData(eman, "description", getClass(),
                dataDir + "/" + descFile);
        try {
            desc.insertData();
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copies the embedded database folder to a sibling backup folder. Nothing is copied when no
     * path is recorded or the database is a network one. The backup name drops everything from the
     * last occurrence of the data folder suffix and appends the backup suffix, so a folder named
     * "ledger" plus the data suffix is copied to "ledger" plus the backup suffix in the same
     * parent.
     */
    private void backupDB() {
        String cdp = config.getCurrentDbPath();
        if (cdp == null || cdp.equals("")) {
            return;
        }

        if (cdp.startsWith("//")) {
            return;
        }

        File srcDir = new File(cdp);
        logger.finest(" srcDir: " + srcDir.getPath());

        String fname = srcDir.getName();
        int idx = fname.lastIndexOf(rsm.getString("dataFolderSuffix"));
        if (idx > -1) {
            fname = fname.substring(0, idx);
        }

        File destDir = new File(srcDir.getParent() + "/" + fname
                + rsm.getString("backupSuffix"));
        logger.finest("destDir: " + destDir.getPath());

        try {
            // copyDirectory overwrites files of the same name, so each start replaces the previous
            // backup's files with the current ones.
            FileUtils.copyDirectory(srcDir, destDir);
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Recomputes both item sum tables and the detail list for the current filters while keeping
     * the chosen item row. The row index is remembered before the tables are emptied, restored
     * under the guard so the selection listeners stay quiet, clamped to the new row count, and
     * refreshDetail runs once at the end. With no selection, row 1 of the expense table is used.
     */
    @Action
    public void refreshAll() {
        if (isBlocking) {
            return;
        }
        logger.fine("==> refreshAll");

        JTable selectedItemTable = getSelectedItemTable();
        int selectedIdx;
        if (selectedItemTable == null) {
            selectedItemTable = expenseItemTable;
            selectedIdx = 1;
        } else {
            selectedIdx = selectedItemTable.getSelectedRow();
        }
        if (selectedIdx == -1) {
            selectedIdx = 1;
        }

        // refreshItemSum reads the guard too, which is why both calls come before it is set here;
        // emptying a table model also drops its selection, hence the saved index.
        refreshItemSum(FILTER_ITEM_ALL);
        refreshItemSum(FILTER_ITEM_ONE);

        isBlocking = true;
        int rowCnt = selectedItemTable.getRowCount();
        // Example: row 5 was selected and the table now has 4 rows, so row 3 is selected instead;
        // an empty table gets no selection.
        if (rowCnt > 0) {
            if (selectedIdx > rowCnt - 1) {
                selectedIdx = rowCnt - 1;
            }
            selectedItemTable.setRowSelectionInterval(selectedIdx, selectedIdx);
            selectedItemTable.scrollRectToVisible(
                    selectedItemTable.getCellRect(selectedIdx, selectedIdx, true));
        }
        // On the summary tab the input panel stays as the tab change left it; on an account tab
        // the add button is enabled only while an item row is selected.
        if (acctTabbedPane.getSelectedIndex() != 0) {
            addButton.setEnabled(getSelectedItem() != null);
        }

        // Cleared before refreshDetail, which would otherwise return without doing anything.
        isBlocking = false;
        refreshDetail();
    }

    /**
     * Rebuilds accountList and the tabs from the account query. Tab 0 holds the detail scroll
     * pane; one tab per account follows in query order with no component of its own, so tab index
     * minus 1 is the accountList index used by getSelectedAccount, and the one detail table serves
     * every tab.
     */
    private void refreshAccount() {
        if (isBlocking) {
            return;
        }
        isBlocking = true;
        logger.fine("##> refreshAccount");

        // accountList is the observable list made in initComponents; clearing and refilling it
        // keeps the same instance rather than replacing it.
        accountList.clear();
        acctTabbedPane.removeAll();

        accountList.addAll(accountQuery.getResultList());
        acctTabbedPane.addTab(
                rsm.getString("detailScrollPane.TabConstraints.tabTitle"),
                detailScrollPane);
        for (Account a : accountList) {
            acctTabbedPane.addTab(a.getMarkedAccount(), null);
        }

        // Index 1 opens the first account tab; with no account, tab 0 stays.
        acctTabbedPane.setSelectedIndex(Math.min(1, accountList.size()));
        acctTabbedPane.getComponent(0).setVisible(true); // 明細タブ

        isBlocking = false;
    }

    /**
     * Fills the income table (flag FILTER_ITEM_ALL, value 0) or the expense table (value 1) with
     * per-item sums from a native query whose text is a resource template given the column name
     * "income" or "expense". Parameters 1 to 6 are the budget flag, the account id range, the date
     * range and the flag itself. Each result row becomes a table row whose column 0 holds the item
     * id and column 1 an integer flag, both hidden.
     */
    private void refreshItemSum(int expenseFlg) {
        if (isBlocking) {
            return;
        }
        isBlocking = true;
        logger.fine("--> refreshItemSum");

        getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        String balanceCol;
        JTable table;
        if (expenseFlg == FILTER_ITEM_ALL) {
            balanceCol = "income";
            table = incomeItemTable;
        } else {
            balanceCol = "expense";
            table = expenseItemTable;
        }

        String sql = rsm.getString("itemQuery.query", balanceCol);
        Query qry = eman.createNativeQuery(sql);

        Account acc = getSelectedAccount();
        // With the summary tab selected, the range 0 to Integer.MAX_VALUE covers every account; on
        // an account tab both ends are that account's id, for example 3 to 3.
        int fromAcctId = 0;
        int toAcctId = Integer.MAX_VALUE;
        if (acc != null) {
            fromAcctId = acc.getId();
            toAcctId = acc.getId();
        }

        // The default range is one day, from the navigation date to the next day. Monthly mode
        // runs from the first of the month to the first of the next month, weekly from the first
        // day of the week to the first day of the next week, as CalendarManager computes them.
        Date naviDate = calNaviPanel.getDate();
        Date fromDate = naviDate;
        Date toDate = calman.getDate(naviDate, 1);
        if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_MONTHLY) {
            fromDate = calman.getFirstDayOfMonth(naviDate);
            toDate = calman.getFirstDayOfMonth(naviDate, 1);
        }
        if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_WEEKLY) {
            fromDate = calman.getFirstDayOfWeek(naviDate);
            toDate = calman.getFirstDayOfWeek(naviDate, 1);
        }

        // The budget combo index is passed as the flag itself: 0 for actual, 1 for budget.
        qry.setParameter(1, budgetComboBox.getSelectedIndex());
        qry.setParameter(2, fromAcctId);
        qry.setParameter(3, toAcctId);
        qry.setParameter(4, fromDate, TemporalType.DATE);
        qry.setParameter(5, toDate, TemporalType.DATE);
        qry.setParameter(6, expenseFlg);

        List list = qry.getResultList();
        assert list.size() > 0 : "費目が１つ以上あるはず！";

        DefaultTableModel tm = (DefaultTableModel) table.getModel();
        // Rows are removed from the top until none remain, which also clears any selection.
        while (tm.getRowCount() > 0) {
            tm.removeRow(0);
        }
        for (Object obj : list) {
            Object[] row = (Object[]) obj;

            // 「振替」が不利用時は行挿入しない
            if (accountList.size() < 2) {
                if (((Integer) row[1]).intValue() == 1) {
                    continue;
                }
            }
            tm.addRow(row);
        }

        // Columns 0 and 1 are collapsed to zero width on every refresh but stay in the model,
        // where getSelectedItem and reEditDetailRecord read the item id from column 0.
        TableColumn col = table.getColumnModel().getColumn(0);
        col.setMaxWidth(0);
        col.setMinWidth(0);
        col.setPreferredWidth(0);

        col = table.getColumnModel().getColumn(1);
        col.setMaxWidth(0);
        col.setMinWidth(0);
        col.setPreferredWidth(0);

        getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        isBlocking = false;
    }

    /**
     * Requeries detailList for the current budget mode, item, account tab and period, computes the
     * carried-over and closing balances, writes the closing one into the verify table, fills each
     * entry's running balance and sets the balance column's width for the item mode. It runs from
     * refreshAll, from the item combo box and after a sequence swap.
     */
    @Action
    public void refreshDetail() {
        if (isBlocking) {
            return;
        }
        isBlocking = true;
        logger.fine("--> refreshDetail");

        getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The stripe colour follows the budget mode, so actual and budget lists look different.
        setRendererColor();

        int fromItemId = 0;
        int toItemId = Integer.MAX_VALUE;
        // In single-item mode with no item row selected, the range -1 to -1 is passed instead of
        // the range covering all items.
        if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ONE) {
            Item i = getSelectedItem();
            if (i == null) {
                fromItemId = -1;
                toItemId = -1;
            } else {
                fromItemId = i.getId();
                toItemId = i.getId();
            }
        }

        Account acc = getSelectedAccount();
        int fromAcctId = 0;
        int toAcctId = Integer.MAX_VALUE;
        if (acc != null) {
            fromAcctId = acc.getId();
            toAcctId = acc.getId();
        }

        Date naviDate = calNaviPanel.getDate();
        Date fromDate = naviDate;
        Date toDate = calman.getDate(naviDate, 1);
        if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_MONTHLY) {
            fromDate = calman.getFirstDayOfMonth(naviDate);
            toDate = calman.getFirstDayOfMonth(naviDate, 1);
        }
        if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_WEEKLY) {
            fromDate = calman.getFirstDayOfWeek(naviDate);
            toDate = calman.getFirstDayOfWeek(naviDate, 1);
        }

        detailQuery.setParameter("budgetFlg", budgetComboBox.getSelectedIndex());
        detailQuery.setParameter("itemId1", fromItemId);
        detailQuery.setParameter("itemId2", toItemId);
        detailQuery.setParameter("acctId1", fromAcctId);
        detailQuery.setParameter("acctId2", toAcctId);
        detailQuery.setParameter("ymd1", fromDate, TemporalType.DATE);
        detailQuery.setParameter("ymd2", toDate, TemporalType.DATE);

        // detailList is bound to detailTable, so clearing and refilling it redraws the table; the
        // same list instance is kept for the binding.
        detailList.clear();
        detailList.addAll(detailQuery.getResultList());

        // 繰り越し残高
        BigDecimal carried = getDetailBalance(
                budgetComboBox.getSelectedIndex(),
                fromAcctId, toAcctId, fromDate);

        // 残高
        BigDecimal balance = getDetailBalance(
                budgetComboBox.getSelectedIndex(),
                fromAcctId, toAcctId, toDate);

        // carried is the balance taken at the period's start date and balance the one at its end
        // date, both from getDetailBalance over the same account range. For a debt account both
        // are negated, so a sum of -5000 shows as 5000.
        if (acc != null) {
            if (acc.getDebtFlg()) { // 負債科目の場合は収支を逆に
                carried = carried.negate();
                balance = balance.negate();
            }
        }

        logger.finest("繰り越し残高 :" + carried);
        logger.finest("残高 :" + balance);

        // Row 0 of the verify table receives the closing balance; refreshVerify then recomputes
        // row 2 from it and the user's figure in row 1.
        TableModel tm = verifyTable.getModel();
        tm.setValueAt(balance, 0, 1);
        refreshVerify();

        // Needs detailList already filled, since it writes a balance into each entry.
        refreshDetailBalance(carried);

        // Column 6 is the balance column by the binding order set in initComponents. In all-items
        // mode it is restored to the saved width with a minimum of 15.
        TableColumn colBalance = detailTable.getColumnModel().getColumn(6);
        if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ALL) {
            colBalance.setMaxWidth(Integer.MAX_VALUE);
            colBalance.setMinWidth(15);
            colBalance.setPreferredWidth(config.getPrevColBalanceWidth());
        } else {
            // The width is saved before hiding, so that all-items mode can restore the user's
            // width. A width of 0 means the column is already hidden and is not saved. The
            // preferred width is the one restored and the one a drag of the column leaves; the
            // actual width lags until the table is laid out, and before the window shows it is
            // the default, so nothing is saved then.
            if (colBalance.getPreferredWidth() != 0 && detailTable.isShowing()) {
                config.setPrevColBalanceWidth(colBalance.getPreferredWidth());
            }
            colBalance.setMaxWidth(0);
            colBalance.setMinWidth(0);
            colBalance.setPreferredWidth(0);
        }

        // Scrolls to the last entry; a list of zero or one entries is not scrolled.
        int lastIdx = detailList.size() - 1;
        if (lastIdx > 0) {
            detailTable.scrollRectToVisible(
                    detailTable.getCellRect(lastIdx, lastIdx, true));
        }

        getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        isBlocking = false;
    }

    /**
     * Returns income minus expense for the account range and budget mode, with the date limit
     * passed as ymd to the resource query. The query returns one row of two sums, and a missing
     * sum counts as zero. Example: sums of 20000 and 7500 give 12500; with no matching entries
     * both are null and the result is 0.
     */
    private BigDecimal getDetailBalance(int budgetFlg,
            int fromAcctId, int toAcctId, Date toDate) {
        Query carriedQuery = eman.createQuery(rsm.getString("detailBalance.query"));
        carriedQuery.setParameter("budgetFlg", budgetFlg);
        carriedQuery.setParameter("acctId1", fromAcctId);
        carriedQuery.setParameter("acctId2", toAcctId);
        carriedQuery.setParameter("ymd", toDate, TemporalType.DATE);
        Object[] sums = (Object[]) carriedQuery.getSingleResult();
        BigDecimal sumIncome = (BigDecimal) sums[0];
        BigDecimal sumExpense = (BigDecimal) sums[1];
        if (sumIncome == null) {
            sumIncome = new BigDecimal(0);
        }
        if (sumExpense == null) {
            sumExpense = new BigDecimal(0);
        }

        BigDecimal carried = sumIncome.subtract(sumExpense);
        return carried;
    }

    /**
     * Writes a running balance into each row, starting from carried. Amounts are negated when a
     * debt account's tab is shown, as carried is in refreshDetail; on the all-accounts tab they are
     * not. Example: carried 10000 with rows of +3000 and -500 gives 13000, then 12500. In
     * single-item mode, 0 is stored instead.
     */
    private void refreshDetailBalance(BigDecimal carried) {
        BigDecimal balance = carried;
        BigDecimal zero = new BigDecimal(0);
        Account acc = getSelectedAccount();
        for (Detail d : detailList) {
            BigDecimal ammount = d.getAmmount();
            if (acc != null && acc.getDebtFlg()) {
                ammount = ammount.negate();
            }

            balance = balance.add(ammount);
            if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ALL) {
                d.setBalance(balance);
            } else {
                d.setBalance(zero); // FILTER_ITEM_ONEの場合は表示しないがデータは設定
            }
        }
    }

    /**
     * Fills the description combo box for the selected item. On the summary tab it stays empty and
     * read-only. For a transfer item it lists every other account by name, read-only, with the
     * first selected, because addDetailRecord looks the counterpart account up by that name. For
     * other items it becomes editable and offers the item's saved descriptions with none
     * preselected.
     */
    private void refreshDesc() {
        if (isBlocking) {
            return;
        }
        isBlocking = true;
        logger.fine("--> refreshDesc");

        // descList and the combo's entries are rebuilt from scratch on each call; the box's
        // editability also decides which focus order MainPanelFocusTraversalPolicy uses.
        descList.clear();
        descComboBox.removeAllItems();

        if (acctTabbedPane.getSelectedIndex() == 0) { // 明細タブ
            descComboBox.setEditable(false);
            // The guard is released on this early return as well, or every later refresh would be
            // skipped.
            isBlocking = false;
            return;
        }

        Item i = getSelectedItem();
        if (i != null) {
            if (i.getTransferFlg()) {
                descComboBox.setEditable(false);
                Account selectedAcct = getSelectedAccount();
                for (Account a : accountList) {
                    if (selectedAcct != null) {
                        if (selectedAcct.getId() == a.getId()) {
                            continue;
                        }
                    }
                    descComboBox.addItem(a.getAccount());
                }
                if (descComboBox.getItemCount() > 0) {
                    descComboBox.setSelectedIndex(0);
                }
            } else {
                descComboBox.setEditable(true);
                descQuery.setParameter("itemId", i.getId());
                descList.addAll(descQuery.getResultList());
                for (Description d : descList) {
                    descComboBox.addItem(d.getDescription());
                }
                descComboBox.setSelectedIndex(-1);
            }
        }

        isBlocking = false;
    }

    /**
     * Writes row 0 minus row 1 into row 2 of the verify table, treating empty cells as zero.
     * Example: a ledger balance of 12500 and an entered figure of 12000 give 500.
     */
    private void refreshVerify() {
        TableModel tm = verifyTable.getModel();
        BigDecimal balance = (BigDecimal) tm.getValueAt(0, 1);
        BigDecimal verify = (BigDecimal) tm.getValueAt(1, 1);
        if (balance == null) {
            balance = new BigDecimal(0);
        }
        if (verify == null) {
            verify = new BigDecimal(0);
        }
        BigDecimal diff = balance.subtract(verify);
        tm.setValueAt(diff, 2, 1);
    }

    /**
     * Returns the highest seq of the given entity through a resource query template filled with
     * its simple name, or 0 when no row exists.
     */
    private int getSeqMax(Class c) {
        Query q = eman.createQuery(
                rsm.getString("seqMaxQuery", c.getSimpleName()));
        Integer maxSeq = (Integer) q.getSingleResult();
        if (maxSeq == null) {
            return 0;
        } else {
            return maxSeq.intValue();
        }
    }

    /**
     * Tab 0 is the summary tab and yields null, which the callers read as all accounts; tab 2, for
     * example, yields accountList.get(1).
     */
    private Account getSelectedAccount() {
        int idx = this.acctTabbedPane.getSelectedIndex() - 1;
        if (idx < 0) {
            return null;
        } else {
            Account selectedAcct = accountList.get(idx);
            return selectedAcct;
        }
    }

    /**
     * Reads the item id from hidden column 0 of the selected row and loads that Item with the
     * named query Item.findById, so each call is a database lookup. Returns null when neither item
     * table has a selection.
     */
    private Item getSelectedItem() {
        JTable currentTable = getSelectedItemTable();
        if (currentTable == null) {
            return null;
        }

        int idx = currentTable.getSelectedRow();
        if (idx == -1) {
            return null;
        }

        int id = (Integer) currentTable.getModel().getValueAt(idx, 0);
        Query q = eman.createNamedQuery("Item.findById");
        q.setParameter("id", id);
        Item item = (Item) q.getSingleResult();

        return item;
    }

    /**
     * The income table is checked first; the selection listeners keep both tables from holding a
     * selected row at once.
     */
    private JTable getSelectedItemTable() {
        if (incomeItemTable.getSelectedRow() >= 0) {
            return incomeItemTable;
        }
        if (expenseItemTable.getSelectedRow() >= 0) {
            return expenseItemTable;
        }

        return null;
    }

    /**
     * Focusability is switched with the enabled state so focus traversal also skips the disabled
     * fields.
     */
    private void inputPanelSetEnable(boolean b) {
        descLabel.setEnabled(b);
        memoLabel.setEnabled(b);
        ammountLabel.setEnabled(b);
        descComboBox.setEnabled(b);
        descComboBox.setFocusable(b);
        memoTextField.setEnabled(b);
        memoTextField.setFocusable(b);
        ammountTextField.setEnabled(b);
        ammountTextField.setFocusable(b);
        addButton.setEnabled(b);
        addButton.setFocusable(b);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        bindingGroup = new BindingGroup();

        mainPanel = new JPanel();
        naviPanel = new JPanel();
        periodComboBox = new JComboBox<>();
        itemComboBox = new JComboBox<>();
        nowLabel = new JLabel();
        calNaviPanel = new CalNaviPanel();
        budgetComboBox = new BudgetComboBox();
        mainSplitPane = new JSplitPane();
        leftPanel = new JPanel();
        leftSplitPane = new JSplitPane();
        incomeItemScrollPane = new JScrollPane();
        incomeItemTable = new JTable();
        expenseItemPanel = new JPanel();
        expenseItemScrollPane = new JScrollPane();
        expenseItemTable = new JTable();
        verifyPanel = new JPanel();
        verifyScrollPane = new JScrollPane();
        verifyTable = new JTable();
        rightPanel = new JPanel();
        acctTabbedPane = new JTabbedPane();
        detailScrollPane = new JScrollPane();
        detailTable = new JTable();
        inputPanel = new JPanel();
        descLabel = new JLabel();
        memoTextField = new JTextField();
        memoLabel = new JLabel();
        ammountTextField = new JFormattedTextField();
        ammountLabel = new JLabel();
        addButton = new JButton();
        descComboBox = new JComboBox<>();
        jLabel1 = new JLabel();
        topToolBar = new JToolBar();
        budgetButton = new JButton();
        weekTotalButton = new JButton();
        totalButton = new JButton();
        balanceButton = new JButton();
        jSeparator2 = new JToolBar.Separator();
        printButton = new JButton();
        jSeparator3 = new JToolBar.Separator();
        itemButton = new JButton();
        jSeparator8 = new JToolBar.Separator();
        exitButton = new JButton();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        newMenuItem = new JMenuItem();
        openMenuItem = new JMenuItem();
        recentDbMenu = new RecentDbMenu();
        jSeparator1 = new JSeparator();
        printMenuItem = new JMenuItem();
        jSeparator4 = new JSeparator();
        JMenuItem exitMenuItem = new JMenuItem();
        summaryMenu = new JMenu();
        budgetMenuItem = new JMenuItem();
        weeklyMenuItem = new JMenuItem();
        yearlyMenuItem = new JMenuItem();
        balanceMenuItem = new JMenuItem();
        preferenceMenu = new JMenu();
        accountMenuItem = new JMenuItem();
        itemMenuItem = new JMenuItem();
        prefMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        toolBarCheckBoxMenuItem = new JCheckBoxMenuItem();
        verifyCheckBoxMenuItem = new JCheckBoxMenuItem();
        JMenu helpMenu = new JMenu();
        helpMenuItem = new JMenuItem();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        // The entity manager is created here, before the queries below need it; config must
        // already be loaded, as it supplies the database path.
        eman = createEntityManager(config.getCurrentDbPath());
        ResourceMap resourceMap = Application
                .getInstance(ObvitoApp.class).getContext()
                .getResourceMap(ObvitoView.class);
        // detailQuery gets placeholder parameters covering every item and account so the first
        // result list can be built; refreshDetail sets every parameter again on each run.
        detailQuery = Beans.isDesignTime()? null:
            eman.createQuery(resourceMap.getString("detailQuery.query"));
        detailQuery.setParameter("budgetFlg", 0);
        detailQuery.setParameter("itemId1", 0);
        detailQuery.setParameter("itemId2", Integer.MAX_VALUE);
        detailQuery.setParameter("acctId1", 0);
        detailQuery.setParameter("acctId2", Integer.MAX_VALUE);
        detailQuery.setParameter("ymd1", new Date());
        detailQuery.setParameter("ymd2", new Date());
        // The query result is wrapped in an observable list so that the table binding below sees
        // later clear and addAll calls.
        detailList = Beans.isDesignTime() ? Collections.emptyList() :
            ObservableCollections.observableList(detailQuery.getResultList());
        accountQuery = Beans.isDesignTime()? null:
            eman.createQuery(resourceMap.getString("accountQuery.query"));
        // accountList is observable for the same reason; refreshAccount refills it in place.
        accountList = Beans.isDesignTime() ? Collections.emptyList() :
            ObservableCollections.observableList(accountQuery.getResultList());
        calman = new CalendarManager();
        detailPopupMenu = new JPopupMenu();
        reEditDetailMenuItem = new JMenuItem();
        detailPopupSepa1 = new JSeparator();
        upDetailMenuItem = new JMenuItem();
        downDetailMenuItem = new JMenuItem();
        detailPopupSepa2 = new JSeparator();
        changeDateMenuItem = new JMenuItem();
        changeAcctMenu = new JMenu();
        detailPopupSepa3 = new JSeparator();
        selectAllMenuItem = new JMenuItem();
        detailPopupSepa4 = new JSeparator();
        deleteDetailMenuItem = new JMenuItem();
        fileChooser = new JFileChooser();
        // descQuery starts with item id 0; refreshDesc sets the real id before each use.
        descQuery = Beans.isDesignTime()? null:
            eman.createQuery(resourceMap.getString("descQuery.query"));
        descQuery.setParameter("itemId", 0);
        descList = Beans.isDesignTime() ? Collections.emptyList() :
            ObservableCollections.observableList(descQuery.getResultList());
        // One calculator dialog serves both the verify table's editor and the amount field's
        // double click.
        calc = new CalcDialog();

        JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
        calc.setLocationRelativeTo(mainFrame);

        // Focus moves within mainPanel by MainPanelFocusTraversalPolicy, which cycles the expense
        // table and the input fields.
        mainPanel.setFocusTraversalPolicy(new MainPanelFocusTraversalPolicy());
        mainPanel.setFocusTraversalPolicyProvider(true);
        mainPanel.setName("mainPanel"); // NOI18N

        naviPanel.setName("naviPanel"); // NOI18N

        periodComboBox.setFont(periodComboBox.getFont());
        // The period choices come from one comma-separated resource string, in the order of the
        // FILTER_PERIOD constants.
        periodComboBox.setModel(new DefaultComboBoxModel<>(
                rsm.getString("periodComboItem").split(",")));
        ActionMap actionMap = org.jdesktop.application.Application.
                getInstance(obvito.ObvitoApp.class).getContext().
                getActionMap(ObvitoView.class, this);
        // Changing the period runs refreshAll through the action map, like the budget combo box
        // below; the item combo box runs only refreshDetail, since the item sums do not depend on
        // it.
        periodComboBox.setAction(actionMap.get("refreshAll")); // NOI18N
        periodComboBox.setFocusable(false);
        periodComboBox.setName("periodComboBox"); // NOI18N
        periodComboBox.setPreferredSize(new Dimension(47, 24));
        periodComboBox.setPreferredSize(new Dimension(
                rsm.getInteger("periodComboWidth"),
                rsm.getInteger("periodComboHeight")));

        itemComboBox.setFont(itemComboBox.getFont());
        itemComboBox.setModel(new DefaultComboBoxModel<>(
                rsm.getString("itemComboItem").split(",")));
        itemComboBox.setAction(actionMap.get("refreshDetail")); // NOI18N
        itemComboBox.setFocusable(false);
        itemComboBox.setName("itemComboBox"); // NOI18N
        itemComboBox.setPreferredSize(new Dimension(47, 24));
        itemComboBox.setPreferredSize(new Dimension(
                rsm.getInteger("itemComboWidth"),
                rsm.getInteger("itemComboHeight")));

        nowLabel.setFont(nowLabel.getFont());
        nowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nowLabel.setText(resourceMap.getString("nowLabel.text")); // NOI18N
        nowLabel.setName("nowLabel"); // NOI18N
        // Clicking the clock label sets the navigation date to today.
        nowLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                nowLabelMouseClicked(evt);
            }
        });

        calNaviPanel.setFont(calNaviPanel.getFont());
        calNaviPanel.setName("calNaviPanel"); // NOI18N
        // Any property change on the navigation panel goes to calNaviPanelPropertyChange, which
        // runs refreshAll unless the guard is set.
        calNaviPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                calNaviPanelPropertyChange(evt);
            }
        });

        budgetComboBox.setAction(actionMap.get("refreshAll")); // NOI18N
        budgetComboBox.setFont(budgetComboBox.getFont());
        budgetComboBox.setName("budgetComboBox"); // NOI18N
        budgetComboBox.setPreferredSize(new Dimension(47, 24));
        budgetComboBox.setResourceSize();
                GroupLayout naviPanelLayout = new GroupLayout(naviPanel);
                naviPanel.setLayout(naviPanelLayout);
                naviPanelLayout.setHorizontalGroup(
                        naviPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(naviPanelLayout.createSequentialGroup()
                                        .add(budgetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(periodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(itemComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(calNaviPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.RELATED, 312, Short.MAX_VALUE)
                                        .add(nowLabel))
                );
                naviPanelLayout.setVerticalGroup(
                        naviPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(naviPanelLayout.createParallelGroup(GroupLayout.CENTER)
                                        .add(budgetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(periodComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(itemComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(nowLabel, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .add(calNaviPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                );

        mainSplitPane.setDividerLocation(150);
        mainSplitPane.setName("mainSplitPane"); // NOI18N

        leftPanel.setName("leftPanel"); // NOI18N

        leftSplitPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftSplitPane.setDividerLocation(80);
        leftSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        leftSplitPane.setName("leftSplitPane"); // NOI18N

        incomeItemScrollPane.setName("incomeItemScrollPane"); // NOI18N

        incomeItemTable.setFont(new Font("Monospaced", Font.PLAIN, 12)); // NOI18N
        // Four columns: the item id and an integer flag, both collapsed by refreshItemSum, then
        // the item name and its sum; no cell can be edited.
        incomeItemTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "", "", "", ""
                }
        ) {
            Class[] types = new Class [] {
                    Integer.class, Integer.class, String.class, BigDecimal.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        incomeItemTable.setGridColor(resourceMap.getColor("incomeItemTable.gridColor")); // NOI18N
        incomeItemTable.setName("incomeItemTable"); // NOI18N
        incomeItemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        incomeItemTable.getTableHeader().setReorderingAllowed(false);
        incomeItemTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("incomeItemTable.columnModel.title0")); // NOI18N
        incomeItemTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("incomeItemTable.columnModel.title1")); // NOI18N
        incomeItemTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("incomeItemTable.columnModel.title2")); // NOI18N
        incomeItemTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("incomeItemTable.columnModel.title3")); // NOI18N
        incomeItemTable.getColumnModel().getColumn(3).setCellRenderer(currencyRenderer);
        // Stripe renderer for every column without a more specific renderer; column 3 uses the
        // currency renderer set just above.
        incomeItemTable.setDefaultRenderer(Object.class, stripeRenderer);
        incomeItemTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                itemTableMouseClicked(evt);
            }
        });
        incomeItemTable.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                itemTableFocusGained(evt);
            }
        });
        // Tab and Enter are handled in itemTableKeyPressed instead of by the table's own cell
        // navigation.
        incomeItemTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                itemTableKeyPressed(evt);
            }
        });
        incomeItemScrollPane.setViewportView(incomeItemTable);

        leftSplitPane.setTopComponent(incomeItemScrollPane);

        expenseItemPanel.setName("expenseItemPanel"); // NOI18N

        expenseItemScrollPane.setName("expenseItemScrollPane"); // NOI18N

        expenseItemTable.setFont(resourceMap.getFont("expenseItemTable.font")); // NOI18N
        expenseItemTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "", "", "", ""
                }
        ) {
            Class[] types = new Class [] {
                    Integer.class, Integer.class, String.class, BigDecimal.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        expenseItemTable.setGridColor(resourceMap.getColor("expenseItemTable.gridColor")); // NOI18N
        expenseItemTable.setName("expenseItemTable"); // NOI18N
        expenseItemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        expenseItemTable.getTableHeader().setReorderingAllowed(false);
        expenseItemTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("expenseItemTable.columnModel.title0")); // NOI18N
        expenseItemTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("expenseItemTable.columnModel.title1")); // NOI18N
        expenseItemTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("expenseItemTable.columnModel.title2")); // NOI18N
        expenseItemTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("expenseItemTable.columnModel.title3")); // NOI18N
        expenseItemTable.getColumnModel().getColumn(3).setCellRenderer(currencyRenderer);
        expenseItemTable.setDefaultRenderer(Object.class, stripeRenderer);
        expenseItemTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                itemTableMouseClicked(evt);
            }
        });
        expenseItemTable.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                itemTableFocusGained(evt);
            }
        });
        expenseItemTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                itemTableKeyPressed(evt);
            }
        });
        expenseItemScrollPane.setViewportView(expenseItemTable);

        verifyPanel.setName("verifyPanel"); // NOI18N

        verifyScrollPane.setName("verifyScrollPane"); // NOI18N

        verifyTable.setFont(resourceMap.getFont("verifyTable.font")); // NOI18N
        // Three rows: the computed balance in row 0, the user's figure in row 1 and their
        // difference in row 2; VerifyTableModel lets only row 1's value cell be edited.
        verifyTable.setModel(new VerifyTableModel(
                new Object [][] {
                        {rsm.getString("verifyTable.rowTitle.0"), new BigDecimal(0)},
                        {rsm.getString("verifyTable.rowTitle.1"), new BigDecimal(0)},
                        {rsm.getString("verifyTable.rowTitle.2"), new BigDecimal(0)}
                },
                new String [] {
                        rsm.getString("verifyTable.colTitle.0"),
                        rsm.getString("verifyTable.colTitle.1")
                }
        ));
        verifyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        verifyTable.setGridColor(resourceMap.getColor("verifyTable.gridColor")); // NOI18N
        verifyTable.setName("verifyTable"); // NOI18N
        verifyTable.setRowHeight(21);
        verifyTable.setRowSelectionAllowed(false);
        verifyTable.getTableHeader().setReorderingAllowed(false);
        verifyTable.setDefaultRenderer(Object.class, new VerifyTableRenderer(
                config.getDecimalFormatter())); // NOI18N
        // The value column's editor is given the shared calculator dialog.
        verifyTable.getColumnModel().getColumn(1).setCellEditor(
                new VerifyTextFieldEditor(calc));
        DefaultCellEditor ce =
                (DefaultCellEditor)verifyTable.getDefaultEditor(Object.class);
        // One click starts editing in columns that use the default editor.
        ce.setClickCountToStart(1);
        // JTable fires the tableCellEditor property when an editor is installed or removed, so the
        // difference row is recomputed as editing starts and as it ends.
        verifyTable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                verifyTablePropertyChange(evt);
            }
        });
        verifyTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                verifyTableKeyPressed(evt);
            }
        });
        verifyScrollPane.setViewportView(verifyTable);

        GroupLayout verifyPanelLayout = new GroupLayout(verifyPanel);
        verifyPanel.setLayout(verifyPanelLayout);
        verifyPanelLayout.setHorizontalGroup(
                verifyPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(verifyScrollPane, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
        );
        verifyPanelLayout.setVerticalGroup(
                verifyPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(verifyScrollPane, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
        );

        GroupLayout expenseItemPanelLayout = new GroupLayout(expenseItemPanel);
        expenseItemPanel.setLayout(expenseItemPanelLayout);
        expenseItemPanelLayout.setHorizontalGroup(
                expenseItemPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, verifyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(expenseItemScrollPane, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
        );
        expenseItemPanelLayout.setVerticalGroup(
                expenseItemPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, expenseItemPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(expenseItemScrollPane, GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(verifyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        leftSplitPane.setBottomComponent(expenseItemPanel);

        GroupLayout leftPanelLayout = new GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(leftSplitPane, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
        );
        leftPanelLayout.setVerticalGroup(
                leftPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(leftSplitPane, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
        );

        mainSplitPane.setLeftComponent(leftPanel);

        rightPanel.setName("rightPanel"); // NOI18N

        acctTabbedPane.setFocusable(false);
        acctTabbedPane.setName("acctTabbedPane"); // NOI18N
        // Switching tabs hides or shows the account column, enables or disables the input panel
        // and refreshes the lists.
        acctTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                acctTabbedPaneStateChanged(evt);
            }
        });

        detailScrollPane.setName("detailScrollPane"); // NOI18N

        detailTable.setFont(resourceMap.getFont("detailTable.font")); // NOI18N
        // The popup's items are shown, hidden and enabled on each opening by
        // detailPopupMenuPopupMenuWillBecomeVisible.
        detailTable.setComponentPopupMenu(detailPopupMenu);
        detailTable.setGridColor(resourceMap.getColor("detailTable.gridColor")); // NOI18N
        detailTable.setName("detailTable"); // NOI18N
        detailTable.getTableHeader().setReorderingAllowed(false);
        // The column order set here fixes the indexes used elsewhere: 0 date, 1 account, 2 item, 3
        // description, 4 income, 5 expense, 6 balance, 7 memo. acctTabbedPaneStateChanged
        // collapses column 1 and refreshDetail column 6. Every column is read-only.
        JTableBinding jTableBinding = SwingBindings.createJTableBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, detailList, detailTable);
        JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${ymd}"));
        columnBinding.setColumnName("Ymd");
        columnBinding.setColumnClass(Date.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${account.account}"));
        columnBinding.setColumnName("Account.account");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${item.item}"));
        columnBinding.setColumnName("Item.item");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${description}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${income}"));
        columnBinding.setColumnName("Income");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${expense}"));
        columnBinding.setColumnName("Expense");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${balance}"));
        columnBinding.setColumnName("Balance");
        columnBinding.setColumnClass(BigDecimal.class);
        columnBinding.setEditable(false);
        columnBinding = jTableBinding.addColumnBinding(ELProperty.create("${memo}"));
        columnBinding.setColumnName("Memo");
        columnBinding.setColumnClass(String.class);
        columnBinding.setEditable(false);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        detailTable.setDefaultRenderer(Object.class, stripeRenderer);
        detailTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                detailTableKeyPressed(evt);
            }
        });
        detailScrollPane.setViewportView(detailTable);
        detailTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("detailTable.columnModel.title12")); // NOI18N
        detailTable.getColumnModel().getColumn(0).setCellRenderer(dateRenderer);
        detailTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("detailTable.columnModel.title0")); // NOI18N
        detailTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("detailTable.columnModel.title8")); // NOI18N
        detailTable.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("detailTable.columnModel.title4")); // NOI18N
        detailTable.getColumnModel().getColumn(4).setHeaderValue(resourceMap.getString("detailTable.columnModel.title7")); // NOI18N
        detailTable.getColumnModel().getColumn(4).setCellRenderer(currencyRenderer);
        detailTable.getColumnModel().getColumn(5).setHeaderValue(resourceMap.getString("detailTable.columnModel.title5")); // NOI18N
        detailTable.getColumnModel().getColumn(5).setCellRenderer(currencyRenderer);
        detailTable.getColumnModel().getColumn(6).setHeaderValue(resourceMap.getString("detailTable.columnModel.title2")); // NOI18N
        detailTable.getColumnModel().getColumn(6).setCellRenderer(currencyRenderer);
        detailTable.getColumnModel().getColumn(7).setHeaderValue(resourceMap.getString("detailTable.columnModel.title9")); // NOI18N

        // This first summary tab is replaced when refreshAccount removes all tabs and adds them
        // again.
        acctTabbedPane.addTab(resourceMap.getString("detailScrollPane.TabConstraints.tabTitle"), detailScrollPane); // NOI18N

        inputPanel.setName("inputPanel"); // NOI18N
        inputPanel.setPreferredSize(new Dimension(526, 75));

        descLabel.setFont(descLabel.getFont());
        descLabel.setHorizontalAlignment(SwingConstants.CENTER);
        descLabel.setText(resourceMap.getString("descLabel.text")); // NOI18N
        descLabel.setName("descLabel"); // NOI18N

        memoTextField.setFont(memoTextField.getFont());
        memoTextField.setToolTipText(resourceMap.getString("memoTextField.toolTipText")); // NOI18N
        memoTextField.setDragEnabled(false);
        memoTextField.setName("memoTextField"); // NOI18N
        memoTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                textFieldKeyPressed(evt);
            }
        });

        memoLabel.setFont(memoLabel.getFont());
        memoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        memoLabel.setText(resourceMap.getString("memoLabel.text")); // NOI18N
        memoLabel.setName("memoLabel"); // NOI18N

        // A temporary formatter; the constructor installs the configured one after initComponents
        // returns.
        ammountTextField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0"))));
        ammountTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        ammountTextField.setText(resourceMap.getString("ammountTextField.text")); // NOI18N
        ammountTextField.setToolTipText(resourceMap.getString("ammountTextField.toolTipText")); // NOI18N
        ammountTextField.setDragEnabled(false);
        ammountTextField.setFont(ammountTextField.getFont());
        // AmountVerifier resets unreadable input to 0 and always lets focus leave.
        ammountTextField.setInputVerifier(new AmountVerifier());
        ammountTextField.setName("ammountTextField"); // NOI18N
        ammountTextField.setValue(new BigDecimal(0));
        ammountTextField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ammountTextFieldMouseClicked(evt);
            }
        });
        ammountTextField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                ammountTextFieldFocusGained(evt);
            }
        });
        ammountTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                textFieldKeyPressed(evt);
            }
        });

        ammountLabel.setFont(ammountLabel.getFont());
        ammountLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ammountLabel.setText(resourceMap.getString("ammountLabel.text")); // NOI18N
        ammountLabel.setName("ammountLabel"); // NOI18N

        // The add button runs addDetailRecord through the action map; Enter on it does the same
        // through addButtonKeyPressed.
        addButton.setAction(actionMap.get("addDetailRecord")); // NOI18N
        addButton.setFont(addButton.getFont());
        addButton.setText(resourceMap.getString("addButton.text")); // NOI18N
        addButton.setName("addButton"); // NOI18N
        addButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                addButtonKeyPressed(evt);
            }
        });

        descComboBox.setEditable(true);
        descComboBox.setFont(descComboBox.getFont());
        descComboBox.setMaximumRowCount(10);
        descComboBox.setToolTipText(resourceMap.getString("descComboBox.toolTipText")); // NOI18N
        descComboBox.setName("descComboBox"); // NOI18N
        // When the combo box is editable, keys reach its editor component; when it is not, they
        // reach the combo box itself, so both get an Enter handler.
        descComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                descComboBoxEditorKeyPressed(evt);
            }
        });
        descComboBox.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                descComboBoxKeyPressed(evt);
            }
        });

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
        inputPanel.setLayout(inputPanelLayout);
        inputPanelLayout.setHorizontalGroup(
                inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, inputPanelLayout.createSequentialGroup()
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(descLabel, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                                        .add(descComboBox, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(memoLabel, GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                                        .add(memoTextField, GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                        .add(ammountLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(ammountTextField, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                        .add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .add(addButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        )
        );
        inputPanelLayout.setVerticalGroup(
                inputPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(inputPanelLayout.createSequentialGroup()
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.BASELINE, false)
                                        .add(descLabel)
                                        .add(memoLabel)
                                        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                                        .add(ammountLabel))
                                .add(10, 10, 10)
                                .add(inputPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                        .add(inputPanelLayout.createSequentialGroup()
                                                .add(1, 1, 1)
                                                .add(descComboBox, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                                        .add(inputPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                                .add(memoTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                                .add(addButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                .add(ammountTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                        )
        );

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(acctTabbedPane, GroupLayout.DEFAULT_SIZE, 716, Short.MAX_VALUE)
                        .add(inputPanel, GroupLayout.DEFAULT_SIZE, 716, Short.MAX_VALUE)
        );
        rightPanelLayout.setVerticalGroup(
                rightPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, rightPanelLayout.createSequentialGroup()
                                .add(acctTabbedPane, GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(inputPanel, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE))
        );

        mainSplitPane.setRightComponent(rightPanel);

        topToolBar.setFloatable(false);
        topToolBar.setRollover(true);
        topToolBar.setName("topToolBar"); // NOI18N

        budgetButton.setAction(actionMap.get("showBudget")); // NOI18N
        budgetButton.setFont(budgetButton.getFont());
        budgetButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        budgetButton.setFocusable(false);
        budgetButton.setHorizontalTextPosition(SwingConstants.CENTER);
        budgetButton.setMaximumSize(new Dimension(60, 38));
        budgetButton.setName("budgetButton"); // NOI18N
        budgetButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(budgetButton);

        weekTotalButton.setAction(actionMap.get("showWeekTotal")); // NOI18N
        weekTotalButton.setFont(weekTotalButton.getFont());
        weekTotalButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        weekTotalButton.setFocusable(false);
        weekTotalButton.setHorizontalTextPosition(SwingConstants.CENTER);
        weekTotalButton.setMaximumSize(new Dimension(60, 38));
        weekTotalButton.setName("weekTotalButton"); // NOI18N
        weekTotalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(weekTotalButton);

        totalButton.setAction(actionMap.get("showTotal")); // NOI18N
        totalButton.setFont(totalButton.getFont());
        totalButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        totalButton.setFocusable(false);
        totalButton.setHorizontalTextPosition(SwingConstants.CENTER);
        totalButton.setMaximumSize(new Dimension(60, 38));
        totalButton.setName("totalButton"); // NOI18N
        totalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(totalButton);

        balanceButton.setAction(actionMap.get("showBalance")); // NOI18N
        balanceButton.setFont(balanceButton.getFont());
        balanceButton.setText(resourceMap.getString("balanceButton.text")); // NOI18N
        balanceButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        balanceButton.setFocusable(false);
        balanceButton.setHorizontalTextPosition(SwingConstants.CENTER);
        balanceButton.setMaximumSize(new Dimension(60, 38));
        balanceButton.setName("balanceButton"); // NOI18N
        balanceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(balanceButton);

        jSeparator2.setName("jSeparator2"); // NOI18N
        topToolBar.add(jSeparator2);

        printButton.setAction(actionMap.get("printDetail")); // NOI18N
        printButton.setFont(printButton.getFont());
        printButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        printButton.setFocusable(false);
        printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        printButton.setMaximumSize(new Dimension(60, 38));
        printButton.setName("printButton"); // NOI18N
        printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(printButton);

        jSeparator3.setName("jSeparator3"); // NOI18N
        topToolBar.add(jSeparator3);

        itemButton.setAction(actionMap.get("showItemDialog")); // NOI18N
        itemButton.setFont(itemButton.getFont());
        itemButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        itemButton.setFocusable(false);
        itemButton.setHorizontalTextPosition(SwingConstants.CENTER);
        itemButton.setMaximumSize(new Dimension(60, 38));
        itemButton.setName("itemButton"); // NOI18N
        itemButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(itemButton);

        jSeparator8.setName("jSeparator8"); // NOI18N
        topToolBar.add(jSeparator8);

        exitButton.setAction(actionMap.get("quit")); // NOI18N
        exitButton.setFont(exitButton.getFont());
        exitButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        exitButton.setFocusable(false);
        exitButton.setHorizontalTextPosition(SwingConstants.CENTER);
        exitButton.setMaximumSize(new Dimension(60, 38));
        exitButton.setName("exitButton"); // NOI18N
        exitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        topToolBar.add(exitButton);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(naviPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 877, Short.MAX_VALUE)
                        .add(topToolBar, GroupLayout.DEFAULT_SIZE, 877, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(mainPanelLayout.createSequentialGroup()
                                .add(topToolBar, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(naviPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, 0)
                                .add(mainSplitPane, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE))
        );

        menuBar.setFont(menuBar.getFont());
        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setFont(fileMenu.getFont());
        fileMenu.setName("fileMenu"); // NOI18N
        fileMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent evt) {
                fileMenuSelected(evt);
            }
            public void menuDeselected(MenuEvent evt) {
            }
            public void menuCanceled(MenuEvent evt) {
            }
        });

        newMenuItem.setAction(actionMap.get("newDB")); // NOI18N
        newMenuItem.setName("newMenuItem"); // NOI18N
        fileMenu.add(newMenuItem);

        openMenuItem.setAction(actionMap.get("openDB")); // NOI18N
        openMenuItem.setName("openMenuItem"); // NOI18N
        fileMenu.add(openMenuItem);

        recentDbMenu.setText(resourceMap.getString("recentDbMenu.text")); // NOI18N
        recentDbMenu.setToolTipText(resourceMap.getString("recentDbMenu.toolTipText")); // NOI18N
        recentDbMenu.setName("recentDbMenu"); // NOI18N
        fileMenu.add(recentDbMenu);

        jSeparator1.setName("jSeparator1"); // NOI18N
        fileMenu.add(jSeparator1);

        printMenuItem.setAction(actionMap.get("printDetail")); // NOI18N
        printMenuItem.setName("printMenuItem"); // NOI18N
        fileMenu.add(printMenuItem);

        jSeparator4.setName("jSeparator4"); // NOI18N
        fileMenu.add(jSeparator4);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setFont(exitMenuItem.getFont());
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        summaryMenu.setText(resourceMap.getString("summaryMenu.text")); // NOI18N
        summaryMenu.setFont(summaryMenu.getFont());
        summaryMenu.setName("summaryMenu"); // NOI18N

        budgetMenuItem.setAction(actionMap.get("showBudget")); // NOI18N
        budgetMenuItem.setFont(budgetMenuItem.getFont());
        budgetMenuItem.setName("budgetMenuItem"); // NOI18N
        summaryMenu.add(budgetMenuItem);

        weeklyMenuItem.setAction(actionMap.get("showWeekTotal")); // NOI18N
        weeklyMenuItem.setFont(weeklyMenuItem.getFont());
        weeklyMenuItem.setName("weeklyMenuItem"); // NOI18N
        summaryMenu.add(weeklyMenuItem);

        yearlyMenuItem.setAction(actionMap.get("showTotal")); // NOI18N
        yearlyMenuItem.setFont(yearlyMenuItem.getFont());
        yearlyMenuItem.setName("yearlyMenuItem"); // NOI18N
        summaryMenu.add(yearlyMenuItem);

        balanceMenuItem.setAction(actionMap.get("showBalance")); // NOI18N
        balanceMenuItem.setFont(balanceMenuItem.getFont());
        balanceMenuItem.setName("balanceMenuItem"); // NOI18N
        summaryMenu.add(balanceMenuItem);

        menuBar.add(summaryMenu);

        preferenceMenu.setText(resourceMap.getString("preferenceMenu.text")); // NOI18N
        preferenceMenu.setFont(preferenceMenu.getFont());
        preferenceMenu.setName("preferenceMenu"); // NOI18N

        accountMenuItem.setAction(actionMap.get("showAccountDialog")); // NOI18N
        accountMenuItem.setFont(accountMenuItem.getFont());
        accountMenuItem.setName("accountMenuItem"); // NOI18N
        preferenceMenu.add(accountMenuItem);

        itemMenuItem.setAction(actionMap.get("showItemDialog")); // NOI18N
        itemMenuItem.setFont(itemMenuItem.getFont());
        itemMenuItem.setName("itemMenuItem"); // NOI18N
        preferenceMenu.add(itemMenuItem);

        prefMenuItem.setAction(actionMap.get("showConfigDialog")); // NOI18N
        prefMenuItem.setName("prefMenuItem"); // NOI18N
        preferenceMenu.add(prefMenuItem);

        menuBar.add(preferenceMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N
        viewMenu.setName("viewMenu"); // NOI18N

        // Both view check items run the same view action, which reads both of their states.
        toolBarCheckBoxMenuItem.setAction(actionMap.get("view")); // NOI18N
        // Selected by default; initConfig then applies the saved choice.
        toolBarCheckBoxMenuItem.setSelected(true);
        toolBarCheckBoxMenuItem.setText(resourceMap.getString("toolBarCheckBoxMenuItem.text")); // NOI18N
        toolBarCheckBoxMenuItem.setName("toolBarCheckBoxMenuItem"); // NOI18N
        viewMenu.add(toolBarCheckBoxMenuItem);

        verifyCheckBoxMenuItem.setAction(actionMap.get("view")); // NOI18N
        verifyCheckBoxMenuItem.setSelected(true);
        verifyCheckBoxMenuItem.setText(resourceMap.getString("verifyCheckBoxMenuItem.text")); // NOI18N
        verifyCheckBoxMenuItem.setName("verifyCheckBoxMenuItem"); // NOI18N
        viewMenu.add(verifyCheckBoxMenuItem);

        menuBar.add(viewMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setFont(helpMenu.getFont());
        helpMenu.setName("helpMenu"); // NOI18N
        helpMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent evt) {
                helpMenuMenuSelected(evt);
            }
            public void menuDeselected(MenuEvent evt) {
            }
            public void menuCanceled(MenuEvent evt) {
            }
        });

        helpMenuItem.setAction(actionMap.get("showHelp")); // NOI18N
        helpMenuItem.setName("helpMenuItem"); // NOI18N
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setFont(aboutMenuItem.getFont());
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setFont(statusMessageLabel.getFont());
        statusMessageLabel.setForeground(resourceMap.getColor("statusMessageLabel.foreground")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setFont(statusAnimationLabel.getFont());
        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setFont(progressBar.getFont());
        progressBar.setName("progressBar"); // NOI18N

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 877, Short.MAX_VALUE)
                        .add(statusPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(statusMessageLabel)
                                .addPreferredGap(LayoutStyle.RELATED, 713, Short.MAX_VALUE)
                                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(statusAnimationLabel)
                                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(statusPanelLayout.createSequentialGroup()
                                .add(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(statusPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(statusMessageLabel)
                                        .add(statusAnimationLabel)
                                        .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .add(3, 3, 3))
        );

        detailPopupMenu.setName("detailPopupMenu"); // NOI18N
        detailPopupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                detailPopupMenuPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });

        reEditDetailMenuItem.setAction(actionMap.get("reEditDetailRecord")); // NOI18N
        reEditDetailMenuItem.setName("reEditDetailMenuItem"); // NOI18N
        detailPopupMenu.add(reEditDetailMenuItem);

        detailPopupSepa1.setName("detailPopupSepa1"); // NOI18N
        detailPopupMenu.add(detailPopupSepa1);

        upDetailMenuItem.setAction(actionMap.get("upDetail")); // NOI18N
        upDetailMenuItem.setName("upDetailMenuItem"); // NOI18N
        detailPopupMenu.add(upDetailMenuItem);

        downDetailMenuItem.setAction(actionMap.get("downDetail")); // NOI18N
        downDetailMenuItem.setName("downDetailMenuItem"); // NOI18N
        detailPopupMenu.add(downDetailMenuItem);

        detailPopupSepa2.setName("detailPopupSepa2"); // NOI18N
        detailPopupMenu.add(detailPopupSepa2);

        changeDateMenuItem.setAction(actionMap.get("changeDate")); // NOI18N
        changeDateMenuItem.setName("changeDateMenuItem"); // NOI18N
        detailPopupMenu.add(changeDateMenuItem);

        changeAcctMenu.setText(resourceMap.getString("changeAcctMenu.text")); // NOI18N
        changeAcctMenu.setName("changeAcctMenu"); // NOI18N
        // The account submenu is rebuilt each time it opens, so it always matches the current tab
        // and accounts.
        changeAcctMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent evt) {
                changeAcctMenuMenuSelected(evt);
            }
            public void menuDeselected(MenuEvent evt) {
            }
            public void menuCanceled(MenuEvent evt) {
            }
        });
        detailPopupMenu.add(changeAcctMenu);

        detailPopupSepa3.setName("detailPopupSepa3"); // NOI18N
        detailPopupMenu.add(detailPopupSepa3);

        selectAllMenuItem.setAction(actionMap.get("selectAll")); // NOI18N
        selectAllMenuItem.setName("selectAllMenuItem"); // NOI18N
        detailPopupMenu.add(selectAllMenuItem);

        detailPopupSepa4.setName("detailPopupSepa4"); // NOI18N
        detailPopupMenu.add(detailPopupSepa4);

        deleteDetailMenuItem.setAction(actionMap.get("deleteDetailRecord")); // NOI18N
        deleteDetailMenuItem.setName("deleteDetailMenuItem"); // NOI18N
        detailPopupMenu.add(deleteDetailMenuItem);

        // derby.system.home was set by createEntityManager earlier in this method, so the chooser
        // opens in the database folder; Derby databases are folders, hence directories only.
        fileChooser.setCurrentDirectory(new File(System.getProperty("derby.system.home")));
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setName("fileChooser"); // NOI18N

        calc.setName("calc"); // NOI18N

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);

        // Activates the detail table binding added to the group above.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on every tab change, also while refreshAccount rebuilds the tabs. The column and
     * input-panel changes happen even under the guard, the refreshes only without it. On the
     * summary tab the account column returns to its saved width and input is disabled; on an
     * account tab the column is collapsed after its width is saved, and input is enabled.
     */
    private void acctTabbedPaneStateChanged(ChangeEvent evt) {

        // 口座別タブでは「口座」列を非表示にする
        TableColumn colAccount = detailTable.getColumnModel().getColumn(1);
        // An index of -1, as after all tabs are removed, is treated like the summary tab.
        if (acctTabbedPane.getSelectedIndex() <= 0) {
            inputPanelSetEnable(false);

            colAccount.setMaxWidth(Integer.MAX_VALUE);
            colAccount.setMinWidth(15);
            colAccount.setPreferredWidth(config.getPrevColAccountWidth());
        } else {
            inputPanelSetEnable(true);

            // Saved as for the balance column in refreshDetail.
            if (colAccount.getPreferredWidth() != 0 && detailTable.isShowing()) {
                config.setPrevColAccountWidth(colAccount.getPreferredWidth());
            }
            colAccount.setMaxWidth(0);
            colAccount.setMinWidth(0);
            colAccount.setPreferredWidth(0);

            statusMessageLabel.setText(rsm.getString(""));
        }

        if (isBlocking) {
            return;
        }

        refreshDesc();

        // refreshAll runs only when the tabs cover every account. Example: with 3 accounts, 4 tabs
        // give 3 and the views refresh; with fewer tabs nothing runs.
        int tabCnt = acctTabbedPane.getTabCount() - 1; // 明細タブ分を減算
        if (tabCnt >= accountList.size()) {
            refreshAll();
        }
    }

    /**
     * If the panel reports the new date as a property change, calNaviPanelPropertyChange then
     * refreshes the views.
     */
    private void nowLabelMouseClicked(MouseEvent evt) {
        calNaviPanel.setDate(new Date());
    }

    /**
     * Shows no popup items on the summary tab. On an account tab, re-edit needs exactly one
     * selected row, date change, account change and delete need at least one, and moving up or
     * down is decided by upDownDetailMenuSetEnabled.
     */
    private void detailPopupMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        int cnt = detailTable.getSelectedRowCount();
        if (acctTabbedPane.getSelectedIndex() == 0) { // 明細タブでは全ポップアップメニューを非表示
            reEditDetailMenuItem.setVisible(false);
            detailPopupSepa1.setVisible(false);
            upDetailMenuItem.setVisible(false);
            downDetailMenuItem.setVisible(false);
            detailPopupSepa2.setVisible(false);
            changeDateMenuItem.setVisible(false);
            changeAcctMenu.setVisible(false);
            detailPopupSepa3.setVisible(false);
            selectAllMenuItem.setVisible(false);
            detailPopupSepa4.setVisible(false);
            deleteDetailMenuItem.setVisible(false);
        } else {
            reEditDetailMenuItem.setVisible(true);
            reEditDetailMenuItem.setEnabled(cnt == 1);
            detailPopupSepa1.setVisible(true);
            upDetailMenuItem.setVisible(true);
            downDetailMenuItem.setVisible(true);
            upDownDetailMenuSetEnabled();
            detailPopupSepa2.setVisible(true);
            changeDateMenuItem.setVisible(true);
            changeDateMenuItem.setEnabled(cnt > 0);
            changeAcctMenu.setVisible(true);
            changeAcctMenu.setEnabled(cnt > 0);
            detailPopupSepa3.setVisible(true);
            selectAllMenuItem.setVisible(true);
            detailPopupSepa4.setVisible(true);
            deleteDetailMenuItem.setVisible(true);
            deleteDetailMenuItem.setEnabled(cnt > 0);
        }
    }

    /**
     * Enables moving the single selected entry up or down only when the neighbour in that
     * direction has the same date and the same expense flag on its item, since only such a pair
     * swaps seq. Example: with three entries on one day and the middle one selected, both
     * directions are enabled; a neighbour on another date disables that direction.
     */
    private void upDownDetailMenuSetEnabled() {
        upDetailMenuItem.setEnabled(false);
        downDetailMenuItem.setEnabled(false);

        int cnt = detailTable.getSelectedRowCount();
        if (cnt != 1) { // シーケンス入れ替え可能なのは１つ選択の場合のみ
            return;
        }
        int idx = detailTable.getSelectedRow();
        int lastIdx = detailTable.getRowCount() - 1;

        Detail selected = detailList.get(idx);
        Detail prev;

        if (idx > 0) {
            prev = detailList.get(idx - 1);
            // 選択レコードの日付が移動先レコードと同じ時のみ有効
            // 更に「収支」が同じ時のみに限定
            if (selected.getYmd().equals(prev.getYmd())
                    && selected.getItem().getExpenseFlg() == prev.getItem()
                    .getExpenseFlg()) {
                upDetailMenuItem.setEnabled(true);
            }
        }

        if (idx < lastIdx) {
            Detail next = detailList.get(idx + 1);
            if (selected.getYmd().equals(next.getYmd())
                    && (selected.getItem().getExpenseFlg() == next.getItem()
                            .getExpenseFlg())) {
                downDetailMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * Tab and Shift+Tab leave the table for the next or previous component instead of moving
     * between its cells.
     */
    private void detailTableKeyPressed(KeyEvent evt) {
        // forwardトラバーサルキー (TAB)を押下された場合はフォーカスを移す
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == 0) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
        // backwardトラバーサルキー(SHIFT+TAB は除外する。
        // デフォルトの処理で行ったり来たりしてしまうので
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == KeyEvent.SHIFT_MASK) {
            evt.getComponent().transferFocusBackward();
            evt.consume();
        }
    }

    /**
     * Same Tab and Shift+Tab handling as the detail table.
     */
    private void itemTableKeyPressed(KeyEvent evt) {
        // forwardトラバーサルキー (TAB)を押下された場合はフォーカスを移す
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == 0) {

            evt.getComponent().transferFocus();
            evt.consume();
        }
        // backwardトラバーサルキー(SHIFT+TAB は除外する。
        // デフォルトの処理で行ったり来たりしてしまうので
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                && evt.getModifiers() == KeyEvent.SHIFT_MASK) {

            evt.getComponent().transferFocusBackward();
            evt.consume();
        }

        // Enter jumps to the description field instead of moving to the next row.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            descComboBox.requestFocus();
            evt.consume();
        }
    }

    // テーブルにフォーカスされたときに１行選択させる
    private void itemTableFocusGained(FocusEvent evt) {
        // アプリ起動時のフォーカス移動時は無効
        Component comp = evt.getOppositeComponent();
        // Focus from outside the window arrives with no opposite component and is ignored, as is
        // focus from an unnamed component; every component built in initComponents has a name.
        if (comp == null) {
            return;
        }
        if (comp.getName() == null) {
            return;
        }

        // A row is selected only when the table has rows and none is selected; the selection
        // listener then runs as usual.
        JTable table = (JTable) evt.getComponent();
        if (table.getSelectedRow() < 0 && table.getRowCount() > 0) {
            // Row 1 is selected, the same default row that refreshAll uses, and like there it is
            // clamped to the last row, so a table of one row selects row 0.
            int row = Math.min(1, table.getRowCount() - 1);
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, row, true));
        }
    }

    /**
     * Any property change of the navigation panel, not only the date, triggers a full refresh.
     */
    private void calNaviPanelPropertyChange(PropertyChangeEvent evt) {
        if (isBlocking) {
            return;
        }
        refreshAll();
    }

    /**
     * Enter adds the entry and then moves focus on, which the focus policy wraps back to the
     * expense table since the add button is last in its order.
     */
    private void addButtonKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            this.addDetailRecord();
            evt.getComponent().transferFocus();
            evt.consume();
        }
    }

    /**
     * Enter in the memo or amount field moves to the next field of the focus policy.
     */
    private void textFieldKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
    }

    /**
     * A double click on an item row moves to the description field and opens its list, unless the
     * field is disabled, as on the summary tab.
     */
    private void itemTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            //・振替科目は相手口座入出力を変更させない。
            // ・ちょっと気持悪いけど、enable=falseのインスタンスに、
            //   requestFocusしても無効なぽいので。
            if (!descComboBox.isEnabled()) {
                return;
            }

            // An editable combo box takes focus in its editor component, a read-only one in the
            // box itself.
            if (descComboBox.isEditable()) {
                descComboBox.getEditor().getEditorComponent().requestFocus();
            } else {
                descComboBox.requestFocus();
            }
            // ポップアップさせないとフォーカスしただけでは選択状態にならないのが気持悪いけど、
            // 選択状態になるとテキスト入力を１文字目から自動的に選択しなおすので、これでヨシとする
            descComboBox.setPopupVisible(true);
        }
    }

    /**
     * The recent-database submenu is disabled while it has no entries.
     */
    private void fileMenuSelected(MenuEvent evt) {
        if (recentDbMenu.getItemCount() > 0) {
            recentDbMenu.setEnabled(true);
        } else {
            recentDbMenu.setEnabled(false);
        }
    }

    /**
     * Lists every account except the current tab's one; each item's text is the account name,
     * which ChangeAcctMenuItemActionListener looks up.
     */
    private void changeAcctMenuMenuSelected(MenuEvent evt) {
        // 動的にサブメニュー作成
        changeAcctMenu.removeAll();
        Account selectedAcct = getSelectedAccount();
        for (Account a : accountList) {
            if (selectedAcct != null) {
                if (selectedAcct.getId() == a.getId()) {
                    // 同じ口座が選択されている場合は口座表示しない
                    continue;
                }
            }

            JMenuItem mi = new JMenuItem(a.getAccount());
            mi.addActionListener(changeAcctAL);
            changeAcctMenu.add(mi);
        }
    }

    /**
     * While the list is open, Enter is left to the combo box to pick an entry; otherwise it moves
     * focus on. descComboBoxKeyPressed below does the same for the read-only box.
     */
    private void descComboBoxEditorKeyPressed(KeyEvent evt) {
        if (descComboBox.isPopupVisible()) {
            return;
        }

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
    }

    private void descComboBoxKeyPressed(KeyEvent evt) {
        if (descComboBox.isPopupVisible()) {
            return;
        }

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
    }

    /**
     * Clicking selects the amount text. A double click opens the calculator with the current
     * amount in mode 0; any non-zero option afterwards copies the calculator's value back, and
     * option 2 also adds the entry and moves focus to the add button.
     */
    private void ammountTextFieldMouseClicked(MouseEvent evt) {
        ammountTextField.selectAll();
        if (evt.getClickCount() == 2) {
            Number num = (Number) ammountTextField.getValue();
            // The value goes through its string form so whatever Number the field holds becomes a
            // BigDecimal of the same digits; a Double 1500.0 becomes 1500.0.
            calc.setValue(new BigDecimal(num.toString()));
            calc.setMode(0);
            ObvitoApp.getApplication().show(calc);
            int selected = calc.getOption();
            if (selected != 0) {
                ammountTextField.setValue(calc.getValue());
                ammountTextField.requestFocus();
                if (selected == 2) {
                    addDetailRecord();
                    addButton.requestFocus();
                }
            }
        }
    }

    /**
     * The selection is deferred until the focus event has been handled, so later processing of
     * that event does not undo it.
     */
    private void ammountTextFieldFocusGained(FocusEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ammountTextField.selectAll();
            }
        });
    }

    /**
     * Only the editor property matters here: the difference is recomputed when an edit starts or
     * ends.
     */
    private void verifyTablePropertyChange(PropertyChangeEvent evt) {
        if (!evt.getPropertyName().equals("tableCellEditor")) {
            return;
        }
        refreshVerify();
    }

    /**
     * Tab or Enter in the verify table moves focus to the expense table instead of to another
     * cell.
     */
    private void verifyTableKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            expenseItemTable.requestFocus();
            evt.consume();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            expenseItemTable.requestFocus();
            evt.consume();
        }
    }

    /**
     * The help item is shown only when the default locale's language is Japanese; the locale is
     * logged each time the menu opens.
     */
    private void helpMenuMenuSelected(MenuEvent evt) {
        Locale loc = Locale.getDefault();
        logger.fine("Locale : " + loc.toString());
        logger.fine("Contory : " + loc.getCountry());
        logger.fine("Display Contory : " + loc.getDisplayCountry());
        logger.fine("Language : " + loc.getLanguage());
        logger.fine("Display Language : " + loc.getDisplayLanguage());

        helpMenuItem.setVisible(loc.getLanguage().equals("ja"));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JLabel ammountLabel;
    private JFormattedTextField ammountTextField;
    private JTabbedPane acctTabbedPane;
    private JComboBox<String> descComboBox;
    private JLabel descLabel;
    private JMenuItem helpMenuItem;
    private JScrollPane incomeItemScrollPane;
    private JTable incomeItemTable;
    private JComboBox<String> itemComboBox;
    private JMenuItem accountMenuItem;
    private JMenuItem itemMenuItem;
    private JMenuItem prefMenuItem;
    private JMenuItem newMenuItem;
    private JMenuItem openMenuItem;
    private JMenuItem printMenuItem;
    private JLabel memoLabel;
    private JTextField memoTextField;
    private JMenuBar menuBar;
    private JButton printButton;
    private JLabel nowLabel;
    private JComboBox<String> periodComboBox;
    private JProgressBar progressBar;
    private JPopupMenu detailPopupMenu;
    private JScrollPane detailScrollPane;
    private JTable detailTable;
    private JFileChooser fileChooser;
    private JPanel inputPanel;
    private JPanel rightPanel;
    private JMenu changeAcctMenu;
    private JMenuItem changeDateMenuItem;
    private JMenuItem deleteDetailMenuItem;
    private JMenuItem downDetailMenuItem;
    private JMenuItem reEditDetailMenuItem;
    private JMenuItem selectAllMenuItem;
    private JSeparator detailPopupSepa1;
    private JSeparator detailPopupSepa2;
    private JSeparator detailPopupSepa3;
    private JSeparator detailPopupSepa4;
    private JMenuItem upDetailMenuItem;
    private JPanel mainPanel;
    private JSplitPane mainSplitPane;
    private JToolBar topToolBar;
    private JLabel jLabel1;
    private JPanel leftPanel;
    private JSplitPane leftSplitPane;
    private JCheckBoxMenuItem toolBarCheckBoxMenuItem;
    private JCheckBoxMenuItem verifyCheckBoxMenuItem;
    private JButton balanceButton;
    private JMenuItem balanceMenuItem;
    private BudgetComboBox budgetComboBox;
    private JButton budgetButton;
    private JMenuItem budgetMenuItem;
    private JMenu preferenceMenu;
    private JMenu summaryMenu;
    private JMenu viewMenu;
    private JButton itemButton;
    private JToolBar.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JToolBar.Separator jSeparator8;
    private JButton totalButton;
    private JMenuItem yearlyMenuItem;
    private JButton weekTotalButton;
    private JMenuItem weeklyMenuItem;
    private JPanel statusPanel;
    private JLabel statusAnimationLabel;
    private JLabel statusMessageLabel;
    private CalNaviPanel calNaviPanel;
    private JPanel expenseItemPanel;
    private JScrollPane expenseItemScrollPane;
    private JTable expenseItemTable;
    private JPanel naviPanel;
    private JPanel verifyPanel;
    private JScrollPane verifyScrollPane;
    private JTable verifyTable;
    private JButton exitButton;
    private RecentDbMenu recentDbMenu;
    private JSeparator jSeparator1;
    private JSeparator jSeparator4;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
    private EntityManager eman;
    /**
     * The entity manager above is the single one of the window; refreshEntityManager closes and
     * replaces it and recreates this query and the two below, which belong to it.
     */
    private Query detailQuery;
    /**
     * Observable list bound to detailTable; row n of the table is element n of this list.
     */
    private List<Detail> detailList;
    private Query accountQuery;
    /**
     * Accounts in query order; the tab at index n plus 1 shows element n.
     */
    private List<Account> accountList;
    private Query descQuery;
    /**
     * Descriptions of the selected item, refilled by refreshDesc.
     */
    private List<Description> descList;
    /**
     * Calculator dialog shared by the verify table editor and the amount field.
     */
    private CalcDialog calc;
    /**
     * Computes period start dates for the date ranges of refreshItemSum and refreshDetail.
     */
    private CalendarManager calman;

    /**
     * Picks the stripe colour for actual or budget mode and hands it to all three shared
     * renderers.
     */
    private void setRendererColor() {
        Color evenColor;
        if (budgetComboBox.getSelectedIndex() == FILTER_BUDGET_ACTUAL) { // 0:実績
            evenColor = rsm.getColor("evenColor.actual");
        } else { // 1:予算
            evenColor = rsm.getColor("evenColor.budget");
        }

        stripeRenderer.setEvenColor(evenColor);
        dateRenderer.setEvenColor(evenColor);
        currencyRenderer.setEvenColor(evenColor);
    }

    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * The fifteen frames of the busy animation, filled from the resources in the constructor.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;
    /**
     * Dialogs are created on first use and reused; the data dialogs are given the current entity
     * manager and date again on later openings.
     */
    private JDialog aboutBox;
    private AccountDialog accountDialog;
    private ItemDialog itemDialog;
    private ConfigDialog prefDialog;
    private YearlyTotalDialog totalDialog;
    private WeeklyTotalDialog weekDialog;
    private BudgetTotalDialog budgetDialog;
    private BalanceDialog balanceDialog;
    private DateChooserDialog dateChooser;

    /**
     * Model for the verify table; rows 0 and 2 are written only by refreshDetail and
     * refreshVerify.
     */
    class VerifyTableModel extends DefaultTableModel {

        public VerifyTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            if (row == 1 && column == 1) { // 預金残高欄のみ編集可
                return true;
            } else {
                return false;
            }
        }
    }

    // フォーカス遷移制御クラス
    class MainPanelFocusTraversalPolicy extends FocusTraversalPolicy {

        /**
         * Two cyclic orders of the same five controls; order picks the one that matches the
         * description box, its editor component when editable and the box itself when not.
         */
        private final List<? extends Component> order1;
        private final List<? extends Component> order2;

        /**
         * Runs inside initComponents after the five controls exist, so the lists hold the real
         * components; the editor component is fetched once here.
         */
        MainPanelFocusTraversalPolicy() {
            this.order1 = Arrays.asList(expenseItemTable,
                    descComboBox.getEditor().getEditorComponent(),
                    memoTextField, ammountTextField, addButton);
            this.order2 = Arrays.asList(expenseItemTable,
                    descComboBox, memoTextField, ammountTextField, addButton);
        }

        @Override
        public Component getFirstComponent(Container focusCycleRoot) {
            return order().get(0);
        }

        @Override
        public Component getLastComponent(Container focusCycleRoot) {
            return order().get(order().size() - 1);
        }

        @Override
        public Component getComponentAfter(Container focusCycleRoot,
                Component aComponent) {
            // Moves forward with wrap-around: after the add button comes the expense table. A
            // component not in the list has index -1 and gives the first entry.
            int i = order().indexOf(aComponent);
            return order().get((i + 1) % order().size());
        }

        @Override
        public Component getComponentBefore(Container focusCycleRoot,
                Component aComponent) {
            // Moves back with wrap-around: before the expense table comes the add button. For a
            // component not in the list, (-1 - 1 + 5) % 5 gives 3, the amount field.
            int i = order().indexOf(aComponent);
            return order().get((i - 1 + order().size()) % order().size());
        }

        @Override
        public Component getDefaultComponent(Container focusCycleRoot) {
            return order().get(0);
        }

        /**
         * Chosen on every call, so a change of editability made by refreshDesc takes effect at
         * once.
         */
        private List<? extends Component> order() {
            if (descComboBox.isEditable()) {
                return order1;
            } else {
                return order2;
            }
        }
    }

    /**
     * Reopens a database chosen from the recent list, whose item text is the path: a network path
     * goes straight to refreshEntityManager, an embedded one is first checked to be a Derby
     * folder.
     */
    class RecentDbMenuItemActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            assert (e.getSource() instanceof JMenuItem) : "呼び出し元はJMenuItemのはず！";
            JMenuItem mi = (JMenuItem) e.getSource();

            File dbDir = new File(mi.getText());
            if (mi.getText().startsWith("//")) { // NetworkServer
                refreshEntityManager(mi.getText());
            } else { // Embedded
                openDbWithCheck(dbDir);
            }

        }
    }

    /**
     * Moves the selected entries to the account named by the chosen menu item. A plain entry just
     * gets the new account. For a transfer entry the partner's description, which names the
     * counterpart account, is set to the new account name; an entry whose partner already sits in
     * the target account is skipped. Everything is committed at once, the skipped count is
     * reported and the views refresh. Example: three selected entries, one a transfer whose
     * partner is in the target account, give two changes and a message counting one.
     */
    class ChangeAcctMenuItemActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            assert (e.getSource() instanceof JMenuItem) : "呼び出し元はJMenuItemのはず！";
            JMenuItem mi = (JMenuItem) e.getSource();
            Detail d;
            Account a;
            Detail td;
            Account ta;
            int skipCnt = 0;

            a = (Account) eman
                    .createNamedQuery("Account.findByAccount")
                    .setParameter("account", mi.getText())
                    .getSingleResult();
            int[] rows = detailTable.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                d = detailList.get(rows[i]);
                td = d.getTransferDetail();
                if (td == null) { // 振替でない場合
                    d.setAccount(a);
                    eman.persist(d);
                } else { // 振替の場合
                    ta = td.getAccount();
                    if (a.getId().equals(ta.getId())) { // 相手の口座が同じ場合は変更しないためskip
                        skipCnt++;
                        continue;
                    }
                    d.setAccount(a);
                    eman.persist(d);
                    td.setDescription(a.getAccount());
                    eman.persist(td);
                }
            }

            // After a failed commit a new transaction is begun anyway, so the window keeps its
            // open transaction.
            try {
                eman.getTransaction().commit();
                eman.getTransaction().begin();

                if (skipCnt > 0) {
                    String crlf = System.getProperty("line.separator");
                    String msg = rsm.getString("msg.changeAcct.info.1",
                            skipCnt, crlf);
                    JOptionPane.showMessageDialog(null, msg, rsm.getString("msg.info"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (RollbackException rex) {
                rex.printStackTrace();
                JOptionPane.showMessageDialog(null, rex.getMessage(),
                        rex.getClass().getName(),
                        JOptionPane.ERROR_MESSAGE);
                eman.getTransaction().begin();
            }

            refreshAll();
        }
    }

    /**
     * Never blocks focus: empty text or text the formatter cannot parse sets the value to 0, and
     * readable text is left for the field to commit. Example: "abc" becomes 0, while "1,500"
     * stays.
     */
    class AmountVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            JFormattedTextField tf = (JFormattedTextField) input;
            String text = tf.getText().trim();
            if (text.length() == 0) {
                tf.setValue(new BigDecimal(0));
                return true;
            }

            try {
                tf.getFormatter().stringToValue(text);
            } catch (ParseException ex) {
                tf.setValue(new BigDecimal(0));
            }
            return true;
        }
    }

    /**
     * Runs on the java.util.Timer thread; it formats the current time in the default style with
     * two trailing spaces as padding and hands the text to the event thread.
     */
    class ClockTimerTask extends TimerTask {

        @Override
        public void run() {
            DateFormat dtf = DateFormat.getInstance();
            final String now = dtf.format(new Date()) + "  ";
            // The label is set on the event thread, as Swing requires.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    nowLabel.setText(now);
                }
            });
        }
    }

    /**
     * Adds one entry from the input panel for the selected item, the tab's account and the
     * navigation date. The amount goes into income when the income table holds the selection,
     * otherwise into expense. For a transfer item a partner entry is added to the account named in
     * the description, on the opposite side with the matching transfer item. The view then
     * refreshes and selects the new entry if the filters show it.
     */
    @Action
    public void addDetailRecord() {
        Detail d = new Detail();

        Item i = getSelectedItem();
        if (i == null) {
            JOptionPane.showMessageDialog(null, rsm.getString("msg.addDetailRecord.error.1"), rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            expenseItemTable.requestFocus();
            return;
        }

        Account a = getSelectedAccount();
        // seq is one above the highest of all entries; a transfer partner takes the next number.
        // Example: a highest seq of 41 gives 42 here and 43 for the partner.
        int seq = getSeqMax(Detail.class) + 1; //ひとつ繰り上げる
        String strAmmount = ammountTextField.getText();
        Number numAmmount = null;
        try {
            numAmmount = (Number) ammountTextField.getFormatter().stringToValue(
                    strAmmount);
        } catch (ParseException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        BigDecimal ammount = new BigDecimal(numAmmount.toString());
        // Amounts above the ammountMax resource are refused; an amount equal to it is accepted.
        if (ammount.compareTo(new BigDecimal(rsm.getString("ammountMax"))) > 0) {
            JOptionPane.showMessageDialog(null, rsm.getString("msg.addDetailRecord.error.2"), rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            expenseItemTable.requestFocus();
            return;
        }

        String desc;
        // An editable box yields whatever was typed, a read-only one the chosen account name.
        if (descComboBox.isEditable()) {
            desc = (String) descComboBox.getEditor().getItem();
        } else {
            desc = (String) descComboBox.getSelectedItem();
        }

        d.setBudgetFlg(budgetComboBox.getSelectedIndex() == FILTER_BUDGET_BUDGET); // 0:実績, 1:予算
        d.setAccount(a);
        d.setYmd(calNaviPanel.getDate());
        d.setSeq(seq);
        d.setItem(i);
        d.setDescription(desc);
        d.setMemo(memoTextField.getText());
        if (incomeItemTable.getSelectedRow() >= 0) { // 「収入費目」テーブルが選択されている場合
            d.setIncome(ammount);
        } else { // 「支出費目」テーブルが選択されている場合
            d.setExpense(ammount);
        }
        eman.persist(d);

        Detail td = null;
        // Example: on account A's tab, an expense transfer item with description "B" and 10000
        // adds an expense of 10000 to A and an income of 10000 to B, whose description reads "A"
        // and whose item is the income-side transfer item.
        if (i.getTransferFlg()) { // 振替処理の場合、相手先のレコードを追加
            td = new Detail();
            // The partner account is found by the exact name held in the description.
            Account ta = (Account) eman
                    .createNamedQuery("Account.findByAccount")
                    .setParameter("account", desc)
                    .getSingleResult();
            td.setBudgetFlg(budgetComboBox.getSelectedIndex() == FILTER_BUDGET_BUDGET); // 0:実績, 1:予算
            td.setAccount(ta);
            td.setYmd(calNaviPanel.getDate());
            td.setSeq(seq + 1);
            td.setDescription(a.getAccount()); // 振替先の取引の相手先は自分なので
            td.setMemo(memoTextField.getText());
            if (incomeItemTable.getSelectedRow() >= 0) { // 収入側の場合
                Query q = eman.createNamedQuery("Item.findByTransferFlg");
                q.setParameter("expenseFlg", 1); // 1:支出
                q.setParameter("transferFlg", 1); // 1:振替
                Item ti = (Item) q.getSingleResult();
                td.setItem(ti);
                td.setExpense(ammount);
            } else { // 支出側の場合
                Query q = eman.createNamedQuery("Item.findByTransferFlg");
                q.setParameter("expenseFlg", 0); // 0:収入
                q.setParameter("transferFlg", 1); // 1:振替
                Item ti = (Item) q.getSingleResult();
                td.setItem(ti);
                td.setIncome(ammount);
            }
            eman.persist(td);
        }

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // The two entries are linked only once the commit above has written both, and the link is
        // saved in a second transaction.
        if (i.getTransferFlg()) { // 振替処理の場合
            d.setTransferDetail(td);
            td.setTransferDetail(d);

            try {
                eman.getTransaction().commit();
                eman.getTransaction().begin();
            } catch (RollbackException rex) {
                rex.printStackTrace();
                JOptionPane.showMessageDialog(null, rex.getMessage(),
                        rex.getClass().getName(),
                        JOptionPane.ERROR_MESSAGE);
                eman.getTransaction().begin();
            }
        }

        // refreshAll runs first so the new entry's row can be found in the refreshed list.
        refreshAll();
        int idx = getDetailTableIdx(d.getId());
        if (idx >= 0) {
            detailTable.setRowSelectionInterval(idx, idx);
            detailTable.scrollRectToVisible(detailTable.getCellRect(idx, idx, true));
        }
    }

    /**
     * Returns the row of the entry with the given id in detailList, or -1 when the current filters
     * hide it, for example after it was dated outside the period.
     */
    private int getDetailTableIdx(int id) {
        int i = 0;
        int idx = -1;
        for (Detail d : detailList) {
            if (d.getId() == id) {
                idx = i;
                break;
            }
            i++;
        }
        return idx;
    }

    /**
     * Takes the selected entry back into the input panel for correction: it is deleted, with its
     * transfer partner if any, and its amount, item, description, date and memo are loaded into
     * the inputs so that adding again writes the corrected version.
     */
    @Action
    public void reEditDetailRecord() {
        int row = detailTable.getSelectedRow();
        if (row < 0) {
            return;
        }

        Detail d = detailList.get(row);
        Detail td = d.getTransferDetail();
        if (td == null) { // 振替でない場合
            eman.remove(d);
        } else { // 振替の場合
            // A transfer pair is deleted by one native statement from the resources that receives
            // both ids.
            Query delQry = eman.createNativeQuery(
                    rsm.getString("deleteTransferDetailQuery"));
            delQry.setParameter(1, d.getId());
            delQry.setParameter(2, td.getId());
            delQry.executeUpdate();
        }

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        JTable tbl;
        if (!d.getItem().getExpenseFlg()) { // 収入の場合
            ammountTextField.setValue(d.getIncome());
            tbl = incomeItemTable;
        } else {
            ammountTextField.setValue(d.getExpense());
            tbl = expenseItemTable;
        }
        DefaultTableModel tm = (DefaultTableModel) tbl.getModel();
        int itemId = d.getItem().getId();
        int cnt = tm.getRowCount();
        for (int i = 0; i < cnt; i++) {
            int tblItemId = ((Integer) tm.getValueAt(i, 0)).intValue();
            if (tblItemId == itemId) {
                // Selecting the item row fires its selection listener, which clears the memo and
                // reloads the description choices for that item; that is why the description and
                // memo are set only after this loop.
                tbl.setRowSelectionInterval(i, i);
                tbl.scrollRectToVisible(tbl.getCellRect(i, 0, true));
                break;
            }
        }

        // For a transfer the saved account name is picked from the list of accounts; otherwise the
        // text goes into the editor.
        Item i = getSelectedItem();
        if (i.getTransferFlg()) {
            for (int i_desc = 0; i_desc < descComboBox.getItemCount(); i_desc++) {
                if (descComboBox.getItemAt(i_desc).equals(d.getDescription())) {
                    descComboBox.setSelectedIndex(i_desc);
                    break;
                }
            }
        } else {
            descComboBox.getEditor().setItem(d.getDescription());
        }

        // The date is set under the guard so the panel's change does not start a refresh before
        // the memo is filled; refreshAll then runs once at the end.
        isBlocking = true;
        calNaviPanel.setDate(d.getYmd());
        isBlocking = false;

        memoTextField.setText(d.getMemo());

        refreshAll();
    }

    /**
     * Deletes every selected entry and, for transfers, its partner, in one commit, then refreshes.
     */
    @Action
    public void deleteDetailRecord() {
        Detail d;
        Detail td;

        int[] rows = detailTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            d = detailList.get(rows[i]);
            td = d.getTransferDetail();
            if (td == null) { // 振替でない場合
                eman.remove(d);
            } else { // 振替の場合
                Query delQry = eman.createNativeQuery(
                        rsm.getString("deleteTransferDetailQuery"));
                delQry.setParameter(1, d.getId());
                delQry.setParameter(2, td.getId());
                delQry.executeUpdate();
            }
        }

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        refreshAll();
    }

    /**
     * The about box is created on first use and reused.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            aboutBox = new ObvitoAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        ObvitoApp.getApplication().show(aboutBox);
    }

    /**
     * Opens the account dialog on the current entity manager; on later openings it is
     * reinitialised, as refreshEntityManager may have replaced eman. After show returns, whatever
     * the dialog changed is committed and tabs, lists and descriptions are rebuilt, in that order
     * because refreshAll reads the tabs.
     */
    @Action
    public void showAccountDialog() {
        if (accountDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            accountDialog = new AccountDialog(mainFrame, true, eman);
            accountDialog.setLocationRelativeTo(mainFrame);
        } else {
            accountDialog.init(eman);
            accountDialog.refreshAccount();
        }

        ObvitoApp.getApplication().show(accountDialog);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        refreshAccount();
        refreshAll();
        refreshDesc();
    }

    /**
     * Same pattern as showAccountDialog for items; the tabs are not rebuilt since accounts do not
     * change here.
     */
    @Action
    public void showItemDialog() {
        if (itemDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            itemDialog = new ItemDialog(mainFrame, true, eman);
            itemDialog.setLocationRelativeTo(mainFrame);
        } else {
            itemDialog.init(eman);
            itemDialog.refreshItem();
        }

        ObvitoApp.getApplication().show(itemDialog);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        refreshAll();
        refreshDesc();
    }

    /**
     * After the dialog the decimal format may differ, so the amount formatter and a new currency
     * renderer are rebuilt and the renderer is put on the five currency columns. It starts with
     * the actual-mode colour; refreshAll reaches setRendererColor through refreshDetail, which
     * sets the right one.
     */
    @Action
    public void showConfigDialog() {
        if (prefDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            prefDialog = new ConfigDialog(mainFrame, true, config);
            prefDialog.setLocationRelativeTo(mainFrame);
        }

        ObvitoApp.getApplication().show(prefDialog);

        ammountTextField.setFormatterFactory(
                new DefaultFormatterFactory(
                        new NumberFormatter(
                                config.getDecimalFormatter())));
        Color evenColor = rsm.getColor("evenColor.actual");
        currencyRenderer = new CurrencyStripeRenderer(evenColor,
                config.getDecimalFormatter());
        incomeItemTable.getColumnModel().getColumn(3).setCellRenderer(
                currencyRenderer);
        expenseItemTable.getColumnModel().getColumn(3).setCellRenderer(
                currencyRenderer);
        detailTable.getColumnModel().getColumn(4).setCellRenderer(currencyRenderer);
        detailTable.getColumnModel().getColumn(5).setCellRenderer(currencyRenderer);
        detailTable.getColumnModel().getColumn(6).setCellRenderer(currencyRenderer);

        refreshAll();
    }

    /**
     * The summary dialogs here and in showTotal, showBalance and showBudget are created with false
     * as the second argument and given the navigation date; an existing one is reinitialised and
     * refreshed so it reflects the current database and date.
     */
    @Action
    public void showWeekTotal() {
        if (weekDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            weekDialog = new WeeklyTotalDialog(mainFrame, false,
                    eman, config, calNaviPanel.getDate());
            weekDialog.setLocationRelativeTo(mainFrame);
        } else {
            weekDialog.init(eman, calNaviPanel.getDate());
            weekDialog.refreshAll();
        }

        ObvitoApp.getApplication().show(weekDialog);
    }

    @Action
    public void showTotal() {
        if (totalDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            totalDialog = new YearlyTotalDialog(mainFrame, false,
                    eman, config, calNaviPanel.getDate());
            totalDialog.setLocationRelativeTo(mainFrame);
        } else {
            totalDialog.init(eman, calNaviPanel.getDate());
            totalDialog.refreshAll();
        }

        ObvitoApp.getApplication().show(totalDialog);
    }

    @Action
    public void showBalance() {
        if (balanceDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            balanceDialog = new BalanceDialog(mainFrame, false,
                    eman, config, calNaviPanel.getDate());
            balanceDialog.setLocationRelativeTo(mainFrame);
        } else {
            balanceDialog.init(eman, calNaviPanel.getDate());
            balanceDialog.refreshAll();
        }

        ObvitoApp.getApplication().show(balanceDialog);
    }

    @Action
    public void showBudget() {
        if (budgetDialog == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            budgetDialog = new BudgetTotalDialog(mainFrame, false,
                    eman, config, calNaviPanel.getDate());
            budgetDialog.setLocationRelativeTo(mainFrame);
        } else {
            budgetDialog.init(eman, calNaviPanel.getDate());
            budgetDialog.refreshAll();
        }

        ObvitoApp.getApplication().show(budgetDialog);
    }

    /**
     * Starts from a default Config and replaces it with the one decoded from the XML file in the
     * application's local storage folder; a missing file leaves the defaults.
     */
    public void loadConfig() {
        config = new Config();

        FileInputStream fs;

        LocalStorage ls
                = Application.getInstance().getContext().getLocalStorage();
        File file = new File(ls.getDirectory(),
                rsm.getString("configFile"));
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            // 設定ファイルがない場合はデフォルト値で問題ないので何もしない
            return;
        }

        XMLDecoder decoder = new XMLDecoder(fs);
        config = (Config) decoder.readObject();
        decoder.close();
        try {
            fs.close();
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Copies the current combo indexes, recent-database list and view choices into config, then
     * writes it as XML to the local storage folder, creating the folder first if needed. Column
     * widths saved by refreshDetail and acctTabbedPaneStateChanged are already in config.
     */
    public void saveConfig() {
        config.setBudgetComboBoxIndex(budgetComboBox.getSelectedIndex());
        config.setPeriodComboBoxIndex(periodComboBox.getSelectedIndex());
        config.setItemComboBoxIndex(itemComboBox.getSelectedIndex());
        config.setRecentDbMenuItems(recentDbMenu.getMenuItemList());
        config.setViewToolBar(toolBarCheckBoxMenuItem.isSelected());
        config.setViewVerifyPanel(verifyCheckBoxMenuItem.isSelected());

        FileOutputStream fs;

        LocalStorage ls
                = Application.getInstance().getContext().getLocalStorage();
        File dir = new File(ls.getDirectory().getPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(ls.getDirectory(),
                rsm.getString("configFile"));
        try {
            fs = new FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.getMessage(),
                    ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        XMLEncoder encoder = new XMLEncoder(fs);
        encoder.writeObject(config);
        encoder.close();
        try {
            fs.close();
        } catch (IOException ex) {
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints the detail table fitted to the page width on landscape A4 after the print dialog,
     * with a header naming the budget mode, the account or tab title, the period and the item; the
     * footer pattern comes from the resources.
     */
    @Action
    public void printDetail() {
        String budget = (String) budgetComboBox.getItemAt(budgetComboBox.getSelectedIndex());
        String acct;
        if (acctTabbedPane.getSelectedIndex() == 0) { // 「明細」タブ
            acct = acctTabbedPane.getTitleAt(acctTabbedPane.getSelectedIndex());
        } else {
            acct = getSelectedAccount().getAccount();
        }

        String period;
        // A separate panel with the shown date and the matching mode produces the period text
        // without touching the visible panel.
        CalNaviPanel wk_calnavi = new CalNaviPanel(calNaviPanel.getDate());
        if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_MONTHLY) {
            wk_calnavi.setMode(CalNaviPanel.Mode.MONTH);
        } else if (periodComboBox.getSelectedIndex() == FILTER_PERIOD_WEEKLY) {
            wk_calnavi.setMode(CalNaviPanel.Mode.WEEK);
        } else {
            wk_calnavi.setMode(CalNaviPanel.Mode.DAY);
        }
        period = wk_calnavi.getTermText();

        String item;
        if (itemComboBox.getSelectedIndex() == FILTER_ITEM_ALL) {
            item = itemComboBox.getItemAt(itemComboBox.getSelectedIndex());
        } else {
            item = getSelectedItem().getItem();
        }

        String header = rsm.getString("printHeader", budget, acct, period, item);
        // Quotes and braces in an account or item name print as written.
        MessageFormat hmf = new MessageFormat(header.replace("'", "''").replace("{", "'{'"));
        MessageFormat fmf = new MessageFormat(rsm.getString("printFooter"));

        Printable printable = detailTable.getPrintable(JTable.PrintMode.FIT_WIDTH,
                hmf, fmf);

        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable);

        PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
        attr.add(OrientationRequested.LANDSCAPE);
        attr.add(MediaSizeName.ISO_A4);
        boolean printAccepted = job.printDialog(attr);
        if (printAccepted) {
            try {
                job.print(attr);
            } catch (PrinterException ex) {
                Logger.getLogger(ObvitoView.class.getName()).
                        log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(),
                        ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Creates a database in a folder chosen by the user. An existing folder with any content is
     * refused. A name without the data folder suffix gets it appended and the chosen folder, empty
     * or absent, is deleted, so "ledger" becomes "ledger" plus the suffix. The embedded URL's
     * create option then makes the database there.
     */
    @Action
    public void newDB() {
        int selected = fileChooser.showDialog(null,
                rsm.getString("fileChooser.button.newDB"));
        if (selected != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File dbDir = fileChooser.getSelectedFile();
        logger.finest(dbDir.getPath());

        if (dbDir.exists() && dbDir.list().length > 0) {
            JOptionPane.showMessageDialog(null,
                    rsm.getString("msg.newDB.error.1"),
                    rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        String suffix = rsm.getString("dataFolderSuffix");
        // Compared in lower case, so a name typed in other letter case still counts as having a
        // lower-case suffix.
        if (!dbDir.getPath().toLowerCase().endsWith(suffix)) {
            File work = dbDir;
            dbDir = new File(dbDir.getPath() + suffix);
            work.delete();
        }

        refreshEntityManager(dbDir.getPath());
    }

    /**
     * Opens an existing database folder after checking that it holds a Derby database.
     */
    @Action
    public void openDB() {
        int selected = fileChooser.showOpenDialog(null);
        if (selected != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File dbDir = fileChooser.getSelectedFile();
        logger.finest(dbDir.getPath());

        openDbWithCheck(dbDir);
    }

    private void openDbWithCheck(File dbDir) {
        if (!isDbDirectory(dbDir)) {
            JOptionPane.showMessageDialog(null,
                    rsm.getString("msg.openDB.error.1"),
                    rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        refreshEntityManager(dbDir.getPath());
    }

    /**
     * A folder counts as a database when it exists, is a directory and directly contains the file
     * named by the service.properties.filename resource.
     */
    private boolean isDbDirectory(File dbDir) {
        boolean ret = false;

        if (!dbDir.exists()) {
            return ret;
        }
        if (!dbDir.isDirectory()) {
            return ret;
        }
        String[] files = dbDir.list();
        for (String file : files) {
            logger.finest(file);
            if (file.equals(rsm.getString("service.properties.filename"))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Switches to another database. The open transaction is committed, the entity manager and
     * factory closed, a new pair created, an empty database seeded, and the three queries
     * recreated since the old ones belonged to the closed manager. The observable lists are kept
     * and refilled, so the table binding stays intact. The date is reset to today under the guard,
     * the views refreshed, the new folder backed up and a transaction begun.
     */
    private void refreshEntityManager(String dbPath) {
        getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The commit closes the transaction begun after the last change, before the manager is
        // closed.
        eman.getTransaction().commit();
        eman.clear();
        eman.close();
        emf.close();

        eman = createEntityManager(dbPath);

        initDatabase();

        detailQuery = eman.createQuery(rsm.getString("detailQuery.query"));
        accountQuery = eman.createQuery(rsm.getString("accountQuery.query"));
        descQuery = Beans.isDesignTime() ? null :
            eman.createQuery(rsm.getString("descQuery.query"));

        // The guard keeps the date change from refreshing with the old tabs; the explicit
        // refreshes below follow.
        isBlocking = true;
        calNaviPanel.setDate(new Date());
        isBlocking = false;

        refreshAccount();
        refreshAll();
        refreshDesc();

        backupDB();

        eman.getTransaction().begin();

        getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Moves the selected entries, and transfer partners with them, to a date picked in the dialog;
     * only a dialog result of 1 proceeds. seq is left as it was. After the refresh as many rows
     * are selected as were moved, starting at the first moved entry's new row, so three entries
     * landing at row 10 select rows 10 to 12.
     */
    @Action
    public void changeDate() {
        if (dateChooser == null) {
            JFrame mainFrame = ObvitoApp.getApplication().getMainFrame();
            dateChooser = new DateChooserDialog(mainFrame, true);
            dateChooser.setLocationRelativeTo(mainFrame);
        }

        int selected = dateChooser.showOpenDialog(calNaviPanel.getDate());
        if (selected != 1) {
            return;
        }

        Date date = dateChooser.getDate();
        Detail d;
        Detail td;
        Detail firstDetail = null;

        int[] rows = detailTable.getSelectedRows();
        assert (rows.length > 0) : "選択されている行があるはず！";
        for (int i = 0; i < rows.length; i++) {
            d = detailList.get(rows[i]);
            td = d.getTransferDetail();
            if (i == 0) {
                firstDetail = d;
            }

            d.setYmd(date);
            eman.persist(d);
            if (td != null) { // 振替の場合は相手先の日付も変更
                td.setYmd(date);
                eman.persist(td);
            }
        }

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }
        refreshAll();

        int idx = getDetailTableIdx(firstDetail.getId());
        if (idx >= 0) {
            detailTable.setRowSelectionInterval(idx, idx + rows.length - 1);
            detailTable.scrollRectToVisible(detailTable.getCellRect(idx, idx, true));
        }
    }

    /**
     * Selects every row of the detail table; an empty table is left alone.
     */
    @Action
    public void selectAll() {
        int rowCnt = detailTable.getRowCount();
        if (rowCnt > 0) {
            detailTable.setRowSelectionInterval(0, rowCnt - 1);
        }
    }

    /**
     * Swaps the selected entry with the one above; the popup enables this only when both share a
     * date and an expense flag. downDetail below does the same with the entry after it.
     */
    @Action
    public void upDetail() {
        // 1レコードの場合のみ有効
        assert (detailTable.getSelectedRowCount() == 1) : "１行しか明細が選択されていないはず！";

        int idx = detailTable.getSelectedRow();
        Detail selected = detailList.get(idx);
        Detail prev = detailList.get(idx - 1);
        swapSeqDetail(selected, prev);
    }

    @Action
    public void downDetail() {
        // 1レコードの場合のみ有効
        assert (detailTable.getSelectedRowCount() == 1) : "１行しか明細が選択されていないはず！";

        int idx = detailTable.getSelectedRow();
        Detail selected = detailList.get(idx);
        Detail next = detailList.get(idx + 1);
        swapSeqDetail(selected, next);
    }

    /**
     * Exchanges the seq values of two entries of the same date and saves them. Example: seq 42 and
     * 43 become 43 and 42. A new transaction is begun whether the commit succeeds or not. Only
     * refreshDetail runs afterwards, since dates, items and amounts are unchanged, and the moved
     * entry is selected again at its new row.
     */
    private void swapSeqDetail(Detail d1, Detail d2) {
        assert (d1 != null) : "null では無いはず！";
        assert (d2 != null) : "null では無いはず！";
        assert (d1.getYmd().equals(d2.getYmd())) : "日付けが同じはず！";

        int wkSeq = d1.getSeq();
        d1.setSeq(d2.getSeq());
        d2.setSeq(wkSeq);

        eman.persist(d1);
        eman.persist(d2);

        try {
            eman.getTransaction().commit();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            eman.getTransaction().begin();
        }

        refreshDetail();
        int idx = getDetailTableIdx(d1.getId());
        if (idx >= 0) {
            detailTable.setRowSelectionInterval(idx, idx);
            detailTable.scrollRectToVisible(detailTable.getCellRect(idx, idx, true));
        }
    }

    /**
     * Shows or hides the toolbar and the verify panel from the two check items.
     */
    @Action
    public void view() {
        topToolBar.setVisible(toolBarCheckBoxMenuItem.isSelected());
        verifyPanel.setVisible(verifyCheckBoxMenuItem.isSelected());
    }

    /**
     * Opens the help address from the resources in the desktop browser; an I/O failure, an
     * unsupported desktop or a malformed address is shown in a message box and logged.
     */
    @Action
    public void showHelp() {
        try {
            Desktop.getDesktop().browse(
                    new URI(rsm.getString("helpURI")));
        } catch (IOException | UnsupportedOperationException ex) {
            JOptionPane.showMessageDialog(null,
                    ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            JOptionPane.showMessageDialog(null,
                    ex.getMessage(), ex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(ObvitoView.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
    }
}
