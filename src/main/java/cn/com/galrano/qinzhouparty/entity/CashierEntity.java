/*
 * Payee record: name, mobile number and three payment account strings. The fields are private with
 * no setters or constructor, so only reflection such as Gson can fill them; the capitalised names
 * must match the JSON keys.
 */
package cn.com.galrano.qinzhouparty.entity;

/**
 * 党组织的收款人及其收款账户
 */
public class CashierEntity {

    private String Name;
    private String MobileNum;
    private String AliPayAccount;
    private String WeixinAccount;
    private String BestPayAccount;

    public String getName() {
        return Name;
    }

    public String getMobileNum() {
        return MobileNum;
    }

    public String getAliPayAccount() {
        return AliPayAccount;
    }

    public String getWeixinAccount() {
        return WeixinAccount;
    }

    public String getBestPayAccount() {
        return BestPayAccount;
    }
}
