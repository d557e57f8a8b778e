package obvito.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

/** 共通 import クラス
 *
 */
public class ImportData {
    // EntityManager
    private EntityManager eman ;
    // 挿入先table
    private String table;
    // ファイルのClass
    private Class<? extends Object> base ;
    // ファイル名
    private String fname;
    // headers 
    private String[] headers;

    /**タブ区切りファイル読み込み bulkInsert
     * 
     * @param eman EntityManager
     * @param table 挿入table
     * @param base ファイルのClass
     * @param fname ファイル名
     */
    public ImportData(EntityManager eman, String table,
                     Class<? extends Object> base,
                     String fname){

        this.eman = eman;
        this.table   = table;
        this.base    = base;
        this.fname   = fname;

    }

    /**
     * The first line of the resource names the columns. Each later line becomes one INSERT, with
     * the field text joined as written, so values must already be SQL literals.
     */
    public void insertData() throws IOException{
        InputStream ist = base.getResourceAsStream(fname);

        BufferedReader br = new BufferedReader(new InputStreamReader(ist,"UTF-8"));
        String line = br.readLine();
        headers = line.split("\t");

        // All rows go into one transaction, committed only after the last line is read. A failed
        // insert rolls it back, and the reader is closed either way.
        eman.getTransaction().begin();
        try {
            while((line = br.readLine()) != null){
                // split drops trailing empty fields, so a row ending in tabs yields fewer values
                // than headers.
                String[] cols = line.split("\t");
                execInsert(cols);
            }
            eman.getTransaction().commit();
        } finally {
            if (eman.getTransaction().isActive()) {
                eman.getTransaction().rollback();
            }
            br.close();
            ist.close();
        }
    }

    private void execInsert(String[] cols){
         // Example: headers "id\tname" and row "1\t'a'" give INSERT INTO t (id,name) VALUES
         // (1,'a').
         String sql =
            String.format("INSERT INTO %s (%s) VALUES (%s)",
            table,
            StringUtils.join(headers, ","),
            StringUtils.join(cols,",")
            );
        Query q = eman.createNativeQuery(sql);
        q.executeUpdate();
    }

}
