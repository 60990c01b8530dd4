/*
 * Runs the party-dues payment screen. Once the view exists, it loads the stored user and asks the
 * server for the organisation's cashier. It then fills in the cashier's accounts and the user's
 * monthly dues, or switches to a cashier-only layout when the user's mobile number matches the
 * cashier's. A payment button first requests a trace number (GetTraceNo), and the reply goes
 * through the main-thread handler, which uses the remembered button to copy an account and open
 * the matching app or to ask for a cash confirmation. On return, the static isShowConfirmPaymentRl
 * flag brings up a confirm panel, and confirming records the payment through SetTracePaySign.
 * Errors pass through StoreParam's shared error entity to handler message 3.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.MemberDuesHistoryActivity;
import cn.com.galrano.qinzhouparty.activity.CashierPaidMemberManageActivity;
import cn.com.galrano.qinzhouparty.activity.StartScreenActivity;
import cn.com.galrano.qinzhouparty.activity.WebViewActivity;
import cn.com.galrano.qinzhouparty.bean.CashierBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.PayBean;
import cn.com.galrano.qinzhouparty.bean.TracePaySignBean;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.MyChooseYearMonth;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.CashierEntity;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 钦州党建──会费管理
 */
@ContentView(R.layout.menber_dues_layout)
public class ManageFragment extends BaseFragment {
    /**
     * Cashier returned by GetCashier, read back from StoreParam in initView; null until that
     * request succeeds.
     */
    private CashierEntity cashierEntity;
    /**
     * Id of the payment button pressed last; the handler's message 1 and onResume both switch on
     * it to pick the method.
     */
    private int pay_btn_id;
    /**
     * Method id sent as PaymentMethodID by pay_success; set by the handler before any app or
     * dialog opens, so a confirm always sends the last chosen method.
     */
    private int payway;
    /**
     * Year part of the last GetTraceNo or SetTracePaySign request, split from year_month_value.
     */
    String pay_year_str;
    /**
     * Set in initView when the user is the cashier; head_bar_right_tv then opens the cashier's
     * member management instead of the user's own history.
     */
    private boolean isCashier = false;
    /**
     * Fixed id, so each new success notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static so it survives while another app is in front; set just before an external payment app
     * opens and read in onResume to show the confirm panel on return.
     */
    public static boolean isShowConfirmPaymentRl = false;
    /**
     * Logged-in user from StoreParam; every request and dues label below reads it, so
     * onViewCreated leaves the screen when it is null.
     */
    UserEntity userEntity;
    @ViewInject(R.id.weixin_to_pay)
    LinearLayout weixin_to_pay;
    @ViewInject(R.id.yizhifu_to_pay)
    LinearLayout yizhifu_to_pay;
    @ViewInject(R.id.cash_to_pay)
    LinearLayout cash_to_pay;
    @ViewInject(R.id.alipay_to_pay)
    LinearLayout alipay_to_pay;
    @ViewInject(R.id.cashier_to_pay)
    LinearLayout cashier_to_pay;
    @ViewInject(R.id.confirm_payment_rl)
    RelativeLayout confirm_payment_rl;
    @ViewInject(R.id.manage_fragment_rl)
    RelativeLayout manage_fragment_rl;
    @ViewInject(R.id.null_cashier_info_rl)
    RelativeLayout null_cashier_info_rl;
    @ViewInject(R.id.tips_txt)
    TextView tips_txt;

