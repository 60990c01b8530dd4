/*
 * Screen that shows the news editing layout through xUtils injection and only wires the header
 * back button to close itself.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.galrano.qinzhouparty.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_news)
public class EditNewsActivity extends BaseActivity{

    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate because the injection there fills bar_back_btn.
        bar_back_btn_OnClickListener();
    }

    private void bar_back_btn_OnClickListener(){
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
