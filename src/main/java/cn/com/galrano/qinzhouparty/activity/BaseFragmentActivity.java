/*
 * Does the same setup as BaseActivity for FragmentActivity subclasses: no title bar, xUtils
 * injection, a cached layout inflater and AppManager registration, plus an empty click handler.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.com.galrano.qinzhouparty.common.util.AppManager;

import org.xutils.x;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{


    LayoutInflater inflater;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after requestWindowFeature because injection sets the content view.
        x.view().inject(this);
        inflater = getLayoutInflater();
        AppManager.getAppManager().addActivity(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
