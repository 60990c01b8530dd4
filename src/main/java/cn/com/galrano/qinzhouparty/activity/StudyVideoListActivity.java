/*
 * Reuses the whole EditNewsActivity screen and only changes the header text, after the parent's
 * onCreate has set up the views.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;

/**
 * 学习视频：同EditNewsActivity，标题栏（返回）和页面标题
 */
public class StudyVideoListActivity extends EditNewsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.head_title)).setText("学习视频");
    }
}
