/*
 * Flow-detail page: three rows open the obtain-record page, the use-record page and the app
 * consumption ranking, a fourth opens a buy-flow ad, and a top bar shows a configured notice.
 * initData fills the notice first and then the ad row from FlowHelper config items, storing URLs
 * and statistic ids in fields that onClick reads later. setTopNoticeVisible shows the bar with
 * either the close icon or the quick-register text. A user's close is kept in isClickedCloseTop,
 * so a later setTopNotice on the same instance keeps the bar hidden.
 */
package com.sysaren.linkme.app.flow.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.MarqueeText;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

import net.wequick.small.Small;

/**
 * 流量页
 */

public class PinganFlowActivity extends BasicActivity implements View.OnClickListener{
    private RelativeLayout mRlObtainRecord;     // 领取记录
    private RelativeLayout mRlUseRecord;         // 使用记录
    private RelativeLayout mRlRanking;          // 应用消耗流量排行
    private RelativeLayout mRlBuyFlow;          // 购买流量
    private TextView mTvBuyFlow;                // 购买流量
    private ImageView mIvNoticeIcon;            // 喇叭
    private MarqueeText mTvNotice;              // 通知内容（跑马灯）
    private ImageView mIvNoticeClose;           // 通知关闭按钮
    private TextView mTvQuickReg;               // 快速注册
    private LinearLayout mTopNotice;

    /**
     * noticeUrl, noticeAdId, buyFlowAdUrl and buyFlowAdId stay null until setTopNotice or initAd
     * reaches a config item. From then on, nulls in the item are replaced with empty strings.
     */
    private String noticeUrl;
    private String noticeAdId;
    private String adUrl;
    private String adId;
    private String buyFlowAdUrl;
    private String buyFlowAdId;

