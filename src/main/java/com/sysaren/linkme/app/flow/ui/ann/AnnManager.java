/*
 * Chooses which announcement an AnnView shows and reports taps on it. updateAnn works out a
 * numeric state from login, VPN, preference and network status. It then either loads a configured
 * column item through showAnn or shows a fixed text through showCodeTip. Both keep code, prevCode
 * and the static lastState in step. A tracking event is recorded and the view expanded only when
 * the shown code changes, so repeated updates with the same state just refresh the text.
 */
package com.sysaren.linkme.app.flow.ui.ann;

import android.text.TextUtils;
import android.view.View;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.app.flow.ui.appflowlist.PinganFlowPresenter;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

public class AnnManager implements View.OnClickListener {

    /**
     * Static, so every AnnManager instance shares it. It holds the last code shown and lets
     * computeState keep states 18 to 21 across updates and instances.
     */
    public static int lastState = 0;

    /**
     * updateAnn sets it, or showByPrice overwrites it, before showAnn copies it into code and
     * lastState.
     */
    private int mTemporaryState; // updateAnn()临时状态

    private AnnView annView;

    public static interface AnnOnClickListener {
        public void onAnnClick(ConfigConstant.Item item, String codeString, int code);
    }

    private AnnOnClickListener clickListener;


    /**
     * Code of the announcement on screen. prevCode holds the one before, and comparing the two
     * decides whether to trace and expand.
     */
    public int code = 0;
    public int prevCode = 0;

    /**
     * Item and code string from the last successful showAnn. showCodeTip leaves them unchanged, so
     * after a tip they still describe the previously configured item.
     */
    private ConfigConstant.Item item;
    private String codeString;


    public AnnManager(AnnView annView) {
        this.annView = annView;
        annView.setOnChildClickListener(this);
    }

