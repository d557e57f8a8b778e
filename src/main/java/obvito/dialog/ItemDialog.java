/*
 * Swing dialog that edits Item entities and, for the selected item, its Description entries
 * through an EntityManager supplied by the caller. The two tabs choose the expenseFlg parameter, 0
 * or 1. refreshItem reloads the observable itemList bound to itemTable, and descTable is bound to
 * the descriptionCollection of the selected row. Every editing action changes entities, commits
 * the shared transaction and begins a new one at once, so a transaction must be active between
 * calls; the constructor starts one if none is. After a description change, the item is refreshed
 * and its row reselected so the description table rereads the reloaded collection.
 */
package obvito.dialog;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;
import javax.persistence.RollbackException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obvito.ObvitoApp;
import obvito.entity.Description;
import obvito.entity.Item;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;

/**
 * Obvito Item編集用ダイアログ
 * すべての処理でTransactionがbeginしているのが前提！
 */
public class ItemDialog extends JDialog {

    /**
     * Shared manager supplied by the caller. initComponents already queries through it, so it must
     * be assigned before initComponents runs. Every action commits its current transaction and
     * begins another on it.
     */
    private EntityManager eman;
    /**
     * Resource map for ItemDialog. It supplies the JPQL strings (itemQuery.query, maxSeqQuery,
     * descCountByItemIdQuery) as well as every title and message text shown by the dialog.
     */
    private ResourceMap rsm;

    /** Creates new form ItemDialog */
    public ItemDialog(java.awt.Frame parent, boolean modal, EntityManager eman) {
        super(parent, modal);
        // Must come before initComponents, which calls createQuery on this field to build the
        // first item list.
        this.eman = eman;
        rsm = ObvitoApp.getInstance(ObvitoApp.class).
                getContext().getResourceMap(ItemDialog.class);

        // NetBeansＧＵＩエディタ要素初期化
        initComponents();

        // JPA要素初期化
        init(eman);

        //TabPaneに２つ目のタブを追加して選択する
        itemTabbedPane.addTab(
                rsm.getString("itemSplitPane.TabConstraints.tabTitle1"), null);
        // The second tab is added with a null component, so the split pane belongs to tab 0 only.
        // With both tabs present, this selection change is the first one
        // itemTabbedPaneStateChanged acts on: it runs refreshItem with expenseFlg 1 and fills the
        // table.
        itemTabbedPane.setSelectedIndex(1);

        //TableのRowSelection時に追加ボタンをenableにする
        itemTable.getSelectionModel().
                addListSelectionListener(new ListSelectionListener() {

                    // Added after the constructor's first refreshItem, so that call sets the
                    // add-description button itself. From here on, every settled selection change
                    // enables the button only while an item row is selected.
                    public void valueChanged(ListSelectionEvent e) {
                        // Skips events fired while the selection is still changing, such as during
                        // a mouse drag, so only the final selection is used.
                        if (e.getValueIsAdjusting()) //多重イベント避け
                        {
                            return; //多重イベントは無視
                        }
                        addDescButton.setEnabled(itemTable.getSelectedRow() > -1);
                    }
                });

        // Actions call commit and then begin, so they need an open transaction. If the caller's
        // manager already has an active transaction, that one is reused rather than started again.
        if (!eman.getTransaction().isActive()) {
            eman.getTransaction().begin();
        }
    }

    /**
     * JPA関連の初期化：itemQueryを作成する。
     */
    public void init(EntityManager eman) {
        // Replaces the manager and rebuilds itemQuery from the resource string. The new query has
        // no expenseFlg bound until refreshItem sets it from the selected tab.
        this.eman = eman;

        itemQuery = eman.createQuery(rsm.getString("itemQuery.query"));
    }
    /**
     * Item query whose expenseFlg parameter is bound again to the selected tab index on every
     * refreshItem call.
     */
    private Query itemQuery;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Collects the table bindings created below so that bindingGroup.bind() can act on them
        // together.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        org.jdesktop.application.ResourceMap resourceMap =
                ObvitoApp.getInstance(ObvitoApp.class).
                getContext().getResourceMap(ItemDialog.class);
        // At design time there is no manager, so no query is built. At run time the first load
        // uses expenseFlg 1, which matches the tab the constructor selects afterwards.
        itemQuery = java.beans.Beans.isDesignTime() ? null : eman.createQuery(resourceMap.getString("itemQuery.query"));
        itemQuery.setParameter("expenseFlg", 1);
        // Wrapping the results in an ObservableList lets the JTable binding see later add, remove
        // and clear calls on itemList and redraw the rows to match.
        itemList = java.beans.Beans.isDesignTime() ?
            java.util.Collections.emptyList() :
            org.jdesktop.observablecollections.ObservableCollections.
            observableList(itemQuery.getResultList());

