/*
 * Exercises the detail table's popup menu in the daily view: re-editing, deleting, changing the
 * date, moving to another account, reordering and selecting records. The helpers set the selection
 * before opening the popup. They read the table back as its descriptions in row order, joined by
 * semicolons, so each assertion shows which rows remain and in what order.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import com.toedter.calendar.JCalendar;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        combo("periodComboBox", 2); // daily
    }

    /** Selects rows of the detail table and opens its popup menu, as a right click does. */
    private static JPopupMenu popup(int... rows) throws Exception {
        // The selection is set first, since the menu's actions and its enabled items follow the
        // selected rows.
        return edt(() -> {
            JTable t = main("detailTable");
            t.clearSelection();
            for (int r : rows) {
                t.addRowSelectionInterval(r, r);
            }
            JPopupMenu pm = t.getComponentPopupMenu();
            pm.show(t, 5, 5);
            return pm;
        });
    }

    private static void choose(JPopupMenu pm, String name) throws Exception {
        run(() -> {
            pm.setVisible(false);
            ((JMenuItem) find(pm, name)).doClick();
        });
    }

    private static String descriptions() throws Exception {
        StringBuilder s = new StringBuilder();
        for (java.util.List<Object> row : detailRows()) {
            s.append(row.get(3)).append(';');
        }
        return s.toString();
    }

    /** Moves the rows the popup was opened on to this date through the Change date dialog. */
    private static void changeDate(JPopupMenu pm, Date date) throws Exception {
        // Posted through later, since the item opens the Change date dialog that dialog then waits
        // for.
        later(() -> {
            pm.setVisible(false);
            ((JMenuItem) find(pm, "changeDateMenuItem")).doClick();
        });
        JDialog chooser = dialog("Change date");
        run(() -> ((JCalendar) find(chooser, "calendar")).setDate(date));
        click(chooser, "okButton");
    }

    private static int selectedRow() throws Exception {
        return edt(() -> ((JTable) main("detailTable")).getSelectedRow());
    }

    private static void day(Date date, String account) throws Exception {
        setDate(date);
        selectAccount(account);
    }

    @Test
    public void reEditRemovesTheRowAndFillsTheInput() throws Exception {
        day(date(2030, 6, 1), "Wallet");
        addRecord("Food", "Lunch", "noon", "800");
        // A transfer whose description names the other account; its other half appears on Bank.
        addRecord("Transfer out", "Bank", "", "1000");

        // Re-editing row 0, the Lunch record, removes it and loads its description, memo and
        // amount into the input fields.
        choose(popup(0), "reEditDetailMenuItem");
        assertEquals("Bank;", descriptions());
        assertEquals("Lunch", edt(() -> ((JComboBox<?>) main("descComboBox")).getEditor().getItem()));
        assertEquals("noon", edt(() -> ((JTextField) main("memoTextField")).getText()));
        assertEquals(0, new BigDecimal(800).compareTo(new BigDecimal(edt(
                () -> ((JFormattedTextField) main("ammountTextField")).getValue()).toString())));
        click(frame(), "addButton");
        assertEquals("Bank;Lunch;", descriptions());

        // A transfer takes both halves, and its other account is chosen again.
        choose(popup(0), "reEditDetailMenuItem");
        assertEquals("Lunch;", descriptions());
        assertEquals("Bank", edt(() -> ((JComboBox<?>) main("descComboBox")).getSelectedItem()));
        selectAccount("Bank");
        assertEquals("", descriptions());
    }

    @Test
    public void deleteChangeDateAndMoveToAnotherAccount() throws Exception {
        day(date(2030, 6, 10), "Wallet");
        addRecord("Food", "a", "", "100");
        addRecord("Food", "b", "", "200");
        addRecord("Transport", "c", "", "50");
        addRecord("Transfer out", "Bank", "", "1000");
        addRecord("Leisure", "d", "", "70");
        assertEquals("a;b;c;Bank;d;", descriptions());

        // Deleting rows 0 and 3 removes a and the transfer, along with the transfer's half on
        // Bank.
        choose(popup(0, 3), "deleteDetailMenuItem");
        assertEquals("b;c;d;", descriptions());
        selectAccount("Bank");
        assertEquals("", descriptions());
        selectAccount("Wallet");

        // b moves to the 11th and leaves this day.
        changeDate(popup(0), date(2030, 6, 11));
        assertEquals("c;d;", descriptions());
        setDate(date(2030, 6, 11));
        assertEquals("b;", descriptions());
        // Moved to the day shown first in the week's view, the row stays selected.
        combo("periodComboBox", 1);
        // In the week view starting Sunday 9 June, row 2 is b on the 11th; moved to the 9th, it
        // becomes row 0 and stays selected.
        changeDate(popup(2), date(2030, 6, 9));
        assertEquals("b;c;d;", descriptions());
        assertEquals(0, selectedRow());
        combo("periodComboBox", 2);
        setDate(date(2030, 6, 10));

        // A transfer whose other half is already on the target account stays where it is.
        addRecord("Transfer out", "Bank", "", "500");
        assertEquals("c;d;Bank;", descriptions());
        // Rows 0 and 2 are c and the new transfer, whose other half already lives on Bank, so only
        // c moves and a message counts the transfer left behind.
        JPopupMenu pm = popup(0, 2);
        JMenu move = find(pm, "changeAcctMenu");
        run(() -> move.setSelected(true));
        later(() -> {
            for (java.awt.Component c : move.getMenuComponents()) {
                if ("Bank".equals(((JMenuItem) c).getText())) {
                    pm.setVisible(false);
                    ((JMenuItem) c).doClick();
                }
            }
        });
        assertTrue(closeMessage().startsWith("1 transfer record(s) were not moved"));
        assertEquals("d;Bank;", descriptions());
        selectAccount("Bank");
        // Bank now holds the transfer's half, described as Wallet, and the moved c.
        assertEquals("Wallet;c;", descriptions());
    }

    @Test
    public void movesUpAndDownWithinADayAndSelectsAll() throws Exception {
        day(date(2030, 6, 20), "Wallet");
        addRecord("Food", "x", "", "1");
        addRecord("Food", "y", "", "2");
        addRecord("Salary", "z", "", "3");

        // Income rows come first in a day, and only rows of the same side swap.
        assertEquals("z;x;y;", descriptions());
        assertEquals(0, selectedRow()); // the added row, landed first
        JPopupMenu pm = popup(2);
        // Row 2 is last in the day, so it can go up but not down.
        assertTrue(edt(() -> find(pm, "upDetailMenuItem").isEnabled()));
        assertFalse(edt(() -> find(pm, "downDetailMenuItem").isEnabled()));
        choose(pm, "upDetailMenuItem");
        assertEquals("z;y;x;", descriptions());
        JPopupMenu pm2 = popup(1);
        // Row 1 cannot go up, since row 0 is the income z.
        assertFalse(edt(() -> find(pm2, "upDetailMenuItem").isEnabled()));
        choose(pm2, "downDetailMenuItem");
        assertEquals("z;x;y;", descriptions());

        choose(popup(0), "selectAllMenuItem");
        assertEquals(3, (int) edt(() -> ((JTable) main("detailTable")).getSelectedRowCount()));

        // Moved up into the first row, a row stays selected.
        addRecord("Salary", "w", "", "4");
        // The new income w lands after z, as row 1; moved up, it takes row 0 and stays selected.
        choose(popup(1), "upDetailMenuItem");
        assertEquals("w;z;x;y;", descriptions());
        assertEquals(0, selectedRow());
    }
}
