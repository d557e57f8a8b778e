/*
 * Shows a calendar preset to a given date and reports whether the user confirmed a choice.
 * showOpenDialog resets the result, loads the date and shows the dialog; the two button actions
 * set the result and hide it, and the caller then reads the chosen date with getDate. Because the
 * dialog is hidden rather than disposed, the same instance can be opened again.
 */
package obvito.dialog;

import com.toedter.calendar.JCalendar;

import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.JButton;


import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 日付選択ダイアログ
 * <pre>
 *  showOpenDialog returns 1 when a date was chosen with OK, and 0 when the dialog was cancelled or
 *  closed.
 * </pre>
 */
public class DateChooserDialog extends javax.swing.JDialog {

    /** 0:キャンセル, 1:日付選択 */
    private int option;

    /**
     * Holds the selection; getDate reads it whether or not OK was pressed, so callers check the
     * returned option first.
     */
    private JCalendar calendar;
    private JButton cancelButton;
    private JButton okButton;

    /** コンストラクタ
     * @param parent 親画面
     * @param modal モード
     */
    public DateChooserDialog(java.awt.Frame parent, boolean modal) {
        // If modal is false, showOpenDialog returns at once with 0, before any button can be
        // pressed.
        super(parent, modal);
        initComponents();
    }

    //<editor-fold defaultstate="collapsed" desc="以下、自動生成したコンポーネント">
    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(DateChooserDialog.class);
        ActionMap actionMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(DateChooserDialog.class, this);

        calendar = new JCalendar();
        cancelButton = new JButton();
        okButton = new JButton();

        setTitle(resourceMap.getString("dateChooserDialog.title")); // NOI18N
        setName("dateChooserDialog"); // NOI18N

        calendar.setName("calendar"); // NOI18N

        cancelButton.setAction(actionMap.get("cancelDate")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        okButton.setAction(actionMap.get("okDate")); // NOI18N
        okButton.setName("okButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(calendar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(cancelButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .addContainerGap())
        );
        // Gives both buttons the width of the wider one.
        layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(calendar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        // Enter confirms the shown date.
        getRootPane().setDefaultButton(okButton);
        pack();
    }
    //</editor-fold>

    /**
     * 日付を表示してモーダル表示し、押されたボタンを返す
     */
    public int showOpenDialog(Date date) {
        // Reset before showing, so closing the window by its frame, which runs neither action,
        // returns 0 rather than the previous result.
        option = 0;
        // The caller's date becomes the starting choice.
        calendar.setDate(date);
        setVisible(true);
        return option;
    }

    /** 選択された日付を返す */
    public Date getDate() {
        // After Cancel this is whatever the calendar last showed, not necessarily the date passed
        // in.
        return calendar.getDate();
    }

    @Action
    public void cancelDate() {
        option = 0;
        setVisible(false);
    }

    @Action
    public void okDate() {
        option = 1;
        setVisible(false);
    }
}
