/*
 * Checks a transfer made in the main window: a Transfer out record on Wallet to Bank appears on
 * both accounts' tables, and the two Detail entities stored in the database each point at the
 * other. Setup launches the application once and fixes the date.
 */
package obvito;

import static obvito.UiTestSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JComboBox;

import obvito.entity.Detail;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransferTest {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        setDate(date(2030, 4, 5));
    }

    @Test
    public void transferPutsLinkedHalvesOnBothAccounts() throws Exception {
        selectAccount("Wallet");
        selectItem("Transfer out");
        // The description list offers the other accounts only.
        assertEquals("[Bank, Credit card]", edt(() -> {
            JComboBox<?> box = main("descComboBox");
            StringBuilder s = new StringBuilder("[");
            for (int i = 0; i < box.getItemCount(); i++) {
                s.append(i > 0 ? ", " : "").append(box.getItemAt(i));
            }
            return s.append("]").toString();
        }));
        // The description chosen, Bank, names the account receiving the transfer.
        addRecord("Transfer out", "Bank", "to savings", "5000");

        List<List<Object>> wallet = detailRows();
        assertEquals(1, wallet.size());
        assertEquals("Bank", wallet.get(0).get(3));
        // Wallet shows the 5000 as an expense in column 5; Bank below shows it as income in column
        // 4, with Wallet as the description.
        assertEquals(0, new BigDecimal(5000).compareTo((BigDecimal) wallet.get(0).get(5)));

        selectAccount("Bank");
        List<List<Object>> bank = detailRows();
        assertEquals(1, bank.size());
        assertEquals("Transfer in", bank.get(0).get(2));
        assertEquals("Wallet", bank.get(0).get(3));
        assertEquals(0, new BigDecimal(5000).compareTo((BigDecimal) bank.get(0).get(4)));

        // Reads the application's database straight through JPA rather than through the window.
        EntityManager em = openDb(firstDb());
        List<Detail> ds = em.createQuery("SELECT d FROM Detail d", Detail.class).getResultList();
        // This is the only record the class adds, so exactly two Details exist; whichever order
        // the query returns, each one's transferDetail is the other.
        assertEquals(2, ds.size());
        assertEquals(ds.get(1).getId(), ds.get(0).getTransferDetail().getId());
        assertEquals(ds.get(0).getId(), ds.get(1).getTransferDetail().getId());
        em.close();
    }
}
