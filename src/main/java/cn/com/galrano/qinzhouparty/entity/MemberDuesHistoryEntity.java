/*
 * One dues payment record. Its private fields have no setters, so only reflection such as Gson
 * fills them, and their names must match the server keys.
 */
package cn.com.galrano.qinzhouparty.entity;

import java.math.BigDecimal;

/**
 * 党员的一条缴费记录
 */
public class MemberDuesHistoryEntity {

    //"yyyy-MM-ddTHH:mm:ss"，可能为空
    private String PayDatetime;
    private String TradeNo;
    private int PayYear;
    private int PayMonth;
    /**
     * BigDecimal keeps the amount exact, so 0.1 stays 0.1 instead of a binary approximation.
     */
    private BigDecimal TotalFee;
    //1 已缴未确认，2 已确认
    private int ManualPaySign;

    public String getPayDatetime() {
        return PayDatetime;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public int getPayYear() {
        return PayYear;
    }

    public int getPayMonth() {
        return PayMonth;
    }

    public BigDecimal getTotalFee() {
        return TotalFee;
    }

    /**
     * A missing ManualPaySign key leaves 0, which is neither of the listed values.
     */
    public int getManualPaySign() {
        return ManualPaySign;
    }
}
