/*
 * Table cell renderer for money amounts. BigDecimal cells are right-aligned, formatted with the
 * given DecimalFormat, blanked when zero and painted red when negative. Other values pass to the
 * striped base renderer unchanged.
 */
package obvito.misc;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CurrencyStripeRenderer extends StripeRenderer {
	private Logger logger = Logger.getLogger("obvito");
	DecimalFormat formatter;

	public CurrencyStripeRenderer(Color evenColor, DecimalFormat formatter) {
		super(evenColor);
		this.setHorizontalAlignment(SwingConstants.RIGHT);
		this.formatter = formatter;
	}

	@Override
	public void setValue(Object value){
		if(value != null && value instanceof BigDecimal) {
			BigDecimal n = (BigDecimal)value;
			// equals also compares scale, so only a zero of scale 0 is blanked, and 0.00 is still
			// formatted.
			if(n.equals(BigDecimal.ZERO)){
				value = "";
			}
			else{
				value = formatter.format(n);
			}
		}
		super.setValue(value);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// 負の数は赤で表示
		if(value != null && value instanceof BigDecimal) {
			BigDecimal n = (BigDecimal)value;
			// Set after the super call, so red is the last foreground applied before the component
			// is returned.
			if(n.compareTo(BigDecimal.ZERO) < 0){
				this.setForeground(Color.RED);
			}
		}
		return this;
	}
}
