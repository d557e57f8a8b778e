/*
 * Drives the Accounts dialog of the running application through its named components, after one
 * record has been added to Credit card. It checks that blank and used names are refused, that a
 * new name is trimmed and selected, and that cell edits, popup moves and deletes change the table.
 * It then checks the main window's account tabs and the Weekly totals dialog after a delete. Each
 * step works on the data the earlier steps left, so their order matters.
 */
package obvito.dialog;

import static java.util.Arrays.asList;
import static obvito.UiTestSupport.*;
import static obvito.dialog.DialogSteps.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountDialogTest {

    @BeforeClass
    public static void start() throws Exception {
        // Starts the application once for this test JVM; frame() and the menus exist only after
        // this.
        launch();
    }

    private static JDialog open() throws Exception {
        // The dialog is modal, so the click is queued; run would block until the dialog closed.
        // dialog then waits for the window titled Accounts.
        clickLater(frame().getJMenuBar(), "accountMenuItem");
        return dialog("Accounts");
    }

    @Test
    public void accountsAreAddedEditedMovedAndDeleted() throws Exception {
        selectAccount("Credit card");
        // This record is what makes Credit card's delete refused further down.
        addRecord("Food", "Lunch", "", "500");

        JDialog d = open();
        JTable t = find(d, "accountTable");
        // An empty name (ideographic spaces count as blank) and a used name add nothing.
        assertEquals("Enter an account name.", refused(d, "accountTextField", " \u3000", "addButton"));
        assertEquals("An account with this name already exists.",
                refused(d, "accountTextField", "Bank", "addButton"));
        // Still three rows after both refusals: Wallet, Bank and Credit card.
        assertEquals(3, (int) edt(() -> t.getRowCount()));

        run(() -> ((JTextField) find(d, "accountTextField")).setText(" Savings "));
        click(d, "addButton");
        assertEquals(asList("Wallet", "Bank", "Credit card", "Savings"), column(t, 0));
        assertEquals(3, (int) edt(() -> t.getSelectedRow()));

        // Row 3 is Pocket; column 1 takes combo index 1 (Debt) and the check box in column 2 of
        // Bank is clicked, which turns it true.
        edit(t, 3, 0, "Pocket");
        edit(t, 3, 1, 1);
        edit(t, 1, 2, null);
        // Column 1 holds 0 or 1 and shows them as the asset/debt labels.
        assertEquals("Debt", edt(() ->
                ((JLabel) t.prepareRenderer(t.getCellRenderer(3, 1), 3, 1)).getText()));
        assertEquals(asList(0, 0, 1, 1), column(t, 1));
        assertEquals(asList(false, true, false, false), column(t, 2));

        // Trace: Wallet, Bank, Credit card, Pocket; Pocket up gives Wallet, Bank, Pocket, Credit
        // card; then Wallet down gives the order asserted.
        select(t, 3);
        pick(t, "upMenuItem");
        select(t, 0);
        pick(t, "downMenuItem");
        assertEquals(asList("Bank", "Wallet", "Pocket", "Credit card"), column(t, 0));

        // Credit card has a record: refused. Wallet: cancelled once, then deleted.
        select(t, 3);
        pick(t, "deleteMenuItem");
        assertEquals("The account has records and cannot be deleted.", closeMessage());
        select(t, 1);
        pick(t, "deleteMenuItem");
        // Row 1 stays selected after the cancel, so the next delete applies to Wallet again.
        assertEquals("Delete the account \"Wallet\"?", answer(JOptionPane.CANCEL_OPTION));
        assertEquals(4, (int) edt(() -> t.getRowCount()));
        pick(t, "deleteMenuItem");
        answer(JOptionPane.OK_OPTION);
        assertEquals(asList("Bank", "Pocket", "Credit card"), column(t, 0));
        click(d, "closeButton");

        // The main window leaves the disabled Bank out; the dialog, opened again, still lists it.
        JTabbedPane tabs = main("acctTabbedPane");
        // Tab titles carry a two-character prefix, which selectAccount strips.
        assertEquals(asList("All accounts", "- Pocket", "- Credit card"), edt(() -> {
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.add(tabs.getTitleAt(i));
            }
            return titles;
        }));
        JTable again = find(open(), "accountTable");
        assertEquals(asList("Bank", "Pocket", "Credit card"), column(again, 0));
        assertEquals(true, edt(() -> again.getValueAt(0, 2)));
        click(dialog("Accounts"), "closeButton");

        // Weekly totals left on the last account opens again after an account is deleted.
        click(frame().getJMenuBar(), "weeklyMenuItem");
        // Index 3 is the combo's last entry here; after the delete below only three entries
        // remain, so it is out of range.
        JComboBox<?> accts = find(dialog("Weekly totals"), "acctComboBox");
        run(() -> accts.setSelectedIndex(3));
        click(dialog("Weekly totals"), "closeButton");
        JTable last = find(open(), "accountTable");
        // Row 1 is Pocket, which has no records, so only the confirmation box appears.
        select(last, 1);
        pick(last, "deleteMenuItem");
        answer(JOptionPane.OK_OPTION);
        click(dialog("Accounts"), "closeButton");
        click(frame().getJMenuBar(), "weeklyMenuItem");
        assertEquals("All accounts", edt(() -> accts.getSelectedItem()));
        assertEquals(3, (int) edt(() -> accts.getItemCount()));
    }
}
