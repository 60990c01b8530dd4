/*
 * Hosts the app's main screen: five fragments in a swipeable CustomViewPager, with a bottom bar of
 * five icon-and-label tabs kept in step with the visible page. onCreate finds the views, fills the
 * fragment list, creates the update checker with this activity's handler, wires the tab clicks and
 * the adapter, then listens for page changes to recolour the tabs and record currentIndex. Update
 * results come back as handler messages; an offered download asks for storage permission first and
 * resumes in doNext once the user answers. The back key needs two presses to exit, and exiting
 * resets StoreParam session state.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.common.util.AppManager;
import cn.com.galrano.qinzhouparty.common.util.CustomViewPager;
import cn.com.galrano.qinzhouparty.common.util.OneKeyExit;
import cn.com.galrano.qinzhouparty.common.util.ToastUtils;
import cn.com.galrano.qinzhouparty.download.CheckUpdates;
import cn.com.galrano.qinzhouparty.entity.ErrorEntity;
import cn.com.galrano.qinzhouparty.fragment.InteractFragment;
import cn.com.galrano.qinzhouparty.fragment.ManageFragment;
import cn.com.galrano.qinzhouparty.fragment.MeFragment;
import cn.com.galrano.qinzhouparty.fragment.NewsFragment;
import cn.com.galrano.qinzhouparty.fragment.StudyFragment;
import cn.com.galrano.qinzhouparty.json.StoreParam;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 主界面（含底部五大菜单导航）
 */
@ContentView(R.layout.activity_main_bottom_nav)
public class MainBottomNavActivity extends BaseFragmentActivity{
    //底部导航
    private LinearLayout[] bottonMenu;
    /**
     * Labels and icons share one position order with the pager pages: 0 news, 1 study, 2 interact,
     * 3 manage, 4 me.
     */
    private TextView image_news_tv,image_study_tv,image_interact_tv,image_manage_tv,image_me_tv;
    private ImageView image_news,image_study,image_interact,image_manage,image_me;

    //ViewPager和5个Fragment
    private FragmentPagerAdapter mAdapter;    //ViewPager的适配器
    /**
     * List order fixes each fragment's page index, so it must match the bottonMenu array order and
     * the cases in onPageSelected.
     */
    private List<Fragment> mFragments = new ArrayList<>();   //5个Fragment
    private CustomViewPager viewPager;    //左右切换的ViewPager
    /**
     * Starts at 0 from the field default, is updated only in onPageSelected, and is read by
     * onKeyDown to tell whether the manage page (3) is showing.
     */
    private int currentIndex;             //当前选中页的index:类型为int，值为0,1,2,3,4

    /**
     * The handler passed in is an instance field, so it is already built when onCreate runs.
     */
    private CheckUpdates checkUpdates;     //版本升级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setBottonEvent and the page listener, because both dereference the view
        // fields it assigns.
        initView();

        // The fragments have to be in the list before the adapter is attached, since getCount
        // reads the list size.
        initLayout();
        // Results of the update check arrive as messages to handler; codes 1, 3 and 4 are handled
        // there.
        checkUpdates = new CheckUpdates(MainBottomNavActivity.this, handler);
        //底部导航菜单
        this.bottonMenu = getMenuButtonObject();
        // Needs bottonMenu from the line above and the view fields from initView; each of the five
        // click listeners indexes the array directly.
        setBottonEvent();   //为每个底部导航菜单设置点击事件Listener

