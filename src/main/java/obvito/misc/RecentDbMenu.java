/*
 * Menu of recently opened database paths with a size limit from the "itemMaxCount" resource.
 * addMenuItem moves a repeated title instead of duplicating it and drops the last entry when the
 * menu is full. getMenuItemList and addMenuItemList turn the entries into a list of titles and
 * back, appending in order so that a saved list comes back in the same order. Each time the menu
 * is opened, entries whose path no longer names an existing file are removed, except titles
 * starting with "//".
 */
package obvito.misc;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/** 前回起動menu
 *
 */
public class RecentDbMenu extends JMenu implements Serializable {

    // ResourceMap 
    private ResourceMap rsm;

    /** Menu 追加位置 */
    public enum Pos {TOP, LAST};
    private Logger logger = Logger.getLogger("obvito");
    private int itemMaxCount;

    /**
     * Constructor
     */
    public RecentDbMenu() {

        ObvitoApp app = Application.getInstance(ObvitoApp.class);
        rsm = app.getContext().getResourceMap(RecentDbMenu.class);

        // This is the default limit; the int constructor replaces it after this runs.
        itemMaxCount = rsm.getInteger("itemMaxCount");

        this.addMenuListener(new MenuListener(){
            @Override
            public void menuSelected(MenuEvent e){
                recentMenuSelected(e);
            }

            @Override
            public void menuDeselected(MenuEvent e){}

            @Override
            public void menuCanceled(MenuEvent e){}
        });

    }

    /**Constructor
     * 
     * @param itemCount 履歴件数
     */
    public RecentDbMenu(int itemCount){
        this();

        itemMaxCount = itemCount;
    }

    /**履歴件数
     * 
     * @return 履歴件数
     */
    public int getItemMaxCount() {
        return itemMaxCount;
    }

    /**履歴件数セット
     * @param itemMaxCount 履歴件数
     */
    public void setItemMaxCount(int itemMaxCount) {
        this.itemMaxCount = itemMaxCount;
    }

    /** Menu追加
     * 
     * @param title menuタイトル
     * @param listener リスナー
     * @param pos 追加位置指定
     * @return 追加したMenuItem
     */
    public JMenuItem addMenuItem(String title, ActionListener listener, Pos pos){

        // Removing a matching title first means that re-adding an entry moves it rather than
        // duplicating it; with limit 3 and [a, b, c], adding b at TOP gives [a, c] and then [b, a,
        // c].
        JMenuItem mi = getItem(title);
        if(mi != null){
            remove(mi);
        }

        JMenuItem menu = new JMenuItem(title);
        menu.addActionListener(listener);
        // When the menu is full, the last entry is dropped before inserting; with limit 3 and [a,
        // b, c], adding d at TOP removes c and gives [d, a, b].
        if(this.getItemCount() == itemMaxCount){
            remove(itemMaxCount-1);
        }
        if(pos == Pos.TOP){
            add(menu,0);
        }else{
            add(menu);
        }

        return menu;
    }

    /** menu表記List取得
     * 
     * @return menu表記List
     */
    public Vector<String> getMenuItemList(){

        Vector<String> list = new Vector<String>();

        int cnt = this.getItemCount();
        for(int i = 0; i < cnt; i++){
            JMenuItem mi = this.getItem(i);
            // Titles are collected in menu order, top first.
            list.add(mi.getText());
        }

        return list;
    }

    /** menu表記Listを追加
     * 
     * @param list menu表記List
     * @param listener リスナー
     */
    public void addMenuItemList( Vector<String> list,
                                 ActionListener listener ){

        for ( String item : list ){
            addMenuItem( item, listener, Pos.LAST );
        }

    }

    /** 文字列表記からMenuItem
     * 
     * @param title 抽出文字列
     * @return 抽出MenuItem
     */
    private JMenuItem getItem(String title){
        int cnt = this.getItemCount();
        for(int i = 0; i < cnt; i++){
            JMenuItem mi = this.getItem(i);
            if(mi.getText().equals(title)){
                return mi;
            }
        }

        return null;
    }

    /** リストmenu 削除ファイル確認
     * 
     * @param e menuEvent
     */
    private void recentMenuSelected(MenuEvent e) {

        int cnt = this.getItemCount();
        // Removals are collected and applied after the loop, since removing while iterating would
        // shift the indexes that the loop still walks up to cnt.
        Vector<JMenuItem> delList = new Vector<JMenuItem>();
        for (int i = 0; i < cnt; i++) {
            JMenuItem mi = this.getItem(i);
            // "//" で始まる項目はファイル確認しない
            if (mi.getText().startsWith("//")){
                continue;
            }
            File file = new File(mi.getText());
            
            logger.finest(file.getPath());

            // リストファイルが存在しないならリストから削除
            if(!file.exists()){
                delList.add(mi);
            }

        }

        for (JMenuItem mi : delList) {
            this.remove(mi);
        }
    }
}
