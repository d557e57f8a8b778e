/*
 * BigDecimal cell editor that selects its text on each click. On a double click it opens a
 * CalcDialog seeded with the current value, copies the dialog's value back when the dialog returns
 * non-zero, and then ends editing.
 */
package obvito.misc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import obvito.dialog.CalcDialog;

/**
 * 検算BigDecimalCellEditor
 * @see CalcDialog
 */
public class VerifyTextFieldEditor extends BigDecimalTextFieldEditor {

    private CalcDialog calc;

    public VerifyTextFieldEditor(CalcDialog calc){

        super();
        this.calc = calc;

        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                vefiryMouseClicked(evt);
            }
        });

    }

    private void vefiryMouseClicked(MouseEvent evt) {

        this.selectAll();
        if (evt.getClickCount() != 2) {
            return;
        }
        
        // 2回クリック時 電卓ダイアログ表示
        
         String strNum = this.getText();
       
        calc.setMode(1);
        // The text must parse as a BigDecimal; otherwise the constructor throws
        // NumberFormatException before the dialog opens.
        int selected = calc.showOpenDialog(new BigDecimal(strNum));
        
        if ( selected != 0) {
            this.setText(calc.getValue().toString());
        }     
        
        stopCellEditing();
    }

}
