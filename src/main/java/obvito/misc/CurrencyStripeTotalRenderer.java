/*
 * Renders BigDecimal amounts in a striped summary table, reusing StripeTotalRenderer for row
 * colours and hover tracking and then replacing the text with the formatted amount. Negative
 * amounts turn red, a zero amount becomes an empty cell, and an amount under the mouse inside the
 * link rectangle is underlined and given the graph tooltip. The overridden isLinkable narrows
 * links to rows whose first-column title starts with '+' or '-', and because the base renderer
 * calls isLinkable too, that rule also applies to its string cells.
 */
package obvito.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import javax.swing.JTable;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * 通貨表示 ストライプ付き合計セルレンダラ
 * @see DecimalFormat
 * @see Rectangle
 */
public class CurrencyStripeTotalRenderer extends StripeTotalRenderer{

    // ResourceMap 
    private ResourceMap rsm;
    private Logger logger = Logger.getLogger("obvito");
    DecimalFormat formatter ;

    /** constructor
     * 
     * @param table JTable
     * @param linkRect リンクセルRectangle
     * @param formatter DecimalFormat
     * @param totalRowIdx 合計行idx
     * @see DecimalFormat
     * @see Rectangle
     */
    public CurrencyStripeTotalRenderer(JTable table, Rectangle linkRect, DecimalFormat formatter, int totalRowIdx){
        super(table,linkRect,totalRowIdx);

        // The resource map is looked up for the runtime class, so a subclass reads its tooltip
        // text from its own resources.
        ObvitoApp app = Application.getInstance(ObvitoApp.class);
        rsm = app.getContext().getResourceMap(getClass());

        this.setHorizontalAlignment(RIGHT);
        this.formatter = formatter;

    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int col) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        table.setToolTipText("");

        if(value == null || !(value instanceof BigDecimal)){
            return this;
        }
        BigDecimal n = (BigDecimal)(value);

        // Set after the super call so red wins over the foreground chosen there, selected rows
        // included.
        if(n.compareTo(BigDecimal.ZERO) < 0){
            this.setForeground(Color.RED);
        }
     
        if(n.equals(BigDecimal.ZERO)) {
            this.setText("");
        }else{
            if(isLinkable(row,col)){
                // The "<html><u>" prefix makes the label render as HTML with the amount
                // underlined.
                this.setText("<html><u>"+formatter.format(n));
                table.setToolTipText( rsm.getString("toolTipText.graphInfo") );
            }else{
                this.setText(formatter.format(n));
            }
        }

        return this;
    }
    
    /** リンク表示するセルか判定
     * 
     * @param row セルの行
     * @param col セルの列
     * @return true:リンク表示 ,false:リンクなし
     *  */
    @Override
    public Boolean isLinkable(int row, int col){

        // The base check comes first: the cell must be the hovered one and lie inside linkRect.
        if(! super.isLinkable(row, col)) return false;
         
        String title = (String)table.getValueAt(row,0);
        char mark = title.trim().charAt(0);
        if( mark != '+' && mark != '-') return false ;

        
        return true;
    }

}
