/*
 * Drives the main window to check record entry on the Wallet account: adding an income and an
 * expense record and the totals they give, and refusing a record that has no item or too large an
 * amount. The setup launches the application once, fixes the date and selects Wallet, so both
 * tests share one window and one database.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        setDate(date(2030, 3, 10));
        selectAccount("Wallet");
    }

    /**
     * Reads the balance from row 0, column 1 of the verify table, on the event thread.
     */
    private static BigDecimal balance() throws Exception {
        return edt(() -> (BigDecimal) ((JTable) main("verifyTable")).getValueAt(0, 1));
    }

    @Test
    public void addsIncomeAndExpenseRecords() throws Exception {
        addRecord("Salary", "Monthly salary", "March", "250,000");
        addRecord("Food", "Lunch", "", "1200");

        // As the assertions read the detail rows, column 2 is the item, 3 the description, 4
        // income, 5 expense and 6 the running balance.
        List<List<Object>> rows = detailRows();
        assertEquals(2, rows.size());
        assertEquals("Salary", rows.get(0).get(2));
        assertEquals("Monthly salary", rows.get(0).get(3));
        assertEquals(0, new BigDecimal(250000).compareTo((BigDecimal) rows.get(0).get(4)));
        assertEquals("Lunch", rows.get(1).get(3));
        assertEquals(0, new BigDecimal(1200).compareTo((BigDecimal) rows.get(1).get(5)));
        // the running balance
        assertEquals(0, new BigDecimal(248800).compareTo((BigDecimal) rows.get(1).get(6)));
        assertEquals(0, new BigDecimal(250000).compareTo((BigDecimal) itemSum("Salary")));
        assertEquals(0, new BigDecimal(1200).compareTo((BigDecimal) itemSum("Food")));
        // The verify table's balance agrees with the last running balance: 250000 - 1200 = 248800.
        assertEquals(0, new BigDecimal(248800).compareTo(balance()));
    }

    @Test
    public void refusesARecordWithoutItemOrOverTheMaximum() throws Exception {
        // The count is taken first so the last assertion can show that neither refused attempt
        // added a row, whatever records the other test already made.
        int before = detailRows().size();
        // With both item tables cleared no item is chosen, which raises the first message.
        run(() -> {
            ((JTable) main("incomeItemTable")).clearSelection();
            ((JTable) main("expenseItemTable")).clearSelection();
        });
        // The click is made with clickLater, and closeMessage then reads and dismisses the message
        // it raises.
        clickLater(frame(), "addButton");
        assertEquals("Select an income or expense item first.", closeMessage());

        selectItem("Food");
        // A billion, written with grouping commas, is over the amount the window accepts.
        run(() -> ((javax.swing.JTextField) main("ammountTextField")).setText("1,000,000,000"));
        clickLater(frame(), "addButton");
        assertEquals("The amount is too large.", closeMessage());

        assertEquals(before, detailRows().size());
    }
}
