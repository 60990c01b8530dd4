/*
 * Loads the member's recent dues payments from the server and lists each one with a payment time
 * and a built message text. onViewCreated calls getTop20MessageList, which shows a spinner and
 * posts a GetTradeListTop20 request for the stored user's PartyMemberID. On a successful reply the
 * callback rebuilds data and sends what=1 to the handler. On a server-side or transport error it
 * stores an ErrorEntity in StoreParam and sends what=2. The handler dismisses the spinner and then
 * binds the list or toasts the stored error.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.MemberDuesHistoryBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.MemberDuesHistoryEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_message)
public class MyZanFragment extends BaseFragment {

    /**
     * Replaced with a new list in each onSuccess call and read by the handler's what=1 branch; it
     * is null until the first successful reply.
     */
    private List<Map<String, Object>> data;
    /**
     * Spinner shown while the request runs, kept in a field so the handler can dismiss it.
     */
    private ProgressDialog m_pDialog;

    @ViewInject(R.id.list)
    ListView list;

    /**
     * Created with no Looper argument, so it delivers on the thread that constructed the fragment;
     * server results reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after the fragment is detached, since getContext and
            // getString need an attached fragment.
            if (!isAdded()) return;
            //隐藏进度条
            if (m_pDialog != null) {
                m_pDialog.dismiss();
            }

            switch (msg.what) {
                case 1: {
                    SimpleAdapter ListAdapter = new SimpleAdapter(getContext(), data, R.layout.my_zan_list_item,
                            new String[]{"pay_datetime", "message_content"},
                            new int[]{R.id.pay_datetime, R.id.message_content});

                    list.setAdapter(ListAdapter);
                    // A successful reply with a null or empty entity list still binds an empty
                    // adapter and then shows the no-message toast.
                    if (data.size() == 0) {
                        ToastUtils.showShort(getContext(), getString(R.string.no_message));
                    }
                }
                break;
                case 2: {
                    // The error travels through StoreParam rather than inside the Message;
                    // clearing it after display keeps a later what=2 with no stored error from
                    // repeating the old text.
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        ToastUtils.showLong(getContext(), errorEntity.getErrMsg());
                        StoreParam.setErrorEntity(null);
                    }
                }
                break;
            }
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTop20MessageList();
    }

    private void getTop20MessageList(){

        // Final so the anonymous callback can read the organisation name when it builds each row.
        final UserEntity userEntity = StoreParam.getUserEntity();

        Params params = new Params();

        params.method = "GetTradeListTop20";
        // The request body carries the member id as a string under PartyMemberID.
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(userEntity.getPartyMemberID()));

        // Shown before Post, so the dialog exists before any reply can reach the handler.
        setProgressDialog();

        XUtil.Post(params, new MyCallBack<MemberDuesHistoryBean>() {

            @Override
            public void onSuccess(MemberDuesHistoryBean result) {
                super.onSuccess(result);
                Log.e("login", result.toString());
                Message msg = new Message();
                // A fresh list for each reply, so loading again never appends to old rows.
                data = new ArrayList<>();

                if(result.getSuccess()){

                    if(result.getMemberDuesHistoryEntityList() != null){
                        List<MemberDuesHistoryEntity> historyEntityList = result.getMemberDuesHistoryEntityList();

                        for (int i = 0; i < historyEntityList.size(); i++) {
                            HashMap<String, Object> map = new HashMap<>();

                            if(historyEntityList.get(i).getPayDatetime() != null){
                                // substring(5,16) drops the year: for yyyy-MM-ddTHH:mm:ss it keeps
                                // MM-ddTHH:mm, and the split gives MM-dd and HH:mm for the
                                // pay_datetime format.
                                String[] str = historyEntityList.get(i).getPayDatetime().substring(5 ,16).split("T");
                                map.put("pay_datetime",getString(R.string.pay_datetime, str[0], str[1]));
                            }else{
                                map.put("pay_datetime","");
                            }

                            // Year, month and fee come from the payment and the organisation name
                            // from the logged-in user; together they fill the four arguments of
                            // message_content.
                            map.put("message_content", getString(R.string.message_content, historyEntityList.get(i).getPayYear(),
                                    historyEntityList.get(i).getPayMonth(), historyEntityList.get(i).getTotalFee(), userEntity.getPartyOrgName()));

                            data.add(map);
                        }
                    }

                    Log.e("my-message", String.valueOf(result.getMemberDuesHistoryEntityList()));
                    // Sent whether or not the entity list was null, so the spinner is dismissed in
                    // both cases.
                    msg.what = 1;
                    handler.sendMessage(msg);

                }else{

                    // The server's message is stored as the text the handler will toast.
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("my-message-err", result.getMsg());
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                // Transport failures use the exception's text, because there is no result to read
                // a message from.
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);

                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                Log.e("my-message-err", ex.toString());
            }
        });
    }
    /**
     * 设置进度条
     */
    public void setProgressDialog() {
        // Spinner style with no progress value; cancelable, so the user can close it with back
        // before the reply arrives.
        m_pDialog = new ProgressDialog(getContext());
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("正在登录请稍等...");
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(true);
        m_pDialog.show();
    }
}
