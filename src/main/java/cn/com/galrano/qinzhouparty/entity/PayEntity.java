/*
 * Payment reply holding a trade number; toString renders it as {TradeNo: value}, with null when
 * absent.
 */
package cn.com.galrano.qinzhouparty.entity;

/**
 * 缴费交易号
 */
public class PayEntity {

    private String TradeNo;

    public String getTradeNo() {
        return TradeNo;
    }

    @Override
    public String toString() {
        return "{TradeNo: " + TradeNo + "}";
    }
}
