/*
 * Keeps activities registered through addActivity in a static stack and finishes all of them in
 * AppExit. The lazily created singleton only gives access to that static state.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用内Activity管理：保存启动过的Activity，退出时全部关闭
 */
public class AppManager {

    /**
     * Static, so it lives as long as the process; registered activities stay referenced until
     * AppExit clears the stack.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 退出应用：关闭所有保存的Activity
     */
    public void AppExit(Context context) {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, because removing entries during the for-each would make the
        // fail-fast iterator throw ConcurrentModificationException.
        activityStack.clear();
    }
}
