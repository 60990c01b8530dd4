/*
 * Loads the page named by the "url" extra into the SDK WebView, turns on JavaScript, keeps link
 * navigation inside the view and closes when the back arrow is tapped.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.galrano.qinzhouparty.R;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 显示extra "url"的网页
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.web_view_content)
    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browser.loadUrl(getIntent().getStringExtra("url"));
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient());   //页面内链接仍在本页打开
        // The arrow finishes the activity directly; it does not step back through the WebView's
        // own page history first.
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
