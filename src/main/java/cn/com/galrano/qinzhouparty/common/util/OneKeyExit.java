/*
 * Two-press exit timer: doExitInOneSecond arms it, and isExit is true for the next 1000 ms.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.os.SystemClock;

/**
 * 按两次返回键退出：doExitInOneSecond()后一秒内isExit()为true
 */
public class OneKeyExit {

    private boolean armed;
    private long armedTime;

    public boolean isExit() {
        // uptimeMillis does not follow wall-clock changes. armed is never reset, so only the
        // elapsed time ends the window.
        return armed && SystemClock.uptimeMillis() - armedTime < 1000;
    }

    public void doExitInOneSecond() {
        armed = true;
        armedTime = SystemClock.uptimeMillis();
    }
}
