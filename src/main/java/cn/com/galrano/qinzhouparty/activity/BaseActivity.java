/*
 * Base activity for the app's screens. It hides the title bar, lets xUtils inject the content view
 * and annotated fields, keeps a layout inflater for subclasses, and registers each instance with
 * AppManager. Two helpers start another activity only when a stored login record exists; otherwise
 * they send the user to LoginActivity.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.com.galrano.qinzhouparty.common.util.AppManager;
import cn.com.galrano.qinzhouparty.entity.AppLoginEntity;
import cn.com.galrano.qinzhouparty.entity.UserEntity;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import org.xutils.x;

public class BaseActivity extends Activity implements View.OnClickListener{


    LayoutInflater inflater;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which is why it comes before the injection call
        // below, since Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        x.view().inject(this);
        inflater = getLayoutInflater();
        AppManager.getAppManager().addActivity(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Checks for a stored UserEntity; when none exists, LoginActivity opens instead and cls is not
     * passed on to it.
     */
    public void startActivityRequireLogin(Class<?> cls) {
        Intent i = new Intent();
        UserEntity userEntity = StoreParam.getUserEntity();
        if (userEntity == null) {
            //未登录，转到登录页面
            i.setClass(this, LoginActivity.class);
            startActivity(i);
        } else {
            i.setClass(this, cls);
            startActivity(i);
        }
    }

    /**
     * Same check against the stored AppLoginEntity. The ActivityName argument goes to
     * LoginActivity as the "ActivityName" extra, while cls itself is not passed.
     */
    public void isAppLoginEntityExist(String ActivityName,Class<?> cls){
        Intent i = new Intent();
        AppLoginEntity appLoginEntity = StoreParam.getAppLoginEntity();
        if (appLoginEntity == null) {
            //未登录，转到登录页面
            i.setClass(this, LoginActivity.class);
            i.putExtra("ActivityName",ActivityName);
            startActivity(i);
        } else {
            i.setClass(this, cls);
            startActivity(i);
        }
    }
}