    @ViewInject(R.id.aliPayAccount)
    TextView aliPayAccount;
    @ViewInject(R.id.aliPayAccountCopy)
    TextView aliPayAccountCopy;
    @ViewInject(R.id.weixinAccount)
    TextView weixinAccount;
    @ViewInject(R.id.weixinAccountCopy)
    TextView weixinAccountCopy;
    @ViewInject(R.id.yizhifuAccount)
    TextView yizhifuAccount;
    @ViewInject(R.id.yizhifuAccountCopy)
    TextView yizhifuAccountCopy;
    @ViewInject(R.id.cashierName)
    TextView cashierName;
    @ViewInject(R.id.cashierMobileNum)
    TextView cashierMobileNum;
    @ViewInject(R.id.confirm_payment_success_btn)
    TextView confirm_payment_success_btn;
    @ViewInject(R.id.confirm_payment_fail_btn)
    TextView confirm_payment_fail_btn;
    @ViewInject(R.id.head_bar_right_tv)
    TextView head_bar_right_tv;
    @ViewInject(R.id.member_dues_to_pay)
    TextView member_dues_to_pay;
    @ViewInject(R.id.member_dues_standard)
    TextView member_dues_standard;
    @ViewInject(R.id.year_month_value)
    TextView year_month_value;
    /**
     * Year-month picker, rebuilt on each tap so it starts from the month currently shown.
     */
    MyChooseYearMonth chooseYearMonthWidget;
    @ViewInject(R.id.choose_month)
    TextView choose_month;
    @Event({R.id.alipay_to_pay, R.id.weixin_to_pay, R.id.yizhifu_to_pay, R.id.cash_to_pay, R.id.confirm_payment_success_btn,
            R.id.confirm_payment_fail_btn, R.id.head_bar_right_tv, R.id.aliPayAccountCopy, R.id.weixinAccountCopy, R.id.yizhifuAccountCopy,
            R.id.member_dues_standard, R.id.cashier_to_pay, R.id.choose_month_ll})
    private void onEvent(View v) {
        // Payment buttons call goPay() before setting pay_btn_id. This still works because the
        // handler reads pay_btn_id only from a queued message, and that message cannot run before
        // this click handler returns.
        switch (v.getId()) {
            case R.id.choose_month_ll:
                // year_month_value holds the "yyyy-M" form that goPay and pay_success split;
                // choose_month holds the display label.
                chooseYearMonthWidget = new MyChooseYearMonth(getActivity(), year_month_value.getText().toString());
                chooseYearMonthWidget.showAtLocation(
                        getView().findViewById(R.id.member_dues_layout_background),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.head_bar_right_tv:
                // isCashier is only set after GetCashier succeeds, so a tap before that always
                // opens the member history.
                if (!isCashier) {
                    IntentUtils.startActivity(getContext(), MemberDuesHistoryActivity.class);
                } else {
                    IntentUtils.startActivity(getContext(), CashierPaidMemberManageActivity.class);
                }
                break;
            case R.id.aliPayAccountCopy:
                // Each copy button puts the shown account text on the clipboard so the user can
                // paste it into the payment app.
                ClipboardManager aliClipboardManager = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                aliClipboardManager.setText(aliPayAccount.getText());
                ToastUtils.showShort(getContext(), getString(R.string.copy_success));
                break;
            case R.id.weixinAccountCopy:
                ClipboardManager weixinClipboardManager = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                weixinClipboardManager.setText(weixinAccount.getText());
                ToastUtils.showShort(getContext(), getString(R.string.copy_success));
                break;
            case R.id.yizhifuAccountCopy:
                ClipboardManager yizhifuClipboardManager = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                yizhifuClipboardManager.setText(yizhifuAccount.getText());
                ToastUtils.showShort(getContext(), getString(R.string.copy_success));
                break;
            case R.id.member_dues_standard:
                // Dues-standard page is shown in the in-app WebViewActivity, which receives it
                // under the "url" key.
                String url = "http://203.0.113.10:8200/apppage/qzdjv2/html/manage_fragment/member_dues_standard.htm";
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                IntentUtils.startActivityForBundle(getContext(), WebViewActivity.class, bundle);
                break;
            case R.id.alipay_to_pay:
                goPay();
                pay_btn_id = R.id.alipay_to_pay;
                break;
            case R.id.yizhifu_to_pay:
                goPay();
                pay_btn_id = R.id.yizhifu_to_pay;
                break;
            case R.id.weixin_to_pay:
                goPay();
                pay_btn_id = R.id.weixin_to_pay;
                break;
            case R.id.cash_to_pay:
                goPay();
                pay_btn_id = R.id.cash_to_pay;
                break;
            case R.id.cashier_to_pay:
                goPay();
                pay_btn_id = R.id.cashier_to_pay;
                break;
            case R.id.confirm_payment_success_btn:
                // Records the payment for the method stored in payway, then hides the panel and
                // clears the flag so onResume won't show it again.
                pay_success();
                isShowConfirmPaymentRl = false;
                confirm_payment_rl.setVisibility(View.GONE);
                break;
            case R.id.confirm_payment_fail_btn:
                // Only hides the panel; nothing is sent to the server.
                isShowConfirmPaymentRl = false;
                confirm_payment_rl.setVisibility(View.GONE);
                ToastUtils.showLong(getContext(), "您选择了“未支付”，请检查操作");
                break;
        }
    }


    /**
     * 判断 用户是否安装某个应用
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return true 安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
        // next statement means it is installed.
        boolean installed = false;
        try {
            PackageManager packageManager = context.getPackageManager();                // 获取packagemanager
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 打开第三方应用
     *
     * @param packageName 包名
     * @param className   activity的全路径
     */
    private void openAPP(String packageName, String className) {
        // Explicit component plus ACTION_MAIN starts that app's launch activity, and NEW_TASK runs
        // it in its own task rather than on top of this one.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 下载提示框
     */
    private void downloadTipDialog() {
        // Shown when the matching payment app is missing; it only informs, with no download link.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("您还未安装此应用。");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * 支付成功
     */
    private void pay_success() {
        // year_month_value is formatted "yyyy-M", so a value like Y-7 splits into year Y and month
        // 7 (no leading zero); a value without "-" would fail at str[1].
        String[] str = year_month_value.getText().toString().split("-");
        pay_year_str = str[0];
        Params params = new Params();
        params.method = "SetTracePaySign";
        // PaymentMethodID comes from payway, which the handler sets when the payment button's
        // trace-number reply arrives.
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(userEntity.getPartyMemberID()),
                "PayYear", str[0], "PayMonth", str[1], "PaymentMethodID", String.valueOf(payway));
        XUtil.Post(params, new MyCallBack<TracePaySignBean>() {
            @Override
            public void onSuccess(TracePaySignBean result) {
                super.onSuccess(result);
                Log.e("SetTracePaySign", result.getMsg());
                Message msg = new Message();
                // The history screen is sent the year, a "Y年M月党费" label and the dues amount, and
                // the flag alipay_success_turn marks the opening as following a successful
                // payment.
                if (result.getSuccess()) {
                    // 缴费成功后跳转到缴费历史页面
                    String[] str = year_month_value.getText().toString().split("-");
                    Bundle b = new Bundle();
                    b.putBoolean("alipay_success_turn", true);
                    b.putString("year", str[0]);
                    b.putString("year_month", str[0] + "年" + str[1] + "月党费");
                    b.putString("due_amount", String.valueOf(userEntity.getPartyMembershipDues()));
                    IntentUtils.startActivityForBundle(getContext(), MemberDuesHistoryActivity.class, b);
                    pushPaySuccessNotification(str[0], str[1]);
                } else {
                    // Server rejection is stored in StoreParam and shown by handler message 3,
                    // which clears it afterwards.
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("SetTracePaySign-err", result.getMsg());
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network or parse failures take the same StoreParam → message 3 path, with the
                // exception text as the message.
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Log.e("SetTracePaySign-err", ex.toString());
            }
        });
    }

    /**
     * 去缴费
     */
    private void goPay() {
        // Same year-month split as pay_success; the trace number is requested for that month.
        String[] str = year_month_value.getText().toString().split("-");
        pay_year_str = str[0];
        Params params = new Params();
        params.method = "GetTraceNo";
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(userEntity.getPartyMemberID()),
                "PayYear", str[0], "PayMonth", str[1]);
        XUtil.Post(params, new MyCallBack<PayBean>() {
            @Override
            public void onSuccess(PayBean result) {
                super.onSuccess(result);
                Log.e("GetTraceNo", result.getMsg());
                Message msg = new Message();
                // On success the pay entity goes into StoreParam, and message 1 lets the handler
                // act on the button pressed; a refusal is shown right away as a toast without
                // going through message 3.
                if (result.getSuccess()) {
                    StoreParam.setPayEntity(result.getPayEntity());
                    Log.e("GetTraceNo", result.getPayEntity().toString());
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    ToastUtils.showLong(getContext(), result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Log.e("GetTraceNo-err", ex.toString());
            }
        });
    }


    /**
     * 支付成功通知
     * @param year  年
     * @param month 月
     */
    private void pushPaySuccessNotification(String year, String month) {
        // 点击通知跳转到缴费历史页面
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens the dues history. NEW_TASK is set because the intent may
        // start from outside an activity.
        Intent intent = new Intent(getContext(), MemberDuesHistoryActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and no flags, so every success notification reuses one PendingIntent for
        // the same history screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);

        Notification notify = new Notification.Builder(getContext())
                .setSmallIcon(R.mipmap.logo)
                .setTicker("支付成功，赞一个")
                .setContentTitle("支付成功，赞一个")
                .setContentText("您" + year + "年" + month + "月党费已经支付成功，缴费金额" + userEntity.getPartyMembershipDues() + "。")
                .setContentIntent(pendingIntent)
                .getNotification();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;  // 点击通知后通知自动消失
        manager.notify(NOTIFICATION_ID, notify);
    }

    /**
     * Created on the main thread with a field initializer, so network callbacks hand UI work to
     * the main looper through it. Message 1 means a trace number was obtained; message 3 means a
     * stored error should be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment is detached are dropped, since getContext()
            // and getString() need an attached fragment.
            if (!isAdded()) return;
            switch (msg.what) {
                case 1:
                    // The three app-based methods all copy the cashier's account, set the confirm
                    // flag, and open the app when its package is installed; otherwise they only
                    // show downloadTipDialog. Cash and cashier entry confirm in a dialog and
                    // record the payment at once.
                    switch (pay_btn_id) {
                        case R.id.alipay_to_pay:
                            payway = 1;
                            if (isAppInstalled(getContext(), "com.eg.android.AlipayGphone")) {    // 已安装支付宝
                                // Set before the app opens, so onResume shows the confirm panel
                                // when the user returns.
                                isShowConfirmPaymentRl = true;
                                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                                cmb.setText(aliPayAccount.getText());
                                ToastUtils.showLong(getContext(), getString(R.string.alipay_account_copy_toast));
                                openAPP("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
                            } else {
                                downloadTipDialog();
                            }
                            break;
                        case R.id.yizhifu_to_pay:
                            payway = 4;
                            if (isAppInstalled(getContext(), "com.chinatelecom.bestpayclient")) {    // 已安装翼支付
                                isShowConfirmPaymentRl = true;
                                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                                cmb.setText(yizhifuAccount.getText());
                                ToastUtils.showLong(getContext(), getString(R.string.yizhifu_account_copy_toast));
                                openAPP("com.chinatelecom.bestpayclient", "com.chinatelecom.bestpayclient.ui.activity.SplashActivity");
                            } else {
                                downloadTipDialog();
                            }
                            break;
                        case R.id.weixin_to_pay:
                            payway = 2;
                            if (isAppInstalled(getContext(), "com.tencent.mm")) {    // 已安装微信
                                isShowConfirmPaymentRl = true;
                                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                                cmb.setText(weixinAccount.getText());
                                ToastUtils.showLong(getContext(), getString(R.string.weixin_account_copy_toast));
                                openAPP("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            } else {
                                downloadTipDialog();
                            }
                            break;
                        case R.id.cash_to_pay:
                            // Both cash and cashier-entry use method id 3, and pay_success runs
                            // straight from the dialog's positive button, with no confirm panel.
                            payway = 3;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(getString(R.string.cash_to_pay_tips, choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    pay_success();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                            break;
                        case R.id.cashier_to_pay:
                            payway = 3;
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                            builder1.setMessage(getString(R.string.cashier_to_pay_tips, choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    pay_success();
                                }
                            });
                            builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder1.create().show();
                            break;
                    }
                    break;
                case 3:
                    // Shows the stored error once and then clears it, so a later message 3 with no
                    // new error shows nothing.
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (null != errorEntity) {
                        ToastUtils.showLong(getContext(), errorEntity.getErrMsg());
                        StoreParam.setErrorEntity(null);
                    }
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a stored user the fragment closes its activity and goes to the start screen; the
        // return skips the cashier request, which would need the user's org id.
        userEntity = StoreParam.getUserEntity();
        if (null == userEntity) {
            getActivity().finish();
            IntentUtils.startActivity(getContext(), StartScreenActivity.class);
            return;
        }
        int partyOrgID = userEntity.getPartyOrgID();
        getCashierInfo(partyOrgID);
    }

    private void getCashierInfo(int partyOrgID) {
        Params params = new Params();
        params.method = "GetCashier";
        params.params = StringUtils.createDataRequestJsonObject("PartyOrgID", String.valueOf(partyOrgID));
        // On success initView runs straight from the callback. On failure the error goes through
        // message 3, and the screen stays as the layout defines it.
        XUtil.Post(params, new MyCallBack<CashierBean>() {
            @Override
            public void onSuccess(CashierBean result) {
                super.onSuccess(result);
                Log.e("GetCashier", result.toString());
                Message msg = new Message();
                if (result.getSuccess()) {
                    StoreParam.setCashierEntity(result.getCashierEntity());
                    initView();
                } else {
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("GetCashier-err", result.getMsg());
                    msg.what = 3;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                Log.e("GetCashier-err", ex.toString());
            }
        });
    }

    private void initView() {
        // Reads the static field directly rather than through a getter; it was just set from this
        // request's result.
        cashierEntity = StoreParam.cashierEntity;
        if (null != cashierEntity) {
            // The user counts as the cashier when the two mobile numbers are equal, so a
            // non-cashier sees the payment buttons and the cashier sees only manual entry.
            if (!userEntity.getMobileNum().equals(cashierEntity.getMobileNum())) {
                // Each digit in the method string makes one button visible (1, 2, 3, 4 match the
                // ids the handler later sends as payway). Buttons whose digit is missing keep
                // their layout visibility.
                String payStr = userEntity.getPaymentMethodStr();
                if (payStr.contains("1")) {
                    alipay_to_pay.setVisibility(View.VISIBLE);
                }
                if (payStr.contains("2")) {
                    weixin_to_pay.setVisibility(View.VISIBLE);
                }
                if (payStr.contains("3")) {
                    cash_to_pay.setVisibility(View.VISIBLE);
                }
                if (payStr.contains("4")) {
                    yizhifu_to_pay.setVisibility(View.VISIBLE);
                }
                cashier_to_pay.setVisibility(View.GONE);
                head_bar_right_tv.setText("缴费单");

            } else {
                isCashier = true;
                alipay_to_pay.setVisibility(View.GONE);
                weixin_to_pay.setVisibility(View.GONE);
                yizhifu_to_pay.setVisibility(View.GONE);
                cash_to_pay.setVisibility(View.GONE);
                cashier_to_pay.setVisibility(View.VISIBLE);
                head_bar_right_tv.setText(R.string.dues_manage);
            }
            null_cashier_info_rl.setVisibility(View.GONE);
            manage_fragment_rl.setVisibility(View.VISIBLE);
            cashierName.setText(cashierEntity.getName());
            cashierMobileNum.setText(cashierEntity.getMobileNum());
            aliPayAccount.setText(cashierEntity.getAliPayAccount());
            weixinAccount.setText(cashierEntity.getWeixinAccount());
            yizhifuAccount.setText(cashierEntity.getBestPayAccount());
            member_dues_to_pay.setText(getString(R.string.rmb_per_month, String.valueOf(userEntity.getPartyMembershipDues())));

            // 设置选择月份的默认值为当前月
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
            choose_month.setText(sdf.format(new Date()));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M");
            year_month_value.setText(sdf1.format(new Date()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first. The panel appears only after a payment app
        // was opened and before the user answered the panel.
        if (isShowConfirmPaymentRl) {
            switch (pay_btn_id) {
                case R.id.alipay_to_pay:
                    // tips_txt is filled with the method label, the selected month label and the
                    // monthly dues from userEntity.
                    tips_txt.setText(getString(R.string.tips_txt, "支付宝", choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                    break;
                case R.id.yizhifu_to_pay:
                    tips_txt.setText(getString(R.string.tips_txt, "翼支付", choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                    break;
                case R.id.weixin_to_pay:
                    tips_txt.setText(getString(R.string.tips_txt, "微信", choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                    break;
                case R.id.cash_to_pay:
                    tips_txt.setText(getString(R.string.tips_txt, "现金", choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                    break;
                case R.id.cashier_to_pay:
                    tips_txt.setText(getString(R.string.tips_txt, "手工记账", choose_month.getText(), String.valueOf(userEntity.getPartyMembershipDues())));
                    break;
            }
            confirm_payment_rl.setVisibility(View.VISIBLE);
            // Making the panel clickable lets it take taps, so they do not reach the buttons
            // underneath while it is shown.
            confirm_payment_rl.setClickable(true);
        }
    }

    /**
     * Exposes the static confirm-panel flag, which is shared by all instances of this fragment.
     */
    public boolean getIsShowConfirmPaymentRl() {
        return isShowConfirmPaymentRl;
    }
}
