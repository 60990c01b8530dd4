/*
 * ViewPager subclass with no extra behaviour; the two constructors let it be built in code or
 * inflated from XML with attributes.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面的ViewPager（可左右滑动切换页面）
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
