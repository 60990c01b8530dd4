/*
 * Subclasses get their views from xUtils instead of writing onCreateView. The inflater and
 * container are passed to x.view().inject, and the root view it returns becomes the fragment's
 * view.
 */
package cn.com.galrano.qinzhouparty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Fragment基类：布局来自@ContentView，由xUtils注入@ViewInject字段和@Event方法
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }
}
