/*
 * Static helper that shows a single-button alert. The 确定 button has a null listener, so tapping it
 * only closes the dialog.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * 只有“确定”按钮的提示框
     */
    public static void AlertDialogWithPositiveButton(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create().show();
    }
}
