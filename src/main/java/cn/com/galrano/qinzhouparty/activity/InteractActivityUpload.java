package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plain_screen)
public class InteractActivityUpload extends BaseActivity {

    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.head_title)
    TextView head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        head_title.setText("互动上传");
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
