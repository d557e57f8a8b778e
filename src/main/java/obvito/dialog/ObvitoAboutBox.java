/*
 * Builds a fixed-size modal box showing the application's title, description, version and
 * homepage, all read from the resource map, plus a close button. The close action and the window's
 * own close both dispose the box, so each showing needs a fresh instance. Being modal, showing it
 * blocks the caller until it is closed.
 */
package obvito.dialog;

import java.awt.Font;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JLabel;

import obvito.misc.URILabel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * バージョン情報ダイアログ
 * <pre>
 *  The texts come from the application's resources, read explicitly, since no components are
 *  injected in this application.
 * </pre>
 */
public class ObvitoAboutBox extends javax.swing.JDialog {

    private JLabel appTitleLabel;
    private JLabel versionLabel;
    private JLabel appVersionLabel;
    private JLabel appDescLabel;
    private JLabel homepageLabel;
    /**
     * Unlike the other labels, this one reacts to clicks.
     */
    private URILabel appHomepageLabel;
    private JButton closeButton;

    public ObvitoAboutBox(java.awt.Frame parent) {
        // No modality is passed here; initComponents sets it afterwards.
        super(parent);
        initComponents();
        // Has to come after initComponents, where closeButton is created; before that the field is
        // null. Enter then closes the box.
        getRootPane().setDefaultButton(closeButton);
    }

    @Action
    public void closeAboutBox() {
        // Releases the window's resources as well as hiding it, the same as the title bar close.
        dispose();
    }

    //<editor-fold defaultstate="collapsed" desc="以下、自動生成したコンポーネント">
    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(ObvitoAboutBox.class);
        // Binds the @Action methods of this instance, so the close button calls closeAboutBox on
        // this box.
        ActionMap actionMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(ObvitoAboutBox.class, this);

        appTitleLabel = new JLabel();
        versionLabel = new JLabel();
        appVersionLabel = new JLabel();
        appDescLabel = new JLabel();
        homepageLabel = new JLabel();
        appHomepageLabel = new URILabel();
        closeButton = new JButton();

        // Makes the title bar close take the same path as the close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("title")); // NOI18N
        // Makes the caller block when it shows the box, although the constructor passed no
        // modality.
        setModal(true);
        setName("aboutBox"); // NOI18N
        setResizable(false);

        // Keeps the font's existing style, adds bold and grows it by 4 points; for example a
        // 12-point plain font becomes 16-point bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(appTitleLabel.getFont().getStyle() | Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setText(resourceMap.getString("Application.title")); // NOI18N
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        // Bold at the same size, to set the caption off from the value beside it.
        versionLabel.setFont(versionLabel.getFont().deriveFont(versionLabel.getFont().getStyle() | Font.BOLD));
        versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
        versionLabel.setName("versionLabel"); // NOI18N

        appVersionLabel.setText(resourceMap.getString("Application.version")); // NOI18N
        appVersionLabel.setName("appVersionLabel"); // NOI18N

        // The description wraps at the label's width in the layout; giving that width in the HTML
        // makes the label's preferred height that of the wrapped text, so pack leaves room for it.
        appDescLabel.setText("<html><div width=320>" + resourceMap.getString("Application.description")); // NOI18N
        appDescLabel.setName("appDescLabel"); // NOI18N

        // Bold at the same size, like the version caption.
        homepageLabel.setFont(homepageLabel.getFont().deriveFont(homepageLabel.getFont().getStyle() | Font.BOLD));
        homepageLabel.setText(resourceMap.getString("homepageLabel.text")); // NOI18N
        homepageLabel.setName("homepageLabel"); // NOI18N

        // A click opens the address in the desktop browser.
        appHomepageLabel.setText(resourceMap.getString("Application.homepage")); // NOI18N
        appHomepageLabel.setName("appHomepageLabel"); // NOI18N

        closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Everything hangs from one leading column between container gaps; the description is held
        // at 320 pixels, matching the width in its HTML, and the close button sits at the right
        // edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(appTitleLabel)
                    .add(appDescLabel, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(versionLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(appVersionLabel))
                    .add(layout.createSequentialGroup()
                        .add(homepageLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(appHomepageLabel))
                    .add(GroupLayout.TRAILING, closeButton))
                .addContainerGap())
        );
        // Top to bottom: title, description, then the version and homepage rows with each caption
        // on its value's baseline, a wider gap, and the button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(appTitleLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(appDescLabel)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(versionLabel)
                    .add(appVersionLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(homepageLabel)
                    .add(appHomepageLabel))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(closeButton)
                .addContainerGap())
        );

        // Sizes the box to the preferred sizes; with resizing off this stays its size.
        pack();
    }
    //</editor-fold>
}
