/*
 * Handles party-member login. initView prefills the fields from the "userInfo" preferences when
 * "Remember" is set, and submit rejects an empty username or password with a toast and a shake.
 * partyMemberLogin posts "PartyMemberLogin" with the mobile number, the MD5 password and
 * StoreParam.channelId. On success it stores the user entity in StoreParam and updates the
 * preferences, then the Handler opens MainBottomNavActivity and finishes. Failures pass their text
 * through StoreParam's error entity to a Toast, using the same 1/2 message-code scheme.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.bean.Params;
import cn.com.galrano.qinzhouparty.bean.UserBean;
import cn.com.galrano.qinzhouparty.common.util.CommonUtils;
import cn.com.galrano.qinzhouparty.common.util.IntentUtils;
import cn.com.galrano.qinzhouparty.common.util.StringUtils;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.common.util.XUtil;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.interfaces.MyCallBack;
import cn.com.galrano.qinzhouparty.json.StoreParam;
import cn.com.galrano.qinzhouparty.view.InputLayout;

import org.xutils.common.util.MD5;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity{
	@ViewInject(R.id.userName)
	private EditText userName;
	@ViewInject(R.id.passWord)
	private EditText passWord;
	@ViewInject(R.id.rememberUserName)
	private CheckBox rememberUserName;
	@ViewInject(R.id.login_activity_layout)
	private InputLayout linearLayout;
	private ProgressDialog m_pDialog;
	private Animation shake;
	/**
	 * Assigned in initView and used by the success callback for edits, so initView must run before
	 * any login attempt.
	 */
	private SharedPreferences sharedPreferences;
	private int[] function_number = { 1, 2, 3, 4};
	@ViewInject(R.id.bar_back_btn)
	ImageView bar_back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		bar_back_btn_OnClickListener();
		//登录框抖动动画效果
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	}
	public void initView(){	
			// 读取sharedPreferences配置文件，判断是否勾选“记住用户名和密码”，并读取
			sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// Both saved fields are restored only when "Remember" is true. The username is written
			// on every successful login but is prefilled only in that case.
			if (sharedPreferences.getBoolean("Remember", false)) {
				userName.setText(sharedPreferences.getString("userName", ""));
				passWord.setText(sharedPreferences.getString("passWord", ""));
				rememberUserName.setChecked(true);
			}
			// Focus goes to the first field still needing input: the username if it is empty,
			// otherwise the password.
			if(userName.getText().toString().equals("")){
				userName.setFocusable(true);
				userName.requestFocus();
			}else{
				passWord.setFocusable(true);
				passWord.requestFocus();
			}


			// 键盘与登录页UI自适应
			linearLayout.setKeyBoardListener(new InputLayout.OnKeyBoardShowListener() {
				@Override
				public void onShown() {
					// The part of the layout outside the form is hidden while the soft keyboard is
					// up and shown again when it goes away.
					LoginActivity.this.findViewById(R.id.login_activity_layout_without).setVisibility(View.GONE);
				}

				@Override
				public void onHidden() {
					LoginActivity.this.findViewById(R.id.login_activity_layout_without).setVisibility(View.VISIBLE);
				}
			});

		try {
			// Blocks the thread running initView, which is the UI thread during onCreate, for one
			// second before returning.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Event(value = { R.id.login_activity_submit})
	private void onEvent(View v) {
		switch (v.getId()) {

			case R.id.login_activity_submit:
				// A click is ignored entirely when CommonUtils.isFastDoubleClick() reports a rapid
				// repeat.
				if(!CommonUtils.isFastDoubleClick()){
					// Length is checked before trimming, so "  " passes here but is sent as an
					// empty trimmed string by partyMemberLogin.
					if (userName.getText().length() == 0) {
						ToastUtils.showShort(this, "用户名不能为空！");
						userName.startAnimation(shake);
					} else if (passWord.getText().length() == 0) {
						ToastUtils.showShort(this, "密码不能为空！");
						passWord.startAnimation(shake);
					} else{
						partyMemberLogin();
					}
				}
				break;
			default:
				break;
		}
	}

	private void retrieveChannelId(){
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setMessage("百度推送UserChannelId获取失败，请刷新");
		builder.setTitle("提示");
		builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IntentUtils.startActivity(LoginActivity.this,StartScreenActivity.class);
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		builder.create().show();
	}

	private void partyMemberLogin(){
		// Declared final because the anonymous callback reads them to update the preferences.
		final String username = userName.getText().toString().trim();
		final String password = passWord.getText().toString().trim();
		String password_md5 = MD5.md5(password);
		setProgressDialog();
		Params params = new Params();
		params.method = "PartyMemberLogin";
		// The channel ID is taken from StoreParam as it stands when the request is built.
		params.params = StringUtils.createDataRequestJsonObject(
				"MobileNum",username,
				"Password",password_md5,
				"UserChannelId",StoreParam.channelId
		);

		XUtil.Post(params, new MyCallBack<UserBean>() {
			@Override
			public void onSuccess(UserBean result) {
				super.onSuccess(result);
				Log.e("login", result.toString());
				Message msg = new Message();
				if (result.getSuccess()) {
					StoreParam.setUserEntity(result.getUserEntity());
					// The username is always saved. The password and Remember=true are saved only
					// if the box is ticked; otherwise any stored password is removed and Remember
					// becomes false. apply() writes asynchronously.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userName", username);
					if (rememberUserName.isChecked()) {
						editor.putString("passWord", password);
						editor.putBoolean("Remember", true);
					} else {
						editor.remove("passWord");
						editor.putBoolean("Remember", false);
					}
					editor.apply();
					Log.e("UserEntity", result.getUserEntity().toString());
					msg.what = 1;
					LoginActivity.this.handler.sendMessage(msg);
				} else {
					// The rejection text goes through StoreParam so that handler case 2 treats
					// server refusals and transport errors alike.
					ErrorEntity errorEntity = new ErrorEntity(result.getMsg());
					StoreParam.setErrorEntity(errorEntity);
					Log.e("login-err", result.getMsg());
					msg.what = 2;
					LoginActivity.this.handler.sendMessage(msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// On a transport failure, the exception's toString() becomes the toast text.
				ErrorEntity errorEntity = new ErrorEntity(ex.toString());
				StoreParam.setErrorEntity(errorEntity);
				Message msg = new Message();
				msg.what = 2;
				LoginActivity.this.handler.sendMessage(msg);
				Log.e("login-err", ex.toString());
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the spinner closes for both success and failure.
			if (m_pDialog != null)
				m_pDialog.dismiss();
			switch (msg.what) {
				case 1: {
					// The main screen starts and this activity finishes, so back from the main
					// screen does not return to login; the keyboard is then hidden via the
					// password field's window token.
					IntentUtils.startActivity(LoginActivity.this,MainBottomNavActivity.class);
					finish();
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passWord.getWindowToken(), 0);
					break;
				}
				case 2: {
					ErrorEntity errorEntity = StoreParam.getErrorEntity();
					if (errorEntity != null) {
						Toast.makeText(LoginActivity.this.getApplicationContext(),
								errorEntity.getErrMsg(), Toast.LENGTH_LONG).show();
						// Cleared after display so a later failure cannot re-show this message.
						StoreParam.setErrorEntity(null);
					}
					break;
				}
			}
		}
	};

	public void setProgressDialog() {
		m_pDialog = new ProgressDialog(this);// 创建一个处理对话框
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式,这里设置的是圆形
		m_pDialog.setTitle("正在登录请稍等...");// 设置对话框标题
		m_pDialog.setIndeterminate(false);// 设置进度条是否不明确
		// Cancelable only closes the spinner; the login request still completes and reaches the
		// handler.
		m_pDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		m_pDialog.show();// 显示对话框
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key is consumed with no action and back finishes the activity; both return
		// true, while every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginActivity.this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void bar_back_btn_OnClickListener(){
		bar_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
