package obvito.dialog;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

/** Steps shared by the dialog tests. */
final class DialogSteps {

    private DialogSteps() {
    }

    /** The values shown in one column of a table. */
    static List<Object> column(JTable t, int col) throws Exception {
        return edt(() -> {
            List<Object> values = new ArrayList<Object>();
            for (int r = 0; r < t.getRowCount(); r++) {
                values.add(t.getValueAt(r, col));
            }
            return values;
        });
    }

    static void select(JTable t, int row) throws Exception {
        run(() -> t.setRowSelectionInterval(row, row));
    }

    /**
     * Edits a cell through its editor: a text is typed, a combo index chosen, a check box
     * clicked (value ignored).
     */
    static void edit(JTable t, int row, int col, Object value) throws Exception {
        run(() -> {
            t.editCellAt(row, col);
            Component c = t.getEditorComponent();
            if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedIndex((Integer) value);
            } else if (c instanceof JCheckBox) {
                ((JCheckBox) c).doClick();
            } else {
                ((JTextField) c).setText((String) value);
            }
            if (t.isEditing()) {
                t.getCellEditor().stopCellEditing();
            }
        });
    }

    /**
     * Picks an item of the table's popup menu, opened as a right click does; the item must be
     * enabled. The click is queued, so a modal box it opens does not block the caller.
     */
    static void pick(JTable t, String name) throws Exception {
        JMenuItem m = edt(() -> {
            JPopupMenu p = t.getComponentPopupMenu();
            p.show(t, 0, 0);
            p.setVisible(false);
            return (JMenuItem) find(p, name);
        });
        assertTrue(name, m.isEnabled());
        later(m::doClick);
    }

    /** Types into a text field and clicks a button that answers with a message, returned. */
    static String refused(Container d, String field, String text, String button)
            throws Exception {
        run(() -> ((JTextField) find(d, field)).setText(text));
        clickLater(d, button);
        return closeMessage();
    }
}
