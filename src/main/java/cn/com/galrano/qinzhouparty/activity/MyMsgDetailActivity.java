/*
 * Shows a message passed in intent extras and reports it as read. onCreate fills the sender, time
 * and content views from the extras, then posts a SetMsgReadStatus JSON-RPC call that carries the
 * MsgID extra and the logged-in member's ID. The reply is only logged. The back arrow closes the
 * screen.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.MsgReadStatusBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息详情：显示消息并通知服务器该消息已读
 */
@ContentView(R.layout.activity_my_msg_detail)
public class MyMsgDetailActivity extends BaseActivity {
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.head_title)
    TextView head_title;
    @ViewInject(R.id.msg_detail_send_name)
    TextView msg_detail_send_name;
    @ViewInject(R.id.msg_detail_create_time)
    TextView msg_detail_create_time;
    @ViewInject(R.id.msg_detail_content)
    TextView msg_detail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put extras on the intent: getExtras() returns null when there are none,
        // and the getString calls below would then throw NullPointerException.
        Bundle extras = getIntent().getExtras();
        head_title.setText("消息详情");
        msg_detail_send_name.setText(extras.getString("SendName"));
        msg_detail_create_time.setText(extras.getString("CreateTime"));
        msg_detail_content.setText(extras.getString("Content"));
        // getInt returns 0 when MsgID is absent, so the server would then be told that message 0
        // was read.
        setMsgReadStatus(extras.getInt("MsgID"));
        bar_back_btn_OnClickListener();
    }

    //设置消息已读
    private void setMsgReadStatus(int msgID) {
        Params params = new Params();
        params.method = "SetMsgReadStatus";
        // Values are sent as strings in key,value order. getUserEntity() is dereferenced directly,
        // so a user must already be stored before this screen opens.
        params.params = StringUtils.createDataRequestJsonObject(
                "PartyMemberID", String.valueOf(StoreParam.getUserEntity().getPartyMemberID()),
                "MsgID", String.valueOf(msgID));
        // Fire-and-forget: the screen neither waits for the reply nor reacts to a failure, and
        // both outcomes only reach the log.
        XUtil.Post(params, new MyCallBack<MsgReadStatusBean>() {
            @Override
            public void onSuccess(MsgReadStatusBean result) {
                super.onSuccess(result);
                Log.i("SetMsgReadStatus", result.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("SetMsgReadStatus-err", ex.toString());
            }
        });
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
