/*
 * Edits an Integer table cell with a combo box of labels, where the value is a label's position:
 * the cell's value selects its label when editing starts, and the selected position is returned
 * when editing stops.
 */
package obvito.misc;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Integer値をラベルで選択するコンボボックスCellEditor
 * <pre>
 *  The cell value is the index of its label, e.g. labels {"Asset","Debt"} edit 0 and 1.
 * </pre>
 */
public class IntegerComboBoxEditor extends DefaultCellEditor {

    private JComboBox<String> comboBox;

    public IntegerComboBoxEditor(String[] labels) {
        super(new JComboBox<String>(labels));
        comboBox = (JComboBox<String>) getComponent();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Anything but an Integer, null included, opens on the first label.
        comboBox.setSelectedIndex((value instanceof Integer) ? (Integer) value : 0);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        return Integer.valueOf(comboBox.getSelectedIndex());
    }
}
