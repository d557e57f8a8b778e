/*
 * Seeds actual and budget records on several accounts, then opens the balance dialog and the
 * budget-versus-actual dialog from the main window. It checks their cells, totals, charts and
 * paging against sums worked out by hand.
 */
package obvito;

import static obvito.TotalsSupport.*;
import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** The balance and the budget-versus-actual dialogs, on records made in the main window. */
public class BalanceBudgetTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        // Balance: before and inside the window 2022/07 - 2023/06, on an asset and a debt account.
        add("Bank", date(2022, 6, 20), false, "Salary", "Monthly salary", "100000");
        add("Credit card", date(2022, 6, 20), false, "Food", "Dinner out", "30000");
        add("Bank", date(2022, 8, 5), false, "Rent", "Monthly rent", "20000");
        add("Credit card", date(2022, 8, 5), false, "Food", "Lunch", "5000");
        // A true fourth argument makes a budget record: these give budget net assets of 90000 -
        // 3000 = 87000, against the actual 100000 - 30000 = 70000.
        add("Bank", date(2022, 6, 1), true, "Salary", "Monthly salary", "90000");
        add("Credit card", date(2022, 6, 1), true, "Food", "Lunch", "3000");
        add("Bank", date(2022, 8, 5), true, "Rent", "Monthly rent", "25000");
        add("Credit card", date(2022, 8, 5), true, "Food", "Lunch", "4000");
        // Budget versus actual: March 2026 on two accounts.
        add("Wallet", date(2026, 3, 10), false, "Food", "Lunch", "800");
        add("Wallet", date(2026, 3, 12), false, "Food", "Groceries", "1200");
        add("Bank", date(2026, 3, 12), false, "Salary", "Monthly salary", "300000");
        add("Bank", date(2026, 3, 15), false, "Utilities", "Electricity", "5000");
        add("Wallet", date(2026, 3, 1), true, "Food", "Lunch", "10000");
        add("Bank", date(2026, 3, 1), true, "Salary", "Monthly salary", "280000");
    }

    /** Twelve month cells: the first month, then eleven alike. */
    private static String months(String first, String rest) {
        // For example, months("1", "2") gives "1" followed by eleven " 2", which is twelve cells
        // joined by single spaces.
        return first + (" " + rest).repeat(11);
    }

    @Test
    public void balanceShowsMonthEndBalancesAndTotals() throws Exception {
        // The window is the twelve months ending with the shown month, so a date in 2023/06 starts
        // it at 2022/07.
        setDate(date(2023, 6, 12));
        JDialog d = open("balanceMenuItem", "Balance");
        assertEquals("2022/07", header(d, 1));
        assertEquals("2023/06", header(d, 12));
        assertEquals(months("100000", "80000"), row(d, "+ Bank"));
        // A debt shows what is owed: 30000 spent before the window, 5000 more in August.
        assertEquals(months("30000", "35000"), row(d, "- Credit card"));
        assertEquals(months("0", "0"), row(d, "+ Wallet"));
        // Net assets subtract the debt: 100000 - 30000 = 70000, and after August 80000 - 35000 =
        // 45000.
        assertEquals(months("70000", "45000"), row(d, "= Net assets"));
        assertEquals(months("3000", "7000"), row(d, "- Budget debts"));
        assertEquals(months("87000", "58000"), row(d, "= Budget net assets"));
        // Actual minus budget: 70000 - 87000 = -17000, and later 45000 - 58000 = -13000.
        assertEquals(months("-17000", "-13000"), row(d, "= Actual - budget"));
        assertEquals("Bank|Bank=" + months("100000", "80000"), chart(d, "+ Bank", 0));
        assertEquals("Net assets|Net assets=" + months("70000", "45000")
                + "|Budget net assets=" + months("87000", "58000"), chart(d, "= Net assets", 0));

        select(d, "budgetComboBox", "Budget");
        assertEquals(months("87000", "58000"), row(d, "= Budget net assets"));
        assertEquals(months("70000", "45000"), row(d, "= Actual net assets"));
        // The last row is the shown net minus the other one.
        assertEquals(months("17000", "13000"), row(d, "= Budget - actual"));
        // The window moves one month; the budget Bank balance is 90000 - 25000 = 65000 from August
        // on.
        click(d, "nextButton");
        assertEquals("2022/08", header(d, 1));
        assertEquals(months("65000", "65000"), row(d, "+ Bank"));
        select(d, "budgetComboBox", "Actual");
        // This button moves the window a year, from 2022/08 to 2023/08.
        click(d, "next2Button");
        assertEquals("2023/08", header(d, 1));
        assertEquals(months("80000", "80000"), row(d, "+ Bank"));
        click(d, "closeButton");
    }

    @Test
    public void budgetDialogComparesBudgetWithActualByItem() throws Exception {
        setDate(date(2026, 3, 20));
        JDialog d = open("budgetMenuItem", "Budget and actual");
        assertEquals("% of budget", header(d, 3));
        // The columns are budget, actual, percent of budget and difference; 300000 / 280000 rounds
        // to 107%, and for income the difference is actual minus budget.
        assertEquals("280000 300000 107% 20000", row(d, "+ Salary"));
        // For an expense the difference is budget minus actual: 800 + 1200 = 2000 spent, 10000 -
        // 2000 = 8000, and 2000 / 10000 = 20%.
        assertEquals("10000 2000 20% 8000", row(d, "- Food"));
        // With no budget the percent cell is empty, hence the two spaces.
        assertEquals("0 5000  -5000", row(d, "- Utilities"));
        assertEquals("280000 300000 107% 20000", row(d, "+ Income"));
        assertEquals("10000 7000 70% 3000", row(d, "- Expense"));
        // The budget is 280000 - 10000 = 270000 and the actual is 300000 - 7000 = 293000; 293000 /
        // 270000 rounds to 108%.
        assertEquals("270000 293000 108% 23000", row(d, "= Balance"));
        assertEquals("Breakdown of Food|Groceries=1200 Lunch=800", chart(d, "- Food", 2));
        // The figures show the last argument choosing the charted column: 2 charts the actual Food
        // breakdown and 1 the budget one, where only Food has a budget.
        assertEquals("Breakdown of Expense|Food=10000", chart(d, "- Expense", 1));

        select(d, "acctComboBox", "+ Wallet");
        assertEquals("0 0  0", row(d, "+ Income"));
        assertEquals("10000 2000 20% 8000", row(d, "- Expense"));
        click(d, "nextButton");
        assertEquals("0 0  0", row(d, "- Expense"));
        click(d, "closeButton");
    }
}
