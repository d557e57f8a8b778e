/*
 * Log formatter that keeps SimpleFormatter's full layout above FINE and prints only the message
 * for FINE and finer levels.
 */
package obvito.misc;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * kakeibo用logger format
 */
public class DebugFormatter extends SimpleFormatter{


    /**
     * Constructor
     */
    public DebugFormatter(){
        super();
    }

    /** 書式化 フォーマット
     * 
     * @param record 記録
     * @return フォーマット
     */
    @Override
    public String format(LogRecord record){
        // For example, INFO (800) exceeds FINE (500) and gets the full layout, while FINE, FINER
        // and FINEST fall through to the short form.
        if( record.getLevel().intValue() > Level.FINE.intValue()){
            return super.format(record);
        }

        StringBuffer buf = new StringBuffer();
        String crlf = System.getProperty("line.separator");

        buf.append(record.getMessage());
        buf.append(crlf);

        return buf.toString();
    }


}
