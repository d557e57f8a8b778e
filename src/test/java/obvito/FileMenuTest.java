/*
 * Checks the File menu's New, Open and recent-database entries on folders under home()/obvito, and
 * that a database's backup opens. It also checks the decimal-places setting, the View toggles, the
 * About box and the Help entry. Items that open a chooser or dialog are clicked without waiting;
 * the test then answers the chooser, or reads the message and the window title.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Desktop;
import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import obvito.misc.URILabel;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    static File db(String name) {
        return new File(new File(home(), "obvito"), name);
    }

    /** File > New or File > Open on this folder; waits for the title when it opens. */
    static void pick(String menuItem, File folder, String title) throws Exception {
        // Clicked with clickLater, so the chooser can be answered while it is open.
        clickLater(frame().getJMenuBar(), menuItem);
        SavedStart.choose(folder);
        // A null title is for picks that end in a message, which the caller closes.
        if (title != null) {
            waitUntil(() -> frame().getTitle().equals("Obvito - " + title));
        }
    }

    static boolean shows(String text) throws Exception {
        // Matches text anywhere in the rows' printed form, so "800" would also match inside a
        // longer number.
        return detailRows().toString().contains(text);
    }

    @Test
    public void newDatabaseIsCreatedSeededAndOpened() throws Exception {
        // An empty folder gives way to one with the suffix.
        assertTrue(db("house").mkdir());
        pick("newMenuItem", db("house"), "house.obv");
        assertFalse(db("house").exists());
        assertTrue(new File(db("house.obv"), "service.properties").isFile());
        // A new database starts with four account tabs.
        assertEquals(4, (int) edt(() -> ((JTabbedPane) main("acctTabbedPane")).getTabCount()));
        // The newest database is the first entry in the recent menu.
        assertEquals(db("house.obv").getPath(),
                edt(() -> ((JMenu) main("recentDbMenu")).getItem(0).getText()));
        // A name that ends with the suffix in any case keeps it.
        pick("newMenuItem", db("Flat.OBV"), "Flat.OBV");

        // house.obv holds files, so New refuses it and Flat.OBV stays open.
        pick("newMenuItem", db("house.obv"), null);
        assertEquals("The folder is not empty. Choose an empty or new folder.", closeMessage());
        assertEquals("Obvito - Flat.OBV", edt(() -> frame().getTitle()));
    }

    @Test
    public void openDatabaseShowsItsRecordsAndRefusesOtherFolders() throws Exception {
        pick("newMenuItem", db("shop"), "shop.obv");
        addRecord("Food", "", "", "4321");
        pick("newMenuItem", db("empty"), "empty.obv");
        assertFalse(shows("4321"));
        pick("openMenuItem", db("shop.obv"), "shop.obv");
        assertTrue(shows("4321"));

        // The parent folder holds databases but is not one itself.
        pick("openMenuItem", new File(home(), "obvito"), null);
        assertEquals("The folder is not a database.", closeMessage());
        assertEquals("Obvito - shop.obv", edt(() -> frame().getTitle()));

        run(() -> {
            JMenu recent = main("recentDbMenu");
            for (int i = 0; i < recent.getItemCount(); i++) {
                if (recent.getItem(i).getText().equals(db("empty.obv").getPath())) {
                    recent.getItem(i).doClick();
                }
            }
        });
        assertEquals("Obvito - empty.obv", edt(() -> frame().getTitle()));
    }

    @Test
    public void openedDatabaseIsBackedUpAndTheBackupOpens() throws Exception {
        pick("newMenuItem", db("book"), "book.obv");
        addRecord("Rent", "", "", "800");
        // After book.obv is opened, book.bak exists and opens with the 800 record.
        pick("openMenuItem", db("book.obv"), "book.obv");
        pick("openMenuItem", db("book.bak"), "book.bak");
        assertTrue(shows("800"));
    }

    static void setDecimalPlaces(int places) throws Exception {
        clickLater(frame().getJMenuBar(), "prefMenuItem");
        JDialog d = dialog("Settings");
        run(() -> ((JSpinner) find(d, "decimalPlaceSpinner")).setValue(places));
        click(d, "okButton");
        // Waits for the dialog to close; an empty edt call then lets the events queued by OK run
        // before the caller reads any field.
        waitUntil(() -> !d.isShowing());
        edt(() -> null);
    }

    static String shown(String table, String item, int col) throws Exception {
        return edt(() -> {
            JTable t = main(table);
            for (int r = 0; r < t.getRowCount(); r++) {
                // Column 2 holds the item name, and the cell is rendered so that the text compared
                // is the formatted one the user sees.
                if (String.valueOf(t.getValueAt(r, 2)).equals(item)) {
                    return ((JLabel) t.prepareRenderer(t.getCellRenderer(r, col), r, col))
                            .getText();
                }
            }
            return null;
        });
    }

    @Test
    public void decimalPlacesChangeTheAmountFieldAndColumns() throws Exception {
        JFormattedTextField amount = main("ammountTextField");
        run(() -> amount.setValue(new BigDecimal(7)));
        setDecimalPlaces(2);
        // With two places, the same value 7 shows as 7.00.
        assertEquals("7.00", edt(() -> amount.getText()));
        addRecord("Transport", "", "", "12.34");
        assertEquals("12.34", shown("detailTable", "Transport", 5));
        assertEquals("12.34", shown("expenseItemTable", "Transport", 3));

        setDecimalPlaces(0);
        run(() -> amount.setValue(new BigDecimal(7)));
        assertEquals("7", edt(() -> amount.getText()));
        // The stored 12.34 is only shown with zero places, as 12.
        assertEquals("12", shown("detailTable", "Transport", 5));
        assertEquals("12", shown("expenseItemTable", "Transport", 3));
    }

    @Test
    public void viewMenuHidesAndShowsToolbarAndVerifyPanel() throws Exception {
        // Each pass clicks both toggles, first hiding the toolbar and the verify panel, then
        // showing them again.
        for (boolean visible : new boolean[] {false, true}) {
            click(frame().getJMenuBar(), "toolBarCheckBoxMenuItem");
            click(frame().getJMenuBar(), "verifyCheckBoxMenuItem");
            assertEquals(visible, edt(() -> main("topToolBar").isVisible()));
            assertEquals(visible, edt(() -> main("verifyPanel").isVisible()));
        }
    }

    @Test
    public void aboutBoxShowsTheProgramAndCloses() throws Exception {
        clickLater(frame().getJMenuBar(), "aboutMenuItem");
        JDialog d = dialog("About: Obvito 1.0");
        JButton close = find(d, "closeButton");
        // The wrapped description leaves room for the Close button.
        assertTrue(edt(() -> SwingUtilities.convertPoint(close, 0, close.getHeight(),
                d.getContentPane()).y <= d.getContentPane().getHeight()));
        // A link with a query string reads back as it was set.
        URILabel link = find(d, "appHomepageLabel");
        run(() -> link.setText("http://example.org/?q=a+b"));
        assertEquals("http://example.org/?q=a+b", edt(() -> link.getText()));
        click(d, "closeButton");
        waitUntil(() -> !d.isShowing());
    }

    @Test
    public void helpIsOfferedUnderAJapaneseLocaleAndShowsWhyNoBrowserOpened() throws Exception {
        JMenu help = main("helpMenu");
        run(() -> help.setSelected(true));
        // The help item's visibility is decided when the menu is selected, so the Japanese locale
        // is set only around that call and is restored in finally.
        assertFalse(edt(() -> main("helpMenuItem").isVisible()));
        run(() -> help.setSelected(false));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            run(() -> help.setSelected(true));
        } finally {
            Locale.setDefault(locale);
        }
        run(() -> help.setSelected(false));
        assertTrue(edt(() -> main("helpMenuItem").isVisible()));

        // The rest runs only where no browser can be opened through Desktop; the item then shows a
        // message instead, whose text must not be "null".
        assumeFalse(Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        clickLater(frame().getJMenuBar(), "helpMenuItem");
        assertNotEquals("null", closeMessage());
    }
}
