/*
 * Drives the calculator dialog that a double click opens on the amount field or on the bank-figure
 * cell of the verify table, pressing its buttons by name. It checks what OK, Add and Cancel leave
 * behind, and that the verify table's third row is the balance minus the figure typed into its
 * second row.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalcAndVerifyTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        setDate(date(2030, 7, 1));
        selectAccount("Bank");
    }

    private static void doubleClick(Component c) {
        // Posted through later rather than run, since the double click opens the Calculator dialog
        // that the caller then waits for with dialog.
        later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false)));
    }

    /** Presses the calculator's keys, then one of its buttons. */
    private static void calculate(String keys, String button) throws Exception {
        JDialog calc = dialog("Calculator");
        for (String k : keys.split(" ")) {
            click(calc, k);
        }
        click(calc, button);
    }

    private static BigDecimal verify(int row) throws Exception {
        return edt(() -> (BigDecimal) ((JTable) main("verifyTable")).getValueAt(row, 1));
    }

    @Test
    public void calculatorFillsTheAmountAndCanAddTheRecord() throws Exception {
        selectItem("Salary");
        JFormattedTextField amount = main("ammountTextField");
        doubleClick(amount);
        // 1200 * 3 = 3600, shown in the field with a grouping separator.
        calculate("btn1 btn2 btn0 btn0 btnMul btn3 btnEqual", "okButton");
        assertEquals("3,600", edt(() -> amount.getText()));
        int rows = detailRows().size();

        doubleClick(amount);
        // Add stores 5 + 5 = 10 as a new Salary record straight away, giving one more row, and the
        // item sum reads 10.00.
        calculate("btn5 btnAdd btn5 btnEqual", "addButton");
        assertEquals(rows + 1, detailRows().size());
        assertEquals("10.00", String.valueOf(itemSum("Salary")));

        doubleClick(amount);
        calculate("btn9", "cancelButton");
        // Cancel leaves the field as Add left it, at 10, and adds nothing.
        assertEquals("10", edt(() -> amount.getText()));
        assertEquals(rows + 1, detailRows().size());
    }

    @Test
    public void calculatorKeepsANumberOnItsDisplay() throws Exception {
        doubleClick(main("ammountTextField"));
        JTextField display = find(dialog("Calculator"), "displayTextField");
        // A zero result with a fraction shows 0.
        calculate("btn1 btnDot btn5 btnSub btn1 btnDot btn5", "btnEqual");
        // 1.5 - 1.5 shows as 0, not 0.0.
        assertEquals("0", edt(() -> display.getText()));
        // Backspace keeps the digit of a negative single digit, and C then clears.
        calculate("btn5 btnSign", "btnShift");
        assertEquals("-5", edt(() -> display.getText()));
        calculate("btnClear", "btnClear");
        assertEquals("0", edt(() -> display.getText()));
        // A result longer than 12 digits is refused, not cut.
        calculate("btn9 btn9 btn9 btn9 btn9 btn9 btn9 btn9 btn9 btn9 btn9 btn9 btnMul btn1 btn0",
                "btnEqual");
        assertEquals("10", edt(() -> display.getText()));
        // Cancel closes the dialog, so later tests start without it.
        calculate("btnClear", "cancelButton");
    }

    @Test
    public void verifyPanelShowsBalanceMinusTheBankFigure() throws Exception {
        selectItem("Bonus");
        addRecord("Bonus", "", "", "120000");
        JTable t = main("verifyTable");
        BigDecimal balance = verify(0);

        run(() -> {
            // Row 1, column 1 is the bank figure; stopping the edit commits the typed text.
            t.editCellAt(1, 1);
            ((JTextField) t.getEditorComponent()).setText("118500");
            t.getCellEditor().stopCellEditing();
        });
        assertEquals(0, new BigDecimal(118500).compareTo(verify(1)));
        assertEquals(0, balance.subtract(new BigDecimal(118500)).compareTo(verify(2)));

        // A double click on the cell opens the calculator, without the add button.
        run(() -> t.editCellAt(1, 1));
        doubleClick(edt(() -> t.getEditorComponent()));
        assertFalse(edt(() -> find(dialog("Calculator"), "addButton").isVisible()));
        // Starting with Add takes the cell's 118500 as the first operand: 118500 + 1500 = 120000.
        calculate("btnAdd btn1 btn5 btn0 btn0 btnEqual", "okButton");
        assertEquals(0, new BigDecimal(120000).compareTo(verify(1)));
        assertEquals(0, balance.subtract(new BigDecimal(120000)).compareTo(verify(2)));
    }
}
