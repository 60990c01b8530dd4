/*
 * Shows the member's message list and reloads it from the server each time the fragment resumes.
 * onResume posts a request for the first page of ten messages while a spinner dialog is shown. The
 * callback stores either the list or an error in StoreParam and sends what 3 or 4 to the handler.
 * On the main thread the handler closes the dialog and then either builds the list adapter from
 * the stored list or shows and clears the stored error; tapping an item reads its fields back from
 * the row's text views and opens the detail screen.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.MyMsgDetailActivity;
import cn.com.galrano.qinzhouparty.adapter.MyMessageListAdapter;
import cn.com.galrano.qinzhouparty.bean.MsgListBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.MsgEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_message)
public class MyMessageFragment extends BaseFragment{
    @ViewInject(R.id.list)
    ListView list;                          //消息列表
    private ProgressDialog m_pDialog;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserEntity userEntity = StoreParam.getUserEntity();
        // With no stored user, no request is sent and the list keeps whatever it showed before.
        if(userEntity != null){
            getServerMessage(userEntity);
        }
    }

    /**
     * 获取用户消息列表数据
     */
    private void getMyMsgList() {
        List<MsgEntity> msgEntitiesList = StoreParam.getMsgEntityList();
        // An empty stored list clears the adapter and shows a toast; otherwise a new adapter is
        // built from the stored list on every refresh.
        if(msgEntitiesList.size() == 0){
            ToastUtils.showShort(getContext(),getString(R.string.no_message));
            list.setAdapter(null);
        }else {
            MyMessageListAdapter myMessageListAdapter = new MyMessageListAdapter(getContext(), msgEntitiesList);
            list.setAdapter(myMessageListAdapter);
        }

        // The listener is set again on each refresh. It copies the values the adapter bound into
        // the row's text views, and the message id text must parse as an integer or parseInt
        // throws.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                TextView MsgID_tv = (TextView) view.findViewById(R.id.list_item_msg_id);
                TextView SendName_tv = (TextView) view.findViewById(R.id.list_item_send_name);
                TextView CreateTime_tv = (TextView) view.findViewById(R.id.list_item_create_time);
                TextView Content_tv = (TextView) view.findViewById(R.id.list_item_content);
                bundle.putInt("MsgID", Integer.parseInt(MsgID_tv.getText().toString()));
                bundle.putString("SendName",SendName_tv.getText().toString());
                bundle.putString("CreateTime",CreateTime_tv.getText().toString());
                bundle.putString("Content",Content_tv.getText().toString());
                IntentUtils.startActivityForBundle(getContext(), MyMsgDetailActivity.class, bundle);

            }
        });

    }

    /**
     * 获取服务器端消息数据
     */
    private void getServerMessage(UserEntity userEntity) {
        Params params = new Params();
        params.method = "GetMsgList";
        // The request always asks for page index 1 with 10 rows, and no later pages are fetched
        // here.
        params.params  = StringUtils.createDataRequestJsonObject(
                "PartyMemberID", String.valueOf(userEntity.getPartyMemberID()),
                "PageIndex",String.valueOf(1),
                "PageRows",String.valueOf(10));
        // The dialog is shown before the request, so whichever result comes back can close it
        // through the handler.
        setProgressDialog();

        XUtil.Post(params, new MyCallBack<MsgListBean>() {
            @Override
            public void onSuccess(MsgListBean result) {
                super.onSuccess(result);
                Log.e("GetMsgList",result.toString());
                // The result is passed to the handler instead of touching views in the callback;
                // the values 3 and 4 must match the handler's cases.
                Message msg = new Message();
                if (result.getSuccess()) {
                    //case1:服务器获取数据成功
                    StoreParam.setMsgEntityList(result.getMsgEntityList());
                    Log.e("MsgList",result.getMsgEntityList().toString());
                    msg.what = 3;
                    handler.sendMessage(msg);

                }else {
                    //case2:服务器获取数据不成功
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("MsgList-err", result.getMsg());
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                //case2:服务器获取数据不成功
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                Log.e("MsgList-err",ex.toString());
            }
        });
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages for a detached fragment are ignored, while the stored list or error stays
            // in StoreParam.
            if (!isAdded()) return;
            switch (msg.what) {
                //服务器消息列表相应及时且正确
                case 3:
                    if (m_pDialog!=null){
                        m_pDialog.dismiss();
                    }
                    getMyMsgList();

                    break;
                //服务器消息列表相应返回错误码或错误信息
                case 4:
                    if (m_pDialog!=null){
                        m_pDialog.dismiss();
                    }
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Toast.makeText(getContext(), errorEntity.getErrMsg(), Toast.LENGTH_LONG).show();
                        // Clearing the shared error stops the same text from being shown again by
                        // a later message.
                        StoreParam.setErrorEntity(null);
                    }
                    break;
            }
        }
    };

    //进度条
    public void setProgressDialog() {
        // Any earlier dialog is dismissed first, so repeated resumes do not stack spinners; the
        // cancelable dialog can be closed with back while the response is still handled.
        if (m_pDialog != null) m_pDialog.dismiss();
        m_pDialog = new ProgressDialog(getContext());
        // 设置进度条风格，风格为圆形，旋转的
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 标题
        m_pDialog.setTitle("正在获取数据，请稍等...");
        // 设置ProgressDialog 的进度条是否不明确
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        m_pDialog.setCancelable(true);
        // 显示
        m_pDialog.show();
    }

}