        itemPopupMenu = new javax.swing.JPopupMenu();
        deleteItemMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        upItemMenuItem = new javax.swing.JMenuItem();
        downItemMenuItem = new javax.swing.JMenuItem();
        descPopupMenu = new javax.swing.JPopupMenu();
        deleteDescMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        upDescMenuItem = new javax.swing.JMenuItem();
        downDescMenuItem = new javax.swing.JMenuItem();
        itemTabbedPane = new javax.swing.JTabbedPane();
        itemSplitPane = new javax.swing.JSplitPane();
        itemPanel = new javax.swing.JPanel();
        itemScrollPane = new javax.swing.JScrollPane();
        itemTable = new javax.swing.JTable();
        itemTextField = new javax.swing.JTextField();
        addItemButton = new javax.swing.JButton();
        descPanel = new javax.swing.JPanel();
        descScrollPane = new javax.swing.JScrollPane();
        descTable = new javax.swing.JTable();
        descTextField = new javax.swing.JTextField();
        addDescButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        //JPopupMenuに対してPopupMenuListenerを登録
        itemPopupMenu.setName("itemPopupMenu"); // NOI18N
        // The menu items are enabled or disabled just before the menu appears, based on the table
        // selection at that moment.
        itemPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                itemPopupMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        // アクションマップからアクションを取り出す。
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(obvito.ObvitoApp.class).getContext().getActionMap(ItemDialog.class, this);

        // Each key names an @Action method of this class. getActionMap(ItemDialog.class, this)
        // wires each menu item and button to the method of the same name on this instance.
        deleteItemMenuItem.setAction(actionMap.get("deleteItem")); // NOI18N

