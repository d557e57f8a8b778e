/*
 * Helpers for the summary-dialog tests: add enters a record on a chosen account, date and
 * actual/budget mode; open shows a dialog from a menu item; header, row and chart read the totals
 * table and the chart windows it opens as strings for comparing. Swing access goes through run or
 * edt, and numbers pass through plain so scale and trailing zeros do not matter.
 */
package obvito;

import static obvito.UiTestSupport.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/** Steps shared by the summary dialog tests: records, dialogs, table rows and charts. */
final class TotalsSupport {

    private TotalsSupport() {
    }

    /** Adds a record on an account tab; budget picks the main window's actual/budget mode. */
    static void add(String account, Date date, boolean budget, String item, String desc,
            String amount) throws Exception {
        // Mode is set first, then account and date, and the record goes through addRecord with an
        // empty third field.
        combo("budgetComboBox", budget ? 1 : 0);
        selectAccount(account);
        setDate(date);
        addRecord(item, desc, "", amount);
    }

    /** Opens a summary dialog from the Summary menu. */
    static JDialog open(String menuItem, String title) throws Exception {
        // The menu item is clicked on the event thread; dialog then waits for the window with this
        // title.
        run(() -> ((AbstractButton) main(menuItem)).doClick());
        return dialog(title);
    }

    static void select(JDialog d, String combo, Object item) throws Exception {
        run(() -> ((JComboBox<?>) find(d, combo)).setSelectedItem(item));
    }

    static String header(JDialog d, int col) throws Exception {
        return edt(() -> String.valueOf(
                ((JTable) find(d, "totalTable")).getColumnModel().getColumn(col).getHeaderValue()));
    }

    /** The amounts of the row with this label, in plain figures separated by spaces. */
    static String row(JDialog d, String label) throws Exception {
        // Columns from 1 to the last are joined with single spaces; column 0 holds the label.
        return edt(() -> {
            JTable t = find(d, "totalTable");
            int r = rowOf(t, label);
            StringBuilder sb = new StringBuilder();
            for (int c = 1; c < t.getColumnCount(); c++) {
                sb.append(c > 1 ? " " : "").append(plain(t.getValueAt(r, c)));
            }
            return sb.toString();
        });
    }

    /**
     * Returns the first row whose column 0 equals the label; a missing label fails the test with
     * AssertionError instead of reading an invalid row.
     */
    private static int rowOf(JTable t, String label) {
        for (int r = 0; r < t.getRowCount(); r++) {
            if (label.equals(t.getValueAt(r, 0))) {
                return r;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String plain(Object v) {
        // Numbers go through BigDecimal, drop trailing zeros and print without an exponent, so
        // 1200.00 gives "1200" and 0.00 gives "0"; anything else uses String.valueOf, so null
        // gives "null".
        return v instanceof Number
                ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString()
                : String.valueOf(v);
    }

    /**
     * Moves the mouse onto a cell and double-clicks it, as a user does, and returns what the chart
     * window that opens shows: its title, then each series or slice. The window is closed again.
     */
    static String chart(JDialog d, String label, int col) throws Exception {
        run(() -> {
            JTable t = find(d, "totalTable");
            // The mouse point is the centre of the cell: x = r.x + r.width / 2, and likewise y.
            Rectangle r = t.getCellRect(rowOf(t, label), col, false);
            int x = r.x + r.width / 2;
            int y = r.y + r.height / 2;
            long now = System.currentTimeMillis();
            // A move and then a click with a click count of 2, at the same point, are dispatched
            // straight to the table on the event thread.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 2, false));
        });
        AtomicReference<ChartFrame> frame = new AtomicReference<ChartFrame>();
        // Polls until a ChartFrame is showing and takes the first one found.
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ChartFrame && w.isShowing()) {
                    frame.set((ChartFrame) w);
                    return true;
                }
            }
            return false;
        });
        return edt(() -> {
            JFreeChart chart = frame.get().getChartPanel().getChart();
            StringBuilder sb = new StringBuilder(chart.getTitle().getText());
            if (chart.getPlot() instanceof PiePlot) {
                PieDataset data = ((PiePlot) chart.getPlot()).getDataset();
                for (Object k : data.getKeys()) {
                    // Pie charts print the title, then "|" before the first slice and a space
                    // before each later one, for example "Breakdown of Food|Groceries=1200".
                    sb.append(sb.indexOf("|") < 0 ? "|" : " ").append(k).append('=')
                            .append(plain(data.getValue((Comparable<?>) k)));
                }
            } else {
                // Otherwise the plot is a category plot: each series adds "|key=" and then its
                // values, one per column, separated by spaces.
                CategoryDataset data = chart.getCategoryPlot().getDataset();
                for (int r = 0; r < data.getRowCount(); r++) {
                    sb.append('|').append(data.getRowKey(r)).append('=');
                    for (int c = 0; c < data.getColumnCount(); c++) {
                        sb.append(c > 0 ? " " : "").append(plain(data.getValue(r, c)));
                    }
                }
            }
            // Disposing the frame makes the next chart call find only the newly opened window.
            frame.get().dispose();
            return sb.toString();
        });
    }
}
