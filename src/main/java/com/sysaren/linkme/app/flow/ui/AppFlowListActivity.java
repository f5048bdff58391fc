/*
 * Shows the ranking of apps by used free flow. The presenter fetches the list and drives the view
 * through four exclusive states: loading, list, fail and no data. setListData hands the rows to
 * the adapter and shows the total the adapter formats. The reload text asks the presenter again,
 * so a failed load can be retried from the same screen.
 */
package com.sysaren.linkme.app.flow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.contract.AppFlowListContract;
import com.sysaren.linkme.app.flow.ui.appflowlist.AppFlowListPresenter;
import com.sysaren.linkme.app.flow.ui.model.AppFlowListItem;
import com.sysaren.linkme.app.flow.uiflow.adapter.AppFlowListAdapter;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import java.util.List;

/**
 * 应用消耗流量排行页面
 */

public class AppFlowListActivity extends BasicActivity implements AppFlowListContract.View, View.OnClickListener {

    /**
     * Created in initComp. initData and initListener use this field and mTvReload, so initComp has
     * to run first.
     */
    private AppFlowListPresenter mPresenter;
    private AppFlowListAdapter mAdapter;

    private View mLlAppList;            // 总流量与列表
    private ListView mLvAppList;        // 应用列表
    private TextView mTvAllUsedFlow;    // 总流量
    private TextView mTvAllUsedFlowUnit;// 总流量单位
    private View mRlLoading;            // 加载中
    private View mLlLoadFail;           // 加载失败
    private TextView mTvReload;         // 重新加载
    private View mLayoutNone;           // 无数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appflowlist);
    }

    @Override
    protected void initComp() {
        setTitle(getString(R.string.appflowlist_title));
        mLlAppList = findViewById(R.id.ll_app_list_flow);
        mLvAppList = (ListView) findViewById(R.id.lv_app_list);
        mTvAllUsedFlow = (TextView) findViewById(R.id.tv_all_used_flow);
        mTvAllUsedFlowUnit = (TextView) findViewById(R.id.tv_all_used_flow_unit);
        mRlLoading = findViewById(R.id.rl_service_loading);
        mLlLoadFail = findViewById(R.id.ll_service_loadfail_flow);
        mTvReload = (TextView) findViewById(R.id.tv_reload);
        mLayoutNone = findViewById(R.id.layout_none);
        mAdapter = new AppFlowListAdapter(this);
        mLvAppList.setAdapter(mAdapter);
        mPresenter = new AppFlowListPresenter(this);
    }

    @Override
    protected void initData() {
        subscribe(mPresenter.getAppFlowUsedList());
    }

    @Override
    protected void initListener() {
        mTvReload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reload) {
            // Each click starts a new request. The tests show loading at once, then the list, no
            // data or fail.
            subscribe(mPresenter.getAppFlowUsedList());
        }
    }

    /**
     * Shows one of the four states and hides the other three.
     */
    private void showState(View shown) {
        // States are matched by reference, so passing a view other than the four hides all of
        // them.
        UiUtil.setVisibility(mLlAppList, shown == mLlAppList ? View.VISIBLE : View.GONE);
        UiUtil.setVisibility(mRlLoading, shown == mRlLoading ? View.VISIBLE : View.GONE);
        UiUtil.setVisibility(mLlLoadFail, shown == mLlLoadFail ? View.VISIBLE : View.GONE);
        UiUtil.setVisibility(mLayoutNone, shown == mLayoutNone ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        showState(mRlLoading);
    }

    @Override
    public void showSuccess() {
        showState(mLlAppList);
    }

    @Override
    public void showFail() {
        showState(mLlLoadFail);
    }

    @Override
    public void showNoData() {
        showState(mLayoutNone);
    }

    @Override
    public void setListData(List<AppFlowListItem> flowList) {
        // The adapter sorts the rows, largest first, and sums the total it formats.
        mAdapter.setItems(flowList);
        // formatTotalFlow returns value and unit separately. For example, rows of 150MB, 50MB,
        // 30MB, 9MB, 716.8KB and 2KB give "239.7" and "MB".
        String[] totalFlow = mAdapter.formatTotalFlow();
        mTvAllUsedFlow.setText(totalFlow[0]);
        mTvAllUsedFlowUnit.setText(totalFlow[1]);
    }
}
