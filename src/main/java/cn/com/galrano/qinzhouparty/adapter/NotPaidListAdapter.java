/*
 * Lists members who have not paid for the month shown in the host Activity and lets the user send
 * each of them a reminder. The constructor parses the year and month from year_month_value.
 * getView fills one row per map and binds a ReminderListener to the row's button, and a click goes
 * straight to sendRemindMsg. That method posts SendBaiduMsg with a text built from the
 * remind_content string. Its callbacks dismiss the spinner and post to the caller's handler what =
 * REMINDER_SUCCESS (4) on success, or 2 on a refused send or an error.
 */
package cn.com.galrano.qinzhouparty.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.SendBaiduMsgBean;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NotPaidListAdapter extends BaseAdapter {

    /**
     * The success code posted to the handler; failures post 2.
     */
    private static final int REMINDER_SUCCESS = 4;
    LayoutInflater inflater;
    Activity context;
    ViewHolder viewHolder;
    /**
     * One map per member, with the keys PartyMemberID, Name, MobileNum and TotalFee.
     */
    List<Map<String, Object>> data_not_paid;
    private Handler handler;

    int count = 0;

    String year;
    String month;

    private ProgressDialog m_pDialog;

    public NotPaidListAdapter(Activity context, List<Map<String, Object>> data_not_paid, Handler handler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data_not_paid = data_not_paid;
        // Needs year_month_value to hold text such as YYYY-MM; the first and second
        // hyphen-separated parts become the year and month for every reminder, and text with no
        // hyphen makes str[1] throw.
        String[] str = ((TextView) context.findViewById(R.id.year_month_value)).getText().toString().split("-");
        this.year = str[0];
        this.month = str[1];
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return this.data_not_paid.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cashier_not_paid_member_list_item, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.PartyMemberID.setText(String.valueOf(data_not_paid.get(position).get("PartyMemberID")));
        viewHolder.Name.setText(String.valueOf(data_not_paid.get(position).get("Name")));
        viewHolder.MobileNum.setText(String.valueOf(data_not_paid.get(position).get("MobileNum")));
        viewHolder.TotalFee.setText(String.valueOf(data_not_paid.get(position).get("TotalFee")));
        // Each bind replaces the button's listener, so after recycling the button targets the
        // member now shown at this position.
        ReminderListener reminderListener = new ReminderListener(position);
        viewHolder.btn.setOnClickListener(reminderListener);

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.PartyMemberID)
        TextView PartyMemberID;
        @ViewInject(R.id.Name)
        TextView Name;
        @ViewInject(R.id.MobileNum)
        TextView MobileNum;
        @ViewInject(R.id.TotalFee)
        TextView TotalFee;
        @ViewInject(R.id.btn)
        TextView btn;
    }

    private class ReminderListener implements View.OnClickListener {

        int mPosition;

        public ReminderListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // Unlike a confirmation, a reminder is sent on the first tap, with no dialog.
            sendRemindMsg(mPosition);
        }
    }

    private void sendRemindMsg(int position) {
        // The year and month fill the placeholders of remind_content in that order to give the
        // message body.
        String msgContent = context.getString(R.string.remind_content, year, month);
        Params params = new Params();
        params.method = "SendBaiduMsg";
        // Only one member ID goes into TargetPartyMemberIDs, so each tap sends to exactly one
        // member.
        params.params = StringUtils.createDataRequestJsonObject(
                "TargetPartyMemberIDs", String.valueOf(data_not_paid.get(position).get("PartyMemberID")),
                "MsgContent", msgContent);
        setProgressDialog();
        XUtil.Post(params, new MyCallBack<SendBaiduMsgBean>() {

            @Override
            public void onSuccess(SendBaiduMsgBean result) {
                super.onSuccess(result);
                Log.e("sendRemindMsg-Success", "sendRemindMsg-Success");
                // Checked for null before dismissing; setProgressDialog has already stored a
                // dialog before the request was posted.
                if (m_pDialog != null) {
                    m_pDialog.dismiss();
                }
                Message msg = new Message();
                // The server's Success flag, not which callback runs, decides between the toast
                // with what = 4 and the stored ErrorEntity with what = 2.
                if (result.getSuccess()) {//Success = true
                    ToastUtils.showLong(context, result.getMsg());
                    msg.what = REMINDER_SUCCESS;
                    handler.sendMessage(msg);
                } else {//Success = false
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("sendRemindMsg-err", result.getMsg());
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }

            // A failed request ends like a refused send but records the exception text instead of
            // the server message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (m_pDialog != null) {
                    m_pDialog.dismiss();
                }
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                Log.e("sendRemindMsg-err", ex.toString());
            }
        });
    }

    /**
     * Replaces m_pDialog with a fresh cancelable spinner on each send; the user can back out of it
     * before the response arrives, and the callbacks still dismiss the stored one.
     */
    public void setProgressDialog() {
        this.m_pDialog = new ProgressDialog(context);
        // 设置进度条风格，风格为圆形，旋转的
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 标题
        m_pDialog.setTitle("数据获取中，请稍等...");
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回按键取消
        m_pDialog.setCancelable(true);
        // 让ProgressDialog显示
        m_pDialog.show();
    }
}
