package obvito.misc;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * BigDecimal用テキストフィールドCellEditor
 * <pre>
 *  The cell holds a BigDecimal. Editing shows it as plain digits, and text that is empty or not
 *  a number is stored as 0.
 * </pre>
 */
public class BigDecimalTextFieldEditor extends DefaultCellEditor {

    private JTextField textField;

    public BigDecimalTextFieldEditor() {
        super(new JTextField());
        textField = (JTextField) getComponent();
        textField.setHorizontalAlignment(JTextField.RIGHT);
        // A single click starts editing, like the table's other editable cells.
        setClickCountToStart(1);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        BigDecimal n = (value instanceof BigDecimal) ? (BigDecimal) value : new BigDecimal(0);
        textField.setText(n.toPlainString());
        return textField;
    }

    @Override
    public Object getCellEditorValue() {
        // Grouping separators typed by the user, e.g. "12,345", are dropped before parsing.
        String text = textField.getText().trim().replace(",", "");
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException ex) {
            return new BigDecimal(0);
        }
    }

    public void selectAll() {
        textField.selectAll();
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void addMouseListener(MouseListener listener) {
        textField.addMouseListener(listener);
    }
}
