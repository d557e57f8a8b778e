/*
 * Combo box whose items come from one comma-separated resource string, with a preferred size from
 * the same resource map that callers apply through setResourceSize. At design time both steps are
 * skipped, so the box keeps its default empty model and size.
 */
package obvito.misc;

import java.awt.Dimension;
import java.beans.Beans;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * BudgetView で利用するコンボボックスのクラス
 * <pre>
 *  アイテムをリソースプロパティから取得する
 * </pre>
 */
public class BudgetComboBox extends JComboBox {
    private ResourceMap rsm; // リソースマップ

    /**
     * コンストラクタ
     */
    public BudgetComboBox() {
        if (!Beans.isDesignTime()) {
            rsm = Application.getInstance(ObvitoApp.class).
                    getContext().getResourceMap(BudgetComboBox.class);
            String items = rsm.getString("budgetComboItem");
            // Each comma-separated piece becomes one item in order, so "a,b,c" gives three
            // entries; spaces around the commas stay in the items.
            DefaultComboBoxModel model = new DefaultComboBoxModel<>(items.split(","));
            setModel(model);
        }
    }

    /**
     * リソースにある横幅・高さをセットする。
     */
    public void setResourceSize() {
        if (!Beans.isDesignTime()) {
            rsm = Application.getInstance(ObvitoApp.class).
                    getContext().getResourceMap(BudgetComboBox.class);
            int w = rsm.getInteger("width");
            int h = rsm.getInteger("height");
            this.setPreferredSize(new Dimension(w, h));
        }
    }
}
