package obvito.misc;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ストライプ表示テーブルセルレンダラ
 * <pre>
 *  Even rows get the colour given, odd rows the table's own background.
 * </pre>
 */
public class StripeRenderer extends DefaultTableCellRenderer {

    /** even行の色 */
    private Color evenColor;

    /** Constructor
     *
     * @param evenColor even時の色
     */
    public StripeRenderer(Color evenColor) {
        super();
        this.evenColor = evenColor;
    }

    /** even行の色をセット
     *
     * @param evenColor even時の色
     */
    public void setEvenColor(Color evenColor) {
        this.evenColor = evenColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The colours are set on every call, since one instance draws every cell and subclasses
        // may have changed the foreground for the previous one.
        if (!isSelected) {
            this.setForeground(table.getForeground());
            this.setBackground((row % 2 == 0) ? evenColor : table.getBackground());
        }
        return this;
    }
}