    /**
     * If the column has no item, or its title or url is empty, the view is hidden and code,
     * prevCode and lastState stay unchanged, so the next successful show still counts as a change.
     */
    private void showAnn(ConfigConstant.Column column) {
        ConfigConstant.Item configItem = FlowHelper.getConfigItem(column);
        if (configItem == null) {
            UiUtil.setVisibility(annView, View.INVISIBLE);
            return;
        }
        String title = configItem.adTitle;
        String statisticId = configItem.statisticId;

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(configItem.url)) {
            UiUtil.setVisibility(annView, View.INVISIBLE);
        } else {
            prevCode = code;
            code = mTemporaryState;
            lastState = mTemporaryState;
            annView.setText(title);
            // For example, moving from state 10 to 11 traces code "11" with the item's statisticId
            // and expands the view. Calling again with 11 only resets the text.
            if (prevCode != code) {
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FlOW_NOTIFY_SHOW, "code", String.valueOf(code), "statisticId", statisticId);
                annView.expandIfCollapsed();
            }
            setCurrentItem(configItem, String.valueOf(code));
        }
    }

    private void setCurrentItem(ConfigConstant.Item item, String code) {
        this.item = item;
        codeString = code;
    }

    /**
     * Branches are checked in order, and together they cover every combination of the flags, so
     * outside the kept states the result is 1, 2 or 10 to 17. Example: logged in, VPN not
     * connected, vpn_open_count of 3 and on Wi-Fi gives 11.
     */
    private int computeState() {
        int state = 0;
        // Once a price or tip state (18-21) has been shown it is kept
        if (lastState == 18 || lastState == 19 || lastState == 20 || lastState == 21) {
            state = lastState;
        } else {
            boolean isLoggedIn = FlowHelper.isLoggedIn();
            boolean hasNoUser = FlowHelper.hasNoUser();
            boolean established = FlowHelper.isVpnConnected();
            // The count must be at least 3 for the "clicked enough" branches.
            boolean vpnBtnClickedEnough = FlowHelper.getFlowPrefs(annView.getContext()).get("vpn_open_count", 0) > 2;

            boolean isFloatWindowOpen = FlowHelper.getFlowPrefs(annView.getContext()).get("key_fw_switch", "").equals("open");
            boolean needRedirect = FlowHelper.getFlowPrefs(annView.getContext()).get("need_jump", false);
            boolean isWifi = AppUtil.isWifiConnected(annView.getContext());

            // Not logged in gives 2 when hasNoUser is false and 1 when it is true. The VPN checks
            // below apply only to logged-in users.
            if (!isLoggedIn && !hasNoUser) {
                state = 2;
            } else if (!isLoggedIn && hasNoUser) {
                state = 1;
            } else if (!established && !vpnBtnClickedEnough) {
                state = 10;
            } else if (!established && vpnBtnClickedEnough && isWifi) {
                state = 11;
            } else if (!established && vpnBtnClickedEnough && !isWifi) {
                state = 12;
            } else if (established && !isFloatWindowOpen && !vpnBtnClickedEnough) {
                state = 13;
            } else if (established && !isFloatWindowOpen && vpnBtnClickedEnough && needRedirect) {
                state = 15;
            } else if (established && !isFloatWindowOpen && vpnBtnClickedEnough && !needRedirect) {
                state = 14;
            } else if (established && isFloatWindowOpen && !needRedirect) {
                state = 16;
            } else if (established && isFloatWindowOpen && needRedirect) {
                state = 17;
            }
        }
        return state;
    }

    public void updateAnn() {

        // Once showByPrice has shown 18, computeState returns 18 here again, and the case below
        // re-checks the price, which may switch the state to 19.
        mTemporaryState = computeState();
        Lg.d("mTemporaryState:" + mTemporaryState);

        switch (mTemporaryState) {
            case 2:
                showAnn(ConfigConstant.Column.FLOW_ANN_NOLOGIN);
                break;
            case 1:
                showAnn(ConfigConstant.Column.FLOW_ANN_RES);
                break;
            case 10:
                showAnn(ConfigConstant.Column.FLOW_ANN_TECH_LOGIN);
                break;
            case 11:
                showAnn(ConfigConstant.Column.FLOW_ANN_ACT);
                break;
            case 12:
                showAnn(ConfigConstant.Column.FLOW_ANN_TECH3_NOTWIFI_LOGIN);
                break;
            case 13:
                showAnn(ConfigConstant.Column.FLOW_ANN_TECH1_LOGIN);
                break;
            case 14:
                // State 14 shows a fixed text instead of a configured column.
                showCodeTip(14);
                break;
            case 15:
                showAnn(ConfigConstant.Column.FLOW_ANN_ACT1_LOGIN);
                break;
            case 16:
                showAnn(ConfigConstant.Column.FLOW_ANN_TECH2_LOGIN);
                break;
            case 17:
                showAnn(ConfigConstant.Column.FLOW_ANN_ACT2_LOGIN);
                break;
            case 18:
            case 19:
                // Both price states re-evaluate the current stored flow value, so the choice
                // between 18 and 19 is made here rather than by the computed state.
                showByPrice(PinganFlowPresenter.storeFlow);
                break;
            case 20:
                showCodeTip(20);
                break;
            case 21:
                showCodeTip(21);
                break;
            default:
                break;
        }
    }

    /**
     * A price of 10 gives 18 and the FLOW_NO_ANN_CK column, while 9.5 gives 19 and
     * FLOW_NO_ANN_BUY. mTemporaryState is set first because showAnn reads it.
     */
    public void showByPrice(float price) {
        if (price >= 10) {
            mTemporaryState = 18;
            showAnn(ConfigConstant.Column.FLOW_NO_ANN_CK);
        } else {
            mTemporaryState = 19;
            showAnn(ConfigConstant.Column.FLOW_NO_ANN_BUY);
        }
    }


    /**
     * Only 14, 20 and 21 have texts, and any other code leaves text null so nothing changes.
     * Unlike showAnn, it sets lastState directly, and its trace carries no statisticId.
     */
    public void showCodeTip(int code) {

        String text = null;
        switch (code) {
            case 14:
                text = "点亮悬浮球图标，免流量看得见";
                break;
            case 20:
                text = "没有WiFi的时候记得来使用星云流量哦";
                break;
            case 21:
                text = "星云流量已断开，请重新开启开关";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            prevCode = this.code;
            this.code = code;
            lastState = code;
            annView.setText(text);
            if (prevCode != this.code) {//如果code改变了 就显示并且调用接口
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FlOW_NOTIFY_SHOW, "code", String.valueOf(this.code));
                annView.expandIfCollapsed();
            }
        }
    }


    /**
     * Annview点击事件监听
     */
    public void setOnAnnClickListener(AnnOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 自动折叠
     *
     * @param isAuto
     */
    public void setAutoCloseFlag(boolean isAuto) {
        annView.setAutoClose(isAuto);
    }

    /**
     * Posts the view's 8 second collapse, replacing any pending one.
     */
    public void startAutoClose() {
        annView.scheduleAutoClose();
    }

    public void cancelAutoClose() {
        annView.cancelAutoClose();
    }

    @Override
    public void onClick(View v) {
        // Both text views report the same tap, and nothing happens while no listener is set.
        switch (v.getId()) {
            case R.id.tv_flow_ann:
            case R.id.tv_flow_ann2:
                if (clickListener != null) {
                    clickListener.onAnnClick(item, codeString, code);
                }
                break;
        }
    }
}
