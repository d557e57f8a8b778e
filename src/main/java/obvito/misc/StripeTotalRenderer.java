/*
 * Cell renderer for a summary table that colours rows by the sign mark at the start of their
 * first-column title and underlines the cell under the mouse when it lies inside a link rectangle.
 * The renderer registers itself as mouse listener on the table it is given. mouseMoved and
 * mouseExited store the hovered row and column in shared fields and repaint the table, and
 * getTableCellRendererComponent then asks isLinkable whether the cell being drawn is that hovered
 * cell. Subclasses can override isLinkable to narrow which cells link.
 */
package obvito.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**ストライプ付き合計セルレンダラ
 * @see Rectangle
 */
public class StripeTotalRenderer extends DefaultTableCellRenderer 
                            implements MouseListener, MouseMotionListener  {

    // ResourceMap 
    private ResourceMap rsm;

    /**収入色1 */
    private Color incomeColor1;
    /**収入色2 */
    private Color incomeColor2;
    /**支出色1 */
    private Color expenseColor1;
    /**支出色2 */
    private Color expenseColor2;
    /**合計色1 */
    private Color totalColor1; 
    /**合計色2 */
    private Color totalColor2; 
    /**合計行Idx*/
    private int totalRowIdx;

    JTable table;

    /** リンク文字列Rectangle*/
    Rectangle  linkRect;

    /**
     * These hold the hovered cell, or -1 for both when the mouse is outside any cell or has left
     * the table.
     */
    int row = -1;
    int col = -1;

    /** constructor
     * 
     * @param table JTable
     * @param linkRect リンクセルRectangle
     * @param totalRowIdx 合計行idx
     * @see Rectangle
     */
    public StripeTotalRenderer(JTable table, Rectangle linkRect, int totalRowIdx){

        this.rsm = Application.getInstance(ObvitoApp.class).
                            getContext().getResourceMap(StripeTotalRenderer.class);

        this.incomeColor1 = rsm.getColor("incomeColor1");
        this.incomeColor2 = rsm.getColor("incomeColor2");
        this.expenseColor1 = rsm.getColor("expenseColor1");
        this.expenseColor2 = rsm.getColor("expenseColor2");

        this.totalColor1 = rsm.getColor("totalColor1");
        this.totalColor2 = rsm.getColor("totalColor2");

        this.totalRowIdx = totalRowIdx;

        this.table = table;
        // Registering here ties one renderer instance to one table, so hover state comes only from
        // that table.
        this.table.addMouseListener(this);
        this.table.addMouseMotionListener(this);

        this.linkRect = linkRect;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int col) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        if (isSelected) {
            this.setForeground(table.getSelectionForeground());
            this.setBackground(table.getSelectionBackground());
        } else {
            this.setForeground(table.getForeground());
            String title = (String)table.getValueAt(row,0);
            char mark = title.trim().charAt(0);

            // Rows above totalRowIdx alternate by parity, with even rows getting the "2" colour: a
            // '+' title on row 2 gets incomeColor2 and on row 3 gets incomeColor1, and any other
            // mark gets the expense pair. From totalRowIdx on, a '=' title gets totalColor2 and
            // the rest get totalColor1.
            if(row < totalRowIdx ){
                if(mark == '+'){
                    this.setBackground( (row%2 == 0) ? incomeColor2: incomeColor1);
                }else{
                    this.setBackground( (row%2 == 0) ? expenseColor2 : expenseColor1);
                }
            }else{
                if(mark == '='){
                    this.setBackground(totalColor2);
                }else{
                    this.setBackground(totalColor1);
                }
            }

        }

        // The tooltip is cleared on every render and set again only while a linkable cell is
        // drawn.
        table.setToolTipText("");
        if(value != null && value instanceof java.lang.String){
            if(isLinkable(row,col)){
                this.setText("<html><u>"+value);
                table.setToolTipText( rsm.getString("toolTipText.graphInfo") );
            }
        }

        return this;
    }
    
    /** リンク表示するセルか判定(マウス位置のセルでリンク範囲内)
     * 
     * @param row セルの行
     * @param col セルの列
     * @return true:リンク表示 ,false:リンクなし
     *  */
    public Boolean isLinkable(int row, int col){
        if(this.row != row || this.col != col ) return false;

        // linkRect is in cell units, with x as the column and y as the row: Rectangle(1, 0, 3, 5)
        // covers columns 1 to 3 and rows 0 to 4.
        if(linkRect.contains( col, row)){
            return true;
        }

        return false;
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        row = -1;
        col = -1;
        table.repaint();
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        java.awt.Point pt = e.getPoint();
        row = table.rowAtPoint(pt);
        col = table.columnAtPoint(pt);

         // rowAtPoint and columnAtPoint return -1 off the grid; both are reset together so that a
         // half-valid position never matches a cell.
         if(row < 0 || col < 0 ){
            row = -1;
            col = -1;
         }

        table.repaint();
    }

}
