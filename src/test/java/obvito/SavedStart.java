/*
 * Launches the application in the folder named by user.home, then acts on the mode argument:
 * "change" alters filters, column widths, panels and decimal places and creates a second database;
 * a mode starting with "//" opens the recent-list entry with that text; any other mode, such as
 * "none", changes nothing. The window state is then printed, savedWidths only in "none" mode. The
 * static frame f is set once by steps and read by the combo, tabs and cols helpers, so those work
 * only after launch.
 */
package obvito;

import static obvito.UiTestSupport.*;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

/**
 * Run in a child JVM by SettingsTest: starts the application in the given user home, makes the
 * changes its first argument names, prints what the window shows as KEY=value lines and exits
 * through File > Exit, so the settings are saved.
 */
public class SavedStart {

    /**
     * Main frame, set by steps after launch and read by every helper.
     */
    static JFrame f;

    public static void main(String[] args) {
        try {
            // Any Throwable is printed so that its trace appears in the output the parent reads.
            steps(args[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached only when the steps or the exit failed.
        System.exit(1);
    }

    static void steps(String mode) throws Exception {
        // Settings and databases live under this folder, so each child run with the same folder
        // sees what the previous one saved.
        launch(new File(System.getProperty("user.home")));
        f = frame();
        if (mode.equals("change")) {
            run(() -> tabs().setSelectedIndex(0));
            // Drags the account and balance columns to new widths, as the table header does.
            run(() -> {
                JTable t = find(f, "detailTable");
                // Columns 1 and 6 get widths 121 and 126 (120 + c), which differ from each other
                // and from 100.
                for (int c : new int[] {1, 6}) {
                    t.getTableHeader().setResizingColumn(cols().getColumn(c));
                    cols().getColumn(c).setWidth(120 + c);
                    t.doLayout();
                }
                // Clearing the resizing column ends the drag, as releasing the mouse would.
                t.getTableHeader().setResizingColumn(null);
            });
            // Prints the preferred widths the layout derived from the drag, which the "none" run
            // compares with after the restart.
            print("widths", edt(() -> cols().getColumn(1).getPreferredWidth() + ","
                    + cols().getColumn(6).getPreferredWidth()));
            run(() -> {
                // Index 1 in all three combos; the next start is expected to print "1,1,1".
                combo("itemComboBox").setSelectedIndex(1);
                tabs().setSelectedIndex(1);
                combo("budgetComboBox").setSelectedIndex(1);
                combo("periodComboBox").setSelectedIndex(1);
            });
            // Toggles the toolbar and verify panel items; SettingsTest expects both panels hidden
            // on the next start.
            click(f.getJMenuBar(), "toolBarCheckBoxMenuItem");
            click(f.getJMenuBar(), "verifyCheckBoxMenuItem");
            // The settings dialog opens through clickLater so that dialog() can then wait for it;
            // 2 decimal places later shows as "0.00" in the amount field.
            clickLater(f.getJMenuBar(), "prefMenuItem");
            JDialog d = dialog("Settings");
            run(() -> ((JSpinner) find(d, "decimalPlaceSpinner")).setValue(2));
            click(d, "okButton");
            // Creates a new database in obvito/second; the title ending in second.obv shows it is
            // open and is then the current database.
            clickLater(f.getJMenuBar(), "newMenuItem");
            choose(new File(System.getProperty("user.home"), "obvito/second"));
            waitUntil(() -> f.getTitle().endsWith("second.obv"));
        } else if (mode.startsWith("//")) {
            run(() -> {
                // A "//" mode names a database on a network server, as listed in the recent menu.
                JMenu recent = find(f.getJMenuBar(), "recentDbMenu");
                // Opening the menu drops entries whose folder is missing.
                recent.setSelected(true);
                recent.setSelected(false);
                // Clicks every entry whose text equals the mode; with no match the current
                // database stays open.
                for (int i = 0; i < recent.getItemCount(); i++) {
                    if (recent.getItem(i).getText().equals(mode)) {
                        recent.getItem(i).doClick();
                    }
                }
            });
        }
        run(() -> {
            print("title", f.getTitle());
            print("filters", combo("budgetComboBox").getSelectedIndex() + ","
                    + combo("periodComboBox").getSelectedIndex() + ","
                    + combo("itemComboBox").getSelectedIndex());
            print("panels", find(f, "topToolBar").isVisible() + ","
                    + find(f, "verifyPanel").isVisible());
            print("amount", ((JTextField) find(f, "ammountTextField")).getText());
            JTabbedPane tabs = tabs();
            print("tabs", tabs.getTabCount() + " " + tabs.getTitleAt(tabs.getTabCount() - 1));
            JMenu recent = find(f.getJMenuBar(), "recentDbMenu");
            for (int i = 0; i < recent.getItemCount(); i++) {
                print("recent" + i, recent.getItem(i).getText());
            }
            // Only the "none" mode goes on to print savedWidths.
            if (!mode.equals("none")) {
                return;
            }
            // Showing the hidden columns again gives them their saved widths.
            tabs.setSelectedIndex(0);
            combo("itemComboBox").setSelectedIndex(0);
            print("savedWidths", cols().getColumn(1).getPreferredWidth() + ","
                    + cols().getColumn(6).getPreferredWidth());
        });
        // Exit is queued and the thread sleeps; if the exit has not ended the JVM within 30
        // seconds, main exits with status 1.
        clickLater(f.getJMenuBar(), "exitMenuItem");
        Thread.sleep(30000);
    }

    /** Waits for the file chooser, selects this folder and approves it. */
    static void choose(File folder) throws Exception {
        // Carries the chooser found inside the polling lambda out to the later run call.
        AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs are searched; find returns null for a dialog without a
                // fileChooser, and polling goes on.
                if (w instanceof JDialog && w.isShowing()) {
                    chooser.set(find((JDialog) w, "fileChooser"));
                    if (chooser.get() != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        run(() -> {
            // Selecting the folder as the file and approving it is what the user's choice in the
            // chooser does.
            chooser.get().setSelectedFile(folder);
            chooser.get().approveSelection();
        });
    }

    static void print(String key, Object value) {
        System.out.println(key + "=" + value);
    }

    static JComboBox<?> combo(String name) {
        return find(f, name);
    }

    static JTabbedPane tabs() {
        return find(f, "acctTabbedPane");
    }

    static TableColumnModel cols() {
        return ((JTable) find(f, "detailTable")).getColumnModel();
    }
}
