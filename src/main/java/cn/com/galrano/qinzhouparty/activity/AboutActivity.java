/*
 * About screen. It titles the page, shows the installed version name and lets the back arrow close
 * the screen.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.head_title)
    TextView head_title;
    @ViewInject(R.id.about_version_tv)
    TextView about_version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        head_title.setText("关于我们");
        try {
            // Reads the versionName of this app's own package and prefixes it, so "1.2" is shown
            // as "版本 1.2".
            about_version_tv.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is a checked exception and must be caught; the label is then
            // left empty.
            about_version_tv.setText("");
        }
        bar_back_btn_OnClickListener();
    }

    private void bar_back_btn_OnClickListener() {
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
