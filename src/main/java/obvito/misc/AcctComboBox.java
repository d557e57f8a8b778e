package obvito.misc;

import java.beans.Beans;
import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JComboBox;

import obvito.ObvitoApp;
import obvito.entity.Account;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * 口座選択コンボボックスクラス
 */
public class AcctComboBox extends JComboBox implements Serializable {
    private ResourceMap rsm; // リソースマップ
    private EntityManager eman;
    private Query query;
    private List<Account> list;

    /**
     * エンティティマネージャーを設定する
     */
    public void setEntityManager(EntityManager eman) {
        rsm = Application.getInstance(ObvitoApp.class).
                    getContext().getResourceMap(AcctComboBox.class);
        this.eman = eman;
        // No query exists at design time, so refresh must run only in the live application.
        this.query = Beans.isDesignTime() ? null : eman.createQuery(rsm.getString("acctQuery"));
    }

    /**
     * コンボボックスを更新する
     */
    public void refresh() {
        int selectedIdx = getSelectedIndex(); // 選択インデックスを取得
        removeAllItems();   // アイテムをいったんクリアする
        list = query.getResultList();
        // Entry 0 means all accounts, so list item i sits at combo index i + 1.
        addItem(rsm.getString("allAccount"));
        for (Account a : list) {
            addItem(a.getMarkedAccount());
        }
        // The selection is restored by position, not by account. An old index past the new item
        // count, after an account was deleted, falls back to the last entry.
        setSelectedIndex(Math.min(selectedIdx, getItemCount() - 1)); // 選択状態を再セットする
    }

    /**
     * 選択された口座を返す
     * <pre>
     *  先頭のアイテムは全口座のため、インデックスを 1 つずらす
     * </pre>
     */
    public Account getSelectedAccount() {
        int selectedIdx = getSelectedIndex();
        // This needs index 1 or more, because entry 0 and no selection (-1) have no account.
        Account a = list.get(selectedIdx - 1);
        return a;
    }
}
