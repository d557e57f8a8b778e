/*
 * Renderer for a check table: column 0 shows its string on a left-aligned label, every other cell
 * shows a BigDecimal formatted and right-aligned, and cell (1, 1) alone is drawn as a text field.
 * The same three components are reused for all cells, and selection and focus are ignored.
 */
package obvito.misc;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 *  検算テーブルCellレンダラ
 * @see BigDecimal
 * @see DecimalFormat
 */

public class VerifyTableRenderer implements TableCellRenderer{

    private JTextField textField = new JTextField();
    private JLabel rightLabel = new JLabel();
    private JLabel leftLabel = new JLabel();
    DecimalFormat formatter;

    /** constructor
     * 
     * @param formatter フォーマット
     */
    public VerifyTableRenderer( DecimalFormat formatter ){
        textField.setHorizontalAlignment(JLabel.RIGHT);
        rightLabel.setHorizontalAlignment(JLabel.RIGHT);
        this.formatter = formatter;

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int row, int column) {

        if(column == 0){
            leftLabel.setText((String)(value));
            return leftLabel;
        }

        BigDecimal ammount = (BigDecimal) value;
        // An empty amount renders as the formatted zero.
        if (ammount == null) {
            ammount = new BigDecimal(0);
        }

        if(row == 1 && column == 1){
            textField.setText(formatter.format(ammount));
            return textField;
        }else{
            // The trailing space keeps the digits from touching the right edge of the cell.
            rightLabel.setText(formatter.format(ammount) + " ");
            return rightLabel;
        }
    }

}
