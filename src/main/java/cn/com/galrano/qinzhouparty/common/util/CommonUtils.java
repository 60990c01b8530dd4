package cn.com.galrano.qinzhouparty.common.util;

/**
 * Double-click guard backed by one static timestamp that all callers share.
 */
public class CommonUtils {

    private static long lastClickTime;

    /**
     * 防止重复点击：距上次调用不足800毫秒时返回true
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        lastClickTime = time;
        // Each call records the time, even when it returns true. Calls at 1000 and 1500 ms give
        // 500, so true. A negative gap after a clock change counts as not fast.
        return interval >= 0 && interval < 800;
    }
}
