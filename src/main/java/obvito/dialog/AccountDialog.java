/*
 * A Swing dialog for maintaining account entities: adding, deleting and reordering them by display
 * sequence in a table bound read-write to an observable list loaded by a JPA query. The caller's
 * EntityManager keeps one transaction open for the dialog's whole life. The constructor begins it
 * if needed, and every change (add, delete, swap, close) commits and then begins a new one at
 * once, so cell edits written into the entities reach the database at the next commit. The popup
 * menu enables delete, up and down only for a single selected row among two or more, and the
 * action methods rely on that through assertions.
 */
package obvito.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;

import obvito.ObvitoApp;
import obvito.entity.Account;
import obvito.misc.IntegerComboBoxEditor;
import obvito.misc.IntegerComboBoxRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 口座ダイアログ
 *
 */
public class AccountDialog extends javax.swing.JDialog {

    /**
     * Shared with the caller; the dialog commits and begins transactions on it but never closes
     * it.
     */
    private EntityManager eman;
    private ResourceMap rsm;

    /** コンストラクタ
     * @param parent 親画面
     * @param modal モード
     * @param eman EntityManager
     */
    public AccountDialog(java.awt.Frame parent, boolean modal, EntityManager eman) {
        // Order matters: eman must be set before initComponents, which runs a query on it, and rsm
        // too, because initComponents reads the combo items from rsm.
        super(parent, modal);
        this.eman = eman;
        rsm = Application.getInstance(ObvitoApp.class).getContext().getResourceMap(AccountDialog.class);
        initComponents();
        // Replaces the query object created in initComponents with an equal one; the already
        // loaded list is kept until refreshAccount runs.
        init(eman);
        // Begin is skipped when the caller already has an active transaction, since beginning an
        // active EntityTransaction throws; all later commit calls assume one is active.
        if(!eman.getTransaction().isActive()) {
            eman.getTransaction().begin();
        }
        accountTextField.requestFocus();
    }

    /**
     * init メソッド
     * @param eman EntityManager
     */
    public void init(EntityManager eman) {
        // Only swaps the EntityManager and query; rows already in list stay as loaded until
        // refreshAccount is called.
        this.eman = eman;
        qry = eman.createQuery(rsm.getString("qry.query"));
    }

    // コンポーネント
    private JMenuItem deleteMenuItem;
    private JMenuItem downMenuItem;
    private JSeparator jSeparator1;
    private JScrollPane accountScrollPane;
    private JTable accountTable;
    private JPopupMenu popupMenu;
    private JTextField accountTextField;
    private JMenuItem upMenuItem;
    private JButton addButton;
    private JButton closeButton;

    /**
     * The table reads this list directly; delete and swap use the table's selected row number as
     * the index into it.
     */
    private List<Account> list;
    /**
     * Reused by refreshAccount to reload the table after a sequence swap.
     */
    private Query qry;

    //<editor-fold defaultstate="collapsed" desc="以下、自動生成したコンポーネント">
    private void initComponents() {
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        ResourceMap resourceMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getResourceMap(AccountDialog.class);
        // At design time no query is created and the table is bound to an empty list. At run time
        // the results are wrapped in an observable list so the table binding sees added and
        // removed elements.
        qry = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("qry.query"));
        list = java.beans.Beans.isDesignTime() ? java.util.Collections.<obvito.entity.Account>emptyList() : org.jdesktop.observablecollections.ObservableCollections.observableList(qry.getResultList());
        popupMenu = new JPopupMenu();
        deleteMenuItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        upMenuItem = new JMenuItem();
        downMenuItem = new JMenuItem();
        accountScrollPane = new JScrollPane();
        accountTable = new JTable();
        closeButton = new JButton();
        addButton = new JButton();
        accountTextField = new JTextField();

