/*
 * Shows two pages, MyMessageFragment and MyZanFragment, in a ViewPager under two tab headers, and
 * keeps headers and pager in sync in both directions. A header click resets both backgrounds,
 * highlights the chosen header and moves the pager. A swipe fires onPageSelected, which does the
 * same reset and highlight for the new page. The activity registers itself as the click listener
 * for both headers.
 */
package cn.com.galrano.qinzhouparty.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.common.util.FragmentViewPageAdapter;
import cn.com.galrano.qinzhouparty.fragment.MyMessageFragment;
import cn.com.galrano.qinzhouparty.fragment.MyZanFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_activity_msg)
public class FragmentActivityMsg extends BaseFragmentActivity {
    @ViewInject(R.id.vp_fragment_viewpage)
    private ViewPager vp_fragment_viewpage;
    @ViewInject(R.id.three_top_tab_linear_01)
    private LinearLayout linear_my_msg;
    @ViewInject(R.id.three_top_tab_linear_02)
    private LinearLayout linear_my_zan;
    @ViewInject(R.id.tab02)
    private TextView tab_my_zan;
    @ViewInject(R.id.tab01)
    private TextView tab_my_msg;
    @ViewInject(R.id.bar_back_btn)
    ImageView bar_back_btn;
    /**
     * The list order fixes the page indices: 0 is messages and 1 is likes. Both onClick and
     * SetTabsSelectedBackground depend on this mapping.
     */
    private List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before InitView, which fills it and hands it to the adapter.
        fragments = new ArrayList<Fragment>();
        InitView();
        bar_back_btn_OnClickListener();

    }

    private void InitView(){
        Fragment myMessageFragment = new MyMessageFragment();
        fragments.add(myMessageFragment);
        Fragment myZanFragment = new MyZanFragment();
        fragments.add(myZanFragment);
        FragmentViewPageAdapter fragmentViewPageAdapter =
                new FragmentViewPageAdapter(getSupportFragmentManager(), fragments);
        vp_fragment_viewpage.setAdapter(fragmentViewPageAdapter);
        // Both headers share this activity's onClick, which tells them apart by view ID.
        linear_my_msg.setOnClickListener(this);
        linear_my_zan.setOnClickListener(this);
        // Without this listener, swiping would change the page but leave the previous header
        // highlighted.
        vp_fragment_viewpage.setOnPageChangeListener(new vpOnChangeListener());
        tab_my_msg.setText(R.string.msg);
        tab_my_zan.setText(R.string.my_zan);
    }
    @Override
    public void onClick(View v) {
        // Both backgrounds are reset before highlighting, so exactly one header looks selected
        // after a click on either tab.
        ResetTabsImg();
        switch (v.getId()) {
            case R.id.three_top_tab_linear_01:
                SetTabsSelectedBackground(0);
                break;
            case R.id.three_top_tab_linear_02:
                SetTabsSelectedBackground(1);
                break;
        }
    }

    /**
     * 根据点击改变样式
     */
    private void SetTabsSelectedBackground(int position) {

        // Only positions 0 and 1 are highlighted; any other index leaves both headers unselected
        // but is still passed to the pager.
        switch (position) {
            case 0:
                linear_my_msg.setBackgroundResource(R.drawable.main_top_tab_select_bg);

                break;
            case 1:
                linear_my_zan.setBackgroundResource(R.drawable.main_top_tab_select_bg);
                break;
        }
        // For a click this moves the pager; when called from onPageSelected, the position is
        // already the current page.
        vp_fragment_viewpage.setCurrentItem(position);
    }

    /**
     * 重置所有顶部标签的背景
     */
    private void ResetTabsImg() {
        linear_my_msg.setBackgroundResource(R.drawable.main_top_tab_un_bg);
        linear_my_zan.setBackgroundResource(R.drawable.main_top_tab_un_bg);
    }

    private void bar_back_btn_OnClickListener(){
        bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Overrides only onPageSelected; scroll callbacks keep the empty defaults of
     * SimpleOnPageChangeListener.
     */
    class vpOnChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            ResetTabsImg();
            SetTabsSelectedBackground(position);
        }

    }
}
