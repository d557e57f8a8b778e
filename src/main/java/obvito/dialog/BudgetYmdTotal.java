package obvito.dialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/*
 * 予算,日付ごとの収入、支出合計クラス
 *
 */
public class BudgetYmdTotal implements Serializable {

    /**
     * Same int-as-boolean rule as debtFlg: a nonzero value reads as true, and the setter stores 1
     * or 0.
     */
    private int negativeFlg; // マイナスフラグ

    private Date date; // 日付

    private BigDecimal income; // 収入

    private BigDecimal expense; // 支出

    public BudgetYmdTotal(int negativeFlg, Date date, BigDecimal income, BigDecimal expense) {
        this.negativeFlg = negativeFlg;
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }


    /**
     * @return the expense
     */
    public BigDecimal getExpense() {
        // A null sum reads as zero, so getBalance never meets a null.
        if (expense == null) {
            return new BigDecimal(0);
        }
        return expense;
    }

    /**
     * @param expense the expense to set
     */
    public void setExpense(BigDecimal expense) {
        this.expense = expense;
    }

    /**
     * @return the negativeFlg
     */
    public boolean getNegativeFlg() {
        return negativeFlg != 0;
    }

    /**
     * @param negativeFlg the negativeFlg to set
     */
    public void setNegativeFlg(boolean negativeFlg) {
        this.negativeFlg = negativeFlg ? 1 : 0;
    }

    /**
     * @return the income
     */
    public BigDecimal getIncome() {
        if (income == null) {
            return new BigDecimal(0);
        }
        return income;
    }

    /**
     * @param income the income to set
     */
    public void setIncome(BigDecimal income) {
        this.income = income;
    }

    public BigDecimal getBalance() {
        return getIncome().subtract(getExpense());
    }

    /**
     * Flips the sign of the balance when negativeFlg is set. For example, income 200 and expense
     * 500 give a balance of -300, returned as 300. Without the flag the balance is returned as is,
     * sign included.
     */
    BigDecimal getAbsBalance() {
        if (getNegativeFlg()) {
            return getBalance().negate();
        }
        return getBalance();
    }
}