        // setText must follow setAction, because setAction copies the action's own name into the
        // item's text. The resource string then replaces it.
        deleteItemMenuItem.setText(resourceMap.getString("deleteItemMenuItem.text")); // NOI18N
        deleteItemMenuItem.setName("deleteItemMenuItem"); // NOI18N
        itemPopupMenu.add(deleteItemMenuItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        itemPopupMenu.add(jSeparator1);

        upItemMenuItem.setAction(actionMap.get("upItemSeq")); // NOI18N

        upItemMenuItem.setText(resourceMap.getString("upItemMenuItem.text")); //NOI18N
        upItemMenuItem.setName("upItemMenuItem"); // NOI18N
        itemPopupMenu.add(upItemMenuItem);

        downItemMenuItem.setAction(actionMap.get("downItemSeq")); // NOI18N

        downItemMenuItem.setText(resourceMap.getString("downItemMenuItem.text")); // NOI18N
        downItemMenuItem.setName("downItemMenuItem"); // NOI18N
        itemPopupMenu.add(downItemMenuItem);

        descPopupMenu.setName("descPopupMenu"); // NOI18N
        // Same pattern as the item menu, but its rules allow several description rows to be
        // deleted at once.
        descPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                descPopupMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        deleteDescMenuItem.setAction(actionMap.get("deleteDesc")); // NOI18N

        deleteDescMenuItem.setText(resourceMap.getString("deleteDescMenuItem.text")); // NOI18N
        deleteDescMenuItem.setName("deleteDescMenuItem"); // NOI18N
        descPopupMenu.add(deleteDescMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        descPopupMenu.add(jSeparator2);

        upDescMenuItem.setAction(actionMap.get("upDescSeq")); // NOI18N

        upDescMenuItem.setText(resourceMap.getString("upDescMenuItem.text")); // NOI18N
        upDescMenuItem.setName("upDescMenuItem"); // NOI18N
        descPopupMenu.add(upDescMenuItem);

        downDescMenuItem.setAction(actionMap.get("downDescSeq")); // NOI18N

        downDescMenuItem.setText(resourceMap.getString("downDescMenuItem.text")); // NOI18N
        downDescMenuItem.setName("downDescMenuItem"); // NOI18N
        descPopupMenu.add(downDescMenuItem);

        // The dialog is disposed on close. The window listener added next first stops any cell
        // edit and commits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(resourceMap.getString("itemDialog.title")); // NOI18N
        setName("itemDialog"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {

            // Closing through the window frame takes the same stop-editing and commit path as
            // closeDialog, but without its testFrame check.
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        itemTabbedPane.setFont(itemTabbedPane.getFont());
        itemTabbedPane.setName("itemTabbedPane"); // NOI18N
        // Tab switches reload the item list for the chosen tab. See itemTabbedPaneStateChanged for
        // why early events are skipped.
        itemTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                itemTabbedPaneStateChanged(evt);
            }
        });

        itemSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        itemSplitPane.setDividerLocation(220);
        itemSplitPane.setName("itemSplitPane"); // NOI18N

        itemPanel.setName("itemPanel"); // NOI18N

        itemScrollPane.setName("itemScrollPane"); // NOI18N

        itemTable.setFont(itemTable.getFont());
        // Right-clicking the table opens itemPopupMenu, whose enabled state is recomputed each
        // time it is shown.
        itemTable.setComponentPopupMenu(itemPopupMenu);
        itemTable.setName("itemTable"); // NOI18N
        // Single selection guarantees that getSelectedRow names the one item whose descriptions
        // are shown and edited.
        itemTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        itemTable.getTableHeader().setReorderingAllowed(false);
        // READ_WRITE lets cell edits flow back into the Item entities. They reach the database
        // only at the next commit.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemList, itemTable);
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${item}"));
        columnBinding.setColumnName("Item");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${disable}"));
        columnBinding.setColumnName("Disable");
        columnBinding.setColumnClass(Boolean.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        // The TAB handling is shared with descTable. Without it, JTable would use TAB to move
        // between cells instead of leaving the table.
        itemTable.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                tableKeyPressed(evt);
            }
        });
        itemScrollPane.setViewportView(itemTable);
        // The resource titles replace the fixed column names set on the bindings above.
        itemTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("itemTable.columnModel.title0")); // NOI18N
        itemTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("itemTable.columnModel.title1")); // NOI18N

        itemTextField.setFont(itemTextField.getFont());
        itemTextField.setText(resourceMap.getString("itemTextField.text")); // NOI18N
        itemTextField.setToolTipText(resourceMap.getString("itemTextField.toolTipText")); // NOI18N
        itemTextField.setName("itemTextField"); // NOI18N

        addItemButton.setAction(actionMap.get("addItem")); // NOI18N
        addItemButton.setFont(addItemButton.getFont());
        addItemButton.setText(resourceMap.getString("addItemButton.text")); // NOI18N
        addItemButton.setName("addItemButton"); // NOI18N
        // Pressing Enter on the focused button runs addItem directly.
        addItemButton.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                addItemButtonKeyPressed(evt);
            }
        });

        // The table fills the panel, and the name field and add button share a row below it.
        org.jdesktop.layout.GroupLayout itemPanelLayout = new org.jdesktop.layout.GroupLayout(itemPanel);
        itemPanel.setLayout(itemPanelLayout);
        itemPanelLayout.setHorizontalGroup(
            itemPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(itemScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, itemPanelLayout.createSequentialGroup()
                .add(itemTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 135, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(addItemButton))
        );
        itemPanelLayout.setVerticalGroup(
            itemPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, itemPanelLayout.createSequentialGroup()
                .add(itemScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(itemPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(itemTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(addItemButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );
        itemSplitPane.setLeftComponent(itemPanel);

        descPanel.setName("descPanel"); // NOI18N

        descScrollPane.setName("descScrollPane"); // NOI18N

        descTable.setFont(descTable.getFont());
        descTable.setComponentPopupMenu(descPopupMenu);
        descTable.setName("descTable"); // NOI18N
        descTable.getTableHeader().setReorderingAllowed(false);
        // The description table follows the item table's selection and shows that Item's
        // descriptionCollection.
        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${selectedElement.descriptionCollection}");
        jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, itemTable, eLProperty, descTable);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${description}"));
        columnBinding.setColumnName("Description");
        columnBinding.setColumnClass(String.class);
        // With no item row selected the path cannot be read, so the table falls back to an empty
        // list.
        jTableBinding.setSourceUnreadableValue(java.util.Collections.emptyList()
        );
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();

        descTable.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                tableKeyPressed(evt);
            }
        });
        descScrollPane.setViewportView(descTable);
        descTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("descTable.columnModel.title0")); // NOI18N

        descTextField.setFont(descTextField.getFont());
        descTextField.setText(resourceMap.getString("descTextField.text")); // NOI18N
        descTextField.setToolTipText(resourceMap.getString("descTextField.toolTipText")); // NOI18N
        descTextField.setName("descTextField"); // NOI18N

        // addDesc needs a selected item. The button is enabled by refreshItem and by the
        // constructor's selection listener only while a row is selected.
        addDescButton.setAction(actionMap.get("addDesc")); // NOI18N
        addDescButton.setFont(addDescButton.getFont());
        addDescButton.setText(resourceMap.getString("addDescButton.text")); // NOI18N
        addDescButton.setName("addDescButton"); // NOI18N
        addDescButton.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                addDescButtonKeyPressed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout descPanelLayout = new org.jdesktop.layout.GroupLayout(descPanel);
        descPanel.setLayout(descPanelLayout);
        descPanelLayout.setHorizontalGroup(
            descPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(descScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, descPanelLayout.createSequentialGroup()
                .add(descTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(addDescButton))
        );
        descPanelLayout.setVerticalGroup(
            descPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, descPanelLayout.createSequentialGroup()
                .add(descScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(descPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(addDescButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(descTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );
        itemSplitPane.setRightComponent(descPanel);

        // This becomes tab 0. Any change event fired while only this tab exists is ignored by
        // itemTabbedPaneStateChanged.
        itemTabbedPane.addTab(resourceMap.getString("itemSplitPane.TabConstraints.tabTitle"), itemSplitPane); // NOI18N

        closeButton.setAction(actionMap.get("closeDialog")); // NOI18N
        closeButton.setFont(closeButton.getFont());
        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        // Pressing Enter on the focused close button runs closeDialog.
        closeButton.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                closeButtonKeyPressed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(itemTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(365, Short.MAX_VALUE)
                .add(closeButton)
                .add(9, 9, 9))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(itemTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(closeButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 28, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        bindingGroup.bind();

        pack();
    }// //GEN-END:initComponents

    /**
     * Events fired while only tab 0 exists come from initComponents, before init and the rest of
     * the constructor have run. Skipping them means the first reload happens when the constructor
     * selects tab 1.
     */
    private void itemTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_itemTabbedPaneStateChanged
        if (itemTabbedPane.getTabCount() == 2) //タブが２つとも追加された後のみ
        {
            refreshItem();
        }

    }//GEN-LAST:event_itemTabbedPaneStateChanged

    /**
     * Recomputes the item menu each time it opens. Example: with 3 rows and row 2 selected, delete
     * and up are enabled and down stays off. With 1 row nothing is enabled, so the last item can
     * be neither deleted nor moved.
     */
    private void itemPopupMenuPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_itemPopupMenuPopupMenuWillBecomeVisible
        int selCnt = itemTable.getSelectedRowCount();
        int rowCnt = itemTable.getRowCount();
        int idx = itemTable.getSelectedRow();

        // Start with everything disabled so that the early return leaves the whole menu off.
        deleteItemMenuItem.setEnabled(false);
        upItemMenuItem.setEnabled(false);
        downItemMenuItem.setEnabled(false);

        // １件のみ選択され，かつ２行以上ある時だけメニューを有効にする
        if (selCnt != 1 || rowCnt < 2) {
            return;
        }

        deleteItemMenuItem.setEnabled(true);
        if (idx > 0) {
            upItemMenuItem.setEnabled(true);
        }
        if (idx < rowCnt - 1) {
            downItemMenuItem.setEnabled(true);
        }
    }//GEN-LAST:event_itemPopupMenuPopupMenuWillBecomeVisible

    /**
     * Deleting needs at least one selected row, and several are allowed. Moving up or down needs
     * exactly one selected row among at least two, with the same edge rules as the item menu.
     * Example: rows 0 and 2 of 4 selected enables delete only.
     */
    private void descPopupMenuPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_descPopupMenuPopupMenuWillBecomeVisible
        int selCnt = descTable.getSelectedRowCount();
        int rowCnt = descTable.getRowCount();
        int idx = descTable.getSelectedRow();

        deleteDescMenuItem.setEnabled(false);
        upDescMenuItem.setEnabled(false);
        downDescMenuItem.setEnabled(false);

        // 内容が１行も選択されていなければ全て無効
        if (selCnt < 1) {
            return;
        }

        if (selCnt == 1 && rowCnt >= 2) {
            if (idx > 0) {
                upDescMenuItem.setEnabled(true);
            }
            if (idx < rowCnt - 1) {
                downDescMenuItem.setEnabled(true);
            }
        }
        deleteDescMenuItem.setEnabled(true);

    }//GEN-LAST:event_descPopupMenuPopupMenuWillBecomeVisible

    /**
     * Shared by both tables. The modifiers are compared exactly, so only plain TAB and Shift+TAB
     * are handled. Consuming the event stops the table's own TAB binding from also moving the cell
     * focus.
     */
    private void tableKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tableKeyPressed
        //TABキーでテーブルから次（前）のコンポーネントへフォーカスを移動させる。
        if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.getModifiers() == 0) {
            evt.getComponent().transferFocus();
            evt.consume();
        }

        if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.getModifiers() == KeyEvent.SHIFT_MASK) {
            evt.getComponent().transferFocusBackward();
            evt.consume();
        }
    }//GEN-LAST:event_tableKeyPressed

    /**
     * Stopping any cell edit first writes the typed value into the entity through the binding, so
     * the commit includes it. The begin that follows keeps a transaction open on the shared
     * manager.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        //編集中のセルを確定してからcommitする。
        //Transactionはbegin済みの前提


        if (itemTable.isEditing()) {
            itemTable.getCellEditor().stopCellEditing();
        }

        if (descTable.isEditing()) {
            descTable.getCellEditor().stopCellEditing();
        }

        eman.getTransaction().commit();
        eman.getTransaction().begin();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Pressing Enter on the focused add-item button runs addItem. Consuming the event keeps it
     * from being handled again.
     */
    private void addItemButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_addItemButtonKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            addItem();
            evt.consume();
        }
    }//GEN-LAST:event_addItemButtonKeyPressed

    /**
     * Same Enter handling for the add-description button, which runs addDesc.
     */
    private void addDescButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_ItemDialog
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            addDesc();
            evt.consume();
        }
    }//GEN-LAST:event_ItemDialog

    /**
     * Same Enter handling for the close button, which runs closeDialog.
     */
    private void closeButtonKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_closeButtonKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getModifiers() == 0) {
            closeDialog();
            evt.consume();
        }

    }//GEN-LAST:event_closeButtonKeyPressed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the dialog on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // For standalone runs only: main() builds its own EntityManager from persistence
                // unit "obvitoPU" and exits when the window closes.
                EntityManagerFactory emf = Persistence.createEntityManagerFactory("obvitoPU");
                final EntityManager eman = emf.createEntityManager();
                // closeDialog exits the process only when the parent frame has the title
                // testFrame.
                ItemDialog dialog = new ItemDialog(new javax.swing.JFrame("testFrame"), true, eman);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addDescButton;
    private javax.swing.JButton addItemButton;
    private javax.swing.JButton closeButton;
    private javax.swing.JMenuItem deleteDescMenuItem;
    private javax.swing.JMenuItem deleteItemMenuItem;
    private javax.swing.JPanel descPanel;
    private javax.swing.JPopupMenu descPopupMenu;
    private javax.swing.JScrollPane descScrollPane;
    private javax.swing.JTable descTable;
    private javax.swing.JTextField descTextField;
    private javax.swing.JMenuItem downDescMenuItem;
    private javax.swing.JMenuItem downItemMenuItem;
    /**
     * Items for the current tab's expenseFlg. The list is bound to itemTable and refilled in place
     * by refreshItem. No row sorter is set, so table row i is element i of this list.
     */
    private java.util.List<obvito.entity.Item> itemList;
    private javax.swing.JPanel itemPanel;
    private javax.swing.JPopupMenu itemPopupMenu;
    private javax.swing.JScrollPane itemScrollPane;
    private javax.swing.JSplitPane itemSplitPane;
    private javax.swing.JTabbedPane itemTabbedPane;
    private javax.swing.JTable itemTable;
    private javax.swing.JTextField itemTextField;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JMenuItem upDescMenuItem;
    private javax.swing.JMenuItem upItemMenuItem;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables

    @Action
    public void closeDialog() {
        //Transactionはbegin済みの前提
        if (itemTable.isEditing()) {
            // Same sequence as formWindowClosing: stop any cell edit, commit, then begin a new
            // transaction.
            itemTable.getCellEditor().stopCellEditing();
        }
        if (descTable.isEditing()) {
            descTable.getCellEditor().stopCellEditing();
        }
        eman.getTransaction().commit();
        eman.getTransaction().begin();


        // main()からテスト起動された場合はアプリケーションを終了する
        JFrame f = (JFrame)this.getParent();
        if (f.getTitle().equals("testFrame")) {
            System.exit(0);
        }

        // In normal use only the dialog is disposed, and the shared manager stays open with an
        // active transaction.
        dispose();
    }

    /**
     * Reloads itemList for the selected tab: tab 0 binds expenseFlg 0 and tab 1 binds 1. Clearing
     * and refilling the same ObservableList keeps the table binding attached. Selecting row 0 also
     * makes descTable show that item's descriptions.
     */
    public void refreshItem() {
        itemList.clear();
        itemQuery.setParameter("expenseFlg", itemTabbedPane.getSelectedIndex());
        itemList.addAll(itemQuery.getResultList());

        if (itemList.size() > 0) {
            itemTable.setRowSelectionInterval(0,0);
            itemTable.scrollRectToVisible(itemTable.getCellRect(0, 0, true));
        }
        // Set directly because the constructor's first call runs before the selection listener is
        // added.
        addDescButton.setEnabled(itemTable.getSelectedRow() > -1);
    }

    /*
     * 選択されたタブに費目追加
     */
    @Action
    public void addItem() {
        ///itemTextFieldがブランクでない事
        String item = itemTextField.getText().trim();
        item = item.replaceAll("^[　]*", "").replaceAll("[　]*$", "");
        // Blank input shows an error and returns focus to the field without creating anything.
        if (item.equals("")) {
            JOptionPane.showMessageDialog(this,
                    rsm.getString("msg.addItem.error.1"),
                    rsm.getString("msg.error"),
                    JOptionPane.ERROR_MESSAGE);
            itemTextField.requestFocus();
            return;
        }

        //費目リストに費目が未登録（同じ費目は登録しない）
        for (Item i : itemList) {
            if (i.getItem().equals(item)) {
                JOptionPane.showMessageDialog(this,
                        rsm.getString("msg.addItem.error.2"),
                        rsm.getString("msg.error"),
                        JOptionPane.ERROR_MESSAGE);
                itemTextField.requestFocus();
                return;
            }
        }

        //項目作成
        Item i = new Item();
        i.setItem(item);
        // Tab 0 gives false and tab 1 gives true, matching the 0 or 1 that refreshItem binds for
        // the same tab.
        i.setExpenseFlg(itemTabbedPane.getSelectedIndex() != 0);
        i.setDisable(false);

        //新規登録時のsequenceは最終シーケンス＋１の値とする。
        Integer maxSeq = (Integer) eman.createQuery(
                rsm.getString("maxSeqQuery", Item.class.getSimpleName())
                ).getSingleResult();
        // maxSeqQuery is formatted with the entity name Item. A null result gives seq 0; otherwise
        // the seq is one above the maximum, so a maximum of 7 gives 8.
        i.setSeq(maxSeq == null ? 0 : maxSeq + 1);

        // The new Item becomes managed here and is inserted by the commit below.
        eman.persist(i);
        //itemListはObservableListなので，要素の追加がテーブルに反映される
        itemList.add(i);

        // Commit then begin keeps one transaction open at all times. After a RollbackException the
        // transaction is no longer active, so the catch begins a new one once the error is shown.
        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        //最終行を選択
        int lastIdx = itemTable.getRowCount() - 1;
        // The new item was appended last, so the last row is selected and scrolled into view.
        itemTable.setRowSelectionInterval(lastIdx, lastIdx);
        itemTable.scrollRectToVisible(itemTable.getCellRect(lastIdx, lastIdx, true));

        itemTextField.setText("");
        itemTextField.requestFocus();
    }

    /**
     * 選択されているItemを削除
     */
    @Action
    public void deleteItem() {
        // These conditions match the popup rules: at least two rows and exactly one selected. They
        // are checked only when assertions are enabled.
        assert (itemTable.getRowCount() > 1) : "費目は２件以上有るはず！";
        assert (itemTable.getSelectedRowCount() == 1) : "費目は１行選択されているはず！";

        int idx = itemTable.getSelectedRow();
        Item i = itemList.get(idx);

        // 費目に内容が登録されていれば削除しない
        Query q = eman.createQuery(rsm.getString("descCountByItemIdQuery"));
        // An item that still has descriptions is refused with an error. Only items with a count of
        // 0 reach the confirmation and removal.
        q.setParameter("itemId", i.getId());
        Long cnt = (Long) q.getSingleResult();
        if (cnt > 0) {
            JOptionPane.showMessageDialog(this,
                    rsm.getString("msg.deleteItem.error.1"),
                    rsm.getString("msg.error"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }


        // ここでは内容が０件の費目しか削除されない。
        // よってここでの作業はItemListから削除のみでＯｋ！
        int option = JOptionPane.showConfirmDialog(this,
                rsm.getString("msg.deleteItem.confirm.1", i.getItem()),
                rsm.getString("msg.confirm"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.OK_OPTION) {
            return;
        }

        // Because the item has no descriptions, removing the Item and its list entry is enough.
        // Removing the list entry also drops the table row.
        eman.remove(i);
        itemList.remove(idx);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        //削除した行の１つ上（先頭行なら先頭行）を選択する
        if (idx == 0) {
            // Selects the row above the deleted one, or row 0 when the first row was deleted.
            // Example: deleting row 3 selects row 2, while deleting row 0 selects the former row
            // 1, which is now at index 0.
            itemTable.setRowSelectionInterval(idx, idx);
            itemTable.scrollRectToVisible(itemTable.getCellRect(idx - 1, 0, true));
        } else {
            itemTable.setRowSelectionInterval(idx - 1, idx - 1);
            itemTable.scrollRectToVisible(itemTable.getCellRect(idx - 1, 0, true));
        }
    }

    /**
     *   選択されているItemの順番を１つ上に変更
     */
    @Action
    public void upItemSeq() {
        // Moves the selected item up by swapping seq values with the row above. swapItemSeq
        // reloads the list through refreshItem, which selects row 0, so the selection is then set
        // to idx - 1.
        int idx = itemTable.getSelectedRow();
        assert (itemTable.getRowCount() > 1) : "費目は２件以上有るはず！";
        assert (itemTable.getSelectedRowCount() == 1) : "費目は１行選択されているはず！";
        assert (idx > 0) : "選択されている費目は２行目以降のはず！";

        swapItemSeq(idx, idx - 1);

        itemTable.setRowSelectionInterval(idx - 1, idx - 1); //選択行を移動させる
        itemTable.scrollRectToVisible(itemTable.getCellRect(idx - 1, 0, true));
    }

    @Action
    public void downItemSeq() {
        // Mirror of upItemSeq. It swaps seq values with the row below and then selects idx + 1.
        // The popup disables it on the last row.
        int idx = itemTable.getSelectedRow();
        int rowCnt = itemTable.getRowCount();
        assert (itemTable.getRowCount() > 1) : "費目は２件以上有るはず！";
        assert (itemTable.getSelectedRowCount() == 1) : "費目は１行選択されているはず！";
        assert (idx < rowCnt - 1) : "選択されている費目は再終行ではないはず！";

        swapItemSeq(idx, idx + 1);

        itemTable.setRowSelectionInterval(idx + 1, idx + 1); //選択行を移動させる
        itemTable.scrollRectToVisible(itemTable.getCellRect(idx + 1, 0, true));
    }

    /**
     * Swaps the seq values of two descriptions of the selected item. idx1 and idx2 are descTable
     * rows, which are also indexes into its descriptionCollection.
     */
    private void swapDescSeq(int idx1, int idx2) {
        int idxItem = itemTable.getSelectedRow();
        Item selectedItem = itemList.get(idxItem);
        // The cast requires the collection to be a List so that row indexes can address it.
        List<Description> descList = (List<Description>) selectedItem.getDescriptionCollection();
        Description a = descList.get(idx1);
        Description b = descList.get(idx2);

        assert (a != null) : "内容は存在するはず！";
        assert (b != null) : "内容は存在するはず！";

        // Example: seqs 4 and 5 become 5 and 4. Only the seq fields change, and the commit writes
        // them.
        int wkSeq = a.getSeq();
        a.setSeq(b.getSeq());
        b.setSeq(wkSeq);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // Reloads the Item and its description collection from the database after the commit.
        eman.refresh(selectedItem);

        // Selection refresh
        itemTable.clearSelection();
        // Clearing first turns the reselection into a real selection change, so the descTable
        // binding rereads descriptionCollection.
        itemTable.setRowSelectionInterval(idxItem, idxItem); //選択行を移動させる
        itemTable.scrollRectToVisible(itemTable.getCellRect(idxItem, 0, true));
    }

    /**
     * Swaps the seq values of the items at itemList indexes idx1 and idx2, commits, and then
     * reloads through refreshItem. The reload rebuilds itemList and selects row 0, so callers must
     * reselect the moved row themselves.
     */
    private void swapItemSeq(int idx1, int idx2) {
        Item a = itemList.get(idx1);
        Item b = itemList.get(idx2);

        assert (a != null) : "費目は存在するはず！";
        assert (b != null) : "費目は存在するはず！";

        int wkSeq = a.getSeq();
        a.setSeq(b.getSeq());
        b.setSeq(wkSeq);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        refreshItem(); //Queryの実行なのでdescTableの更新もされてる。
    }

    /*
     *  選択されている費目に内容を追加
     */
    @Action
    public void addDesc() {
        //内容が空であれば警告
        if (descTextField.getText().trim().equals("")) {
            // Blankness is checked with trim() only. The stored description is the field text
            // exactly as typed, untrimmed.
            JOptionPane.showMessageDialog(this,
                    rsm.getString("msg.addDesc.error.1"),
                    rsm.getString("msg.error"),
                    JOptionPane.ERROR_MESSAGE);
            descTextField.requestFocus();
            return;
        }

        //費目が選択されているかどうか。
        assert (itemTable.getSelectedRow() >= 0) : "費目が選択されているはず。選択されていないとAddボタンが使えないはず！";

        // The Add button is enabled only while an item row is selected, so this index is expected
        // to be valid.
        Item selectedItem = itemList.get(itemTable.getSelectedRow());
        Description d = new Description();
        d.setDescription(descTextField.getText());
        // Only the Description side is linked to the Item here. The item's collection picks up the
        // new row when the Item is refreshed after the commit.
        d.setItem(selectedItem);

        Integer maxSeq = (Integer) eman.createQuery(
                rsm.getString("maxSeqQuery", Description.class.getSimpleName())
                ).getSingleResult();
        // Same seq rule as addItem, using the highest Description seq: a null result gives 0, and
        // a maximum of 4 gives 5.
        d.setSeq(maxSeq == null ? 0 : maxSeq + 1);

        eman.persist(d);

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // Refreshing after the commit reloads descriptionCollection so that it includes the new
        // row.
        eman.refresh(selectedItem); //descListもリフレッシュされるはず!

        //費目を選択し直して内容テーブルを更新する
        int idx = itemTable.getSelectedRow();
        // Clearing and reselecting the item row makes descTable rebind to the reloaded collection
        // before its last row is selected.
        itemTable.clearSelection();
        itemTable.setRowSelectionInterval(idx, idx); //選択行を移動させる
        itemTable.scrollRectToVisible(itemTable.getCellRect(idx, 0, true));

        //最後の内容を選択
        int lastIdx = descTable.getRowCount() - 1;
        descTable.setRowSelectionInterval(lastIdx, lastIdx);
        descTable.scrollRectToVisible(descTable.getCellRect(lastIdx, lastIdx, true));

        descTextField.setText("");
        descTextField.requestFocus();
    }

    /**
     * 選択されている内容を削除
     */
    @Action
    public void deleteDesc() {
        //内容が１行以上選択されている
        assert (descTable.getSelectedRowCount() >= 1) : "内容は１行以上選択されているはず！";

        // Every selected description row is removed, using its row index into the selected Item's
        // descriptionCollection. All removals go into a single commit.
        int idxItem = itemTable.getSelectedRow();
        Item selectedItem = itemList.get(idxItem);
        List<Description> descList = (List<Description>) selectedItem.getDescriptionCollection();
        // getSelectedRows returns indexes in ascending order, so idxDescArrey[0] is the topmost
        // deleted row.
        int[] idxDescArrey = descTable.getSelectedRows();
        for (int idxDesc : idxDescArrey) {
            Description d = descList.get(idxDesc);
            eman.remove(d);
        }

        try {
            eman.getTransaction().commit();
            eman.getTransaction().begin();
        } catch (RollbackException rex) {
            rex.printStackTrace();
            JOptionPane.showMessageDialog(null, rex.getMessage(),
                    rex.getClass().getName(),
                    JOptionPane.ERROR_MESSAGE);
            eman.getTransaction().begin();
        }

        // Reloads the item's collection without the removed descriptions. The item row is then
        // reselected so that descTable shows the shorter list.
        eman.refresh(selectedItem); //descListもリフレッシュされるはず!

        // Selection refresh
        itemTable.clearSelection();
        itemTable.setRowSelectionInterval(idxItem, idxItem); //選択行を移動させる
        itemTable.scrollRectToVisible(itemTable.getCellRect(idxItem, 0, true));

        // Skipped when every description was deleted, since no row is left to select.
        if (descTable.getRowCount() > 0) {
            //削除した先頭行の１つ上（先頭行なら先頭行）を選択
            int firstIdx = idxDescArrey[0];
            if (firstIdx == 0) {
                // Example: deleting rows 2 and 4 selects row 1. Deleting rows 0 and 1 selects row
                // 0, the first remaining description.
                descTable.setRowSelectionInterval(firstIdx, firstIdx);
                descTable.scrollRectToVisible(descTable.getCellRect(firstIdx - 1, 0, true));
            } else {
                descTable.setRowSelectionInterval(firstIdx - 1, firstIdx - 1);
                descTable.scrollRectToVisible(descTable.getCellRect(firstIdx - 1, 0, true));
            }
        }
    }

    /**
     *   選択されている内容の順番を１つ上に変更
     */
    @Action
    public void upDescSeq() {
        // Moves the selected description up one place through swapDescSeq. The selection is then
        // set to idx - 1 to follow it.
        int idx = descTable.getSelectedRow();
        assert (descTable.getRowCount() > 1) : "内容は２件以上有るはず。１件の時はPopupメニューが使えないはず！";
        assert (descTable.getSelectedRowCount() == 1) : "内容は１行選択されているはず！";
        assert (idx > 0) : "選択されている費目は２行目以降のはず！";

        swapDescSeq(idx, idx - 1);

        // Selection refresh
        descTable.setRowSelectionInterval(idx - 1, idx - 1); //選択行を移動させる
        descTable.scrollRectToVisible(descTable.getCellRect(idx - 1, 0, true));
    }

    @Action
    public void downDescSeq() {
        // Mirror of upDescSeq. It swaps with the row below and selects idx + 1. The popup disables
        // it on the last row.
        int idx = descTable.getSelectedRow();
        int rowCnt = descTable.getRowCount();
        assert (descTable.getRowCount() > 1) : "内容は２件以上有るはず。１件の時はPopupメニューが使えないはず！";
        assert (descTable.getSelectedRowCount() == 1) : "内容は１行選択されているはず！";
        assert (idx < rowCnt - 1) : "選択されている内容は再終行ではないはず！";

        swapDescSeq(idx, idx + 1);

        // Selection refresh
        descTable.setRowSelectionInterval(idx + 1, idx + 1); //選択行を移動させる
        descTable.scrollRectToVisible(descTable.getCellRect(idx + 1, 0, true));
    }
}
