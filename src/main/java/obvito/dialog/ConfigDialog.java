/*
 * Lets the user pick the number of decimal places with a spinner bounded by a resource value, and
 * writes the choice to the shared Config only on OK. Each time the dialog is shown, the spinner is
 * reloaded from the config, so a value left in the spinner after Cancel or closing the window is
 * dropped rather than carried into the next opening. Both actions only hide the dialog, so one
 * instance can be shown again; with modal set, setVisible(true) blocks the caller until one of
 * them runs or the window is closed.
 */
package obvito.dialog;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import obvito.Config;
import obvito.ObvitoApp;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 設定ダイアログ
 * <pre>
 *  Edits what Config holds for the user to choose: the number of decimal places. OK writes it to
 *  the config; the caller rebuilds its formatters after the dialog closes.
 * </pre>
 */
public class ConfigDialog extends javax.swing.JDialog {

    /**
     * Shared with the caller and changed in place by saveConfig; it is never replaced after
     * construction.
     */
    private Config config;
    /**
     * Kept as a field because initComponents reads it, so it has to be assigned before that call.
     */
    private ResourceMap rsm;

    private JLabel decimalPlaceLabel;
    private JSpinner decimalPlaceSpinner;
    private JButton cancelButton;
    private JButton okButton;

    /** コンストラクタ
     * @param parent 親画面
     * @param modal モード
     * @param config 設定
     */
    public ConfigDialog(java.awt.Frame parent, boolean modal, Config config) {
        super(parent, modal);
        this.config = config;
        rsm = Application.getInstance(ObvitoApp.class).getContext().getResourceMap(ConfigDialog.class);
        // Must follow the rsm assignment: initComponents reads the title, the label text and the
        // spinner maximum from it, and would hit a null field otherwise.
        initComponents();
    }

    //<editor-fold defaultstate="collapsed" desc="以下、自動生成したコンポーネント">
    private void initComponents() {
        ActionMap actionMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(ConfigDialog.class, this);

        decimalPlaceLabel = new JLabel();
        decimalPlaceSpinner = new JSpinner();
        cancelButton = new JButton();
        okButton = new JButton();

        setTitle(rsm.getString("configDialog.title")); // NOI18N
        setName("configDialog"); // NOI18N

        decimalPlaceLabel.setText(rsm.getString("decimalPlaceLabel.text")); // NOI18N
        decimalPlaceLabel.setName("decimalPlaceLabel"); // NOI18N

        // Starts at 0 and steps by 1 between 0 and the resource maximum; the Integer arguments
        // make the model hand back Integer values, which saveConfig relies on when it casts.
        decimalPlaceSpinner.setModel(new SpinnerNumberModel(0, 0,
                rsm.getInteger("decimalPlace.max").intValue(), 1));
        decimalPlaceSpinner.setName("decimalPlaceSpinner"); // NOI18N

        cancelButton.setAction(actionMap.get("cancelConfig")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        okButton.setAction(actionMap.get("saveConfig")); // NOI18N
        okButton.setName("okButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(decimalPlaceLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(decimalPlaceSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        // Gives Cancel and OK the same width, that of the wider one.
        layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(decimalPlaceLabel)
                    .add(decimalPlaceSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        // Enter anywhere in the dialog triggers OK and so saves.
        getRootPane().setDefaultButton(okButton);
        pack();
    }
    //</editor-fold>

    /**
     * Shows the config's current value each time the dialog opens.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Reloading here rather than in the constructor also picks up changes made to the
            // config since the dialog was built.
            decimalPlaceSpinner.setValue(config.getDecomalPlase());
        }
        super.setVisible(b);
    }

    @Action
    public void saveConfig() {
        // The only place this dialog changes the config.
        config.setDecomalPlase((Integer) decimalPlaceSpinner.getValue());
        setVisible(false);
    }

    @Action
    public void cancelConfig() {
        // Leaves the config untouched; the next opening reloads the spinner from it.
        setVisible(false);
    }
}
