package obvito;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obvito.misc.CalNaviPanel;

/**
 * Starts the real application once per test JVM (each test class has a JVM of its own), in a fresh
 * user home, and drives it the way a user does: through its named components, on the event
 * thread.
 */
public final class UiTestSupport {

    private static File home;
    private static JFrame frame;

    private UiTestSupport() {
    }

    /** Starts the application on first use, in a new user home; later calls return at once. */
    public static synchronized void launch() throws Exception {
        if (home == null) {
            launch(Files.createTempDirectory("obvito-home").toFile());
        }
    }

    /** Starts the application in this user home, as ObvitoApp.main does. */
    public static synchronized void launch(File userHome) throws Exception {
        home = userHome;
        System.setProperty("user.home", home.getPath());
        ObvitoApp.main(new String[0]);
        // The application instance is not touched before the frame shows: asking for it earlier
        // would create a second one. The view's frame is the one that shows; the application's
        // getMainFrame gives another, hidden one, made while the view was being built.
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing() && "mainFrame".equals(w.getName())) {
                    frame = (JFrame) w;
                    return true;
                }
            }
            return false;
        });
        // Waits for the constructor's refresh and transaction to finish before the tests go on.
        edt(() -> null);
    }

    public static File home() {
        return home;
    }

    public static JFrame frame() {
        return frame;
    }

    // ---------------------------------------------------------------- event thread

    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** For a step that opens a modal dialog: the caller then waits for the dialog. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    // ---------------------------------------------------------------- components

    /** The component with this name under root, menus and their items included. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, String name) {
        for (Component c : children(root)) {
            if (name.equals(c.getName())) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = find((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Component[] children(Container root) {
        if (root instanceof JMenu) {
            return ((JMenu) root).getMenuComponents();
        }
        return root.getComponents();
    }

    public static <T extends Component> T main(String name) {
        T c = find(frame(), name);
        if (c == null) {
            c = find(frame().getJMenuBar(), name);
        }
        if (c == null) {
            throw new AssertionError("no component " + name);
        }
        return c;
    }

    /** Clicks a button or menu item of a window, on the event thread, and waits for it. */
    public static void click(Container root, String name) throws Exception {
        run(() -> ((javax.swing.AbstractButton) find(root, name)).doClick());
    }

    /** Clicks without waiting, for a click that opens a modal dialog. */
    public static void clickLater(Container root, String name) {
        later(() -> ((javax.swing.AbstractButton) find(root, name)).doClick());
    }

    // ---------------------------------------------------------------- dialogs

    /** The showing dialog whose title is this, waited for. */
    public static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && title.equals(((JDialog) w).getTitle())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Waits for a message or confirm box, answers it and returns its message. */
    public static String answer(int option) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane p = optionPane((Container) w);
                    if (p != null) {
                        pane.set(p);
                        return true;
                    }
                }
            }
            return false;
        });
        String message = edt(() -> String.valueOf(pane.get().getMessage()));
        run(() -> pane.get().setValue(option));
        waitUntil(() -> !pane.get().isShowing());
        return message;
    }

    /** Closes the message box that is showing and returns its message. */
    public static String closeMessage() throws Exception {
        return answer(JOptionPane.OK_OPTION);
    }

    public static JOptionPane optionPane(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JOptionPane) {
                return (JOptionPane) c;
            }
            if (c instanceof Container) {
                JOptionPane p = optionPane((Container) c);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- main window steps

    public static Date date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    public static void setDate(Date date) throws Exception {
        run(() -> ((CalNaviPanel) main("calNaviPanel")).setDate(date));
    }

    /** Selects the tab of the account with this name; tab 0 is all accounts. */
    public static void selectAccount(String account) throws Exception {
        run(() -> {
            JTabbedPane tabs = main("acctTabbedPane");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).substring(2).equals(account)) {
                    tabs.setSelectedIndex(i);
                    return;
                }
            }
            tabs.setSelectedIndex(0);
        });
    }

    /** Selects an entry of a filter combo box by its index. */
    public static void combo(String name, int index) throws Exception {
        run(() -> ((JComboBox<?>) main(name)).setSelectedIndex(index));
    }

    /** Selects an item by name in the income or expense table. */
    public static void selectItem(String item) throws Exception {
        run(() -> {
            for (String name : new String[] {"incomeItemTable", "expenseItemTable"}) {
                JTable t = main(name);
                for (int i = 0; i < t.getRowCount(); i++) {
                    if (item.equals(t.getValueAt(i, 2))) {
                        t.setRowSelectionInterval(i, i);
                        return;
                    }
                }
            }
            throw new AssertionError("no item " + item);
        });
    }

    /** Fills the input panel and presses Add, as a user does. */
    public static void addRecord(String item, String desc, String memo, String amount)
            throws Exception {
        selectItem(item);
        run(() -> {
            JComboBox<?> descBox = main("descComboBox");
            if (descBox.isEditable()) {
                descBox.getEditor().setItem(desc);
            } else {
                descBox.setSelectedItem(desc);
            }
            ((JTextField) main("memoTextField")).setText(memo);
            ((JTextField) main("ammountTextField")).setText(amount);
            ((JButton) main("addButton")).doClick();
        });
    }

    /** The rows of the detail table as shown: each cell's value. */
    public static List<List<Object>> detailRows() throws Exception {
        return edt(() -> {
            JTable t = main("detailTable");
            List<List<Object>> rows = new ArrayList<List<Object>>();
            for (int r = 0; r < t.getRowCount(); r++) {
                List<Object> row = new ArrayList<Object>();
                for (int c = 0; c < t.getColumnCount(); c++) {
                    row.add(t.getValueAt(r, c));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** The amount shown beside an item in the income or expense table, or null. */
    public static Object itemSum(String item) throws Exception {
        return edt(() -> {
            for (String name : new String[] {"incomeItemTable", "expenseItemTable"}) {
                JTable t = main(name);
                for (int i = 0; i < t.getRowCount(); i++) {
                    if (item.equals(t.getValueAt(i, 2))) {
                        return t.getValueAt(i, 3);
                    }
                }
            }
            throw new AssertionError("no item " + item);
        });
    }

    /**
     * Runs a main class in a child JVM in this user home and returns what it printed. The child
     * must end with exit code 0.
     */
    public static String child(File userHome, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + userHome, "-Duser.language=en", "-Duser.country=US",
                main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        return out;
    }

    // ---------------------------------------------------------------- database

    /** An entity manager of the test's own on a database folder the application uses. */
    public static EntityManager openDb(String path) {
        Properties p = new Properties();
        p.setProperty("hibernate.connection.url", "jdbc:derby:" + path);
        return Persistence.createEntityManagerFactory("obvitoPU", p).createEntityManager();
    }

    /** The database the application created on its first start. */
    public static String firstDb() {
        return new File(new File(home, "obvito"), "obvito.obv").getPath();
    }
}
