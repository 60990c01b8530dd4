/*
 * Immutable holder for one error message, set at construction and read through getErrMsg.
 */
package cn.com.galrano.qinzhouparty.entity;

/**
 * 要提示给用户的错误信息
 */
public class ErrorEntity {

    private String ErrMsg;

    public ErrorEntity(String errMsg) {
        this.ErrMsg = errMsg;
    }

    public String getErrMsg() {
        return ErrMsg;
    }
}
