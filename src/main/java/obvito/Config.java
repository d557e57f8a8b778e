/*
 * Holds the user's interface settings and number-format settings in one Serializable object. These
 * cover combo box selections, column widths, panel visibility, the current database path and a
 * list of recently opened databases. The constructor reads its defaults from the resource map of
 * the running ObvitoApp. The decimal formatter truncates rather than rounds. Its pattern is
 * rebuilt from the base pattern and the decimal-place count on each getDecimalFormatter call, so a
 * count set with setDecomalPlase takes effect on the next call.
 */
package obvito;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

public class Config implements Serializable {

    private Logger logger = Logger.getLogger("obvito");

    /**
     * Resource map for this class: it supplies the DecimalPlace.default count and the
     * BaseNumPattern string.
     */
    private ResourceMap rsm;
    
    /**
     * Digits shown after the decimal point; zero or less adds no fraction part to the pattern.
     */
    private int decimalPlase;
    
    /** 表示形式用 */
    private DecimalFormat formatter;

    /** 直前の、予算コンボボックスの選択インデックス */
    private int budgetComboBoxIndex;
    
    /** 直前の、月コンボボックスの選択インデックス */
    private int periodComboBoxIndex;

    /** 直前の、補助コンボボックスの選択インデックス */
    private int itemComboBoxIndex;

    /** 直前のテーブルの勘定科目列の幅 */
    private int prevColAccountWidth;

    /** 直前のテーブルの残高列の幅 */
    private int prevColBalanceWidth;
    
    /** ツールバー表示？ */
    private boolean viewToolBar;

    /** 確認パネル表示？ */
    private boolean viewVerifyPanel;
    
    /** 直前に開いたdbファイル */
    private String currentDbPath;

    /** dbファイルを最近開いた順に管理するメニューアイテム */
    private Vector<String> recentDbMenuItems;

    /**
     * Must run after the ObvitoApp instance exists, because the resource map is taken from its
     * context.
     */
    public Config() {
        super();
        ObvitoApp app = Application.getInstance(ObvitoApp.class);
        ApplicationContext ac = app.getContext();
        rsm = ac.getResourceMap(getClass());
        
        formatter = (DecimalFormat)DecimalFormat.getNumberInstance();
        // 丸めモードを「切り捨て」にする
        formatter.setRoundingMode(RoundingMode.DOWN);
        // Only the count is stored here; the pattern is applied later, in applyFormat.
        setDecomalPlase(rsm.getInteger("DecimalPlace.default"));
        
        budgetComboBoxIndex     = 0;
        periodComboBoxIndex     = 0;
        itemComboBoxIndex       = 0;
        prevColAccountWidth = 100;
        prevColBalanceWidth = 100;
        viewToolBar = true;
        viewVerifyPanel = true;
        currentDbPath = "";
        // Starts empty rather than null, and the setter asserts non-null when assertions are
        // enabled.
        recentDbMenuItems = new Vector<String>();
    }

    public int getBudgetComboBoxIndex() {
        return budgetComboBoxIndex;
    }

    public void setBudgetComboBoxIndex(int budgetComboBoxIndex) {
        this.budgetComboBoxIndex = budgetComboBoxIndex;
    }

    public String getCurrentDbPath() {
        return currentDbPath;
    }

    public void setCurrentDbPath(String currentDbPath) {
        this.currentDbPath = currentDbPath;
    }

    public int getItemComboBoxIndex() {
        return itemComboBoxIndex;
    }

    public void setItemComboBoxIndex(int itemComboBoxIndex) {
        this.itemComboBoxIndex = itemComboBoxIndex;
    }

    public int getPeriodComboBoxIndex() {
        return periodComboBoxIndex;
    }

    public void setPeriodComboBoxIndex(int periodComboBoxIndex) {
        this.periodComboBoxIndex = periodComboBoxIndex;
    }

    public int getPrevColAccountWidth() {
        return prevColAccountWidth;
    }

    public void setPrevColAccountWidth(int prevColAccountWidth) {
        this.prevColAccountWidth = prevColAccountWidth;
    }

    public int getPrevColBalanceWidth() {
        return prevColBalanceWidth;
    }

    public void setPrevColBalanceWidth(int prevColBalanceWidth) {
        this.prevColBalanceWidth = prevColBalanceWidth;
    }

    public Vector<String> getRecentDbMenuItems() {
        return recentDbMenuItems;
    }

    public void setRecentDbMenuItems(Vector<String> recentMenuItems) {
        // With assertions disabled, null is stored as given.
        assert recentMenuItems != null : "recentMenuItemsはNULLではいけない！";
        this.recentDbMenuItems = recentMenuItems;
    }

    public boolean isViewToolBar() {
        return viewToolBar;
    }

    public void setViewToolBar(boolean viewToolBar) {
        this.viewToolBar = viewToolBar;
    }

    public boolean isViewVerifyPanel() {
        return viewVerifyPanel;
    }

    public void setViewVerifyPanel(boolean viewVerifyPanel) {
        this.viewVerifyPanel = viewVerifyPanel;
    }
    
    public int getDecomalPlase() {
        return decimalPlase;
    }

    public void setDecomalPlase(int decimalPlase) {
        this.decimalPlase = decimalPlase;
    }
    
    /**
     * The same formatter instance is reconfigured and returned each time, so every holder of it
     * sees the latest pattern.
     */
    public DecimalFormat getDecimalFormatter() {
        applyFormat();
        return formatter;
    }

    private void applyFormat() {

        // Base pattern P with decimalPlase 2 becomes "P.00"; with DOWN rounding 1.239 then shows
        // two decimals as 1.23.
        String pattern = rsm.getString("BaseNumPattern");
        for(int i = 0; i < decimalPlase; i++) {
            // The point goes in once, before the first zero only.
            if (i == 0) {
                pattern += ".";
            }
            pattern += "0";
         }

        formatter.applyPattern(pattern);
    }
}
