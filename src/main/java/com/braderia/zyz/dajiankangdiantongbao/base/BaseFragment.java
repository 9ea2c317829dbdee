/*
 * Base fragment whose subclasses supply their root view through initView, which is called from
 * onCreateView. They may override initData, which runs once the host activity has been created,
 * after the view exists.
 */
package com.braderia.zyz.dajiankangdiantongbao.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so initView and initData, which run later, can use it.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * 初始化布局，返回根 View
     */
    public abstract View initView();

    /**
     * 视图创建后初始化数据
     */
    public void initData() {
    }
}
