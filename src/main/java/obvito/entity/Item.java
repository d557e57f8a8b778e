/*
 * Maps one row of the item table through JPA, field by field, with two named queries that fetch an
 * item by id or by its income/expense and transfer flags. The int flag columns are offered to
 * callers as booleans, any nonzero value reading as true. The descriptions attached to an item are
 * read through its one-to-many collection, ordered by seq.
 */
package obvito.entity;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * 費目エンティティ
 */
@Entity
@Table(name = "item")
@NamedQueries({
    // Both flag parameters are compared against the int fields, so they must be bound with int
    // values such as 0 or 1, not the booleans the getters return.
    @NamedQuery(name = "Item.findById",
                query = "SELECT i FROM Item i WHERE i.id = :id"),
    @NamedQuery(name = "Item.findByTransferFlg",
                query = "SELECT i FROM Item i WHERE i.expenseFlg = :expenseFlg AND i.transferFlg = :transferFlg")})
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    // The mapping annotations sit on fields, so the provider reads and writes these fields
    // directly and the accessors below play no part in persistence.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    @Column(name = "item", nullable = false)
    private String item; // 費目名

    @Column(name = "expense_flg", nullable = false)
    private int expenseFlg; // 0:収入, 1:支出

    @Column(name = "transfer_flg", nullable = false)
    private int transferFlg; // 1:振替

    @Column(name = "seq", nullable = false)
    private int seq; // 表示順

    @Column(name = "disable", nullable = false)
    private int disable; // 無効フラグ

    /** No cascade: a description removed through the manager must stay removed at commit. */
    @OneToMany(mappedBy = "item")
    @OrderBy("seq")
    private Collection<Description> descriptionCollection;

    public Item() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean getExpenseFlg() {
        return expenseFlg != 0;
    }

    public void setExpenseFlg(boolean expenseFlg) {
        this.expenseFlg = expenseFlg ? 1 : 0;
    }

    public boolean getTransferFlg() {
        return transferFlg != 0;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean getDisable() {
        return disable != 0;
    }

    public void setDisable(boolean disable) {
        this.disable = disable ? 1 : 0;
    }

    public Collection<Description> getDescriptionCollection() {
        return descriptionCollection;
    }

    /**
     * The name behind a one-character mark and a space: "+ " for income, "- " for expense.
     */
    public String getMarkedItem() {
        // For example, an expense item named Food gives "- Food" and an income item named Salary
        // gives "+ Salary".
        return (getExpenseFlg() ? "- " : "+ ") + item;
    }

    @Override
    public String toString() {
        return "obvito.entity.Item[id=" + id + "]";
    }
}
