/*
 * Keeps process-wide state in static fields, so any code can share the login, user, payment,
 * cashier and message data and the read/fetch flags without holding an instance. Setters only swap
 * references and use no locking.
 */
package cn.com.galrano.qinzhouparty.json;

import cn.com.galrano.qinzhouparty.entity.AppLoginEntity;
import cn.com.galrano.qinzhouparty.entity.CashierEntity;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;
import cn.com.galrano.qinzhouparty.entity.PayEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;

import java.util.List;

/**
 * 统一类，保存全局共享的实体和状态
 */
public class StoreParam {

	public static AppLoginEntity appLoginEntity;
	public static ErrorEntity errorEntity;
	public static UserEntity userEntity;
	public static PayEntity payEntity;
	/**
	 * Starts null until setMsgEntityList runs; that setter stores the caller's own list reference,
	 * so later changes the caller makes to that list show up here.
	 */
	public static List<MsgEntity> msgEntityList;
	public static CashierEntity cashierEntity;

	/**
	 * gridview 中的消息是否获取过
	 */
	public static boolean gvPageMsgGet = false;

	/***
	 * 消息是否已读
	 */
	public static boolean msgRead = false;

	public static AppLoginEntity getAppLoginEntity() {
		return appLoginEntity;
	}

	/**
	 * Each setter replaces the stored reference with no checks; passing null clears it, and
	 * getters return null before the first set.
	 */
	public static void setAppLoginEntity(AppLoginEntity appLoginEntity) {
		StoreParam.appLoginEntity = appLoginEntity;
	}

	public static ErrorEntity getErrorEntity() {
		return errorEntity;
	}

	public static void setErrorEntity(ErrorEntity errorEntity) {
		StoreParam.errorEntity = errorEntity;
	}

	public static UserEntity getUserEntity() {
		return userEntity;
	}

	public static void setUserEntity(UserEntity userEntity) {
		StoreParam.userEntity = userEntity;
	}

	public static PayEntity getPayEntity() {
		return payEntity;
	}

	public static void setPayEntity(PayEntity payEntity) {
		StoreParam.payEntity = payEntity;
	}

	public static List<MsgEntity> getMsgEntityList() {
		return msgEntityList;
	}

	public static void setMsgEntityList(List<MsgEntity> meList) {
		StoreParam.msgEntityList = meList;
	}

	public static void setMsgRead(boolean msgRead) {
		StoreParam.msgRead = msgRead;
	}

	public static void setGvPageMsgGet(boolean gvPageMsgGet) {
		StoreParam.gvPageMsgGet = gvPageMsgGet;
	}

	/** 推送 channelId */
	public static String channelId = "";

	/**
	 * This class declares no getter for cashierEntity, so readers use the public field directly.
	 */
	public static void setCashierEntity(CashierEntity cashierEntity) {
		StoreParam.cashierEntity = cashierEntity;
	}

}
