/*
 * Maps a row of the account table, with a named query that looks accounts up by name and a result
 * mapping for native queries that return account columns together with income and expense totals.
 * Its list label marks assets and debts with a sign.
 */
package obvito.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.Entity;
import javax.persistence.EntityResult;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;

/**
 * 口座エンティティ
 * <pre>
 *  Flags are stored as int columns and exposed as boolean, so queries bind them with 0 or 1.
 * </pre>
 */
@Entity
@Table(name = "account")
@NamedQueries({
    // Matches the whole name exactly; the column is not declared unique, so the query can return
    // more than one row.
    @NamedQuery(name = "Account.findByAccount",
                query = "SELECT a FROM Account a WHERE a.account = :account")})
@SqlResultSetMapping(name = "AcctBalance",
    entities = @EntityResult(entityClass = Account.class),
    columns = {@ColumnResult(name = "income"), @ColumnResult(name = "expense")})
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    // Assigned by the database's identity column on insert, so it stays null for a new account
    // until it is written.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    @Column(name = "account", nullable = false)
    private String account; // 口座名

    @Column(name = "seq", nullable = false)
    private int seq; // 表示順

    @Column(name = "debt_flg", nullable = false)
    private int debtFlg; // 負債フラグ

    @Column(name = "disable", nullable = false)
    private int disable; // 無効フラグ

    public Account() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    // Any nonzero column value reads as a debt.
    public boolean getDebtFlg() {
        return debtFlg != 0;
    }

    public void setDebtFlg(boolean debtFlg) {
        this.debtFlg = debtFlg ? 1 : 0;
    }

    public boolean getDisable() {
        return disable != 0;
    }

    public void setDisable(boolean disable) {
        this.disable = disable ? 1 : 0;
    }

    /**
     * The name behind a one-character mark and a space: "+ " for an asset, "- " for a debt.
     */
    public String getMarkedAccount() {
        // For example a debt account named Card gives "- Card".
        return (getDebtFlg() ? "- " : "+ ") + account;
    }

    @Override
    public String toString() {
        return "obvito.entity.Account[id=" + id + "]";
    }
}
