/*
 * Lets the signed-in party member change their password. The click handler checks the three fields
 * and hashes the old and new passwords with MD5. It then posts a "ChangePw" request with the
 * member ID. The network callback passes the outcome to a Handler as code 1 for success or 2 for
 * failure. A success text travels in the `message` field, while a failure text travels through
 * StoreParam's shared error entity, which the handler reads and then clears. A progress dialog is
 * shown before the request and dismissed by the handler for either code.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.ChangePwBean;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_password)
public class EditPasswordActivity extends BaseActivity{
    @ViewInject(R.id.edit_submit)
    TextView edit_submit;
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    @ViewInject(R.id.repeat_new_passwd)
    EditText repeat_new_passwd;
    @ViewInject(R.id.old_passwd)
    EditText old_passwd;
    @ViewInject(R.id.new_passwd)
    EditText new_passwd;
    /**
     * Re-read from StoreParam on every submit, so it reflects whichever user is currently stored.
     */
    UserEntity userEntity;
    /**
     * Replaced by a new dialog on each submit; the handler dismisses whichever instance is
     * current.
     */
    private ProgressDialog m_pDialog;
    /**
     * Written only by the success callback and read by handler case 1, so it holds meaningful text
     * only after a code 1 message.
     */
    String message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * xUtils routes clicks on edit_submit here; the default branch exists only for completeness.
     */
    @Event(value = { R.id.edit_submit})
    private void onEvent(View v) {
        switch (v.getId()) {
            case R.id.edit_submit:
                userEntity = StoreParam.getUserEntity();
                // All three inputs are trimmed, so a field of only spaces counts as empty; for
                // example "  " becomes "" and triggers the old_new_passwd_null toast.
                String old_passwd_str = old_passwd.getText().toString().trim();
                String old_passwd_md5= MD5.md5(old_passwd_str);
                String new_passwd_str = new_passwd.getText().toString().trim();
                String repeat_new_passwd_str = repeat_new_passwd.getText().toString().trim();
                if(!"".equals(old_passwd_str) && !"".equals(new_passwd_str) && !"".equals(repeat_new_passwd_str)){
                    // The comparison is exact on the trimmed strings, so "abc" and "abc " match
                    // but "abc" and "Abc" do not.
                    if(new_passwd_str.equals(repeat_new_passwd_str)){
                        // The dialog must exist before the request is posted, because the handler
                        // dismisses it whatever the outcome.
                        setProgressDialog();
                        Params params = new Params();
                        params.method = "ChangePw";
                        String new_passwd_md5 = MD5.md5(new_passwd_str);
                        // The body carries the member ID as a string plus the MD5 hashes of the
                        // old and new passwords, never the plain text.
                        params.params = StringUtils.createDataRequestJsonObject(
                                "PartyMemberID",String.valueOf(userEntity.getPartyMemberID()),
                                "Password",old_passwd_md5,
                                "NewPassword",new_passwd_md5
                        );
                        XUtil.Post(params, new MyCallBack<ChangePwBean>() {
                            @Override
                            public void onSuccess(ChangePwBean result) {
                                super.onSuccess(result);
                                Log.e("login", result.toString());
                                Message msg = new Message();
                                // The server's success flag alone decides between handler code 1
                                // and code 2.
                                if (result.getSuccess()) {
                                    message = result.getMsg();
                                    Log.e("UserEntity", result.getMsg());
                                    msg.what = 1;
                                    EditPasswordActivity.this.handler.sendMessage(msg);
                                } else {
                                    // A rejection is stored in StoreParam, not in a field, so case
                                    // 2 shows server refusals and transport errors in the same
                                    // way.
                                    ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
                                    StoreParam.setErrorEntity(errorEntity);
                                    Log.e("login-err", result.getMsg());
                                    msg.what = 2;
                                    EditPasswordActivity.this.handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                // On a transport failure, the exception's toString() becomes the
                                // text shown in the dialog.
                                ErrorEntity errorEntity = new ErrorEntity(ex.toString());
                                StoreParam.setErrorEntity(errorEntity);
                                Message msg = new Message();
                                msg.what = 2;
                                EditPasswordActivity.this.handler.sendMessage(msg);
                                Log.e("login-err", ex.toString());
                            }
                        });
                    }else{
                        ToastUtils.showShort(this,getText(R.string.new_passwd_wrong));
                    }
                }else{
                    ToastUtils.showShort(this,getText(R.string.old_new_passwd_null));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Created during construction, so it binds to the thread that builds the activity; all UI work
     * for the request outcome happens inside it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first so the spinner never stays up after a result, whether the request
            // succeeded or failed.
            if (m_pDialog != null)
                m_pDialog.dismiss();
            switch (msg.what) {
                case 1: {
                    // After the confirmation dialog opens, all three fields are cleared so another
                    // change requires fresh input.
                    Dialog(message);
                    old_passwd.setText("");
                    new_passwd.setText("");
                    repeat_new_passwd.setText("");
                    break;
                }

                case 2: {
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Dialog(errorEntity.getErrMsg());
                        // The shared error is cleared after display so a later code 2 cannot
                        // re-show stale text; if it is already null, nothing is shown.
                        StoreParam.setErrorEntity(null);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Cancelable means the back key closes the spinner only; the request keeps running and its
     * callback still reaches the handler.
     */
    public void setProgressDialog() {
        m_pDialog = new ProgressDialog(this);// 创建一个处理对话框
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式,这里设置的是圆形
        m_pDialog.setTitle("提交数据，请稍等...");// 设置对话框标题
        m_pDialog.setIndeterminate(false);// 设置进度条是否不明确
        m_pDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
        m_pDialog.show();// 显示对话框
    }

    private void Dialog(String msg) {
        // Skips showing an alert over an activity that is already closing, for example when the
        // result arrives after the user has pressed back.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定",null);
        builder.create().show();
    }
}
