/*
 * Lists the member's dues payments for one year, fetched from the server with GetTradeList, and
 * lets the user switch year through a ChooseYear popup. The year comes from the launching intent
 * when it carries alipay_success_turn, which also shows a success panel with a sound and a bobbing
 * icon; otherwise it is the current year. getHistoryList shows a spinner, posts the request and
 * builds row maps in the callback. The handler then dismisses the spinner and either binds the
 * rows or toasts the error stored in StoreParam. Closing the year popup fetches again only if the
 * chosen year differs from the one shown.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.MemberDuesHistoryBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.ChooseYear;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.MemberDuesHistoryEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_member_dues_history)
public class MemberDuesHistoryActivity extends BaseActivity {

    @ViewInject(R.id.head_bar_right_tv)
    TextView head_bar_right_tv;
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.history_list)
    ListView history_list;
    @ViewInject(R.id.good_rl)
    private RelativeLayout good_rl;
    @ViewInject(R.id.zan_close)
    ImageView zan_close;
    @ViewInject(R.id.pay_success_info)
    TextView pay_success_info;
    @ViewInject(R.id.zan_iv)
    ImageView zan_iv;

    UserEntity userEntity;
    /**
     * The year currently listed. It is updated before fetching again, so the title and the dismiss
     * comparison both use the new value.
     */
    String year;
    /**
     * Rebuilt in each successful callback and bound in the handler's case 1. Each map's keys match
     * the adapter's from-array.
     */
    private List<Map<String, Object>> data;
    /**
     * Replaced on each request; the handler dismisses the most recently shown one.
     */
    private ProgressDialog m_pDialog;

    ChooseYear chooseYear;
    SoundPool soundPool;

    private PopupWindow.OnDismissListener ChooseYearOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // TextUtils.equals accepts null on either side. If the year is unchanged, no request
            // is made, so closing the popup without a new choice costs nothing.
            if (!TextUtils.equals(year, chooseYear.year)) {
                year = chooseYear.year;
                getHistoryList(chooseYear.year);
            }
        }
    };

    @ViewInject(R.id.head_title)
    private TextView head_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        bar_back_btn_OnClickListener();
    }

    private void bar_back_btn_OnClickListener() {
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // Without alipay_success_turn, the current year is shown.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("alipay_success_turn")) {
            // The panel reads the year_month and due_amount extras, and the listed year comes from
            // the year extra of the same intent.
            show_good_view();
            year = getIntent().getExtras().getString("year");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            year = sdf.format(new Date());
        }


        // Loaded before getHistoryList, which checks it for null.
        userEntity = StoreParam.getUserEntity();

        head_bar_right_tv.setText(R.string.choose_year);

        // The picker is seeded with the shown year, so the dismiss check sees a change only when
        // the user picks a different year.
        chooseYear = new ChooseYear(this);
        chooseYear.year = year;
        chooseYear.setOnDismissListener(ChooseYearOnDismissListener);

        getHistoryList(year);
    }

    @Event(value = {R.id.head_bar_right_tv})
    private void onEvent(View v) {
        switch (v.getId()) {
            case R.id.head_bar_right_tv:
                // Anchored to the root view at the bottom, with no offset.
                chooseYear.showAtLocation(findViewById(R.id.MemberDuesHistoryActivity), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    private void getHistoryList(String year) {

        Params params = new Params();
        params.method = "GetTradeList";

        // With no stored user, open StartScreenActivity and close this screen. No spinner is shown
        // and no request is made in that case.
        if (userEntity == null) {
            Intent intent = new Intent();
            intent.setClass(this, StartScreenActivity.class);
            startActivity(intent);
            finish();
        } else {
            params.params = StringUtils.createDataRequestJsonObject(
                    "PartyMemberID", String.valueOf(userEntity.getPartyMemberID()),
                    "PayYear", year);
            // The spinner is shown before the post, and the handler dismisses it for both outcome
            // codes.
            setProgressDialog();
            XUtil.Post(params, new MyCallBack<MemberDuesHistoryBean>() {
                @Override
                public void onSuccess(MemberDuesHistoryBean result) {
                    super.onSuccess(result);
                    Log.e("DuesHistory-Success", result.toString());
                    Message msg = new Message();
                    // A fresh list each time, so a null or empty entity list binds an empty
                    // adapter and triggers the no-data toast.
                    data = new ArrayList<Map<String, Object>>();
                    if (result.getSuccess()) {
                        if (result.getMemberDuesHistoryEntityList() != null) {
                            Map<String, Object> map;
                            List<MemberDuesHistoryEntity> list = result.getMemberDuesHistoryEntityList();
                            for (int i = 0; i < list.size(); i++) {
                                map = new HashMap<String, Object>();
                                if (list.get(i).getPayDatetime() != null) {
                                    // Expects a timestamp shaped like yyyy-MM-ddTHH:mm:ss.
                                    // Characters 5 to 15 are MM-ddTHH:mm, and splitting on T gives
                                    // MM-dd and HH:mm for the date and time arguments. The value
                                    // needs at least 16 characters with a T inside that span.
                                    String str = list.get(i).getPayDatetime().substring(5, 16);
                                    String[] strs = str.split("T");
                                    map.put("pay_datetime", getString(R.string.pay_datetime, strs[0], strs[1]));
                                } else {
                                    map.put("pay_datetime", "");
                                }

                                map.put("trade_no", list.get(i).getTradeNo());
                                map.put("year_month_dues", getString(R.string.year_month_dues, list.get(i).getPayYear(), list.get(i).getPayMonth()));
                                map.put("totalFee", list.get(i).getTotalFee() + "元");

                                // Sign 1 gets the hourglass icon and the not-confirmed text, and
                                // sign 2 gets the check icon and the success text. Any other value
                                // leaves both keys out of the map.
                                if (list.get(i).getManualPaySign() == 1) {
                                    map.put("pay_msg_img", R.mipmap.hourglass);
                                    map.put("pay_msg", getString(R.string.not_confirm));
                                } else if (list.get(i).getManualPaySign() == 2) {
                                    map.put("pay_msg_img", R.mipmap.check);
                                    map.put("pay_msg", getString(R.string.pay_success));

                                }
                                data.add(map);

                            }
                        }

                        Log.e("MemberDuesHistoryEntity", String.valueOf(result.getMemberDuesHistoryEntityList()));
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // A server-reported failure is stored as an ErrorEntity and shown through
                        // case 2, the same path as a network error.
                        ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                        StoreParam.setErrorEntity(errorEntity);
                        Log.e("DuesHistory-err", result.getMsg());
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                    StoreParam.setErrorEntity(errorEntity);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);

                    Log.e("login-err", ex.toString());
                }
            });
        }
    }

    /**
     * Cancelable, so the user can close it while the request continues; the list still binds when
     * the response arrives.
     */
    public void setProgressDialog() {
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setTitle("数据获取中，请稍等...");
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(true);
        m_pDialog.show();
    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first for every message, whatever its outcome.
            if (m_pDialog != null) {
                m_pDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    // Keys and view ids pair by position. pay_msg_img holds a drawable resource
                    // id, which SimpleAdapter sets as the ImageView's image.
                    SimpleAdapter ListAdapter = new SimpleAdapter(MemberDuesHistoryActivity.this, data,
                            R.layout.dues_history_list_item, new String[]{"pay_datetime", "trade_no", "year_month_dues", "totalFee","pay_msg_img", "pay_msg"},
                            new int[]{R.id.pay_datetime, R.id.trade_no, R.id.year_month_dues, R.id.totalFee,R.id.pay_msg_img, R.id.pay_msg});
                    history_list.setAdapter(ListAdapter);
                    // Uses the year field, which the dismiss listener updates before it fetches
                    // again.
                    head_title.setText(getString(R.string.dues_list, year));

                    if (data.size() == 0) {
                        ToastUtils.showShort(MemberDuesHistoryActivity.this, getString(R.string.no_data));
                    }
                    break;
                case 2:
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Toast.makeText(getApplicationContext(), errorEntity.getErrMsg(), Toast.LENGTH_LONG).show();
                        StoreParam.setErrorEntity(null);
                    }
                    break;
            }
        }
    };

    private void show_good_view() {
        good_rl.setVisibility(View.VISIBLE);
        pay_success_info.setText(getString(R.string.zan_info,
                getIntent().getExtras().getString("year_month"),
                getIntent().getExtras().getString("due_amount")));
        zan_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; the sound pool stays alive until onDestroy.
                good_rl.setVisibility(View.GONE);
            }
        });


        // load is asynchronous, so the sample is played once it is ready. The pool is released
        // in onDestroy.
        soundPool = new SoundPool(21, AudioManager.STREAM_SYSTEM, 10);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Left and right volume 1, priority 0, loop 0 so it plays once, rate 1 for normal
                // speed.
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
        soundPool.load(this, R.raw.zan, 1);


        // Moves the icon from its place to 15 pixels down over 350 ms, then reverses, without end,
        // so it bobs.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f,0f, 0f,15f);
        translateAnimation.setDuration(350);
        translateAnimation.setRepeatCount(Animation.INFINITE);//重复动画
        translateAnimation.setRepeatMode(Animation.REVERSE);//反向
        zan_iv.setAnimation(translateAnimation);

        translateAnimation.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool exists only when the success panel was shown, hence the null check.
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
