/*
 * One member's row in a payee's monthly dues list. Its private fields have no setters, so only
 * reflection such as Gson fills them, and their names must match the server keys.
 */
package cn.com.galrano.qinzhouparty.entity;

import java.math.BigDecimal;

/**
 * 收款人查看的某月某党员缴费情况
 */
public class TradeListItemByCashierEntity {

    private int PartyMemberID;
    private String Name;
    private String MobileNum;
    /**
     * BigDecimal keeps the amount exact rather than a binary approximation.
     */
    private BigDecimal TotalFee;
    //0 未缴，1 已缴未确认，2 已确认
    private int ManualPaySign;
    private String PayTime;
    private String ConfirmTime;

    public int getPartyMemberID() {
        return PartyMemberID;
    }

    public String getName() {
        return Name;
    }

    public String getMobileNum() {
        return MobileNum;
    }

    public BigDecimal getTotalFee() {
        return TotalFee;
    }

    /**
     * A missing ManualPaySign key leaves 0, which reads as unpaid.
     */
    public int getManualPaySign() {
        return ManualPaySign;
    }

    public String getPayTime() {
        return PayTime;
    }

    public String getConfirmTime() {
        return ConfirmTime;
    }
}
