/*
 * Date navigation bar: a date chooser or a period label between single-step and double-step back
 * and forward buttons, whose clicks move the date through CalendarManager by a configurable span.
 * Every new date goes through setDate, which strips the time of day, stores it in the chooser and
 * redraws the label. The chooser's "date" change is then re-fired to listeners registered on this
 * panel. The mode picks whether the chooser or the label is shown and which resource pattern
 * formats the label. The constructor must run initComponents before init, and setMode must run
 * before any label is drawn.
 */
package obvito.misc;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;

import obvito.ObvitoApp;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * カレンダーナビゲーションパネル
 */
public class CalNaviPanel extends JPanel implements Serializable {
    /**
     * Equal to the property name that dateChooserPropertyChange forwards, so listeners can compare
     * event names against it.
     */
    public static final String PROP_DATE = "date"; // カレンダーのプロパティ
    public enum ShiftSpan {DAY, WEEK, MONTH, YEAR}; // シフト対象
    /**
     * Independent of ShiftSpan: the mode sets only the display and label format, not how far the
     * buttons move, so MONTH mode with a DAY shift steps one day while showing a month label.
     */
    public enum Mode {DAY, WEEK, MONTH, YEAR}; // モード

    /**
     * Holds the listeners added through the overridden single-argument addPropertyChangeListener;
     * it is created in init, after initComponents, and only re-fires chooser date changes.
     */
    private PropertyChangeSupport propertySupport; // プロパティチェンジサポート

    /**
     * A field initializer, so it is set before the constructor body calls initComponents, which
     * reads the chooser size from it.
     */
    private ResourceMap rsm =
            Application.getInstance(ObvitoApp.class).
                    getContext().getResourceMap(CalNaviPanel.class);

    private ActionMap am;   // アクションマップ
    private ShiftSpan shiftSpan; // シフト対象
    private ShiftSpan jumpSpan;
    /**
     * One Calendar reused by every timeToDate call, so each call overwrites the fields of the
     * previous one; only the returned Date is kept.
     */
    private Calendar workCal; // カレンダー
    private Mode mode;
    /**
     * Null until setMode first runs, so setTermLabel must not run before that.
     */
    private DateFormat df;
    private CalendarManager calman; // カレンダーマネージャー

    private JDateChooser dateChooser;
    private javax.swing.JButton next2Button;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton prev2Button;
    private javax.swing.JButton prevButton;
    private javax.swing.JLabel termLabel;

    /**
     * コンストラクタ
     */
    public CalNaviPanel() {
        // initComponents must come first, because init's span and mode setters write tooltips,
        // visibility and text onto the buttons, chooser and label it creates.
        initComponents();
        init();
    }

    /**
     * コンストラクタ
     */
    public CalNaviPanel(java.util.Date date) {
        // Runs the full default setup first, so mode DAY and its formatter exist before
        // setTermLabel. The chooser receives the date without timeToDate, so its time of day stays
        // stored, but getDate still returns midnight.
        this();
        // 日付を設定
        this.dateChooser.setDate(date);
        this.setTermLabel();
    }

    /**
     * 一般的初期化
     */
    private void init() {
        // Must exist before the chooser's date first changes after construction, because the
        // listener attached in initComponents fires through it.
        propertySupport = new PropertyChangeSupport(this);
        am = Application.getInstance(ObvitoApp.class).
            getContext().getActionMap(CalNaviPanel.class, this);
        workCal = Calendar.getInstance();   // ワークカレンダー

        // setMode runs last, because it also draws the label from the chooser's initial date.
        setShiftSpan(ShiftSpan.DAY);    // ナビゲーション動作単位を設定
        setJumpSpan(ShiftSpan.MONTH);   // ジャンプ動作単位を設定
        setMode(Mode.DAY);              // 動作モード
    }

    /**
     * 日付をシフトする
     */
    private void shiftDate(ShiftSpan shift, int offset) {
        // Each step starts from the chooser's current value and goes through setDate, so the
        // result loses its time, the label is redrawn and listeners hear the change. For example,
        // nextShift with span WEEK passes offset 1 to calman.getWeek.
        Date date = dateChooser.getDate();
        switch (shift) {
        case DAY:
            this.setDate(calman.getDate(date, offset));
            break;
        case WEEK:
            this.setDate(calman.getWeek(date, offset));
            break;
        case MONTH:
            this.setDate(calman.getMonth(date, offset));
            break;
        case YEAR:
            this.setDate(calman.getYear(date, offset));
            break;
        }
    }

    /**
     * 日付の時刻部分をクリアする
     */
    private Date timeToDate(Date datetime) {
        // Hour, minute, second and millisecond are zeroed, e.g. 14:35:10.250 becomes 00:00:00.000
        // on the same day, so the date equals one read back from the database.
        workCal.setTime(datetime);
        workCal.set(Calendar.HOUR_OF_DAY, 0);
        workCal.set(Calendar.MINUTE, 0);
        workCal.set(Calendar.SECOND, 0);
        workCal.set(Calendar.MILLISECOND, 0);
        return workCal.getTime();
    }

