package obvito.dialog;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;

import obvito.Config;
import obvito.misc.CalNaviPanel;

/**
 * 年間集計ダイアログ
 * <pre>
 *  Twelve month columns, from the first day of the month that holds the given date.
 * </pre>
 */
public class YearlyTotalDialog extends TotalDialog {

    public YearlyTotalDialog(java.awt.Frame parent, boolean modal,
                             EntityManager eman, Config config, Date date) {
        super(parent, modal, eman, config, date);
        setTitle(rsm.getString("yearlyTotalDialog.title"));
        setName("yearlyTotalDialog");
    }

    /**
     * The super constructor calls this before initTable, so colCnt is set here.
     */
    @Override
    public void init(EntityManager eman, Date date) {
        super.init(eman, date);
        colCnt = 12;
        calNaviPanel.setDate(calman.getFirstDayOfMonth(date));
        calNaviPanel.setShiftSpan(CalNaviPanel.ShiftSpan.MONTH);
        calNaviPanel.setJumpSpan(CalNaviPanel.ShiftSpan.YEAR);
        calNaviPanel.setMode(CalNaviPanel.Mode.YEAR);
    }

    @Override
    protected Date getDate(Date date, int offset) {
        return calman.getMonth(date, offset);
    }

    /**
     * January is 0 and December 11.
     */
    @Override
    protected int dateToColumnIndex(Date date) {
        return calman.get(date, Calendar.MONTH);
    }

    @Override
    protected String getColumnFormat() {
        return rsm.getString("totalTable.column.format.year");
    }

    @Override
    protected int getCalendarSpanOfCell() {
        return Calendar.MONTH;
    }

    @Override
    protected String getCategoryLabel() {
        return rsm.getString("chart.categoryLabel.year");
    }
}
