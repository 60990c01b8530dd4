/*
 * Shows the member's monthly dues and the current month, and hands payment to an external payment
 * app or, through the server, to AliPayActivity. initView fills the screen from the user stored in
 * StoreParam, so a user must be stored before this screen opens. One click handler routes every
 * tappable view: picking a month, opening the history or the dues standard page, and launching a
 * payment app, after which a confirm bar appears whose two buttons hide it again. Network results
 * from alipay_to_pay come back as messages to the handler, which does the UI work: 1 opens
 * AliPayActivity, 2 toasts the server's message, 3 toasts a stored error.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.alipay.AliPayActivity;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.PayBean;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.MyChooseYearMonth;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.PayEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.menber_dues_layout)
public class MemberDuesActivity extends BaseActivity {
    @ViewInject(R.id.head_bar_right_tv)
    TextView head_bar_right_tv;
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.member_dues_to_pay)
    TextView member_dues_to_pay;
    @ViewInject(R.id.member_dues_standard)
    TextView member_dues_standard;
    @ViewInject(R.id.tips)
    TextView tips;
    @ViewInject(R.id.alipay_to_pay)
    TextView alipay_to_pay;
    @ViewInject(R.id.weixin_to_pay)
    TextView weixin_to_pay;
    @ViewInject(R.id.choose_month)
    TextView choose_month;
    @ViewInject(R.id.choose_month_ll)
    LinearLayout choose_month_ll;
    @ViewInject(R.id.year_month_value)
    TextView year_month_value;
    @ViewInject(R.id.confirm_payment_success_btn)
    TextView confirm_payment_success_btn;
    @ViewInject(R.id.confirm_payment_fail_btn)
    TextView confirm_payment_fail_btn;
    @ViewInject(R.id.confirm_payment_rl)
    RelativeLayout confirm_payment_rl;


    /**
     * Must be non-null: initView and the request code call its getters directly, with no null
     * check.
     */
    UserEntity userEntity;
    /**
     * Pay sign copied from the stored user when the screen is built.
     */
    private boolean isPay;

    /**
     * Recreated on every tap of the month row and seeded with the current year_month_value text.
     */
    MyChooseYearMonth chooseYearMonthWidget;
    /**
     * Year part of year_month_value, set when a trade number is requested.
     */
    String pay_year_str;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate because it writes to the injected views, which must
        // already be set.
        initView();
        bar_back_btn_OnClickListener();
    }

    private void initView() {
        userEntity = StoreParam.getUserEntity();
        isPay = userEntity.getPaySign();
        // The dues amount is the single argument to a formatted string resource.
        member_dues_to_pay.setText(getString(R.string.rmb_per_month, String.valueOf(userEntity.getPartyMembershipDues())));


        // Display form of the month: four-digit year and two-digit month. The same text fills the
        // month label and the tip.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        choose_month.setText(sdf.format(new Date()));
        tips.setText(getString(R.string.member_dues_tips, sdf.format(new Date())));
        // Machine form of the month: year, a hyphen, then the month without padding, so the
        // seventh month gives 7, not 07. alipay_to_pay splits this text on the hyphen into PayYear
        // and PayMonth, so the hyphen must stay.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M");
        year_month_value.setText(sdf1.format(new Date()));

        head_bar_right_tv.setText("缴费单");
    }


    @Event(value = {R.id.choose_month_ll, R.id.head_bar_right_tv, R.id.member_dues_standard, R.id.alipay_to_pay, R.id.weixin_to_pay, R.id.confirm_payment_success_btn, R.id.confirm_payment_fail_btn})
    private void onEvent(View v) {
        // Only the ids listed in @Event reach this method. Any other id falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.choose_month_ll:
                // The picker starts from the hidden year-hyphen-month text, not from the display
                // label.
                chooseYearMonthWidget = new MyChooseYearMonth(this, year_month_value.getText().toString());

                // Anchored to the screen's background view at the bottom, with no offset.
                chooseYearMonthWidget.showAtLocation(findViewById(R.id.member_dues_layout_background), Gravity.BOTTOM, 0, 0);

                break;
            case R.id.head_bar_right_tv:
                IntentUtils.startActivity(this, MemberDuesHistoryActivity.class);
                break;
            case R.id.member_dues_standard:
                // Passed to WebViewActivity under the bundle key url.
                String url = "http://203.0.113.10:8999/qzdj/member_dues_standard.htm";
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                IntentUtils.startActivityForBundle(this, WebViewActivity.class, bundle);
                break;
            case R.id.alipay_to_pay:
                // The check comes first so a missing app gets the dialog instead of a launch
                // attempt. The confirm bar is shown only after a launch, because payment happens
                // outside this app and the user reports the result with the bar's buttons.
                if (isAppInstalled(this, "com.eg.android.AlipayGphone")) {
                    openAPP("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
                    confirm_payment_rl.setVisibility(View.VISIBLE);
                } else {
                    downloadTipDialog();

                }

                break;
            case R.id.weixin_to_pay:

                if (isAppInstalled(this, "com.tencent.mm")) {
                    openAPP("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    confirm_payment_rl.setVisibility(View.VISIBLE);
                } else {
                    downloadTipDialog();
                }
                break;
            // On a user-reported success, open the history list and hide the bar.
            case R.id.confirm_payment_success_btn:
                IntentUtils.startActivity(this, MemberDuesHistoryActivity.class);
                confirm_payment_rl.setVisibility(View.GONE);
                break;
            case R.id.confirm_payment_fail_btn:
                confirm_payment_rl.setVisibility(View.GONE);
                break;
        }
    }

    //判断其他APP是否安装
    public static boolean isAppInstalled(Context context, String uri) {
        // getPackageInfo throws NameNotFoundException for a package that isn't present, and that
        // exception is the only not-installed signal used. The uri parameter holds a package name
        // in both calls.
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    // 打开其他app
    private void openAPP(String packageName, String topActivityName) {
        // An explicit component with the MAIN action starts that app's entry activity directly.
        // NEW_TASK opens it in its own task rather than on this app's back stack.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName, topActivityName);
        intent.setComponent(comp);
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //未安装提示用户界面
    private void downloadTipDialog() {
        // The single button only dismisses the dialog; nothing is downloaded here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还未安装此应用。");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    private void bar_back_btn_OnClickListener() {
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Asks the server for a trade number for the chosen year and month, then opens AliPayActivity.
     * Nothing in this class calls this method.
     */
    private void alipay_to_pay() {

        // Needs the year-hyphen-month form set by initView or the picker: index 0 becomes PayYear
        // and index 1 becomes PayMonth.
        String[] strArray = year_month_value.getText().toString().split("-");
        pay_year_str = strArray[0];

        Params params = new Params();
        params.method = "GetTraceNo";
        params.params = StringUtils.createDataRequestJsonObject(
                "PartyMemberID", String.valueOf(userEntity.getPartyMemberID()),
                "PayYear", strArray[0],
                "PayMonth", strArray[1]);

        // Results are sent to handler as messages so the UI work runs on the handler's looper, the
        // main thread on which the activity was created.
        XUtil.Post(params, new MyCallBack<PayBean>() {
            @Override
            public void onSuccess(PayBean result) {
                super.onSuccess(result);
                Log.e("goAlipay", result.toString());
                Message msg = new Message();
                // When success is false, the reason in msg travels in the message's data as
                // toast_txt for case 2.
                if (!result.getSuccess()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("toast_txt", result.getMsg());
                    msg.setData(bundle);
                    Log.e("have_pay", result.getMsg());
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    // The trade data is passed through StoreParam, not the message; case 1 reads
                    // it back from there.
                    StoreParam.setPayEntity(result.getPayEntity());
                    Log.e("PayEntity", result.getPayEntity().toString());
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // The error is stored in StoreParam for case 3, which shows it and then clears it.
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);

                Log.e("goAlipay-err", ex.toString());
            }
        });


    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Relies on the PayEntity that the success callback stored just before sending
                    // message 1.
                    PayEntity payEntity = StoreParam.getPayEntity();

                    Bundle bundle = new Bundle();
                    // Passes on the display form of the month, the dues as a string and the
                    // server's trade number.
                    bundle.putString("year_month", choose_month.getText().toString());
                    bundle.putString("PartyMembershipDues", "" + userEntity.getPartyMembershipDues());
                    bundle.putString("TradeNo", payEntity.getTradeNo());
                    IntentUtils.startActivityForBundle(MemberDuesActivity.this, AliPayActivity.class, bundle);
                    break;
                case 2:
                    Bundle b = msg.getData();
                    ToastUtils.showLong(MemberDuesActivity.this, b.getString("toast_txt"));
                    break;
                case 3:
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Toast.makeText(getApplicationContext(), errorEntity.getErrMsg(), Toast.LENGTH_LONG).show();
                        // Cleared after it is shown, so a later message 3 with no new error shows
                        // nothing.
                        StoreParam.setErrorEntity(null);
                    }
                    break;
            }
        }
    };

}