    private void initComponents() {

        calman = new CalendarManager(); // カレンダーマネージャー

        dateChooser = new com.toedter.calendar.JDateChooser();
        // Set before the property listener is attached and before propertySupport exists, so this
        // initial date is not forwarded to anyone.
        dateChooser.setDate(new Date());
        next2Button = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        prevButton = new javax.swing.JButton();
        prev2Button = new javax.swing.JButton();
        termLabel = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        dateChooser.setFocusable(false);
        dateChooser.setFont(dateChooser.getFont());
        dateChooser.setName("dateChooser"); // NOI18N
        dateChooser.setPreferredSize(new Dimension(120, 24));
        dateChooser.setPreferredSize(new java.awt.Dimension(rsm.getInteger("dateChooserWidth"), rsm.getInteger("dateChooserHeight")));
        dateChooser.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                dateChooserPropertyChange(evt);
            }
        });

        // Each key is the name of an @Action method below, from which the framework builds the
        // action, so renaming a method also requires changing its key here.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).
                getContext().getActionMap(CalNaviPanel.class, this);
        nextButton.setAction(actionMap.get("nextShift")); // NOI18N
        nextButton.setFocusable(false);
        nextButton.setMaximumSize(new java.awt.Dimension(28, 28));
        nextButton.setMinimumSize(new java.awt.Dimension(28, 28));
        nextButton.setName("nextButton"); // NOI18N
        nextButton.setPreferredSize(new java.awt.Dimension(28, 28));
        prevButton.setAction(actionMap.get("prevShift")); // NOI18N
        prevButton.setFocusable(false);
        prevButton.setMaximumSize(new java.awt.Dimension(28, 28));
        prevButton.setMinimumSize(new java.awt.Dimension(28, 28));
        prevButton.setName("prevButton"); // NOI18N
        prevButton.setPreferredSize(new java.awt.Dimension(28, 28));
        prev2Button.setAction(actionMap.get("prevJump")); // NOI18N
        prev2Button.setFocusable(false);
        prev2Button.setMaximumSize(new java.awt.Dimension(28, 28));
        prev2Button.setMinimumSize(new java.awt.Dimension(28, 28));
        prev2Button.setName("prev2Button"); // NOI18N
        prev2Button.setPreferredSize(new java.awt.Dimension(28, 28));
        next2Button.setAction(actionMap.get("nextJump")); // NOI18N
        next2Button.setFocusable(false);
        next2Button.setMaximumSize(new java.awt.Dimension(28, 28));
        next2Button.setMinimumSize(new java.awt.Dimension(28, 28));
        next2Button.setName("next2Button"); // NOI18N
        next2Button.setPreferredSize(new java.awt.Dimension(28, 28));

        termLabel.setFont(termLabel.getFont());
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).
                getContext().getResourceMap(CalNaviPanel.class);
        // Placeholder only; the setMode call in init replaces it with the formatted period.
        termLabel.setText(resourceMap.getString("termLabel.text")); // NOI18N
        termLabel.setName("termLabel"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(prev2Button, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(prevButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dateChooser, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(termLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(next2Button, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                .add(prev2Button, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(prevButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(dateChooser, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(termLabel)
                .add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(next2Button, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                );
    }

    /**
     * デートチューザーのプロパティ変更イベントリスナー
     */
    private void dateChooserPropertyChange(java.beans.PropertyChangeEvent evt) {
        // 日付プロパティ変更時は自身のリスナーへ通知を行う
        if (evt.getPropertyName().equals("date")) {
            // Forwards the chooser's own old and new values. PropertyChangeSupport sends nothing
            // when both are equal and non-null, such as when the same day is set again.
            propertySupport.firePropertyChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * 日付プロパティを取得する
     */
    public java.util.Date getDate() {
        // Returns a new midnight Date built in the shared workCal, so a time of day left in the
        // chooser by the date-taking constructor never reaches callers.
        return this.timeToDate(dateChooser.getDate());
    }

    /**
     * 日付プロパティを設定する
     */
    public void setDate(java.util.Date date) {
        // The label is recomputed only after the chooser's setDate returns, so a listener that
        // reads getTermText while being notified still sees the previous period's text.
        dateChooser.setDate(timeToDate(date));
        this.setTermLabel();
    }

    /**
     * 期間ラベルにセットするテキストを計算する
     */
    private void setTermLabel() {
        // Uses the chooser's raw date as the start, with no snapping to the beginning of a week,
        // month or year, so a WEEK label can begin on any weekday.
        java.util.Date date = dateChooser.getDate();
        if (mode == Mode.WEEK) {
            // The end comes from the same calman.getDate call the day step uses, here with offset
            // 6, and both ends are printed with the WEEK pattern.
            Date endDate = calman.getDate(date, 6);
            termLabel.setText(df.format(date) + " - " + df.format(endDate));
        } else if (mode == Mode.MONTH) {
            termLabel.setText(df.format(date));
        } else if (mode == Mode.YEAR) {
            // The year label ends at calman.getMonth with offset 11, the call the month step uses.
            Date endDate = calman.getMonth(date, 11);
            termLabel.setText(df.format(date) + " - " + df.format(endDate));
        } else {
            // DAY mode lands here; the text is still computed even though setMode hides the label
            // in that mode.
            termLabel.setText(df.format(date));
        }
    }

    /**
     * 期間のテキストを取得する
     */
    public String getTermText() {
        return termLabel.getText();
    }

    /**
     * ジャンプスパンを取得する
     */
    public ShiftSpan getJumpSpan() {
        return jumpSpan;
    }

    /**
     * ジャンプスパンをセットする
     * <pre>
     *  2重送り（<< >>）押下時の移動量を設定する
     * </pre>
     * @param jumpSpan
     * 移動量
     */
    public void setJumpSpan(ShiftSpan jumpSpan) {
        this.jumpSpan = jumpSpan;
        // Only the double buttons' tooltips change here; the span itself is read at click time, so
        // a new value applies from the next click.
        this.setToolTipText(next2Button, prev2Button, jumpSpan);
    }

    /**
     * シフトスパンを取得する
     */
    public ShiftSpan getShiftSpan() {
        return shiftSpan;
    }

    /**
     * シフトスパンを設定する
     * <pre>
     *  送り（< >）押下時の移動量を設定する
     * </pre>
     * @param shiftSpan 移動量
     */
    public void setShiftSpan(ShiftSpan shiftSpan) {
        this.shiftSpan = shiftSpan;
        this.setToolTipText(nextButton, prevButton, shiftSpan);
    }

    /**
     * ボタンのツールチップテキストを設定する
     */
    private void setToolTipText(JButton nbtn, JButton pbtn, ShiftSpan shiftSpan) {
        // nbtn always gets the "next" text and pbtn the "prev" text, so callers must pass the
        // forward button first.
        switch (shiftSpan) {
        case DAY:
            nbtn.setToolTipText(rsm.getString("toolTipText.nextDay"));
            pbtn.setToolTipText(rsm.getString("toolTipText.prevDay"));
            break;
        case WEEK:
            nbtn.setToolTipText(rsm.getString("toolTipText.nextWeek"));
            pbtn.setToolTipText(rsm.getString("toolTipText.prevWeek"));
            break;
        case MONTH:
            nbtn.setToolTipText(rsm.getString("toolTipText.nextMonth"));
            pbtn.setToolTipText(rsm.getString("toolTipText.prevMonth"));
            break;
        case YEAR:
            nbtn.setToolTipText(rsm.getString("toolTipText.nextYear"));
            pbtn.setToolTipText(rsm.getString("toolTipText.prevYear"));
            break;
        }
    }

    /**
     * モードを設定する
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        // 動作モードに応じて表示とフォーマットを変える
        if (mode == Mode.DAY) {
            dateChooser.setVisible(true);
            termLabel.setVisible(false);
            // A new formatter is built on every mode change from the resource pattern for that
            // mode.
            df = new SimpleDateFormat(rsm.getString("termLabel.format.day"));
        } else {
            dateChooser.setVisible(false);
            termLabel.setVisible(true);
            if (mode == Mode.WEEK) {
                df = new SimpleDateFormat(rsm.getString("termLabel.format.week"));
            } else if (mode == Mode.MONTH) {
                df = new SimpleDateFormat(rsm.getString("termLabel.format.month"));
            } else {
                df = new SimpleDateFormat(rsm.getString("termLabel.format.year"));
            }
        }
        // Redraws at once so the label matches the new format; during construction this is the
        // first time the label is drawn.
        setTermLabel();
    }

    /**
     * プロパティ変更リスナー登録
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners go into propertySupport instead of the component's own list, so they receive
        // only forwarded chooser "date" events and not the panel's other bound properties. The
        // two-argument overload is not overridden and still uses the component's list.
        this.propertySupport.addPropertyChangeListener(listener);
    }

    /**
     * プロパティ変更リスナー解除
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * 前シフトアクション
     */
    @Action
    public void prevShift() {
        // Bound to prevButton through the action map; offset -1 moves back by one shiftSpan.
        shiftDate(getShiftSpan(), -1);
    }

    /**
     * 前ジャンプアクション
     */
    @Action
    public void prevJump() {
        // Bound to prev2Button; offset -1 moves back by one jumpSpan.
        shiftDate(getJumpSpan(), -1);
    }

    /**
     * 次シフトアクション
     */
    @Action
    public void nextShift() {
        shiftDate(getShiftSpan(), 1);
    }

    /**
     * 次ジャンプアクション
     */
    @Action
    public void nextJump() {
        // Bound to next2Button; offset 1 moves forward by one jumpSpan.
        shiftDate(getJumpSpan(), 1);
    }
    
}
