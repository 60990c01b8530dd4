package cn.com.galrano.qinzhouparty.entity;

/**
 * 服务器返回的数据对象（应用未读取其字段）
 */
public class PartyMemberEntity {
}
