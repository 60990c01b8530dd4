/*
 * Lists members whose payment awaits confirmation and lets the user confirm each one against the
 * server. The constructor reads the year and month from the host Activity's year_month_value view.
 * getView fills one row per map and attaches a ConfirmListener to the row's button; that listener
 * asks for confirmation in a dialog before confirmPay posts a ConfirmPaySign request. The request
 * callbacks dismiss the spinner opened by setProgressDialog and report to the caller's handler:
 * what = CONFIRM_SUCCESS (3) on success, or 2 on a server-side refusal or a request error.
 */
package cn.com.galrano.qinzhouparty.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.ConfirmPaySignBean;
import cn.com.galrano.qinzhouparty.bean.Params;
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

public class NotConfirmListAdapter extends BaseAdapter {

    /**
     * The what code posted to the handler after the server accepts a confirmation; failures post 2
     * instead.
     */
    private static final int CONFIRM_SUCCESS = 3;
    LayoutInflater inflater;
    Activity context;
    ViewHolder viewHolder;
    /**
     * One map per member; getView and confirmPay read the keys PartyMemberID, Name, MobileNum,
     * TotalFee and PayTime.
     */
    List<Map<String, Object>> data_not_confirm;
    private Handler handler;
    int count = 0;

    String year;
    String month;

    /**
     * The dialog from the latest setProgressDialog call; it is null until a confirmation is first
     * sent.
     */
    private ProgressDialog m_pDialog;

    public NotConfirmListAdapter(Activity context, List<Map<String, Object>> data_not_confirm, Handler handler) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data_not_confirm = data_not_confirm;
        // The Activity must already show year_month_value as text with a hyphen: for example,
        // YYYY-MM splits into year YYYY and month MM, and text with no hyphen makes str[1] throw.
        // These two values are sent with every confirmation.
        String[] str = ((TextView) context.findViewById(R.id.year_month_value)).getText().toString().split("-");
        this.year = str[0];
        this.month = str[1];
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return this.data_not_confirm.size();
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
            convertView = inflater.inflate(R.layout.cashier_not_confirm_member_list_item, null);
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new listener on each bind ties the row's button to its current position, so a recycled
        // row no longer confirms the member it showed before.
        ConfirmListener myListener = new ConfirmListener(position);
        // String.valueOf turns a missing key or a null value into the text "null".
        viewHolder.PartyMemberID.setText(String.valueOf(data_not_confirm.get(position).get("PartyMemberID")));
        viewHolder.Name.setText(String.valueOf(data_not_confirm.get(position).get("Name")));
        viewHolder.MobileNum.setText(String.valueOf(data_not_confirm.get(position).get("MobileNum")));
        viewHolder.TotalFee.setText(String.valueOf(data_not_confirm.get(position).get("TotalFee")));
        viewHolder.PayTime.setText(String.valueOf(data_not_confirm.get(position).get("PayTime")));
        viewHolder.btn.setOnClickListener(myListener);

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
        @ViewInject(R.id.PayTime)
        TextView PayTime;
        @ViewInject(R.id.btn)
        TextView btn;
    }

    private class ConfirmListener implements View.OnClickListener {

        int mPosition;

        public ConfirmListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // Nothing is sent until the user accepts this dialog; the negative button only closes
            // it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.paid_confirm));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmPay(mPosition);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Posts ConfirmPaySign for the member at position, with the year and month parsed in the
     * constructor; the spinner is shown first so that both callbacks can dismiss it.
     */
    private void confirmPay(int position) {
        Params params = new Params();
        params.method = "ConfirmPaySign";
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(data_not_confirm.get(position).get("PartyMemberID")), "PayYear", year, "PayMonth", month);
        setProgressDialog();
        XUtil.Post(params, new MyCallBack<ConfirmPaySignBean>() {

            @Override
            public void onSuccess(ConfirmPaySignBean result) {
                super.onSuccess(result);
                Log.e("ConfirmPaySign-Success", "ConfirmPaySign-Success");
                m_pDialog.dismiss();
                Message msg = new Message();
                // A response with Success false still arrives in onSuccess, so this flag decides
                // between showing a toast and posting what = 3, or recording the message as an
                // ErrorEntity and posting what = 2.
                if (result.getSuccess()) {//Success = true
                    ToastUtils.showLong(context, result.getMsg());
                    msg.what = CONFIRM_SUCCESS;
                    handler.sendMessage(msg);
                } else {//Success = false
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("ConfirmPaySign-err", result.getMsg());
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }

            // A request failure takes the same path as a refused confirmation: it dismisses the
            // spinner, stores the exception text through StoreParam and posts what = 2.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                m_pDialog.dismiss();
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                Log.e("ConfirmPaySign-err", ex.toString());
            }
        });
    }

    /**
     * Creates a new cancelable spinner dialog on each call and keeps it in m_pDialog, which the
     * request callbacks dismiss; it must run before XUtil.Post because those callbacks dereference
     * the field.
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
