package obvito.dialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/*
 * 口座,日付ごとの収入、支出合計クラス
 *
 */
public class AcctYmdTotal implements Serializable {

    private Integer id; // 口座ID

    private String account; // 口座名

    private int seq; // 表示順

    /**
     * Stored as an int but exposed as a boolean. Any nonzero value passed to the constructor reads
     * as true, and setDebtFlg writes back 1 or 0.
     */
    private int debtFlg; // 負債フラグ

    private Date date; // 日付

    private BigDecimal income; // 収入

    private BigDecimal expense; // 支出

    public AcctYmdTotal(Integer id, String account, int seq, int debtFlg, Date date, BigDecimal income, BigDecimal expense) {
        this.id = id;
        this.account = account;
        this.seq = seq;
        this.debtFlg = debtFlg;
        this.date = date;
        this.income = income;
        this.expense = expense;
    }

    @Override
    public String toString() {
        // This prints the raw fields, so a missing income or expense shows as "null" here while
        // the getters report 0.
        String str = "{";
        str += "id=" + id;
        str += ", account=" + account;
        str += ", seq=" + seq;
        str += ", debtFlg=" + debtFlg;
        str += ", date=" + date;
        str += ", income=" + income;
        str += ", expense=" + expense;
        str += "}";
        return str;
    }

    /**
     * @return the account
     */
    public String getAccount() {
        return account;
    }

    /**
     * @param account the account to set
     */
    public void setAccount(String account) {
        this.account = account;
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
     * @return the debtFlg
     */
    public boolean getDebtFlg() {
        return debtFlg != 0;
    }

    /**
     * @param debtFlg the debtFlg to set
     */
    public void setDebtFlg(boolean debtFlg) {
        this.debtFlg = debtFlg ? 1 : 0;
    }

    /**
     * @return the expense
     */
    public BigDecimal getExpense() {
        // A null sum reads as zero, so getBalance can always subtract.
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
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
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

    /**
     * @return the seq
     */
    public int getSeq() {
        return seq;
    }

    /**
     * @param seq the seq to set
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Income minus expense, with nulls read as zero. For example, income null and expense 300 give
     * -300.
     */
    public BigDecimal getBalance() {
        return getIncome().subtract(getExpense());
    }

}
