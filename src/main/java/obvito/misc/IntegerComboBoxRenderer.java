package obvito.misc;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Integer値をラベルで表示するセルレンダラ
 * <pre>
 *  The cell value is the index of its label, e.g. 1 shows the second label.
 * </pre>
 */
public class IntegerComboBoxRenderer extends DefaultTableCellRenderer {

    private String[] labels;

    public IntegerComboBoxRenderer(String[] labels) {
        super();
        this.labels = labels;
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Integer) {
            value = labels[(Integer) value];
        }
        super.setValue(value);
    }
}
