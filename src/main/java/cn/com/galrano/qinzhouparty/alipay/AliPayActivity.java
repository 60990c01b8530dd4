/*
 * Confirmation screen for a dues payment. It reads year_month, PartyMembershipDues and TradeNo
 * from the intent extras and shows each one after a fixed label. The back arrow closes the screen.
 */
package cn.com.galrano.qinzhouparty.alipay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付宝缴费：显示缴费月份、党费金额和交易号
 */
@ContentView(R.layout.activity_ali_pay)
public class AliPayActivity extends BaseActivity {
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.head_title)
    TextView head_title;
    @ViewInject(R.id.alipay_year_month)
    TextView alipay_year_month;
    @ViewInject(R.id.alipay_dues)
    TextView alipay_dues;
    @ViewInject(R.id.alipay_trade_no)
    TextView alipay_trade_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        head_title.setText("支付宝缴费");
        // Extras must be present. Values are shown as given: an amount of "50.00" reads
        // "党费金额：50.00元", and a missing key makes string concatenation print "null".
        Bundle b = getIntent().getExtras();
        alipay_year_month.setText("缴费月份：" + b.getString("year_month"));
        alipay_dues.setText("党费金额：" + b.getString("PartyMembershipDues") + "元");
        alipay_trade_no.setText("交易号：" + b.getString("TradeNo"));
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
