/*
 * Table cell renderer that shows Date values as text in the pattern read from the "dateFormat"
 * resource, keeping StripeRenderer's striping; any other value passes to the base class unchanged.
 */
package obvito.misc;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import obvito.ObvitoApp;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Date表示テーブルセルレンダラ
 */
public class DateRenderer extends StripeRenderer{

    // ResourceMap
    private ResourceMap rsm = Application.getInstance(ObvitoApp.class).
                        getContext().getResourceMap(DateRenderer.class);

    private String format = rsm.getString("dateFormat");

    /**
     * Constructor
     */
    public DateRenderer(){
        // The plain constructor uses white for even rows.
        this(Color.WHITE);
    }

    /** Constructor
     * 
     * @param evenColor even時の色
     * @see Color
     */
    public DateRenderer(Color evenColor){
        super(evenColor);
    }


    @Override
    protected void setValue(Object value) {
        if ((value != null) && (value instanceof Date)){
            Date dateValue = (Date)value;
            // A new SimpleDateFormat is built on each call from the pattern fixed at construction.
            DateFormat formatter = new SimpleDateFormat(format);
            value =  formatter.format(dateValue);
        }

        super.setValue(value);
    }

}
