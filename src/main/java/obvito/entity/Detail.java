/*
 * Maps a row of the detail table, one dated entry for an account and an item, flagged as budget or
 * actual. Amounts live in two nullable columns, and getAmmount folds them into one signed value;
 * the balance field is for display only and is never stored.
 */
package obvito.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 明細エンティティ
 * <pre>
 *  One record holds either an income or an expense. The two halves of a transfer point at each
 *  other through transferDetail.
 * </pre>
 */
@Entity
@Table(name = "detail")
public class Detail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in by the database on insert; with no setter, a new record's id is null until
     * written.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Integer id;

    /**
     * Every record needs an account and, below, an item; neither join column accepts null.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "account_id", nullable = false)
    private Account account;

    @ManyToOne(optional = false)
    @JoinColumn(name = "item_id", nullable = false)
    private Item item;

    @Column(name = "ymd", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date ymd; // 日付

    /**
     * Orders records that share the same date.
     */
    @Column(name = "seq", nullable = false)
    private int seq; // 日付内の表示順

    @Column(name = "description")
    private String description; // 摘要、振替の場合は相手口座名

    @Column(name = "memo")
    private String memo;

    @Column(name = "income")
    private BigDecimal income; // 収入

    @Column(name = "expense")
    private BigDecimal expense; // 支出

    @Column(name = "budget_flg", nullable = false)
    private int budgetFlg; // 0:実績, 1:予算

    /**
     * Nullable, so only transfers carry a partner; each half stores its own reference, so linking
     * both ways takes setting it on both records.
     */
    @OneToOne
    @JoinColumn(name = "transfer_detail_id")
    private Detail transferDetail; // 振替の相手明細

    /**
     * Not mapped to any column: it is empty after a load and holds only what a caller sets, such
     * as a running total.
     */
    @Transient
    private BigDecimal balance; // 表示用の残高

    public Detail() {
    }

    public Integer getId() {
        return id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Date getYmd() {
        return ymd;
    }

    public void setYmd(Date ymd) {
        this.ymd = ymd;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public BigDecimal getIncome() {
        return income;
    }

    public void setIncome(BigDecimal income) {
        this.income = income;
    }

    public BigDecimal getExpense() {
        return expense;
    }

    public void setExpense(BigDecimal expense) {
        this.expense = expense;
    }

    /**
     * Any nonzero column value reads as budget.
     */
    public boolean getBudgetFlg() {
        return budgetFlg != 0;
    }

    public void setBudgetFlg(boolean budgetFlg) {
        this.budgetFlg = budgetFlg ? 1 : 0;
    }

    public Detail getTransferDetail() {
        return transferDetail;
    }

    public void setTransferDetail(Detail transferDetail) {
        this.transferDetail = transferDetail;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * Income minus expense, an empty side read as 0. For example, an expense of 500 gives -500.
     */
    public BigDecimal getAmmount() {
        // A fresh zero stands in for a missing side, so neither field is changed; for example
        // income 1000 and no expense give 1000.
        BigDecimal in = (income == null) ? new BigDecimal(0) : income;
        BigDecimal out = (expense == null) ? new BigDecimal(0) : expense;
        return in.subtract(out);
    }

    @Override
    public String toString() {
        // Shows only the id, so unsaved records all print with id null.
        return "obvito.entity.Detail[id=" + id + "]";
    }
}
