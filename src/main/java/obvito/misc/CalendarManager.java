/*
 * Date arithmetic on day boundaries. Each public method loads its argument into one shared
 * Calendar and zeroes the hours, minutes, seconds and milliseconds. It then shifts the date or
 * snaps it to the start of a week, month or year and returns a new Date. Because every call resets
 * the calendar first, results don't depend on earlier calls.
 */
package obvito.misc;

import java.util.Calendar;
import java.util.Date;

/**
 * カレンダ・日付ユーティリティクラス
 */
public class CalendarManager {
	/**
	 * 計算用の作業カレンダ
	 */
	private Calendar workCal = Calendar.getInstance();

	public CalendarManager(){
		// 時分秒をゼロにクリア
		zeroClearHMS();
	}

	private void setWorkCal(Date date){
		workCal.setTime(date);
		zeroClearHMS();
	}

	public Date getDate(Date date, int offset){
		setWorkCal(date);
		workCal.add(Calendar.DAY_OF_MONTH, offset);
		return workCal.getTime();
	}

	public Date getWeek(Date date){
		return getWeek(date, 0);
	}

	public Date getWeek(Date date, int offset){
		setWorkCal(date);
		workCal.add(Calendar.DAY_OF_MONTH, offset * 7);
		return workCal.getTime();
	}

	public Date getMonth(Date date){
		return getMonth(date, 0);
	}

	public Date getMonth(Date date, int offset){
		setWorkCal(date);
		// Calendar clamps to the last day of the target month, so January 31 plus one month gives
		// the end of February.
		workCal.add(Calendar.MONTH, offset);
		return workCal.getTime();
	}

	public Date getYear(Date date){
		return getYear(date, 0);
	}

	public Date getYear(Date date, int offset){
		setWorkCal(date);
		workCal.add(Calendar.YEAR, offset);
		return workCal.getTime();
	}

	public Date getFirstDayOfWeek(Date date){
		return getFirstDayOfWeek(date, 0);
	}

	public Date getFirstDayOfWeek(Date date, int offset){
		setWorkCal(date);
		int dow = workCal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so this steps back to Sunday: a Wednesday (4)
		// moves back 3 days.
		workCal.add(Calendar.DAY_OF_MONTH, -(dow - 1));
		workCal.add(Calendar.WEEK_OF_MONTH, offset);
		return workCal.getTime();
	}

	public Date getFirstDayOfMonth(Date date){
		return getFirstDayOfMonth(date, 0);
	}

	public Date getFirstDayOfMonth(Date date, int offset){
		setWorkCal(date);
		// Snapping to day 1 before adding months avoids the end-of-month clamping that getMonth
		// shows.
		workCal.set(Calendar.DAY_OF_MONTH, 1);
		workCal.add(Calendar.MONTH, offset);
		return workCal.getTime();
	}

	public Date getFirstDayOfYear(Date date){
		return getFirstDayOfYear(date, 0);
	}

	public Date getFirstDayOfYear(Date date, int offset){
		setWorkCal(date);
		workCal.set(Calendar.DAY_OF_MONTH, 1);
		// Month 0 is January, so together with day 1 this gives the year's first day before the
		// year offset is applied.
		workCal.set(Calendar.MONTH, 0);
		workCal.add(Calendar.YEAR, offset);
		return workCal.getTime();
	}

	public int get(Date date, int field){
		setWorkCal(date);
		return workCal.get(field);
	}

	private void zeroClearHMS(){
		workCal.set(Calendar.HOUR_OF_DAY, 0);
		workCal.set(Calendar.MINUTE, 0);
		workCal.set(Calendar.SECOND, 0);
		workCal.set(Calendar.MILLISECOND, 0);		
	}
}
