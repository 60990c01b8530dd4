/*
 * Declares one permission name string constant, nested under a class named permission.
 */
package cn.com.galrano.qinzhouparty;

public final class Manifest {
    public static final class permission {
        public static final String qinzhouparty="baidu.push.permission.WRITE_PUSHINFOPROVIDER.cn.com.gxi.qinzhouparty";
    }
}