        popupMenu.setName("popupMenu");
        // Only the about-to-show event does work, enabling or disabling the menu items for the
        // current selection.
        popupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                popupMenuPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        });

        // Items and buttons get their actions by name from the @Action methods of this dialog, so
        // these names must match the method names exactly.
        ActionMap actionMap = Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(AccountDialog.class, this);
        deleteMenuItem.setAction(actionMap.get("deleteAccount")); // NOI18N
        deleteMenuItem.setText(resourceMap.getString("deleteMenuItem.text")); // NOI18N
        deleteMenuItem.setName("deleteMenuItem"); // NOI18N
        popupMenu.add(deleteMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        popupMenu.add(jSeparator1);

        upMenuItem.setAction(actionMap.get("upAccountSeq")); // NOI18N
        upMenuItem.setText(resourceMap.getString("upMenuItem.text")); // NOI18N
        upMenuItem.setName("upMenuItem"); // NOI18N
        popupMenu.add(upMenuItem);

        downMenuItem.setAction(actionMap.get("downAccountSeq")); // NOI18N
        downMenuItem.setText(resourceMap.getString("downMenuItem.text")); // NOI18N
        downMenuItem.setName("downMenuItem"); // NOI18N
        popupMenu.add(downMenuItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("accountDialog.title")); // NOI18N
        setName("accountDialog"); // NOI18N
        // DISPOSE_ON_CLOSE closes the window, and this listener first commits any pending edits
        // through formWindowClosing.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        accountScrollPane.setName("accountScrollPane"); // NOI18N


        accountTable.setFont(accountTable.getFont());
        accountTable.setComponentPopupMenu(popupMenu);
        accountTable.setName("accountTable"); // NOI18N
        accountTable.setRowHeight(23);
        accountTable.getTableHeader().setReorderingAllowed(false);
        // READ_WRITE writes cell edits back into the Account properties; they are saved only at
        // the next commit.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, list, accountTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${account}"));
        columnBinding.setColumnName("Account");
        columnBinding.setColumnClass(String.class);
        // This column is bound as Integer and shown with the combo editor and renderer set up
        // below.
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${debtFlg}"));
        columnBinding.setColumnName("Debt Flg");
        columnBinding.setColumnClass(Integer.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${disable}"));
        columnBinding.setColumnName("Disable");
        columnBinding.setColumnClass(Boolean.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        accountTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                accountTableKeyPressed(evt);
            }
        });

        accountScrollPane.setViewportView(accountTable);
        // Header texts are set after the binding because the three column bindings create the
        // columns indexed 0 to 2 here.
        accountTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("accountTable.columnModel.title0")); // NOI18N
        accountTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("accountTable.columnModel.title1")); // NOI18N
        // The editor and the renderer both get the same comma-split item list from rsm.
        accountTable.getColumnModel().getColumn(1).setCellEditor(new IntegerComboBoxEditor(rsm.getString("assetComboItem").split(",")));
        accountTable.getColumnModel().getColumn(1).setCellRenderer(new IntegerComboBoxRenderer(rsm.getString("assetComboItem").split(",")));
        accountTable.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("accountTable.columnModel.title2")); // NOI18N


        closeButton.setAction(actionMap.get("closeDialog")); // NOI18N
        closeButton.setFont(closeButton.getFont());
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                closeButtonKeyPressed(evt);
            }
        });

        addButton.setAction(actionMap.get("addAccount")); // NOI18N
        addButton.setFont(addButton.getFont());
        addButton.setText(resourceMap.getString("addButton.text")); // NOI18N
        addButton.setName("addButton"); // NOI18N
        addButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                addButtonKeyPressed(evt);
            }
        });

        accountTextField.setFont(accountTextField.getFont());
        accountTextField.setText(resourceMap.getString("accountTextField.text")); // NOI18N
        accountTextField.setToolTipText(resourceMap.getString("accountTextField.toolTipText")); // NOI18N
        accountTextField.setName("accountTextField"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(242, 242, 242)
                .add(closeButton))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(accountTextField, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(addButton))
            .add(accountScrollPane, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
        );

        // Gives the add and close buttons the same width.
        layout.linkSize(new java.awt.Component[] {addButton, closeButton}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(accountScrollPane, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(addButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .add(accountTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(closeButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
        );
        bindingGroup.bind();

        pack();
    }

    // 編集メニュー表示前イベントの処理
    private void popupMenuPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
        // Example with 3 rows: row 0 selected enables delete and down, row 2 enables delete and
        // up, and row 1 enables all three. With one row or no single selection everything stays
        // disabled, so the last account can never be deleted here.
        int selCnt = accountTable.getSelectedRowCount(); // 選択されている行
        int rowCnt = accountTable.getRowCount();  // 口座の件数
        int idx = accountTable.getSelectedRow(); // 選択されているインデックス
        deleteMenuItem.setEnabled(false);
        upMenuItem.setEnabled(false);
        downMenuItem.setEnabled(false);

        // 口座が複数選択されている場合、削除できない
        if(selCnt == 1 && rowCnt >= 2) {
            deleteMenuItem.setEnabled(true);

            // 先頭でなければ、UP可
            if(idx > 0) {
                upMenuItem.setEnabled(true);
            }

            // 最終行でなければ、DOWN可
            if(idx < rowCnt - 1) {
                downMenuItem.setEnabled(true);
            }
        }
    }

    // 口座表のキーイベントの処理
    private void accountTableKeyPressed(KeyEvent evt) {
        // Tab with no modifier leaves the table instead of moving between cells; modifiers must
        // match exactly, so for example Ctrl+Tab is not handled here.
        if(evt.getKeyCode() == KeyEvent.VK_TAB && evt.getModifiers() == 0) {
            evt.getComponent().transferFocus();
            evt.consume();
        }
        // Shift+Tab moves focus backward out of the table in the same way.
        if(evt.getKeyCode() == KeyEvent.VK_TAB && evt.getModifiers() == KeyEvent.SHIFT_MASK) {
            evt.getComponent().transferFocusBackward();
            evt.consume();
        }
    }

    // フォームウィンドウイベントの処理
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // 口座表のセルが編集中の場合、セルの編集を停止する
        if (accountTable.isEditing()) {
            // Stopping the edit first writes the value being typed into the entity, so the commit
            // below includes it.
            accountTable.getCellEditor().stopCellEditing();
        }
        // ウィンドウ右上のクローズボタンのイベント処理
        eman.getTransaction().commit();
        // A fresh transaction keeps the shared EntityManager usable for the caller after the
        // dialog closes.
        eman.getTransaction().begin();
    }

    // 閉じるボタンのキーイベントの処理
    private void closeButtonKeyPressed(KeyEvent evt) {
        // Enter on the focused button runs the same action as a mouse click.
        if(evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            closeDialog();
            evt.consume();
        }
    }

    // 追加ボタンのキーイベントの処理
    private void addButtonKeyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            addAccount();
            evt.consume();
        }
    }
    //</editor-fold>

    /**
     * メインメソッド
     * @param args
     */
    public static void main(String args[]) {
        // Standalone launch: builds its own EntityManager from the obvitoPU persistence unit and a
        // parent frame titled testFrame, which closeDialog recognises.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // 引数のないコンストラクタが存在しないのでEntityManagerを作成
                EntityManager eman = Persistence.createEntityManagerFactory("obvitoPU").createEntityManager();
                AccountDialog dialog = new AccountDialog(new javax.swing.JFrame("testFrame"), true, eman);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    @Action
    /** 閉じるボタン処理 */
    public void closeDialog() {
        // 口座表のセルが編集中の場合、セルの編集を停止する
        if (accountTable.isEditing()) {
            accountTable.getCellEditor().stopCellEditing();
        }
        // Commits table edits and any remaining changes, then begins again so the transaction
        // stays active.
        eman.getTransaction().commit();
        eman.getTransaction().begin();

        JFrame f = (JFrame) getParent();
        // A parent titled testFrame marks the launch from main, so the JVM exits instead of only
        // disposing the dialog.
        if (f.getTitle().equals("testFrame")) {
            System.exit(0);
        }
        dispose();
    }

    @Action
    /** 口座を追加する */
    public void addAccount() {
        // 口座名の入力チェック
        String acct = accountTextField.getText().trim();
        acct = acct.replaceAll("^[　]*", "").replaceAll("[　]*$", "");
        // A blank name shows an error, returns focus to the field and adds nothing.
        if (acct.equals("")) {
            JOptionPane.showMessageDialog(this, rsm.getString("msg.accountTextField.error.1"), rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            accountTextField.requestFocus();
            return;
        }

        // 口座存在チェック
        for (Account a : list) {
            // Duplicate check is an exact, case-sensitive match against the names currently in the
            // table.
            if (a.getAccount().equals(acct)) {
                JOptionPane.showMessageDialog(this, rsm.getString("msg.accountTextField.error.2"), rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
                accountTextField.requestFocus();
                return;
            }
        }

        // 口座追加
        Account a = new Account();
        a.setAccount(acct);
        a.setDebtFlg(false); // デフォルト：資産
        a.setDisable(false);

        // MAX表示順取得
        Query query = eman.createQuery(rsm.getString("maxSeqQuery", Account.class.getSimpleName()));
        Integer maxSeq = (Integer) query.getSingleResult();
        a.setSeq(maxSeq == null ? 0 : maxSeq + 1);

        // Persist and list.add together make the entity managed and show it as the last table row.
        eman.persist(a);
        list.add(a);

        try {
            // Commit and immediate begin keep one transaction always open for the next change.
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (javax.persistence.RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(), rex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            // After a RollbackException the transaction is no longer active, so a new one is begun
            // to keep the invariant the other methods rely on.
            eman.getTransaction().begin();
        }

        // list.add appends, so the new account is the last row, which is selected and scrolled
        // into view.
        int lastIdx = accountTable.getRowCount() - 1;
        accountTable.setRowSelectionInterval(lastIdx, lastIdx); // 追加されたレコードを選択する
        accountTable.scrollRectToVisible(accountTable.getCellRect(lastIdx, 0, true));// 追加されたレコードをスクロール表示する
        accountTextField.setText("");
        accountTextField.requestFocus();
    }

    @Action
    /** 口座を削除する */
    public void deleteAccount() {
        // These assertions restate the popup menu's enabling rule and are checked only when
        // assertions are enabled.
        assert accountTable.getRowCount() > 1: "口座は２件以上有るはず!";
        assert accountTable.getSelectedRowCount() == 1: "口座は１行選択されているはず！";

        int idx = accountTable.getSelectedRow();
        Account a = list.get(idx);

        // 明細有りの場合、エラー
        Query q = eman.createQuery(rsm.getString("detailCountByAccountIdQuery"));
        q.setParameter("accountId", a.getId());
        Long cnt = (Long) q.getSingleResult();
        if(cnt > 0) {
            // 明細が存在する口座は削除できません。
            JOptionPane.showMessageDialog(this, rsm.getString("msg.deleteAccount.error.1"), rsm.getString("msg.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // 削除確認
        int option = JOptionPane.showConfirmDialog(this,
                rsm.getString("msg.deleteAccount.confirm.1", a.getAccount()),
                rsm.getString("msg.confirm"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Cancel, closing the dialog box or any other answer than OK leaves the account untouched.
        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        // 口座削除
        eman.remove(a);
        // Removing by index keeps list in step with the row the user picked.
        list.remove(idx);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (javax.persistence.RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(), rex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // 行を選択状態にする
        if(idx == 0) {
            accountTable.setRowSelectionInterval(idx, idx); // 削除した次のレコードを選択状態
            accountTable.scrollRectToVisible(accountTable.getCellRect(idx, 0, true)); // 削除した次のレコードをスクロール表示
        } else {
            accountTable.setRowSelectionInterval(idx - 1, idx - 1);// 削除したレコードの1つ前のレコードを選択状態
            accountTable.scrollRectToVisible(accountTable.getCellRect(idx - 1, 0, true)); // 削除したレコードの1つ前のレコードをスクロール表示
        }
    }

    @Action
    /** 口座を上に1つ移動する */
    public void upAccountSeq() {
        // The selected row is read before the assertions so the last one can check it is not the
        // first row.
        int idx = accountTable.getSelectedRow();

        assert accountTable.getRowCount() > 1: "口座は２件以上有るはず！";
        assert accountTable.getSelectedRowCount() == 1 : "口座は１行選択されているはず！";
        assert idx > 0 : "選択されている口座は２行目以降のはず！";

        // 表示順入れ替え実行
        swapAccountSeq(idx, idx - 1);

        // 選択行をスクロール
        accountTable.setRowSelectionInterval(idx - 1, idx - 1);
        // Selection moves to the row above, idx - 1.
        accountTable.scrollRectToVisible(accountTable.getCellRect(idx - 1, 0, true));
    }

    @Action
    /** 口座を下に1つ移動する */
    public void downAccountSeq() {
        // Row count and selection are read first so the assertions can check the selected row is
        // not the last one.
        int rowCnt = accountTable.getRowCount();
        int idx = accountTable.getSelectedRow();

        assert rowCnt > 1: "口座は２件以上有るはず！";
        assert accountTable.getSelectedRowCount() == 1 : "口座は１行選択されているはず！";
        assert idx < rowCnt - 1 : "選択されている口座は再終行ではないはず！";

        // 表示順入れ替え実行
        swapAccountSeq(idx, idx + 1);

        // 選択行をスクロール
        accountTable.setRowSelectionInterval(idx + 1, idx + 1);
        // Selection moves to the row below, idx + 1.
        accountTable.scrollRectToVisible(accountTable.getCellRect(idx + 1, 0, true));
    }

    /** 口座表を最新にする */
    public void refreshAccount() {
        // The same observable list instance is cleared and refilled so the table binding stays
        // attached; assigning a new list to the field would leave the table showing the old one.
        list.clear();
        List<Account> newlist = qry.getResultList();
        list.addAll(newlist);
    }

    // 表示順入れ替え
    private void swapAccountSeq(int idx1, int idx2) {
        Account a = list.get(idx1);
        Account b = list.get(idx2);

        assert a != null: "口座は存在するはず！";
        assert b != null: "口座は存在するはず！";

        // Exchanges the two seq values, for example seqs 3 and 5 become 5 and 3; both entities are
        // written by the commit below.
        int wkSeq = a.getSeq();
        a.setSeq(b.getSeq());
        b.setSeq(wkSeq);

        try {
            // Same commit-then-begin pattern as add and delete, with a new begin after a rollback.
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (javax.persistence.RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(), rex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // 口座表を最新にする
        refreshAccount();
    }

    /**
     * Holds the table binding; bound once at the end of initComponents.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
}
