/*
 * Drives the Items dialog opened from the main window's itemButton. On the expense tab it refuses
 * blank and used names, adds, renames, disables and moves an item, and edits that item's
 * descriptions; on the income tab it adds, deletes and reorders items. It then checks that the
 * main window's item tables and description box follow these changes, and that focus reaching an
 * income table with one row selects it. Each assertion rests on the data the steps before it left.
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
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemDialogTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
    }

    @Test
    public void itemsAndDescriptionsAreEdited() throws Exception {
        // Queued because the dialog is modal; dialog then waits for the Items window.
        clickLater(frame(), "itemButton");
        JDialog d = dialog("Items");
        JTable items = find(d, "itemTable");
        JTable descs = find(d, "descTable");

        // The expense tab shows first.
        assertEquals("Enter an item name.", refused(d, "itemTextField", "\u3000", "addItemButton"));
        assertEquals("An item with this name already exists.",
                refused(d, "itemTextField", "Food", "addItemButton"));
        run(() -> ((JTextField) find(d, "itemTextField")).setText("Pets"));
        click(d, "addItemButton");
        // The new item lands on row 7, after the seven existing expense items, and is selected.
        assertEquals(7, (int) edt(() -> items.getSelectedRow()));
        edit(items, 7, 0, "Pet care");
        edit(items, 5, 1, null); // Leisure disabled
        // The selected Pet care moves from row 7 to row 6, above Transfer out.
        pick(items, "upItemMenuItem");
        assertEquals(asList("Food", "Daily goods", "Utilities", "Rent", "Transport", "Leisure",
                "Pet care", "Transfer out"), column(items, 0));

        // Descriptions of the selected item.
        assertEquals("Enter a description.", refused(d, "descTextField", " ", "addDescButton"));
        // The descriptions go to the selected Pet care; the last one added ends up selected, which
        // the next move uses.
        for (String s : new String[] {"Vet", "Toys", "Grooming"}) {
            run(() -> ((JTextField) find(d, "descTextField")).setText(s));
            click(d, "addDescButton");
        }
        // Trace: Vet, Toys, Grooming; Grooming up gives Vet, Grooming, Toys; then Vet down gives
        // Grooming, Vet, Toys.
        pick(descs, "upDescMenuItem");
        select(descs, 0);
        pick(descs, "downDescMenuItem");
        assertEquals(asList("Grooming", "Vet", "Toys"), column(descs, 0));
        select(descs, 2);
        pick(descs, "deleteDescMenuItem");
        assertEquals(asList("Grooming", "Vet"), column(descs, 0));
        // The item table still has Pet care selected, which has two descriptions, so the delete is
        // refused.
        pick(items, "deleteItemMenuItem");
        assertEquals("The item has descriptions and cannot be deleted. Delete its descriptions first.",
                closeMessage());

        // The income tab: add, move, and delete after a confirmation.
        run(() -> ((JTabbedPane) find(d, "itemTabbedPane")).setSelectedIndex(0));
        // Lottery, added last, is selected and is the one the following delete removes.
        for (String s : new String[] {"Gift", "Lottery"}) {
            run(() -> ((JTextField) find(d, "itemTextField")).setText(s));
            click(d, "addItemButton");
        }
        pick(items, "deleteItemMenuItem");
        assertEquals("Delete the item \"Lottery\"?", answer(JOptionPane.OK_OPTION));
        // Trace: Salary, Bonus, Other income, Transfer in, Gift; Gift up, then Salary down, gives
        // the order asserted.
        select(items, 4);
        pick(items, "upItemMenuItem");
        select(items, 0);
        pick(items, "downItemMenuItem");
        assertEquals(asList("Bonus", "Salary", "Other income", "Gift", "Transfer in"),
                column(items, 0));
        click(d, "closeButton");

        // The main window leaves the disabled Leisure out.
        assertEquals(asList("Bonus", "Salary", "Other income", "Gift", "Transfer in"),
                column(main("incomeItemTable"), 2));
        assertEquals(asList("Food", "Daily goods", "Utilities", "Rent", "Transport", "Pet care",
                "Transfer out"), column(main("expenseItemTable"), 2));
        // Selecting Pet care fills descComboBox with its descriptions in the order set in the
        // dialog.
        selectItem("Pet care");
        assertEquals(asList("Grooming", "Vet"), edt(() -> {
            JComboBox<?> box = main("descComboBox");
            List<Object> shown = new ArrayList<Object>();
            for (int i = 0; i < box.getItemCount(); i++) {
                shown.add(box.getItemAt(i));
            }
            return shown;
        }));

        // With one income item left, focus coming to the income table selects that row.
        clickLater(frame(), "itemButton");
        JDialog again = dialog("Items");
        run(() -> ((JTabbedPane) find(again, "itemTabbedPane")).setSelectedIndex(0));
        JTable incomeItems = find(again, "itemTable");
        // Clicking the check box on rows 0 to 3 disables Bonus, Salary, Other income and Gift,
        // leaving Transfer in alone.
        for (int r = 0; r < 4; r++) {
            edit(incomeItems, r, 1, null);
        }
        click(again, "closeButton");
        JTable income = main("incomeItemTable");
        assertEquals(asList("Transfer in"), column(income, 2));
        // Focus goes to the expense table first, so that requesting it for the income table is a
        // real focus gain.
        run(() -> main("expenseItemTable").requestFocus());
        waitUntil(() -> main("expenseItemTable").isFocusOwner());
        run(() -> income.requestFocus());
        waitUntil(() -> income.getSelectedRow() == 0);
    }
}
