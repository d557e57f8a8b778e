package obvito.dialog;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;

import obvito.Config;
import obvito.misc.CalNaviPanel;

/**
 * 週間集計ダイアログ
 * <pre>
 *  Seven day columns, from the first day of the week that holds the given date.
 * </pre>
 */
public class WeeklyTotalDialog extends TotalDialog {

    public WeeklyTotalDialog(java.awt.Frame parent, boolean modal,
                             EntityManager eman, Config config, Date date) {
        super(parent, modal, eman, config, date);
        setTitle(rsm.getString("weeklyTotalDialog.title"));
        setName("weeklyTotalDialog");
        // The jump buttons move by a month, which can land mid-week. The start goes back to that
        // week's first day, and the date change this makes refreshes the table again.
        calNaviPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                Date start = calman.getFirstDayOfWeek(calNaviPanel.getDate());
                if (!start.equals(calNaviPanel.getDate())) {
                    calNaviPanel.setDate(start);
                }
            }
        });
    }

    /**
     * The super constructor calls this before initTable, so colCnt is set here.
     */
    @Override
    public void init(EntityManager eman, Date date) {
        super.init(eman, date);
        colCnt = 7;
        calNaviPanel.setDate(calman.getFirstDayOfWeek(date));
        calNaviPanel.setShiftSpan(CalNaviPanel.ShiftSpan.WEEK);
        calNaviPanel.setJumpSpan(CalNaviPanel.ShiftSpan.MONTH);
        calNaviPanel.setMode(CalNaviPanel.Mode.WEEK);
    }

    @Override
    protected Date getDate(Date date, int offset) {
        return calman.getDate(date, offset);
    }

    /**
     * Sunday is 0 and Saturday 6, the order of the columns from the week's first day.
     */
    @Override
    protected int dateToColumnIndex(Date date) {
        return calman.get(date, Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected String getColumnFormat() {
        return rsm.getString("totalTable.column.format.week");
    }

    @Override
    protected int getCalendarSpanOfCell() {
        return Calendar.DAY_OF_MONTH;
    }

    @Override
    protected String getCategoryLabel() {
        return rsm.getString("chart.categoryLabel.week");
    }
}
