/*
 * Checks the weekly and yearly summary dialogs and the charts opened from their cells, against
 * nine records that setup enters on Wallet and Bank: seven actual and two budget, from June and
 * July 2024 and June 2025. Setup ends by setting the date to 2024-06-12, and the dialogs open on
 * the week and the twelve months that start from it.
 */
package obvito;

import static obvito.TotalsSupport.*;
import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** Weekly and yearly totals and their charts, on records made in the main window. */
public class TotalsTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        // The week of Sunday 2024-06-09, one day after it, and July.
        add("Wallet", date(2024, 6, 10), false, "Food", "Lunch", "800");
        add("Wallet", date(2024, 6, 12), false, "Food", "Groceries", "1200");
        add("Bank", date(2024, 6, 12), false, "Salary", "Monthly salary", "300000");
        add("Bank", date(2024, 6, 15), false, "Utilities", "Electricity", "5000");
        add("Wallet", date(2024, 6, 16), false, "Food", "Lunch", "999");
        add("Bank", date(2024, 7, 20), false, "Rent", "Monthly rent", "70000");
        add("Bank", date(2025, 6, 1), false, "Food", "Lunch", "333");
        // These two are made in budget mode; add sets the main window's mode for each record.
        add("Wallet", date(2024, 6, 10), true, "Food", "Lunch", "10000");
        add("Bank", date(2024, 6, 12), true, "Salary", "Monthly salary", "280000");
        setDate(date(2024, 6, 12));
    }

    @Test
    public void weeklyTotalsByDayFollowAccountModeAndWeek() throws Exception {
        JDialog d = open("weeklyMenuItem", "Weekly totals");
        assertEquals("Close", edt(() -> ((JButton) find(d, "closeButton")).getText()));
        // 2024-06-12 is a Wednesday, so the week starts on Sunday 06/09; columns 1 to 7 are Sunday
        // to Saturday and column 8 the total.
        assertEquals("06/09 (Sun)", header(d, 1));
        assertEquals("Total", header(d, 8));
        // Food: 800 on Monday 06/10 and 1200 on Wednesday 06/12; the 999 on 06/16 falls in the
        // next week.
        assertEquals("0 800 0 1200 0 0 0 2000", row(d, "- Food"));
        assertEquals("0 0 0 300000 0 0 0 300000", row(d, "+ Income"));
        assertEquals("0 800 0 1200 0 0 5000 7000", row(d, "- Expense"));
        // Income minus expense for each day: Wednesday 300000 - 1200 = 298800, and in total 300000
        // - 7000 = 293000.
        assertEquals("0 -800 0 298800 0 0 -5000 293000", row(d, "= Balance"));
        assertEquals("0 0 0 280000 0 0 0 280000", row(d, "+ Budget income"));
        assertEquals("0 10000 0 0 0 0 0 10000", row(d, "- Budget expense"));
        assertEquals("0 -10000 0 280000 0 0 0 270000", row(d, "= Budget balance"));
        // Actual balance minus budget balance: Monday -800 - (-10000) = 9200, total 293000 -
        // 270000 = 23000.
        assertEquals("0 9200 0 18800 0 0 -5000 23000", row(d, "= Actual - budget"));

        select(d, "acctComboBox", "+ Wallet");
        // The salary and the electricity are on Bank, so Wallet shows no income.
        assertEquals("0 0 0 0 0 0 0 0", row(d, "+ Income"));
        assertEquals("0 800 0 1200 0 0 0 2000", row(d, "- Expense"));

        // Budget mode: the budget rows come first, and the last row is still actual - budget.
        select(d, "budgetComboBox", "Budget");
        assertEquals("0 10000 0 0 0 0 0 10000", row(d, "- Food"));
        assertEquals("0 800 0 1200 0 0 0 2000", row(d, "- Actual expense"));
        // Wallet's actual balance less its budget balance: Monday -800 - (-10000) = 9200,
        // Wednesday -1200 - 0 = -1200, total -2000 - (-10000) = 8000.
        assertEquals("0 9200 0 -1200 0 0 0 8000", row(d, "= Actual - budget"));

        select(d, "budgetComboBox", "Actual");
        select(d, "acctComboBox", "All accounts");
        // nextButton moves one week, to the week holding the 999 lunch on Sunday 06/16.
        click(d, "nextButton");
        assertEquals("06/16 (Sun)", header(d, 1));
        assertEquals("999 0 0 0 0 0 0 999", row(d, "- Food"));
        // A month on from 06/16 is a Tuesday: the week shown starts on its Sunday.
        click(d, "next2Button");
        assertEquals("07/14 (Sun)", header(d, 1));
        // The rent on 2024-07-20 is the Saturday of the week from 07/14, column 7.
        assertEquals("0 0 0 0 0 0 70000 70000", row(d, "- Rent"));
        click(d, "closeButton");
    }

    @Test
    public void yearlyTotalsByMonthFollowMonthButtons() throws Exception {
        JDialog d = open("yearlyMenuItem", "Yearly totals");
        // Twelve month columns from 2024/06 to 2025/05; zeros fills the ten between the first two
        // and the total.
        assertEquals("2024/06", header(d, 1));
        assertEquals("2025/05", header(d, 12));
        String zeros = " 0".repeat(10);
        // June's Food is 800 + 1200 + 999 = 2999.
        assertEquals("2999 0" + zeros + " 2999", row(d, "- Food"));
        assertEquals("0 70000" + zeros + " 70000", row(d, "- Rent"));
        // June: actual 300000 - 7999 = 292001, less budget 280000 - 10000 = 270000, gives 22001;
        // July gives -70000; total -47999.
        assertEquals("22001 -70000" + zeros + " -47999", row(d, "= Actual - budget"));
        select(d, "acctComboBox", "+ Bank");
        // Bank has no Food in this range; its 2025-06-01 lunch falls after 2025/05.
        assertEquals("0 0" + zeros + " 0", row(d, "- Food"));

        select(d, "acctComboBox", "All accounts");
        click(d, "nextButton");
        assertEquals("2024/07", header(d, 1));
        // One month on, the range runs to 2025/06, so the 333 lunch lands in column 12;
        // substring(2) drops one " 0" to leave nine.
        assertEquals("0 0" + zeros.substring(2) + " 333 333", row(d, "- Food"));
        click(d, "closeButton");
    }

    @Test
    public void doubleClicksOpenBarLineAndPieCharts() throws Exception {
        JDialog d = open("weeklyMenuItem", "Weekly totals");
        assertEquals("06/09 (Sun)", header(d, 1));
        // A double click on the label column opens a chart of the row's seven daily values without
        // the total; its one series prints with an empty key.
        assertEquals("Food|=0 800 0 1200 0 0 0", chart(d, "- Food", 0));
        assertEquals("Balance|Balance=0 -800 0 298800 0 0 -5000"
                + "|Budget balance=0 -10000 0 280000 0 0 0", chart(d, "= Balance", 0));
        // A day cell gives a pie of that day's records: column 4 is Wednesday 06/12, where the
        // groceries were 1200.
        assertEquals("Breakdown of Food|Groceries=1200", chart(d, "- Food", 4));
        // The total column breaks Expense down by item over the whole week: Utilities 5000, Food
        // 800 + 1200 = 2000.
        assertEquals("Breakdown of Expense|Utilities=5000 Food=2000", chart(d, "- Expense", 8));
        // The other mode's rows break down that mode's records.
        assertEquals("Breakdown of Budget income|Salary=280000",
                chart(d, "+ Budget income", 8));
        // Column 2 is Monday 06/10, where the only budget expense is the 10000 lunch.
        assertEquals("Breakdown of Budget expense|Food=10000", chart(d, "- Budget expense", 2));
        click(d, "closeButton");
    }
}
