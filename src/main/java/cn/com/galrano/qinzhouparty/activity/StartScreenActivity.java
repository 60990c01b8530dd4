/*
 * Splash screen. After 2000 ms it opens LoginActivity when StoreParam holds no user, and
 * MainBottomNavActivity otherwise. It then finishes itself.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.xutils.view.annotation.ContentView;

/**
 * 启动页：显示logo和应用名，稍后进入登录页（未登录）或主页（已登录）
 */
@ContentView(R.layout.activity_start_screen)
public class StartScreenActivity extends BaseActivity {

    /**
     * Created during construction on the main thread, so it posts to the main looper and the
     * Runnable may start activities.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StoreParam.getUserEntity() == null) {
                    IntentUtils.startActivity(StartScreenActivity.this, LoginActivity.class);
                } else {
                    IntentUtils.startActivity(StartScreenActivity.this, MainBottomNavActivity.class);
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return to it.
                finish();
            }
        }, 2000);
    }
}
