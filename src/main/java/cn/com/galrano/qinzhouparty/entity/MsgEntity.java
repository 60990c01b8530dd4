/*
 * A message parsed from JSON and read through getters. Its private fields have no setters, so
 * their names must match the server keys.
 */
package cn.com.galrano.qinzhouparty.entity;

/**
 * 消息
 */
public class MsgEntity {

    private int MsgID;
    private String SendName;
    private int MessageTypeID;
    private String Content;
    //"yyyy-MM-ddTHH:mm:ss"
    private String CreateTime;
    //0 未读，1 已读
    private int ReadStatus;

    public int getMsgID() {
        return MsgID;
    }

    public String getSendName() {
        return SendName;
    }

    public int getMessageTypeID() {
        return MessageTypeID;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    /**
     * A missing ReadStatus key leaves the int at 0, so the message counts as unread.
     */
    public int getReadStatus() {
        return ReadStatus;
    }
}
