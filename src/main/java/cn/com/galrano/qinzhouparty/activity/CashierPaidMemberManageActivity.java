/*
 * Shows dues payment records fetched for the logged-in member's id and a chosen month, split into
 * unpaid, awaiting-confirmation and confirmed tabs. Each change of the hidden yyyy-M text starts a
 * fetch. The result is bucketed into three lists by the payment sign and posted to a Handler,
 * which redraws whichever tab is checked. Long-pressing a row outside the unpaid tab deletes that
 * member's payment record for the month and then refetches through the same Handler. Errors travel
 * from network callbacks to the Handler through the ErrorEntity held in StoreParam.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.adapter.NotConfirmListAdapter;
import cn.com.galrano.qinzhouparty.adapter.NotPaidListAdapter;
import cn.com.galrano.qinzhouparty.bean.DelOrderBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.TradeListByCashierBean;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.MyChooseYearMonth;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.TradeListItemByCashierEntity;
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

@ContentView(R.layout.activity_cashier_paid_member_manage)
public class CashierPaidMemberManageActivity extends BaseActivity {

    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;

    @ViewInject(R.id.head_title)
    TextView head_title;

    @ViewInject(R.id.head_bar_right_tv)
    TextView head_bar_right_tv;

    @ViewInject(R.id.choose_month)
    TextView choose_month;

    /**
     * Rows with ManualPaySign 2, each a map keyed by the names the success list binds. The list is
     * replaced on every fetch.
     */
    private List<Map<String, Object>> data_success;

    /**
     * Rows with ManualPaySign 0, drawn through NotPaidListAdapter.
     */
    private List<Map<String, Object>> data_not_paid;

    /**
     * Rows with ManualPaySign 1, drawn through NotConfirmListAdapter.
     */
    private List<Map<String, Object>> data_not_confirm;

    @ViewInject(R.id.year_month_value)
    TextView year_month_value;

    /**
     * Raw yyyy-M text of year_month_value. Year and month are its two parts, and they are what
     * every fetch, refresh and deletion sends.
     */
    String year_month_value_str;
    String year;
    String month;

    @ViewInject(R.id.delete_tips)
    TextView delete_tips;

    @ViewInject(R.id.list)
    ListView list;

    @ViewInject(R.id.no_listview_data_tips)
    TextView no_listview_data_tips;

    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;

    @ViewInject(R.id.radio_not_paid)
    RadioButton radio_not_paid;

    @ViewInject(R.id.radio_not_confirm)
    RadioButton radio_not_confirm;

    @ViewInject(R.id.radio_success)
    RadioButton radio_success;

    SimpleAdapter listAdapter;

    NotConfirmListAdapter notConfirmListAdapter;

    /**
     * Recreated on each tap of the month chooser and seeded with the current yyyy-M text.
     */
    MyChooseYearMonth chooseYearMonthWidget;

    UserEntity userEntity;

    /**
     * Points at the most recently created progress dialog; the Handler dismisses it whenever any
     * message arrives.
     */
    private ProgressDialog m_pDialog;

    /**
     * Becomes true after the first successful fetch. The awaiting-confirmation tab checks it so it
     * does not draw its empty tip before any data exists.
     */
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, because initView sets the month text, and that immediately
        // starts a fetch using this user's PartyMemberID.
        userEntity = StoreParam.getUserEntity();

        initView();
    }

    @Event({R.id.choose_month_ll, R.id.head_bar_right_tv})
    private void onEvent(View v){
        switch (v.getId()) {
            case R.id.choose_month_ll:
                chooseYearMonthWidget = new MyChooseYearMonth(this, year_month_value.getText().toString());
                chooseYearMonthWidget.showAtLocation(findViewById(R.id.page_background), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.head_bar_right_tv:
                // Refresh reloads the month currently held in year and month without changing the
                // text.
                GetTradeListByCashier(year,month);
                break;

        }
    }

    private void initView() {

        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        head_title.setText(R.string.dues_manage);

        // Registered before the text is set below, so setting the current month is what starts the
        // first fetch.
        year_month_value.addTextChangedListener(YearMonthValueTextChangedListener);
        // Human-readable month for display only. The yyyy-M value below, with an unpadded month,
        // is the one parsed for requests.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        choose_month.setText(sdf.format(new Date()));
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M");
        year_month_value.setText(sdf1.format(new Date()));

        radioGroup.setOnCheckedChangeListener(radioGroupOnCheckedChangeListener);
        // Fires the listener while loaded is still false, so only delete_tips is shown and the list
        // waits for the load.
        radioGroup.check(R.id.radio_not_confirm);

        list.setOnItemLongClickListener(listOnItemLongClickListener);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Reads the name and phone from the row's views rather than the backing list, so
                // every row layout used here must contain R.id.Name and R.id.MobileNum.
                bundle.putString("name", ((TextView) view.findViewById(R.id.Name)).getText().toString());
                bundle.putString("phone", ((TextView) view.findViewById(R.id.MobileNum)).getText().toString());
                IntentUtils.startActivityForBundle(CashierPaidMemberManageActivity.this, MemberInfoActivity.class, bundle);
            }
        });

        head_bar_right_tv.setText(R.string.refresh);
    }

    RadioGroup.OnCheckedChangeListener radioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Switching tabs never refetches; it only redraws from the lists built by the last
            // fetch.
            switch (checkedId) {
                case R.id.radio_not_paid:
                    delete_tips.setVisibility(View.INVISIBLE);
                    // May run before loading finishes; a null list simply shows the empty tip.
                    showNotPaidList();
                    break;
                case R.id.radio_not_confirm:
                    delete_tips.setVisibility(View.VISIBLE);
                    if(loaded) {
                        showNotConfirmList();
                    }
                    break;
                case R.id.radio_success:
                    delete_tips.setVisibility(View.VISIBLE);
                    showSuccessPaidList();
                    break;
            }
        }
    };

    TextWatcher YearMonthValueTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Expects yyyy-M text with one hyphen: the part before it becomes year and the part
            // after it becomes month. Each change fetches that month.
            year_month_value_str = year_month_value.getText().toString();
            String[] str = year_month_value_str.split("-");
            year = str[0];
            month = str[1];
            GetTradeListByCashier(year, month);
        }
    };

    private AdapterView.OnItemLongClickListener listOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Deletion is offered only on the awaiting-confirmation and confirmed tabs. On the
            // unpaid tab, false is returned so the long press is not consumed.
            if (radioGroup.getCheckedRadioButtonId() != R.id.radio_not_paid) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CashierPaidMemberManageActivity.this);
                builder.setMessage(getString(R.string.del_order));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The member id comes from the row's PartyMemberID view, and the month is
                        // the one currently loaded.
                        TextView tv = (TextView) view.findViewById(R.id.PartyMemberID);
                        del_order(tv.getText().toString(), year, month,position);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Consumed, so the row's tap does not also open the member's info.
                return true;
            }
            return false;

        }
    };

    private void GetTradeListByCashier(String year, String month) {
        Params params = new Params();
        params.method = "GetTradeListByCashier";
        // The body names the server method and carries the logged-in member's id plus the year and
        // month as strings.
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", String.valueOf(userEntity.getPartyMemberID()), "PayYear", year, "PayMonth", month);

        // A new dialog is shown for each request, and the Handler closes it on either outcome.
        setProgressDialog();

        XUtil.Post(params, new MyCallBack<TradeListByCashierBean>() {
            @Override
            public void onSuccess(TradeListByCashierBean result) {
                super.onSuccess(result);
                Log.e("TradeList-Success", result.toString());

                Message msg = new Message();
                // All three lists are replaced before the success check, so a failed response
                // leaves every tab empty rather than still showing the previous data.
                data_not_paid = new ArrayList<Map<String, Object>>();
                data_not_confirm = new ArrayList<Map<String, Object>>();
                data_success = new ArrayList<Map<String, Object>>();
                if (result.getSuccess()) {
                    if (result.getTradeListByCashier() != null) {
                        List<TradeListItemByCashierEntity> tradeList = result.getTradeListByCashier();
                        for (int i = 0; i < tradeList.size(); i++) {
                            // ManualPaySign selects the bucket: 0 goes to unpaid, 1 to awaiting
                            // confirmation and 2 to confirmed. A record with any other value is
                            // dropped.
                            if (tradeList.get(i).getManualPaySign() == 0) {
                                //未支付
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("PartyMemberID", tradeList.get(i).getPartyMemberID());
                                map.put("Name", tradeList.get(i).getName());
                                map.put("MobileNum", tradeList.get(i).getMobileNum());
                                map.put("TotalFee", getString(R.string.need_to_pay_fee, tradeList.get(i).getTotalFee()));
                                data_not_paid.add(map);
                            } else if (tradeList.get(i).getManualPaySign() == 1) {
                                //未确认
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("PartyMemberID", tradeList.get(i).getPartyMemberID());
                                map.put("Name", tradeList.get(i).getName());
                                map.put("MobileNum", tradeList.get(i).getMobileNum());
                                map.put("TotalFee", getString(R.string.paid_fee, tradeList.get(i).getTotalFee()));

                                // Keeps the first 16 characters of a timestamp, so
                                // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-ddTHH:mm. It then splits at
                                // T into the date and the HH:mm time for paid_time.
                                String[] str = tradeList.get(i).getPayTime().substring(0, 16).split("T");
                                map.put("PayTime", getString(R.string.paid_time, str[0], str[1]));
                                data_not_confirm.add(map);
                            } else if (tradeList.get(i).getManualPaySign() == 2) {
                                //交易成功
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("PartyMemberID", tradeList.get(i).getPartyMemberID());
                                map.put("Name", tradeList.get(i).getName());
                                map.put("MobileNum", tradeList.get(i).getMobileNum());
                                map.put("TotalFee", getString(R.string.paid_fee, tradeList.get(i).getTotalFee()));

                                String[] str = tradeList.get(i).getPayTime().substring(0, 16).split("T");
                                map.put("PayTime", getString(R.string.paid_time, str[0], str[1]));

                                // Confirmed rows also carry the confirmation time, cut and split
                                // the same way.
                                str = tradeList.get(i).getConfirmTime().substring(0, 16).split("T");
                                map.put("ConfirmTime", getString(R.string.confirm_time, str[0], str[1]));
                                data_success.add(map);
                            }
                        }
                    }

                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    // The server message is parked in StoreParam for the Handler to show, because
                    // the Message carries only a code.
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
                Log.e("DuesHistory-err", ex.toString());
            }
        });
    }

    /**
     * Fetch and delete results land here. Code 1 redraws the checked tab from the fresh lists, 2
     * toasts a stored error, and 3 refetches the current month.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Dismissed for every code, including 3, which then opens a new dialog for the
            // refetch.
            if (m_pDialog != null)
                m_pDialog.dismiss();

            switch (msg.what) {

                case 1:
                    loaded = true;
                    int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();

                    switch (checkedRadioButtonId) {
                        case R.id.radio_not_paid:
                            showNotPaidList();
                            break;
                        case R.id.radio_not_confirm:
                            showNotConfirmList();
                            break;
                        case R.id.radio_success:
                            showSuccessPaidList();
                            break;
                    }
                    break;

                case 2:
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Toast.makeText(getApplicationContext(), errorEntity.getErrMsg(), Toast.LENGTH_LONG).show();
                        // Cleared after showing so a later message does not toast the same error
                        // again.
                        StoreParam.setErrorEntity(null);
                    }
                    break;

                case 3:
                    // Sent after a successful deletion so the lists no longer show the removed
                    // record.
                    GetTradeListByCashier(year, month);
                    break;

            }

        }

    };

    private void showNotPaidList() {
        // Hidden first so that the list and the empty tip are never visible together.
        list.setVisibility(View.GONE);
        if (data_not_paid == null || data_not_paid.isEmpty()) {
            no_listview_data_tips.setVisibility(View.VISIBLE);
            no_listview_data_tips.setText(R.string.no_not_paid);
        } else {
            NotPaidListAdapter notPaidListAdapter = new NotPaidListAdapter(CashierPaidMemberManageActivity.this, data_not_paid, handler);
            list.setAdapter(notPaidListAdapter);
            list.setVisibility(View.VISIBLE);
            no_listview_data_tips.setVisibility(View.GONE);
        }
    }

    private void showNotConfirmList() {
        list.setVisibility(View.GONE);
        if (data_not_confirm == null || data_not_confirm.isEmpty()) {
            no_listview_data_tips.setVisibility(View.VISIBLE);
            no_listview_data_tips.setText(R.string.no_not_confirm);
        } else {
            notConfirmListAdapter = new NotConfirmListAdapter(CashierPaidMemberManageActivity.this, data_not_confirm, handler);
            list.setAdapter(notConfirmListAdapter);
            list.setVisibility(View.VISIBLE);
            no_listview_data_tips.setVisibility(View.GONE);
        }
    }

    private void showSuccessPaidList() {
        list.setVisibility(View.GONE);
        if (data_success == null || data_success.isEmpty()) {
            no_listview_data_tips.setVisibility(View.VISIBLE);
            no_listview_data_tips.setText(R.string.no_success);
        } else {
            // The key array and the view id array pair up by index, so these six keys must match
            // the ones put into each confirmed-row map.
            listAdapter = new SimpleAdapter(CashierPaidMemberManageActivity.this, data_success, R.layout.cashier_success_member_list_item, new String[]{"PartyMemberID", "Name", "MobileNum", "TotalFee", "PayTime", "ConfirmTime"}, new int[]{R.id.PartyMemberID, R.id.Name, R.id.MobileNum, R.id.TotalFee, R.id.PayTime, R.id.ConfirmTime});
            list.setAdapter(listAdapter);
            list.setVisibility(View.VISIBLE);
            no_listview_data_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the member's payment record for the given month through DeletePayRecord. Success
     * triggers a refetch with message 3, and failure triggers a toast with message 2.
     */
    private void del_order(String partyMemberID, String year, String month, final int position) {
        Params params = new Params();
        params.method = "DeletePayRecord";
        params.params = StringUtils.createDataRequestJsonObject("PartyMemberID", partyMemberID, "PayYear", year, "PayMonth", month);

        setProgressDialog();

        XUtil.Post(params, new MyCallBack<DelOrderBean>() {
            @Override
            public void onSuccess(DelOrderBean result) {
                super.onSuccess(result);
                Log.i("DeletePayRecord-Success", "DeletePayRecord-Success");

                Message msg = new Message();
                if (result.getSuccess()) {
                    ToastUtils.showLong(CashierPaidMemberManageActivity.this, getString(R.string.del_success));

                    msg.what = 3;
                    handler.sendMessage(msg);
                    m_pDialog.dismiss();
                } else {
                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                    StoreParam.setErrorEntity(errorEntity);
                    Log.e("DeletePayRecord-err", result.getMsg());
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                m_pDialog.dismiss();

                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                StoreParam.setErrorEntity(errorEntity);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
                Log.e("DeletePayRecord-err", ex.toString());
            }
        });
    }

    public void setProgressDialog() {
        this.m_pDialog = new ProgressDialog(this);
        this.m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.m_pDialog.setTitle("数据获取中，请稍等...");
        this.m_pDialog.setIndeterminate(false);
        // Cancelable, so the user can close it with back while the request keeps running.
        this.m_pDialog.setCancelable(true);
        m_pDialog.show();
    }

}