        //初始化FragmentPagerAdapter的适配器，重写getItem()和getCount()
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Hands back the same instance built in initLayout; FragmentPagerAdapter asks for
                // an item only when that page's fragment is not already in the fragment manager.
                return mFragments.get(position);
            }
            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        viewPager.setAdapter(mAdapter);

        // Fires on swipes and also when a tab tap calls setCurrentItem with a different page, so
        // both paths end with the same highlight.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resetting all five first means exactly one tab is highlighted after the switch;
                // without it the previous tab would stay coloured.
                resetTabBtn();   //切换页面时重设按钮的图片
                switch (position) {
                    case 0:
                        image_news.setImageResource(R.mipmap.main_tab_news_select);
                        image_news_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                        break;
                    case 1:
                        image_study.setImageResource(R.mipmap.main_tab_study_select);
                        image_study_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                        break;
                    case 2:
                        image_interact.setImageResource(R.mipmap.main_tab_interact_select);
                        image_interact_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                        break;
                    case 3:
                        image_manage.setImageResource(R.mipmap.main_tab_member_select);
                        image_manage_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                        break;
                    case 4:
                        image_me.setImageResource(R.mipmap.main_tab_user_select);
                        image_me_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                        break;

                }
                // Kept so the back-key guard in onKeyDown knows which page is showing.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /*
    设置底部导航事件
     */
    private void setBottonEvent() {
        // Highlighting here as well as in onPageSelected covers a tap on the page already shown,
        // where changing to the same item selects no new page.
        bottonMenu[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabBtn();   // 恢复按钮样式,按钮置为未按下状态
                image_news.setImageResource(R.mipmap.main_tab_news_select);
                image_news_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                viewPager.setCurrentItem(0);
            }
        });
        bottonMenu[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabBtn();
                image_study.setImageResource(R.mipmap.main_tab_study_select);
                image_study_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                viewPager.setCurrentItem(1);
            }
        });
        bottonMenu[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabBtn();
                image_interact.setImageResource(R.mipmap.main_tab_interact_select);
                image_interact_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                viewPager.setCurrentItem(2);
            }
        });
        bottonMenu[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabBtn();
                image_manage.setImageResource(R.mipmap.main_tab_member_select);
                image_manage_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                viewPager.setCurrentItem(3);
            }
        });
        bottonMenu[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabBtn();
                image_me.setImageResource(R.mipmap.main_tab_user_select);
                image_me_tv.setTextColor(ContextCompat.getColor(MainBottomNavActivity.this, R.color.theme_color));
                viewPager.setCurrentItem(4);
            }
        });
    }

    // 恢复按钮样式,按钮置为抬起状态
    protected void resetTabBtn() {
        // Puts every tab back to its unselected icon; the callers then highlight one tab.
        image_news.setImageResource(R.mipmap.main_tab_news_un);
        image_study.setImageResource(R.mipmap.main_tab_study_un);
        image_interact.setImageResource(R.mipmap.main_tab_interact_un);
        image_manage.setImageResource(R.mipmap.main_tab_member_un);
        image_me.setImageResource(R.mipmap.main_tab_user_un);
        //未选择的颜色
        image_news_tv.setTextColor(Color.rgb(130, 130, 130));
        image_study_tv.setTextColor(Color.rgb(130, 130, 130));
        image_manage_tv.setTextColor(Color.rgb(130, 130, 130));
        image_interact_tv.setTextColor(Color.rgb(130, 130, 130));
        image_me_tv.setTextColor(Color.rgb(130, 130, 130));
    }

    /**
     * Called once from onCreate; each call appends five more fragments, and the append order here
     * defines the page positions.
     */
    public void initLayout() {
        //5个Fragment初始化并添加到List中
        NewsFragment newsFragment = new NewsFragment();
        StudyFragment studyFragment = new StudyFragment();
        InteractFragment interactFragment = new InteractFragment();
        ManageFragment manageFragment = new ManageFragment();
        MeFragment meFragment = new MeFragment();
        mFragments.add(newsFragment);
        mFragments.add(studyFragment);
        mFragments.add(interactFragment);
        mFragments.add(manageFragment);
        mFragments.add(meFragment);
    }

    /**
     * 初始化底部按钮，图标和字体
     */
    private void initView() {
        //底部导航按钮图标
        image_news = (ImageView) findViewById(R.id.image_news);
        image_study = (ImageView) findViewById(R.id.image_study);
        image_interact = (ImageView) findViewById(R.id.image_interact);
        image_manage = (ImageView) findViewById(R.id.image_manage);
        image_me = (ImageView) findViewById(R.id.image_me);
        //底部导航按钮字体
        image_news_tv = (TextView) findViewById(R.id.image_news_tv);
        image_study_tv = (TextView) findViewById(R.id.image_study_tv);
        image_interact_tv = (TextView) findViewById(R.id.image_interact_tv);
        image_manage_tv = (TextView) findViewById(R.id.image_manage_tv);
        image_me_tv = (TextView) findViewById(R.id.image_me_tv);
        //ViewPager
        viewPager = (CustomViewPager) findViewById(R.id.vp_fragment_viewpage);
    }

    // 获取底部导航按钮
    private LinearLayout[] getMenuButtonObject() {
        //返回值LinearLayout[]类型
        LinearLayout[] lv_bottonMenu = {
                (LinearLayout) findViewById(R.id.image_news_ll),
                (LinearLayout) findViewById(R.id.image_study_ll),
                (LinearLayout) findViewById(R.id.image_interact_ll),
                (LinearLayout) findViewById(R.id.image_manage_ll),
                (LinearLayout) findViewById(R.id.image_me_ll)};
        // Index i of this array is the tab whose click calls setCurrentItem(i), so the order must
        // match mFragments.
        return lv_bottonMenu;
    }

    /**
     * 监听键盘上的按键。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true so the blocked branch below also swallows the key.
        boolean consumed = true;
        // While ManageFragment's static flag is set and the manage page is showing, every key,
        // back included, is swallowed and only a toast asks the user to choose a payment result.
        if (ManageFragment.isShowConfirmPaymentRl && currentIndex == 3){
            ToastUtils.showLong(MainBottomNavActivity.this, "必须选择支付结果");
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key is swallowed with no action.
                consumed = true;   //菜单键被消费，不做处理
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back returns true without calling super, so the default finish never runs; only
                // pressAgainExit decides whether to leave.
                pressAgainExit();
            } else {
                // All other keys keep their default handling.
                consumed = super.onKeyDown(keyCode, event);
            }
        }
        return consumed;
    }

    /**
     * 按两次回退键退出程序操作。
     */
    private OneKeyExit exit=new OneKeyExit();
    /**
     * On a first press isExit is false, so a toast appears and doExitInOneSecond starts the exit
     * timer; a second press while isExit is true goes to appExit.
     */
    private void pressAgainExit() {
        if (exit.isExit()) {
            //退出应用
            appExit();
        } else {
            Toast.makeText(getApplicationContext(), "再按一次返回键退出",
                    Toast.LENGTH_LONG).show();
            exit.doExitInOneSecond();   //开始退出计时
        }
    }

    /**
     * 退出应用
     */
    private void appExit() {
        // The stored user and the two message flags are static state, reset here so nothing from
        // this session is left in StoreParam after exit.
        StoreParam.setUserEntity(null);        //清空当前用户信息
        StoreParam.setMsgRead(false);          //清空消息未读状态
        StoreParam.setGvPageMsgGet(false);     //清空gvPage的未读消息状态

        //退出应用
        AppManager.getAppManager().AppExit(this);
    }

    /**
     * 检测升级的异步回调
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created the handler, the activity's UI thread, so it can
            // touch dialogs. 1 shows the update prompt, 3 dismisses the progress dialog, 4
            // dismisses it and shows any stored error; other codes are ignored.
            switch (msg.what) {
                case 1:
                    updateDialog(checkUpdates.getUpdateMessage());
                    break;
                case 3:
                    // m_pDialog is only ever dismissed in this class, so the null check keeps
                    // codes 3 and 4 from throwing when no dialog was set.
                    if (m_pDialog != null)
                        m_pDialog.dismiss();
                    break;
                case 4:
                    if (m_pDialog != null)
                        m_pDialog.dismiss();
                    ErrorEntity errorEntity = StoreParam.getErrorEntity();
                    if (errorEntity != null) {
                        Toast.makeText(getApplicationContext(), errorEntity.getErrMsg(), Toast.LENGTH_LONG)
                                .show();
                        // Clearing the stored error means a later code 4 without a new error shows
                        // no toast.
                        StoreParam.setErrorEntity(null);
                    }
                    break;
            }
        }
    };

    private ProgressDialog m_pDialog;

    private void updateDialog(String updateMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(updateMessage);
        builder.setTitle("更新提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without storage permission the download waits: the request goes out with code
                // 900 and the answer arrives in onRequestPermissionsResult, which hands it to
                // doNext; with permission the download starts at once.
                if (ContextCompat.checkSelfPermission(MainBottomNavActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainBottomNavActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    checkUpdates.gotoDownload();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the prompt; no download is started and no permission is
                // requested.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Identifies this activity's storage request; doNext acts only on results carrying this same
     * code.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 900;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code pass through doNext with no effect.
        doNext(requestCode, grantResults);
    }
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // The length check guards an empty result array, which would otherwise throw on index
            // 0; only the first result is read because only one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdates.gotoDownload();
            } else {
                // On denial the download is not started and the toast tells the user how to grant
                // storage permission in system settings.
                ToastUtils.showLong(MainBottomNavActivity.this, "取消权限会导致下载失败哦。\n重新开启请打开手机设置-应用管理，找到本应用开启“存储”权限。");
            }
        }
    }
}
