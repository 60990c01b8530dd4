/*
 * Holds the logged-in party member's profile, dues and payment status as fields with getters only
 * and no setters. The tests obtain a filled instance from the login reply's UserBean and store it
 * with StoreParam.setUserEntity.
 */
package cn.com.galrano.qinzhouparty.entity;

import java.math.BigDecimal;

/**
 * 登录用户（党员）
 */
public class UserEntity {

    private int PartyMemberID;
    private String Name;
    private String MobileNum;
    private int PartyOrgID;
    private String PartyOrgName;
    //每月党费
    private BigDecimal PartyMembershipDues;
    //本月是否已缴费
    private boolean PaySign;
    //可用的缴费方式，如 "1234"
    private String PaymentMethodStr;
    //头像地址
    private String FaceImgPath;

    public int getPartyMemberID() {
        return PartyMemberID;
    }

    public String getName() {
        return Name;
    }

    public String getMobileNum() {
        return MobileNum;
    }

    public int getPartyOrgID() {
        return PartyOrgID;
    }

    public String getPartyOrgName() {
        return PartyOrgName;
    }

    /**
     * BigDecimal keeps the reply's scale, so 30.00 and 30 are not equal under equals.
     */
    public BigDecimal getPartyMembershipDues() {
        return PartyMembershipDues;
    }

    public boolean getPaySign() {
        return PaySign;
    }

    public String getPaymentMethodStr() {
        return PaymentMethodStr;
    }

    public String getFaceImgPath() {
        return FaceImgPath;
    }

    @Override
    public String toString() {
        // Leaves out the pay sign, organisation ID, payment methods and face image path.
        return "{PartyMemberID: " + PartyMemberID + ",Name: " + Name + ",MobileNum: " + MobileNum +
                ",PartyOrgName: " + PartyOrgName + ",PartyMembershipDues: " + PartyMembershipDues + "}";
    }
}
