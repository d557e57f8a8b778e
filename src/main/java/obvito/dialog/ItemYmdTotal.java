package obvito.dialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/*
 * 費目,口座,予実,日付ごとの収入、支出合計クラス
 *
 */
public class ItemYmdTotal implements Serializable {

    private Integer id; // 費目ID

    /**
     * Same int-as-boolean rule as the other flags: a nonzero value reads as true, and the setter
     * stores 1 or 0.
     */
    private int expenseFlg; // 支出フラグ

    private String item; // 費目名

    private Integer accountId; // 口座ID

    private int budgetFlg; // 予算フラグ

    private Date date; // 日付

    private BigDecimal income; // 収入

    private BigDecimal expense; // 支出

    public ItemYmdTotal(Integer id, int expenseFlg, String item, Integer accountId,
            int budgetFlg, Date date, BigDecimal income, BigDecimal expense) {
        this.id = id;
        this.expenseFlg = expenseFlg;
        this.item = item;
        this.accountId = accountId;
        this.budgetFlg = budgetFlg;
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean getExpenseFlg() {
        return expenseFlg != 0;
    }

    public void setExpenseFlg(boolean expenseFlg) {
        this.expenseFlg = expenseFlg ? 1 : 0;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public boolean getBudgetFlg() {
        return budgetFlg != 0;
    }

    public void setBudgetFlg(boolean budgetFlg) {
        this.budgetFlg = budgetFlg ? 1 : 0;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getIncome() {
        // A null sum reads as zero, so getBalance never meets a null.
        if (income == null) {
            return new BigDecimal(0);
        }
        return income;
    }

    public void setIncome(BigDecimal income) {
        this.income = income;
    }

    public BigDecimal getExpense() {
        if (expense == null) {
            return new BigDecimal(0);
        }
        return expense;
    }

    public void setExpense(BigDecimal expense) {
        this.expense = expense;
    }

    public BigDecimal getBalance() {
        return getIncome().subtract(getExpense());
    }

    /**
     * Flips the sign of the balance for an expense item. For example, an expense item with
     * expense 500 has a balance of -500, returned as 500. An income item's balance is returned as
     * is, sign included.
     */
    BigDecimal getAbsBalance() {
        if (getExpenseFlg()) {
            return getBalance().negate();
        }
        return getBalance();
    }
}
