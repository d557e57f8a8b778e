package obvito.dialog;

import java.math.BigDecimal;

import javax.swing.ActionMap;
import javax.swing.JButton;

import obvito.misc.CalcPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 電卓ダイアログ
 * <pre>
 *  Mode 0 serves the amount field: its buttons give option 0 (cancel), 1 (take the value) or
 *  2 (take the value and add the record). Mode 1 serves the verify cell: cancel or take the value.
 * </pre>
 */
public class CalcDialog extends javax.swing.JDialog {

    /** 0:キャンセル, 1:値を反映, 2:値を反映して追加 */
    private int option;

    private CalcPanel calcPanel;
    private JButton cancelButton;
    private JButton okButton;
    private JButton addButton;

    /** コンストラクタ */
    public CalcDialog() {
        super((java.awt.Frame) null, true);
        initComponents();
    }

    //<editor-fold defaultstate="collapsed" desc="以下、自動生成したコンポーネント">
    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(CalcDialog.class);
        ActionMap actionMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(CalcDialog.class, this);

        calcPanel = new CalcPanel();
        cancelButton = new JButton();
        okButton = new JButton();
        addButton = new JButton();

        setTitle(resourceMap.getString("calcDialog.title")); // NOI18N
        setResizable(false);

        calcPanel.setName("calcPanel"); // NOI18N

        // The buttons take no focus, so Enter stays with the calculator's "=" key.
        cancelButton.setAction(actionMap.get("cancelCalc")); // NOI18N
        cancelButton.setFocusable(false);
        cancelButton.setName("cancelButton"); // NOI18N

        okButton.setAction(actionMap.get("okCalc")); // NOI18N
        okButton.setFocusable(false);
        okButton.setName("okButton"); // NOI18N

        addButton.setAction(actionMap.get("addCalc")); // NOI18N
        addButton.setFocusable(false);
        addButton.setName("addButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(calcPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(cancelButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(addButton)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(calcPanel, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton)
                    .add(addButton))
                .addContainerGap())
        );

        pack();
    }
    //</editor-fold>

    /**
     * 電卓に数値をセットする
     * <pre>
     *  Every caller sets the value before showing the dialog, so the option is reset here: closing
     *  the window gives 0.
     * </pre>
     */
    public void setValue(BigDecimal value) {
        option = 0;
        calcPanel.setValue(value);
    }

    /** 電卓の数値を返す */
    public BigDecimal getValue() {
        return calcPanel.getValue();
    }

    /**
     * モードを設定する
     * @param mode 0:金額欄用（追加ボタンあり）, 1:検算欄用
     */
    public void setMode(int mode) {
        addButton.setVisible(mode == 0);
    }

    /** 押されたボタンを返す */
    public int getOption() {
        return option;
    }

    /**
     * 値をセットしてモーダル表示し、押されたボタンを返す
     */
    public int showOpenDialog(BigDecimal value) {
        setValue(value);
        setVisible(true);
        return option;
    }

    private void close(int option) {
        this.option = option;
        setVisible(false);
    }

    @Action
    public void cancelCalc() {
        close(0);
    }

    @Action
    public void okCalc() {
        close(1);
    }

    @Action
    public void addCalc() {
        close(2);
    }
}
