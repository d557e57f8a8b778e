/*
 * Seeds actual records on the Wallet and Credit card accounts in April and May 2030, plus one
 * budget record. It then checks how the detail table filters by account tab, budget mode, period
 * and item, and how its running balance carries over. It also checks how the calendar navigator,
 * the date chooser and the clock label move the shown date.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import obvito.misc.CalNaviPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        selectAccount("Wallet");
        setDate(date(2030, 4, 30));
        addRecord("Salary", "", "", "1000");
        setDate(date(2030, 5, 12)); // a Sunday, the first day of its week
        addRecord("Food", "", "", "100");
        setDate(date(2030, 5, 20));
        addRecord("Food", "", "", "300");
        setDate(date(2030, 5, 14));
        addRecord("Food", "", "", "200");
        addRecord("Transport", "", "", "50");
        // Index 1 of the budget combo makes the next record a budget one; index 0 returns to
        // actual records.
        combo("budgetComboBox", 1);
        addRecord("Food", "plan", "", "500");
        combo("budgetComboBox", 0);
        selectAccount("Credit card");
        addRecord("Leisure", "", "", "3000");
    }

    private static int rows() throws Exception {
        return detailRows().size();
    }

    private static BigDecimal cell(int row, int col) throws Exception {
        return (BigDecimal) detailRows().get(row).get(col);
    }

    private static BigDecimal balance() throws Exception {
        return edt(() -> (BigDecimal) ((JTable) main("verifyTable")).getValueAt(0, 1));
    }

    private static void assertAmount(long expected, BigDecimal actual) {
        // compareTo ignores scale, so 350 matches 350.00.
        assertEquals(0, BigDecimal.valueOf(expected).compareTo(actual));
    }

    @Test
    public void filtersByAccountBudgetPeriodAndItem() throws Exception {
        setDate(date(2030, 5, 14));
        combo("periodComboBox", 0); // monthly
        combo("itemComboBox", 0);
        selectAccount(""); // all accounts
        // All accounts, actual, May: the four Wallet expenses and the card's 3000; April's salary
        // falls outside the month.
        assertEquals(5, rows());
        combo("budgetComboBox", 1);
        assertEquals(1, rows());
        assertEquals("plan", detailRows().get(0).get(3));
        combo("budgetComboBox", 0);

        selectAccount("Wallet");
        assertEquals(4, rows());
        combo("periodComboBox", 1); // weekly: Sunday 12th to Saturday 18th
        // The weekly view drops the 20th, leaving 100, 200 and 50.
        assertEquals(3, rows());
        combo("periodComboBox", 2); // daily
        assertEquals(2, rows());

        selectItem("Food");
        combo("itemComboBox", 1);
        assertEquals(1, rows());
        assertAmount(200, cell(0, 5));
        // Filtering by item collapses the running-balance column, column 6, to zero width.
        assertEquals(0, (int) edt(() -> ((JTable) main("detailTable")).getColumnModel()
                .getColumn(6).getWidth()));
        combo("itemComboBox", 0);

        // The tooltip shows the sum of the selected rows.
        run(() -> ((JTable) main("detailTable")).setRowSelectionInterval(0, 1));
        // Rows 0 and 1 of the daily Wallet view are Food 200 and Transport 50, expenses that sum
        // to -250.
        assertEquals("Sum of the selected rows: -250",
                edt(() -> ((JTable) main("detailTable")).getToolTipText()));
    }

    @Test
    public void balancesCarryOverAndADebtShowsPositive() throws Exception {
        setDate(date(2030, 5, 14));
        combo("periodComboBox", 0);
        combo("itemComboBox", 0);
        selectAccount("Wallet");
        // 1000 carried from April, then -100, -200, -50, -300.
        List<List<Object>> r = detailRows();
        // Row 0 is the 12th, where 1000 - 100 = 900; row 3 is the 20th, after 900 - 200 - 50 - 300
        // = 350.
        assertAmount(900, (BigDecimal) r.get(0).get(6));
        assertAmount(350, (BigDecimal) r.get(3).get(6));
        assertAmount(350, balance());
        combo("periodComboBox", 2);
        // 900 is carried into the 14th, then -200 gives 700 and -50 gives 650.
        assertAmount(650, cell(1, 6)); // carried 900 to the 14th

        selectAccount("Credit card");
        assertAmount(3000, balance());
        assertAmount(3000, cell(0, 6));
        // On the all-accounts tab the card's expense lowers the running balance too.
        selectAccount("");
        // This is still the daily view of the 14th: 900 - 200 - 50 - 3000 = -2350.
        assertAmount(-2350, balance());
        assertAmount(-2350, cell(2, 6));
    }

    @Test
    public void calendarButtonsPickerAndClockMoveTheDate() throws Exception {
        CalNaviPanel navi = main("calNaviPanel");
        combo("periodComboBox", 2);
        selectAccount("Wallet");
        setDate(date(2030, 5, 13));
        click(navi, "nextButton");
        assertEquals(date(2030, 5, 14), edt(() -> navi.getDate()));
        assertEquals(2, rows());
        // The two-arrow buttons move a month and the single-arrow ones a day, in the daily view.
        click(navi, "prev2Button");
        assertEquals(date(2030, 4, 14), edt(() -> navi.getDate()));
        click(navi, "next2Button");
        click(navi, "prevButton");
        assertEquals(date(2030, 5, 13), edt(() -> navi.getDate()));
        assertEquals(0, rows());

        com.toedter.calendar.JDateChooser chooser = find(navi, "dateChooser");
        // Setting the chooser's date refreshes the table: the 20th has one record.
        run(() -> chooser.setDate(date(2030, 5, 20)));
        assertEquals(1, rows());

        JLabel now = main("nowLabel");
        run(() -> now.dispatchEvent(new MouseEvent(now, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
        // The expected date comes from the same CalendarManager call, made on the current time.
        Date today = new obvito.misc.CalendarManager().getDate(new Date(), 0);
        assertEquals(today, edt(() -> navi.getDate()));
    }
}