    /**
     * Set only by the close button. setTopNotice reads it so that a closed bar is not shown again
     * while this instance lives.
     */
    private boolean isClickedCloseTop;          // 顶部通知条 是否被用户点击关闭过了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow);
        setTitle("流量明细");
    }

    @Override
    protected void initComp() {
        mRlObtainRecord = (RelativeLayout) findViewById(R.id.rl_obtain_record_flow);
        mRlUseRecord = (RelativeLayout) findViewById(R.id.rl_use_record_flow);
        mRlRanking = (RelativeLayout) findViewById(R.id.rl_app_consume_flow);
        mRlBuyFlow = (RelativeLayout) findViewById(R.id.rl_buy_flow);
        mTopNotice = (LinearLayout) findViewById(R.id.ll_top_notice_container);
        mIvNoticeIcon = (ImageView) findViewById(R.id.iv_notice_icon);
        mTvNotice = (MarqueeText) findViewById(R.id.tv_notice);
        mTvQuickReg = (TextView) findViewById(R.id.tv_quickly_register);
        mIvNoticeClose = (ImageView) findViewById(R.id.iv_notice_close);
        mTvBuyFlow = (TextView) findViewById(R.id.tv_buy_flow);
    }

    @Override
    protected void initData() {
        setTopNotice();
        initAd();
    }

    @Override
    protected void initListener() {
        mRlObtainRecord.setOnClickListener(this);
        mRlUseRecord.setOnClickListener(this);
        mRlRanking.setOnClickListener(this);
        mRlBuyFlow.setOnClickListener(this);
        mTopNotice.setOnClickListener(this);
        mIvNoticeIcon.setOnClickListener(this);
        mTvNotice.setOnClickListener(this);
        mTvQuickReg.setOnClickListener(this);
        mIvNoticeClose.setOnClickListener(this);
    }

    private void initAd(){
        // With the ad switch off, the row is made INVISIBLE rather than GONE, so it still takes
        // its space in the layout. With the switch on but no config item, the visibility stays as
        // the layout set it.
        if (FlowHelper.isConfigOpen(ConfigConstant.Column.FLOW_AD_SWITCH, false)) {
            ConfigConstant.Item item = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_AD);
            if (item != null) {
                UiUtil.setVisibility(mRlBuyFlow, View.VISIBLE);
                // A null title, url or statistic id falls back to an empty string, so the row
                // shows empty text and a click passes an empty URL rather than null.
                String title = "";
                if (item.adTitle != null) {
                    title = item.adTitle;
                }
                buyFlowAdUrl = "";
                if (item.url != null) {
                    buyFlowAdUrl = item.url;
                }
                buyFlowAdId = "";
                if (item.statisticId != null) {
                    buyFlowAdId = item.statisticId;
                }
                mTvBuyFlow.setText(title);
            }
        } else {
            UiUtil.setVisibility(mRlBuyFlow, View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_obtain_record_flow:
                // 流量获取记录
                FlowHelper.getPageJumper()
                        .putExtra("param_url", PAWifiConfig.getFlowTakeRecordsUrl())
                        .putExtra("param_title", "流量获取记录")
                        .jumpTo(this, ActionItemActivity.class);
                TraceUtils.record(DataRecordType.Actions.FLOW_DETAIL_CLICK_OBTAIN_RECORD);
                break;
            case R.id.rl_use_record_flow:
                // 流量使用记录
                FlowHelper.getPageJumper()
                        .putExtra("param_url", PAWifiConfig.getFlowUseRecordsUrl())
                        .putExtra("param_title", "流量使用记录")
                        .jumpTo(this, ActionItemActivity.class);
                TraceUtils.record(DataRecordType.Actions.FLOW_DETAIL_CLICK_USE_RECORD);
                break;

            case R.id.rl_app_consume_flow:
                // app消耗流量排行
                TraceUtils.record(DataRecordType.Actions.FLOW_DETAIL_CLICK_APP_USE_RECORD);
                Intent intent = new Intent(this, AppFlowListActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_top_notice_container:
            case R.id.iv_notice_icon:
            case R.id.tv_notice:
                // Without a URL, the click opens nothing but is still recorded, using noticeAdId
                // as last set by setTopNotice.
                if (!TextUtils.isEmpty(noticeUrl)) {
                    FlowHelper.getPageJumper()
                            .putExtra("param_url", noticeUrl )
                            .jumpTo(this, ActionItemActivity.class);
                }
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_DETAIL_CLICK_NOTICE, new String[]{"statisticId", noticeAdId});
                break;
            case R.id.rl_buy_flow:
                TraceUtils.record(DataRecordType.Actions.FLOW_DETAIL_CLICK_BUY_FLOW);

                // Logged-in users get the ad URL with an empty title. Others are sent to the login
                // route through Small with pagesrc=flow, and no buy click is recorded for them.
                if (FlowHelper.isLoggedIn()) {
                    FlowHelper.getPageJumper().putExtra("param_url", buyFlowAdUrl)
                            .putExtra("param_title", "")
                            .jumpTo(this, ActionItemActivity.class);
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CLICK_BUY_FLOW, new String[]{"statisticId", buyFlowAdId});
                } else {
                    Small.openUri("login?pagesrc=flow", this);
                }

                break;

            case R.id.iv_notice_close:
                // The flag is set before hiding so that a later setTopNotice keeps the bar closed.
                // The true passed for showCloseIcon is not read by the hiding branch.
                isClickedCloseTop = true;
                setTopNoticeVisible(false, "", true);
                break;

        }
    }

    /**
     *  顶部小喇叭通知
     */
    public void setTopNotice() {
        // Does nothing for logged-out users, so the bar keeps its layout state. With the switch on
        // and a non-empty config value, the bar shows with the close icon unless the user closed
        // it; an empty value leaves the bar unchanged. With the switch off, the bar is hidden.
        if (FlowHelper.isLoggedIn()) {
            if (FlowHelper.isConfigOpen(ConfigConstant.Column.FLOW_NOTICE_SWITCH, false)) {
                ConfigConstant.Item item = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_NOTICE);
                if (item != null) {
                    noticeUrl = "";
                    if (item.url != null) {
                        noticeUrl = item.url;
                    }
                    noticeAdId = "";
                    if (item.statisticId != null) {
                        noticeAdId = item.statisticId;
                    }
                    String adContent = "";
                    if (item.cfgValue != null) {
                        adContent = item.cfgValue;
                    }

                    // When the user has closed the bar, show is false and setTopNoticeVisible
                    // hides it again, so the close survives a refresh.
                    boolean show = !isClickedCloseTop;
                    if (!TextUtils.isEmpty(adContent)) {
                        setTopNoticeVisible(show, adContent, true);
                    }
                }
            } else {
                setTopNoticeVisible(false, "", false);
            }
        }
    }


    /**
     * 顶部通知栏设置是否可见
     * @param visible 是否显示
     * @param noticeContent 通知内容
     * @param showCloseIcon 是否显示关闭按钮（否则显示快速注册）
     */
    public void setTopNoticeVisible(boolean visible, String noticeContent, boolean showCloseIcon) {
        // Both branches cast mIvNoticeIcon's drawable to AnimationDrawable, so it must be one:
        // showing starts it and hiding stops it. Each show records a trace event with noticeAdId.
        if (visible) {
            UiUtil.setVisibility(mTopNotice, View.VISIBLE);
            UiUtil.setVisibility(mIvNoticeClose, showCloseIcon ?  View.VISIBLE : View.GONE);
            UiUtil.setVisibility(mTvQuickReg, showCloseIcon ? View.GONE : View.VISIBLE);
            UiUtil.setVisibility(mTopNotice, View.VISIBLE);
            // An empty noticeContent keeps the text already in the marquee.
            if (mTvNotice != null && !StringUtil.isEmpty(noticeContent)) {
                mTvNotice.setText(noticeContent);
            }
            if (mIvNoticeIcon != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable)mIvNoticeIcon.getDrawable();
                animationDrawable.start();
            }
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_DETAIL_SHOW_NOTICE, new String[]{"statisticId", noticeAdId});

            Lg.i("顶部通知栏 show");
        } else {
            // Hiding changes only the container, so the close icon and quick-register text keep
            // their last visibility for the next show.
            UiUtil.setVisibility(mTopNotice, View.GONE);
            if (mIvNoticeIcon != null) {
                AnimationDrawable animationDrawable = (AnimationDrawable)mIvNoticeIcon.getDrawable();
                animationDrawable.stop();
            }
            Lg.i("顶部通知栏 hide");
        }
    }

}
